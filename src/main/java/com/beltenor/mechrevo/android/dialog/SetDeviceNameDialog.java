/*
 * Dialog with one text field that works in two modes: renaming a Bluetooth device or entering the
 * local Bluetooth MAC address. initView binds the views and sets up input filtering, a length
 * check on every edit, and the three buttons. setBtName or setMac then sets the shared isMac flag,
 * the texts and the button state for the chosen mode. Both the text watcher and the confirm button
 * read isMac, so the mode setters must run after initView and before the user edits. Confirm
 * dismisses the dialog and then passes the trimmed text and the mode to the registered
 * onDialogClick listener.
 */
package com.beltenor.mechrevo.android.dialog;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.beltenor.common.AndroidUtil;
import com.beltenor.common.AppConfigure;
import com.beltenor.mechrevo.android.R;
import com.beltenor.mechrevo.android.viewModel.view.CustomMediumTextView;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetDeviceNameDialog extends BaseDialog {

    private AppCompatTextView tvInputError;//输入不正确提示
    private AppCompatEditText edtDeviceName;
    private onDialogClick onDialogClick;
    private AppCompatTextView btnCancel, btnConfirming;
    private AppCompatTextView tvSetTitle;
    private AppCompatImageView btnClose;
    private CustomMediumTextView txtDesc;
    private LinearLayoutCompat llToSet;
    private AppCompatTextView txtBtSetDesc;
    /**
     * Kept for starting the settings activity and for loading drawables, colors, strings and the
     * keyboard service.
     */
    private Context context;
    /**
     * Chooses the mode read by the text watcher and the confirm button: false gives the 13-byte
     * name limit, and true gives the 17-byte limit plus MAC validation on confirm.
     */
    private boolean isMac = false;

    public SetDeviceNameDialog(Context context) {
        super(context);
        this.context = context;
    }


    /*编辑框输入字符限制*/
    private void setEditTextInhibitInputSpeChats(EditText editText) {
        // Returning "" drops the whole inserted chunk, not just the matching character, so pasting
        // three characters where one matches inserts nothing; returning null keeps the input as
        // typed.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            if (!TextUtils.isEmpty(source)) {
                SpannableString tempSpan = new SpannableString(source);
                //包含特殊字符时返回空字符串，禁止输入
                if (tempSpan.getSpans(0, tempSpan.length(), Object.class) != null) {
                    Pattern pattern = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f\u327f\u3004\u2706\u26d4\ufe0e]");
                    Matcher matcher = pattern.matcher(source.toString());
                    if (matcher.find()) return "";
                }
            }
            return null;
        };
        // setFilters replaces the field's whole filter array rather than adding to it.
        editText.setFilters(new InputFilter[]{filter});
    }

    @Override
    public void initView() {
        // With cancel disabled, back presses and outside taps do not close the dialog, so it
        // closes through its cancel, close or confirm buttons.
        setCancelable(false);
        tvInputError = dialogView.findViewById(R.id.tvInputError);
        edtDeviceName = dialogView.findViewById(R.id.edtDeviceName);
        btnConfirming = dialogView.findViewById(R.id.btnConfirming);
        btnCancel = dialogView.findViewById(R.id.btnCancel);
        tvSetTitle = findViewById(R.id.tvSetTitle);
        btnClose = findViewById(R.id.btnClose);
        txtDesc = findViewById(R.id.txtDesc);
        llToSet = findViewById(R.id.llToSet);
        txtBtSetDesc = findViewById(R.id.txtBtSetDesc);

        llToSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system device-info settings screen from the link row, which is visible
                // only in MAC mode.
                Intent intent = new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
                context.startActivity(intent);
            }
        });
        setEditTextInhibitInputSpeChats(edtDeviceName);
        edtDeviceName.setSelection(edtDeviceName.getText().length());

        // setFilters replaces the whole array again, so after this line the field carries only
        // inputFilter.
        edtDeviceName.setFilters(new InputFilter[]{inputFilter});
        edtDeviceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length is counted in GBK bytes, where ASCII takes one byte and common Chinese
                // characters take two. In name mode 13 ASCII letters pass but 14 fail, and 6
                // Chinese characters plus one letter make exactly 13.
                try {
                    if (isMac) {
                        // 17 bytes fits a colon-separated MAC such as AA:BB:CC:DD:EE:FF; anything
                        // longer disables confirm and shows the error text.
                        if (s.toString().getBytes("gbk").length > 17) {
                            // The activated state switches the field to its error look, while
                            // confirm is disabled and given the other text color.
                            edtDeviceName.setActivated(true);
                            btnConfirming.setEnabled(false);
                            btnConfirming.setBackground(context.getDrawable(R.drawable.btn_round_bottom_right));
                            btnConfirming.setTextColor(context.getColor(R.color.color_80FF5B5E));
                            tvInputError.setVisibility(View.VISIBLE);
                        } else {
                            edtDeviceName.setActivated(false);
                            btnConfirming.setEnabled(true);
                            btnConfirming.setBackground(context.getDrawable(R.drawable.btn_round_bottom_right));
                            btnConfirming.setTextColor(context.getColor(R.color.color_FF5B5E));
                            tvInputError.setVisibility(View.GONE);
                        }
                    } else {
                        if (s.toString().getBytes("gbk").length > 13) {
                            edtDeviceName.setActivated(true);
                            btnConfirming.setEnabled(false);
                            btnConfirming.setBackground(context.getDrawable(R.drawable.btn_round_bottom_right));
                            btnConfirming.setTextColor(context.getColor(R.color.color_80FF5B5E));
                            tvInputError.setVisibility(View.VISIBLE);
                        } else {
                            edtDeviceName.setActivated(false);
                            btnConfirming.setEnabled(true);
                            btnConfirming.setBackground(context.getDrawable(R.drawable.btn_round_bottom_right));
                            btnConfirming.setTextColor(context.getColor(R.color.color_FF5B5E));
                            tvInputError.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {

                }

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before dismissing, using the edit field's window token.
                imm.hideSoftInputFromWindow(edtDeviceName.getWindowToken(), 0);
                dismiss();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtDeviceName.getWindowToken(), 0);
                dismiss();
            }
        });

        btnConfirming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only MAC mode is validated here; in name mode, any text that passed the byte
                // limit is accepted.
                if (isMac) {
                    String newText = edtDeviceName.getText().toString().trim();
                    // On failure the dialog stays open with the error shown, and the listener is
                    // not called.
                    if (!AndroidUtil.INSTANCE.isValidMacAddress(newText)) {
                        edtDeviceName.setActivated(true);
                        tvInputError.setVisibility(View.VISIBLE);
                        return;
                    }
                }

                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtDeviceName.getWindowToken(), 0);
                // Dismiss runs before the callback, which receives the trimmed text, so " AA:BB "
                // arrives as "AA:BB".
                dismiss();
                if (onDialogClick != null) {
                    onDialogClick.onConfirming(Objects.requireNonNull(edtDeviceName.getText()).toString().trim(), isMac);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public int provideViewId() {
        return R.layout.dialog_set_device_name;
    }

    /**
     * The last alternative also matches every character from U+0080 to U+00FF, so accented Latin
     * letters such as é are blocked along with the emoji ranges.
     */
    InputFilter inputFilter = new InputFilter() {
        // 创建 Pattern 对象，包含常见的 emoji 字符范围
        Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]|[\ud83e\udc00-\ud83e\udfff]|[\u0030-\u007f][\u20d0-\u20ff]|[\u0080-\u00ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // 使用 Matcher 来检测是否包含 emoji 字符
            Matcher emojiMatcher = emoji.matcher(source);

            // 如果匹配到 emoji 字符，则返回空字符串，表示禁止输入
            if (emojiMatcher.find()) {
                // Returning "" discards the entire inserted text, so pasting "ab" together with
                // one emoji inserts nothing.
                return "";

            }

            // 否则返回 null 允许字符输入
            return null;
        }
    };

    public void setBtName(String deviceName) {
        // Set before setText so that the watcher fired by setText already applies the 13-byte name
        // limit.
        isMac = false;
        // setText also runs the field's input filter, so a name containing a rejected character
        // comes out empty.
        edtDeviceName.setText(deviceName);
        edtDeviceName.setSelection(edtDeviceName.getText().length());
        tvSetTitle.setText(R.string.txt_update_device_name);
        txtDesc.setVisibility(View.GONE);
        txtDesc.setText(R.string.txt_update_device_name_desc);
        txtDesc.setMedium(true);
        llToSet.setVisibility(View.GONE);
        edtDeviceName.setHint(R.string.txt_please_device_name);
        edtDeviceName.setSelection(edtDeviceName.getText().length());
        tvInputError.setText(R.string.txt_input_device_name_error);
        txtBtSetDesc.setVisibility(View.GONE);
        btnConfirming.setText(context.getString(R.string.txt_confirm));
    }

    public void setMac() {
        // Set first so that the watcher fired by the following setText uses the 17-byte limit.
        isMac = true;
        edtDeviceName.setText(AppConfigure.getBtMac());
        tvSetTitle.setText(R.string.txt_set_localBt_mac);
        txtDesc.setVisibility(View.VISIBLE);
        txtDesc.setText(R.string.txt_localBt_mac_desc);
        // This must come after setText: the watcher fired by setText may have enabled confirm, and
        // this line keeps it disabled until the next edit reruns the length check.
        btnConfirming.setEnabled(false);
        txtDesc.setMedium(false);
        llToSet.setVisibility(View.VISIBLE);
        edtDeviceName.setHint(R.string.txt_input_localBt_mac);
        edtDeviceName.setSelection(edtDeviceName.getText().length());
        btnConfirming.setBackground(context.getDrawable(R.drawable.btn_round_bottom_right));
        btnConfirming.setTextColor(context.getColor(R.color.color_80FF5B5E));
        btnConfirming.setText(context.getString(R.string.txt_save));
        tvInputError.setText(R.string.txt_input_localBt_mac_error);
        txtBtSetDesc.setVisibility(View.VISIBLE);
    }

    /**
     * With no listener set, confirm only validates and dismisses.
     */
    public void setOnDialogClick(onDialogClick listener) {
        this.onDialogClick = listener;
    }

    /**
     * Overwrites the title set by setBtName or setMac, so call it after them.
     */
    public void setTitle(String title) {
        tvSetTitle.setText(title);
    }

    public interface onDialogClick {
        /**
         * Receives the trimmed field text and whether it was entered in MAC mode.
         */
        void onConfirming(String deviceName, boolean isMac);
    }

    @Override
    public void show() {
        super.show();
    }
}
