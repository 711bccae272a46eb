/*
 * Builds two Slack Block Kit messages, one through the `SlackBlock.dsl` builders and one from the
 * case classes directly, then encodes each and prints every encoded block on its own line under
 * the message's label. Encoding runs inside `Abort.run`, so a failure such as malformed raw JSON
 * comes back as a value and is printed rather than thrown.
 */
package kyo

import kyo.SlackBlock.*
import kyo.SlackBlock.Element.*
import kyo.SlackId.*
import kyo.internal.SlackRawJson

/** The library's example: builds one message with the dsl and one with the case classes, encodes each and prints its blocks. */
object SlackBlockExample:

    def main(args: Array[String]): Unit =
        import SlackBlock.dsl.*
        // Here the dsl calls take plain strings and booleans, while the case classes below wrap
        // ids in ActionId or BlockId and optional fields in Present.
        val fromDsl = blocks(
            header("Deploy request"),
            section("*api* 2.3 is ready", button("Approve", "approve")),
            divider,
            context(markdown("Asked by *ana*"), plain("2 checks passed")),
            actions(button("Reject", "reject"), select("env", "Environment", option("Staging", "staging"), option("Production", "prod"))),
            input("Reason", textInput("reason", multiline = true)),
            image("https://example.com/graph.png", "Latency graph")
        )
        // The Raw block holds JSON text rather than a built tree; a test in this package expects
        // its fields to appear unchanged among the other blocks once encoded.
        val fromCaseClasses = Chunk[SlackBlock](
            Section(
                Text.Plain("Run 42 :rocket:", emoji = false),
                Present(BlockId("run")),
                Present(Button("Open", ActionId("open"), Present("42"), Present("primary"), Present("https://example.com/runs/42")))
            ),
            Raw("""{"type":"video","title":{"type":"plain_text","text":"Demo"},"tags":["a",1,null]}"""),
            Actions(Chunk(TextInput(ActionId("note"), placeholder = Present("Add a note"))), Present(BlockId("controls"))),
            Input("Owner", Select(ActionId("owner"), "Pick one", Chunk(Option("Ana", "ana"), Option("Bo", "bo"))), Present(BlockId("owner")), optional = true),
            Image("https://example.com/run.png", "Run chart", Present("Run 42"))
        )
        for (name, message) <- Seq("dsl" -> fromDsl, "case classes" -> fromCaseClasses) do
            println(s"$name:")
            // Running the pending encode turns a failure into a Left, so printing never stops at
            // an exception.
            Abort.run(encode(message)) match
                // Only a Right holding a Sequence is unpacked into one line per block; a Left, or
                // any other tree, falls to the next case and is printed whole.
                case Right(SlackRawJson(Structure.Value.Sequence(encoded))) => encoded.map(block => println(s"  $block"))
                case other                                                  => println(s"  $other")
        end for
    end main

end SlackBlockExample
