/*
 * Adapts a java.net.Socket to StreamConnection: it returns the socket's streams, and close closes
 * the socket.
 */
package com.solnonia.vtlib.vbus.polling.streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import kotlin.jvm.internal.Intrinsics;

public final class SocketStreamConnection implements StreamConnection {
   private final Socket socket;

   @Override
   public InputStream getInputStream() {
      try {
         InputStream inputStream = this.socket.getInputStream();
         Intrinsics.checkExpressionValueIsNotNull(inputStream, "socket.getInputStream()");
         return inputStream;
      } catch (Throwable thrown) {
         // The interface does not let getInputStream declare IOException, so a failure such as an
         // unconnected or closed socket escapes as the original checked exception.
         throw rethrow(thrown);
      }
   }

   @Override
   public OutputStream getOutputStream() throws IOException {
      OutputStream outputStream = this.socket.getOutputStream();
      Intrinsics.checkExpressionValueIsNotNull(outputStream, "socket.getOutputStream()");
      return outputStream;
   }

   @Override
   public void close() throws IOException {
      // Closing the socket also closes any streams obtained from it.
      this.socket.close();
   }

   public SocketStreamConnection(Socket socket) {
      Intrinsics.checkParameterIsNotNull(socket, "socket");
      this.socket = socket;
   }

   // rethrows a checked exception without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
