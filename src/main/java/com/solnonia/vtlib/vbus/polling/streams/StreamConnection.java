/*
 * A closeable pair of byte streams that hides where the bytes come from; only getOutputStream
 * declares IOException.
 */
package com.solnonia.vtlib.vbus.polling.streams;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StreamConnection extends Closeable {
    InputStream getInputStream();

    OutputStream getOutputStream() throws IOException;
}
