/*
 * The read counterpart to Sink: read takes a Buffer and a byte count and returns a long, and the
 * source also has timeout and close.
 */
package io.buffer;

import java.io.Closeable;
import java.io.IOException;
import okio.Timeout;

public interface Source extends Closeable {
    long read(Buffer buffer, long byteCount);

    Timeout timeout();

    @Override
    void close() throws IOException;
}
