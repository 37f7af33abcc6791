package update;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * The download progress dialog (layout dialog_download), shown as soon as it is made. The field
 * names are the ones its callers use.
 */
public final class DownloadDialog
{
    /** The line above the buttons. */
    public final View b;
    /** The retry button. */
    public final TextView c_4;
    public final AlertDialog d;
    /** The cancel button. */
    public final TextView e;
    /** The percentage. */
    public final TextView f;
    public final ProgressBar g;

    public DownloadDialog(Context context)
    {
        View view = LayoutInflater.from(context).inflate(LayoutIds.dialog_download, null);
        b = view.findViewById(ViewIds.vLine);
        c_4 = view.findViewById(ViewIds.confirmButton);
        e = view.findViewById(ViewIds.cancelButton);
        f = view.findViewById(ViewIds.txt_down_progress);
        g = view.findViewById(ViewIds.progressBar);
        d = new AlertDialog.Builder(context).create();
        d.setView(view);
        d.show();
    }
}
