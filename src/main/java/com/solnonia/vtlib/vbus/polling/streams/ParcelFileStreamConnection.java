/*
 * Wraps a ParcelFileDescriptor as a StreamConnection by opening one input stream and one output
 * stream on its single file descriptor at construction. The getters return those same two
 * instances on every call.
 */
package com.solnonia.vtlib.vbus.polling.streams;

import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.jvm.internal.Intrinsics;

public final class ParcelFileStreamConnection implements StreamConnection {
   private final ParcelFileDescriptor parcelFileDescriptor;
   /**
    * Both streams share the one descriptor, so reads and writes go through the same underlying
    * file or pipe.
    */
   private final FileInputStream inputStream;
   private final FileOutputStream outputStream;

   @Override
   public InputStream getInputStream() {
      return (InputStream)this.inputStream;
   }

   @Override
   public OutputStream getOutputStream() {
      return (OutputStream)this.outputStream;
   }

   @Override
   public void close() throws IOException {
      // The streams close before the descriptor; if one close throws, the closes after it do not
      // run.
      this.inputStream.close();
      this.outputStream.close();
      this.parcelFileDescriptor.close();
   }

   public ParcelFileStreamConnection(ParcelFileDescriptor parcelFileDescriptor) {
      Intrinsics.checkParameterIsNotNull(parcelFileDescriptor, "parcelFileDescriptor");
      this.parcelFileDescriptor = parcelFileDescriptor;
      FileDescriptor fd = this.parcelFileDescriptor.getFileDescriptor();
      this.inputStream = new FileInputStream(fd);
      this.outputStream = new FileOutputStream(fd);
   }
}
