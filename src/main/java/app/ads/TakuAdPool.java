/*
 * Keeps one native-ad pool per slot key, loads up to three ads through the AnyThink native SDK,
 * splices them into news lists at fixed positions and renders each ad into a list row's container.
 * Control runs from mixWithAds to fillPool and makeAdRequest, then through an SDK callback to
 * drainAds or onBatchFailed, and on to the BatchListener. fetchingIndex marks the next unused ad,
 * while ready, loading and lastLoadTime decide whether a new request may start. bindAd renders
 * express and self-render ads and caches each built view per ad, so recycled rows reattach it.
 * Used ads, the loader and the caches are released only by destroy, which release calls.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.anythink.core.api.ATAdAppInfo;
import com.anythink.core.api.ATAdCreateConfig;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdMultipleLoadedListener;
import com.anythink.core.api.ATRequestingInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.IATThirdPartyMaterial;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeMaterial;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.api.NativeAd;
import com.bumptech.glide.Glide;
import com.syderex.browser.ForEverApp;
import com.syderex.browser.R;
import com.syderex.browser.config.AppConfig;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.model.bean.FeedItem;
import com.syderex.browser.model.bean.KjNewsArticle;
import com.syderex.browser.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Taku 信息流原生广告池：每个 slotKey 复用一个实例，
 * 预取广告并按固定间隔插入资讯列表，支持模板与自渲染两种广告。
 */
public class TakuAdPool {

    private static final String LOG_TAG = "TakuFeed";

    /**
     * One pool per slot key; this map is read and written only inside getInstance and release,
     * which both lock on the class.
     */
    private static final Map<String, TakuAdPool> instances = new HashMap<>();

    /** 池中最多保留的广告数，也是单次请求的目标数 */
    private static final int PREFETCH_COUNT = 3;
    /** 剩余未用广告不多于此数时追加请求 */
    private static final int APPEND_THRESHOLD = 2;
    /** 请求失败或无广告后的退避时长 */
    private static final long BACKOFF_MS = 30_000L;

    // ---------------------------------------------------------------------------------
    //  静态池: slotKey -> TakuAdPool
    // ---------------------------------------------------------------------------------

    public static synchronized TakuAdPool getInstance(String slotKey) {
        // The pool is created lazily on the first call for a key, and every later call with that
        // key returns the same instance until release removes it.
        TakuAdPool instance = instances.get(slotKey);
        if (instance == null) {
            instance = new TakuAdPool();
            instances.put(slotKey, instance);
        }
        return instance;
    }

    public static synchronized void release(String slotKey) {
        // The entry is removed before destroy runs, so a later getInstance with the same key
        // builds a fresh pool with no loader, no caches and no backoff time.
        TakuAdPool instance = instances.remove(slotKey);
        if (instance != null) instance.destroy();
    }

    /**
     * Network firm id tested in updateChoiceBadge: only ads from this id may show the loaded
     * AdChoice icon in place of the ad_flag label.
     */
    private static final int FIRM_ID_SELF_RENDER = 95;
    /** 首个广告位之后每隔多少条资讯插一条广告 */
    private static final int CYCLE_LENGTH = 6;
    /** 第一个广告位（资讯序号） */
    private static final int FIRST_SLOT = 3;

    /**
     * Holds at most PREFETCH_COUNT ads in load order. Entries before fetchingIndex are already in
     * FeedItems and the rest are unused. Adds and clears happen inside synchronized (pool).
     */
    private final List<NativeAd> pool = new ArrayList<>();

    /** 模板广告已渲染出的视图 */
    private final Map<NativeAd, View> expressViews = new HashMap<>();
    /** 已执行过 renderAdContainer 的模板广告 */
    private final Set<NativeAd> boundAds = new HashSet<>();
    /** 自渲染广告已 prepare 完成的视图 */
    private final Map<NativeAd, View> selfRenderViews = new HashMap<>();

    /**
     * Built on the first fillPool that reaches the request and reused by every later request; only
     * destroy sets it back to null.
     */
    private ATNative nativeLoader;

    /** pool 中下一个待插入广告的下标 */
    private int fetchingIndex = 0;

    /** 池中是否还有可用广告 */
    private boolean ready = false;

    /**
     * Called after every batch, whether it succeeded or failed; destroy sets it to null.
     */
    private BatchListener listener;

    /** 已移出 pool、待 destroy 时统一释放的广告 */
    private final List<NativeAd> overflowAds = new ArrayList<>();

    /** 上次无可用广告结束请求的时间，用于退避；0 表示不退避 */
    private long lastLoadTime = 0;

    /** 是否正在请求 SDK */
    private boolean loading = false;

    // ---------------------------------------------------------------------------------
    //  主流程
    // ---------------------------------------------------------------------------------

    public void requestAds() {
        // A full refill, so it is dropped during the backoff window and while unused ads remain
        // with ready set.
        fillPool(false);
    }

    /**
     * 向 SDK 请求广告，结果由 {@link #drainAds(String)} 放入 pool。
     *
     * @param append true=剩余广告不多时追加请求（先移出已用广告）；false=整池重新请求（受退避限制）
     */
    public void fillPool(boolean append) {
        // A request in flight blocks both modes. loading is cleared only in onBatchFinished,
        // onBatchFailed and destroy.
        if (loading) return;
        if (append) {
            int remaining = pool.size() - fetchingIndex;
            // Append goes ahead only with one or two unused ads left. Zero is handled by the full
            // refill in mixWithAds, and three or more is still enough.
            if (remaining <= 0 || remaining > APPEND_THRESHOLD) return;
            synchronized (pool) {
                if (fetchingIndex > 0) {
                    // Used ads are parked in overflowAds instead of being destroyed, because
                    // FeedItems already handed to the list still hold them. They are released only
                    // in destroy(). Example: size 3 with fetchingIndex 2 leaves one unused ad at
                    // index 0, and drainAds can add up to two more.
                    overflowAds.addAll(pool.subList(0, fetchingIndex));
                    pool.subList(0, fetchingIndex).clear();
                    fetchingIndex = 0;
                }
            }
        } else {
            // Backoff: after a batch that ended with no unused ad, or after any failure, a full
            // refill within 30 s returns early, and lastLoadTime 0 turns this off. Example: a
            // failure at t=100 000 ms and a call at t=120 000 ms give 20 000 < 30 000, so nothing
            // is requested.
            long now = System.currentTimeMillis();
            long last = lastLoadTime;
            if (last > 0 && now - last < BACKOFF_MS) return;
            // A full refill is also skipped while unused ads remain, so only an exhausted or
            // not-ready pool gets replaced.
            if (ready && fetchingIndex < pool.size()) return;
            // Every ad still in the pool, used or not, moves to overflowAds instead of being
            // destroyed, and indexing restarts at 0 for the new batch.
            ready = false;
            fetchingIndex = 0;
            synchronized (pool) { overflowAds.addAll(pool); pool.clear(); }
        }
        loading = true;
        // The loader is built with the application context, not the Activity of the list that
        // shows the ads.
        Context ctx = ForEverApp.getAppContext();
        if (nativeLoader == null) {
            // Multiton mode is set on the loader. The single-ad and multiple-ad callbacks both
            // lead to drainAds, which pulls whatever ads the loader holds.
            ATAdCreateConfig config = new ATAdCreateConfig.Builder().setMultiton(true).build();
            nativeLoader = new ATNative(ctx, "YOUR_TAKU_PLACEMENT_ID",
                    new ATNativeNetworkListener() {
                        @Override public void onNativeAdLoadFail(AdError error) {
                            LogUtils.log("devlog", LOG_TAG + " onNativeAdLoadFail: "
                                    + (error != null ? (error.getCode() + "-" + error.getDesc()) : "null"));
                            // A failure starts the backoff even when unused ads are still in the
                            // pool.
                            onBatchFailed();
                        }
                        @Override public void onNativeAdLoaded()
                        {
                            drainAds("single");
                        }
                    }, config);
            nativeLoader.setAdMultipleLoadedListener(new ATAdMultipleLoadedListener() {
                @Override
                public void onAdMultipleLoaded(ATRequestingInfo info) {
                    drainAds("multiple");
                }
            });
        }
        LogUtils.log("devlog", LOG_TAG + " makeAdRequest start, append=" + append
                + " want=" + PREFETCH_COUNT);
        // The request returns at once; the pool changes only when a callback later runs drainAds
        // or onBatchFailed.
        nativeLoader.makeAdRequest();
    }

    /**
     * 从 SDK 取出已加载的广告放入 pool，直到 pool 满 PREFETCH_COUNT 张或 SDK 无更多广告。
     */
    private void drainAds(String src) {
        int n = 0;
        if (nativeLoader != null) {
            // The loop stops at three ads in total, so an append with one unused ad left adds at
            // most two. If a second callback arrives once the pool is full, nothing is added but
            // the batch is still ended and the listener is called again.
            while (pool.size() < PREFETCH_COUNT) {
                NativeAd ad = nativeLoader.getNativeAd();
                // A null from getNativeAd means the loader has no further cached ads, so this
                // batch ends.
                if (ad == null) break;
                synchronized (pool) {
                    pool.add(ad);
                    n++;
                }
            }
        }
        LogUtils.log("devlog", LOG_TAG + " drainAds(" + src + ") got=" + n + " poolSize=" + pool.size());
        onBatchFinished();
    }

    private void onBatchFinished() {
        loading = false;
        // ready is true only when an ad after fetchingIndex is still unused. Such a success clears
        // the backoff; a batch that leaves nothing unused starts it from now.
        ready = fetchingIndex < pool.size();
        lastLoadTime = ready ? 0 : System.currentTimeMillis();
        LogUtils.log("devlog", LOG_TAG + " batch done, loaded=" + ready
                + " poolSize=" + pool.size());
        // The listener fires whether or not ads arrived, so callers should check hasReadyAd rather
        // than assume new ads.
        if (listener != null) listener.onBatchDone();
    }

    private void onBatchFailed() {
        loading = false;
        // Unused ads kept from before stay usable after a failure, but lastLoadTime is still set,
        // so full refills wait for the backoff.
        ready = fetchingIndex < pool.size();
        lastLoadTime = System.currentTimeMillis();
        LogUtils.log("devlog", LOG_TAG + " batch done(fail), poolSize=" + pool.size()
                + ", backoff " + BACKOFF_MS + "ms");
        if (listener != null) listener.onBatchDone();
    }

    // ---------------------------------------------------------------------------------
    //  生命周期
    // ---------------------------------------------------------------------------------

    public void pauseAll() {
        // Only ads still in pool get onPause; ads moved to overflowAds receive neither pause nor
        // resume. Each SDK exception is swallowed, so one ad cannot stop the loop.
        synchronized (pool) {
            for (NativeAd ad : pool) {
                if (ad != null) {
                    try { ad.onPause(); } catch (Throwable e) { /* ignore */ }
                }
            }
        }
    }

    public void resumeAll() {
        synchronized (pool) {
            for (NativeAd ad : pool) {
                if (ad != null) {
                    try { ad.onResume(); } catch (Throwable e) { /* ignore */ }
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------
    //  Listener
    // ---------------------------------------------------------------------------------

    public interface BatchListener {
        void onBatchDone();
    }

    public void setListener(BatchListener listener) {
        this.listener = listener;
    }

    // ---------------------------------------------------------------------------------
    //  RecyclerView Adapter 集成点
    // ---------------------------------------------------------------------------------

    /**
     * 把广告渲染进 adContainer；ad 为 null 时隐藏容器。
     */
    public void bindAd(NativeAd ad, ViewGroup adContainer) {
        if (ad == null) {
            // A row with no ad only has its container collapsed; any child views already in it are
            // left in place.
            adContainer.setVisibility(View.GONE);
            return;
        }
        // Express ads are rendered with no custom layout, while self-render ads get the app's own
        // layout filled from their material fields.
        boolean isExpress = ad.isNativeExpress();
        logBind(ad, isExpress);
        if (isExpress) showExpressAd(ad, adContainer);
        else showSelfRenderAd(ad, adContainer);
    }

    /**
     * 释放 pool、待释放广告、SDK 加载器及渲染缓存。
     */
    public void destroy() {
        List<NativeAd> all = new ArrayList<>();
        // Pool and overflow ads are gathered into one list first, so the SDK destroy calls run
        // outside the pool lock; an exception from one ad does not stop the rest.
        synchronized (pool) { all.addAll(pool); pool.clear(); }
        all.addAll(overflowAds);
        overflowAds.clear();
        for (NativeAd ad : all) {
            if (ad != null) {
                try { ad.destory(); } catch (Throwable ignored) { /* ignore */ }
            }
        }
        if (nativeLoader != null) {
            // The loader is destroyed and dropped, so the next fillPool builds a new loader with
            // new listeners.
            try { nativeLoader.destroyAd(); } catch (Throwable ignored) { /* ignore */ }
            nativeLoader = null;
        }
        // The cached views are only removed from the maps; views still attached to list rows stay
        // there.
        expressViews.clear();
        boundAds.clear();
        selfRenderViews.clear();
        listener = null;
        // lastLoadTime is not reset, so a backoff in progress still applies if this same instance
        // is used again.
        ready = false;
        loading = false;
        fetchingIndex = 0;
    }

    // ---------------------------------------------------------------------------------
    //  列表混排 (mixWithAds / hasReadyAd / isLoading)
    // ---------------------------------------------------------------------------------

    /**
     * 把资讯转换为 FeedItem，并在广告位上依次插入 pool 中的广告；
     * 广告用完或所剩不多时触发新的请求。
     *
     * @param kjNewsItems 资讯列表
     * @param startIndex  列表中已有的资讯数量
     */
    public List<FeedItem> mixWithAds(List<KjNewsArticle> kjNewsItems, int startIndex) {
        List<FeedItem> items = new ArrayList<>();
        // Ads are placed only when at least one unused ad exists; otherwise the news passes
        // through unchanged and a load is started.
        if (!pool.isEmpty() && fetchingIndex < pool.size()) {
            for (int i = 0; i < kjNewsItems.size(); i++) {
                items.add(FeedItem.Companion.ofNews(kjNewsItems.get(i)));
                // startIndex is incremented before the slot test, so it is the 1-based position of
                // the news item just added. Example: startIndex 5 and six articles give positions
                // 6 to 11; position 9 is a slot, so one ad follows the fourth article of this
                // batch.
                startIndex++;
                // Slots reached after the unused ads run out stay empty in the returned list; ads
                // that arrive later are used only in later calls.
                if (isAdSlot(startIndex) && fetchingIndex < pool.size()) {
                    NativeAd ad = pool.get(fetchingIndex);
                    items.add(FeedItem.Companion.ofNativeAd(ad));
                    fetchingIndex++;
                }
            }
            // Example with three pooled ads: fetchingIndex 3 leaves 0 and starts a full refill,
            // fetchingIndex 1 or 2 leaves 2 or 1 and starts an append, and fetchingIndex 0
            // requests nothing.
            int remaining = pool.size() - fetchingIndex;
            if (remaining <= 0) {
                ready = false;
                fillPool(false);
            } else if (remaining <= APPEND_THRESHOLD) {
                fillPool(true);
            }
            return items;
        }
        for (int i = 0; i < kjNewsItems.size(); i++) {
            items.add(FeedItem.Companion.ofNews(kjNewsItems.get(i)));
        }
        // Nothing new starts while a request is in flight, and requestAds can still be dropped by
        // the backoff.
        if (!loading) {
            ready = false;
            requestAds();
        }
        return items;
    }

    public boolean hasReadyAd() {
        // Both tests are needed because ready changes only at batch ends and in mixWithAds, while
        // fetchingIndex advances with every ad placed.
        return ready && fetchingIndex < pool.size();
    }

    public boolean isLoading() {
        return loading;
    }

    /** 第 FIRST_SLOT 条之后，每隔 CYCLE_LENGTH 条资讯一个广告位 */
    private boolean isAdSlot(int position) {
        // With FIRST_SLOT 3 and CYCLE_LENGTH 6 the slots are positions 3, 9, 15, 21 and so on;
        // position 6 fails because (6 - 3) % 6 is 3. && binds tighter than ||, so the modulo test
        // applies only past position 3.
        return position == FIRST_SLOT
                || position > FIRST_SLOT && (position - FIRST_SLOT) % CYCLE_LENGTH == 0;
    }

    // ---------------------------------------------------------------------------------
    //  渲染
    // ---------------------------------------------------------------------------------
    private void showExpressAd(NativeAd ad, ViewGroup adContainer) {
        View expressView = expressViews.get(ad);
        // A cached express view is reused on rebinding. It is first detached from its previous row
        // because a view can have only one parent, and addView would throw otherwise.
        if (expressView != null) {
            if (expressView.getParent() instanceof ViewGroup) {
                ((ViewGroup) expressView.getParent()).removeView(expressView);
            }
            adContainer.removeAllViews();
            adContainer.addView(expressView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            adContainer.setVisibility(View.VISIBLE);
            return;
        }
        // first show
        adContainer.removeAllViews();
        // First showing: the container is cleared and shown empty, and rendering runs later from
        // the container's message queue.
        adContainer.setVisibility(View.VISIBLE);
        ad.setNativeEventListener(new ATNativeEventListener() {
            @Override public void onAdClicked(ATNativeAdView v, ATAdInfo ai) {
                LogUtils.log("devlog", LOG_TAG + " onAdClicked");
            }
            @Override public void onAdImpressed(ATNativeAdView v, ATAdInfo ai) {
                LogUtils.log("devlog", LOG_TAG + " onAdImpressed");
            }
            @Override public void onAdVideoStart(ATNativeAdView v) {}
            @Override public void onAdVideoProgress(ATNativeAdView v, int p) {}
            @Override public void onAdVideoEnd(ATNativeAdView v) {}
        });
        // If this ad is bound again before the runnable fires, a second runnable is queued, but
        // only the first one renders.
        adContainer.post(new Runnable() {
            @Override public void run() {
                attachExpressView(ad, adContainer);
            }
        });
    }

    /**
     * 为模板广告创建 ATNativeAdView 并渲染，每条广告只执行一次；失败时隐藏容器。
     */
    private void attachExpressView(NativeAd ad, ViewGroup adContainer) {
        // boundAds.add returns false for an ad already rendered or being rendered, so
        // renderAdContainer runs once per ad.
        if (!boundAds.add(ad)) return;
        try {
            Context ctx = adContainer.getContext();
            ATNativeAdView atView = new ATNativeAdView(ctx);
            // With a null custom view the SDK fills atView on its own.
            ad.renderAdContainer(atView, null);
            // The view is cached before attaching. If a newer bind has already filled the
            // container, atView stays only in the cache and appears the next time this ad is
            // bound.
            expressViews.put(ad, atView);
            // 容器为空时才挂载
            if (adContainer.getChildCount() == 0) {
                if (atView.getParent() instanceof ViewGroup)
                    ((ViewGroup) atView.getParent()).removeView(atView);
                adContainer.addView(atView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            adContainer.setVisibility(View.VISIBLE);
        } catch (Throwable e) {
            // Dropping the ad from boundAds lets a later bind try the render again.
            boundAds.remove(ad);
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 自渲染广告：填充标题、来源、图片/媒体视图和应用信息，再交给 SDK prepare。
     */
    private void showSelfRenderAd(NativeAd ad, ViewGroup adContainer) {
        View cachedView = selfRenderViews.get(ad);
        // The cached path reapplies the theme and the badge state because night mode may have
        // changed since the view was built.
        if (cachedView != null) {
            if (cachedView.getParent() instanceof ViewGroup) {
                ((ViewGroup) cachedView.getParent()).removeView(cachedView);
            }
            adContainer.removeAllViews();
            adContainer.addView(cachedView);
            adContainer.setVisibility(View.VISIBLE);
            applyNightTheme(cachedView);
            updateChoiceBadge(cachedView, firmIdOf(ad));
            return;
        }
        // first show
        adContainer.removeAllViews();
        Context ctx = adContainer.getContext();
        Activity activity = findActivity(ctx);
        // Without an Activity in the context chain the ad is not shown.
        if (activity == null) {
            adContainer.setVisibility(View.GONE);
            return;
        }
        adContainer.setVisibility(View.VISIBLE);
        ATNativeAdView atView = new ATNativeAdView(ctx);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // attachToRoot false means atView only supplies layout parameters here; the view is passed
        // to renderAdContainer below.
        View customView = inflater.inflate(R.layout.ucnews_feed_ad_selfrender_taku, atView, false);

        FrameLayout imageArea = customView.findViewById(R.id.ad_image);
        TextView title = customView.findViewById(R.id.ad_title);
        TextView descHolder = customView.findViewById(R.id.ad_source);
        TextView advText = customView.findViewById(R.id.ad_compliance);

        ATNativeMaterial mat = ad.getAdMaterial();
        // With no material the row is hidden and nothing is cached, so the next bind tries again
        // from the start.
        if (mat == null) {
            adContainer.setVisibility(View.GONE);
            return;
        }
        String matTitle = mat.getTitle();
        String descText = mat.getDescriptionText();
        // 标题取标题与描述中较长的一个
        String titleStr = longerOf(matTitle, descText);
        // Example: title "Sale" and description "Big summer sale today" show the description as
        // the title; when the lengths are equal the title wins.
        title.setText(titleStr);
        // 来源依次取 adFrom、广告主名、应用名，都无效时取标题与描述中较短的一个
        String sourceStr = mat.getAdFrom();
        // isNonNumericText rejects null, empty and all-digit values, so an adFrom of "12345" falls
        // through to the advertiser name.
        if (!isNonNumericText(sourceStr)) sourceStr = mat.getAdvertiserName();
        if (!isNonNumericText(sourceStr)) {
            ATAdAppInfo sourceApp = mat.getAdAppInfo();
            sourceStr = sourceApp != null ? sourceApp.getAppName() : null;
        }
        if (!isNonNumericText(sourceStr)) sourceStr = shorterOf(matTitle, descText);
        // A source equal to the title is blanked. Example: title "Foo", an empty description and
        // no valid source make shorterOf return "Foo" as well, so the source line is emptied.
        descHolder.setText(TextUtils.equals(sourceStr, titleStr)
                ? null : sourceStr);

        // 有 AdChoice 图标时加载并打 tag，供 updateChoiceBadge 判断
        ImageView flagIcon = customView.findViewById(R.id.ad_flag_icon);
        if (flagIcon != null) {
            String adChoiceUrl = mat.getAdChoiceIconUrl();
            if (!TextUtils.isEmpty(adChoiceUrl)) {
                Glide.with(ctx).load(adChoiceUrl).into(flagIcon);
                // The tag records that an icon URL was present; updateChoiceBadge reads it later,
                // including on the cached view.
                flagIcon.setTag(Boolean.TRUE);
            } else {
                flagIcon.setTag(null);
            }
        }

        // 图片区宽度为 (卡片宽 - 20dp - 9dp) / 3，高宽比 160:240
        float density = ctx.getResources().getDisplayMetrics().density;
        int pad20 = (int) (20f * density);
        int gap3 = (int) (9f * density);
        // Example at density 3 with a 1080 px card: pad20 60, gap3 27, imgW (1080 - 60 - 27) / 3 =
        // 331, imgH 160 * 331 / 240 = 220 after truncation.
        int imgW = (cardWidth(ctx) - pad20 - gap3) / 3;
        int imgH = (int) (160f * imgW / 240f);
        ViewGroup.LayoutParams imgLp = imageArea.getLayoutParams();
        imgLp.width = imgW;
        imgLp.height = imgH;
        imageArea.setLayoutParams(imgLp);

        imageArea.removeAllViews();
        String mainImg = mat.getMainImageUrl();
        // With no main image URL, the first non-empty URL in the image list is used instead.
        if (TextUtils.isEmpty(mainImg)) {
            java.util.List<String> imgList = mat.getImageUrlList();
            if (imgList != null) {
                for (String url : imgList) {
                    if (!TextUtils.isEmpty(url)) { mainImg = url; break; }
                }
            }
        }
        // A static image fills the whole image area and is cropped to its fixed 3:2 box.
        if (!TextUtils.isEmpty(mainImg)) {
            ImageView img = new ImageView(ctx);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(ctx).load(mainImg).into(img);
            imageArea.addView(img, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // With no image URL at all the SDK media view is used; with neither, the image area is
            // hidden.
            View mediaView = mat.getAdMediaView();
            if (mediaView != null) {
                // 按素材宽高比调整高度
                int mainW = mat.getMainImageWidth();
                int mainH = mat.getMainImageHeight();
                if (mainW > 0 && mainH > 0) {
                    // The height follows the material's ratio instead of 3:2. Example: imgW 331
                    // and a 1280x720 material give 331 * 720 / 1280 = 186.
                    imgLp.height = (int) (imgW * (float) mainH / (float) mainW);
                    imageArea.setLayoutParams(imgLp);
                }
                // The media view may still sit in another parent, and addView throws unless it is
                // detached first.
                if (mediaView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mediaView.getParent()).removeView(mediaView);
                }
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                flp.gravity = android.view.Gravity.TOP;
                imageArea.addView(mediaView, flp);
                // 媒体视图内的图片在布局前后都设为 CENTER_CROP
                centerCropImages(mediaView);
                mediaView.post(new Runnable() {
                    @Override public void run() { centerCropImages(mediaView); }
                });
            } else {
                imageArea.setVisibility(View.GONE);
            }
        }

        bindAppInfo(mat, advText);

        // Click view list.
        java.util.List<View> clickViews = new ArrayList<>();
        // The whole card and the image area are both registered as click targets.
        clickViews.add(customView);
        clickViews.add(imageArea);

        ad.setNativeEventListener(new ATNativeEventListener() {
            @Override public void onAdClicked(ATNativeAdView v, ATAdInfo ai) {
                LogUtils.log("devlog", LOG_TAG + " onAdClicked firmId=" + (ai != null ? ai.getNetworkFirmId() : -1));
            }
            @Override public void onAdImpressed(ATNativeAdView v, ATAdInfo ai) {
                LogUtils.log("devlog", LOG_TAG + " onAdImpressed firmId=" + (ai != null ? ai.getNetworkFirmId() : -1));
            }
            @Override public void onAdVideoStart(ATNativeAdView v) {}
            @Override public void onAdVideoProgress(ATNativeAdView v, int p) {}
            @Override public void onAdVideoEnd(ATNativeAdView v) {}
        });

        // Tells the SDK which views hold the title, description and main media, and which views
        // take clicks.
        ATNativePrepareInfo info = new ATNativePrepareInfo();
        info.setParentView(atView);
        info.setTitleView(title);
        info.setDescView(descHolder);
        info.setMainImageView(imageArea);
        info.setClickViewList(clickViews);

        // AdChoice 标记放在图片区左下角
        int bs = (int) (16f * density);
        int off = (int) (10f * density);
        FrameLayout.LayoutParams adFuncLp = new FrameLayout.LayoutParams(
                (int) (44f * density), bs, android.view.Gravity.TOP | android.view.Gravity.START);
        // The badge's bottom edge lands off below the top of the image area's set height. Example
        // at density 3 with imgH 220: bs 48, off 30, topMargin 220 + 30 - 48 = 202, leftMargin 30.
        adFuncLp.topMargin = imageArea.getLayoutParams().height + off - bs;
        adFuncLp.leftMargin = off;
        info.setChoiceViewLayoutParams(adFuncLp);

        // 先 renderAdContainer，再 prepare 点击区域
        try {
            ad.renderAdContainer(atView, customView);
            ad.prepare(atView, info);
        } catch (Throwable err) {
            LogUtils.log("devlog", LOG_TAG + " prepare failed: " + err);
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
            return;
        }

        // The theme is applied after the SDK has rendered into atView, and the view is cached only
        // after prepare succeeded.
        applyNightTheme(atView);
        selfRenderViews.put(ad, atView);
        adContainer.addView(atView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        postChoiceBadgeLog(ad, atView, customView);
    }

    /**
     * 记录绑定时广告的类型、平台、素材等信息。
     */
    private void logBind(NativeAd ad, boolean isExpress) {
        // Everything is inside try, so a material or logging error never stops the render that
        // follows.
        try {
            ATAdInfo ai = ad.getAdInfo();
            IATThirdPartyMaterial third = ad.getAdMaterial();
            String mainUrl = third != null ? third.getMainImageUrl() : null;
            ATAdAppInfo appInfo = third != null ? third.getAdAppInfo() : null;
            Bitmap logo = third != null ? third.getAdLogo() : null;
            String iconUrl = third != null ? third.getIconImageUrl() : null;
            LogUtils.log("devlog", LOG_TAG + " bind type=" + (isExpress ? "express" : "selfRender")
                    + " nativeType=" + ad.getNativeType()
                    + " firmId=" + (ai != null ? ai.getNetworkFirmId() : -1)
                    + " adsrc=" + (ai != null ? ai.getAdsourceId() : "?")
                    + " ecpm=" + (ai != null ? ai.getEcpm() : -1.0)
                    + " mainImg=" + (TextUtils.isEmpty(mainUrl) ? "EMPTY" : "ok")
                    + " appInfo=" + (appInfo != null ? "Y" : "N")
                    + " logo=" + (logo != null ? (logo.getWidth() + "x" + logo.getHeight()) : "null")
                    + " iconUrl=" + (TextUtils.isEmpty(iconUrl) ? "EMPTY" : "ok"));
        } catch (Throwable t) {
            LogUtils.log("devlog", LOG_TAG + " bind log failed: " + t);
        }
    }

    /**
     * prepare 后 SDK 可能再往视图里加控件，因此 post 到下一帧再更新标记并记录日志。
     */
    private void postChoiceBadgeLog(final NativeAd ad, final View atView, final View customView) {
        atView.post(new Runnable() {
            @Override public void run() {
                int firmId = firmIdOf(ad);
                // The visibility changes happen inside updateChoiceBadge; the returned count is
                // used only in this log line.
                int clickable = updateChoiceBadge(atView, firmId);
                LogUtils.log("devlog", LOG_TAG + " choiceBadge firmId=" + firmId
                        + " clickableOutsideContent=" + clickable);
            }
        });
    }

    /** 广告平台 id，取不到时返回 -1 */
    private int firmIdOf(NativeAd ad) {
        try {
            ATAdInfo ai = ad.getAdInfo();
            // Any SDK exception maps to -1, which never equals FIRM_ID_SELF_RENDER, so such ads
            // get the text flag unless a clickable control hides both.
            return ai != null ? ai.getNetworkFirmId() : -1;
        } catch (Throwable t) { return -1; }
    }

    /** 非空且不是纯数字 */
    private boolean isNonNumericText(String s) {
        // Examples: "123" and "" give false, while "Shop" and "A1" give true; TextUtils.isEmpty
        // also treats null as empty.
        return !TextUtils.isEmpty(s) && !s.matches("\\d+");
    }

    /** 返回较长的字符串，空串时返回另一个 */
    private String longerOf(String a, String b) {
        if (TextUtils.isEmpty(a)) return b;
        if (TextUtils.isEmpty(b)) return a;
        // A tie returns a, so the first argument wins.
        return a.length() < b.length() ? b : a;
    }

    /** 返回较短的字符串，空串时返回另一个 */
    private String shorterOf(String a, String b) {
        if (TextUtils.isEmpty(a)) return b;
        if (TextUtils.isEmpty(b)) return a;
        // A tie returns a; with one empty argument both longerOf and shorterOf return the other
        // one, so they can return the same string.
        return a.length() > b.length() ? b : a;
    }

    /**
     * 统计 ad_content 之外的可点击控件。有则隐藏 ad_flag 与 ad_flag_icon；
     * 否则平台为 FIRM_ID_SELF_RENDER 且已加载 AdChoice 图标时显示图标，其余显示 ad_flag。
     *
     * @return ad_content 之外的可点击控件数
     */
    private int updateChoiceBadge(View atView, int firmId) {
        if (atView == null) return 0;
        View contentView = atView.findViewById(R.id.ad_content);
        // Without an ad_content view nothing is counted, so one of the two badge branches always
        // shows.
        int clickable = contentView != null ? countClickable(atView, contentView) : 0;
        View adFlag = atView.findViewById(R.id.ad_flag);
        View flagIcon = atView.findViewById(R.id.ad_flag_icon);
        boolean hasChoiceIcon = flagIcon != null && Boolean.TRUE.equals(flagIcon.getTag());
        float flagAlpha = ConfigManager.getInstance().isNightMode() ? 0.9f : 0.6f;
        // Cases in order: any clickable control outside ad_content hides both badges; otherwise
        // the icon shows only for FIRM_ID_SELF_RENDER with an icon loaded; otherwise the text flag
        // shows. Alpha is 0.9 at night and 0.6 by day.
        if (clickable > 0) {
            if (adFlag != null) adFlag.setVisibility(View.GONE);
            if (flagIcon != null) flagIcon.setVisibility(View.GONE);
        } else if (firmId == FIRM_ID_SELF_RENDER && hasChoiceIcon) {
            if (flagIcon != null) { flagIcon.setVisibility(View.VISIBLE); flagIcon.setAlpha(flagAlpha); }
            if (adFlag != null) adFlag.setVisibility(View.GONE);
        } else {
            if (flagIcon != null) flagIcon.setVisibility(View.GONE);
            if (adFlag != null) { adFlag.setVisibility(View.VISIBLE); adFlag.setAlpha(flagAlpha); }
        }
        return clickable;
    }

    private int countClickable(View root, View contentView) {
        return countClickableRecursive(root, contentView, ConfigManager.getInstance().isNightMode());
    }

    /**
     * 递归统计 v 下（跳过 contentView 子树）的可点击控件，可点击的 ImageView 设为可见并调整透明度。
     */
    private int countClickableRecursive(View v, View contentView, boolean nightMode) {
        // The content subtree is skipped whole, including its root, and the starting view itself
        // counts if clickable. Example: a clickable ImageView beside ad_content gives 1 and
        // becomes visible at alpha 0.6 by day.
        if (v == contentView) return 0;
        int count = 0;
        if (v.isClickable()) {
            count++;
            if (v instanceof ImageView) {
                v.setVisibility(View.VISIBLE);
                v.setAlpha(nightMode ? 0.9f : 0.6f);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                count += countClickableRecursive(vg.getChildAt(i), contentView, nightMode);
            }
        }
        return count;
    }

    /** 按日/夜间模式设置卡片背景、图片透明度和应用信息行背景 */
    private void applyNightTheme(View v) {
        if (v == null) return;
        boolean night = ConfigManager.getInstance().isNightMode();
        // The card background follows night mode on every bind, since cached views are reused
        // across mode changes.
        v.setBackgroundColor(v.getResources().getColor(
                night ? R.color.night_black_25 : R.color.white));
        View mediaHost = v.findViewById(R.id.ad_image);
        if (mediaHost != null) {
            // At night the image area is drawn at half opacity.
            mediaHost.setAlpha(night ? 0.5f : 1.0f);
        }
        TextView desc = v.findViewById(R.id.ad_compliance);
        if (desc != null) {
            desc.setBackgroundColor(night
                    ? v.getResources().getColor(R.color.night_black_26)
                    : Color.parseColor("#F5F5F5"));
        }
    }

    /** 应用名、版本、开发者、权限链接、隐私链接是否齐全 */
    private boolean hasCompleteAppInfo(ATAdAppInfo info) {
        if (info == null) return false;
        // All five fields must be non-empty; one missing field hides the whole compliance line.
        return !TextUtils.isEmpty(info.getAppName())
                && !TextUtils.isEmpty(info.getAppVersion())
                && !TextUtils.isEmpty(info.getPublisher())
                && !TextUtils.isEmpty(info.getAppPermissonUrl())
                && !TextUtils.isEmpty(info.getAppPrivacyUrl());
    }

    /**
     * 应用信息齐全时显示应用名称、开发者、版本等合规信息，否则隐藏。
     */
    private void bindAppInfo(ATNativeMaterial mat, TextView advText) {
        ATAdAppInfo appInfo = mat.getAdAppInfo();
        // The permission and privacy URLs are required here, but only fixed labels for them are
        // written to the text.
        if (!hasCompleteAppInfo(appInfo)) {
            advText.setVisibility(View.GONE);
            return;
        }
        String appName = appInfo.getAppName();
        String appVersion = appInfo.getAppVersion();
        String publisher = appInfo.getPublisher();
        // The labels read app name, developer and app version, then permission details, privacy
        // policy and feature introduction.
        String desc = "应用名称：" + appName
                + " | 开发者：" + publisher
                + " | 应用版本：" + appVersion
                + " | 权限详情 | 隐私协议 | 功能介绍";
        advText.setText(desc);
        advText.setVisibility(View.VISIBLE);
    }

    /** 沿 ContextWrapper 链查找 Activity，找不到返回 null */
    private Activity findActivity(Context ctx) {
        Context context = ctx;
        while (context != null) {
            // The Activity test comes before the wrapper test because an Activity is itself a
            // ContextWrapper. An application context ends at a base context that is not a wrapper,
            // so null is returned.
            if (context instanceof Activity) return (Activity) context;
            if (!(context instanceof ContextWrapper)) break;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** 卡片宽度，未配置时取屏幕宽度 */
    private int cardWidth(Context ctx) {
        // A configured width of 0 or below falls back to the display width in pixels.
        if (AppConfig.feedCardWidth > 0) return AppConfig.feedCardWidth;
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    /** 递归把所有 ImageView 设为 CENTER_CROP */
    private void centerCropImages(View v) {
        // An ImageView ends the recursion; other views without children are left unchanged.
        if (v instanceof ImageView) {
            ((ImageView) v).setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                centerCropImages(vg.getChildAt(i));
            }
        }
    }

}
