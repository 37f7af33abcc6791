/*
 * Shows a full-screen, dimmed popup with a close control and two choices, and reports which choice
 * was tapped. The constructor inflates the layout and wires the taps. Each choice first dismisses
 * the window, then passes 1 for tvSendPix or 2 for tvSendFiles to the OnItemListener if one is
 * set, while close only dismisses.
 */
package com.beltenor.mechrevo.android.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltenor.common.L;
import com.beltenor.mechrevo.android.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

//发送文件弹窗
public final class TransferFileWindow extends PopupWindow {

    public TransferFileWindow(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        // The content is the popRootView inside this detached inflated view; because initView and
        // setTitle look up children in binding, setBinding after construction changes only later
        // setTitle lookups.
        this.binding = LayoutInflater.from(context).inflate(R.layout.popupwindow_transfer_file, null);
        View root = null;
        if (binding != null) {
            root = binding.findViewById(R.id.popRootView);
        }
        setContentView(root);
        initView();
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setFocusable(true);
        // With MATCH_PARENT size, this translucent black background dims the screen behind the
        // content, and with clipping off the window may extend past the screen bounds.
        ColorDrawable dw = new ColorDrawable(0x4d000000);
        setBackgroundDrawable(dw);
        setClippingEnabled(false);
    }


    private Context context;
    private View binding;


    private void initView() {
        View iv = null;
        if (binding != null) {
            iv = binding.findViewById(R.id.ivClose);
        }
        if (iv != null) {
            iv.setOnClickListener(this::handleClose);
        }
        View tv = null;
        if (binding != null) {
            tv = binding.findViewById(R.id.tvSendPix);
        }

        if (tv != null) {
            tv.setOnClickListener(this::handleSendPix);
        }

        TextView tv2 = null;
        if (binding != null) {
            tv2 = binding.findViewById(R.id.tvSendFiles);
        }
        if (tv2 != null) {
            tv2.setOnClickListener(this::handleSendFiles);
        }


    }


    void handleClose(View view) {
        dismiss();
    }

    /**
     * The listener runs only after dismiss has been called, so the popup is already closing;
     * without a listener the tap only closes it.
     */
    void handleSendPix(View view) {
        dismiss();
        if (this.onOkListener != null) {
            this.onOkListener.onItemListener(1);
        }
    }

    void handleSendFiles(View view) {
        dismiss();
        if (onOkListener != null) onOkListener.onItemListener(2);
    }


    @Nullable
    public final View getBinding() {
        return this.binding;
    }

    public final void setBinding(@Nullable View binding) {
        this.binding = binding;
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);
        L.e("transferFileWindow--11---setOnDismissListener");
    }

    @Nullable
    private TransferFileWindow.OnItemListener onOkListener;

    /**
     * Only one listener is kept; setting another replaces it.
     */
    public final void setOnOkListener(@NotNull TransferFileWindow.OnItemListener onOkListener) {
        this.onOkListener = onOkListener;
    }

    public final void setTitle(@NotNull String deviceName) {
        TextView tvDeviceName = null;
        if (binding != null) {
            tvDeviceName = binding.findViewById(R.id.tvDeviceName);
        }
        if (tvDeviceName != null) {
            tvDeviceName.setText(deviceName);
        }

    }

    /**
     * Shown at the bottom of the window that holds view, with zero offset; update then applies the
     * popup's current settings.
     */
    public final void show(@NotNull View view) {
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
        update();
    }

    public interface OnItemListener {
        public void onItemListener(int idx);
    }


    /**
     * The attribute set falls back to null.
     */
    public TransferFileWindow(@NotNull Context context) {
        this(context, null);
    }


}
