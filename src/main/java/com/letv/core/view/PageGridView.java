/*
 * Lays adapter items out as horizontally scrolling pages of gridRows by gridColumns fixed-size
 * blocks, and creates children only for the visible window plus, when preloading is on, one page
 * on each side; children that leave that range go into per-view-type stacks for reuse. Scrolling
 * runs through a Scroller that is stepped by HANDLER_SCROLL messages. When the scroller finishes,
 * the page listener is told the new page and a HANDLER_RELAYOUT is posted, which recycles
 * offscreen children and fills newly exposed slots. A global focus listener scrolls to the page or
 * position of whichever child gains focus and records focusPosition and selectedPosition. Adapter
 * changes reach the main thread through a DataSetObserver that posts HANDLER_REFRESH_LAYOUT.
 * Metrics are read from styled attributes, scaled, and then derived in computeGridMetrics, so init
 * must run in that order.
 */
package com.letv.core.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.letv.core.R;
import com.letv.core.activity.ContentPageInterface;
import com.letv.core.log.Logger;
import com.letv.core.scaleview.ScaleCalculator;
import com.letv.core.utils.FocusViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * 分页型网格控件
 */
public class PageGridView extends AdapterView<ListAdapter>  implements ViewTreeObserver.OnGlobalFocusChangeListener{

    /**
     * Log tag, used only by the debug message written just before makeAndAddView throws on a null
     * item view.
     */
    private final String tag = "PageGridView";

    // <declare define="">
    /**view的填充模式，数据改变时会根据模式来显示*/
    public enum FillViewMode {
        /**
         * 默认方式(进行预加载).
         */
        DEFAULT,
        /**
         * 首次填充(尚无子项且位于首页)时不预加载，其余情况预加载.
         */
        QUIICKLY_INIT,
        /**
         * (不预加载)
         */
        NO_PRELOAD
    }


    /** 页变化事件监听 */
    public interface PageChangeListener {
        /**
         * 当前显示页发生变化
         *
         * @param pageIndex  当前页序号,从0开始
         * @param pageCount  页面总数
         */
        void onPageIndexChanged(int pageIndex, int pageCount);
    }

    /** 页内子View */
    public interface ViewsChangeListener {
        /**
         * 页面可见副view发生变化时回调
         *
         * @param currentViews  当前显示的view
         * @param allViews 总view
         */
        void onVisibleViewsChanged(Set<View> currentViews, Set<View> allViews);
    }
    // </declare>

    // <memeber variables define="">
    /** 行*/
    protected int gridRows;

    /** 列*/
    protected int gridColumns;

    /** 块宽 */
    protected int gridBlockWidth;

    /** 块高 */
    protected int gridBlockHeight;

    /** 水平间隔 */
    protected int gridHorizontalSpacing;

    /** 垂直间隔 */
    protected int gridVerticalSpacing;

    /** 栅格行列数 */
    protected int gridSize;

    /** 页左右间距 */
    protected int pageHorizontalSpacing;

    /** 页内容距屏宽 */
    protected int contentPaddingHorizontal;

    /** 页内容距屏高 */
    protected int contentPaddingVertical;

    /** 页水平移动距离 */
    protected int pageStride;

    /** 列间距 */
    protected int columnStride;

    /** 行间距 */
    protected int rowStride;

    /** 宽(不含页混合) */
    protected int contentWidth;

    /** 高 */
    protected int contentHeight;

    /** 适配器 */
    protected ListAdapter adapter;

    /** 滚动速度(每秒钟滚过多少像素) */
    private int scrollSpeed;

    /** 水平或垂直 */
    protected int orientation;

    /** 头view的水平边界 */
    private int headerMarginHorizontal;

    /** 头view的垂直边界  */
    private int headerMarginVertical;

    /** 当前选中项 */
    protected int selectedPosition;

    /** view填充模式*/
    private FillViewMode fillViewMode = FillViewMode.DEFAULT;

    /** 焦点项位置 */
    protected Integer focusPosition;

    /** 待选中项 */
    private Integer pendingSelection;

    /** 待焦点 */
    private Integer pendingFocusPosition;

    /** 是否在拖拽 */
    private boolean dragging;

    /** 最后一次接触点x坐标 */
    private float lastTouchX;

    /** 滑动判定参数 */
    private int touchSlop;

    /**
     * Gravity of page, indicating how to position the content of the page within itself, when the size of the page is
     * bigger than the content size<br>
     * <br>
     * 0: page content centered in the view<br>
     * 1: page content aligned to the left
     */
    protected int gravity;

    /** if gravity of last page is same as gravity of other pages */
    protected boolean lastPageGravitySameAsOthers;

    /** 头View */
    private View headerView;

    /** 头view中控焦点 */
    private int headerFocusId;

    /** 已添加头view */
    private boolean headerAdded;

    /** 是否正在重布局 */
    private boolean layingOut;

    /** 滚动后等待重布局，期间屏蔽左右键 */
    private boolean settled;

    /** 滚动器 */
    protected Scroller scroller;

    /** 页变化监听 */
    protected PageChangeListener pageListener;

    /** view->index 可见项 */
    private final Map<View, Integer> visibleViews;

    /** view->index 全项 */
    protected final Map<View, Integer> positionByView;

    /** view 回收箱 */
    protected final SparseArray<Stack<View>> recycledViews;

    /** 项变化监听 */
    private ViewsChangeListener viewsChangeListener;

    /** 消息引擎 */
    private final Handler handler;

    /** view itemAnimation */
    private int itemAnimationId;

    /** Animation展示的方式：0：总是展示，1：只在第一次展示 */
    private int animationShowType = ANIMATION_SHOW_TYPE_ALWAYS;

    /** 焦点框 */
    private AbsFocusView focusView;

    /** 是否显示过animation */
    private boolean hasShowedAnimation = false;

    /** 是否预加载 */
    private boolean preloadEnabled = true;

    /** 是否适配器已就绪 */
    private boolean adapterReady;

    /** 适配器监听 */
    private final DataSetObserver dataObserver;

    // 首页左边距，小于0时不使用
    private int pageMarginLeft = -1;
    // </memeber>

    public PageGridView(Context context, AttributeSet attrs) {
        // Builds the maps, recycle bins, data observer and message handler before init runs,
        // because the observer, relayout and focus callbacks all use them. selectedPosition starts
        // as INVALID_POSITION and no selection is pending.
        super(context, attrs);
        // initialize fields
        visibleViews = new HashMap<View, Integer>();
        positionByView = new HashMap<View, Integer>();
        recycledViews = new SparseArray<Stack<View>>();
        // Stays false until the first relayout sets it, so data-change notifications that arrive
        // before anything has been laid out are ignored by refreshAdapterState.
        adapterReady = false;
        settled = false;
        dragging = false;
        lastTouchX = 0;
        selectedPosition = AdapterView.INVALID_POSITION;
        pendingSelection = null;
        // Adapter observer: a change schedules a full refresh on the handler's thread, and an
        // invalidation resets scrolling and drops every child immediately.
        dataObserver = new DataSetObserver() {

            // Only acts after a first relayout. Any queued plain relayout is removed because
            // refreshLayout ends with its own relayout, so the grid is rebuilt once per change
            // rather than twice.
            private void refreshAdapterState() {
                if (adapterReady) {
                    // clear first for relayout in next layout, so skipping layout
                    handler.removeMessages(HANDLER_RELAYOUT);

                    // refresh the count info
                    handler.sendEmptyMessage(HANDLER_REFRESH_LAYOUT);
                }
            }

            @Override
            public void onChanged() {
                // Adapters may notify from a worker thread. Such calls are posted through handler
                // so that the view hierarchy is touched only on the main thread, which is where
                // this work runs directly.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    refreshAdapterState();
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshAdapterState();
                        }
                    });
                }
            }

            @Override
            public void onInvalidated() {
                // Scrolls back to x = 0, stops any scroll and removes all children at once.
                // Nothing is refilled here; a later relayout must repopulate the grid.
                resetScrollState();
            }
        };

        // Single message loop for all asynchronous work: scroll steps, deduplicated relayouts,
        // data refreshes, and relayouts that wait for scrolling to stop.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Each HANDLER_SCROLL message advances the scroller by one step and applies
                    // its x, so a smooth scroll runs as a chain of messages that each post the
                    // next one until the scroller reports finished.
                    case HANDLER_SCROLL:
                        if (!scroller.isFinished()) {
                            scroller.computeScrollOffset();
                            int newXValue = scroller.getCurrX();
                            setNewXValue(newXValue);
                        }
                        // The focus frame is looked up lazily because it may not exist yet when
                        // the grid is built.
                        if (null == focusView) {
                            focusView = FocusViewUtil.findFocusViewOfContainer(PageGridView.this);
                        }
                        if (!scroller.isFinished()) {
                            handler.sendEmptyMessage(HANDLER_SCROLL);
                            // without preloading, keep filling views while scrolling
                            if (!preloadEnabled) {
                                // With preloading off, neighbouring pages have no children, so
                                // every scroll step relays out to fill items as they slide in.
                                // Setting settled makes dispatchKeyEvent swallow left and right
                                // keys until relayout clears it.
                                settled = true;
                                sendEmptyMessage(HANDLER_RELAYOUT);
                            }
                        } else {
                            // At the end of a scroll the listener gets the page nearest the final
                            // position. Left and right keys stay blocked until the queued relayout
                            // has refilled the grid.
                            if (pageListener != null) {
                                pageListener.onPageIndexChanged(getCurrentPageIndex(), getPageCount());
                            }
                            settled = true;
                            sendEmptyMessage(HANDLER_RELAYOUT);
                        }
                        break;
                    case HANDLER_RELAYOUT:
                        // Several relayout requests may be queued during one scroll. Clearing them
                        // here collapses them into a single pass.
                        removeMessages(HANDLER_RELAYOUT);
                        relayout();
                        break;
                    case HANDLER_REFRESH_LAYOUT:
                        // refreshLayout already calls relayout, so any queued HANDLER_RELAYOUT
                        // would only repeat that work.
                        removeMessages(HANDLER_RELAYOUT);
                        refreshLayout();
                        break;
                    case HANDLER_SCROLL_TO_PAGE:
                        // Relays out only when no scroll is running; a running scroll posts its
                        // own relayout when it finishes.
                        if (scroller.isFinished()) {
                            relayout();
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };

        // initialize the view
        init(context, attrs);
    }

    /**
     * Same setup as the two-argument constructor, except that defStyle is passed on to the
     * superclass.
     */
    public PageGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // initialize fields
        visibleViews = new HashMap<View, Integer>();
        positionByView = new HashMap<View, Integer>();
        recycledViews = new SparseArray<Stack<View>>();
        adapterReady = false;
        settled = false;
        dragging = false;
        lastTouchX = 0;
        selectedPosition = AdapterView.INVALID_POSITION;
        pendingSelection = null;
        // Same observer as in the other constructor: it forwards changes to the main thread as
        // HANDLER_REFRESH_LAYOUT and resets scrolling on invalidation.
        dataObserver = new DataSetObserver() {

            private void refreshAdapterState() {
                if (adapterReady) {
                    // clear first for relayout in next layout, so skipping layout
                    handler.removeMessages(HANDLER_RELAYOUT);

                    // refresh the count info
                    handler.sendEmptyMessage(HANDLER_REFRESH_LAYOUT);
                }
            }

            @Override
            public void onChanged() {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    refreshAdapterState();
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshAdapterState();
                        }
                    });
                }
            }

            @Override
            public void onInvalidated() {
                resetScrollState();
            }
        };

        // Same message loop as in the other constructor.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_SCROLL:
                        if (!scroller.isFinished()) {
                            scroller.computeScrollOffset();
                            int newXValue = scroller.getCurrX();
                            setNewXValue(newXValue);
                        }
                        if (null == focusView) {
                            focusView = FocusViewUtil.findFocusViewOfContainer(PageGridView.this);
                        }
                        if (!scroller.isFinished()) {
                            handler.sendEmptyMessage(HANDLER_SCROLL);
                            // without preloading, keep filling views while scrolling
                            if (!preloadEnabled) {
                                settled = true;
                                sendEmptyMessage(HANDLER_RELAYOUT);
                            }
                        } else {
                            if (pageListener != null) {
                                pageListener.onPageIndexChanged(getCurrentPageIndex(), getPageCount());
                            }
                            settled = true;
                            sendEmptyMessage(HANDLER_RELAYOUT);
                        }
                        break;
                    case HANDLER_RELAYOUT:
                        removeMessages(HANDLER_RELAYOUT);
                        relayout();
                        break;
                    case HANDLER_REFRESH_LAYOUT:
                        removeMessages(HANDLER_RELAYOUT);
                        refreshLayout();
                        break;
                    case HANDLER_SCROLL_TO_PAGE:
                        if (scroller.isFinished()) {
                            relayout();
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };

        // initialize the view
        init(context, attrs);
    }

    /**
     * Limits which children focus search may consider. While a child already holds focus and the
     * direction is not up or down, every visible child is offered, so focus can step onto a
     * neighbouring page and the focus listener then scrolls there. Otherwise only children on the
     * current page are offered. When lastPageGravitySameAsOthers is set, any overlap with that
     * page's content span counts. When it is not set, the child must lie fully inside the scrolled
     * viewport.
     */
    @Override
    public void addFocusables(ArrayList<View> arrayList, int direction, int focusableMode) {
        // some attributes
        int currentPageStartX, currentPageEndX, scrollPosX, scrollEndX;
        boolean focused;

        // assign the values
        currentPageStartX = getPageStartX(getCurrentPageIndex());
        currentPageEndX = currentPageStartX + contentWidth;
        scrollPosX = getScrollX();
        scrollEndX = scrollPosX + getWidth();
        // True when focus is anywhere inside this grid, in a child or deeper.
        focused = findFocus() != null;

        // iterate its child views
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            // Up and down moves still use the page filter below, so vertical navigation cannot
            // leave the current page.
            if (focused && direction != FOCUS_UP && direction != FOCUS_DOWN) {
                child.addFocusables(arrayList, direction, focusableMode);
                continue;
            }

            // Example with 60-pixel side padding and contentWidth 1040 on page 1 (start 1160, end
            // 2200): a child spanning 2150..2350 overlaps the page and passes the first test. It
            // passes the second test only if scrollX is at most 2150 and scrollX + width is at
            // least 2350.
            if ((lastPageGravitySameAsOthers && (child.getRight() >= currentPageStartX && child.getLeft() <= currentPageEndX))
                    || (!lastPageGravitySameAsOthers && (child.getLeft() >= scrollPosX && child.getRight() <= scrollEndX))) {
                child.addFocusables(arrayList, direction, focusableMode);
            }
        }
    }

    /**
     * Add a view into view group
     *
     * @param xl
     * @param yl
     * @param position
     */
    protected void makeAndAddView(int xl, int yl, int position) {
        // A stacked view of the same item type, if any, is passed to getView as the view to reuse.
        // The adapter must return a non-null view, otherwise a RuntimeException is thrown.
        View child = null;
        int viewType = adapter.getItemViewType(position);
        Stack<View> convertViews = recycledViews.get(viewType);
        if (convertViews != null && convertViews.size() > 0) {
            child = convertViews.pop();
        }
        child = adapter.getView(position, child, this);
        if (child == null) {
            Logger.debug(tag, "makeAndAddView: view = null"); 
            throw new RuntimeException("view must not be null, context = " + getContext());
        }

        // Every item is forced to exactly one block size. The child is then measured and laid out
        // at absolute content coordinates here, which is why onLayout has nothing to do. Recording
        // the view in positionByView is what stops fillVisibleItems from creating the same
        // position twice.
        LayoutParams layout = child.getLayoutParams();
        if (layout != null) {
            layout.width = gridBlockWidth;
            layout.height = gridBlockHeight;
        } else {
            layout = new LayoutParams(gridBlockWidth, gridBlockHeight);
            child.setLayoutParams(layout);
        }
        addViewInLayout(child, getChildCount(), layout);
        positionByView.put(child, position);
        child.measure(MeasureSpec.makeMeasureSpec(gridBlockWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(gridBlockHeight, MeasureSpec.EXACTLY));
        child.layout(xl, yl, xl + layout.width, yl + layout.height);

        // When item animation is active, the new child stays invisible until animateNewViews
        // starts its animation, and no focus request is made for it in this branch.
        if (isAnimationEnabled()) {
            child.setVisibility(INVISIBLE);
        } else {
            // Restores focus to the item that had it before a refresh or selection. A pending
            // focus position becomes the real one once its view exists.
            if ((focusPosition != null && focusPosition == position) || (pendingFocusPosition != null && pendingFocusPosition == position)) {
                child.requestFocus();
                if (pendingFocusPosition != null) {
                    focusPosition = pendingFocusPosition;
                    pendingFocusPosition = null;
                }
            }
        }
    }

    /**
     * 移动到指定页
     *
     * @param fromPage  源页
     * @param toPage    目标页
     * @param smooth    是否过渡
     */
    protected void moveToPage(int fromPage, int toPage, boolean smooth) {
        // Pages outside 0..pageCount-1 are ignored. Page 0 scrolls to x = 0, or to
        // contentPaddingHorizontal - pageMarginLeft when that margin is set. Other pages start
        // from their content start and move back by the centring offset, by the page spacing, or
        // by pageMarginLeft. Example with centre gravity, 60-pixel padding, pageStride 1100,
        // contentWidth 1040 and a width of 1280: page 2 starts at 2260, minus (1280 - 1040) / 2 =
        // 120, gives 2140.
        int pageCount = getPageCount();
        if (toPage < 0 || toPage >= pageCount) {
            return;
        } else {
            int newXPos = getPageStartX(toPage);
            if (toPage == 0) {
                if (pageMarginLeft < 0) {
                    newXPos = 0;
                } else {
                    newXPos = contentPaddingHorizontal - pageMarginLeft;
                }
            } else {
                if (gravity == GRAVITY_CENTER) {
                    newXPos -= ((getWidth() - contentWidth) / 2);
                } else {
                    if (pageMarginLeft < 0) {
                        newXPos -= pageHorizontalSpacing;
                    } else {
                        newXPos -= pageMarginLeft;
                    }
                }
            }
            // A smooth move reports the page change when HANDLER_SCROLL sees the scroller finish.
            // An immediate move stops any running scroll, refills the grid at once and reports the
            // page itself.
            if (smooth) {
                smoothScrollTo(newXPos);
            } else {
                this.stopScroll();
                setNewXValue(newXPos);
                relayout();
                if (pageListener != null) {
                    pageListener.onPageIndexChanged(toPage, getPageCount());
                }
            }
        }
    }

    /**
     * (non-Javadoc)
     *
     * @see android.widget.AdapterView#getSelectedView()
     */
    @Override
    public View getSelectedView() {
        // Always returns null. Selection is tracked only as a position, in selectedPosition and
        // focusPosition.
        return null;
    }

    /**
     * 判断某view是否可见
     *
     * @param view
     * @return
     */
    protected boolean isViewFullyVisible(View view) {
        // Fully visible means both edges lie inside [scrollX, scrollX + width]. A view that is
        // only partly on screen returns false.
        int pageScrollStartX = getScrollX();
        int pageScrollEndX = getScrollX() + getWidth();

        if ((view.getLeft() >= pageScrollStartX) && view.getRight() <= pageScrollEndX) {
            return true;
        }
        return false;
    }

    /**
     * (non-Javadoc)
     *
     * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // not need to layout
    }

    /**
     * The width comes from the parent as given. Unless the parent fixes the height exactly, the
     * height is set to one page of rows plus vertical padding. Example: padding 13, three rows of
     * 150 and spacing 10 give 26 + 450 + 20 = 496.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // if the parent have defined a exact size, then using it
        int heightSpec = heightMeasureSpec;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // computing the size with padding, gridBlockRows and gridRowHeight values
            int paddingVerticalSize = contentPaddingVertical * 2 + gridBlockHeight * gridRows + gridVerticalSpacing * (gridRows - 1);
            heightSpec = MeasureSpec.makeMeasureSpec(paddingVerticalSize, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    /**
     * callback when scrolled<br>
     * <br>
     * (non-Javadoc)
     *
     * @see android.view.View#onScrollChanged(int, int, int, int)
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Scrolling moves the focused child on screen, so the focus frame is refreshed on every
        // scroll change. The frame is looked up lazily if it was not found before.
        super.onScrollChanged(l, t, oldl, oldt);
        if (focusView != null) {
            // 刷新焦点框
            focusView.refreshFocus();
        } else {
            focusView = FocusViewUtil.findFocusViewOfContainer(PageGridView.this);
            if (null != focusView) {
                focusView.refreshFocus();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The fill window depends on the width, so a size change triggers an immediate relayout. A
        // selection made while the view had zero size is applied now; selectPositionInternal would
        // only defer it again if the size were still zero.
        super.onSizeChanged(w, h, oldw, oldh);
        this.relayout();

        // if there is a pending selection, set the selection
        if (w > 0 && h > 0 && pendingSelection != null) {
            setSelection(pendingSelection);
        }
    }

    /**
     * (non-Javadoc)
     *
     * @see android.widget.AdapterView#setAdapter(android.widget.Adapter)
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first so that its later changes no longer post refreshes
        // into this grid.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }

        // assign the adapter
        this.adapter = adapter;

        // register observer
        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(dataObserver);
        }

        // reset scrolling
        resetScrollState();

        // relayout items with new adapter
        initRecycleBins();
        // Scroll state and children are reset synchronously, but the new items appear only when
        // the queued HANDLER_RELAYOUT runs. Until then, adapterReady is false so data
        // notifications are dropped, and animations may play again for the new data.
        adapterReady = false;
        hasShowedAnimation = false;
        requestRelayout();

        // refresh page listener based on new item count
        if (pageListener != null && adapter != null && adapter.getCount() > 0) {
            pageListener.onPageIndexChanged(0, getPageCount());
        }
    }

    /**
     * (non-Javadoc)
     *
     * @see android.widget.AdapterView#setSelection(int)
     */
    @Override
    public void setSelection(int position) {
        // Selects the position and requests focus on it, without calling the page listener when
        // the page stays the same.
        selectPosition(position, true);
    }

    /**
     * 选中指定位置
     *
     * @param position
     * @param requestFocus
     */
    public void selectPosition(int position, boolean requestFocus) {
        // Sets the selection without invoking the page listener when no page change happens.
        selectPositionInternal(position, requestFocus, false);
    }

    /**
     * (non-Javadoc)
     *
     * @see android.widget.AdapterView#getAdapter()
     */
    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public int getCount() {
        // Returns 0 when no adapter is set.
        return adapter != null ? adapter.getCount() : 0;
    }

    /**
     * Get current showing page's index
     *
     * @return the index
     */
    public int getCurrentPageIndex() {
        // Finds the page whose content centre is nearest a reference x. Candidates run from the
        // page at scrollX to the page at the viewport's right edge. The reference x is the
        // viewport centre for centre gravity, or scrollX plus half the content width otherwise.
        // Example with padding 60, stride 1100, content 1040, width 1280 and scrollX 2140: the
        // candidates are pages 1 to 3, the reference is 2780, and page 2, whose centre is at 2260
        // + 520 = 2780, wins with distance 0.
        int pageIndex = 0;

        int scrollPosX = getScrollX();
        int scrollWidth = getWidth();
        int pageStride = this.pageStride;
        int correctScrollPosX = scrollPosX - contentPaddingHorizontal;
        int correctScrollEndX = correctScrollPosX + getWidth();

        // assign values to the start and end page index
        int startPageIndex = getPageIndexAt(scrollPosX);
        // Uses the same rule as getPageIndexAt, applied to the right edge: an x that falls in the
        // spacing after a page's content counts as the next page.
        int endPageIndex = correctScrollEndX / pageStride + (correctScrollEndX % pageStride >= contentWidth ? 1 : 0);

        // get the current center x position for comparing with every page's
        // start X
        int currentCenterX = 0;
        if (gravity == GRAVITY_CENTER) {
            currentCenterX = scrollPosX + scrollWidth / 2;
        } else {
            currentCenterX = scrollPosX + contentWidth / 2;
        }
        int minDistance = Integer.MAX_VALUE;

        // compare every page's start X with the center of the screen, get the
        // nearest one
        int distance = 0;
        for (int index = startPageIndex; index <= endPageIndex; index++) {
            // The comparison is strict, so on a tie the lower page index is kept.
            distance = Math.abs(currentCenterX - getPageStartX(index) - contentWidth / 2);
            if (distance < minDistance) {
                pageIndex = index;
                minDistance = distance;
            }
        }

        // return the result
        return pageIndex;
    }

    /**
     * Get current showing page's selected item position
     *
     * @return the first position
     */
    public int getCurrentPageFirstPosition() {
        // Multiplies the page index by gridSize without allowing for a header page. With a header
        // set, the header occupies page 0, so the result is one page ahead of the item index.
        return getCurrentPageIndex() * gridSize;
    }

    /**
     * Get the focus position.can be null if never selected
     *
     * @return the focusPosition
     */
    public Integer getFocusPosition() {
        return focusPosition;
    }

    /**
     * Get the grid column counts
     *
     * @return the gridColumns
     */
    public int getGridColumns() {
        return gridColumns;
    }

    /**
     * Get the grid row counts
     *
     * @return the gridRows
     */
    public int getGridRows() {
        return gridRows;
    }

    /**
     * Get the grid size
     *
     * @return the gridSize
     */
    public int getGridSize() {
        return gridSize;
    }

    /**
     * @return the headerView
     */
    public View getHeaderView() {
        return headerView;
    }

    /**
     * Get the grid orientation
     *
     * @return the orientation
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * Get current total pages
     *
     * @return the page count
     */
    public int getPageCount() {
        // Takes the ceiling of itemCount / gridSize and adds one page for the header. Example: 31
        // items with gridSize 15 give 3 pages, or 4 with a header. An empty adapter gives 0, or 1
        // with a header, and no adapter always gives 0.
        int pageCount = 0;

        if (adapter != null) {
            pageCount = (int) Math.ceil((adapter.getCount() * 1.0f) / gridSize);
            if (headerView != null) {
                pageCount++;
            }
        }

        return pageCount;
    }

    /**
     * (non-Javadoc)
     *
     * @see android.widget.AdapterView#getSelectedItemPosition()
     */
    @Override
    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    /**
     * 开始动画效果
     *
     * @param child      需要动画的view
     * @param startDelay 开始前的延迟
     * @return 经动画过的时间
     */
    private long startViewAnimation(View child, long startDelay) {
        // The start offset declared in the animation resource is used as the step between items.
        // It is replaced by the running delay, and startDelay + step is returned for the next
        // item. Example with an offset of 50: successive calls start at 0, 50 and 100 ms.
        Animation anim = AnimationUtils.loadAnimation(getContext(), itemAnimationId);
        long duration = anim.getStartOffset();
        anim.setStartOffset(startDelay);
        child.clearAnimation();
        child.startAnimation(anim);
        // Items are added invisible when animation is on, and become visible here once their
        // animation is started.
        child.setVisibility(VISIBLE);
        return startDelay + duration;
    }

    /**
     * @return 是否需要播放子项动画
     */
    private boolean isAnimationEnabled() {
        // Needs a positive animation resource id. In show-once mode, it also needs no animation to
        // have played since the adapter was set or the flag was reset.
        return itemAnimationId > 0 && (animationShowType != ANIMATION_SHOW_TYPE_FIRST || !hasShowedAnimation);
    }

    /*************************
     ***************************************************
     * private methods **************************************************************
     ********************************/
    /**
     * 滚到指定X坐标
     *
     * @param newX
     */
    private void scrollToXPosition(int newX) {
        // Only the horizontal scroll offset changes; the current vertical offset is kept.
        scrollTo(newX, getScrollY());
    }

    /**
     * 平滑滚动
     *
     * @param fromX
     * @param newX
     */
    private void smoothScrollFromTo(int fromX, int newX) {
        // The duration in ms is distance / scrollSpeed * 1000. Example: 1100 pixels at 2100 pixels
        // per second takes about 523 ms. Any running scroll is stopped first, and the first
        // HANDLER_SCROLL message starts the step chain. A zero distance does nothing.
        if (fromX == newX) {
            return;
        }

        // get the displacement and delta time
        int deltaX = newX - fromX;
        int delta = (int) ((Math.abs(deltaX) * 1.0f / scrollSpeed) * 1000);

        // smooth scroll to new position
        this.stopScroll();
        scroller.startScroll(fromX, 0, deltaX, 0, delta);
        handler.sendEmptyMessage(HANDLER_SCROLL);
    }

    /*************************
     ********************************************* 初始化等有关 ********************************************/
    /**
     * 初始化视图
     *
     * @param context  上下文
     * @param attrs    属性集
     */
    private void init(Context context, AttributeSet attrs) {
        // Attributes must be loaded before computeGridMetrics derives strides and page sizes from
        // them. The focus listener is registered here as well as on attach, and
        // registerFocusListener removes any earlier registration first.
        this.initView();
        loadAttributes(context, attrs);
        computeGridMetrics();
        scroller = new Scroller(context, new AccelerateDecelerateInterpolator());

        registerFocusListener();
    }

    private void initView() {
        // The grid is focusable and takes focus before its descendants. touchSlop is the platform
        // drag threshold used by both touch handlers.
        setFocusable(true);
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    protected void loadAttributes(Context context, AttributeSet attrs) {
        // Each metric comes from a styled attribute, or from a dimension resource as the default.
        // After reading, widths are scaled with scaleWidth and heights with scaleHeight. Both
        // header margins default to the unscaled vertical content padding.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageGridView);
        Resources resources = context.getResources();

        ScaleCalculator scaleHandler = ScaleCalculator.getInstance();

        contentPaddingHorizontal = a.getDimensionPixelSize(R.styleable.PageGridView_PageGridView_contentPaddingHorizontal, resources
                .getDimensionPixelSize(R.dimen.dimen_60dp));
        contentPaddingVertical = a.getDimensionPixelSize(R.styleable.PageGridView_PageGridView_contentPaddingVertical, resources
                .getDimensionPixelSize(R.dimen.dimen_13dp));
        gridBlockWidth = a.getDimensionPixelSize(R.styleable.PageGridView_PageGridView_gridBlockWidth, resources
                .getDimensionPixelSize(R.dimen.dimen_200dp));
        gridBlockHeight = a.getDimensionPixelSize(R.styleable.PageGridView_PageGridView_gridBlockHeight, resources
                .getDimensionPixelSize(R.dimen.dimen_150dp));
        gridColumns = a.getInteger(R.styleable.PageGridView_PageGridView_gridColumns, 5);
        gridRows = a.getInteger(R.styleable.PageGridView_PageGridView_gridRows, 3);
        gridHorizontalSpacing = a.getDimensionPixelSize(R.styleable.PageGridView_PageGridView_gridHorizontalSpacing, resources
                .getDimensionPixelSize(R.dimen.dimen_10dp));
        gridVerticalSpacing = a.getDimensionPixelSize(R.styleable.PageGridView_PageGridView_gridVerticalSpacing, resources
                .getDimensionPixelSize(R.dimen.dimen_10dp));
        pageHorizontalSpacing = a.getDimensionPixelSize(R.styleable.PageGridView_PageGridView_pageHorizontalSpacing, resources
                .getDimensionPixelSize(R.dimen.dimen_60dp));
        scrollSpeed = a.getDimensionPixelSize(R.styleable.PageGridView_PageGridView_scrollSpeed, resources
                .getDimensionPixelSize(R.dimen.dimen_2100dp));
        // A value of 0 (HORIZONTAL) numbers items row by row within a page. Any other value
        // numbers them column by column.
        orientation = a.getInt(R.styleable.PageGridView_PageGridView_orientation, PageGridView.HORIZONTAL);
        headerMarginHorizontal = a.getDimensionPixelSize(R.styleable.PageGridView_PageGridView_headerMarginHorizontal, contentPaddingVertical);
        headerMarginVertical = a.getDimensionPixelSize(R.styleable.PageGridView_PageGridView_headerMarginVertical, contentPaddingVertical);
        gravity = a.getInt(R.styleable.PageGridView_PageGridView_gravity, GRAVITY_CENTER);
        lastPageGravitySameAsOthers = a.getBoolean(R.styleable.PageGridView_PageGridView_lastPageGravitySameAsOthers, true);

        // Read without scaling. The default of -1 disables it, and moveToPage and the page-0
        // position then use the normal padding and spacing.
        pageMarginLeft = a.getDimensionPixelOffset(R.styleable.PageGridView_PageGridView_pageMarginLeft, pageMarginLeft);

        // A missing animation gives -1, which isAnimationEnabled treats as off.
        itemAnimationId = a.getResourceId(R.styleable.PageGridView_PageGridView_animation, -1);
        animationShowType = a.getInt(R.styleable.PageGridView_PageGridView_animation_showType, ANIMATION_SHOW_TYPE_ALWAYS);

        // Only the two gravity values are accepted. Any other value throws during construction.
        if (gravity != GRAVITY_CENTER && gravity != GRAVITY_LEFT) {
            throw new RuntimeException("mGravity can only be GRAVITY_CENTER or GRAVITY_LEFT");
        }
        // Every attribute has been read by this point, so the TypedArray can be recycled before
        // the scaling below.
        a.recycle();
        contentPaddingHorizontal = scaleHandler.scaleWidth(contentPaddingHorizontal);
        contentPaddingVertical = scaleHandler.scaleHeight(contentPaddingVertical);
        gridBlockWidth = scaleHandler.scaleWidth(gridBlockWidth);
        gridBlockHeight = scaleHandler.scaleHeight(gridBlockHeight);
        gridHorizontalSpacing = scaleHandler.scaleWidth(gridHorizontalSpacing);
        gridVerticalSpacing = scaleHandler.scaleHeight(gridVerticalSpacing);
        pageHorizontalSpacing = scaleHandler.scaleWidth(pageHorizontalSpacing);
        scrollSpeed = scaleHandler.scaleWidth(scrollSpeed);
        headerMarginHorizontal = scaleHandler.scaleWidth(headerMarginHorizontal);
        headerMarginVertical = scaleHandler.scaleHeight(headerMarginVertical);
    }

    /**
     * 进行网格计算
     */
    private void computeGridMetrics() {
        // column stride and row stride
        columnStride = gridBlockWidth + gridHorizontalSpacing;
        // Strides are one block plus its spacing. With 200x150 blocks, spacing 10 and a 5x3 grid:
        // columnStride 210, rowStride 160, gridSize 15.
        rowStride = gridBlockHeight + gridVerticalSpacing;

        // size of every page
        gridSize = gridRows * gridColumns;

        // size of every page
        contentWidth = gridBlockWidth * gridColumns + gridHorizontalSpacing * (gridColumns - 1);
        // Content spans the blocks plus the gaps between them only, giving 1040 wide and 470 high
        // in the example. pageStride adds the page spacing: 1040 + 60 = 1100.
        contentHeight = gridBlockHeight * gridRows + gridVerticalSpacing * (gridRows - 1);

        // size of page stride
        pageStride = contentWidth + pageHorizontalSpacing;
    }

    /**
     * 数据变化后刷新当前页布局
     */
    private void refreshLayout() {
        // Rebuilds the grid after a data change while keeping focus. The old focus position is
        // kept as the pending focus if it still exists, or is clamped to the last item; for
        // example, position 20 with 18 items becomes 17. The grid is made focusable for the
        // duration so it can hold focus while its children are replaced. Its original focusability
        // is restored afterwards.
        boolean focusable = this.isFocusable();
        Integer rememberFocusPosition = focusPosition;

        if (adapter != null) {
            // remember the original focus position
            if (focusPosition != null && adapter.getCount() > 0) {
                if (focusPosition < adapter.getCount()) {
                    // if original position has a view in adapter, remember it
                    // for
                    // making relayout to be able to get the focus
                    pendingFocusPosition = focusPosition;
                } else {
                    // if original position doesn't have any view in new
                    // adapter, request focus at last position temporarily,
                    // and change the focus position at the same time
                    pendingFocusPosition = adapter.getCount() - 1;
                    focusPosition = pendingFocusPosition;
                }
                // set focusable for focus requesting
                this.setFocusable(true);
                // request focus
                this.requestFocus();
            }
        }

        // assign the currentPageIndex when the focus view removed
        if (getCurrentPageIndex() >= getPageCount()) {
            // Items were removed and the scroll position now lies past the last page, so the grid
            // scrolls smoothly back to the last page before it is rebuilt.
            int pageCount = getPageCount();
            if (pageCount >= 1) {
                scrollToPage(pageCount - 1);
            }
        }

        // recycling views and reassignIndex
        recycleAllViews();

        // relayout
        relayout();

        // set focusable for focus requested complete
        this.setFocusable(focusable);

        // if original position doesn't exist in the new adapter, clear focus
        // directly
        if (adapter == null || adapter.getCount() == 0 || rememberFocusPosition == null) {
            // Focus is dropped when there is nothing to focus, or when no child held focus before
            // the change.
            clearFocus();
        }
    }

    /**
     * settled is cleared so left and right keys work again. adapterReady is set so later data
     * changes are handled. layingOut stops onGlobalFocusChanged from scrolling in response to
     * focus requests made while children are created.
     */
    private void relayout() {
        settled = false;// 重新允许左右键
        adapterReady = true;
        layingOut = true;

        // relayout the view
        recycleOffscreenViews();
        // Offscreen children are recycled before filling so that the views just freed can be
        // reused for the new slots.
        fillVisibleItems();

        // bring forward the focus view
        View focusedView = this.findFocus();
        if (focusedView != null) {
            // Moves the focused child to the end of the child list so it is drawn above its
            // neighbours.
            focusedView.bringToFront();
        }

        // make the visibility back if using animation
        if (scroller.isFinished()) {
            if (isAnimationEnabled()) {
                animateNewViews();
            }
            updateVisibleViews();
            notifyVisibleViews();
        }
        layingOut = false;
    }

    /**
     * 加入新视图的动画
     */
    private void animateNewViews() {
        // if the animation is enable, initializing the animation parameters
        if (isAnimationEnabled()) {
            // Invisible children are the ones awaiting animation. Keying them by position in a
            // SparseArray sorts them in ascending order, and lastPostion records the highest
            // position already visible.
            long effectDuration = 0;
            SparseArray<View> sortedViews = new SparseArray<View>();
            int lastPostion = -1;
            for (Map.Entry<View, Integer> entry : positionByView.entrySet()) {
                if (entry.getKey().getVisibility() != VISIBLE) {
                    sortedViews.put(entry.getValue(), entry.getKey());
                } else {
                    if (entry.getValue() > lastPostion) {
                        lastPostion = entry.getValue();
                    }
                }
            }
            final int length = sortedViews.size();
            if (length > 0) {
                // New items that all come after the visible ones, or a first fill with nothing
                // visible, are animated in ascending order. Otherwise they are animated from the
                // highest position down. Example: with 15..29 shown and 0..14 added, items 14 down
                // to 0 are animated in turn.
                if (lastPostion < sortedViews.keyAt(0)) {
                    for (int i = 0; i < length; ++i) {
                        effectDuration = startViewAnimation(sortedViews.valueAt(i), effectDuration);
                    }
                } else {
                    long reverseDuration = 0;
                    View child = null;
                    for (int i = length - 1; i >= 0; --i) {
                        child = sortedViews.valueAt(i);
                        reverseDuration = startViewAnimation(child, reverseDuration);
                    }
                }
                // In show-once mode this stops any further item animation until setAdapter or
                // setHasShowedAnimation clears the flag.
                hasShowedAnimation = true;
            }
        }
    }

    /**
     * 恢复滚动位置
     */
    private void resetScrollState() {
        // Returns to the start and removes every child, including the header, which leaves the
        // grid empty until the next relayout.
        scrollToXPosition(0);
        scroller.forceFinished(true);
        handler.removeMessages(HANDLER_SCROLL);
        recycleAllViews();
    }

    /**
     * 停止滚动
     */
    private void stopScroll() {
        // Also removes queued scroll steps, so a stale HANDLER_SCROLL cannot move the view after
        // the scroller has been stopped.
        scroller.forceFinished(true);
        handler.removeMessages(HANDLER_SCROLL);
    }

    /**
     * refresh the views for resetting visibility
     */
    protected void fillVisibleItems() {
        // Creates the missing children for the visible pages. The window starts at scrollX and
        // covers one view width. startX and endX are measured from the content start, after the
        // left padding.
        if (adapter != null) {
            // get formation parameters
            int itemCount = adapter.getCount();
            int gridStride = pageStride;
            int colStride = columnStride;
            int rowStride = this.rowStride;
            int blockWidth = gridBlockWidth;

            // get screen formation parameters
            int screenWidth = this.getWidth();
            int parentLeft = this.getScrollX();
            int startX = parentLeft - contentPaddingHorizontal;
            int endX = startX + this.getWidth();

            // get page formation parameters
            int startPage = getPageIndexAt(parentLeft);
            // This is the page at the window's right edge, using the same rule for the page gap as
            // getPageIndexAt.
            int endPage = endX / gridStride + (endX % gridStride >= contentWidth ? 1 : 0);

            //
            int gridRows = this.gridRows;
            int gridColumns = this.gridColumns;
            int gridSize = this.gridSize;
            int gridOrientation = this.orientation;
            Map<View, Integer> positionByView = this.positionByView;

            // get view parameters
            int gridVerticalPadding = this.contentPaddingVertical;
            int gridStartX = 0;
            int gridStartY = 0;
            int gridIndex = 0;

            // get position parameters
            int parentRight = parentLeft + screenWidth;

            // 定义分页的显示方式
            switch (fillViewMode) {
                // preloadEnabled is recomputed on every fill, and HANDLER_SCROLL reads it to
                // decide whether to refill on each step.
                case NO_PRELOAD:
                    preloadEnabled = false;
                    break;
                case QUIICKLY_INIT:
                    // Preloading is skipped only for a first fill at page 0 with no children yet.
                    // Every later fill preloads.
                    preloadEnabled = !(positionByView.size() == 0 && startPage == 0);
                    break;
                default:
                    preloadEnabled = true;
                    break;
            }
            // 1打开预加载，2打开预加载并且当前页已有view加载，3单纯不预加载
            if (preloadEnabled) {
                // The page range grows by one page on each side, but stays within 0..pageCount-1.
                if (startPage > 0) {
                    --startPage;
                }
                if (endPage < getPageCount() - 1) {
                    ++endPage;
                }
                // The pixel window grows by one page stride on each side, so columns on the
                // neighbouring pages pass the overlap test below.
                parentLeft -= pageStride;
                parentRight += pageStride;
            }
            // With a header, page 0 holds the header and item pages are shifted right by one. Page
            // p then holds items from gridSize * (p - 1).
            if (headerView != null) {
                for (int pageIndex = startPage; pageIndex <= endPage; pageIndex++) {
                    int pageStartX = getPageStartX(pageIndex);
                    if (pageIndex > 0) {
                        int gridBaseIndex = gridSize * (pageIndex - 1);
                        // iterate its column
                        for (int indexX = 0; indexX < gridColumns; indexX++) {
                            int gridStartX2 = pageStartX + indexX * colStride;
                            // A column is filled only when its block overlaps the pixel window.
                            if (gridStartX2 + blockWidth > parentLeft && gridStartX2 < parentRight) {
                                // iterate its rows
                                for (int indexY = 0; indexY < gridRows; indexY++) {
                                    // get grid index
                                    if (gridOrientation == HORIZONTAL) {
                                        // HORIZONTAL numbers items row by row, and otherwise
                                        // column by column. Example on item page 1 of a 5x3 grid
                                        // at column 1, row 2: row by row gives 15 + 10 + 1 = 26,
                                        // and column by column gives 15 + 3 + 2 = 20.
                                        gridIndex = gridBaseIndex + indexY * gridColumns + indexX;
                                    } else {
                                        gridIndex = gridBaseIndex + indexX * gridRows + indexY;
                                    }

                                    // make and add view
                                    if (!positionByView.containsValue(gridIndex) && gridIndex >= 0 && gridIndex < itemCount) {
                                        gridStartX = gridStartX2;
                                        // The y position is the row times rowStride below the top
                                        // padding. The x position is the column's absolute content
                                        // x, so children move with scrollX.
                                        gridStartY = indexY * rowStride + gridVerticalPadding;
                                        makeAndAddView(gridStartX, gridStartY, gridIndex);
                                    }
                                }
                            }
                        }
                    } else {
                        // if header is not added, add it
                        if (!headerAdded) {
                            // headerAdded makes the header get added only once, until recycleView
                            // or setHeaderView removes it.
                            addHeaderView();
                        }
                    }
                }
            } else {
                for (int pageIndex = startPage; pageIndex <= endPage; pageIndex++) {
                    int pageStartX = getPageStartX(pageIndex);
                    int gridBaseIndex = gridSize * pageIndex;
                    for (int indexX = 0; indexX < gridColumns; indexX++) {
                        int gridStartX2 = pageStartX + indexX * colStride;
                        if (gridStartX2 + blockWidth > parentLeft && gridStartX2 < parentRight) {
                            // Called for each column in the window, but only when no header is
                            // set. It receives the column's x and its global column index; for
                            // example, page 2, column 3 in a 5-column grid gives 13.
                            onPageChanged(gridStartX2, indexX + pageIndex * gridColumns);
                            // iterate its rows
                            for (int indexY = 0; indexY < gridRows; indexY++) {
                                // get grid index
                                if (gridOrientation == HORIZONTAL) {
                                    gridIndex = gridBaseIndex + indexY * gridColumns + indexX;
                                } else {
                                    gridIndex = gridBaseIndex + indexX * gridRows + indexY;
                                }

                                // make and add view
                                if (!positionByView.containsValue(gridIndex) && gridIndex >= 0 && gridIndex < itemCount) {
                                    gridStartX = gridStartX2;
                                    gridStartY = indexY * rowStride + gridVerticalPadding;
                                    makeAndAddView(gridStartX, gridStartY, gridIndex);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * recycle all the views in current view
     */
    private void recycleAllViews() {
        // Runs backwards because each removal shifts the indexes of the children after it.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View view = getChildAt(i);
            recycleView(view);
        }
    }

    /**
     * recycle the views outside the visible (and preloaded) range
     */
    private void recycleOffscreenViews() {
        // Unless the mode is NO_PRELOAD, the kept range reaches one page stride beyond each side
        // of the viewport, matching the preload margin used in fillVisibleItems. A child is
        // recycled only when it lies entirely outside that range.
        int startX = getScrollX();
        int endX = startX + getWidth();
        int viewRight = 0;

        // preload pages before run in
        if (fillViewMode != FillViewMode.NO_PRELOAD) {
            startX -= pageStride;
            endX += pageStride;
        }

        int childCount = getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            View view = getChildAt(i);
            viewRight = view.getRight();
            if (viewRight < startX || view.getLeft() > endX) {
                recycleView(view);
            }
        }
    }

    /**
     * 根据控件的绘制X位置得到其所处页索引
     *
     * @param x
     * @return
     */
    protected int getPageIndexAt(int x) {
        // Returns the page whose content contains x. An x in the spacing after a page's content
        // counts as the next page. Example with padding 60, stride 1100, content 1040: x = 2140
        // gives offset 2080, which is page 1 with remainder 980. x = 2150 gives remainder 1050,
        // which is 1040 or more, so the result is page 2. An x slightly left of the padding gives
        // page 0.
        int pageStride = this.pageStride;
        int offsetX = x - contentPaddingHorizontal;
        int pageIndex = offsetX / pageStride;
        if (offsetX % pageStride >= contentWidth) {
            pageIndex++;
        }
        return pageIndex;
    }

    /**
     * 回收视图
     *
     * @param child
     */
    protected void recycleView(View child) {
        // The header is never put in a recycle stack. Other views are detached and unmapped, then
        // pushed onto the stack for their item type. A view is kept only if its old position is
        // still valid under the current adapter and a stack exists for that type; otherwise it is
        // dropped.
        if (child != headerView) {
            child.clearAnimation();
            removeViewInLayout(child);
            int viewType, position = positionByView.remove(child);
            if (adapter != null && position >= 0 && position < adapter.getCount()) {
                viewType = adapter.getItemViewType(position);
                Stack<View> convertViews = recycledViews.get(viewType);
                if (convertViews != null) {
                    convertViews.push(child);
                }
            }
        } else {
            removeHeaderView();
        }
    }

    /**
     * set a new scroll position
     *
     * @param newX
     */
    private void setNewXValue(int newX) {
        // try to scroll new position
        this.scrollToXPosition(newX);
    }

    /**
     * message: scroll step
     */
    private static final int HANDLER_SCROLL = 0;

    /**
     * message: relayout
     */
    private static final int HANDLER_RELAYOUT = 1;

    /**
     * message: refresh layout after data change
     */
    private static final int HANDLER_REFRESH_LAYOUT = 2;

    /**
     * message: relayout once scrolling has finished
     */
    private static final int HANDLER_SCROLL_TO_PAGE = 3;

    // 翻页
    public void turnPage(ContentPageInterface.PageDirect direct) {
        // A left turn focuses or scrolls to the previous page, a right turn to the next. Other
        // directions are ignored.
        switch (direct) {
            case PAGE_DIRECT_LEFT:
                focusPreviousPage();
                break;
            case PAGE_DIRECT_RIGHT:
                focusNextPage();
                break;
            default:
                break;
        }
    }

    /**
     * 发出网格改变事件
     */
    private void notifyVisibleViews() {
        // The listener gets the maps' live key sets, whose contents change again at the next
        // relayout.
        if (viewsChangeListener != null && visibleViews != null && positionByView != null) {
            viewsChangeListener.onVisibleViewsChanged(visibleViews.keySet(), positionByView.keySet());
        }
    }

    /**
     * Set listener for change visible views of page view
     *
     * @param listener
     */
    public void setPageChangeListener(ViewsChangeListener listener) {
        // Stores the ViewsChangeListener called after each settled relayout. The
        // PageChangeListener is set through setListener.
        this.viewsChangeListener = listener;
    }

    /**
     * update the visible view list, this list can be dynamically changed when scrolling
     */
    private void updateVisibleViews() {
        // A child counts as visible when either its left or its right edge lies within the
        // viewport, so partly shown children are included.
        visibleViews.clear();
        int left = 0;
        int right = 0;
        int start = getScrollX();
        int end = start + getWidth();
        for (Map.Entry<View, Integer> entry : positionByView.entrySet()) {
            View key = entry.getKey();
            left = key.getLeft();
            right = key.getRight();
            if ((right <= end && right > start) || (left < end && left >= start)) {
                visibleViews.put(key, entry.getValue());
            }
        }
    }

    /**
     * 移除头View<br>
     */
    private void removeHeaderView() {
        // headerAdded is cleared even when no header exists, so the next fill adds a header
        // whenever one has been set.
        headerAdded = false;
        if (headerView != null) {
            headerView.clearAnimation();
            this.removeViewInLayout(headerView);
        }
    }

    /**
     * 把头view添加为控件的0号子项<br>
     */
    private void addHeaderView() {
        // The header covers page 0's content area, enlarged by the header margins on every side.
        // Example with padding 60 and a horizontal margin of 13: x = 47 and width = 1040 + 26 =
        // 1066. It is measured and laid out at that size directly, whatever its stored layout
        // params say.
        this.headerAdded = true;
        View headerView = this.headerView;
        int xl = contentPaddingHorizontal - headerMarginHorizontal;
        int yl = contentPaddingVertical - headerMarginVertical;
        int width = headerMarginHorizontal * 2 + contentWidth;
        int height = headerMarginVertical * 2 + contentHeight;

        LayoutParams lp = headerView.getLayoutParams();
        if (lp != null) {
            lp.width = gridBlockWidth;
            lp.height = gridBlockHeight;
        } else {
            lp = new LayoutParams(gridBlockWidth, gridBlockHeight);

            headerView.setLayoutParams(lp);
        }
        this.addViewInLayout(headerView, 0, lp);

        // initial measure and layout
        headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        headerView.layout(xl, yl, xl + width, yl + height);
    }

    /**
     * 列布局回调，供子类扩展
     *
     * @param xint 列的起始x坐标
     * @param y    列的全局序号
     */
    protected void onPageChanged(int xint, int y) {
    }

    /**
     * 刷新页面
     */
    private void requestRelayout() {
        // Asynchronous: the relayout runs on a later turn of the handler, and repeated requests
        // are merged there.
        handler.sendEmptyMessage(HANDLER_RELAYOUT);
    }

    /**
     * 在创建子项或适配器时初始化视图回收箱
     */
    private void initRecycleBins() {
        // One stack is created for each view type from 0 to getViewTypeCount - 1. Views whose type
        // has no stack are dropped in recycleView instead of being reused.
        recycledViews.clear();
        if (adapter != null) {
            for (int i = 0, count = adapter.getViewTypeCount(); i < count; i++) {
                recycledViews.put(i, new Stack<View>());
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // All keys are swallowed while a scroll is running. Left and right keys are also swallowed
        // between the end of a scroll and the relayout it posted, so focus cannot move onto pages
        // that have not been filled yet.
        if (!scroller.isFinished() || ((settled && (event != null)) && ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)))) {

            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * Returns the view at the specified position.
     *
     * @param position The position from which to obtain the view.
     * @return The view if it is currently being displayed; null otherwise.
     */
    public View getViewAtPosition(int position) {
        // Linear search over the created children only. Returns null for positions that currently
        // have no view.
        Set<Map.Entry<View, Integer>> entryset = positionByView.entrySet();
        for (Map.Entry<View, Integer> entry : entryset) {
            if (entry.getValue().intValue() == position) {
                return entry.getKey();
            }
        }
        return null;
    }

    public void focusNextPage() {
        // Runs only when no scroll is active. If a child has focus, the first item of the next
        // page is focused, with the page index reduced by one for the header, and the focus
        // listener performs the scroll; if that item has no view, nothing happens. Example with a
        // header on page 1 and gridSize 15: index 2 - 1 = 1, so position 15 is focused. Without
        // focus, the grid simply scrolls one page.
        if (scroller.isFinished()) {
            View view = getFocusedChild();
            if (null != view) {
                int index = getCurrentPageIndex() + 1;
                if (null != headerView) {
                    index--;
                }
                view = getViewAtPosition(index * (gridRows * gridColumns));
                if (null != view) {
                    view.requestFocus();
                }
            } else {
                nextPage();
            }
        }
    }

    public void focusPreviousPage() {
        // Does nothing on page 0 or during a scroll. When a child has focus, the target is the
        // previous page. For page index 1 or more, that is its first item. For page 0, it is the
        // header's control with headerFocusId when that id is positive, otherwise the header
        // itself, or position 0 when there is no header.
        if (scroller.isFinished()) {
            int index = getCurrentPageIndex();
            if (index > 0) {
                View view = getFocusedChild();
                if (null != view) {
                    index -= 1;
                    if (index > 0) {
                        if (null != headerView) {
                            index--;
                        }
                        view = getViewAtPosition(index * (gridRows * gridColumns));
                    } else {
                        if (null != headerView) {
                            if (headerFocusId > 0) {
                                view = headerView.findViewById(headerFocusId);
                            } else {
                                view = headerView;
                            }
                        } else {
                            view = getViewAtPosition(index * (gridRows * gridColumns));
                        }
                    }
                    if (null != view) {
                        view.requestFocus();
                    }
                } else {
                    previousPage();
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The focus listener is taken off the view tree on detach and put back on attach, so a
        // detached grid does not react to focus changes elsewhere.
        unregisterFocusListener();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerFocusListener();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts move events once a drag has been detected. A drag starts when horizontal
        // travel from the last recorded x exceeds touchSlop, or at once if a scroll is running
        // when the finger goes down.
        final int action = ev.getAction();
        if ((action == MotionEvent.ACTION_MOVE) && (dragging)) {
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                final float x = ev.getX();
                final int xDiff = (int) Math.abs(x - lastTouchX);
                if (xDiff > touchSlop) {
                    dragging = true;
                    // The x where the drag was detected becomes the reference that onTouchEvent
                    // compares with when the finger lifts.
                    lastTouchX = x;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                lastTouchX = ev.getX();
                dragging = !scroller.isFinished();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // There is no finger-following scroll. On up or cancel, a total horizontal travel beyond
        // touchSlop turns exactly one page. Example: down at 800 and up at 600 is a 200-pixel
        // leftward swipe, which goes to the next page; a rightward swipe goes to the previous one.
        // The down event is declined when the grid has no children, so the parent can handle the
        // gesture.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {

                // A down event aborts any running scroll, leaving the view at its current offset.
                dragging = (getChildCount() != 0);
                if (dragging) {
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }
                    lastTouchX = event.getX();
                } else {
                    return false;
                }
            }
            break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    if (getChildCount() > 0) {
                        final float x = event.getX();
                        if (Math.abs(x - lastTouchX) > touchSlop) {
                            if (x > lastTouchX) {
                                turnPage(ContentPageInterface.PageDirect.PAGE_DIRECT_LEFT);
                            } else {
                                turnPage(ContentPageInterface.PageDirect.PAGE_DIRECT_RIGHT);
                            }
                        }
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Reacts to focus moving anywhere in the window. Focus changes during relayout are ignored,
     * because children requesting focus as they are created would otherwise trigger more
     * scrolling.
     */
    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {

        // 如果有relayout进行中，就不处理焦点改变事件,防止在焦点改变时
        // 不停的触发relayout
        if (isLayingOut()) {
            return;
        }

        if (FocusViewUtil.isParentAndChildRelation(this, newFocus)) {
            View childView = newFocus;
            ViewParent parent = newFocus.getParent();
            // Walks up from the newly focused view to the child of this grid that contains it,
            // since focus may land on a nested view inside an item.
            while (parent != null && parent instanceof View && parent != this) {
                childView = (View) parent;
                parent = childView.getParent();
            }
            if (lastPageGravitySameAsOthers) {
                int oldPageIndex = getCurrentPageIndex();
                // The page is chosen from the child's horizontal centre. If it differs from the
                // current page, the grid scrolls smoothly to that page.
                int current = childView.getLeft() + childView.getWidth() / 2;
                int curPageIndex = getPageIndexAt(current);
                if (curPageIndex != oldPageIndex) {
                    moveToPage(oldPageIndex, curPageIndex, true);
                }
            } else {
                if (!isViewFullyVisible(childView)) {
                    ensureViewVisible(childView);
                }
            }
            // The header is not in positionByView, so focusing it sets focusPosition to null and
            // selectedPosition to 0 before the item-selected listener is called.
            focusPosition = positionByView.get(childView);
            selectedPosition = (focusPosition != null) ? focusPosition : 0;
            if (getOnItemSelectedListener() != null) {
                getOnItemSelectedListener().onItemSelected(this, childView, selectedPosition, childView.getId());
            }
        } else {
            focusPosition = null;
        }
    }

    /**
     * Scrolls to the specified view( child view of this view group)
     *
     * @param view The view to ensure visible
     */
    protected void ensureViewVisible(View view) {
        // A child hidden off the left edge is scrolled in so that its right edge sits at the end
        // of the centred content area; the result is never below 0. A child off the right edge is
        // scrolled in so that its left edge sits at the content start. That position is capped at
        // maxScrollX, which is the total content width, minus the empty columns of the last page,
        // minus the view width.
        int newScrollPosX = 0;
        int viewLeft = view.getLeft();
        if (viewLeft < getScrollX()) {
            newScrollPosX = view.getRight() - contentWidth - (getWidth() - contentWidth) / 2;
            if (newScrollPosX < 0) {
                newScrollPosX = 0;
            }
        } else if (view.getRight() > getScrollX() + getWidth()) {
            newScrollPosX = view.getLeft() - (getWidth() - contentWidth) / 2;
            int count = adapter != null ? adapter.getCount() : 0;
            int pageCount = getPageCount();
            int maxScrollX = 2 * contentPaddingHorizontal + pageCount * pageStride - pageHorizontalSpacing;
            int countCol = 0;
            if (orientation == HORIZONTAL) {
                // Counts the columns actually used on a partly filled last page. Row by row, any
                // remainder of at least gridColumns fills every column. Column by column, the
                // remainder is rounded up to whole columns. Example with 40 items and a 5x3 grid:
                // the remainder is 10, which gives 5 columns row by row and 10 / 3 + 1 = 4 column
                // by column.
                countCol = count % gridSize;
                if (countCol >= gridColumns) {
                    countCol = gridColumns;
                }
            } else {
                countCol = count % gridSize;
                countCol = countCol / gridRows + (countCol % gridRows != 0 ? 1 : 0);
            }
            if (countCol > 0) {
                maxScrollX -= (gridColumns - countCol) * columnStride;
            }
            // Example with 40 items column by column: 2 * 60 + 3 * 1100 - 60 = 3360, minus one
            // unused column of 210 gives 3150, and minus a width of 1280 gives a maximum of 1870.
            maxScrollX -= this.getWidth();

            if (newScrollPosX > maxScrollX) {
                newScrollPosX = maxScrollX;
            }
        }
        smoothScrollTo(newScrollPosX);
    }

    /**
     * 根据索引获取页初始位置坐标
     *
     * @param pageIndex
     * @return
     */
    protected int getPageStartX(int pageIndex) {
        // Content start of a page, counting the header as page 0 when one is set. Example: page 2
        // starts at 60 + 2 * 1100 = 2260.
        return contentPaddingHorizontal + pageIndex * pageStride;
    }

    /**
     * true while a relayout is in progress; focus changes are ignored meanwhile<br>
     *
     * @return
     */
    public boolean isLayingOut() {
        // True only while relayout runs. onGlobalFocusChanged checks it to ignore focus changes
        // caused by the relayout itself.
        return layingOut;
    }

    /** 注册焦点监听 */
    private void registerFocusListener() {
        // Removes any earlier registration first, so calls from init and from attach leave only
        // one listener in place.
        unregisterFocusListener();
        getViewTreeObserver().addOnGlobalFocusChangeListener(this);
    }

    /** 解除焦点监听 */
    private void unregisterFocusListener() {
        getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
    }

    public void nextPage() {
        // Out-of-range targets, such as going past the last page, are ignored by moveToPage.
        int index = getCurrentPageIndex() + 1;
        moveToPage(index - 1, index, true);
    }

    public void previousPage() {
        int index = getCurrentPageIndex() - 1;
        moveToPage(index + 1, index, true);
    }

    public void smoothScrollTo(int x) {
        // Starts from the current scroll offset. A call while a scroll is running stops that
        // scroll and starts a new one from where it stopped.
        int fromX = this.getScrollX();
        smoothScrollFromTo(fromX, x);
    }

    public void scrollToPage(int newPageIndex) {
        // Always smooth; refreshLayout uses it to pull back to the last valid page.
        selectPage(newPageIndex, true);
    }

    public void selectPage(int newPageIndex, boolean smooth) {
        // The current page is passed only for symmetry; moveToPage decides everything from the
        // target page.
        moveToPage(getCurrentPageIndex(), newPageIndex, smooth);
    }

    /**
     * Without requestFocus, only selectedPosition changes. With it, and once the view has a size,
     * the child at that position is focused if it exists, and focus is cleared otherwise. If the
     * target page (position / gridSize, with no header adjustment) differs from the current one,
     * the grid jumps there at once. Example: position 22 with gridSize 15 targets page 1. While
     * the view is still unsized, the position is kept in pendingSelection for onSizeChanged to
     * apply.
     */
    public void selectPositionInternal(int position, boolean requestFocus, boolean callbackListener) {
        selectedPosition = position;
        if (requestFocus) {
            focusPosition = position;
            if (getWidth() > 0 && getHeight() > 0) {
                boolean viewFound = false;
                pendingSelection = null;

                // traverse viewGroup to find the view for the given position
                for (Map.Entry<View, Integer> entry : positionByView.entrySet()) {
                    if (entry.getValue() == position) {
                        entry.getKey().requestFocus();
                        viewFound = true;
                        break;
                    }
                }

                // if there is not any view in this group, clear the focus
                if (!viewFound) {
                    clearFocus();
                }

                // assign focus position
                focusPosition = position;

                // get the target page index, and turn to it
                int oldPageIndex = this.getCurrentPageIndex();
                int curPageIndex = this.focusPosition / this.gridSize;
                if (oldPageIndex != curPageIndex) {
                    this.selectPage(curPageIndex, false);
                } else {
                    if (callbackListener && pageListener != null) {
                        pageListener.onPageIndexChanged(curPageIndex, getPageCount());
                    }
                }
            } else {
                // made a cache for selection to be set when get layouted
                pendingSelection = position;
            }
        }
    }

    /**
     * @param fillViewMode the fillViewMode to set
     */
    public void setFillViewMode(FillViewMode fillViewMode) {
        // Takes effect at the next fill and the next offscreen recycle. Children that already
        // exist are not touched.
        this.fillViewMode = fillViewMode;
    }

    /**
     * @param hasShowedAnimation the hasShowedAnimation to set
     */
    public void setHasShowedAnimation(boolean hasShowedAnimation) {
        // Setting this to false allows show-once animations to play again at the next relayout.
        this.hasShowedAnimation = hasShowedAnimation;
    }

    /**
     * Used by focusPreviousPage when moving back to the header page. Only a positive id is looked
     * up inside the header.
     */
    public void setHeadViewFocusId(int id) {
        this.headerFocusId = id;
    }

    /**
     * Set the header view
     *
     * @param headerView
     */
    public void setHeaderView(View headerView) {
        // remove original header view
        this.removeHeaderView();

        // assign the header view
        this.headerView = headerView;

        // try to trigger refresh view layout
        this.resetScrollState();
        // The old header is detached, scrolling resets and every child is removed. The queued
        // relayout then adds the new header on page 0, and with a header set the items start one
        // page later.
        this.requestRelayout();
    }

    public void setItemAnimation(int id) {
        // Any positive resource id enables item animation at the next relayout, subject to the
        // show type.
        itemAnimationId = id;
    }

    public void setListener(PageChangeListener listener) {
        // Called with the page index and page count whenever a scroll ends, an immediate page move
        // happens or a new non-empty adapter is set.
        this.pageListener = listener;
    }

    public void setOrientation(int orientation) {
        // Orientation changes how item positions map to slots, so every child is discarded and the
        // grid is rebuilt from x = 0. Setting the same orientation again does nothing.
        if (this.orientation != orientation) {
            this.orientation = orientation;
            resetScrollState();
            requestRelayout();
        }
    }

    /**
     * These match the integers of the gravity attribute. loadAttributes rejects any other value.
     */
    private static final int GRAVITY_CENTER = 0;
    private static final int GRAVITY_LEFT = 1;

    /**
     * Default orientation attribute value. Any other value makes fillVisibleItems number items
     * column by column.
     */
    private static final int HORIZONTAL = 0;

    /**
     * Values of the animation show-type attribute. Only ANIMATION_SHOW_TYPE_FIRST limits
     * animation, and it does so through hasShowedAnimation.
     */
    private static final int ANIMATION_SHOW_TYPE_ALWAYS = 0;
    private static final int ANIMATION_SHOW_TYPE_FIRST = 1;
}
