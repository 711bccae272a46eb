/*
 * Models Slack Block Kit content as immutable case classes and turns a chunk of blocks into one
 * JSON array value. The dsl object builds the common shapes with fixed defaults. encode runs every
 * block through blockValue, which hands text to textValue and interactive elements to
 * elementValue. Those build records with the small rec/str/bool/node/optStr/optBlock helpers. Only
 * Raw blocks can fail, because they parse their JSON, so Abort appears only where Raw is reached
 * and every other branch is pure.
 */
package kyo

import SlackId.*
import kyo.internal.SlackRawJson

/** Block Kit composition: the blocks a message renders and the interactive elements inside them. Construct with the case classes, or
  * for the common cases use `SlackBlock.dsl`.
  *
  * Encoding to Slack's JSON is isolated in [[SlackBlock.encode]] over the Structure substrate (a builder-tree `Structure.Value` built
  * field-by-field), not on the types themselves.
  *
  * Unknown/future block types pass through [[SlackBlock.Raw]] (the escape hatch). `emoji` defaults to `true`.
  */
sealed trait SlackBlock derives CanEqual

object SlackBlock:

    /** Block text: Slack's two text forms, `plain_text` and `mrkdwn`. */
    enum Text derives CanEqual:
        /**
         * textValue always writes the emoji flag for this case, so Plain("Hi") encodes as type
         * plain_text, text Hi, emoji true.
         */
        case Plain(text: String, emoji: Boolean = true)
        /**
         * Has no emoji flag and encodes with only type mrkdwn and the text.
         */
        case Markdown(text: String)
    end Text

    /** An interactive element, rendered as a [[Section]]'s accessory, inside an [[Actions]] row, or in an [[Input]] block. */
    sealed trait Element derives CanEqual

    object Element:

        /**
         * The label is a bare string that is wrapped as Plain text (emoji true) at encode time.
         * The value, style and url fields are written only when Present, and style is passed
         * through unchecked.
         */
        case class Button(
            text: String,
            actionId: ActionId,
            value: Maybe[String] = Absent,
            style: Maybe[String] = Absent,
            url: Maybe[String] = Absent
        ) extends Element

        /**
         * multiline is always written, even when false. placeholder becomes a nested plain_text
         * record only when Present.
         */
        case class TextInput(
            actionId: ActionId,
            multiline: Boolean = false,
            placeholder: Maybe[String] = Absent
        ) extends Element

        /**
         * Encodes as static_select with a required plain_text placeholder. An empty options chunk
         * still writes an empty options array.
         */
        case class Select(
            actionId: ActionId,
            placeholder: String,
            options: Chunk[Option]
        ) extends Element

        /**
         * Inside Element the name Option resolves to this class, not Scala's Option. The encoding
         * helpers outside Element use Scala's Option.
         */
        case class Option(text: String, value: String) derives CanEqual

    end Element

    // Layout blocks.

    /** Text section with an optional accessory element. */
    case class Section(text: Text, blockId: Maybe[BlockId] = Absent, accessory: Maybe[Element] = Absent) extends SlackBlock

    /**
     * The string is wrapped as Plain text with emoji true when encoded.
     */
    case class Header(text: String) extends SlackBlock
    /**
     * Has an empty parameter list so blockValue can match it as Divider(). It encodes to a record
     * holding only its type.
     */
    case class Divider() extends SlackBlock

    /** A row of context text. */
    case class Context(elements: Chunk[Text]) extends SlackBlock

    /** A row of interactive elements: buttons, text inputs, selects. */
    case class Actions(elements: Chunk[Element], blockId: Maybe[BlockId] = Absent) extends SlackBlock

    // Input blocks.

    /** An input block: a labeled interactive element. */
    case class Input(
        label: String,
        element: Element,
        blockId: Maybe[BlockId] = Absent,
        optional: Boolean = false
    ) extends SlackBlock

    /** An image block. */
    case class Image(imageUrl: String, altText: String, title: Maybe[String] = Absent) extends SlackBlock

    /** A block passed through verbatim: an inline JSON object literal, spliced as-is. The escape hatch for block types not modeled here. */
    case class Raw(json: String) extends SlackBlock

    /** Blocks DSL: import `SlackBlock.dsl.*` for terse block/element construction. */
    object dsl:
        /**
         * Keeps argument order, which is the order passed to encode.
         */
        def blocks(bs: SlackBlock*): Chunk[SlackBlock] = Chunk.from(bs)

        def markdown(text: String): Text.Markdown             = Text.Markdown(text)
        def plain(text: String): Text.Plain                   = Text.Plain(text)
        /**
         * A string section defaults to mrkdwn. Pass a Text.Plain through the Text overload to get
         * plain_text.
         */
        def section(text: String): Section                    = SlackBlock.Section(Text.Markdown(text))
        def section(text: Text): Section                      = SlackBlock.Section(text)
        /**
         * Leaves blockId Absent; build Section directly to set it.
         */
        def section(text: String, accessory: Element): Section =
            SlackBlock.Section(Text.Markdown(text), accessory = Present(accessory))
        def header(text: String): Header      = SlackBlock.Header(text)
        def divider: Divider                  = SlackBlock.Divider()
        def context(texts: Text*): Context    = SlackBlock.Context(Chunk.from(texts))
        def actions(elements: Element*): Actions = SlackBlock.Actions(Chunk.from(elements))
        def input(label: String, element: Element): Input = SlackBlock.Input(label, element)
        def image(imageUrl: String, altText: String): Image = SlackBlock.Image(imageUrl, altText)

        /**
         * Wraps the string as an ActionId. value, style and url stay Absent, so use the case class
         * to set them.
         */
        def button(text: String, actionId: String): Element.Button =
            Element.Button(text, ActionId(actionId))
        def textInput(actionId: String, multiline: Boolean = false): Element.TextInput =
            Element.TextInput(ActionId(actionId), multiline)
        /**
         * Options keep argument order in the encoded options array.
         */
        def select(actionId: String, placeholder: String, options: Element.Option*): Element.Select =
            Element.Select(ActionId(actionId), placeholder, Chunk.from(options))
        def option(text: String, value: String): Element.Option = Element.Option(text, value)
    end dsl

    /** Encode blocks to a Slack Block Kit JSON array using the Structure substrate: each block is built as a `Structure.Value.Record`
      * field-by-field (only present `Maybe` fields are emitted). [[SlackBlock.Raw]] splices its parsed JSON verbatim. Fails
      * `SlackException` if a raw block's JSON is malformed.
      */
    private[kyo] def encode(blocks: Chunk[SlackBlock])(using Frame): SlackRawJson < Abort[SlackException] =
        // Blocks are encoded in order, and a Raw parse failure aborts the whole call instead of
        // returning a partial array. An empty chunk yields an empty sequence.
        Kyo.foreach(blocks)(blockValue).map(vs => SlackRawJson(Structure.Value.Sequence(vs)))

    /** A `plain_text` object, built as Structure. */
    private[kyo] def plainText(label: String): SlackRawJson =
        // Unlike textValue on a Plain, this record has no emoji field.
        SlackRawJson(Structure.Value.Record(Chunk("type" -> Structure.Value.Str("plain_text"), "text" -> Structure.Value.Str(label))))

    // Builder helpers: drop absent fields and assemble a `Record`.
    private def rec(fields: Seq[Option[(String, Structure.Value)]]): Structure.Value =
        // flatten drops the None entries and keeps the rest in order, so type stays the first key
        // of every record.
        Structure.Value.Record(Chunk.from(fields.flatten))
    private def str(key: String, v: String): Option[(String, Structure.Value)] =
        Some(key -> Structure.Value.Str(v))
    private def bool(key: String, v: Boolean): Option[(String, Structure.Value)] =
        Some(key -> Structure.Value.Bool(v))
    private def node(key: String, v: Structure.Value): Option[(String, Structure.Value)] =
        Some(key -> v)
    private def optStr(key: String, v: Maybe[String]): Option[(String, Structure.Value)] =
        // Absent yields None, which rec drops; Present("primary") under key style yields style to
        // "primary".
        if v.isEmpty then None else Some(key -> Structure.Value.Str(v.get))
    private def optBlock(key: String, v: Maybe[BlockId]): Option[(String, Structure.Value)] =
        // Writes the underlying string of the BlockId, and drops the field when Absent.
        if v.isEmpty then None else Some(key -> Structure.Value.Str(BlockId.value(v.get)))

    private def textValue(t: Text): Structure.Value = t match
        case Text.Plain(text, emoji) =>
            rec(Seq(str("type", "plain_text"), str("text", text), bool("emoji", emoji)))
        case Text.Markdown(text) =>
            rec(Seq(str("type", "mrkdwn"), str("text", text)))

    private def elementValue(e: Element): Structure.Value = e match
        case Element.Button(t, actionId, value, style, url) =>
            rec(Seq(
                str("type", "button"),
                node("text", textValue(Text.Plain(t))),
                str("action_id", ActionId.value(actionId)),
                optStr("value", value),
                optStr("style", style),
                optStr("url", url)
            ))
        case Element.TextInput(actionId, multiline, placeholder) =>
            rec(Seq(
                str("type", "plain_text_input"),
                str("action_id", ActionId.value(actionId)),
                bool("multiline", multiline),
                if placeholder.isEmpty then None else node("placeholder", textValue(Text.Plain(placeholder.get)))
            ))
        case Element.Select(actionId, placeholder, options) =>
            rec(Seq(
                str("type", "static_select"),
                str("action_id", ActionId.value(actionId)),
                node("placeholder", textValue(Text.Plain(placeholder))),
                node(
                    "options",
                    Structure.Value.Sequence(options.map { o =>
                        // Each option's text is a plain_text record with emoji true, paired with
                        // its value string.
                        rec(Seq(node("text", textValue(Text.Plain(o.text))), str("value", o.value)))
                    })
                )
            ))

    /**
     * Raw is the only branch that runs an effect. Every other branch returns a plain
     * Structure.Value, accepted as the effectful result type.
     */
    private def blockValue(b: SlackBlock)(using Frame): Structure.Value < Abort[SlackException] = b match
        case Raw(json) =>
            // The label "raw block" identifies the source if parsing fails. The parsed tree goes
            // into the array as-is, with no check of its type field.
            SlackRawJson.parse(json, "raw block").map(_.ast)
        // The accessory goes through elementValue and is written only when Present.
        case Section(t, blockId, accessory) =>
            rec(Seq(
                str("type", "section"),
                node("text", textValue(t)),
                optBlock("block_id", blockId),
                if accessory.isEmpty then None else node("accessory", elementValue(accessory.get))
            ))
        case Header(t) =>
            rec(Seq(str("type", "header"), node("text", textValue(Text.Plain(t)))))
        case Divider() =>
            rec(Seq(str("type", "divider")))
        case Context(elements) =>
            // Context elements are Text values only, each encoded by textValue.
            rec(Seq(str("type", "context"), node("elements", Structure.Value.Sequence(elements.map(textValue)))))
        case Actions(elements, blockId) =>
            rec(Seq(
                str("type", "actions"),
                node("elements", Structure.Value.Sequence(elements.map(elementValue))),
                optBlock("block_id", blockId)
            ))
        // optional is always written, even when false. The label is plain_text with emoji true.
        case Input(label, element, blockId, optional) =>
            rec(Seq(
                str("type", "input"),
                node("label", textValue(Text.Plain(label))),
                node("element", elementValue(element)),
                optBlock("block_id", blockId),
                bool("optional", optional)
            ))
        // title becomes a plain_text record only when Present. imageUrl and altText are written
        // unchecked.
        case Image(imageUrl, altText, title) =>
            rec(Seq(
                str("type", "image"),
                str("image_url", imageUrl),
                str("alt_text", altText),
                if title.isEmpty then None else node("title", textValue(Text.Plain(title.get)))
            ))

end SlackBlock
