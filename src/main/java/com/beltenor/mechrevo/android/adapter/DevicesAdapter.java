/*
 * Renders the device list and shows connection progress. convert styles each row from its device's
 * state, and while any device in the list is in state 3 or 5, that device's row stays active and
 * every other row is greyed out with a disabled connect button. A row bound in state 4 starts one
 * shared countdown on a handler. When the countdown ends it resets that device to state 1, marks
 * the device saved under device_connected as state 2, re-sorts the data and asks handlerView to
 * refresh the list. Binding a row in state 3 cancels the countdown through closeSearch, and button
 * taps go to the OnClickCancel listener according to the button's current label.
 */
package com.beltenor.mechrevo.android.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.beltenor.common.L;
import com.beltenor.common.PreferenceUtils;
import com.beltenor.engine.entity.Device;
import com.beltenor.engine.entity.DeviceType;
import com.beltenor.mechrevo.android.R;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import res.AttrResources;
import res.ColorResources;

public final class DevicesAdapter extends BaseQuickAdapter<Device, BaseViewHolder> {
    public static final int $stable = 8;
    /**
     * Interval between countdown ticks in milliseconds; the initial delay plus five reposts make
     * the countdown last about six seconds.
     */
    final long delayMs = 1000;
    /**
     * Handler and runnable of the pending countdown; searchCountDown sets both together and
     * closeSearch clears both together, and a new countdown is started only while either one is
     * null.
     */
    @Nullable
    private Handler handler;
    /**
     * Refresh channel: a message with what 1 makes the adapter call notifyDataSetChanged on the
     * thread whose Looper was current when the adapter was built; any other message is ignored.
     */
    @NotNull
    final Handler handlerView;
    /**
     * The single receiver of button taps; with none set, taps do nothing.
     */
    @Nullable
    private OnClickCancel onClickCancel;
    @Nullable
    private Runnable runnable;

    /**
     * Row button callbacks: onClickConnect when the button shows the connect label, onClickCancel
     * for any other label.
     */
    public interface OnClickCancel {
        void onClickCancel(@NotNull Device device);

        void onClickConnect(@NotNull Device device);
    }

    public DevicesAdapter(@NotNull Context context) {
        super(R.layout.item_device_info);
        handlerView = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NotNull Message it) {
                if (it.what == 1) {
                    notifyDataSetChanged();
                }
                return false;
            }
        });
    }

    public void convert(@NotNull BaseViewHolder viewHolder, @NotNull Device result) {
        L.i("DevicesAdapter   item=" + result);
        AppCompatTextView btnConnectCancel = (AppCompatTextView) viewHolder.getView(R.id.btnConnectCancel);
        // Hides the divider of the first row (8 is GONE) and shows it for every other row (0 is
        // VISIBLE).
        if (viewHolder.getLayoutPosition() == 0) {
            ((LinearLayout) viewHolder.getView(R.id.vDeviceLine)).setVisibility(8);
        } else {
            ((LinearLayout) viewHolder.getView(R.id.vDeviceLine)).setVisibility(0);
        }
        // Only device types 1 and 5 take their header icon from the theme attribute; for other
        // types the image view is left as it is.
        if (result.getDevType() == 1 || result.getDevType() == 5) {
            TypedValue deviceIcon = new TypedValue();
            getContext().getTheme().resolveAttribute(AttrResources.drawable_device_default, deviceIcon, true);
            ((AppCompatImageView) viewHolder.getView(R.id.ivDeviceHeader)).setImageResource(deviceIcon.resourceId);
        }
        ((AppCompatTextView) viewHolder.getView(R.id.tvDeviceName)).setText(result.btName);
        // Found by scanning the whole list on each bind, so the styling of one row depends on the
        // states of all the others.
        Device connectDevice = checkIsConnecting();
        if (connectDevice != null) {
            // While a device is connecting, only that device stays active; the others are greyed out
            if (!TextUtils.isEmpty(connectDevice.btMac) && Objects.equals(connectDevice.btMac, result.btMac)
                    || !TextUtils.isEmpty(connectDevice.getDevId()) && Objects.equals(result.getDevId(), connectDevice.getDevId())) {
                ((AppCompatImageView) viewHolder.getView(R.id.ivDeviceHeader)).setAlpha(1.0f);
                ((AppCompatTextView) viewHolder.getView(R.id.tvDeviceName)).setTextColor(getContext().getColor(ColorResources.text_primary));
                ((AppCompatTextView) viewHolder.getView(R.id.tvConnecting)).setVisibility(0);
                // The matching row offers cancel only in state 3. In state 5 it shows the no-pair
                // text with a disabled connect label, so the button can't be tapped.
                if (result.getState() == 3) {
                    btnConnectCancel.setText(getContext().getString(R.string.txt_cancel));
                    btnConnectCancel.setEnabled(true);
                    ((AppCompatTextView) viewHolder.getView(R.id.tvConnecting)).setText(getContext().getString(R.string.txt_connecting));
                    // Binding a row in state 3 removes any pending failure countdown.
                    closeSearch();
                } else if (result.getState() == 5) {
                    ((AppCompatTextView) viewHolder.getView(R.id.tvConnecting)).setText(getContext().getString(R.string.txt_no_pair));
                    btnConnectCancel.setText(getContext().getString(R.string.txt_connect));
                    btnConnectCancel.setEnabled(false);
                }
                ((AppCompatTextView) viewHolder.getView(R.id.tvOlderConnect)).setVisibility(8);
                ((ProgressBar) viewHolder.getView(R.id.pb_loading_bar)).setVisibility(0);
            } else {
                // Non-matching rows keep the connect label but disabled, and the progress bar is
                // INVISIBLE (4) rather than GONE, so it still takes up its space.
                btnConnectCancel.setTextColor(getContext().getColor(ColorResources.text_brand_red_secondary));
                btnConnectCancel.setText(getContext().getString(R.string.txt_connect));
                btnConnectCancel.setEnabled(false);
                ((AppCompatImageView) viewHolder.getView(R.id.ivDeviceHeader)).setAlpha(0.5f);
                ((AppCompatTextView) viewHolder.getView(R.id.tvDeviceName)).setTextColor(getContext().getColor(ColorResources.text_disable_secoedary));
                ((AppCompatTextView) viewHolder.getView(R.id.tvConnecting)).setVisibility(8);
                ((AppCompatTextView) viewHolder.getView(R.id.tvOlderConnect)).setVisibility(8);
                ((ProgressBar) viewHolder.getView(R.id.pb_loading_bar)).setVisibility(4);
            }
        } else {
            // No device is connecting: the button is enabled with the connect label, and the text
            // colour, hint and progress bar come from the row's state below.
            btnConnectCancel.setTextColor(getContext().getColor(ColorResources.text_brand_red_primary));
            btnConnectCancel.setText(getContext().getString(R.string.txt_connect));
            btnConnectCancel.setEnabled(true);
            ((AppCompatImageView) viewHolder.getView(R.id.ivDeviceHeader)).setAlpha(1.0f);
            switch (result.getState()) {
                case 1:
                    ((AppCompatTextView) viewHolder.getView(R.id.tvDeviceName)).setTextColor(getContext().getColor(ColorResources.text_primary));
                    ((AppCompatTextView) viewHolder.getView(R.id.tvConnecting)).setVisibility(8);
                    ((AppCompatTextView) viewHolder.getView(R.id.tvOlderConnect)).setVisibility(8);
                    ((ProgressBar) viewHolder.getView(R.id.pb_loading_bar)).setVisibility(8);
                    break;
                // State 2 shows the tvOlderConnect hint; it is the state the countdown gives the
                // saved device.
                case 2:
                    ((AppCompatTextView) viewHolder.getView(R.id.tvDeviceName)).setTextColor(getContext().getColor(ColorResources.text_primary));
                    ((AppCompatTextView) viewHolder.getView(R.id.tvConnecting)).setVisibility(8);
                    ((AppCompatTextView) viewHolder.getView(R.id.tvOlderConnect)).setVisibility(0);
                    ((ProgressBar) viewHolder.getView(R.id.pb_loading_bar)).setVisibility(4);
                    break;
                case 3:
                    ((AppCompatTextView) viewHolder.getView(R.id.tvDeviceName)).setTextColor(getContext().getColor(ColorResources.text_primary));
                    ((AppCompatTextView) viewHolder.getView(R.id.tvConnecting)).setVisibility(0);
                    ((AppCompatTextView) viewHolder.getView(R.id.tvConnecting)).setText(getContext().getString(R.string.txt_connecting));
                    ((AppCompatTextView) viewHolder.getView(R.id.tvOlderConnect)).setVisibility(8);
                    ((ProgressBar) viewHolder.getView(R.id.pb_loading_bar)).setVisibility(0);
                    closeSearch();
                    break;
                // State 4 shows the retry text and starts the countdown. Because searchCountDown
                // only starts when none is pending, later rows in state 4 don't restart it, and it
                // keeps the device it was first given.
                case 4:
                    ((AppCompatTextView) viewHolder.getView(R.id.tvDeviceName)).setTextColor(getContext().getColor(ColorResources.text_primary));
                    ((AppCompatTextView) viewHolder.getView(R.id.tvConnecting)).setVisibility(0);
                    ((AppCompatTextView) viewHolder.getView(R.id.tvConnecting)).setText(getContext().getString(R.string.txt_connect_false_retry));
                    ((AppCompatTextView) viewHolder.getView(R.id.tvOlderConnect)).setVisibility(8);
                    ((ProgressBar) viewHolder.getView(R.id.pb_loading_bar)).setVisibility(4);
                    searchCountDown(result);
                    break;
                case 5:
                    ((AppCompatTextView) viewHolder.getView(R.id.tvDeviceName)).setTextColor(getContext().getColor(ColorResources.text_primary));
                    ((AppCompatTextView) viewHolder.getView(R.id.tvConnecting)).setVisibility(0);
                    ((AppCompatTextView) viewHolder.getView(R.id.tvConnecting)).setText(getContext().getString(R.string.txt_no_pair));
                    ((AppCompatTextView) viewHolder.getView(R.id.tvOlderConnect)).setVisibility(8);
                    ((ProgressBar) viewHolder.getView(R.id.pb_loading_bar)).setVisibility(4);
                    break;
            }
        }
        // A new listener is attached on every bind so that it captures the entity now bound to
        // this row.
        if (btnConnectCancel != null) {
            btnConnectCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    DevicesAdapter.onConnectButtonClick(DevicesAdapter.this, btnConnectCancel, result, view);
                }
            });
        }
    }

    /**
     * Returns the first device in list order whose state is 3 or 5, or null when there is none,
     * including for an empty list.
     */
    private final Device checkIsConnecting() {
        Iterator<Device> iterator = getData().iterator();
        while (iterator.hasNext()) {
            Device data = iterator.next();
            if (data.getState() == 3 || data.getState() == 5) {
                L.i("DevicesAdapter checkIsConnecting=" + data);
                return data;
            }
        }
        return null;
    }

    /**
     * Starts a countdown for device unless one is pending. Trace: the runnable is posted after
     * 1000 ms, and each run with count 0 to 4 increments count and reposts, so runs fall at 1, 2,
     * 3, 4 and 5 s, and the sixth run at about 6 s takes the else branch.
     */
    private final void searchCountDown(final Device device) {
        if (this.handler == null || this.runnable == null) {
            final Handler handler = new Handler();
            // After five more ticks the failed device returns to idle and the saved connection is marked again
            handler.postDelayed(this.runnable = new Runnable() {
                private int count;

                @Override
                public void run() {
                    if (count < 5) {
                        count++;
                        handler.postDelayed(this, delayMs);
                    } else {
                        count = 0;
                        device.setState(1);
                        // The saved connection is read as JSON; an empty string skips the marking
                        // step, but the reset, sort and refresh still happen.
                        String saveDev = PreferenceUtils.INSTANCE.getString("device_connected", "");
                        if (saveDev.length() > 0) {
                            Device devJob = (Device) new Gson().fromJson(saveDev, Device.class);
                            for (Device dev : (List<Device>) (List) getData()) {
                                // PC and Mac entries are matched to the saved device by Bluetooth
                                // MAC and all other types by device id; every match is set to
                                // state 2, not just the first.
                                if (dev.getDevType() == DeviceType.DEV_PC.getType() || dev.getDevType() == DeviceType.DEV_MAC.getType()) {
                                    if (Objects.equals(devJob.btMac, dev.btMac)) {
                                        dev.setState(2);
                                    }
                                } else if (Objects.equals(devJob.getDevId(), dev.getDevId())) {
                                    dev.setState(2);
                                }
                            }
                        }
                        // Sorts by Device's natural order, so row positions can change after the
                        // states above are updated; the message then redraws the list.
                        Collections.sort(getData());
                        handlerView.sendEmptyMessage(1);
                        // Clears handler and runnable so that the next state-4 bind can start a
                        // fresh countdown; nothing is posted at this point, so removeCallbacks has
                        // nothing to remove.
                        closeSearch();
                    }
                }
            }, this.delayMs);
            // The handler is stored after posting, while the runnable field was assigned inside
            // the postDelayed call, so both are set before the first run 1000 ms later.
            this.handler = handler;
        }
    }

    /**
     * The action is chosen by comparing the button's current text with the connect string, so the
     * label set in convert decides whether a tap connects or cancels; the cancel text and any
     * other label call onClickCancel.
     */
    static final void onConnectButtonClick(DevicesAdapter this$0, AppCompatTextView btnConnectCancel, Device item, View it) {
        OnClickCancel onClickCancel = this$0.onClickCancel;
        if (onClickCancel != null) {
            if (Objects.equals(btnConnectCancel.getText().toString(), this$0.getContext().getString(R.string.txt_connect))) {
                onClickCancel.onClickConnect(item);
            } else {
                L.d("btnConnectCancel", "setOnClickListener: onClickCancel");
                onClickCancel.onClickCancel(item);
            }
        }
    }

    /**
     * Removes the pending countdown and resets both fields; it does nothing when no countdown is
     * pending, so repeated calls have no further effect.
     */
    public final void closeSearch() {
        if (this.handler != null && this.runnable != null) {
            Runnable runnable = this.runnable;
            Handler handler = this.handler;
            handler.removeCallbacks(runnable);
            this.runnable = null;
            this.handler = null;
        }
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public final void setOnClickCancel(@NotNull OnClickCancel onClickCancel) {
        this.onClickCancel = onClickCancel;
    }
}
