/*
 * Dialog button handler for a ScreenCaptureActivity whose behaviour is fixed by mode: 0 opens the
 * system app-details settings page for this app, and any other value starts screen capture; both
 * paths dismiss the dialog first.
 */
package app.screen;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.beltenor.medialib.ScreenCaptureActivity;

public final class ScreenCaptureDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ScreenCaptureActivity activity;

    public ScreenCaptureDialogListener(ScreenCaptureActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                dialog.dismiss();
                Intent intent = new Intent();
                intent.addFlags(268435456);
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                // Uri.fromParts builds a package: URI naming this app, which the app-details
                // action needs.
                intent.setData(Uri.fromParts("package", this.activity.getPackageName(), (String) null));
                this.activity.startActivity(intent);
                return;
            default:
                dialog.dismiss();
                this.activity.startScreenCapture();
        }
    }
}
