/*
 * Draws a focus highlight over the focused view inside a container. While attached, it listens on
 * anchorView's ViewTreeObserver for focus and layout changes. Each change selects the view to
 * highlight and reads its on-screen rectangle. That rectangle is shrunk by tagged or nine-patch
 * padding, given a FocusType from the view's tags, and converted into this view's coordinates. The
 * result goes to the subclass's drawFocus. The chosen view is held weakly, and a zero-sized
 * placeholder child can be positioned through layoutFocusView.
 */
package com.letv.core.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.letv.core.R;
import com.letv.core.roundangleview.RoundAngleView;
import com.letv.core.utils.FocusViewUtil;
import com.letv.core.utils.ViewUtil;

import java.lang.ref.WeakReference;

public abstract class AbsFocusView extends RelativeLayout implements ViewTreeObserver.OnGlobalFocusChangeListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Each type is chosen by the prefix of a view's tag; setViewTag changes the prefix for every
     * user of that shared constant.
     */
    public static enum FocusType {
        POSTER("focus_poster"),
        NORMAL("focus_normal"),
        TEXT("focus_text"),
        ICON("focus_icon"),
        TAB_VIEW("focus_tab_view"),
        NONE("focus_none"),
        CUSTOME("focus_custom");

        FocusType(String viewTag) {
            this.viewTag = viewTag;
        }

        String viewTag;

        /**
         * Matches by prefix in declaration order and returns the first hit, so the tag
         * "focus_text_title" yields TEXT; a null or unmatched tag yields def.
         */
        public static FocusType getFocusTypeByViewTag(Object object, FocusType def) {
            if (object != null) {
                String tag = object.toString();
                for (FocusType type : values()) {
                    if (tag.startsWith(type.getViewTag())) {
                        return type;
                    }
                }
            }
            return def;
        }

        public String getViewTag() {
            return viewTag;
        }

        public void setViewTag(String viewTag) {
            this.viewTag = viewTag;
        }
    }

    /**
     * Copied once when the class initialises, so a later setViewTag does not change these
     * constants.
     */
    public static final String POSTER_TAG = FocusType.POSTER.getViewTag();

    public static final String NORMAL_TAG = FocusType.NORMAL.getViewTag();

    public static final String TEXT_TAG = FocusType.TEXT.getViewTag();

    public static final String ICON_TAG = FocusType.ICON.getViewTag();

    public static final String TAB_VIEW_TAG = FocusType.TAB_VIEW.getViewTag();

    public static final String NONE_TAG = FocusType.NONE.getViewTag();

    public static final String CUSTOME_TAG = FocusType.CUSTOME.getViewTag();

    protected View focusView;
    /**
     * Last highlight rectangle, in this view's own coordinates rather than screen coordinates.
     */
    private final Rect focusRect = new Rect();
    private LayoutParams focusLayoutParams;
    /**
     * Weakly held so the highlight does not keep a removed view in memory; getFocusedView returns
     * null once it is collected.
     */
    private WeakReference<View> focusedViewRef;

    /**
     * When false, onGlobalFocusChanged ignores every change, including those routed through
     * setFocusView and onGlobalLayout.
     */
    private boolean focusAutoMove = true;
    private Rect lastRect;
    private FocusType lastFocusType;
    protected final String logTag = "FocusView";
    protected View anchorView;
    private boolean globalVisible;
    private FocusType currentFocusType;
    private int angleSize;

    /**
     * Used when neither the focus_type tag nor the plain tag starts with a known prefix.
     */
    private FocusType defaultFocusType = FocusType.POSTER;
    /**
     * Fallback drawable for CUSTOME views that carry no focus_resource tag.
     */
    private int defaultResourceId = 0;

    public AbsFocusView(Context context) {
        super(context);
        initViews(context);
    }

    public AbsFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AbsFocusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * The placeholder starts at 0×0, so its onMeasure falls back to default measuring until
     * layoutFocusView gives it a size.
     */
    private void initViews(Context context) {
        focusLayoutParams = new LayoutParams(0, 0);
        focusView = new FocusPlaceholderView(context);
        addView(focusView, focusLayoutParams);
    }

    /**
     * With no stored rectangle, the highlight is recomputed from the currently focused view, which
     * may be null and then hides it.
     */
    public void refreshFocus() {
        if (lastRect == null) {
            View view = getFocusedView();
            updateFocusToView(view);
        } else {
            updateFocusRect(lastRect, true, lastFocusType, 0, 0);
        }
    }

    /**
     * Writing the bounds into the layout params keeps them through later measure and layout
     * passes; for example, (10, 20, 110, 70) gives a 100×50 box at margins 10, 20.
     */
    protected void layoutFocusView(int l, int t, int r, int b) {
        focusLayoutParams.width = (r - l);
        focusLayoutParams.height = (b - t);
        focusLayoutParams.leftMargin = l;
        focusLayoutParams.topMargin = t;
        focusView.layout(l, t, r, b);
    }

    public abstract void bindActivity(Activity activity);

    /**
     * A null viewRect becomes an empty rectangle. When visible is true, visible is replaced by
     * whether this view itself shows on screen. For example, a screen rectangle (300, 200, 500,
     * 400) under an origin of (100, 50) becomes (200, 150, 400, 350).
     */
    public void updateFocusRect(Rect viewRect, boolean visible, FocusType type, int angleSize, int resId) {
        Rect globalRect = new Rect();
        if (viewRect != null) {
            globalRect.set(viewRect);
        }
        if (visible) {
            // convert from screen coordinates to this view's coordinates
            Rect rect = new Rect();
            visible = getGlobalVisibleRect(rect);
            globalRect.left -= rect.left;
            globalRect.right -= rect.left;
            globalRect.top -= rect.top;
            globalRect.bottom -= rect.top;
        }
        focusRect.set(globalRect);
        globalVisible = visible;
        currentFocusType = type;
        this.angleSize = angleSize;
        drawFocus(globalRect, visible, type, angleSize, resId);
    }

    protected abstract void drawFocus(Rect rect, boolean globalVisible, FocusType type, int angleSize, int resId);
    public abstract void bindContainer(ViewGroup container);

    public boolean isViewFocused(View view) {
        return view != null && getFocusedView() == view;
    }

    /**
     * Only re-reads the rectangle while the focused view has an animation attached, so calls cost
     * nothing otherwise.
     */
    public void refreshIfAnimating() {
        View rightShiftFocusView = getFocusedView();
        if (rightShiftFocusView != null && rightShiftFocusView.getAnimation() != null) {
            refreshFocus();
        }
    }

    public void updateFocusToView(View view) {
        Rect viewRect = new Rect();
        if (view != null) {
            boolean visible = view.getGlobalVisibleRect(viewRect);
            // When the view is off screen the rectangle is still processed, but visible stays
            // false and the highlight is drawn as hidden.
            if (visible) {
                // trim a one-pixel rounding excess of the scaled view
                int rectWidth = viewRect.width();
                int rectHeight = viewRect.height();
                int viewWidth = (int) (view.getWidth() * view.getScaleX());
                int viewHeight = (int) (view.getHeight() * view.getScaleY());
                // Example: a width of 100 at scale 1.1 truncates to 110, so a visible width of 111
                // is trimmed to 110; differences of 2 or more are left as they are.
                if (rectWidth != viewWidth && rectWidth - viewWidth == 1) {
                    viewRect.right -= 1;
                }
                if (rectHeight != viewHeight && rectHeight - viewHeight == 1) {
                    viewRect.bottom -= 1;
                }
            }

            // The dedicated focus_type tag wins over the general tag.
            Object objType = view.getTag(R.id.focus_type);
            FocusType type = FocusType.getFocusTypeByViewTag(objType == null ? view.getTag() : objType, defaultFocusType);
            int angleSize = 0;
            if (view instanceof RoundAngleView) {
                angleSize = ((RoundAngleView) view).getAngleSize();
            }
            // Explicit padding tags take precedence over background padding, and any side whose
            // tag is null is left unchanged; the flag must be a Boolean or the cast throws.
            if (view.getTag(R.id.focus_padding_used) != null && (boolean) view.getTag(R.id.focus_padding_used)) {
                Integer paddingLeft = (Integer) view.getTag(R.id.focus_padding_left);
                Integer paddingTop = (Integer) view.getTag(R.id.focus_padding_top);
                Integer paddingRight = (Integer) view.getTag(R.id.focus_padding_right);
                Integer paddingBottom = (Integer) view.getTag(R.id.focus_padding_bottom);
                if (paddingLeft != null) {
                    viewRect.left += paddingLeft;
                }
                if (paddingTop != null) {
                    viewRect.top += paddingTop;
                }
                if (paddingRight != null) {
                    viewRect.right -= paddingRight;
                }
                if (paddingBottom != null) {
                    viewRect.bottom -= paddingBottom;
                }
            } else {
                Drawable bg = view.getBackground();
                // A nine-patch background carries its own padding, so the highlight shrinks to the
                // content area; a state list is checked by its current drawable.
                if ((bg instanceof NinePatchDrawable) || (bg instanceof StateListDrawable && bg.getCurrent() instanceof NinePatchDrawable)) {
                    viewRect.left += view.getPaddingLeft();
                    viewRect.top += view.getPaddingTop();
                    viewRect.right -= view.getPaddingRight();
                    viewRect.bottom -= view.getPaddingBottom();
                }
            }
            int resId = 0;
            // Only CUSTOME views pass a drawable; every other type gets 0.
            if (type == FocusType.CUSTOME) {
                Integer tagResId = (Integer) view.getTag(R.id.focus_resource);
                if (tagResId != null) {
                    resId = tagResId;
                } else {
                    resId = defaultResourceId;
                }
            }
            updateFocusRect(viewRect, visible, type, angleSize, resId);
        } else {
            // A null view clears the highlight: empty rectangle, not visible, no type.
            updateFocusRect(viewRect, false, null, 0, 0);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // INVISIBLE keeps the layout space, unlike GONE.
        setVisibility(INVISIBLE);
    }

    protected void registerListeners() {
        // Removing first makes repeated calls safe against registering the same listeners twice.
        unregisterListeners();
        if (anchorView != null) {
            ViewTreeObserver vto = anchorView.getViewTreeObserver();
            vto.addOnGlobalFocusChangeListener(this);
            vto.addOnGlobalLayoutListener(this);
        }
    }

    protected void unregisterListeners() {
        if (anchorView != null) {
            ViewTreeObserver vto = anchorView.getViewTreeObserver();
            vto.removeOnGlobalFocusChangeListener(this);
            ViewUtil.removeOnGlobalLayoutListener(anchorView, this);
        }
    }

    public View getFocusedView() {
        if (focusedViewRef != null) {
            return focusedViewRef.get();
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listeners are tied to attachment so the view tree does not call back into a detached
        // view.
        registerListeners();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterListeners();
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        if (focusAutoMove) {
            lastRect = null;
            // For lists and spinners the selected child is highlighted. setFocusView re-enters
            // this method with that child, which then takes the else branch; a null selection
            // clears the highlight.
            if (newFocus instanceof AbsListView) {
                setFocusView(((AbsListView) newFocus).getSelectedView());
            } else if (newFocus instanceof AbsSpinner) {
                setFocusView(((AbsSpinner) newFocus).getSelectedView());
            } else {
                // A view is kept only if FocusViewUtil returns this view for it and it is not a
                // scroll container or adapter view; anything else clears the reference.
                if (newFocus != null && FocusViewUtil.findFocusViewOfContainer(newFocus) == this
                        && !(newFocus instanceof HorizontalScrollView)
                        && !(newFocus instanceof ScrollView)
                        && !(newFocus instanceof AdapterView)) {
                    focusedViewRef = new WeakReference<View>(newFocus);
                } else {
                    focusedViewRef = null;
                }
                refreshFocus();
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        // Every layout pass re-resolves focus from the parent's findFocus, so the highlight
        // follows views that moved without a focus change; a parent that is not a View is skipped.
        ViewParent pr = getParent();
        if (pr instanceof View) {
            View vv = ((View) pr).findFocus();
            onGlobalFocusChanged(getFocusedView(), vv);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change can move this view's screen origin, which changes the conversion in
        // updateFocusRect.
        refreshFocus();
    }

    public void setFocusAutoMove(boolean auto) {
        focusAutoMove = auto;
    }

    public void setFocusView(View target) {
        // Goes through the same path as real focus changes, so focusAutoMove also blocks manual
        // targeting.
        onGlobalFocusChanged(getFocusedView(), target);
    }

    /**
     * Measures to exactly the size stored by layoutFocusView once both dimensions are positive.
     */
    private class FocusPlaceholderView extends View {
        public FocusPlaceholderView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params == null || params.width <= 0 || params.height <= 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                setMeasuredDimension(
                        MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                );
            }
        }
    }
}
