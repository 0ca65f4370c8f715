/*
 * Connects the app to the download engine: init hands this object to the engine and to
 * NetworkMonitor, so engine events and network changes both arrive through the on* methods. Engine
 * events update the items map and fan out to DownloadObserver instances inside runnables given to
 * ThreadUtils.post, while the query methods read items and the control methods call the engine
 * directly. Network callbacks restart tasks by URL and, on mobile data with onlyWifi set, pause
 * the ones still active. release does nothing before init, and an observer passed to
 * registerListener is only notified once the posted add has run.
 */
package com.syderex.browser.download_refactor;

import android.app.DownloadManager;
import android.content.Context;

import com.syderex.browser.download_refactor.handler.DeletedTaskHandler;
import com.syderex.browser.download_refactor.listener.DownloadEventListener;
import com.syderex.browser.download_refactor.listener.DownloadObserver;
import com.syderex.browser.download_refactor.network.NetworkMonitor;
import com.syderex.browser.download_refactor.network.NetworkMonitorHolder;
import com.syderex.browser.download_refactor.util.ObserverList;
import com.syderex.browser.download_refactor.util.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Singleton facade over DownloadEngine. It receives engine events, mirrors task state in items,
 * and re-broadcasts each event to registered observers from a runnable passed to post.
 */
public class DownloadTaskManager implements DownloadEventListener, NetworkMonitor.NetworkChangeListener {
    private static final String TAG = "DownloadManager";

    private Context context;

    //下载监听器列表
    private ObserverList<DownloadObserver> listeners = new ObserverList<>();

    //下载引擎
    private DownloadEngine engine = new DownloadEngine();

    /**
     * Created lazily by getInstance and never cleared, so release leaves this same object in
     * place.
     */
    private static DownloadTaskManager instance;
    /**
     * Keyed by task id. Filled by onTasksLoaded and onTaskAdded, and shrunk by onTasksDeleted. The
     * other callbacks only update entries already present.
     */
    private Map<Long, DownloadItemInfo> items = new HashMap<>();
    //是否初始化
    private boolean started = false;

    //是否在非wifi网络下限制下载
    public boolean onlyWifi = true;

    /**
     * Unknown ids report false rather than throwing.
     */
    public boolean supportsContinuing(long id) {
        // Reads the map, so the answer follows the last posted onContinuingStateChanged or loaded
        // item: 1 gives true, 0 and 2 false.
        return items.containsKey(id) ? items.get(id).isContuningDownloadSupported() : false;
    }

    /**
     * 暂停指定id下载任务
     *
     * @param id 任务id
     * @return 是否成功
     */
    public boolean pause(long id) {
        // The result is the engine's; the item's mStatus is not touched here and changes only when
        // onStatusChanged is posted.
        return engine.pauseTask(id);
    }

    /**
     * 恢复指定id下载任务
     *
     * @param id
     * @return
     */
    public boolean resume(long id) {
        // Targets one id through restartTask and ignores onlyWifi, unlike resumeAll and the
        // network callbacks.
        return engine.restartTask(id);
    }

    /**
     * 删除指定id下载任务
     *
     * @param id
     * @return
     */
    public boolean remove(long id) {
        // Calls resetTask rather than deleteTasks; items keeps the entry until an onTasksDeleted
        // callback removes it.
        return engine.resetTask(id);
    }

    /**
     * 恢复下载
     */
    public void resumeAll() {
        // Passing null restarts by URL with no URL list, the same call made when wifi connects or
        // the network is restored.
        engine.restartByUrls(null);
    }

    /**
     * 清理资源
     */
    public void release() {
        // Does nothing until init has set started, so the engine is never shut down before it was
        // initialised.
        if (started) {
            // Observers are removed while the list is bracketed by beginIteration/endIteration, as
            // in every broadcast below.
            listeners.beginIteration();
            // Null observers are skipped and stay in the list.
            Iterator<DownloadObserver> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                DownloadObserver observer = iterator.next();
                if (observer != null) {
                    listeners.removeObserver(observer);
                }
            }
            listeners.endIteration();
            // started stays true afterwards, so a second release runs shutdown again.
            engine.shutdown();
        }
    }

    /**
     * 移除监听器
     *
     * @param listener
     */
    public void removeListener(final DownloadObserver listener) {
        // Posted like the add in registerListener, so it runs after an add posted before it.
        if (listener != null)
            post(new Runnable() {
                @Override
                public void run() {
                    listeners.removeObserver(listener);
                }
            });
    }

    public void registerListener(final DownloadObserver listener) {
        if (listener != null) {
            // The add is posted rather than applied directly, so it takes effect when the runnable
            // runs, not when this method returns. Null listeners are ignored.
            post(new Runnable() {
                @Override
                public void run() {
                    listeners.addObserver(listener);
                }
            });
        }
    }

    /**
     * 下载管理器入队
     * 将下载任务加入引擎等待执行
     *
     * @param info 下载item
     * @return 是否成功
     */
    public boolean enqueue(final DownloadRequest info) {
        // The map gains the task only when onTaskAdded is posted back, so getItem right after
        // enqueue can still return null.
        return engine.addTask(info);
    }

    public boolean deleteTasks(long[] ids, boolean force) {
        // force is passed through unchanged; the map is updated later by onTasksDeleted.
        return engine.deleteTasks(ids, force);
    }

    /**
     * 获取指定id下载信息
     *
     * @param id
     * @return
     */
    public DownloadItemInfo getItem(long id) {
        // A key mapped to null and a missing key both give null.
        return items.containsKey(id) ? items.get(id) : null;
    }

    /**
     * 根据URL找到DownloadItemInfo
     *
     * @param url
     * @return
     */
    public DownloadItemInfo findByUrl(String url) {
        // HashMap order is unspecified, so with two tasks on the same URL either may be returned,
        // and whether a null value stops the search first depends on that order too.
        Iterator<Entry<Long, DownloadItemInfo>> itr = items.entrySet().iterator();
        while (itr.hasNext()) {
            Entry<Long, DownloadItemInfo> entry = itr.next();
            DownloadItemInfo info = entry.getValue();
            // A null value ends the search with null, even if a later entry would match. A null
            // url never matches.
            if (info == null)
                return null;
            if (url == null || !url.equals(info.mUrl))
                continue;
            else return info;
        }
        return null;
    }

    /**
     * 判断是否有正在下载的任务
     *
     * @return true：有正在下载任务 false：无
     */
    public boolean hasActiveTasks() {
        // Pending or running items, as the posted status updates have left them.
        for (DownloadItemInfo info : items.values()) {
            // mStatus holds whatever statusCode onStatusChanged last stored, compared here with
            // the public DownloadManager constants.
            if (info != null && (info.mStatus == DownloadManager.STATUS_PENDING || info.mStatus == DownloadManager.STATUS_RUNNING)) {
                return true;
            }
        }
        // An empty map, or one with only other statuses, gives false.
        return false;
    }

    /**
     * 获取所有下载任务
     *
     * @return
     */
    public ArrayList<DownloadItemInfo> getAllTasks() {
        // Asks the engine instead of reading items.
        return engine.getTasks();
    }

    /**
     * 添加引擎回调
     *
     * @param callback
     */
    public void addEngineCallback(final DownloadEngine.CountCallback callback) {
        // The engine's count reaches callback through post, so callback.onCount always runs inside
        // a posted runnable. callback must be non-null, because it is dereferenced there.
        engine.countActiveTasks(new DownloadEngine.CountCallback() {
            @Override
            public void onCount(final long count) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCount(count);
                    }
                });
            }
        });
    }

    private void post(Runnable command) {
        // Every write to items and every observer broadcast in this class goes through this call;
        // the control methods and pauseActive do not.
        ThreadUtils.post(0, command);
    }

    @Override
    public void onVirusScanResult(final long id, final int virusTag, final String detectionResult, final long positives) {
        // Unknown ids are dropped and no observer is notified. Only virusTag is stored;
        // detectionResult and positives are just forwarded.
        post(new Runnable() {
            @Override
            public void run() {
                DownloadItemInfo info = items.get(id);
                if (info != null) {
                    info.mVirusStatus = virusTag;

                    // Iteration is bracketed by beginIteration and an endIteration in finally, so
                    // an observer that throws still ends the iteration before the exception leaves
                    // the runnable.
                    listeners.beginIteration();
                    try {
                        Iterator<DownloadObserver> iterator = listeners.iterator();
                        while (iterator.hasNext()) {
                            DownloadObserver observer = iterator.next();
                            // Null entries are skipped here and in every other broadcast.
                            if (observer != null) {
                                observer.onVirusScanResult(
                                        id, virusTag, detectionResult, positives);
                            }
                        }
                    } finally {
                        listeners.endIteration();
                    }
                }
            }
        });
    }

    @Override
    public void onStatusChanged(final long id, final int statusCode, final int scanFailCode) {
        post(new Runnable() {
            @Override
            public void run() {
                // Unknown ids are dropped: nothing is stored and no observer is told.
                DownloadItemInfo info = items.get(id);
                if (info != null) {
                    // Stored as delivered, so hasActiveTasks and pauseActive compare it with the
                    // public DownloadManager values.
                    info.mStatus = statusCode;
                    // scanFailCode is stored as the item's reason.
                    info.mReason = scanFailCode;

                    listeners.beginIteration();
                    try {
                        Iterator<DownloadObserver> iterator = listeners.iterator();
                        while (iterator.hasNext()) {
                            DownloadObserver observer = iterator.next();
                            if (observer != null) {
                                observer.onStatusChanged(id, statusCode, scanFailCode);
                            }
                        }
                    } finally {
                        listeners.endIteration();
                    }
                }
            }
        });
    }

    @Override
    public void onProgressChanged(final long id, final long downloadBytes, final long totalBytes, final long scanSize) {
        post(new Runnable() {
            @Override
            public void run() {
                // Same rule for unknown ids; a known item takes both byte counts as given, so a
                // total of -1 stays unknown.
                DownloadItemInfo info = items.get(id);
                if (info != null) {
                    // scanSize is forwarded to observers but not stored on the item.
                    info.mCurrentBytes = downloadBytes;
                    info.mTotalBytes = totalBytes;
                    listeners.beginIteration();
                    try {
                        Iterator<DownloadObserver> iterator = listeners.iterator();
                        while (iterator.hasNext()) {
                            DownloadObserver observer = iterator.next();
                            if (observer != null) {
                                observer.onProgressChanged(id, downloadBytes, totalBytes, scanSize);
                            }
                        }
                    } finally {
                        listeners.endIteration();
                    }
                }
            }
        });
    }

    @Override
    public void onTasksLoaded(final ArrayList<DownloadItemInfo> tasks) {
        post(new Runnable() {
            @Override
            public void run() {
                // Cleared first, so a load replaces the whole map. A null or empty list leaves it
                // empty, and observers still receive tasks as given, possibly null.
                items.clear();
                // Every element must be non-null, since its mId is read; a repeated id keeps the
                // later element.
                if (tasks != null && tasks.size() != 0) {
                    for (DownloadItemInfo task : tasks) {
                        items.put(task.mId, task);
                    }
                }
                listeners.beginIteration();

                try {
                    Iterator<DownloadObserver> iterator = listeners.iterator();
                    while (iterator.hasNext()) {

                        DownloadObserver observer = iterator.next();
                        if (observer != null) {
                            // The map holds the same DownloadItemInfo objects, so later in-place
                            // updates also show in the list observers received.
                            observer.onTasksLoaded(tasks);

                        }
                    }
                } finally {
                    listeners.endIteration();
                }

            }
        });
    }

    @Override
    public void onTaskAdded(final boolean auto, final long id, final DownloadItemInfo task) {
        post(new Runnable() {
            @Override
            public void run() {
                // A duplicate id keeps the existing entry and notifies nobody.
                if (items.containsKey(id)) {
                    return;
                }
                // task is stored as given, and auto is only forwarded to observers, not kept.
                items.put(id, task);

                listeners.beginIteration();
                try {
                    Iterator<DownloadObserver> iterator = listeners.iterator();
                    while (iterator.hasNext()) {

                        DownloadObserver observer = iterator.next();
                        if (observer != null) {
                            observer.onTaskAdded(auto, id, task);
                        }
                    }
                } finally {
                    listeners.endIteration();
                }

            }
        });
    }

    /**
     * Losing the network changes nothing here: no task is paused and no observer is told.
     */
    @Override
    public void onNetworkLost() {
    }

    @Override
    public void onWifiConnected() {
        // Restarts every task by URL whatever onlyWifi says, and runs on the caller's thread, not
        // through post.
        engine.restartByUrls(null);
    }

    @Override
    public void onContinuingStateChanged(final long id, final int value) {
        post(new Runnable() {
            @Override
            public void run() {
                // Only the stored state changes; no observer is told.
                DownloadItemInfo info = items.get(id);
                if (info != null) {
                    info.mContinuingState = value;
                }
            }
        });
    }

    @Override
    public void onNetworkChanged() {
        post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onMobileConnected() {
        // With the restriction off, every task is restarted. With it on, only the URLs held by
        // NetworkMonitorHolder are restarted, and then tasks with status 1, 2 or 4 are paused.
        // startDownload adds a URL there when overwrite is set.
        if (! onlyWifi) {
            // With the restriction off, mobile data is treated like wifi.
            engine.restartByUrls(null);
        } else {
            engine.restartByUrls(NetworkMonitorHolder.getInstance().getUrls());
            pauseActive();
        }
    }

    @Override
    public void onMobileNetworkChanged() {
        // Takes the same branch as onMobileConnected.
        if (! onlyWifi) {
            engine.restartByUrls(null);
        } else {
            engine.restartByUrls(NetworkMonitorHolder.getInstance().getUrls());
            pauseActive();
        }
    }

    @Override
    public void onTasksDeleted(final boolean delete, final long[] tids) {
        post(new Runnable() {
            @Override
            public void run() {
                // tids must be non-null. Ids not in items are skipped, but observers still receive
                // the full array.
                for ( int i=0; i<tids.length; i++ ) {
                    // An id mapped to null reads as null here and so is left in the map.
                    DownloadItemInfo info = items.get(tids[i]);
                    if (info != null) {
                        items.remove(tids[i]);
                    }
                }

                listeners.beginIteration();

                try {
                    Iterator<DownloadObserver> iterator = listeners.iterator();
                    while (iterator.hasNext()) {

                        DownloadObserver observer = iterator.next();
                        if (observer != null) {
                            observer.onTasksDeleted(delete, tids);
                        }
                    }
                } finally {
                    listeners.endIteration();
                }
                // Runs only after every observer has been told.
                DeletedTaskHandler.onTasksDeleted(tids);
            }
        });
    }

    // 暂停等待中、下载中和已暂停状态的任务
    private void pauseActive() {
        // Skips null entries and any status other than 1, 2 or 4. It walks items directly, so it
        // sees only the posted updates that have already run.
        if (items == null) return;
        Iterator<Entry<Long, DownloadItemInfo>> itr = items.entrySet().iterator();
        while (itr.hasNext()) {
            Entry<Long, DownloadItemInfo> entry = itr.next();
            DownloadItemInfo info = entry.getValue();
            if (info == null) {
                continue;
            }
            if (info.mStatus != DownloadManager.STATUS_PENDING && info.mStatus != DownloadManager.STATUS_RUNNING && info.mStatus != DownloadManager.STATUS_PAUSED) {
                continue;
            }
            // Tasks already in STATUS_PAUSED are paused again too; the engine's result is ignored.
            engine.pauseTask(info.mId);
        }
    }

    /**
     * 初始化下载引擎
     *
     * @param context
     */
    public void init( Context context ) {
        // started is set only after engine.init returns, so an exception there leaves release a
        // no-op.
        engine.init(context, this, false);
        // Like engine.init, this receives this object, so network events reach the network
        // callbacks below.
        NetworkMonitor.getInstance().start(context, this);
        // Nothing guards against a second init: each call runs engine.init and
        // NetworkMonitor.start again.
        started = true;
        this.context = context;
    }



    @Override
    public void onNetworkRestored() {
        // Restarts every task by URL, like onWifiConnected, without consulting onlyWifi.
        engine.restartByUrls(null);
    }

    public static DownloadTaskManager getInstance() {
        // Created lazily on first call, with no locking.
        if (instance == null) {
            instance = new DownloadTaskManager();
        }
        return instance;
    }
}
