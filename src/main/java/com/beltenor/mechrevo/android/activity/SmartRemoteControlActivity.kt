/*
 * Shows a remote screen's H.264 stream full screen in a TextureView and sends touches on an
 * overlay view back through SDKEngine. When the texture becomes available a decoder is built on
 * VideoManage's shared queue. Its size callback stores the video dimensions, picks an orientation
 * and reruns onConfigurationChanged. That method fits the video and touch views to the display at
 * the video's aspect ratio, then derives the scale factors that sendTouch uses to convert view
 * pixels into remote-screen pixels. The decoder is torn down when the texture is destroyed, not in
 * onDestroy.
 */
package com.beltenor.mechrevo.android.activity

import android.annotation.SuppressLint
import android.app.Service
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.graphics.SurfaceTexture
import android.media.MediaFormat
import android.os.Bundle
import android.view.Display
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.appcompat.widget.LinearLayoutCompat
import app.screen.DecoderCallback
import app.screen.H264Decoder
import com.beltenor.common.AndroidUtil
import com.beltenor.common.HexUtil
import com.beltenor.common.L
import com.beltenor.engine.ISmartControlCallBack
import com.beltenor.engine.SDKEngine
import com.beltenor.engine.VideoManage
import com.beltenor.mechrevo.android.R
import com.beltenor.mechrevo.android.viewModel.view.CustomToast
import java.nio.ByteBuffer

/**
 * Description: 触摸板
 */
class SmartRemoteControlActivity : BaseActivity() {

    val TAG = "SmartRemoteControlActivity"

    /**
     * Time of the first back press, compared against a 2000 ms window in onBackPressed.
     */
    private var olderExitTime: Long = 0

    /**
     * True after a first back press has shown the exit toast and is waiting for a second press.
     */
    private var isBackProcessedOnes: Boolean = false

    private val touchView by lazy { findViewById<RelativeLayout>(R.id.touchView) }

    /**
     * Set from the decoder's size callback on the UI thread; while either is zero,
     * onConfigurationChanged skips all view sizing.
     */
    var video_width: Int = 0
    var video_height: Int = 0

    private val playVideoView by lazy { findViewById<TextureView>(R.id.playVideoView) }

    private val llFinish by lazy { findViewById<LinearLayoutCompat>(R.id.llFinish) }

    /**
     * A 1x1 placeholder until onCreate swaps in touchView's own params object, which is then
     * resized in place.
     */
    private var touchParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(1, 1)
    private var windowManager: WindowManager? = null
    private var l_width: Int = 0
    private var l_height: Int = 0
    /**
     * Remote pixels per view pixel; for example, a 1920-wide remote screen shown in a 960-wide
     * view gives 2.0, so a touch at x=100 is sent as 200. Both stay 1.0 until the first sizing
     * pass.
     */
    private var width_scale = 1.0f  //宽度上的缩放比例
    private var height_scale = 1.0f // 高度上的缩放比例
    /**
     * Defaults used when the intent carries no screenWidth or screenHeight extra.
     */
    private var screenWidth = 1920
    private var screenHeight = 1080
    /**
     * Reused for every touch packet; 12 header bytes plus 12 per pointer fit up to 40 pointers in
     * 500 bytes. More pointers overflow, and the exception is caught in sendTouch.
     */
    private val buffer = ByteBuffer.allocate(500)
    /**
     * Down time of the current gesture, used to stamp later events as elapsed milliseconds;
     * last_downTime only feeds a log line.
     */
    private var downTime: Long = 0
    private var last_downTime: Long = 0

    private var h264Decoder: H264Decoder? = null


    /**
     * Ties the decoder's lifetime to the TextureView's surface: it is created when the surface
     * appears and dismantled when the surface goes away.
     */
    private fun holderCallBack() {

        playVideoView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(
                surface: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                initDecoder(Surface(surface))
            }

            override fun onSurfaceTextureSizeChanged(
                surface: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                // A resized texture turns rendering back on for the existing decoder.
                h264Decoder?.renderEnabled = true
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                L.i(TAG, "MirrorPlayerActivity  --textureView---surfaceDestroyed ")
                // Teardown order: flags are cleared and the callback detached first, then both
                // threads are interrupted, the codec is stopped and released, and finally the
                // Surface is released. Each step has its own try, so one failure does not skip the
                // rest.
                val decoder = h264Decoder
                if (decoder != null) {
                    L.e("DecodecThread", "H264Decoder->destroy " + decoder.decoderId)
                    decoder.isRunning = false
                    decoder.isPlaying = false
                    decoder.callback = null
                    val inputThread = decoder.decodeInputThread
                    if (inputThread != null) {
                        try {
                            inputThread.interrupt()
                        } catch (e: Exception) {
                            L.e("DecodecThread", "H264Decoder->mDecodeInputThread->destroy e:" + e.toString())
                            e.printStackTrace()
                        }
                        decoder.decodeInputThread = null
                    }
                    val outputThread = decoder.decodeOutputThread
                    if (outputThread != null) {
                        try {
                            outputThread.interrupt()
                        } catch (e: Exception) {
                            L.e("DecodecThread", "H264Decoder->mDecodeOutputThread->destroy e:" + e.toString())
                            e.printStackTrace()
                        }
                        decoder.decodeOutputThread = null
                    }
                    val codec = decoder.mediaCodec
                    if (codec != null) {
                        try {
                            codec.stop()
                            codec.release()
                        } catch (e: Exception) {
                            L.e("DecodecThread", "H264Decoder->mMediaCodec->destroy e:" + e.toString())
                            e.printStackTrace()
                        }
                        decoder.mediaCodec = null
                    }
                    decoder.surface?.release()
                    decoder.surface = null
                    L.e("DecodecThread", "H264Decoder->destroy end")
                    // Cleared so that the next onSurfaceTextureAvailable builds a fresh decoder
                    // instead of reusing a dead one.
                    h264Decoder = null
                }
                // Returning true lets the TextureView release the SurfaceTexture
                // itself.
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            }


        }
    }

    private fun initDecoder(surface: Surface) {
        L.i(TAG, "MirrorPlayerActivity  -----initDecoder->surface value $surface")
        // The decoder reads frames from the shared h264Queue and renders into the given Surface;
        // it is started right after construction.
        h264Decoder = H264Decoder(
            VideoManage.getInstance().h264Queue,
            surface,
            object : DecoderCallback() {
                fun requestKey() {

                }

                override fun decoderCallback(value: Int) {

                }

                override fun decoderCallback(value: Int, speed: Float, state: Int) {

                }

                @SuppressLint("SourceLockedOrientationActivity")
                override fun decoderSizeChage(width: Int, height: Int, mediaFormat: MediaFormat) {
                    // The UI work is posted with runOnUiThread because it changes orientation and
                    // view layout.
                    runOnUiThread {
                        L.i(TAG, "-----decoderSizeChage-> $width x $height")
                        video_width = width
                        video_height = height
                        // If the requested orientation already matches the video's shape, only a
                        // relayout is done. Otherwise the orientation is switched first: for
                        // example, a 1920x1080 video arriving while portrait is requested sets
                        // landscape.
                        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && video_width > video_height) {
                            val newConfig = resources.configuration
                            onConfigurationChanged(newConfig)
                        } else if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && video_width < video_height) {
                            val newConfig = resources.configuration
                            onConfigurationChanged(newConfig)
                        } else {
                            requestedOrientation = if (video_width > video_height) {
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            } else {
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            }
                            val newConfig = resources.configuration
                            onConfigurationChanged(newConfig)
                        }
                    }
                }
            })
        h264Decoder!!.startDecoder()
    }

   private val onSmartControlCallBack = object : ISmartControlCallBack {
        override fun onStop() {
            // A stop from the remote side closes this screen on the UI thread.
            runOnUiThread { finish() }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onImBar(false)
        val decorView = window
        // These are the immersive flags: the navigation and status bars are hidden, and the layout
        // stays stable when they reappear.
        val option =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        decorView.decorView.systemUiVisibility = option
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.statusBarColor = Color.TRANSPARENT// 设置颜色


        setContentView(R.layout.activity_smart_remote_control)
        val statusBarHeight = AndroidUtil.getStatusBarHeight(this)
        val params: RelativeLayout.LayoutParams?
        params = llFinish?.layoutParams as RelativeLayout.LayoutParams
        params.topMargin = statusBarHeight
        llFinish.layoutParams = params

        // From here on, touchParams is touchView's own params object, so resizing it resizes the
        // touch overlay.
        touchParams = touchView.layoutParams as RelativeLayout.LayoutParams

        screenWidth = intent.getIntExtra("screenWidth", screenWidth)
        screenHeight = intent.getIntExtra("screenHeight", screenHeight)
        // Called here with zero video dimensions, so it only records the display size in l_width
        // and l_height.
        val newConfig = resources.configuration
        onConfigurationChanged(newConfig)
        L.i(TAG, "widthPixels = $l_width,heightPixels = $l_height")

        holderCallBack()
        touchEvent()
        SDKEngine.INSTANCE.setOnSmartControlCallBack(onSmartControlCallBack)
        // Registers for remote stop events and enables sending touch control.
        SDKEngine.INSTANCE.setAllowControl(true) //允许控制屏幕
    }

    override fun onDestroy() {
        // Only the stop callback is removed here; the decoder is released through
        // onSurfaceTextureDestroyed.
        SDKEngine.INSTANCE.setOnSmartControlCallBack(null)
        super.onDestroy()
    }

    /**
     * Packs each event as big-endian ints: elapsed ms since down (0 on ACTION_DOWN), the masked
     * action, the pointer count, then id, scaled x and scaled y per pointer. One finger at (100,
     * 50) with scales of 2.0 sends 24 bytes carrying 200 and 100.
     */
    private fun sendTouch(event: MotionEvent) {
        L.d(
            TAG,
            "sendTouch action=" + event.action + " ,actionMasked=" + event.actionMasked
        )
        val actionMasked = event.actionMasked
        try {
            // Resets the position so that each packet starts at byte 0 of the reused buffer.
            buffer.clear()
            val pointerCount = event.pointerCount
            if (actionMasked == MotionEvent.ACTION_DOWN) {
                downTime = event.downTime
                L.d(
                    TAG,
                    "ACTION_DOWN downTime:" + downTime + " last down dif:" + (System.currentTimeMillis() - last_downTime)
                )
                buffer.putInt(0)
                last_downTime = downTime;
            } else {
                // A Long difference narrowed to Int; for MOVE and UP it is the gesture's age in
                // ms.
                buffer.putInt((event.eventTime - downTime).toInt())
            }
            buffer.putInt(actionMasked)
            buffer.putInt(pointerCount)
            for (i in 0 until pointerCount) {
                L.d(
                    TAG,
                    "sendTouch----start--i-----action for =$i ,pointerCount=$pointerCount ,width_scale=$width_scale,height_scale=$height_scale"
                )
                buffer.putInt(event.getPointerId(i))
                val x = event.getX(i)
                val y = event.getY(i)
                // The scaled float is truncated toward zero, so 150.9 becomes 150.
                buffer.putInt((x * width_scale).toInt())
                buffer.putInt((y * height_scale).toInt())
            }
            // Flip limits the buffer to the bytes written, which are then copied into an exactly
            // sized array for sending.
            buffer.flip()
            val bufLen = buffer.limit() - buffer.position()
            L.d(TAG, "sendTouch buffer len=$bufLen")
            val buf = ByteArray(bufLen)
            buffer[buf]
            SDKEngine.INSTANCE.onSendTouchMessage(buf)
            L.d(TAG, "TOUCH:" + HexUtil.formatHexString(buf))
            if (actionMasked == MotionEvent.ACTION_UP) {
                L.d(
                    TAG, "ACTION_UP:" +
                            System.currentTimeMillis() +
                            " dif:" +
                            (System.currentTimeMillis() - downTime) +
                            " event dif:" +
                            (event.eventTime - downTime) +
                            " pointerCount:" + pointerCount +
                            " x:" + event.x +
                            " y:" + event.y
                )
            }
        } catch (e: Exception) {
            L.d(TAG, "Exception e=" + e.message)
            e.printStackTrace()
        }
    }


    /**
     * 向设备端发送触摸事件
     */
    private fun touchEvent() {
        // Returning true consumes every event, so the view keeps receiving the gesture's MOVE and
        // UP events after DOWN.
        touchView.setOnTouchListener(View.OnTouchListener { v, event ->
            sendTouch(event)
            true
        })
    }


    fun onFinish(view: View) {
        // Sends 0 before closing, the same message a confirmed double back press sends.
        SDKEngine.INSTANCE.onSendSmartRemoteControl(0)
        finish()
    }

    override fun onBackPressed() {
        // A press at t=0 shows the toast; a second press at t=1500 ms exits. A second press at
        // t=2500 ms only resets the flag, so the next press starts over.
        if (!isBackProcessedOnes) {
            olderExitTime = System.currentTimeMillis()
            isBackProcessedOnes = true
            CustomToast.getInstance()
                .showToastShort(R.string.txt_exit_smart_control)
        } else if (System.currentTimeMillis() - olderExitTime <= 2000) {
            isBackProcessedOnes = false
            SDKEngine.INSTANCE.onSendSmartRemoteControl(0)
            finish()
        } else {
            isBackProcessedOnes = false
        }

    }


    /**
     * Sizes the video and touch views to the largest area that fits the display at the video's
     * aspect ratio, then recomputes the touch scale factors.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        windowManager = getSystemService(Service.WINDOW_SERVICE) as WindowManager

        // The current display size in pixels becomes the bounds for fitting.
        var display: Display? = windowManager!!.defaultDisplay
        val point = Point()
        display?.run { getSize(point) }
        l_width = point.x
        l_height = point.y

        L.i(TAG, "-----onConfigurationChanged-> $video_width x $video_height")

        // Nothing is sized until the decoder has reported a video size.
        if (video_height > 0 && video_width > 0) {
            val layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            try {
                // A wide video fills the width first. On a 2400x1080 display, a 1920x1080 video
                // gives a height of 1350, which exceeds 1080, so it falls back to 1920x1080.
                // Integer division truncates.
                if (video_width > video_height) {
                    touchParams.width = l_width
                    touchParams.height = 1 * l_width * video_height / video_width
                    L.i(
                        TAG,
                        "-----layoutParams-111>" + touchParams.width + " x " + touchParams.height
                    )

                    if (touchParams.height > l_height) {
                        touchParams.width = 1 * l_height * video_width / video_height
                        touchParams.height = l_height
                    }
                } else {
                    // A tall video fills the height first, then fits to the width if the result is
                    // wider than the display.
                    touchParams.width = 1 * l_height * video_width / video_height
                    touchParams.height = l_height
                    L.i(
                        TAG,
                        "-----layoutParams-2222>" + touchParams.width + " x " + touchParams.height
                    )
                    if (touchParams.width > l_width) {
                        touchParams.width = l_width
                        touchParams.height = 1 * l_width * video_height / video_width
                    }
                }
                L.i(
                    TAG,
                    "-----layoutParams->" + touchParams.width + " x " + touchParams.height
                )

                // The video view gets a separate params object of the same size, while touchView
                // is resized through the shared touchParams.
                layoutParams.width = touchParams.width
                layoutParams.height = touchParams.height

                playVideoView?.let {
                    it.layoutParams = layoutParams
                    it.requestLayout()
                }

                // Map touch coordinates from the displayed area to the remote screen size
                touchView.post {
                    // Posted to the view's queue, so the scales use touchParams as they stand when
                    // the post runs. A 1920x1080 remote screen in a 1920x1080 view gives 1.0 on
                    // both axes.
                    width_scale = screenWidth * 1.0f / touchParams.width
                    height_scale = screenHeight * 1.0f / touchParams.height
                    touchView.layoutParams = touchParams
                }

            } catch (e: Exception) {
                L.i(TAG, "MirrorPlayerActivity  -----layoutParams->e $e")
                e.printStackTrace()
            }
        }


    }
}
