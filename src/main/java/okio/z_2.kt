/*
 * Sink that drains bytes from a Buffer into an OutputStream, one segment at a time.
 */
package okio

import java.io.OutputStream

internal class z_2(
    private val out: OutputStream,
    private val timeout: Timeout,
) : Sink {

    override fun write(source: Buffer, byteCount: Long) {
        // Rejects a byteCount below zero or larger than source.size.
        Util.checkOffsetAndCount(source.size, 0, byteCount)
        var remaining = byteCount
        while (remaining > 0) {
            timeout.throwIfReached()
            var segment = source.head!!
            // Copies at most one segment's readable bytes per pass: with 10000 remaining and 8192
            // readable, 8192 go now and 1808 go on the next pass.
            val toCopy = minOf(remaining, (segment.limit - segment.pos).toLong()).toInt()
            out.write(segment.data, segment.pos, toCopy)

            segment.pos += toCopy
            remaining -= toCopy
            source.size -= toCopy

            if (segment.pos == segment.limit) {
                source.head = segment.pop()
                SegmentPool.recycle(segment)
            }
        }
    }

    override fun close() = out.close()

    override fun timeout() = timeout

    override fun flush() = out.flush()

    override fun toString() = "sink($out)"
}
