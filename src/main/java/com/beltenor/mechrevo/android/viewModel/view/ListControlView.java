package com.beltenor.mechrevo.android.viewModel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltenor.mechrevo.android.R;

/**
 * 主界面的功能条目：标题、说明和开关状态
 */
public class ListControlView extends LinearLayout {
    private final TextView tvTitle;
    private final TextView tvContent;
    private final TextView tvControlType;

    public ListControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_list_control, this, true);
        tvTitle = findViewById(R.id.tvSmartControlTitle);
        tvContent = findViewById(R.id.tvSmartControlHint);
        tvControlType = findViewById(R.id.tvSmartControlOpen);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }

    public void setControlType(String type) {
        tvControlType.setText(type);
    }
}
