package kyo

/** An immutable, ordered sequence of values. */
opaque type Chunk[+A] = Vector[A]

object Chunk:
    def apply[A](values: A*): Chunk[A]    = values.toVector
    def from[A](values: Seq[A]): Chunk[A] = values.toVector

    extension [A](chunk: Chunk[A])
        def map[B](f: A => B): Chunk[B] = chunk.map(f)
end Chunk
