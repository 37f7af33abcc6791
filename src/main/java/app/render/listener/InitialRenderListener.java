package app.render.listener;

/**
 * Called once the first page has been rendered.
 */
public interface InitialRenderListener {
    /**
     * 当第一页已经加载完成时
     *
     * @param nbPage 第一页编号
     */
    void onInitiallyRendered(int nbPage);
}
