/*
 * Adapts a BluetoothSocket to StreamConnection: it returns the socket's own streams, and close
 * closes the socket.
 */
package com.solnonia.vtlib.vbus.polling.streams;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.jvm.internal.Intrinsics;

public final class BluetoothStreamConnection implements StreamConnection {
   private final BluetoothSocket socket;

   @Override
   public InputStream getInputStream() {
      try {
         InputStream inputStream = this.socket.getInputStream();
         Intrinsics.checkExpressionValueIsNotNull(inputStream, "socket.inputStream");
         return inputStream;
      } catch (Throwable thrown) {
         // The interface declares getInputStream without IOException, so a failure here is thrown
         // as the original exception, checked or not, instead of being wrapped.
         throw rethrow(thrown);
      }
   }

   @Override
   public OutputStream getOutputStream() throws IOException {
      // Unlike the input side, an IOException here propagates as declared.
      OutputStream outputStream = this.socket.getOutputStream();
      Intrinsics.checkExpressionValueIsNotNull(outputStream, "socket.outputStream");
      return outputStream;
   }

   @Override
   public void close() throws IOException {
      this.socket.close();
   }

   public BluetoothStreamConnection(BluetoothSocket socket) {
      Intrinsics.checkParameterIsNotNull(socket, "socket");
      this.socket = socket;
   }

   // rethrows a checked exception without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
