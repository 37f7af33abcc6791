/*
 * Renders PDF pages into bitmaps on the looper thread this Handler is bound to. requestRender
 * wraps its arguments in a RenderRequest and queues it. handleMessage calls renderPage and posts
 * the RenderResult or the PageRenderingException back to the PDFView's thread. renderPage opens
 * each page once through the shared PdfDocumentModel, then draws the requested part of the page
 * with the matrix and rectangles kept as fields.
 */
package render;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.appcompat.widget.j_2;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.exception.PageRenderingException;

import model.RenderResult;

public final class PageRenderer extends Handler
{
    public final PDFView pdfView;

    public PageRenderer(Looper looper, PDFView pdfView)
    {
        super(looper);
        // Results are recycled instead of posted until postResult is set to true; see
        // handleMessage.
        this.postResult = false;
        this.bounds = new RectF();
        this.roundedBounds = new Rect();
        this.matrix = new Matrix();
        this.pdfView = pdfView;
    }

    public final void requestRender(int i, float f, float f2, RectF rectf, boolean z, int i2, boolean z2)
    {
        // Message code 1 is used, though handleMessage reads only message.obj.
        sendMessage(obtainMessage(1, new RenderRequest(f, f2, rectf, i, z, i2, z2)));
    }

    public final RenderResult renderPage(RenderRequest request) throws PageRenderingException
    {
        PdfDocumentModel pdfDocument1 = pdfView.g;
        int i = request.page;
        int j = pdfDocument1.documentPage(i);
        if (j >= 0)
        {
            // The check and the open run as one step under the static lock, so concurrent callers
            // see a single open attempt per page.
            Object obj = PdfDocumentModel.lock;
            synchronized (obj)
            {
                // A negative indexOfKey means no attempt yet. A failed attempt is stored as false,
                // so it is not retried and the page later yields null.
                if (pdfDocument1.openedPages.indexOfKey(j) < 0)
                {
                    try
                    {
                        pdfDocument1.pdfiumCore.openPage(pdfDocument1.document, j);
                        pdfDocument1.openedPages.put(j, true);
                    }
                    catch (Exception e)
                    {
                        pdfDocument1.openedPages.put(j, false);
                        throw new PageRenderingException(i, e);
                    }
                }
            }
        }
        int j1 = Math.round(request.width);
        int k1 = Math.round(request.height);
        // A size that rounds to zero, such as a width of 0.4, returns null without drawing.
        if (j1 != 0 && k1 != 0)
        {
            boolean flag = pdfDocument1.openedPages.get(pdfDocument1.documentPage(request.page), false);
            if (flag)
            {
                // RGB_565 uses half the memory of ARGB_8888 and has no alpha; bestQuality switches
                // to the full format.
                android.graphics.Bitmap.Config config = android.graphics.Bitmap.Config.RGB_565;
                if (request.bestQuality)
                {
                    config = Bitmap.Config.ARGB_8888;
                }
                Bitmap bitmap1;

                try
                {
                    bitmap1 = Bitmap.createBitmap(j1, k1, config);
                }
                catch (IllegalArgumentException illegalargumentexception)
                {
                    Log.e("b4.n", "Cannot create bitmap", illegalargumentexception);
                    return null;
                }
                RectF rectf = request.bounds;
                matrix.reset();
                // The bounds are fractions of the page. For a 256x256 bitmap and bounds (0.5, 0,
                // 1, 0.5), the translate gives (-128, 0) and the scale doubles it, so the page is
                // drawn 512x512 at (-256, 0) and the bitmap holds its top-right quarter.
                matrix.postTranslate(-rectf.left * (float)j1, -rectf.top * (float)k1);
                matrix.postScale(1.0F / rectf.width(), 1.0F / rectf.height());
                RectF rectf1 = bounds;
                rectf1.set(0.0F, 0.0F, j1, k1);
                Matrix matrix1 = matrix;
                matrix1.mapRect(rectf1);
                rectf1.round(roundedBounds);
                int i1 = request.page;
                Rect rect = roundedBounds;
                boolean flag1 = request.annotationRendering;
                int k2 = pdfDocument1.documentPage(i1);
                int k = rect.left;
                int l = rect.top;
                int i2 = rect.width();
                int j2 = rect.height();
                pdfDocument1.pdfiumCore.renderPageBitmap(pdfDocument1.document, bitmap1, k2, k, l, i2, j2, flag1);
                Bitmap bitmap = bitmap1;
                return new RenderResult(request.page, bitmap, request.bounds, request.thumbnail, request.cacheOrder);
            }
        }
        return null;
    }

    @Override
    public final void handleMessage(Message message)
    {
        PDFView pdfview = pdfView;
        final RenderRequest request = (RenderRequest)message.obj;
        RenderResult renderresult;

        try
        {
            renderresult = renderPage(request);
        }
        catch (PageRenderingException e)
        {
            pdfview.post(new j_2(7, this, e));
            return;
        }

        if (renderresult == null) return;

        if (postResult)
        {
            pdfview.post(new j_2(6, this, renderresult));
        }
        else
        {
            // With postResult false the bitmap is recycled at once, because nothing else receives
            // it.
            renderresult.bitmap.recycle();
            return;
        }

    }

    public boolean postResult;
    public final RectF bounds;
    public final Rect roundedBounds;
    public final Matrix matrix;
}
