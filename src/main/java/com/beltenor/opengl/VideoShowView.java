/*
 * Ties this view's surface lifecycle to a TextureMovieEncoder that runs on its own thread. When
 * the surface is created, an encoder is built on its Surface, marked running and started, and the
 * UI thread blocks on mReadyFence until the encoder sets mReady; only then is message 0 posted to
 * its handler. Size changes are recorded and, once the encoder is ready, forwarded as message 3
 * carrying width and height. Destruction posts message 5 and drops the reference.
 */
package com.beltenor.opengl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.beltenor.common.L;

import videoencoder.TextureMovieEncoder;

public class VideoShowView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Set in surfaceCreated and nulled in surfaceDestroyed, so it is null before the first surface
     * exists and after each teardown.
     */
    public TextureMovieEncoder encoder;
    /**
     * Both sizes stay 0 until the first surfaceChanged, so the constructor and the first
     * surfaceCreated log 0 for them.
     */
    public int mViewWidth;
    public int mViewHeight;

    public VideoShowView(Context context) {
        this(context, null);
    }

    public VideoShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        L.i("VideoShowView->init----width:" + mViewWidth + "------->height:" + mViewHeight);
        getHolder().addCallback(this);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        L.i("VideoShowView->surfaceCreated----width:" + mViewWidth + "------->height:" + mViewHeight);
        TextureMovieEncoder movieEncoder = new TextureMovieEncoder(holder.getSurface());
        encoder = movieEncoder;
        L.i("Encoder: startRecording()");
        // wait() releases the fence lock so the encoder thread can take it, set mReady and wake
        // this thread. The loop rechecks mReady because interrupts are swallowed and wake-ups can
        // be spurious.
        synchronized (movieEncoder.mReadyFence) {
            if (movieEncoder.mRunning) {
                L.w("Encoder thread already running  mReady:" + movieEncoder.mReady);
                return;
            }
            movieEncoder.mRunning = true;
            new Thread(movieEncoder, "TextureMovieEncoder").start();
            // wait until the encoder thread reports it is ready
            while (!movieEncoder.mReady) {
                try {
                    movieEncoder.mReadyFence.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        // Posted outside the lock, and only after mReady was seen true.
        movieEncoder.mHandler.sendMessage(movieEncoder.mHandler.obtainMessage(0));
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        L.i("VideoShowView->onSurfaceChanged----width:" + width + "------->height:" + height);
        mViewWidth = width;
        mViewHeight = height;
        TextureMovieEncoder movieEncoder = encoder;
        if (movieEncoder != null) {
            synchronized (movieEncoder.mReadyFence) {
                L.i("EncoderRenderer->adjustCodecSize:" + width + " encoderH:" + height + " mReady:" + movieEncoder.mReady);
                // Before the encoder is ready, the new size is only kept in the fields and is not
                // sent.
                if (movieEncoder.mReady) {
                    // ask the encoder thread to adjust the codec size
                    movieEncoder.mHandler.sendMessage(movieEncoder.mHandler.obtainMessage(3, width, height));
                }
            }
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        L.i("VideoShowView->surfaceDestroyed----width:" + mViewWidth + "------->height:" + mViewHeight);
        if (encoder != null) {
            if (encoder.mHandler != null) {
                // ask the encoder thread to stop
                encoder.mHandler.sendMessage(encoder.mHandler.obtainMessage(5));
            }
            encoder = null;
        }
    }
}
