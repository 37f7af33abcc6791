// Stand-in for com.google.android.material.snackbar.Snackbar (Material Components, not served on Maven Central):
// a bar at the bottom of the activity's content holding a message line, to which callers add views.
package com.google.android.material.snackbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar extends BaseTransientBottomBar<Snackbar> {
    private Snackbar(ViewGroup parent, SnackbarLayout layout, int duration) {
        super(parent, layout, duration);
    }

    /** The bar goes into the activity's content frame, or else the outermost frame above the view. */
    public static Snackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = null;
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof FrameLayout) {
                parent = (ViewGroup) v;
                if (v.getId() == android.R.id.content) {
                    break;
                }
            }
        }
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }
        SnackbarLayout layout = new SnackbarLayout(parent.getContext());
        layout.message.setText(text);
        layout.message.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        layout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return new Snackbar(parent, layout, duration);
    }

    /** The bar's view: a vertical layout whose last child is the message. */
    public static final class SnackbarLayout extends LinearLayout {
        final TextView message;

        public SnackbarLayout(Context context) {
            this(context, null);
        }

        public SnackbarLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            setOrientation(VERTICAL);
            setBackgroundColor(0xFF323232);
            int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
            message = new TextView(context);
            message.setTextColor(0xFFFFFFFF);
            message.setPadding(pad, pad, pad, pad);
            addView(message);
        }
    }
}
