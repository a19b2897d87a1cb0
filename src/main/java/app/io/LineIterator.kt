/*
 * Iterates over lines from a BufferedReader, reading one line ahead so hasNext can answer; after
 * the reader returns null, the end is remembered and it is never read again.
 */
package app.io

import java.io.BufferedReader

class LineIterator(reader: BufferedReader) : Iterator<String> {
    var nextLine: String? = null
    var endReached: Boolean = false
    val reader: BufferedReader = reader

    override fun hasNext(): Boolean {
        // Repeated hasNext calls keep the buffered line and do not read further.
        if (nextLine == null && !endReached) {
            nextLine = reader.readLine()
            if (nextLine == null) {
                endReached = true
            }
        }
        return nextLine != null
    }

    /**
     * Hands out the buffered line, then clears it so the next call reads a new line; at the end it
     * throws NoSuchElementException.
     */
    override fun next(): String {
        if (hasNext()) {
            val line = nextLine
            nextLine = null
            return line!!
        }
        throw NoSuchElementException()
    }
}
