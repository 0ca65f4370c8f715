/*
 * Shows one browser tab as a card holding a screenshot thumbnail, a title and a close button, and
 * lets the user swipe the card sideways. bind stores the Tab and the TabPageListener, fills the
 * views and highlights the card if its tab is the current one in TabViewManager. onTouchEvent
 * passes down, move and up events to helpers that share the start point, page width,
 * VelocityTracker and dragging flag. A horizontal drag moves and fades the inner root view, and on
 * release the card either slides off and notifies the listener or springs back.
 */
package com.syderex.browser.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.config.AppConfig;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.tabview.Tab;
import com.syderex.browser.utils.DensityUtils;

public class TabPage extends RelativeLayout implements View.OnClickListener {
    private static final int ANIMATION_DURATION = 300;
    private static final int THUMBNAIL_WIDTH_DP = 125;

    private ImageView screenShotView;
    private TextView describeText;
    private View closeButton;
    private View rootView;
    private View tabLineView;
    private Tab tab;

    /**
     * Starts at 300 ms; a finished swipe shortens it and only a cancelled swipe restores it, so
     * the close-button animation uses whatever value was set last.
     */
    protected int animationDuration = ANIMATION_DURATION;

    private TabPageListener listener;


    public TabPage(Context context) {
        this(context, null);
    }

    public TabPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private float downX;
    private float downY;
    /**
     * Width captured at touch-down and used for the fade and the one-third distance check; if it
     * is zero the alpha division yields NaN or infinity.
     */
    private int pageWidth;

    private VelocityTracker velocityTracker;
    /**
     * Stays true from the first qualifying move until the finger lifts, so a later vertical wobble
     * does not stop the drag.
     */
    private boolean isDragging;

    private void onTouchDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();

        pageWidth = getWidth();

        // A new tracker is obtained on each down; onTouchMove treats a null tracker as no gesture
        // in progress.
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
    }

    /**
     * Fling speed bounds in pixels per second, read from ViewConfiguration in initViews.
     */
    private int maxVelocity, minVelocity;

    private boolean onTouchMove(MotionEvent event) {
        if (velocityTracker == null) {
            // No gesture is being tracked
            return super.onTouchEvent(event);
        }
        velocityTracker.addMovement(event);

        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        // A drag starts only when the horizontal offset passes the touch slop while the vertical
        // offset is still inside it, so mostly vertical moves never become drags.
        if (Math.abs(dx) > AppConfig.touchSlop && Math.abs(dy) < AppConfig.touchSlop) {
            isDragging = true;
            MotionEvent cancelEvent = MotionEvent.obtain(event);
            // The pointer index is shifted into the action's index bits; the resulting cancel
            // matches no case in onTouchEvent, so it reaches super.onTouchEvent and clears any
            // pressed state.
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (event.getActionIndex() << 8));
            onTouchEvent(cancelEvent);
        }
        if (isDragging) {
            // Keeps the parent from taking the gesture over while the card follows the finger.
            getParent().requestDisallowInterceptTouchEvent(true);
            rootView.setTranslationX(dx);
            // Fades to zero at half the page width: with pageWidth 1000 and dx 250 the alpha is 1
            // - 500/1000 = 0.5; clamping keeps it within 0..1 for larger drags.
            float alpha = 1 - Math.abs(dx) * 2 / pageWidth;
            alpha = Math.min(1f, alpha);
            alpha = Math.max(0f, alpha);
            rootView.setAlpha(alpha);
            return true;
        } else {
            getParent().requestDisallowInterceptTouchEvent(false);
            rootView.setTranslationX(0);
            rootView.setAlpha(1);
            return super.onTouchEvent(event);
        }
    }

    private void onTouchUp(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;

        // Movement inside the slop on both axes counts as a tap; this path returns before the
        // tracker is recycled or isDragging is cleared.
        if (velocityTracker == null || (Math.abs(dx) < AppConfig.touchSlop && Math.abs(dy) < AppConfig.touchSlop)) {
            // No swipe was tracked: treat it as a tap on the page
            listener.onPageClosed(TabPage.this);
            return;
        }

        // Passing 1000 makes the velocities come out in pixels per second, the same unit as
        // minVelocity and maxVelocity.
        velocityTracker.computeCurrentVelocity(1000); //单位px/s
        float velocityX = Math.abs(velocityTracker.getXVelocity());
        float velocityY = Math.abs(velocityTracker.getYVelocity());
        boolean isFinishing;
        boolean left = false;

        // Dragging past a third of the width finishes the swipe whatever the speed; pageWidth / 3
        // is integer division, so 1000 gives 333.
        if (Math.abs(dx) > pageWidth / 3) {
            isFinishing = true;
            if (dx > 0) {
                left = true;
            } else {
                left = false;
            }
        } else if (minVelocity <= velocityX && velocityX <= maxVelocity && velocityY < velocityX) {
            isFinishing = true;
            if (velocityTracker.getXVelocity() > 0) {
                left = true;
            } else {
                left = false;
            }
        } else {
            isFinishing = false;
        }

        if (isFinishing) {
            // Scales the duration by the distance left to cover: width 1000, dx 400 and a duration
            // of 300 give 600 / 1000 * 300 = 180 ms. Because the stored value is reused, repeated
            // swipes shrink it further.
            animationDuration = (int) ((getWidth() - Math.abs(dx)) / getWidth() * animationDuration);
           rootView
                    .animate()
                    .translationX(left ? pageWidth : -pageWidth)
                    .alpha(0.0f)
                    .setDuration(animationDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animationEnd) {
                            if (listener != null) {
                                // Runs only once the slide-out animation ends, so the listener
                                // sees the card already off screen.
                                listener.onPageOpened(TabPage.this);
                            }
                        }
                    });
        } else {
            animationDuration = ANIMATION_DURATION;
            rootView
                    .animate()
                    .translationX(0)
                    .alpha(1)
                    .setDuration(animationDuration)
                    .setListener(null);
        }

        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        // Resets the drag state so the next gesture starts fresh.
        isDragging = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                // Returning true on down is what makes the later move and up events of the gesture
                // arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                return onTouchMove(event);
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                // After the release is handled, up still falls through to super.onTouchEvent.
                break;
        }
        return super.onTouchEvent(event);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_multi_window, this);
        screenShotView = findViewById(R.id.screen_shot);
        describeText = findViewById(R.id.tv_describe);
        closeButton = findViewById(R.id.close);
        rootView = findViewById(R.id.multiwindow_root);
        tabLineView = findViewById(R.id.multi_tab_line);
        closeButton.setOnClickListener(this);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        minVelocity = configuration.getScaledMinimumFlingVelocity();
        // These bounds are read once, at construction.
        maxVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Needs a bound, non-null tab, because the tab is used without a null check; without a live
     * screenshot it shows the launcher icon and leaves the size as it was.
     */
    public void updateThumbnailScale(float thumbnailSacle) {
        Bitmap thumbnailBitmap = tab.getScreenshot();
        if (thumbnailBitmap != null && !thumbnailBitmap.isRecycled()) {
            Bitmap bitmap = Bitmap.createBitmap(thumbnailBitmap, 0, 0, thumbnailBitmap.getWidth(), thumbnailBitmap.getHeight());
            screenShotView.setImageBitmap(bitmap);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) screenShotView.getLayoutParams();
            params.width = DensityUtils.dp2px(getContext(), THUMBNAIL_WIDTH_DP);
            // Width is fixed at 125 dp and height follows the given ratio: at density 2 the width
            // is 250 px, and a ratio of 1.6 gives a height of 400 px.
            params.height = (int) (params.width * thumbnailSacle);
            screenShotView.setLayoutParams(params);
        } else {
            screenShotView.setImageResource(R.drawable.ic_launcher);
        }
    }

    public void bind(Tab tab, final TabPageListener listener, float thumbnailSacle, boolean isHorizontal) {
        this.tab = tab;
        this.listener = listener;
        String desc = null;
        Bitmap bitmap = null;
        // A null tab leaves both desc and bitmap null, so the card shows the launcher icon.
        if(tab != null){
            desc = tab.getTitle();
            bitmap = tab.getScreenshot();
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
            screenShotView.setImageBitmap(temp);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) screenShotView.getLayoutParams();
            params.width = DensityUtils.dp2px(getContext(), THUMBNAIL_WIDTH_DP);
            params.height = (int) (params.width * thumbnailSacle);
            screenShotView.setLayoutParams(params);
        } else {
            screenShotView.setImageResource(R.drawable.ic_launcher);
        }
        // An empty or null title leaves the previous text in place instead of clearing it.
        if (!TextUtils.isEmpty(desc)) {
            describeText.setText(desc);
        }
        updateBackground();
    }

    public Integer getTabId() {
        if (tab != null) {
            return tab.getId();
        }
        // With no tab bound the id is 0, and updateBackground compares that 0 against the current
        // tab id.
        return 0;
    }

    public void updateBackground() {
        // Only the card whose tab id equals TabViewManager's current tab gets the screen_shot_bg
        // drawable; every other card gets a transparent background.
        if (getTabId().intValue() == TabViewManager.getInstance().getCurrentTabId()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                screenShotView.setBackgroundDrawable(screenShotView.getResources().getDrawable(R.drawable.screen_shot_bg));
            } else {
                screenShotView.setBackground(screenShotView.getResources().getDrawable(R.drawable.screen_shot_bg));
            }
        } else {
            screenShotView.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        }
    }

    @Override
    public void onClick(View v) {
        // The close button slides the card to the right and, once the animation ends, makes the
        // same listener call as a finished swipe.
        if (v.getId() == R.id.close) {
            rootView
                    .animate()
                    .translationX(getWidth())
                    .alpha(0.0f)
                    .setDuration(animationDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animationEnd) {
                            if (listener != null) {
                                listener.onPageOpened(TabPage.this);
                            }
                        }
                    });
        }

    }
}
