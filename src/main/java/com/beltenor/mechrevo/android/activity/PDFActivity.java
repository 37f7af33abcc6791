/*
 * Shows a PDF from the URL in the "url" intent extra, with the "title" extra in the top bar.
 * onCreate shows the loading dialog, opens the URL stream on a background thread, and hands the
 * stream to the PDFView on the main thread. The dialog is dismissed by the load-complete, error or
 * page-error callbacks. Without a URL the screen finishes at once. The back button goes through
 * ActivityClickListener id 3 to onBackClick.
 */
package com.beltenor.mechrevo.android.activity;

import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;

import app.render.listener.InitialRenderListener;
import app.render.listener.LoadCompleteListener;
import app.render.listener.PageChangeListener;
import app.render.listener.PageErrorListener;
import app.render.listener.PageLayerListener;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.beltenor.common.L;
import com.beltenor.mechrevo.android.R;
import com.beltenor.mechrevo.android.viewModel.view.CustomMediumTextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.jetbrains.annotations.Nullable;

/**
 * Implements several render listener interfaces. Only onLoad and onError are set on the
 * configurator in onCreate.
 */
public final class PDFActivity extends BaseActivity implements LoadCompleteListener, PageLayerListener, InitialRenderListener, OnErrorListener, PageErrorListener, PageChangeListener {

    private final String TAG = PDFActivity.class.getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfactivity);
        L.e(TAG, "onCreate");
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        RelativeLayout included = findViewById(R.id.rlBar);
        AppCompatImageButton btnBack = included.findViewById(R.id.btnBack);
        CustomMediumTextView tvTitle = included.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        // ActivityClickListener id 3 casts the activity to PDFActivity and calls onBackClick.
        btnBack.setOnClickListener(new ActivityClickListener(this, 3));
        PDFView pdfView = findViewById(R.id.pdfView);
        // Zoom is capped at three times the fitted size.
        pdfView.setMaxZoom(3f);
        L.e(TAG, "url:" + url);
        // Shown before the URL check. It is closed again by loadComplete, onError or onPageError.
        showDialog();
        View txt_nothing = findViewById(R.id.txt_nothing);
        // TextUtils.isEmpty treats both a missing extra and "" as empty, and that case goes to
        // finish.
        if (!TextUtils.isEmpty(url)) {
            txt_nothing.setVisibility(View.GONE);
            // The one-slot array lets the anonymous task hand the stream from the background
            // method to onPostExecute, because captured local variables must be effectively final.
            InputStream[] streams = new InputStream[1];
            //加载网络PDF地址
            new AsyncTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... params) {
                    try {
                        URL uri = new URL(url);
                        // Opened in doInBackground, since network access on the main thread throws
                        // NetworkOnMainThreadException.
                        streams[0] = uri.openStream();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // onPostExecute runs on the main thread after doInBackground, so the stream
                    // slot has already been written when it is read here.
                    PDFView.Configurator configurator = pdfView.fromStream(streams[0]);
                    // The page fits the screen width, and zoom then works up to the cap set above.
                    configurator.pageFitPolicy(FitPolicy.WIDTH);//文件的宽度与屏幕同宽
                    configurator.onLoad(PDFActivity.this);
                    configurator.onError(PDFActivity.this);
                    configurator.load();
                }
            }.execute();
        } else {
            finish();
        }
    }


    @Override
    public void loadComplete(int nbPages) {
        L.e(TAG, "loadComplete nbPages=" + nbPages);
        dismissDialog();
    }

    @Override
    public void onLayerDrawn(@Nullable Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
        L.e(TAG, "onLayerDrawn pageWidth=" + pageWidth);
    }

    //启动渲染完成回调
    @Override
    public void onInitiallyRendered(int nbPages) {
        L.e(TAG, "onInitiallyRendered nbPages=" + nbPages);
    }


    //异常回调
    @Override
    public void onError(@Nullable Throwable t) {
        L.e(TAG, "onError t=" + t);
        dismissDialog();
    }

    //页面异常
    @Override
    public void onPageError(int page, @Nullable Throwable t) {
        L.e(TAG, "onPageError page=" + page + "  t=" + t);
        dismissDialog();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        L.e(TAG, "onPageChanged page=" + page + "  pageCount=" + pageCount);

    }

    /**
     * Static and takes the clicked view, so ActivityClickListener can call it. The view is not
     * used.
     */
    public static void onBackClick(PDFActivity activity, View v) {
        activity.finish();
    }
}
