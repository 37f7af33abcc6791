/*
 * Packs many unrelated deferred UI, media and background actions into one Runnable. taskType is
 * fixed at construction, and run casts target to the type that branch expects before acting on it.
 * Most branches do one thing and return. Case 20 re-posts itself every second through the holder's
 * handler, and the default branch re-posts on the banner. Cases 14 and 16 loop inside run, so each
 * blocks its thread: case 14 until interrupted, case 16 until the volume is back.
 */
package androidx.activity;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.SystemClock;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.x0_2;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.compose.ui.platform.AndroidComposeView;
import androidx.constraintlayout.helper.widget.Carousel;
import androidx.core.view.g1_2;
import androidx.core.view.p0_2;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import app.audio.AudioHelper;
import app.drawables.ActivatableDrawable;
import app.drawer.DrawerDragCallback;
import app.drawer.DrawerLayoutParams;
import app.preview.PreviewFragment;
import app.preview.PreviewMagicalListener;
import app.previewadapter.PreviewAdapter;
import app.previewholder.PreviewHolder;
import app.previewholder.VideoPreviewHolder;
import app.recorder.AudioRecorderHolder;
import app.referencecleanup.ReferenceCleaner;
import app.referencecleanup.TrackedReference;
import app.scheduling.PendingRunner;
import app.screen.AudioRecorder;
import app.threading.CancellableTask;
import app.timeformat.TimeFormatter;
import app.transport.UdpSocketManager;
import app.viewparams.ViewParamsStore;

import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.beltenor.common.L;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.magical.MagicalView;
import com.luck.picture.lib.magical.ViewParams;
import com.luck.picture.lib.photoview.PhotoView;
import com.zhouwei.mzbanner.MZBannerView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.Buffer;
import java.util.WeakHashMap;

public final class DeferredTask implements Runnable {
    /**
     * Selects the branch of run. Values 0–9 and 11–24 have their own case; 10 or any other value
     * falls to default.
     */
    public final int taskType;
    /**
     * Object the chosen case acts on. Each case casts it to its own type, so a mismatch throws
     * ClassCastException when run executes.
     */
    public final Object target;

    public DeferredTask(int taskType, Object target) {
        this.taskType = taskType;
        this.target = target;
    }

    /**
     * Shortcut for case 5: running the task turns nested scrolling on for this view.
     */
    public DeferredTask(View view) {
        this.taskType = 5;
        this.target = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.taskType;
        LocalMedia localMedia = null;
        switch (i) {
            case 0:
                // Runs the activity call but swallows two known failures, matched by exact
                // message; any other message, including a null one, is rethrown.
                try {
                    ComponentActivity.access$001((ComponentActivity) this.target);
                    return;
                } catch (IllegalStateException e) {
                    if (!TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        throw e;
                    }
                    return;
                } catch (NullPointerException e2) {
                    if (!TextUtils.equals(e2.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        throw e2;
                    }
                    return;
                }
            case 1:
                x0_2 menuOwner = (x0_2) this.target;
                Window.Callback callback = menuOwner.b;
                Menu menu = menuOwner.p();
                // Item-change dispatch is paused only when the menu is a MenuBuilder. It is
                // restarted in finally, so it resumes even if a callback throws.
                MenuBuilder menuBuilder = menu instanceof MenuBuilder ? (MenuBuilder) menu : null;
                if (menuBuilder != null) {
                    menuBuilder.stopDispatchingItemsChanged();
                }
                try {
                    menu.clear();
                    // onPreparePanel runs only when onCreatePanelMenu returned true, and if either
                    // returns false the menu is left empty.
                    if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
                        menu.clear();
                    }
                    return;
                } finally {
                    if (menuBuilder != null) {
                        menuBuilder.startDispatchingItemsChanged();
                    }
                }
            case 2:
                ActivatableDrawable drawable = (ActivatableDrawable) this.target;
                // Marks the drawable active, then invalidates it so it redraws in that state.
                drawable.setActive(true);
                drawable.invalidateSelf();
                return;
            case 3:
                AndroidComposeView androidComposeView = (AndroidComposeView) this.target;
                // Removes any other pending post of this same runnable, so the stored event is not
                // replayed twice.
                androidComposeView.removeCallbacks(this);
                MotionEvent motionEvent = androidComposeView.l0;
                if (motionEvent != null) {
                    // tool type 3 is a mouse; replay the last event unless the pointer was lifted or left
                    boolean isMouse = motionEvent.getToolType(0) == 3;
                    int actionMasked = motionEvent.getActionMasked();
                    // Hover enter (9) and hover move (7) are resent as hover move (7), and any
                    // other kept action as a move (2). For example, a mouse hover exit (10) or any
                    // up (1) is not resent.
                    if (isMouse ? actionMasked != 10 && actionMasked != 1 : actionMasked != 1) {
                        androidComposeView.y(motionEvent, (actionMasked == 7 || actionMasked == 9) ? 7 : 2, androidComposeView.m0, false);
                    }
                }
                return;
            case 4:
                ((Carousel) this.target).o.setProgress(0.0f);
                throw null;
            case 5:
                ((View) this.target).setNestedScrollingEnabled(true);
                return;
            case 6:
                androidx.core.widget.h_2 scrollHelper = (androidx.core.widget.h_2) this.target;
                if (scrollHelper.o) {
                    if (scrollHelper.m) {
                        // When m is set, timing restarts: e and f take the current time, g becomes
                        // -1 and h becomes 0.5, so the check below finds no stop time.
                        scrollHelper.m = false;
                        androidx.core.widget.a_2 scroller = scrollHelper.a;
                        scroller.getClass();
                        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                        scroller.e = currentAnimationTimeMillis;
                        scroller.g = -1L;
                        scroller.f = currentAnimationTimeMillis;
                        scroller.h = 0.5f;
                    }
                    androidx.core.widget.a_2 activeScroller = scrollHelper.a;
                    long stopTime = activeScroller.g;
                    // Continues while no stop time is recorded (g at most 0), or fewer than i ms
                    // have passed since it, and f() also returns true; otherwise o is cleared and
                    // nothing more happens.
                    if ((stopTime <= 0 || AnimationUtils.currentAnimationTimeMillis() <= activeScroller.i + stopTime) && scrollHelper.f()) {
                        if (scrollHelper.n) {
                            scrollHelper.n = false;
                            long uptimeMillis = SystemClock.uptimeMillis();
                            // Action 3 is ACTION_CANCEL. It is sent to c once, the first time n is
                            // found set, and recycled straight after.
                            MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                            scrollHelper.c.onTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                        }
                        // A zero f means the restart step above never ran for this scroller.
                        if (activeScroller.f == 0) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long currentAnimationTimeMillis2 = AnimationUtils.currentAnimationTimeMillis();
                        float interpolated = activeScroller.a(currentAnimationTimeMillis2);
                        // f moves to now, so the next run measures only its own interval. The step
                        // is elapsed × 4t(1−t) × d, with t the interpolated value. For example, 16
                        // ms at t = 0.5 gives 16·d, and at t = 0.25 gives 12·d; the int cast
                        // truncates toward zero.
                        long elapsed = currentAnimationTimeMillis2 - activeScroller.f;
                        activeScroller.f = currentAnimationTimeMillis2;
                        androidx.core.widget.i_2.b(scrollHelper.q, (int) (elapsed * ((((-4.0f) * interpolated) * interpolated) + (4.0f * interpolated)) * activeScroller.d));
                        View view = scrollHelper.c;
                        WeakHashMap weakHashMap = g1_2.a;
                        p0_2.m(view, this);
                        return;
                    }
                    scrollHelper.o = false;
                    return;
                }
                return;
            case 7:
                ((androidx.customview.widget.h_2) this.target).s(0);
                return;
            case 8:
                DrawerDragCallback dragCallback = (DrawerDragCallback) this.target;
                int edgeSize = dragCallback.dragHelper.o;
                // gravity 3 is the left edge, 5 the right edge
                boolean leftEdge = dragCallback.gravity == 3;
                DrawerLayout drawerLayout = dragCallback.drawerLayout;
                View drawer;
                int targetLeft;
                // The target leaves edgeSize pixels of the drawer on screen. A 300 px left drawer
                // with edgeSize 20 targets left = -280; a right drawer in a 1080 px layout targets
                // 1060.
                if (leftEdge) {
                    drawer = drawerLayout.d(3);
                    targetLeft = (drawer != null ? -drawer.getWidth() : 0) + edgeSize;
                } else {
                    drawer = drawerLayout.d(5);
                    targetLeft = drawerLayout.getWidth() - edgeSize;
                }
                // Acts only when the drawer sits further off screen than that target and g returns
                // 0 for it.
                if (drawer != null && (leftEdge && drawer.getLeft() < targetLeft || !leftEdge && drawer.getLeft() > targetLeft)
                        && drawerLayout.g(drawer) == 0) {
                    DrawerLayoutParams layoutParams = (DrawerLayoutParams) drawer.getLayoutParams();
                    dragCallback.dragHelper.v(drawer, targetLeft, drawer.getTop());
                    layoutParams.peeking = true;
                    drawerLayout.invalidate();
                    int otherGravity = dragCallback.gravity == 3 ? 5 : 3;
                    DrawerLayout otherLayout = dragCallback.drawerLayout;
                    View otherDrawer = otherLayout.d(otherGravity);
                    if (otherDrawer != null) {
                        otherLayout.b(otherDrawer, true);
                    }
                    // Every child gets one ACTION_CANCEL. q is set afterwards, so later peeks skip
                    // this step while q stays true.
                    if (!drawerLayout.q) {
                        long uptimeMillis2 = SystemClock.uptimeMillis();
                        MotionEvent cancelEvent2 = MotionEvent.obtain(uptimeMillis2, uptimeMillis2, 3, 0.0f, 0.0f, 0);
                        int childCount = drawerLayout.getChildCount();
                        for (int index = 0; index < childCount; index++) {
                            drawerLayout.getChildAt(index).dispatchTouchEvent(cancelEvent2);
                        }
                        cancelEvent2.recycle();
                        drawerLayout.q = true;
                    }
                }
                return;
            case 9:
                android.support.v4.media.a_2.w(this.target);
                SystemClock.uptimeMillis();
                throw null;
            default:
                // Reached for type 10 and any unlisted value. While b is false, the task re-posts
                // itself through c.postDelayed after d ms, so it repeats.
                MZBannerView bannerView = (MZBannerView) this.target;
                if (bannerView.b) {
                    bannerView.a.getCurrentItem();
                    throw null;
                }
                bannerView.c.postDelayed(this, bannerView.d);
                return;
            case 11:
                androidx.media.a_2 mediaCallback = (androidx.media.a_2) this.target;
                mediaCallback.d.b.remove(((androidx.media.k_2) mediaCallback.b).a());
                return;
            case 12:
                ((ViewPager) this.target).setScrollState(0);
                return;
            case 13:
                com.bumptech.glide.k_2 requestManager = (com.bumptech.glide.k_2) this.target;
                requestManager.c.b(requestManager);
                return;
            case 14:
                ReferenceCleaner cleaner = (ReferenceCleaner) this.target;
                cleaner.getClass();
                // Returns only when interrupted; blocks on the reference queue and cleans up each
                // reference as it arrives, so it needs a dedicated thread.
                while (true) {
                    try {
                        cleaner.cleanup((TrackedReference) cleaner.referenceQueue.remove());
                    } catch (InterruptedException ignored) {
                        // Restores the interrupt flag before returning, so the thread's owner
                        // still sees the interruption.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            case 15:
                ((DefaultScrollHandle) this.target).setVisibility(4);
                return;
            case 16:
                // Polls until the current volume is at least AudioHelper.olderVolume. Each pass
                // sets the music stream (3) to that value with FLAG_PLAY_SOUND (4), sleeps 30 ms
                // and logs, blocking the running thread meanwhile.
                while (true) {
                    Context context = (Context) this.target;
                    if (AudioHelper.getCurrentVolume(context) >= AudioHelper.olderVolume) {
                        return;
                    }
                    // A missing audio service skips only the set call; the loop still sleeps and
                    // polls.
                    AudioManager audioManager = (AudioManager) context.getSystemService("audio");
                    if (audioManager != null) {
                        audioManager.setStreamVolume(3, AudioHelper.olderVolume, 4);
                    }
                    try {
                        Thread.sleep(30L);
                    } catch (InterruptedException e3) {
                        // An interrupt becomes an unchecked exception, which ends the loop.
                        throw new RuntimeException(e3);
                    }
                    L.d("AudioHelper", android.support.v4.media.a_2.q("静音恢复设置的 setAudioMute volumeMute111=",
                            AudioHelper.getCurrentVolume(context), ",olderVolume:").append(AudioHelper.olderVolume).toString());
                }
            case 17:
                AudioRecorderHolder audioRecorderHolder = AudioRecorderHolder.getInstance();
                // running is cleared on each recorder before its record is stopped.
                audioRecorderHolder.running = false;
                AudioRecord audioRecord = audioRecorderHolder.audioRecord;
                if (audioRecord != null) {
                    // If stop or release throws, the error is ignored; release still runs after a
                    // failed stop, and a failed release may leave the field with its old record.
                    try {
                        audioRecord.stop();
                    } catch (Exception ignored) {
                    }
                    try {
                        audioRecorderHolder.audioRecord.release();
                        audioRecorderHolder.audioRecord = null;
                        // Clears the current thread's interrupt flag; this runs only when release
                        // succeeded.
                        Thread.interrupted();
                    } catch (Exception ignored) {
                    }
                }
                // The same stop-and-release steps then run for the AudioRecorder singleton,
                // without clearing the interrupt flag.
                AudioRecorder audioRecorder = AudioRecorder.getInstance();
                audioRecorder.getClass();
                L.d("AndroidBKRecorder->stop ");
                audioRecorder.running = false;
                AudioRecord audioRecord2 = audioRecorder.audioRecord;
                if (audioRecord2 != null) {
                    try {
                        audioRecord2.stop();
                    } catch (Exception ignored) {
                    }
                    try {
                        audioRecorder.audioRecord.release();
                        audioRecorder.audioRecord = null;
                    } catch (Exception ignored) {
                    }
                }
                return;
            case 18:
                ((UdpSocketManager) this.target).sendLoop();
                return;
            case 19:
                PreviewFragment fragment = (PreviewFragment) this.target;
                PreviewAdapter adapter = fragment.adapter;
                int position = fragment.currentPosition;
                // Nothing changes when the adapter has no holder for the current position.
                PreviewHolder holder = adapter.getHolder(position);
                if (holder != null) {
                    // A position at or beyond items.size() leaves localMedia null, and the task
                    // ends without touching the scale type.
                    if (position < adapter.items.size()) {
                        localMedia = (LocalMedia) adapter.items.get(position);
                    }
                    if (localMedia == null) {
                        return;
                    }
                    // s and t both 0 picks FIT_CENTER; any nonzero value picks CENTER_CROP.
                    if (localMedia.s == 0 && localMedia.t == 0) {
                        holder.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        return;
                    } else {
                        holder.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        return;
                    }
                }
                return;
            case 20:
                VideoPreviewHolder videoHolder = (VideoPreviewHolder) this.target;
                long currentPosition = videoHolder.mediaPlayer.getCurrentPosition();
                String durationText = TimeFormatter.formatDuration(currentPosition);
                // Text and seek bar change only when the formatted time differs from the text
                // shown.
                if (!TextUtils.equals(durationText, videoHolder.positionText.getText())) {
                    videoHolder.positionText.setText(durationText);
                    // With 1000 ms or less remaining, the bar jumps to the full duration. For
                    // example, duration 10000 and position 9200 leave 800 ms, so progress becomes
                    // 10000.
                    if (videoHolder.mediaPlayer.getDuration() - currentPosition > 1000) {
                        videoHolder.seekBar.setProgress((int) currentPosition);
                    } else {
                        videoHolder.seekBar.setProgress(videoHolder.mediaPlayer.getDuration());
                    }
                }
                // Re-posts itself on every run, aligned to the next whole second: position 2350
                // gives a 650 ms delay, landing at 3000.
                videoHolder.handler.postDelayed(this, 1000 - (currentPosition % 1000));
                return;
            case 21:
                PendingRunner runner = (PendingRunner) this.target;
                PendingRunner.runPending(runner);
                // scheduled is cleared only after runPending returns; if runPending throws, the
                // flag stays true.
                runner.scheduled = false;
                return;
            case 22:
                MagicalView magicalView = (MagicalView) this.target;
                ViewGroup viewGroup = (ViewGroup) magicalView.p.getParent();
                // A 250 ms delayed transition on p's parent animates the bounds, transform and
                // image-matrix changes made below in this same pass.
                TransitionSet transitionSet = new TransitionSet().setDuration(250L).addTransition(new ChangeBounds());
                TransitionManager.beginDelayedTransition(viewGroup, transitionSet.addTransition(new ChangeTransform()).addTransition(new ChangeImageTransform()));
                PreviewFragment previewFragment = ((PreviewMagicalListener) magicalView.w).fragment;
                // With a leading item, the stored params sit one index further on: currentPosition
                // 2 reads entry 3.
                ViewParams viewParams = ViewParamsStore.getViewParams(previewFragment.hasLeadingItem ? previewFragment.currentPosition + 1 : previewFragment.currentPosition);
                if (viewParams != null) {
                    // The holder comes from the pager's current item, while the params come from
                    // currentPosition.
                    PreviewHolder currentHolder = previewFragment.adapter.getHolder(previewFragment.pager.getCurrentItem());
                    if (currentHolder != null) {
                        PhotoView photoView = currentHolder.photoView;
                        // The photo takes its width from c and its height from d of the stored
                        // params, then crops to fill.
                        photoView.getLayoutParams().width = viewParams.c;
                        photoView.getLayoutParams().height = viewParams.d;
                        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
                // Translation is reset to 0 whether or not params were found.
                magicalView.p.setTranslationX(0.0f);
                magicalView.p.setTranslationY(0.0f);
                magicalView.r.f(magicalView.e);
                magicalView.r.a(magicalView.d);
                magicalView.r.e(magicalView.c);
                magicalView.r.b(magicalView.b);
                magicalView.b(true);
                return;
            case 23:
                CancellableTask task = (CancellableTask) this.target;
                task.getClass();
                // Logs, at error level, the thread the cancel runs on, then cancels the task.
                Log.e("ThreadUtils", "onCancel: " + Thread.currentThread());
                task.cancel();
                return;
            case 24:
                android.support.v4.media.a_2.w(this.target);
                throw null;
        }
    }
}
