/*
 * Lays out Android views on fixed-size PDF pages and writes them to a file, adding a "Page n of m"
 * footer to each page. Callers add views with addContent, which measures each one against the
 * space above the footer and starts a new page when it would not fit; startNewPage forces a page
 * break. Filled page layouts collect in pages, and saveTo adds the last partial page, draws every
 * page into the PrintedPdfDocument and writes the document out. The footer height is measured once
 * in the constructor and fixes the content height for all pages.
 */
package com.solnonia.vtlib.form.dailylog;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.pdf.PdfDocument;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnonia.vtlib.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

@TargetApi(19)
public final class PdfPageWriter {

    public static final class PdfWriterCompanion {

        private PdfWriterCompanion() {
        }
    }

    private final android.content.Context context;
    private final LayoutInflater inflater;
    private final PrintedPdfDocument pdfDocument;
    /**
     * Starts at 30 and is replaced by the measured footer height in the constructor; contentHeight
     * subtracts it from the page height.
     */
    private int footerHeight;

    /**
     * Page currently being filled; it stays null until the first addContent.
     */
    private  LinearLayout pageLayout;

    /**
     * Completed page layouts in order; its size is the total shown in every footer.
     */
    private final ArrayList<View> pages;
    public static final PdfWriterCompanion Companion = new PdfWriterCompanion();

    private final int measureWidth() {
        // An EXACTLY spec, so content always fills the full page width.
        return View.MeasureSpec.makeMeasureSpec(this.pdfDocument.getPageWidth(), View.MeasureSpec.EXACTLY);
    }

    private final int measureHeight() {
        // Integer.MIN_VALUE equals MeasureSpec.AT_MOST, so views may be at most the content height
        // tall.
        return View.MeasureSpec.makeMeasureSpec(this.contentHeight(), Integer.MIN_VALUE);
    }

    private final int contentHeight() {
        return this.pdfDocument.getPageHeight() - this.footerHeight;
    }

    public final void addContent(View view) {
        if (this.pageLayout == null) {
            this.pageLayout = this.createPageLayout();
        }

        view.measure(this.measureWidth(), this.measureHeight());
        LinearLayout layout = this.pageLayout;

        layout.measure(this.measureWidth(), this.measureHeight());
        int viewHeight = view.getMeasuredHeight();
        layout = this.pageLayout;

        // Example: content height 762, page already 700 tall, view 80 tall gives 780 >= 762, so
        // the view goes on a new page. A view that exactly reaches the limit also moves, and a
        // view taller than the content height still gets a page of its own.
        if (viewHeight + layout.getMeasuredHeight() >= this.contentHeight()) {
            this.startNewPage();
        }

        layout = this.pageLayout;

        layout.addView(view);
    }

    public final void startNewPage() {
        LinearLayout current = this.pageLayout;
        // An empty layout is dropped, so repeated breaks never produce blank pages.
        if (current != null && current.getChildCount() > 0) {
            this.pages.add(current);
        }

        this.pageLayout = this.createPageLayout();
    }

    private final LinearLayout createPageLayout() {
        LinearLayout pageLayout = new LinearLayout(this.context);
        pageLayout.setPadding(10, 10, 10, 0);
        pageLayout.setOrientation(LinearLayout.VERTICAL);
        return pageLayout;
    }

    private final void drawPage(View view) {
        view.measure(this.measureWidth(), this.measureHeight());
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        int pageWidth = this.pdfDocument.getPageWidth();
        int pageHeight = this.pdfDocument.getPageHeight();
        // getPages holds the pages already finished, so the number is one past that count; every
        // later page reuses the first page's size.
        int pageNumber = this.pdfDocument.getPages().size() + 1;
        if (pageNumber > 1) {
            PdfDocument.PageInfo firstPage = (PdfDocument.PageInfo) this.pdfDocument.getPages().get(0);
            pageHeight = firstPage.getPageHeight();
            firstPage = (PdfDocument.PageInfo) this.pdfDocument.getPages().get(0);
            pageWidth = firstPage.getPageWidth();
        }

        PdfDocument.PageInfo pageInfo = (new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber)).create();
        PdfDocument.Page page = this.pdfDocument.startPage(pageInfo);
        view.draw(page.getCanvas());
        // Moves the canvas origin to the top of the footer area, so the footer is drawn at the
        // bottom of the page.
        page.getCanvas().translate(0.0F, (float) this.contentHeight());
        View footer = this.createFooter(pageNumber);
        footer.draw(page.getCanvas());
        this.pdfDocument.finishPage(page);
    }

    public final void saveTo(File file) throws FileNotFoundException {
        try {
            LinearLayout pageLayout = this.pageLayout;
            if (pageLayout != null && pageLayout.getChildCount() > 0) {
                this.pages.add(pageLayout);
            }

            // With no content, nothing is written and the file is never opened.
            if (this.pages.isEmpty()) {
                return;
            }

            // Pages are drawn only here, after the last page has been added, so each footer shows
            // the final page total.
            for (View page : this.pages) {
                this.drawPage(page);
            }

            FileOutputStream stream = new FileOutputStream(file);
            this.pdfDocument.writeTo((OutputStream) stream);
            this.pdfDocument.close();
            stream.close();
        } catch (Throwable thrown) {
            // IOExceptions from writing are passed on without being declared
            throw sneakyThrow(thrown);
        }
    }

    private final void measureFooter() {
        // Page number 0 is a placeholder; only the measured height is kept.
        this.footerHeight = this.createFooter(0).getMeasuredHeight();
    }

    private final View createFooter(int pageNumber) {
        View footer = this.inflater.inflate(R.layout.hos_pdf_footer, null);
        TextView counter = (TextView) footer.findViewById(R.id.pageCounter);
        counter.setText("Page " + pageNumber + " of " + this.pages.size());
        // Exact page width with an unspecified height, so the footer takes its natural height.
        footer.measure(View.MeasureSpec.makeMeasureSpec(this.pdfDocument.getPageWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        footer.layout(0, 0, footer.getMeasuredWidth(), footer.getMeasuredHeight());
        return footer;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public PdfPageWriter(Context context, PrintAttributes attributes) {
        Context applicationContext = context.getApplicationContext();
        this.context = applicationContext;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        this.inflater = layoutInflater;
        this.pages = new ArrayList<>();
        this.footerHeight = 30;
        // Null attributes fall back to US Letter size with zero margins.
        this.pdfDocument = new PrintedPdfDocument(context, attributes == null ? defaultAttributes : attributes);
        this.measureFooter();
    }

    private final static PrintAttributes defaultAttributes = new PrintAttributes.Builder()
            .setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
            .setMinMargins(new PrintAttributes.Margins(0, 0, 0, 0)).build();
}
