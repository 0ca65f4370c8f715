/*
 * Keeps the home logos in memory behind one lock and mirrors every change to a JSON file. Callers
 * get copies of the list whose elements are the stored objects. They change it through add,
 * removeLogo, updateLogo or saveLogos; each of these saves while holding the lock, then notifies
 * listeners after releasing it. A separate list of edited ids goes into the file as a per-logo
 * edited flag. Icons are read from the logo dir by md5 of the url's host, with a generated letter
 * logo as the fallback.
 */
package com.syderex.browser.homepage.customlogo;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.collection.LruCache;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.utils.DefaultLogoBitmaps;
import com.syderex.browser.utils.FileUtils;
import com.syderex.browser.utils.SecurityUtil;
import com.syderex.browser.utils.UrlUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The home logo list: at most MAX_COUNT logos, kept in filesDir/homelogo.dat as a JSON array.
 * The first run starts from the default set. Every change is saved at once and reported to the
 * listeners.
 */
public class CustomLogoManager {
    /**
     * Checked only by add; saveLogos and load accept lists of any length.
     */
    public static final int MAX_COUNT = 24;
    private static final String FILE_NAME = "homelogo.dat";
    private static final String[][] DEFAULT_LOGOS = {
            {"1", "百度", "https://m.baidu.com/"},
            {"2", "新浪", "https://sina.cn/"},
            {"3", "腾讯新闻", "https://xw.qq.com/"},
            {"4", "淘宝", "https://m.taobao.com/"},
            {"5", "京东", "https://m.jd.com/"},
    };

    private static CustomLogoManager instance;

    /**
     * Guarded by this; every read and write happens inside a synchronized method or block.
     */
    private final List<HomepageItem> logos = new ArrayList<>();
    /**
     * Holds ids, not items, marked by updateLogo; written per logo as the edited flag and read
     * back by load.
     */
    private final List<Long> editedIds = new ArrayList<>();
    private final List<ResultCallback> listeners = new ArrayList<>();
    /**
     * Keyed by item url and filled only by getItemLogo; androidx LruCache counts entries by
     * default, so it holds at most 48 bitmaps.
     */
    private final LruCache<String, Bitmap> logoCache = new LruCache<>(48);

    /**
     * The file is read on whichever thread first calls getInstance.
     */
    private CustomLogoManager() {
        load();
    }

    public static synchronized CustomLogoManager getInstance() {
        if (instance == null) {
            instance = new CustomLogoManager();
        }
        return instance;
    }

    /**
     * Directory of downloaded logos, named md5(lower-cased host). Ends with a separator.
     */
    public static String getLogoDir() {
        File dir = new File(ForEverApp.getAppContext().getFilesDir(), "logo");
        // Recreated on every call if missing, so a caller can write into the returned path at
        // once.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    private File getFile() {
        return new File(ForEverApp.getAppContext().getFilesDir(), FILE_NAME);
    }

    private synchronized void load() {
        // Both lists are cleared here and again in the catch, so a file that fails halfway leaves
        // no partial list before the defaults are added.
        logos.clear();
        editedIds.clear();
        File file = getFile();
        if (file.exists()) {
            try {
                JSONArray array = new JSONArray(FileUtils.readText(file, "utf-8"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // A missing id reads as -1; a missing title or url reads as an empty string.
                    HomepageItem item = newItem(obj.optLong("id", -1L), obj.optString("title"), obj.optString("url"));
                    item.iconUrl = obj.optString("icon_url", null);
                    item.iconType = obj.optInt("icon_type");
                    logos.add(item);
                    if (obj.optBoolean("edited")) {
                        editedIds.add(item.id);
                    }
                }
                // Any file that parses, even an empty array, skips the defaults, so a user who
                // removed every logo keeps an empty grid.
                return;
            } catch (Throwable e) {
                logos.clear();
                editedIds.clear();
            }
        }
        // The defaults live only in memory; they reach the file with the first change.
        for (String[] logo : DEFAULT_LOGOS) {
            logos.add(newItem(Long.parseLong(logo[0]), logo[1], logo[2]));
        }
    }

    private static HomepageItem newItem(long id, String title, String url) {
        HomepageItem item = new HomepageItem();
        item.id = id;
        item.title = title;
        item.name = title;
        item.url = url;
        item.displayUrl = url;
        return item;
    }

    /**
     * Rewrites the whole file from the current list; any failure returns false and leaves the
     * in-memory list as it is.
     */
    private synchronized boolean save() {
        try {
            JSONArray array = new JSONArray();
            for (HomepageItem item : logos) {
                JSONObject obj = new JSONObject();
                obj.put("id", item.id);
                obj.put("title", item.title);
                obj.put("url", item.url);
                // Left out when empty; load then reads it back as null.
                if (!TextUtils.isEmpty(item.iconUrl)) {
                    obj.put("icon_url", item.iconUrl);
                }
                obj.put("icon_type", item.iconType);
                obj.put("edited", editedIds.contains(item.id));
                array.put(obj);
            }
            FileOutputStream out = new FileOutputStream(getFile());
            try {
                out.write(array.toString().getBytes("utf-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Listeners are copied under the lock and called outside it, so a callback may add or remove
     * listeners, or call into the manager, without touching the list being iterated. Callbacks run
     * on the thread that made the change.
     */
    private void notifyChanged(boolean result) {
        List<ResultCallback> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (ResultCallback callback : copy) {
            callback.onResult(result);
        }
    }

    /**
     * A new list holding the same item objects, so changing an element's fields changes the stored
     * logo without saving it.
     */
    public synchronized List<HomepageItem> getLogos() {
        return new ArrayList<>(logos);
    }

    /**
     * Stores the given list as the logo list, e.g. after the server replaced some entries.
     */
    public void saveLogos(List<HomepageItem> list) {
        boolean saved;
        synchronized (this) {
            // The items themselves are stored, not copied, and each one's name is overwritten with
            // its title.
            List<HomepageItem> copy = new ArrayList<>(list);
            logos.clear();
            for (HomepageItem item : copy) {
                item.name = item.title;
                logos.add(item);
            }
            saved = save();
        }
        notifyChanged(saved);
    }

    public synchronized int getCount() {
        return logos.size();
    }

    public int getLogoCount() {
        return getCount();
    }

    /**
     * Adds a logo at the end. Returns false when the list is full.
     */
    public boolean add(long id, String title, String url) {
        boolean saved;
        synchronized (this) {
            // A full list returns false without saving or notifying.
            if (logos.size() >= MAX_COUNT) {
                return false;
            }
            // The item stays in the list even when save fails; the return value only reports the
            // write.
            logos.add(newItem(id, title, url));
            saved = save();
        }
        notifyChanged(saved);
        return saved;
    }

    public boolean addLogo(long id, String title, String url) {
        return add(id, title, url);
    }

    /**
     * Removes the logo, matched first by identity, then by url.
     */
    public boolean removeLogo(HomepageItem item) {
        boolean saved;
        synchronized (this) {
            // A fresh item whose url equals a stored logo's url still removes that logo through
            // the second pass of indexOf.
            int index = indexOf(item);
            if (index < 0) {
                return false;
            }
            logos.remove(index);
            saved = save();
        }
        notifyChanged(saved);
        return saved;
    }

    /**
     * Stores an edited logo: its title becomes the tile name, and its id is marked as edited by
     * the user, so a server replacement of level 2 leaves it alone.
     */
    public void updateLogo(HomepageItem item) {
        boolean saved;
        synchronized (this) {
            // Items from getLogos are the stored objects, so the identity pass finds them even
            // after their url changed. A separate copy with a new url matches nothing, and the
            // call returns without saving or notifying.
            int index = indexOf(item);
            if (index < 0) {
                return;
            }
            HomepageItem stored = logos.get(index);
            stored.title = item.title;
            stored.name = item.title;
            stored.url = item.url;
            stored.displayUrl = item.url;
            // Kept free of duplicates; the mark stays through later edits.
            if (!editedIds.contains(stored.id)) {
                editedIds.add(stored.id);
            }
            saved = save();
        }
        notifyChanged(saved);
    }

    /**
     * Only called while holding the lock. The identity pass runs first, so when two logos share a
     * url the given object is chosen; the url pass serves callers holding a separate copy.
     */
    private int indexOf(HomepageItem item) {
        for (int i = 0; i < logos.size(); i++) {
            if (logos.get(i) == item) {
                return i;
            }
        }
        for (int i = 0; i < logos.size(); i++) {
            if (TextUtils.equals(logos.get(i).url, item.url)) {
                return i;
            }
        }
        return -1;
    }

    public synchronized boolean containsUrl(String url) {
        for (HomepageItem item : logos) {
            if (TextUtils.equals(item.url, url)) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isUserEdited(long id) {
        return editedIds.contains(id);
    }

    /**
     * The logo downloaded for the item's host, or null.
     */
    public Bitmap getItemLogo(HomepageItem item) {
        if (item == null) {
            return null;
        }
        String host = UrlUtils.getHost(item.url);
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        // Each call reads the disk; a hit stores the bitmap under the full url for getCachedLogo.
        Bitmap bitmap = FileUtils.readBitmap(getLogoDir() + SecurityUtil.getMD5(host.toLowerCase()));
        if (bitmap != null) {
            logoCache.put(item.url, bitmap);
        }
        return bitmap;
    }

    /**
     * The downloaded logo for the url, else a generated letter logo.
     */
    public Bitmap getLogoForUrl(String url) {
        Bitmap bitmap = getCachedLogo(url);
        if (bitmap != null) {
            return bitmap;
        }
        // A throwaway item carries the url, because getItemLogo only reads item.url.
        HomepageItem item = new HomepageItem();
        item.url = url;
        bitmap = getItemLogo(item);
        if (bitmap == null) {
            String name = url;
            synchronized (this) {
                // There is no break, so when several logos share the url the last one's name is
                // used; with no match the url itself feeds the letter.
                for (HomepageItem logo : logos) {
                    if (TextUtils.equals(logo.url, url)) {
                        name = logo.name;
                    }
                }
            }
            // The letter logo is not put in logoCache, so it is built again on each call.
            bitmap = DefaultLogoBitmaps.createLogo(UrlUtils.getLogoText(name));
        }
        return bitmap;
    }

    /**
     * A logo read earlier in this process, or null.
     */
    public Bitmap getCachedLogo(String url) {
        return url == null ? null : logoCache.get(url);
    }

    public synchronized void addListener(ResultCallback callback) {
        // Null and duplicate callbacks are ignored, so each callback is notified once per change.
        if (callback != null && !listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    public synchronized void removeListener(ResultCallback callback) {
        listeners.remove(callback);
    }
}
