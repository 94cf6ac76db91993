/*
 * Draws the header of the current section on top of a sectioned list and lets it be clicked or
 * long-clicked. When the adapter is a ViewHolderSectionAdapter and pinning is on, each scroll or
 * data change picks the section of the first visible row and binds and measures a holder for it.
 * It then computes how far the next section pushes that holder out. dispatchDraw paints the holder
 * over the children, and dispatchTouchEvent hit-tests touches against it, handling press, click
 * and long-press itself and keeping those touches from the list below.
 */
package com.talrizo.core.ui.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class RecyclerViewPinnerHeader extends RecyclerViewImpl {

    /**
     * Set by setAdapter only when the adapter is a ViewHolderSectionAdapter, otherwise null, which
     * turns pinning off.
     */
    ViewHolderSectionAdapter sectionAdapter;
    PinnedSection pinnedSection;

    /**
     * Start of the pinned band along the scroll axis, used by both drawing and hit testing.
     */
    private float headerOffset;
    /**
     * Zero or negative shift along the scroll axis that pushes the pinned header out as the next
     * section arrives.
     */
    private float pinnedTranslation;

    private boolean pinEnabled = false;

    public RecyclerViewPinnerHeader(Context context) {
        super(context);
        init(context, null);
    }

    public RecyclerViewPinnerHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RecyclerViewPinnerHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        // touchSlop2 is the movement distance that cancels a press on the pinned header;
        // longPressTimeout is the long-press delay in ms.
        touchSlop2 = ViewConfiguration.get(context).getScaledTouchSlop();
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
    }


    @Override
    public void setAdapter(android.support.v7.widget.RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);

        this.sectionAdapter = adapter instanceof ViewHolderSectionAdapter ? (ViewHolderSectionAdapter) adapter : null;
    }

    public void setPinEnable(boolean pinEnabled) {
        this.pinEnabled = pinEnabled;
    }

    private void updatePinnedSection() {
        if (sectionAdapter != null && this.pinEnabled) {
            int firstVisibleItem = getFirstVisiblePosition();
            // While a list header row is the first visible row, nothing is pinned.
            if(firstVisibleItem < getHeaderViewsCount()){
                pinnedSection = null;
                return;
            }

            // Clamped to the last data row, then made relative to the data: with 1 header, 1
            // footer and 12 items, first visible 11 gives min(11, 10) - 1 = 9.
            int sectionPosition = Math.min(firstVisibleItem, getAdapter().getItemCount() - getFooterViewsCount() - 1)- getHeaderViewsCount();
            int section = sectionAdapter.getSectionIndex(sectionPosition);
            int viewType = sectionAdapter.getSectionViewType(section);

            // A new pinned section is built only when none exists or the section has changed;
            // otherwise the existing holder is kept as it is.
            if (pinnedSection == null || pinnedSection.holder == null || pinnedSection.sectionIndex != section) {
                PinnedSection pinned = new PinnedSection();
                pinned.sectionIndex = section;
                pinned.sectionType = viewType;
                // The old holder is reused when the view type matches; otherwise the adapter
                // creates a new one.
                pinned.holder = (pinnedSection != null && pinned.sectionType == pinnedSection.sectionType) ? pinnedSection.holder : sectionAdapter.createSectionViewHolder(this, viewType);
                sectionAdapter.bindSectionViewHolder(pinned.holder, pinned.sectionIndex, true);
                int widthMeasureSpec;
                int heightMeasureSpec;
                // The cross axis is measured exactly to the list. The scroll axis uses the item's
                // fixed layout size if it is positive, and otherwise wraps with UNSPECIFIED.
                if(horizontal) {
                    ViewGroup.LayoutParams layoutParams = pinned.holder.itemView.getLayoutParams();
                    if (layoutParams != null && layoutParams.width > 0) {
                        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.width, View.MeasureSpec.EXACTLY);
                    } else {
                        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    }
                    heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.EXACTLY);
                }else {
                    widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY);
                    ViewGroup.LayoutParams layoutParams = pinned.holder.itemView.getLayoutParams();
                    if (layoutParams != null && layoutParams.height > 0) {
                        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY);
                    } else {
                        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    }
                }
                pinned.holder.itemView.measure(widthMeasureSpec, heightMeasureSpec);
                // Laid out at 0,0 because the holder is never attached; dispatchDraw positions it
                // by translating the canvas.
                pinned.holder.itemView.layout(0, 0, pinned.holder.itemView.getMeasuredWidth(), pinned.holder.itemView.getMeasuredHeight());
                this.pinnedSection = pinned;
            }
        } else {
            // When pinning is disabled or the adapter is not sectioned, the pinned header is
            // dropped and the view redraws so it disappears.
            this.pinnedSection = null;
            invalidate();
        }
    }

    private void updatePinnedTranslation() {
        if (this.pinnedSection == null || pinnedSection.holder == null || !this.pinEnabled) {
            return;
        }
        // Reset to 0, so a header with no following section in view sits unshifted.
        pinnedTranslation = 0;

        int sectionHeight;
        if(this.horizontal) {
            sectionHeight = this.pinnedSection.holder.itemView.getMeasuredWidth();
        }else {
            sectionHeight = this.pinnedSection.holder.itemView.getMeasuredHeight();
        }


        int firstVisiblePosition = getFirstVisiblePosition();
        // Clamped so that footer rows are never asked for a section.
        int lastVisiblePosition = Math.min(getLastVisiblePosition(), sectionAdapter.getItemCount() - getFooterViewsCount() - 1);

        // 找到第一个不属于当前固定分组的可见项，用于把固定头推出
        View nextSection = null;
        // i walks adapter positions and j the matching child index from the first visible child.
        // The first row whose section differs is the one that pushes.
        for (int i = firstVisiblePosition, j = 0; i <= lastVisiblePosition; i++, j++) {
            if (sectionAdapter.getSectionIndex(i - getHeaderViewsCount()) == this.pinnedSection.sectionIndex) {
                continue;
            }
            nextSection = getChildAt(j);
            break;
        }
        // With no other section on screen, an attached footer whose top lies inside the view does
        // the pushing instead.
        if (nextSection == null && footerContainer.getParent() != null && footerContainer.getTop()< getHeight()) {
            nextSection = footerContainer;
        }
        // The shift is the overlap and is never positive: pinned size 48 with the next edge at 30
        // gives -18, and an edge at 48 or beyond gives 0.
        if (nextSection != null) {
            if(this.horizontal) {
                pinnedTranslation = Math.min(0, -(sectionHeight - nextSection.getLeft()));
            }else {
                pinnedTranslation = Math.min(0, -(sectionHeight - nextSection.getTop()));
            }
        }
        invalidate();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The section is chosen before the translation, because the translation reads
        // pinnedSection.
        updatePinnedSection();
        updatePinnedTranslation();
    }

    @Override
    protected void onDataSetChanged() {
        super.onDataSetChanged();
        if (pinnedSection != null) {
            // Forces the pinned header to be rebound and remeasured for the new data.
            pinnedSection.sectionIndex = -1;
        }
        updatePinnedSection();
        updatePinnedTranslation();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so it sits on top of them.
        super.dispatchDraw(canvas);
        if (isInEditMode() || pinnedSection == null || pinnedSection.holder == null || !this.pinEnabled) {
            return;
        }
        if(horizontal) {
            int save = canvas.save();
            // The clip is set before the translate, so it stays fixed on the band while the header
            // slides out through its leading edge.
            canvas.clipRect(headerOffset, 0, headerOffset + pinnedSection.holder.itemView.getMeasuredWidth(), getHeight());
            canvas.translate(pinnedTranslation, 0);
            pinnedSection.holder.itemView.draw(canvas);
            canvas.restoreToCount(save);
        }else {
            int save = canvas.save();
            canvas.clipRect(0, headerOffset, getWidth(), headerOffset + pinnedSection.holder.itemView.getMeasuredHeight());
            canvas.translate(0, pinnedTranslation);
            pinnedSection.holder.itemView.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    boolean touchInPinned;
    View pressedChild;
    float downX, downY;
    private int touchSlop2;
    private int longPressTimeout;
    Runnable longPressRunnable;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Edit mode consumes nothing; without a pinned holder, events go straight to the list.
        if (isInEditMode()) {
            return false;
        } else if (sectionAdapter == null || pinnedSection==null || pinnedSection.holder==null) {
            return super.dispatchTouchEvent(ev);
        }
        boolean handled = false;

        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // A touch counts as on the header when it lies in the visible part of the band:
                // size 48 with translation -18 accepts 0 to 30 past headerOffset.
                if(horizontal) {
                    touchInPinned = x >= headerOffset && x <= pinnedSection.holder.itemView.getWidth() + pinnedTranslation + headerOffset;
                }else {
                    touchInPinned = y >= headerOffset && y <= pinnedSection.holder.itemView.getHeight() + pinnedTranslation + headerOffset ;
                }
                if (touchInPinned) {
                    if(horizontal) {
                        // Coordinates are moved into the header's own space by undoing the
                        // translation and the offset.
                        pressedChild = findTouchTarget(pinnedSection.holder.itemView, x - pinnedTranslation - headerOffset, y);
                    }else {
                        pressedChild = findTouchTarget(pinnedSection.holder.itemView, x, y - pinnedTranslation - headerOffset);
                    }
                }
                if(pressedChild!=null) {
                    pressedChild.setPressed(true);
                    if(pressedChild.isLongClickable()) {
                        // The long press is timed here because the header is not attached. The
                        // runnable acts only if it is still the latest one and up, move or cancel
                        // has not cleared the press.
                        this.longPressRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if(longPressRunnable==this) {
                                    View pressed = pressedChild;
                                    if (pressed != null) {
                                        if (pressed.isLongClickable()) {
                                            pressed.setPressed(false);
                                            try {
                                                pressed.performLongClick();
                                            } catch (Exception ex) {
                                                // do nothing
                                            }
                                            // Clearing pressedChild after a long click stops
                                            // ACTION_UP from also firing a click.
                                            pressedChild = null;
                                        }
                                    }
                                }
                            }
                        };
                        this.postDelayed(longPressRunnable, this.longPressTimeout);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if(pressedChild!=null) {
                    pressedChild.cancelLongPress();
                    pressedChild.setPressed(false);
                    // Only views with click listeners get performClick, and exceptions from it are
                    // swallowed.
                    if(pressedChild.hasOnClickListeners()) {
                        try{
                            pressedChild.performClick();
                        }catch (Exception ex) {
                            // do nothing
                        }
                    }
                    pressedChild = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(pressedChild!=null) {
                    View target;
                    if(horizontal) {
                        target = findTouchTarget(pinnedSection.holder.itemView, x - pinnedTranslation - headerOffset, y );
                    }else {
                        target = findTouchTarget(pinnedSection.holder.itemView, x, y - pinnedTranslation - headerOffset);
                    }
                    // The press ends if the finger leaves the target or moves farther than the
                    // slop from the down point, measured as straight-line distance.
                    if(target!=pressedChild) {
                        pressedChild.cancelLongPress();
                        pressedChild.setPressed(false);
                        pressedChild = null;
                    }else {
                        double distance = Math.sqrt((x - downX) * (x - downX) + (y - downY) * (y - downY));
                        if (distance > this.touchSlop2) {
                            pressedChild.cancelLongPress();
                            pressedChild.setPressed(false);
                            pressedChild = null;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if(pressedChild!=null) {
                    pressedChild.cancelLongPress();
                    pressedChild.setPressed(false);
                    pressedChild = null;
                }
                break;
        }


        // The header is drawn by hand, so a redraw is needed to show changes in press state.
        if (touchInPinned) {
            postInvalidate();
        }

        // touchInPinned is set on ACTION_DOWN and kept for the rest of the gesture. While it is
        // true, events are consumed here and the list never sees them.
        handled = touchInPinned || super.dispatchTouchEvent(ev);
        return handled;
    }

    View findTouchTarget(View ancestor, float x, float y) {
        // Views with click listeners win over long-clickable ones.
        View v = findClickableChild(ancestor, x, y, false);
        if(v==null) {
            v = findClickableChild(ancestor, x, y, true);
        }
        return v;
    }

    View findClickableChild(View ancestor, float x, float y, boolean onlyLongClickable) {
        View v = ancestor;

        if(ancestor instanceof ViewGroup) {
            // Searches depth-first in child order, shifting coordinates into each child, and the
            // first hit wins. Each child subtree goes through findTouchTarget, so click listeners
            // are preferred again at every level.
            for(int i=0; i<((ViewGroup)ancestor).getChildCount(); i++) {
                View c = ((ViewGroup)ancestor).getChildAt(i);
                View t = findTouchTarget(c, x - c.getLeft(), y - c.getTop());
                if(t!=null) {
                    return t;
                }
            }
        }

        if(onlyLongClickable) {
            // All four edges are checked; negative coordinates are rejected.
            if(!v.isLongClickable() || !(x>=0) || !(y>=0) || !(v.getWidth()>=x) || !(v.getHeight()>=y)) {
                v = null;
            }
        }else {
            if(!v.hasOnClickListeners() || !(x>=0) || !(y>=0) || !(v.getWidth()>=x) || !(v.getHeight()>=y)) {
                v = null;
            }
        }
        return v;
    }

    /**
     * The section shown in the pinned header: sectionIndex decides when to rebind, and sectionType
     * decides whether the holder can be reused.
     */
    class PinnedSection {
        int sectionIndex;
        int sectionType;
        com.talrizo.core.ui.recyclerview.ViewHolder holder;
    }
}
