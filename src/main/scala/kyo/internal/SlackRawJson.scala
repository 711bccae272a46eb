package kyo.internal

import kyo.*

/** An encoded JSON tree, held as its `ast`. */
final case class SlackRawJson(ast: Structure.Value)

object SlackRawJson:

    /** Parses JSON text into a tree; text that is not valid JSON fails with a [[SlackException]] naming `label`. */
    def parse(json: String, label: String)(using Frame): SlackRawJson < Abort[SlackException] =
        try SlackRawJson(toValue(ujson.read(json, trace = false)))
        catch
            case e: ujson.ParsingFailedException => Abort.fail(SlackException(s"Malformed JSON in $label: ${e.getMessage}", e))

    private def toValue(json: ujson.Value): Structure.Value = json match
        case ujson.Str(s)      => Structure.Value.Str(s)
        case ujson.Bool(b)     => Structure.Value.Bool(b)
        case ujson.Num(n)      => Structure.Value.Num(n)
        case ujson.Null        => Structure.Value.Null
        case ujson.Obj(fields) => Structure.Value.Record(Chunk.from(fields.toSeq.map((k, v) => k -> toValue(v))))
        case ujson.Arr(values) => Structure.Value.Sequence(Chunk.from(values.toSeq.map(toValue)))

end SlackRawJson
