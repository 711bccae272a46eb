/*
 * Checks the JSON tree that `encode` produces for Slack blocks by comparing it with trees built by
 * hand from Structure values. The helpers build each expected block as a Record whose fields keep
 * the order written, so every equality check covers field order as well as content. Encoding goes
 * through Abort.run, so a failing encode shows up as a Left carrying the SlackException, which
 * lets the last test read the error message without catching exceptions.
 */
package kyo

import kyo.SlackBlock.*
import kyo.SlackBlock.Element.*
import kyo.SlackId.*
import kyo.Structure.Value
import kyo.Structure.Value.*

class SlackBlockTest extends munit.FunSuite:

    /**
     * Keeps fields in the order given; Record holds a Chunk of pairs, so two records with the same
     * fields in another order compare unequal.
     */
    private def rec(fields: (String, Value)*): Value = Record(Chunk.from(fields))
    private def seq(values: Value*): Value          = Sequence(Chunk.from(values))
    /**
     * The plain_text shape the expected trees use for labels and button text, with emoji true; a
     * Text.Plain built with emoji = false is expected to encode with false instead.
     */
    private def plainValue(text: String): Value     = rec("type" -> Str("plain_text"), "text" -> Str(text), "emoji" -> Bool(true))
    /**
     * Maps before running, so a successful encode yields just its tree, while a failure skips the
     * map untouched and becomes the Left.
     */
    private def encoded(blocks: Chunk[SlackBlock]): Either[SlackException, Value] = Abort.run(encode(blocks).map(_.ast))

    test("encode writes each case-class block in order, with every Present field in order") {
        val blocks = Chunk[SlackBlock](
            Section(
                Text.Plain("Hi", emoji = false),
                Present(BlockId("s1")),
                Present(Button("Go", ActionId("go"), Present("v"), Present("primary"), Present("https://go")))
            ),
            Header("Title"),
            Divider(),
            Context(Chunk(Text.Markdown("*m*"), Text.Plain("p"))),
            Actions(
                Chunk(TextInput(ActionId("t"), multiline = true, Present("Type")), Select(ActionId("s"), "Pick", Chunk(Option("A", "a"), Option("B", "b")))),
                Present(BlockId("a1"))
            ),
            Input("Name", TextInput(ActionId("n")), Present(BlockId("i1")), optional = true),
            Image("https://img", "alt", Present("Pic"))
        )
        // Each expected record puts type first and then the fields in constructor order, with
        // block_id after the content fields, as in the actions record ending with block_id a1
        // after its elements.
        assertEquals(
            encoded(blocks),
            Right(seq(
                rec(
                    "type"      -> Str("section"),
                    "text"      -> rec("type" -> Str("plain_text"), "text" -> Str("Hi"), "emoji" -> Bool(false)),
                    "block_id"  -> Str("s1"),
                    "accessory" -> rec(
                        "type"      -> Str("button"),
                        "text"      -> plainValue("Go"),
                        "action_id" -> Str("go"),
                        "value"     -> Str("v"),
                        "style"     -> Str("primary"),
                        "url"       -> Str("https://go")
                    )
                ),
                rec("type" -> Str("header"), "text" -> plainValue("Title")),
                rec("type" -> Str("divider")),
                rec("type" -> Str("context"), "elements" -> seq(rec("type" -> Str("mrkdwn"), "text" -> Str("*m*")), plainValue("p"))),
                rec(
                    "type" -> Str("actions"),
                    "elements" -> seq(
                        rec("type" -> Str("plain_text_input"), "action_id" -> Str("t"), "multiline" -> Bool(true), "placeholder" -> plainValue("Type")),
                        rec(
                            "type"        -> Str("static_select"),
                            "action_id"   -> Str("s"),
                            "placeholder" -> plainValue("Pick"),
                            "options"     -> seq(rec("text" -> plainValue("A"), "value" -> Str("a")), rec("text" -> plainValue("B"), "value" -> Str("b")))
                        )
                    ),
                    "block_id" -> Str("a1")
                ),
                rec(
                    "type"     -> Str("input"),
                    "label"    -> plainValue("Name"),
                    "element"  -> rec("type" -> Str("plain_text_input"), "action_id" -> Str("n"), "multiline" -> Bool(false)),
                    "block_id" -> Str("i1"),
                    "optional" -> Bool(true)
                ),
                rec("type" -> Str("image"), "image_url" -> Str("https://img"), "alt_text" -> Str("alt"), "title" -> plainValue("Pic"))
            ))
        )
    }

    // Absent fields vanish from the record, yet multiline and optional still appear as false; a
    // section given a string expects mrkdwn text, while one given plain(...) keeps plain_text.
    test("the dsl builds blocks in argument order, leaving out Absent fields and writing multiline and optional when false") {
        import SlackBlock.dsl.*
        val message = blocks(
            section("*s*", button("B", "b")),
            section(plain("p")),
            actions(select("s", "Pick", option("A", "a"), option("B", "b"))),
            input("L", textInput("t")),
            image("https://img", "alt")
        )
        assertEquals(
            encoded(message),
            Right(seq(
                rec(
                    "type"      -> Str("section"),
                    "text"      -> rec("type" -> Str("mrkdwn"), "text" -> Str("*s*")),
                    "accessory" -> rec("type" -> Str("button"), "text" -> plainValue("B"), "action_id" -> Str("b"))
                ),
                rec("type" -> Str("section"), "text" -> plainValue("p")),
                rec(
                    "type" -> Str("actions"),
                    "elements" -> seq(
                        rec(
                            "type"        -> Str("static_select"),
                            "action_id"   -> Str("s"),
                            "placeholder" -> plainValue("Pick"),
                            "options"     -> seq(rec("text" -> plainValue("A"), "value" -> Str("a")), rec("text" -> plainValue("B"), "value" -> Str("b")))
                        )
                    )
                ),
                rec(
                    "type"     -> Str("input"),
                    "label"    -> plainValue("L"),
                    "element"  -> rec("type" -> Str("plain_text_input"), "action_id" -> Str("t"), "multiline" -> Bool(false)),
                    "optional" -> Bool(false)
                ),
                rec("type" -> Str("image"), "image_url" -> Str("https://img"), "alt_text" -> Str("alt"))
            ))
        )
    }

    test("plainText is a plain_text record without an emoji field") {
        // Unlike plainValue, no emoji field is expected, so the two plain_text shapes differ by
        // that one field.
        assertEquals(plainText("Label").ast, rec("type" -> Str("plain_text"), "text" -> Str("Label")))
    }

    test("an empty chunk encodes to an empty array") {
        // An empty input is expected to give an empty Sequence, not a failure or Null.
        assertEquals(encoded(Chunk()), Right(seq()))
    }

    test("a raw block is spliced verbatim in its place between other blocks") {
        // The number 1 comes back as Num(1), a Double, because toValue maps every ujson number to
        // Num; the nested object checks that records inside raw JSON also keep their field order.
        val raw = """{"type":"video","meta":{"size":2.5,"tags":["a",1,null],"live":false}}"""
        assertEquals(
            encoded(Chunk(Divider(), Raw(raw), Header("H"))),
            Right(seq(
                rec("type" -> Str("divider")),
                rec(
                    "type" -> Str("video"),
                    "meta" -> rec("size" -> Num(2.5), "tags" -> seq(Str("a"), Num(1), Null), "live" -> Bool(false))
                ),
                rec("type" -> Str("header"), "text" -> plainValue("H"))
            ))
        )
    }

    test("a malformed or truncated raw block fails the whole encode with a SlackException naming the raw block") {
        // One input has an unquoted key and the other ends mid-object; the valid dividers on both
        // sides check that one bad block fails the whole result.
        for json <- Seq("{type: video}", """{"type":""") do
            encoded(Chunk(Divider(), Raw(json), Divider())) match
                // Only the message is checked for the words raw block; the second argument prints
                // the actual message if the assertion fails.
                case Left(e)  => assert(e.getMessage.contains("raw block"), e.getMessage)
                // A Right means encode accepted invalid text, so the test fails showing the tree
                // it produced.
                case Right(v) => fail(s"encoded $json to $v")
    }

end SlackBlockTest
