package kyo

/** The call site of an effectful operation. Every caller has one given without writing it. */
final class Frame private ()

object Frame:
    given Frame = Frame()
