package com.beltenor.mechrevo.android.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beltenor.mechrevo.android.R;

/**
 * 使用igrs_toast布局的Toast
 */
public final class IgrsToast {
    private static final IgrsToast INSTANCE = new IgrsToast();

    public static IgrsToast getInstance() {
        return INSTANCE;
    }

    public void showToast(Context context, String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.igrs_toast, null);
        ((TextView) view.findViewById(android.R.id.message)).setText(msg);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
}
