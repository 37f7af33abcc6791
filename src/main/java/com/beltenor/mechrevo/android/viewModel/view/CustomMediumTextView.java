package com.beltenor.mechrevo.android.viewModel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.beltenor.mechrevo.android.R;

/**
 * 可设置中粗字体的TextView
 */
public class CustomMediumTextView extends AppCompatTextView {

    public CustomMediumTextView(Context context) {
        this(context, null);
    }

    public CustomMediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomMediumTextView);
        setMedium(array.getBoolean(R.styleable.CustomMediumTextView_textViewMedium, true));
        array.recycle();
    }

    public void setMedium(boolean medium) {
        getPaint().setFakeBoldText(medium);
        invalidate();
    }
}
