package app.render.listener;

/**
 * 用于某一页加载错误的时候。
 */
public interface PageErrorListener {
    /**
     * 当加载出错一页的时候。
     *
     * @param page 页面编号
     * @param t    错误异常
     */
    void onPageError(int page, Throwable t);
}
