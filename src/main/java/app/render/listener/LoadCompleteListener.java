package app.render.listener;

/**
 * 加载完成的监听类。
 */
public interface LoadCompleteListener {
    /**
     * 当加载完成时调用。
     *
     * @param nbPages 一共有多少页面
     */
    void loadComplete(int nbPages);
}
