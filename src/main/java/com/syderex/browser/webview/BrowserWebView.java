/*
 * Wraps a WebView subclass behind WebViewController, so most calls first check that the view
 * exists and has not been destroyed, and otherwise do nothing or return a default such as false,
 * 0, an empty string or null. Touch events pass through both an OnTouchListener and the subclass's
 * own onTouchEvent, each with its own down, move and up handling. These report pointer positions,
 * horizontal swipes for back and forward navigation, long presses and scroll direction to the
 * listeners given to the constructor. A Handler polls the scroll offset to report when a scroll
 * settles and when the page sits at the top. destroy() tears the view down and stops those polls,
 * and the subclass's destroy() sets the flag that the guards read.
 */
package com.syderex.browser.webview;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syderex.browser.callback.GestureListener;
import com.syderex.browser.callback.LoadListener;
import com.syderex.browser.callback.PointerListener;
import com.syderex.browser.callback.ScrollController;
import com.syderex.browser.callback.WebViewController;
import com.syderex.browser.config.AppConfig;
import com.syderex.browser.constants.BrowserConstants;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.utils.DensityUtils;
import com.syderex.browser.utils.LogUtils;

import java.util.Map;

public class BrowserWebView
        implements WebViewController
{
    /**
     * The wrapped view; it stays null with the no-argument constructor and is set back to null by
     * destroy(), after which every guarded method takes its default branch.
     */
    private WebView webView;

    /**
     * Listeners from the six-argument constructor; the touch handlers call them without null
     * checks, so all five must be non-null for a view that receives touches.
     */
    private PointerListener touchTracker;
    private ScrollController scrollCallback;
    private View.OnLongClickListener longClickListener;
    private GestureListener swipeHandler;
    private LoadListener pressHandler;
    /**
     * Static, so it is shared by all instances and holds the context of the most recently
     * constructed one.
     */
    private static Context appContext;

    /**
     * Set only by the WebView subclass's destroy(); once true it stays true and makes every guard
     * fail.
     */
    private boolean destroyed;

    /**
     * Last offset seen by the settle poll; it keeps its value between gestures, so if the page is
     * still at, say, 300 from the last settle, the next poll fires onScrollSettled on its first
     * read.
     */
    private int lastScrollY;
    /**
     * Scroll offset captured on each touch down, compared with the offset read 30 ms after touch
     * up.
     */
    private float downScrollY;

    /**
     * Text zoom percentage, kept so that loadUrl can reapply it after each load.
     */
    private int textZoom = 100;

    /**
     * Delays in milliseconds: settle poll interval, at-top poll interval, and wait after touch up
     * before the direction is compared.
     */
    private static final int SCROLL_POLL_DELAY = 10;
    private static final int TOP_CHECK_DELAY = 200;
    private static final int POST_SCROLL_DELAY = 30;

    /**
     * Message codes for the two poll loops run by scrollHandler.
     */
    private static final int MSG_SCROLL_CHECK = 1000;
    private static final int MSG_TOP_CHECK = 1001;

    /**
     * Value of ConfigManager's sliding setting that turns on full-width horizontal swipes for back
     * and forward.
     */
    public static final int MODE_SWIPE = 2;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates this object; a settle chain ends once two reads agree, while the at-top loop runs
     * until destroy() removes all messages.
     */
    private Handler scrollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // After teardown a message returns without rescheduling, which ends its loop.
            if (webView == null || BrowserWebView.this.destroyed) {
                return;
            }
            switch (msg.what) {
                case MSG_SCROLL_CHECK:
                    // This polls every SCROLL_POLL_DELAY ms until two reads agree, so
                    // onScrollSettled fires once, after the scroll has settled. For example, reads
                    // of 120, 300, 300 fire it on the third poll, about 30 ms after the first.
                    int newY = webView.getScrollY();
                    if (lastScrollY != newY) {
                        lastScrollY = newY;
                        scrollHandler.sendMessageDelayed(
                                scrollHandler.obtainMessage(MSG_SCROLL_CHECK),
                                SCROLL_POLL_DELAY);
                    } else {
                        scrollCallback.onScrollSettled();
                    }
                    break;
                case MSG_TOP_CHECK:
                    // At scroll position 0 this fires onAtTop on every 200 ms tick, not just
                    // once on arrival at the top.
                    if (webView.getScrollY() == 0 ) scrollCallback.onAtTop();
                    // Reschedules whatever the offset, so this loop keeps running from the
                    // constructor until destroy().
                    scrollHandler.sendMessageDelayed(
                            scrollHandler.obtainMessage(MSG_TOP_CHECK),
                            TOP_CHECK_DELAY);
                    break;
            }
        }

    }; //private handler to manage scroll callbacks

    /**
     * Reports to the scroll callback in which direction the page scrolled
     * since the last touch down.
     *
     * @return boolean indicating that a scroll notification has been sent
     */
    private boolean notifyScrollDirection(){
        // Once the view is gone or destroyed, no direction is reported and the result is false.
        if(webView == null || destroyed)
            return false;
        // Example: down at offset 200 and offset 450 after the wait reports onScrolledDown; equal
        // offsets report nothing and return false.
        if (webView.getScrollY() > downScrollY) {
            scrollCallback.onScrolledDown();
            return true;
        } else if (webView.getScrollY() < downScrollY) {
            scrollCallback.onScrolledUp();
            return true;
        }
        return false;
    }
    /**
     * Plain string concatenation; a null argument becomes the text "null", so concat("a", null)
     * gives "anull".
     */
    public static String concat(String a, String b)
    {
        return a + b;
    }
    /**
     * Touch state for the OnTouchListener path; the WebView subclass declares its own fields with
     * the same names, so the two paths track separately, and only downScrollY is written by both.
     */
    private float downX;
    private float downY;
    private long downTime;
    private boolean tapPending;
    private boolean canceled;
    private float lastX;
    private float lastY;

    /**
     * Leaves every field unset; with no view, each guarded method returns its default.
     */
    public BrowserWebView() {}

    /**
     * Records the down position, time and scroll offset, marks a possible long press and reports
     * the pointer. Returns false so the event still reaches the subclass's onTouchEvent.
     */
    private boolean handleTouchDown(MotionEvent evt){
        pressHandler.onLoad();
        lastX = evt.getX();
        lastY = evt.getY();
        tapPending = true;
        downTime = System.currentTimeMillis();
        downScrollY = webView.getScrollY();
        int[] coords = new int[2];
        webView.getLocationOnScreen(coords);
        // Only y is moved to screen coordinates, by adding the view's top on screen; x is passed
        // as the view-relative value.
        touchTracker.onPointer((evt.getX()),(evt.getY()+coords[1]));
        downX = evt.getX();
        downY = evt.getY();
        swipeHandler.onTouchDown(downX,downY);

        ConfigManager.getInstance().notifyHideIm();
        return false;
    }

    /**
     * Starts two checks after each up: the direction report after POST_SCROLL_DELAY and the settle
     * poll after SCROLL_POLL_DELAY, so a fling is reported only once its movement stops.
     */
    private boolean handleTouchUp(MotionEvent evt){
        long curr = System.currentTimeMillis();

        ThreadManager.postDelayed(new Runnable(){
            @Override
            public void run() {
                notifyScrollDirection();
            }
        }, POST_SCROLL_DELAY);
        scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(MSG_SCROLL_CHECK), SCROLL_POLL_DELAY);

        swipeHandler.onTouchUp(evt.getX(), evt.getY());
        // downX is zeroed only after onTouchUp has received the up coordinates.
        downX = 0L;
        // a press held for at least a second without moving is consumed as a long press
        if(!tapPending || curr - downTime < 1000L){
            tapPending = false;
            return false;
        }
        tapPending = false;
        // Returning true consumes the up in the listener, so the subclass's onTouchEvent never
        // receives it; for example, down at 0 ms and up at 1200 ms with no larger move ends here.
        return true;
    }

    /**
     * Reports the horizontal distance from the down point as a back swipe, then feeds the view a
     * cancel copy of the event so the page drops the gesture; the copy is recycled because
     * MotionEvent.obtain takes it from a pool.
     */
    private void swipeBack(MotionEvent evt){
        swipeHandler.onSwipeBack(Math.abs(evt.getX() - downX));
        MotionEvent cancelEvent = MotionEvent.obtain(evt);
        // The pointer index bits are kept beside ACTION_CANCEL; with one finger the index is 0, so
        // the action is plain ACTION_CANCEL, which the subclass's onTouchEvent hands to the
        // superclass.
        cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (evt.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
        webView.onTouchEvent(cancelEvent);
        cancelEvent.recycle();
    }

    /**
     * Same as swipeBack, reporting the distance as a forward swipe.
     */
    private void swipeForward(MotionEvent evt){
        swipeHandler.onSwipeForward(Math.abs(evt.getX() - downX));
        MotionEvent cancelEvent = MotionEvent.obtain(evt);
        cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (evt.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
        webView.onTouchEvent(cancelEvent);
        cancelEvent.recycle();
    }

    private boolean handleTouchMove(MotionEvent evt) {
        float currX = evt.getX();
        float currY = evt.getY();

        // A pending long press survives only while each move stays within the dip2px value for 5f
        // of the previous sample; lastX and lastY are updated below, so the test is against the
        // last move, not the down point.
        if(!(tapPending && Math.abs(lastX -currX) < DensityUtils.dip2px(webView.getContext(),5f) && Math.abs(lastY - currY) < DensityUtils.dip2px(webView.getContext(),5f))) {
            tapPending = false;
        }


        lastX = currX;
        lastY = currY;

        // Distances are measured from the down point, so once past the threshold every further
        // move repeats the swipe report with the larger distance.
        float deltaX = currX - downX;
        float deltaY = currY - downY;

        int swipeSetting = ConfigManager.getInstance().getSlidingBackForward();
        if(swipeSetting == MODE_SWIPE) {
            // Example: deltaX 150 and deltaY 40 count as a back swipe when SWIPE_MIN_DISTANCE is
            // below 150; deltaX 150 with deltaY 200 does not, because vertical motion dominates.
            if (deltaX > 0 && Math.abs(deltaX) > AppConfig.SWIPE_MIN_DISTANCE && Math.abs(deltaX) > Math.abs(deltaY)) {
                swipeBack(evt);
                return true;
            } else if ((deltaX < 0 && Math.abs(deltaX) > AppConfig.SWIPE_MIN_DISTANCE && Math.abs(deltaX) > Math.abs(deltaY)) &&
                    (TabViewManager.getInstance().getCurrentTab().canGoForward())) {
                swipeForward(evt);
                return true;
            }
        }else if (swipeSetting == BrowserConstants.SLIDING_MODE_EDGE){
            // swipes that start at the screen edges
            float left = AppConfig.EDGE_WIDTH;
            // In edge mode neither direction nor vertical motion is tested: any horizontal travel
            // beyond the minimum counts once the touch started within EDGE_WIDTH of the left edge.
            if (downX < left && Math.abs(deltaX) > AppConfig.SWIPE_MIN_DISTANCE){
                swipeBack(evt);
                return true;
            }else if ((webView.getWidth() - downX) < left && Math.abs(deltaX) > AppConfig.SWIPE_MIN_DISTANCE && (TabViewManager.getInstance().getCurrentTab().canGoForward())) {
                swipeForward(evt);
                return true;
            }
        }
        // Returning false lets the subclass's onTouchEvent process the same move.
        return false;

    }



    /**
     * Stores the listeners, builds the WebView subclass, attaches the long-click and touch
     * listeners and starts the at-top poll; scrollHandler already exists because field
     * initializers run before this body.
     */
    public BrowserWebView(final Context context, final ScrollController scrollController
            , final View.OnLongClickListener clickListener, final PointerListener pointerListener
    , final GestureListener gestureListener, final LoadListener load) {
        appContext = context;
        touchTracker = pointerListener;
        scrollCallback = scrollController;
        longClickListener = clickListener;
        swipeHandler = gestureListener;
        pressHandler = load;
        destroyed = false;
        // The subclass repeats the touch handling inside onTouchEvent, but hands unconsumed events
        // to WebView's own handling through super.onTouchEvent.
        webView = new WebView(context) {
            // These shadow the outer fields of the same names, so they hold only this path's
            // gesture.
            private float downX;
            private float downY;
            private long downTime;
            private float lastX;
            private float lastY;
            private boolean tapPending;

            @Override
            public void loadUrl(String url) {
                // A NullPointerException from the platform load is caught and dropped, so the call
                // returns without loading.
                try {
                    super.loadUrl(url);
                } catch (NullPointerException e) {
                }
            }

            private boolean handleTouchDown(MotionEvent evt){
                pressHandler.onLoad();
                lastX = evt.getX();
                lastY = evt.getY();
                tapPending = true;
                downTime = System.currentTimeMillis();
                // Writes the outer downScrollY, the one field shared with the listener path.
                downScrollY = webView.getScrollY();
                int[] coords = new int[2];
                webView.getLocationOnScreen(coords);
                touchTracker.onPointer((evt.getX()),(evt.getY()+coords[1]));
                downX = evt.getX();
                downY = evt.getY();
                swipeHandler.onTouchDown(downX,downY);

                ConfigManager.getInstance().notifyHideIm();

                // The inner handlers return the superclass's result, so the page still scrolls,
                // clicks and selects.
                return super.onTouchEvent(evt);
            }

            private boolean handleTouchUp(MotionEvent evt){
                long curr = System.currentTimeMillis();
                ThreadManager.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        notifyScrollDirection();
                    }
                }, POST_SCROLL_DELAY);

                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(MSG_SCROLL_CHECK), SCROLL_POLL_DELAY);

                swipeHandler.onTouchUp(evt.getX(), evt.getY());
                downX = 0L;
                // Same one-second long-press rule, using this path's own tapPending, which its own
                // move handler clears.
                if(!tapPending || curr - downTime < 1000L){
                    tapPending = false;
                    return super.onTouchEvent(evt);
                }
                tapPending = false;
                return true;
            }

            private void swipeBack(MotionEvent evt){
                swipeHandler.onSwipeBack(Math.abs(evt.getX() - downX));
                MotionEvent cancelEvent = MotionEvent.obtain(evt);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (evt.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                // Calls this subclass's onTouchEvent, which passes the cancel on to
                // super.onTouchEvent.
                onTouchEvent(cancelEvent);
                cancelEvent.recycle();
            }

            private void swipeForward(MotionEvent evt){
                swipeHandler.onSwipeForward(Math.abs(evt.getX() - downX));
                MotionEvent cancelEvent = MotionEvent.obtain(evt);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (evt.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                onTouchEvent(cancelEvent);
                cancelEvent.recycle();
            }

            private boolean handleTouchMove(MotionEvent evt) {
                float currX = evt.getX();
                float currY = evt.getY();

                if(!(tapPending && Math.abs(lastX -currX) < DensityUtils.dip2px(webView.getContext(),5f) && Math.abs(lastY - currY) < DensityUtils.dip2px(webView.getContext(),5f))) {
                    tapPending = false;
                }


                lastX = currX;
                lastY = currY;

                float deltaX = currX - downX;
                float deltaY = currY - downY;

                int swipeSetting = ConfigManager.getInstance().getSlidingBackForward();
                if(swipeSetting == MODE_SWIPE) {
                    if (deltaX > 0 && Math.abs(deltaX) > AppConfig.SWIPE_MIN_DISTANCE && Math.abs(deltaX) > Math.abs(deltaY)) {
                        swipeBack(evt);
                        return true;
                    } else if ((deltaX < 0 && Math.abs(deltaX) > AppConfig.SWIPE_MIN_DISTANCE && Math.abs(deltaX) > Math.abs(deltaY)) &&
                            (TabViewManager.getInstance().getCurrentTab().canGoForward())) {
                        swipeForward(evt);
                        return true;
                    }
                }else if (swipeSetting == BrowserConstants.SLIDING_MODE_EDGE){
                    float left = AppConfig.EDGE_WIDTH;
                    if (downX < left && Math.abs(deltaX) > AppConfig.SWIPE_MIN_DISTANCE){
                        swipeBack(evt);
                        return true;
                    }else if ((webView.getWidth() - downX) < left && Math.abs(deltaX) > AppConfig.SWIPE_MIN_DISTANCE && (TabViewManager.getInstance().getCurrentTab().canGoForward())) {
                        swipeForward(evt);
                        return true;
                    }
                }
                return super.onTouchEvent(evt);

            }

            @Override
            public boolean onTouchEvent(MotionEvent evt) {
                // getAction() includes the pointer index bits, so secondary-pointer events miss
                // these cases and go straight to WebView.
                switch (evt.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        return handleTouchDown(evt);
                    case MotionEvent.ACTION_UP:
                        return handleTouchUp(evt);
                    case MotionEvent.ACTION_MOVE:
                        return handleTouchMove(evt);
                }
                return super.onTouchEvent(evt);
            }

            @Override
            public void destroy() {
                // The flag is set even when a caller destroys the view from getWebView() directly,
                // so the wrapper's guards skip it afterwards.
                super.destroy();
                BrowserWebView.this.destroyed = true;
            }

            @Override
            public void setOverScrollMode(int mode) {
                // Any Throwable from the platform call is discarded and the method returns
                // normally.
                try {
                    super.setOverScrollMode(mode);
                } catch (Throwable e) {}
            }
        };
        // On Android onTouch runs first and onTouchEvent runs only when onTouch returns false, so
        // both handler sets see most events.
        webView.setOnLongClickListener(longClickListener);
        webView.setOnTouchListener(new View.OnTouchListener()
	{
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                        switch (ev.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                return handleTouchDown(ev);
                            case MotionEvent.ACTION_UP:
                                return handleTouchUp(ev);
                            case MotionEvent.ACTION_MOVE:
                                return handleTouchMove(ev);
                        }
                        return false;
                    }
        });
        webView.setAlwaysDrawnWithCacheEnabled(true);
        webView.setAnimationCacheEnabled(true);
        webView.setScrollbarFadingEnabled(true);
	// setAcceptThirdPartyCookies exists from API 21; on older versions the cookie setting is left
	// untouched.
	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
	{
		CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
	}
        // Starts the at-top loop, which runs until destroy().
        scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(MSG_TOP_CHECK), TOP_CHECK_DELAY);
    }

    @Override
    public void stopLoading() {
        // Guard used by most methods below: do nothing, or return a default, once the view is gone
        // or destroyed.
        if(webView != null && destroyed == false) {
            webView.stopLoading();
        }
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        if(webView != null && destroyed == false) {
            webView.setDownloadListener(listener);
        }

    }

    @Override
    public void removeJavascriptInterface(String name) {
        if(webView != null && destroyed == false) {
            webView.removeJavascriptInterface(name);
        }

    }

    @Override
    public void clearFormData() {
        if(webView != null && destroyed == false) {
            webView.clearFormData();
        }
    }

    @Override
    public void setWebViewClient(WebViewClient webViewClient) {
        if(webView != null && destroyed == false) {
            webView.setWebViewClient(webViewClient);
        }
    }

    @Override
    public boolean isAlive() {
        // Reads only the flag, so an instance from the no-argument constructor, which has no view,
        // still counts as alive.
        return destroyed == false;
    }

    @Override
    public boolean zoomOut() {
        if(webView != null && destroyed == false) {
            return webView.zoomOut();
        }
        return false;
    }

    @Override
    public String findAddress(String address) {
        // Static platform call, so it works with no live view.
        return WebView.findAddress(address);
    }

    @Override
    public void clearHistory() {
        if(webView != null && destroyed == false) {
            webView.clearHistory();
        }
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        if(webView != null && destroyed == false) {
            webView.clearCache(includeDiskFiles);
        }
    }

    @Override
    public int getContentHeight() {
        if(webView != null && destroyed == false) {
           return  webView.getContentHeight();
        }
        return 0;
    }

    @Override
    public void saveWebArchive(String filename) {
        if(webView != null && destroyed == false) {
            webView.saveWebArchive(filename);
        }
    }

    @Override
    public void goBack() {
        if(webView != null && destroyed == false) {
            webView.goBack();
        }
    }

    @Override
    public WebBackForwardList copyBackForwardList() {
        if(webView != null && destroyed == false) {
            return webView.copyBackForwardList();
        }
        // Null after teardown, so callers must check the result.
        return null;
    }

    @Override
    public void goForward() {
        if(webView != null && destroyed == false) {
            webView.goForward();
        }
    }

    /**
     * Returns the raw view with no guard; it is null after destroy().
     */
    @Override
    public View getWebView() {
        return webView;
    }

    @Override
    public void destroy() {
        if(webView != null && destroyed == false) {
            // Clearing the callback and all queued messages first keeps the scroll polls from
            // calling into a view being torn down.
            scrollCallback = null;
            scrollHandler.removeCallbacksAndMessages(null);
            ViewParent webParent = webView.getParent();
            // Detaches the view from its parent before destroy(), as WebView requires.
            if (webParent != null) {
                ((ViewGroup) webParent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            // Runs the subclass override, which sets destroyed.
            webView.destroy();
            // With the field null, a second destroy() does nothing.
            webView = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if(webView != null && destroyed == false) {
            return webView.dispatchKeyEvent(keyEvent);
        }
        return false;
    }

    @Override
    public void reload() {
        if(webView != null && destroyed == false) {
            webView.reload();
        }
    }

    @Override
    public void setTextZoom(int zoom) {
        if(webView != null && destroyed == false) {
            // The value is stored only while the view is alive, and later loads reapply it.
            textZoom = zoom;
            webView.getSettings().setTextZoom(textZoom);
        }
    }

    @Override
    public void loadUrlWithHeaders(String url, Map<String, String> headers) {
        if(webView != null && destroyed == false) {
            webView.loadUrl(url, headers);
        }
    }

    @Override
    public String getOriginalUrl() {
        if(webView != null && destroyed == false) {
           return  webView.getOriginalUrl();
        }
        // An empty string, not null, after teardown; getTitle and getUrl do the same.
        return "";
    }

    @Override
    public float getScale() {
        if(webView != null && destroyed == false) {
            return  webView.getScale();
        }
        return 0.0f;
    }

    @Override
    public String getTitle() {
        if(webView != null && destroyed == false) {
           return  webView.getTitle();
        }
        return "";
    }

    @Override
    public String getUrl() {
        if(webView != null && destroyed == false) {
            return  webView.getUrl();
        }
        return "";
    }

    @Override
    public void setBackgroundColor(int color) {
        if(webView != null && destroyed == false) {
            webView.setBackgroundColor(color);
        }
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        if(webView != null && destroyed == false) {
            webView.loadData(data, mimeType, encoding);
        }
    }

    @Override
    public WebSettings getSettings() {
        if(webView != null && destroyed == false) {
            return  webView.getSettings();
        }
        // Null after teardown, so callers must check before changing settings.
        return null;
    }

    @Override
    public boolean canGoBack() {
        if(webView != null && destroyed == false) {
            return  webView.canGoBack();
        }
        return false;
    }

    @Override
    public void evaluateCallbackJavascript(String callback, String argument) {
        if(webView != null && destroyed == false) {
            // The alive check runs on the calling thread; the script runs later in a task posted
            // through ThreadManager, and any Throwable thrown there is discarded.
            ThreadManager.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The argument is inserted as raw script text, so a string argument must
                        // carry its own quotes.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // For callback "cb" and argument "42", the evaluated script is cb(42).
                            webView.evaluateJavascript(callback + "(" + argument + ")", new android.webkit.ValueCallback() {
                                @Override
                                public void onReceiveValue(Object value) {
                                    LogUtils.info("evaluateCallbackJavascript","zonReceive:"+value.toString());
                                }
                            });
                        } else {
                            // Before KitKat the script runs through a javascript: URL and no
                            // result comes back.
                            webView.loadUrl("javascript:" + callback + "(" + argument + ")");
                        }
                    }catch (Throwable err){

                    }
                }
            });
        }
    }

    @Override
    public void loadUrl(String url) {
        if(webView != null && destroyed == false) {

            webView.loadUrl(url);
            // The stored text zoom is reapplied after each load starts.
            int zoomSize = textZoom;
            webView.getSettings().setTextZoom(zoomSize);
        }
    }

    @Override
    public void goBackOrForward(int steps) {
        if(webView != null && destroyed == false) {
            webView.goBackOrForward(steps);
        }
    }

    @Override
    public void clearMatches() {
        if(webView != null && destroyed == false) {
            webView.clearMatches();
        }
    }

    @Override
    public boolean canGoBackOrForward(int steps) {
        if(webView != null && destroyed == false) {
            return  webView.canGoBackOrForward(steps);
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(webView != null && destroyed == false) {
            return  webView.onKeyDown(keyCode,event);
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(webView != null && destroyed == false) {
            return  webView.onKeyUp(keyCode,event);
        }
        return false;
    }

    @Override
    public void onPause() {
        if(webView != null && destroyed == false) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        if(webView != null && destroyed == false) {
            webView.onResume();
        }
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        if(webView != null && destroyed == false) {
            webView.postUrl(url, postData);
        }
    }

    @Override
    public void documentHasImages(Message response) {
        if(webView != null && destroyed == false) {
            webView.documentHasImages(response);
        }
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if(webView != null && destroyed == false) {
            webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    @Override
    public void findAllAsync(String find) {
        if(webView != null && destroyed == false) {
            webView.findAllAsync(find);
        }
    }

    @Override
    public boolean zoomIn() {

        if(webView != null && destroyed == false) {
            return  webView.zoomIn();
        }
        return false;
    }

    @Override
    public void clearView() {
        if(webView != null && destroyed == false) {
            webView.clearView();
        }
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        if(webView != null && destroyed == false) {
            webView.addJavascriptInterface(object, name);
        }
    }

    @Override
    public boolean canGoForward() {
        if(webView != null && destroyed == false) {
            return  webView.canGoForward();
        }
        return false;
    }

    @Override
    public void setWebChromeClient(WebChromeClient webChromeClient) {
        if(webView != null && destroyed == false) {
            webView.setWebChromeClient(webChromeClient);
        }
    }

    @Override
    public void saveWebArchive(String basename, boolean autoname, ValueCallback<String> callback) {
        if(webView != null && destroyed == false) {
            webView.saveWebArchive(basename, autoname, callback);
        }
    }

}
