/*
 * Wraps a string in double quotes and escapes quotes, backslashes, slashes and control characters.
 */
package ext.kotlin

fun String.withQuotes(): String {
    // Empty input gives two single quotes, not a pair of double quotes.
    if (isEmpty()) return "''"

    val builder = StringBuilder()
    for (c in this) {
        when {
            c == '"' || c == '\\' || c == '/' -> {
                builder.append('\\').append(c)
            }
            c == '\t' -> builder.append("\\t")
            c == '\b' -> builder.append("\\b")
            c == '\n' -> builder.append("\\n")
            c == '\r' -> builder.append("\\r")
            c == '\u000C' -> builder.append("\\f")
            c.code <= 0x1F -> {
                builder.append(String.format("\\u%04x", c.code))
            }
            else -> {
                builder.append(c)
            }
        }
    }
    return '"' + builder.toString() + '"'
}
