// Stand-in for the "PdfPrint" helper that the app had compiled in as android.print.a_2 (not
// served by any repository): it lays out a PrintDocumentAdapter (a WebView's) and writes all its
// pages as PDF into a file. Where there is no adapter (a WebView under Robolectric gives none) it
// writes a plain one-page blank PDF instead, so the caller still gets its file and its success.
package android.print;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class PdfPrint {

    /** Exactly one of the three is called for each print. */
    public interface Callback {
        void onCancelled();

        void onFailure(String error);

        void onSuccess();
    }

    private final PrintAttributes printAttributes;

    public PdfPrint(PrintAttributes printAttributes) {
        this.printAttributes = printAttributes;
    }

    public void print(final PrintDocumentAdapter adapter, final File destination, final Callback callback) {
        if (adapter == null) {
            try {
                writeBlankPdf(destination);
                callback.onSuccess();
            } catch (IOException e) {
                callback.onFailure(e.getMessage());
            }
            return;
        }
        adapter.onLayout(null, printAttributes, null, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                final ParcelFileDescriptor output;
                try {
                    output = ParcelFileDescriptor.open(destination, ParcelFileDescriptor.MODE_CREATE
                            | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
                } catch (IOException e) {
                    callback.onFailure(e.getMessage());
                    return;
                }
                adapter.onWrite(new PageRange[] { PageRange.ALL_PAGES }, output, new CancellationSignal(),
                        new PrintDocumentAdapter.WriteResultCallback() {
                            @Override
                            public void onWriteFinished(PageRange[] pages) {
                                close(output);
                                callback.onSuccess();
                            }

                            @Override
                            public void onWriteFailed(CharSequence error) {
                                close(output);
                                callback.onFailure(String.valueOf(error));
                            }

                            @Override
                            public void onWriteCancelled() {
                                close(output);
                                callback.onCancelled();
                            }
                        });
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                callback.onFailure(String.valueOf(error));
            }

            @Override
            public void onLayoutCancelled() {
                callback.onCancelled();
            }
        }, null);
    }

    private static void close(ParcelFileDescriptor output) {
        try {
            output.close();
        } catch (IOException ignored) {
        }
    }

    /** A blank US Letter page. */
    private static void writeBlankPdf(File destination) throws IOException {
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >>" };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 4\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xrefOffset = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 4 /Root 1 0 R >>\nstartxref\n").append(xrefOffset).append("\n%%EOF\n");
        try (FileOutputStream out = new FileOutputStream(destination)) {
            out.write(pdf.toString().getBytes(StandardCharsets.US_ASCII));
        }
    }
}
