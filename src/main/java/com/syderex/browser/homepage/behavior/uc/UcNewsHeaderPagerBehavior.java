/*
 * range is found during layout from the tabs' offset, and a change triggers a second pass so
 * onMeasureChild can add it to the header's height. Nested pre-scroll moves the header up before
 * the list scrolls. Nested scroll moves it down only by what the list left unconsumed. The
 * header's position is kept only as translationY, between -range and 0.
 */
package com.syderex.browser.homepage.behavior.uc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.syderex.browser.R;
import com.syderex.browser.activity.BrowserActivity;

/**
 * The home header (search box, logos, cards) over the news list. Scrolling the news list up first
 * slides the header up until the news tabs reach the top; scrolling down at the top of the list
 * brings it back. The header is measured taller than the screen by that range, so the news pager
 * fills the screen once the header is up.
 */
public class UcNewsHeaderPagerBehavior extends CoordinatorLayout.Behavior<View> {
    private static final long RESET_DURATION = 200L;

    private BrowserActivity activity;
    private View header;
    /**
     * Slide distance in pixels; it stays 0 until a layout finds visible tabs, and -range is the
     * lowest translationY allowed.
     */
    private int range;

    public UcNewsHeaderPagerBehavior() {
    }

    public UcNewsHeaderPagerBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMeasureChild(@NonNull CoordinatorLayout parent, @NonNull View child, int parentWidthMeasureSpec,
                                  int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // With no range yet the default measuring applies, which is why onLayoutChild requests
        // another layout once range is known.
        if (range <= 0) {
            return false;
        }
        // For example, a 2000 px tall parent with tabs at 600 px gives the header an exact height
        // of 2600 px.
        int height = View.MeasureSpec.getSize(parentHeightMeasureSpec) + range;
        parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed,
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY), heightUsed);
        return true;
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull final View child, int layoutDirection) {
        // The header is remembered for reset and onPause, so both do nothing before the first
        // layout.
        header = child;
        parent.onLayoutChild(child, layoutDirection);
        int newRange = topOfTabs(child);
        if (newRange != range) {
            range = newRange;
            // requestLayout is posted, not called here, because this runs inside a layout pass;
            // when the range stays the same no further layout is requested, which ends the cycle.
            child.post(new Runnable() {
                @Override
                public void run() {
                    child.requestLayout();
                }
            });
        }
        return true;
    }

    /**
     * Offset of the news tabs inside the header: how far the header can slide up.
     */
    private static int topOfTabs(View child) {
        View tabs = child.findViewById(R.id.id_uc_news_tab);
        if (tabs == null || tabs.getVisibility() != View.VISIBLE) {
            return 0;
        }
        int top = 0;
        View view = tabs;
        // getTop is relative to the direct parent only, so offsets are summed up to the header,
        // e.g. tabs at 40 inside a card at 560 give 600.
        while (view != child && view != null) {
            top += view.getTop();
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return top;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View directTarget,
                                       @NonNull View target, int axes, int type) {
        // Only vertical scrolls are taken; scrolls that are purely horizontal never move the
        // header.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View target,
                                  int dx, int dy, @NonNull int[] consumed, int type) {
        // The header takes upward motion first: with range 600, translation -500 and dy 300, next
        // is -600, 100 px are consumed and the list scrolls the remaining 200.
        if (dy > 0) {
            float current = child.getTranslationY();
            float next = Math.max(-range, current - dy);
            consumed[1] = (int) (current - next);
            child.setTranslationY(next);
        }
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type,
                               @NonNull int[] consumed) {
        // Downward motion reaches the header only after the list is back at its top, e.g.
        // translation -600 and dyUnconsumed -250 give -350, and -250 is added to consumed.
        if (dyUnconsumed < 0) {
            float current = child.getTranslationY();
            float next = Math.min(0, current - dyUnconsumed);
            consumed[1] += (int) (current - next);
            child.setTranslationY(next);
        }
    }

    /**
     * Brings the header back down.
     */
    public void reset() {
        if (header != null) {
            header.animate().translationY(0).setDuration(RESET_DURATION).start();
        }
    }

    /**
     * Ends a running reset at once, so the header is not left halfway while the screen is away.
     */
    public void onPause() {
        if (header != null) {
            header.animate().cancel();
            // A header that is fully up (-range) or fully down is left where it is; any position
            // in between is set to 0.
            if (header.getTranslationY() > -range && header.getTranslationY() < 0) {
                header.setTranslationY(0);
            }
        }
    }
}
