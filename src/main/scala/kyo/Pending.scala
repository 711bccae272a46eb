package kyo

import scala.util.boundary
import scala.util.boundary.break

/** A value of type `A` that may instead have failed with one of the effects `S`. A plain `A` is one that did not fail. */
opaque type <[+A, -S] >: A = A | Failure

/** The error of a computation that aborted, held in place of its value. */
private final class Failure(val error: Any)

/** A failure seen as a computation, which fits any value and effects. */
private def aborted(failure: Failure): Nothing < Any = failure

object `<`:
    extension [A, S](v: A < S)
        /** Runs `f` on the value; skipped after a failure, which is kept. */
        def map[B](f: A => B): B < S = v match
            case failure: Failure => failure
            case a                => f(a.asInstanceOf[A])
end `<`

/** The failure effect: a computation of `A < Abort[E]` gives an `A` or fails with an `E`. */
sealed trait Abort[-E]

object Abort:
    /** A computation that fails with `error`. */
    def fail[E](error: E): Nothing < Abort[E] = aborted(Failure(error))

    /** Runs the computation: the error it failed with on the left, else its value on the right. */
    def run[E, A](v: A < Abort[E]): Either[E, A] = v match
        case failure: Failure => Left(failure.error.asInstanceOf[E])
        case a                => Right(a.asInstanceOf[A])
end Abort

/** Operations over computations. */
object Kyo:
    /** Applies `f` to each value in order and collects the results; the first failure stops it and is the result. */
    def foreach[A, B, S](chunk: Chunk[A])(f: A => B < S): Chunk[B] < S =
        boundary:
            chunk.map { a =>
                f(a) match
                    case failure: Failure => break(aborted(failure))
                    case b                => b.asInstanceOf[B]
            }
end Kyo
