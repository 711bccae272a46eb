package kyo

/** Typed string ids of Block Kit: an interactive element's `action_id` and a block's `block_id`. */
object SlackId:

    /** The `action_id` of an interactive element. */
    opaque type ActionId = String

    object ActionId:
        def apply(value: String): ActionId = value
        def value(id: ActionId): String    = id
    end ActionId

    /** The `block_id` of a block. */
    opaque type BlockId = String

    object BlockId:
        def apply(value: String): BlockId = value
        def value(id: BlockId): String    = id
    end BlockId

end SlackId
