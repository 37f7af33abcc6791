package update;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * The download progress dialog (layout dialog_download), shown as soon as it is made. The field
 * names say which view each one holds.
 */
public final class DownloadDialog
{
    /** The line above the buttons. */
    public final View line;
    /** The retry button. */
    public final TextView retryButton;
    public final AlertDialog dialog;
    /** The cancel button. */
    public final TextView cancelButton;
    /** The percentage. */
    public final TextView percentText;
    public final ProgressBar progressBar;

    public DownloadDialog(Context context)
    {
        View view = LayoutInflater.from(context).inflate(LayoutIds.dialog_download, null);
        line = view.findViewById(ViewIds.vLine);
        retryButton = view.findViewById(ViewIds.confirmButton);
        cancelButton = view.findViewById(ViewIds.cancelButton);
        percentText = view.findViewById(ViewIds.txt_down_progress);
        progressBar = view.findViewById(ViewIds.progressBar);
        dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);
        dialog.show();
    }
}
