/*
 * Shows a full-screen, dimmed popup that reports how a file transfer ended, using a title, a hint,
 * a status icon and a confirm label that can count down. Callers fill the views through
 * setViewValue or setFailViewValue and then call show. In those countdown cases a Runnable on a
 * private Handler ticks once a second, stores the remaining seconds in countDown and posts
 * messages to handlerView, which rewrites the label and finally dismisses the window.
 * closeCountTime cancels the ticking and clears handler and runnable; close and confirm taps
 * dismiss and cancel, and confirm reports index 1 to the OnItemListener.
 */
package com.beltenor.mechrevo.android.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.beltenor.common.L;
import com.beltenor.mechrevo.android.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TransferFileStateWindow extends PopupWindow {

    public TransferFileStateWindow(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        // Inflated with no parent, so this view is detached; the popup's content is the
        // popRootView found inside it, and every later lookup searches this inflated view.
        this.binding = LayoutInflater.from(context).inflate(R.layout.popupwindow_transfer_file_state, null);
        View root = null;
        if (binding != null) {
            root = binding.findViewById(R.id.popRootView);
        }
        setContentView(root);
        // initView needs binding, so it runs after inflation; the listeners it wires stay on these
        // views even if setBinding later swaps binding.
        initView();
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setFocusable(true);
        // A MATCH_PARENT window with this translucent black background dims everything behind the
        // popup content, and disabling clipping lets the window extend beyond the screen bounds.
        ColorDrawable dw = new ColorDrawable(0x4d000000);
        setBackgroundDrawable(dw);
        setClippingEnabled(false);
        // what == 1: countdown finished, close the window; what == 2: refresh the remaining seconds
        handlerView = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Message 1 arrives on the tick after the label showed 0s: the window closes,
                // closeCountTime clears handler and runnable so the guard in startCountDown does
                // not block the next countdown, and the label returns to the five-second text.
                if(msg.what == 1){
                    dismiss();
                    closeCountTime();
                    TextView sureView = null;
                    if(binding != null){
                        sureView = binding.findViewById(R.id.tvSure);
                    }
                    if(sureView != null){
                        sureView.setText(context.getString(R.string.txt_sure) + "（5s）");
                    }
                }else if(msg.what == 2){
                    TextView sureView = null;
                    if(binding != null){
                        sureView = binding.findViewById(R.id.tvSure);
                    }
                    if(sureView != null){
                        // Reads countDown as last written by the runnable, for example 3 after its
                        // second tick.
                        sureView.setText(context.getString(R.string.txt_sure) + "（"+countDown+"s）");
                    }
                }
                return false;
            }
        });
    }


    private Context context;
    private View binding;
    private final long delayMs = 1000L;
    /**
     * Seconds left as shown on the confirm label; the runnable writes it before each message,
     * handlerView reads it, and it resets to 5 when a countdown starts or ends.
     */
    private int countDown = 5;

    /**
     * Set together by startCountDown and cleared together by closeCountTime; both being non-null
     * means a countdown is pending.
     */
    @Nullable
    private Handler handler;
    @Nullable
    private Runnable runnable;

    @NotNull
    private final Handler handlerView;

    private void initView() {
        View view = null;
        if (binding != null) {
            view = binding.findViewById(R.id.ivClose);
        }
        if (view != null) {
            view.setOnClickListener(this::handleClose);
        }

        view = null;
        if (binding != null) {
            view = binding.findViewById(R.id.tvSure);
        }

        if (view != null) {
            view.setOnClickListener(this::handleSure);
        }

    }

    /**
     * Removing the callbacks keeps any pending tick from running; does nothing unless a countdown
     * was started and not yet cleared.
     */
    private void closeCountTime(){
        if(handler != null &&  runnable != null){
            if(runnable != null) {
                if(handler != null) {
                    handler.removeCallbacks(runnable);
                }
                runnable = null;
                handler = null;
            }
        }
    }

    /**
     * A call while a countdown is pending keeps that countdown and does not start a second chain
     * of ticks.
     */
    private void startCountDown() {
        if(handler != null &&  runnable != null) {
            return ;
        }
        this.countDown = 5;
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one, such as the main thread.
        Handler newHandler = new Handler();
        runnable = new Runnable() {
            private int count = 0;

            @Override
            public void run() {
                // Trace: the first run comes 1000 ms after start and sets countDown to 4, and runs
                // two to five give 3, 2, 1 and 0. The sixth run, about six seconds in, resets the
                // counters and sends message 1 instead of reposting.
                if (count >= 5) {
                    count = 0;
                    countDown = 5;
                    handlerView.sendEmptyMessage(1);
                } else {
                    count++;
                    countDown = 5 - count;
                    handlerView.sendEmptyMessage(2);
                    newHandler.postDelayed(this, delayMs);
                }
            }
        };
        newHandler.postDelayed(runnable, delayMs);
        this.handler = newHandler;
    }

    /**
     * Sets the fail texts for the given direction, shows the hover icon, resets the label to five
     * seconds and starts the countdown, so the window closes by itself unless it is dismissed
     * first.
     */
    public final void setFailViewValue(boolean receive){
        TextView tvDeviceName = null;
        if(binding != null){
            tvDeviceName = binding.findViewById(R.id.tvDeviceName);
        }
        TextView tvSH = null;
        if(binding != null){
            tvSH = binding.findViewById(R.id.tvSHHint);
        }

        if (receive) {
            if(tvDeviceName != null){
                tvDeviceName.setText(context != null ? context.getString(R.string.receive_fail) : null);
            }
            if(tvSH != null){
                tvSH.setText(context != null ? context.getString(R.string.txt_pc_send_cacel): null);
            }
        } else {
            if(tvDeviceName != null){
                tvDeviceName.setText(context != null ? context.getString(R.string.send_fail) : null);
            }
            if(tvSH != null){
                tvSH.setText(context != null ? context.getString(R.string.txt_pc_receive_cacel): null);
            }
        }
        AppCompatImageView imageView = null;
        if(binding != null){
            imageView = binding.findViewById(R.id.ivSH);
        }
        if(imageView != null){
            imageView.setImageResource(R.drawable.svg_hover);
        }
        TextView sureView = null;
        if(binding != null){
            sureView = binding.findViewById(R.id.tvSure);
        }
        if(sureView != null){
            sureView.setText(new StringBuilder().append(context != null ? context.getString(R.string.txt_sure) : null).append("（5s）").toString());
        }
        startCountDown();
    }

    /**
     * Also cancels the countdown; without closeCountTime the ticks would keep running and a later
     * message 1 would call dismiss again.
     */
    void handleClose(View view) {
        dismiss();
        closeCountTime();
    }

    void handleSure(View view) {
        dismiss();
        closeCountTime();
        // The listener gets index 1 only after the window is dismissed and the countdown stopped;
        // with no listener, the tap only closes the window.
        if (onOkListener != null) onOkListener.onItemListener(1);
    }


    @Nullable
    public final View getBinding() {
        return this.binding;
    }

    /**
     * Replaces only the view used for later lookups; the content view and click listeners stay on
     * the view inflated in the constructor.
     */
    public final void setBinding(@Nullable View binding) {
        this.binding = binding;
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);
        L.e("transferFileWindow--11---setOnDismissListener");
    }

    @Nullable
    private OnItemListener onOkListener;

    public final void setOnOkListener(@NotNull OnItemListener onOkListener) {
        this.onOkListener = onOkListener;
    }

    /**
     * Writes the same tvDeviceName view that the state methods overwrite, so whichever runs last
     * decides the text.
     */
    public final void setTitle(@NotNull String deviceName) {
        TextView tvDeviceName = null;
        if(binding != null){
            tvDeviceName = binding.findViewById(R.id.tvDeviceName);
        }
        if(tvDeviceName != null){
            tvDeviceName.setText(deviceName);
        }

    }

    /**
     * @param receive 状态是否接收
     * @param success 状态是否成功
     */
    public final void setViewValue(boolean receive, boolean success) {
        // Success shows the send_success texts for both directions and starts the countdown.
        // Failure picks receive or send texts, sets a plain confirm label without seconds and
        // starts no countdown, so the window stays open until it is tapped or dismissed.
        if(success){
            AppCompatImageView imageView = null;
            if(binding != null){
                imageView = binding.findViewById(R.id.ivSH);
            }
            if(imageView != null){
                imageView.setImageResource(R.drawable.svg_success);
            }
            TextView tvDeviceName = null;
            if(binding != null){
                tvDeviceName = binding.findViewById(R.id.tvDeviceName);
            }
            if(tvDeviceName != null){
                tvDeviceName.setText(context != null ? context.getString(R.string.send_success) : null);
            }
            TextView tvSH = null;
            if(binding != null){
                tvSH = binding.findViewById(R.id.tvSHHint);
            }

            if(tvSH != null){
                tvSH.setText( context != null ? context.getString(R.string.txt_send_success) : null);
            }
            TextView sureView = null;
            if(binding != null){
                sureView = binding.findViewById(R.id.tvSure);
            }
            if(sureView != null){
                sureView.setText( new StringBuilder().append(context != null ?context.getString(R.string.txt_sure): null).append("（5s）").toString());
            }
            startCountDown();
        }else{
            TextView sureView = null;
            if(binding != null){
                sureView = binding.findViewById(R.id.tvSure);
            }
            if(sureView != null){
                sureView.setText(context != null ? context.getString(R.string.txt_sure) : null);
            }
            AppCompatImageView imageView = null;
            if(binding != null){
                imageView = binding.findViewById(R.id.ivSH);
            }
            if(imageView != null){
                imageView.setImageResource(R.drawable.svg_hover);
            }

            if (receive) {
                TextView tvDeviceName = null;
                if(binding != null){
                    tvDeviceName = binding.findViewById(R.id.tvDeviceName);
                }
                if(tvDeviceName != null){
                    tvDeviceName.setText(context != null ? context.getString(R.string.receive_fail) : null);
                }
                TextView tvSH = null;
                if(binding != null){
                    tvSH = binding.findViewById(R.id.tvSHHint);
                }
                if(tvSH != null){
                    tvSH.setText( context != null ? context.getString(R.string.txt_receive_fail): null);
                }
            } else {
                TextView tvDeviceName = null;
                if(binding != null){
                    tvDeviceName = binding.findViewById(R.id.tvDeviceName);
                }
                if(tvDeviceName != null){
                    tvDeviceName.setText(context != null ? context.getString(R.string.send_fail) : null);
                }
                TextView tvSH = null;
                if(binding != null){
                    tvSH = binding.findViewById(R.id.tvSHHint);
                }
                if(tvSH != null){
                    tvSH.setText(context != null ? context.getString(R.string.txt_send_false) : null);
                }
            }
        }
    }

    /**
     * Anchors at the bottom of the window that holds view, with no offset; update then re-applies
     * the popup's current settings.
     */
    public final void show(@NotNull View view) {
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
        update();
    }

    public interface OnItemListener {
        public void onItemListener(int idx);
    }

    /**
     * The attribute set is replaced by its default, null.
     */
    public TransferFileStateWindow(@NotNull Context context) {
        this(context, null);
    }

}
