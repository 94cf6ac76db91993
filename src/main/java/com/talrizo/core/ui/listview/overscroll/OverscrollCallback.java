package com.talrizo.core.ui.listview.overscroll;

/**
 * 滚动效果对应的callback。
 */
public interface OverscrollCallback {

    /**
     * 刷新滚动位置到指定点。
     * @param container 用于存储content层和overscroll层
     * @param halfScrollerY 滚动位置的一半
     * @param internal  是否来自内部滚动器
     * @param alwaysScrolling   是否跟随滚动位置
     */
    void onOverscroll(OverscrollContainer container, int halfScrollerY, boolean internal, boolean alwaysScrolling);

    /**
     * 获取当前滚动位置
     * @return  当前滚动位置
     */
    int getOverscrollOffset();

    /**
     * 释放当前资源
     */
    void release();
}
