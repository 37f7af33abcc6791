package pdf.view;

import com.github.barteksc.pdfviewer.PDFView;

/** Holds a {@link PDFView} as a {@link PdfHost}. */
public final class PdfViewHolder implements PdfHost {
    public final PDFView pdfView;

    /**
     * The view is kept by reference for the holder's lifetime.
     */
    public PdfViewHolder(final PDFView pdfView) {
        this.pdfView = pdfView;
    }
}
