/*
 * The write side of the stream API: write takes a Buffer and a byte count, and the sink can also
 * flush, close and expose an okio Timeout.
 */
package io.buffer;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import okio.Timeout;

public interface Sink extends Closeable, Flushable {
    void write(Buffer buffer, long byteCount);

    @Override
    void flush() throws IOException;

    Timeout timeout();

    @Override
    void close();
}
