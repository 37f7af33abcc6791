/*
 * Base for dialogs that inflate their own layout in the constructor, dim the window according to
 * the current theme, and widen to full screen width when created. A subclass names its layout
 * through provideViewId and looks up its views in initView, which runs only in onCreate, after
 * fullWidth. The positioning helpers share one lazily fetched LayoutParams object and return this,
 * so they can be chained and their changes add up.
 */
package com.beltenor.mechrevo.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.beltenor.mechrevo.android.R;
import com.beltenor.mechrevo.android.utils.ThemeManager;

public abstract class BaseDialog extends Dialog {
    private boolean clickable;
    protected View dialogView;
    protected WindowManager.LayoutParams params;

    public abstract void initView();

    public abstract int provideViewId();

    public BaseDialog(Context context) {
        this(context, R.style.dialog);
    }

    public BaseDialog(Context context, int resStyle) {
        super(context, resStyle);
        init();
    }

    /**
     * Runs during the superclass constructor step, before any subclass field initializer or
     * constructor body, so provideViewId must return its id without relying on subclass state.
     */
    private void init() {
        this.dialogView = LayoutInflater.from(getContext()).inflate(provideViewId(), null);
        // Theme 0 gets a lighter dim (0.3) than any other theme (0.7).
        if (ThemeManager.INSTANCE.getCurrentTheme() == 0) {
            getWindow().setDimAmount(0.3f);
        } else {
            getWindow().setDimAmount(0.7f);
        }
        setContentView(this.dialogView);
    }

    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // 5 is WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE, so the keyboard is
        // shown for the focused field.
        activity.getWindow().setSoftInputMode(5);
    }

    public BaseDialog bottom() {
        // The attributes are fetched once and kept in params, so later helpers edit the same
        // object; for example, bottom() then fullWidth() leaves both gravity BOTTOM and width
        // MATCH_PARENT in effect.
        if (this.params == null) {
            this.params = getWindow().getAttributes();
        }
        WindowManager.LayoutParams layoutParams = this.params;
        // 80 is Gravity.BOTTOM.
        layoutParams.gravity = 80;
        getWindow().setAttributes(layoutParams);
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public BaseDialog fullHeight() {
        if (this.params == null) {
            this.params = getWindow().getAttributes();
        }
        // -1 is MATCH_PARENT, so the window fills the screen height.
        this.params.height = -1;
        getWindow().setAttributes(this.params);
        return this;
    }

    public BaseDialog fullWidth() {
        if (this.params == null) {
            this.params = getWindow().getAttributes();
        }
        this.params.width = -1;
        getWindow().setAttributes(this.params);
        return this;
    }

    public BaseDialog leftTop() {
        if (this.params == null) {
            this.params = getWindow().getAttributes();
        }
        WindowManager.LayoutParams layoutParams = this.params;
        // 51 is Gravity.TOP | Gravity.LEFT (48 + 3).
        layoutParams.gravity = 51;
        getWindow().setAttributes(layoutParams);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fullWidth runs before initView, so the window is already full width when a subclass sets
        // up its views.
        fullWidth();
        initView();
    }

    public BaseDialog rightTop() {
        if (this.params == null) {
            this.params = getWindow().getAttributes();
        }
        WindowManager.LayoutParams layoutParams = this.params;
        // 53 is Gravity.TOP | Gravity.RIGHT (48 + 5).
        layoutParams.gravity = 53;
        getWindow().setAttributes(layoutParams);
        return this;
    }

    public void setDimAmount(float dimAmount) {
        getWindow().setDimAmount(dimAmount);
    }

    public void showLoading(String message) {
    }

    public void dismissLoading() {
    }
}
