// Stand-in for barteksc PDFView's FitPolicy: how a page is fitted into the view.
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    /** The page is as wide as the view. */
    WIDTH
}
