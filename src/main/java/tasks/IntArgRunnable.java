package tasks;

import com.beltenor.mechrevo.android.activity.MainActivity;
import com.beltenor.mechrevo.android.activity.MainActivityMsgCallBack;

/**
 * 重连倒计时在主线程刷新
 */
public final class IntArgRunnable implements Runnable {
    public final int value;
    public final MainActivity activity;

    public IntArgRunnable(int value, MainActivity activity) {
        this.value = value;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivityMsgCallBack.Companion.try_Connect(activity, value);
    }
}
