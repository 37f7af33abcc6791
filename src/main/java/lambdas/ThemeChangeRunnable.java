package lambdas;

import com.beltenor.mechrevo.android.activity.BaseActivity;

/**
 * 电脑下发主题后在主线程切换主题
 */
public final class ThemeChangeRunnable implements Runnable {
    public final int themeId;
    public final int actionId;
    public final BaseActivity activity;

    public ThemeChangeRunnable(int themeId, int actionId, BaseActivity activity) {
        this.themeId = themeId;
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        BaseActivity.applyThemeChange(activity, themeId);
    }
}
