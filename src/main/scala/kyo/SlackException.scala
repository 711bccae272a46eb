package kyo

/** The failure of a Slack operation, such as encoding a raw block whose JSON is malformed. */
class SlackException(message: String, cause: Throwable = null) extends Exception(message, cause)
