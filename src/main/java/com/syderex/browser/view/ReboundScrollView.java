/*
 * A ScrollView that lets its first child be dragged past the top or bottom edge by half the
 * finger's travel, then slides it back on release. Edge state is sampled on ACTION_DOWN. While
 * neither edge holds, it is sampled again on each move and the start point is reset, so the
 * stretch counts only from where an edge was reached. originalRect is captured on every onLayout
 * and is the position the child is offset from and returned to. Without a child, touches pass
 * straight through.
 */
package com.syderex.browser.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class ReboundScrollView extends ScrollView {

    private static final String TAG = "ElasticScrollView";

    private static final float DAMPING_FACTOR = 0.5f;
    private static final int ANIMATION_DURATION = 300;

    private Rect originalRect = new Rect();
    private boolean atTop = false;
    private boolean atBottom = false;
    private boolean moved = false;
    private float startY;
    private View child;

    public ReboundScrollView(Context context) {
        super(context);
    }

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Also true when the child is shorter than the view height plus the scroll offset. Example: a
     * child of 800px in a 1000px view is both at top and at bottom, so it can be dragged either
     * way.
     */
    private boolean isAtTop() {
        return getScrollY() == 0 || child.getHeight() < getHeight() + getScrollY();
    }

    private boolean isAtBottom() {
        return child.getHeight() <= getHeight() + getScrollY();
    }

    /**
     * Missing layout params default to match_parent × wrap_content. The height is exact only when
     * a positive height is set; otherwise it is unspecified, so the child measures its full
     * content.
     */
    private void measureChild(View child) {
        ViewGroup.LayoutParams childLayoutParams = child.getLayoutParams();
        if (childLayoutParams == null) {
            childLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthMS = ViewGroup.getChildMeasureSpec(0, 0, childLayoutParams.width);
        int childHeightMS;
        if (childLayoutParams.height > 0) {
            childHeightMS = View.MeasureSpec.makeMeasureSpec(childLayoutParams.height, View.MeasureSpec.EXACTLY);
        } else {
            childHeightMS = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthMS, childHeightMS);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(child == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:  // 手指按下时记录必要数据,纵坐标
                atTop = isAtTop();
                atBottom = isAtBottom();
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The child is laid back at originalRect at once. The animation deltas make it
                // appear to start at its dragged top and slide back. With originalRect.top at 0, a
                // child dragged to 60 slides from 60 to 0 over 300ms. Clearing the flags makes the
                // next gesture sample the edges again.
                if(moved) {  // 往回移动动画
                    TranslateAnimation animation = new TranslateAnimation(
                            0, 0, child.getTop(), originalRect.top
                    );
                    animation.setDuration(ANIMATION_DURATION);
                    child.startAnimation(animation);

                    child.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);

                    atTop = false;
                    atBottom = false;
                    moved = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!atTop && !atBottom) {  // 滑到顶部或底部再开始计算
                    startY = ev.getY();
                    atTop = isAtTop();
                    atBottom = isAtBottom();
                } else {
                    // Example: start 100, finger at 181, at top: scrolledY is 81. The compound
                    // multiply casts back to int, giving 40, so the child is laid 40px lower.
                    int scrolledY = (int) (ev.getY() - startY);
                    boolean pullingDown = atTop && scrolledY > 0;
                    boolean pullingUp = atBottom && scrolledY < 0;
                    boolean shouldMove = pullingDown || pullingUp || (atBottom && atTop);
                    if (shouldMove) {
                        scrolledY *= DAMPING_FACTOR;
                        child.layout(originalRect.left, originalRect.top + scrolledY, originalRect.right, originalRect.bottom + scrolledY);
                        moved = true;
                    }
                }
                break;
        }
        // Every event still reaches ScrollView, so normal scrolling runs alongside the offset.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            // Only the first child is tracked, and it is measured here so it has a size before the
            // first layout.
            child = getChildAt(0);
            // 计算子项的宽和高
            measureChild(child);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(child == null) {
            return;
        }
        originalRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
    }
}
