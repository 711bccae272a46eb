package kyo

/** A tree of JSON values, built field by field. */
object Structure:

    /** One node of the tree. A [[Value.Record]] keeps its fields in order. */
    enum Value derives CanEqual:
        case Str(value: String)
        case Bool(value: Boolean)
        case Num(value: Double)
        case Null
        case Record(fields: Chunk[(String, Value)])
        case Sequence(values: Chunk[Value])
    end Value

end Structure
