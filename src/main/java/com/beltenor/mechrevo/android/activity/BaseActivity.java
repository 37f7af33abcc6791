/*
 * Shared base for the app's screens. onCreate applies the stored theme, snapshots the current
 * theme id into lastUiMode, adds the screen to AppManager, sets up the system bars and creates the
 * loading dialog. onDestroy removes the screen from AppManager again. A screen is restarted
 * through ThemeManager.restartActivity when onResume finds a different theme id, when the
 * configuration changes while theme id 3 is current, or when applyThemeChange receives a new id in
 * PC linkage mode. Finished network requests come back through onEnd, which calls a public do_
 * method on the concrete class by reflection.
 */
package com.beltenor.mechrevo.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.beltenor.common.L;
import com.beltenor.engine.IThemeChangeCallBack;
import com.beltenor.engine.SDKEngine;
import com.beltenor.mechrevo.android.R;
import com.beltenor.mechrevo.android.dialog.LoadingDialog;
import com.beltenor.mechrevo.android.net.Gen;
import com.beltenor.mechrevo.android.net.Msg;
import com.beltenor.mechrevo.android.net.ReqEnd;
import com.beltenor.mechrevo.android.utils.AppManager;
import com.beltenor.mechrevo.android.utils.ThemeManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Method;

import lambdas.ThemeChangeRunnable;

/**
 * 基础Activity类，处理主题切换等公共功能
 */
public abstract class BaseActivity extends AppCompatActivity implements ReqEnd, IThemeChangeCallBack {
    @NotNull
    private final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Holds a theme id from getCurrentTheme, not a Configuration uiMode. onResume compares it with
     * the current theme id to detect a change made while this screen was away.
     */
    private int lastUiMode;

    @Nullable
    private LoadingDialog loadingDialog;

    /**
     * 状态栏与导航栏初始化
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public void onImBar(boolean color) {
        //禁用横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //设置状态栏显示为亮色模式
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        );

        ImmersionBar.with(this)
                .fitsSystemWindows(color)//设置布局是否考虑系统窗口，以调整视图位置
                .statusBarDarkFont(ThemeManager.INSTANCE.getCurrentMode(this) == 0)  //设置状态栏字体黑色或白色
                .statusBarColor(color ? R.color.color_F7F7F7 : R.color.transparent)//状态栏背景颜色
                .autoNavigationBarDarkModeEnable(false)//自动导航栏深色模式
                .navigationBarEnable(false)//导航栏
                .navigationBarColor(R.color.color_F7F7F7)//导航栏背景颜色
                .keyboardEnable(true)
                .init();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Colours read with getColor resolve in the light or dark mode the theme is chosen by.
        ThemeManager.INSTANCE.applyNightMode(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, so the theme is in place before any subclass calls
        // setContentView.
        ThemeManager.INSTANCE.applyTheme(this);
        super.onCreate(savedInstanceState);
        lastUiMode = ThemeManager.INSTANCE.getCurrentTheme();
        // Paired with removeActivity in onDestroy. Each created screen stays in AppManager until
        // it is destroyed.
        AppManager.Companion.get().addActivity(this);
        onImBar(true);
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppManager.Companion.get().removeActivity(this);
    }

    /**
     * 网络操作结束
     *
     * @param pAct 操作名称
     * @param msg  回调内容
     */
    @Override
    public void onEnd(@NotNull String pAct, @Nullable Msg msg) {

        // A null message ends the call before any lookup.
        if (msg == null) {
            return;
        }
        // For example, pAct "login" makes the name "do_login", so the concrete class needs a
        // public do_login(Msg) method.
        String pActNew = "do_" + pAct;
        Gen.er(pActNew);
        Method method;
        try {
            // getMethod only finds public methods, including inherited ones, with exactly one Msg
            // parameter.
            method = getClass().getMethod(pActNew, Msg.class);
            method.invoke(this, msg);
        } catch (NoSuchMethodException e) {
            // A missing method and any failure inside the invoked method are both caught and
            // passed to Gen.er, so neither reaches the caller.
            Gen.er(e);
        } catch (Exception e) {
            Gen.er(e);
        }
    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        L.e(TAG, "onConfigurationChanged lastUiMode:" + lastUiMode + ",newConfig.uiMode:" + newConfig.uiMode);
        // Restarts on any configuration change while the current theme id is 3, whatever changed.
        if (ThemeManager.INSTANCE.getCurrentTheme() == 3) {
            ThemeManager.INSTANCE.restartActivity(this);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered again on every resume, so the screen that resumed last is the one registered
        // with the engine.
        SDKEngine.Companion.getINSTANCE().onSetThemeChangeCallback(this);
        // The snapshot is updated before restarting. Without a change, only the change flag is
        // cleared, unless this screen's restart (asked for while it was stopped) is still to come.
        if (lastUiMode != ThemeManager.INSTANCE.getCurrentTheme()) {
            lastUiMode = ThemeManager.INSTANCE.getCurrentTheme();
            ThemeManager.INSTANCE.restartActivity(this);
        } else if (!ThemeManager.INSTANCE.restartPending(this)) {
            ThemeManager.INSTANCE.setChangeTheme(false);
        }
    }

    @Override
    public void onThemeChange(int themeId) {
        // Hands the id to ThemeChangeRunnable on the UI thread. runOnUiThread runs it at once when
        // already on that thread and posts it otherwise.
        runOnUiThread(new ThemeChangeRunnable(themeId, 2, this));

    }

    /**
     * Static and public, so code outside the class can apply a theme id to a given screen. It does
     * nothing unless PC linkage mode is on.
     */
    public static void applyThemeChange(BaseActivity activity, int themeId) {
        L.e(activity.TAG, "onThemeChange:" + activity.lastUiMode + " ,tempLastTheme" + ThemeManager.INSTANCE.getCurrentTheme() + "，themeId:" + themeId);
        if (ThemeManager.INSTANCE.getLinkageModelPc()) {
            // The engine's current device is stored with ThemeManager before the theme id is
            // compared.
            ThemeManager.INSTANCE.setDevice(SDKEngine.Companion.getINSTANCE().getCurrentDevice());
            //避免重复调用
            if (ThemeManager.INSTANCE.getCurrentTheme() != themeId) {
                ThemeManager.INSTANCE.setTheme(themeId);
                // For example, with the current theme 1, a themeId of 1 changes nothing, and a
                // themeId of 2 stores 2 and then restarts this screen.
                ThemeManager.INSTANCE.restartActivity(activity);
            }
        }
    }

    // 显示加载对话框
    public final void showDialog() {
        // Any exception from showing is swallowed, for example when the window is already gone, so
        // a late call does not crash.
        try {
            if (null != loadingDialog) {
                loadingDialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    // 隐藏对话框
    public final void dismissDialog() {
        try {
            if (null != loadingDialog) {
                loadingDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    // 设置对话框信息
    public final void setDialogMsg(@NotNull String msg) {
        try {
            if (null != loadingDialog) {
                loadingDialog.setMsg(msg);
            }
        } catch (Exception ignored) {
        }
    }

    // 判断是否正在显示
    public final boolean isShowing() {
        // Returns false when the dialog is null or when isShowing throws.
        boolean tag = false;
        try {
            if (null != loadingDialog) {
                tag = loadingDialog.isShowing();
            }
        } catch (Exception ignored) {
        }
        return tag;
    }
}
