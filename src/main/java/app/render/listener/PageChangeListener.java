package app.render.listener;

/**
 * 当页面变化的时候。
 */
public interface PageChangeListener {

    /**
     * 页面变化递送
     *
     * @param oldPage 原页面
     * @param newPage 新页面
     */
    void onPageChanged(int oldPage, int newPage);

}
