package app.trace

import oq.v_2

fun AppendStackTrace(sb: StringBuilder, entries: List<*>) {
    val lines = buildList<String> {
        val ordered = v_2.K(entries)
        if (ordered.size > 0) {
            // No entry of this type exists at runtime, so reaching one always fails.
            android.support.v4.media.a_2.a(ordered[0])
            throw NullPointerException()
        }
    }
    val orderedLines = v_2.K(lines)
    // Each line is written with a tab and "at " in front and ends with a newline.
    for (i in 0 until orderedLines.size) {
        sb.append("\tat " + (orderedLines[i] as String))
        sb.append('\n')
    }
}
