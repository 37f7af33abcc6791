package app.render;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.beltenor.igrsota.entity.VersionData;

import update.LayoutIds;
import update.StringIds;
import update.ViewIds;

/**
 * The new-version dialog (layout dialog_version): installed and new version, the notes, the
 * update button and, when set, the cancel button. It is shown as soon as it is made.
 */
public final class UpdateDialog
{
    public final AlertDialog dialog;
    public final TextView updateButton;
    private final TextView cancelButton;
    private final View line;

    public UpdateDialog(Context context, String currentVersion, VersionData versionData, boolean cancelable)
    {
        View view = LayoutInflater.from(context).inflate(LayoutIds.dialog_version, null);
        ((TextView) view.findViewById(ViewIds.txt_version_code)).setText(context.getString(StringIds.current_version, currentVersion));
        ((TextView) view.findViewById(ViewIds.txt_version_code_new)).setText(versionData.versionName + "." + versionData.versionCode);
        ((TextView) view.findViewById(ViewIds.txt_version_des)).setText(versionData.description);
        updateButton = view.findViewById(ViewIds.confirmButton);
        cancelButton = view.findViewById(ViewIds.cancelButton);
        line = view.findViewById(ViewIds.vLine);
        dialog = new AlertDialog.Builder(context).setCancelable(cancelable).create();
        dialog.setView(view);
        dialog.show();
    }

    public void setCancelButton(String text, View.OnClickListener listener)
    {
        line.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(text);
        cancelButton.setOnClickListener(listener);
    }
}
