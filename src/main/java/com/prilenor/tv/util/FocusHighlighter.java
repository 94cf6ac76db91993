/*
 * Draws a TV-style focus highlight over a chosen view: it moves and sizes a focus overlay onto the
 * view's screen position, places a larger shadow overlay around it, copies the view's current
 * drawing into snapshotView, then animates the overlay up to a scale. Every public focus call
 * funnels into applyFocus with a different shadow flag, and clearFocus hides both overlays again.
 * setEnabled(true) must be called first, because enabled starts false and applyFocus returns at
 * once while it is false. Both overlays must carry FrameLayout.LayoutParams, or the casts in
 * applyFocus throw ClassCastException.
 */
package com.prilenor.tv.util;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prilenor.tv.R;

public class FocusHighlighter {
    private View focusView;

    private View shadowView;

    private ImageView snapshotView;

    /**
     * Default zoom, used unless the target view's tag is a Float.
     */
    private float focusScale = 1.15f;

    private boolean enabled = false;

    /**
     * The shadow reaches this many pixels beyond the focus overlay on each side; both paddings are
     * set from dp in the constructor.
     */
    private int paddingX = 0;

    private int paddingY = 0;

    /**
     * Kept as a field because the animation listener reads it when the animation starts, so an
     * applyFocus call made before that start changes the scale the shadow grows to.
     */
    private float targetScale;

    public FocusHighlighter(Context context, View focusView, View shadowView, ImageView snapshotView) {
        super();
        this.focusView = focusView;
        this.shadowView = shadowView;
        this.snapshotView = snapshotView;
        DisplayMetrics outMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        // 28 dp and 30 dp converted to pixels and truncated: at density 2.0 this gives paddingX 56
        // and paddingY 60.
        paddingX = (int) (28 * outMetrics.density);
        paddingY = (int) (30 * outMetrics.density);
    }

    // 设置焦点缩放比例
    public void setFocusScale(float focusScale) {
        this.focusScale = focusScale;
    }

    // 设置是否允许焦点移动
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // 移动焦点到指定选中框
    public void startSelectViewFocus(View selectView) {
        // Shows the shadow; the NoShadow variant below passes false and keeps it hidden.
        focusShadowed(selectView, true);
    }

    public void startSelectViewFocusNoShadow(View selectView) {
        focusShadowed(selectView, false);
    }

    // 移动焦点到指定选中框
    public void focus(View selectView, boolean startShadowFocus) {
        // Passes shadowed as false, so this path never shows the shadow.
        applyFocus(selectView, false, startShadowFocus);
    }

    // 移动焦点到指定选中框
    private void focusShadowed(View selectView, boolean startShadowFocus) {
        applyFocus(selectView, startShadowFocus, false);
    }

    private void applyFocus(final View selectView, final boolean shadowed, boolean startShadowFocus) {
        if (!enabled) {
            return;
        }
        // 安全判定
        if (selectView == null) {
            return;
        }
        targetScale = focusScale;
        // A per-view override: a Float tag of 1.2f replaces focusScale with 1.2, and a tag of any
        // other type is ignored.
        Object scale = selectView.getTag();
        if (scale instanceof Float) {
            targetScale = ((Float) scale).floatValue();
        }
        // Set before the size check, so clearFocus in the unmeasured case finds the overlay
        // selected and resets it.
        focusView.setSelected(true);
        int w = selectView.getMeasuredWidth();
        int h = selectView.getMeasuredHeight();
        // A view that has not been laid out measures 0 and clears the highlight instead of moving
        // it.
        if (w <= 0 || h <= 0) {
            clearFocus();
            // 没有测量
            return;
        }
        // 计算选中框X，Y位置
        int[] xy = new int[2];
        selectView.getLocationOnScreen(xy);
        int x = xy[0];
        int y = xy[1];

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) focusView.getLayoutParams();
        lp.width = w;
        lp.height = h;
        // Screen coordinates are used as parent-relative positions, so the overlays line up only
        // when their parent's origin is the screen origin.
        focusView.setX(x);
        focusView.setY(y);
        // Pivot at the centre so scaling grows evenly on all sides: a 200x100 view pivots at (100,
        // 50).
        focusView.setPivotX(lp.width / 2);
        focusView.setPivotY(lp.height / 2);
        FrameLayout.LayoutParams dp = (FrameLayout.LayoutParams) shadowView.getLayoutParams();
        // Example at density 2.0: a 200x100 overlay gets a 312x220 shadow placed 56 px left of and
        // 60 px above it.
        dp.width = lp.width + paddingX * 2;
        dp.height = lp.height + paddingY * 2;
        shadowView.setX(focusView.getX() - paddingX);
        shadowView.setY(focusView.getY() - paddingY);
        shadowView.setPivotX(dp.width / 2);
        shadowView.setPivotY(dp.height / 2);
        final View tv1 = selectView.findViewById(R.id.hide_textview);
        final View tv2 = selectView.findViewById(R.id.hide2_textview);
        // These child views are shown only while the snapshot is drawn and hidden again
        // afterwards, so the bitmap includes them while the live view does not.
        if (tv1 != null) {
            tv1.setVisibility(View.VISIBLE);
        }
        if (tv2 != null) {
            tv2.setVisibility(View.VISIBLE);
        }
        // 创建一个Bitmap，View中内容绘制到
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        selectView.draw(new Canvas(bitmap));
        snapshotView.setImageBitmap(bitmap);

        if (tv1 != null) {
            tv1.setVisibility(View.INVISIBLE);
        }
        if (tv2 != null) {
            tv2.setVisibility(View.INVISIBLE);
        }

        // View移动到焦点递增动画
        focusView.animate().scaleX(targetScale).scaleY(targetScale).setDuration(100).setInterpolator(new DecelerateInterpolator())
                // 有阴影和无阴影复用
                // 给定动画开始监听器，改变阴影的显示隐藏状态
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator paramAnimator) {
                        // The shadow is hidden first and shown again only when shadowed is set, so
                        // moving from a shadowed focus to an unshadowed one drops the old shadow.
                        focusView.setVisibility(View.VISIBLE);
                        shadowView.setVisibility(View.GONE);
                        if (shadowed) {
                            shadowView.setVisibility(View.VISIBLE);
                            shadowView.animate().scaleX(targetScale).scaleY(targetScale).setDuration(100).setInterpolator(new DecelerateInterpolator()).start();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator paramAnimator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator paramAnimator) {
                    }

                    @Override
                    public void onAnimationCancel(Animator paramAnimator) {
                    }
                }).start();

    }

    public void clearFocus() {

        // Both overlays are hidden on every call; selection is reset and animations cleared only
        // when the focus overlay was selected.
        focusView.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
        if (focusView != null && focusView.isSelected()) {
            focusView.setSelected(false);
            focusView.clearAnimation();
            shadowView.clearAnimation();
        }
    }

    public View getFocusView() {
        return focusView;
    }
}
