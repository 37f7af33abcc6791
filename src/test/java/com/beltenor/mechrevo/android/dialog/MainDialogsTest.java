package com.beltenor.mechrevo.android.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.beltenor.mechrevo.android.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dialogs and popup windows the main screen opens, each shown from an Activity (tuning: MainTuningTest). */
@RunWith(RobolectricTestRunner.class)
public class MainDialogsTest {
    private Activity activity;
    private View anchor;
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        anchor = activity.getWindow().getDecorView();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void commonDialogTwoButtonsRunTheirListeners() {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.show();
        dialog.setTitle("Cancel sending?");
        dialog.setCancelClickListener("No", v -> events.add("no"));
        dialog.setConfirmingClickListener("Yes", v -> events.add("yes"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_cancel_and_confirming).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tvSure).getVisibility());
        assertTrue(dialog.findViewById(R.id.btnConfirming).performClick());
        assertTrue(dialog.findViewById(R.id.btnCancel).performClick());
        assertEquals(List.of("yes", "no"), events);
        // Back cannot close it: only its buttons do.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void commonDialogSingleButtonShowsItsLabelAndDismisses() {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.show();
        dialog.setTitle("Sending", "See", true);
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_cancel_and_confirming).getVisibility());
        TextView sure = dialog.findViewById(R.id.tvSure);
        assertEquals("See", sure.getText().toString());
        // the dialog's theme pads no view: the 40dp button keeps a line's room for its label
        assertTrue(sure.getLayoutParams().height - sure.getPaddingTop() - sure.getPaddingBottom() >= sure.getLineHeight());
        sure.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingDialogSpinsWhileShownAndStaysOnBack() {
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        dialog.setMsg("Connecting");
        View spinner = dialog.findViewById(R.id.ivProgressBar);
        assertNotNull(spinner.getAnimation());
        assertEquals("Connecting", ((TextView) dialog.findViewById(R.id.tvLoadingMsg)).getText().toString());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        assertNull(spinner.getAnimation());
    }

    @Test
    public void transferFileWindowReportsTheChosenKind() {
        TransferFileWindow window = new TransferFileWindow(activity);
        window.setOnOkListener(events::add);
        window.show(anchor);
        window.getBinding().findViewById(R.id.tvSendFiles).performClick();
        assertFalse(window.isShowing());
        window.show(anchor);
        window.getBinding().findViewById(R.id.tvSendPix).performClick();
        assertEquals(List.of(2, 1), events);
    }

    @Test
    public void transferFileStateWindowClosesItselfAfterItsCountdown() {
        TransferFileStateWindow window = new TransferFileStateWindow(activity);
        window.setViewValue(false, true);
        window.show(anchor);
        TextView sure = window.getBinding().findViewById(R.id.tvSure);
        String label = activity.getString(R.string.txt_sure);
        assertEquals(label + "（5s）", sure.getText().toString());
        idle(1000);
        assertEquals(label + "（4s）", sure.getText().toString());
        assertTrue(window.isShowing());
        idle(5000);
        assertFalse(window.isShowing());
        assertEquals(label + "（5s）", sure.getText().toString());
    }
}
