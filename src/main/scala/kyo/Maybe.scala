package kyo

/** An optional value: [[Present]] holds one, [[Absent]] holds none. */
sealed trait Maybe[+A]:
    def isEmpty: Boolean
    def get: A
end Maybe

/** A [[Maybe]] that holds `get`. */
case class Present[+A](get: A) extends Maybe[A]:
    def isEmpty: Boolean = false

/** The empty [[Maybe]], of every element type. */
case object Absent extends Maybe[Nothing]:
    def isEmpty: Boolean = true
    def get: Nothing     = throw new NoSuchElementException("Absent.get")
