/*
 * Keeps the card navigation modules for the home page, loads them from a JSON file in the app's
 * files directory, and binds two rows of site buttons from them. refreshAsync runs loadFromFile on
 * a background runner. A successful parse replaces the modules under the lock object and then
 * calls every registered listener, so callers can rebind their views with bindCardViews.
 * getWeatherUrl and bindCardViews read the same modules under that lock. Before any successful
 * load the list is empty, so both find nothing. Failures at any stage are swallowed and leave the
 * previous modules in place.
 */
package com.syderex.browser.homepage;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.R;
import com.syderex.browser.callback.ClickListener;
import com.syderex.browser.statistics.StatisticsHelper;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.utils.FileUtils;
import com.xuexiang.xui.widget.button.roundbutton.RoundButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardNavigateManager {
    /**
     * Name of the data file, both in the app's files directory and in the bundled assets it is
     * first copied from.
     */
    public static final String CARD_NAV_FILE_NAME = "cardnav.dat";
    private static final boolean ENABLE_LOG = false;
    private static final boolean ENABLE_CHECK = false;
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile CardNavigateManager instance;
    private String TAG = "CardNavigateManager";
    /**
     * Zero-length array used only as a monitor; it guards every read and swap of modules.
     */
    private byte[] lock = new byte[0];

    private int revision = 0;
    /**
     * Resolved once, when the singleton is built, from the application context.
     */
    private File filesDir = ForEverApp.getAppContext().getFilesDir();

    /**
     * Scratch list filled by loadFromFile. It is moved into modules only after parsing finishes,
     * and it is reset to null afterwards or on error.
     */
    private List<CardModule> parsedModules;

    JSONObject configJson;

    static final int CARD_LIMIT = 4;

    /**
     * Copy-on-write, so loadFromFile can iterate on a background thread while addListener or
     * removeListener run elsewhere without a ConcurrentModificationException.
     */
    private List<ClickListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * One parsed entry of the "modules" array: its "main_title", its "except" value split on
     * commas (or null), and its sites in file order.
     */
    private class CardModule {
        String title;
        String[] excludes;
        List<CardSite> sites;
    }

    /**
     * One name and url pair from a module's "sites" array. The name becomes button text and the
     * url is opened on click.
     */
    public class CardSite {
        String name;
        String url;

        public CardSite(String name, String url) {
            this.name = name;
            this.url = url;
        }
    }

    /**
     * Current modules. The list is replaced as a whole and never edited in place, so code that
     * still holds an old list is not affected by a reload.
     */
    private List<CardModule> modules;

    private CardNavigateManager() {
        synchronized (lock) {
            modules = new ArrayList<>();
        }
    }

    /**
     * Double-checked locking: the outer test skips the class lock once the instance exists, and
     * the inner test stops two threads that both saw null from creating two instances.
     */
    public static CardNavigateManager getInstance() {
        if (instance == null) {
            synchronized (CardNavigateManager.class) {
                if (instance == null) {
                    instance = new CardNavigateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Expected shape is {"modules":[{"main_title":..., "except":"a,b",
     * "sites":[{"name":...,"url":...}]}]}. A missing required key throws a JSONException, which
     * the catch below handles.
     */
    private void loadFromFile() {
        File cardNavFile = new File(filesDir, CARD_NAV_FILE_NAME);
        // On first run the file is seeded from the bundled asset of the same name. If the copy
        // fails, nothing is loaded this time.
        if (!cardNavFile.exists()) {
            try {
                FileUtils.copyFromAssets(ForEverApp.getInstance().getApplicationContext(), CARD_NAV_FILE_NAME, cardNavFile);
            } catch (Throwable e) {
                return;
            }
        }

        String jsonText;
        try {
            // A read failure also returns early and keeps whatever modules are already loaded.
            jsonText = FileUtils.readText(cardNavFile, "utf-8");
        } catch (IOException e) {
            return;
        }

        try {
            parsedModules = new ArrayList<>();
            JSONObject objs = new JSONObject(jsonText);
            JSONArray moduleList = objs.getJSONArray("modules");
            for (int i = 0; i < moduleList.length(); i++) {
                JSONObject obj = moduleList.getJSONObject(i);
                CardModule module = new CardModule();
                module.sites = new ArrayList<>();
                module.title = obj.getString("main_title");
                // "except" is optional. For example "a,b" becomes {"a","b"}, while an absent or
                // empty value leaves excludes null.
                module.excludes = null;
                if (obj.has("except")) {
                    String exceptStr = obj.getString("except");
                    if (!TextUtils.isEmpty(exceptStr)) {
                        module.excludes = exceptStr.split(",");
                    }
                }
                JSONArray sitesArray = obj.getJSONArray("sites");
                for (int j = 0; j < sitesArray.length(); j++) {
                    JSONObject jSite = sitesArray.getJSONObject(j);
                    String name = jSite.getString("name");
                    String url = jSite.getString("url");
                    CardSite site = new CardSite(name, url);
                    module.sites.add(site);
                }
                parsedModules.add(module);
            }

        } catch (Throwable e) {
            // Any parse error discards the whole partial result, so modules is never replaced by a
            // half-built list.
            parsedModules = null;
            return;
        }
        // An empty "modules" array is treated like a failure: the old list stays and no listener
        // is called.
        if (parsedModules != null && parsedModules.size() > 0) {
            synchronized (lock) {
                // The swap happens under the lock so getWeatherUrl and bindCardViews never see the
                // list change during their loops.
                modules = parsedModules;
            }
            parsedModules = null;
            // Listeners run on the thread doing the load, after the new list is in place. When the
            // load comes from refreshAsync, that is the background task.
            for (ClickListener listener : listeners) {
                listener.onClick();
            }
        }

    }

    /**
     * Returns the url of the first site in the module titled "常用工具", but only when that site's
     * name is "最近天气"; in every other case it returns null.
     */
    public String getWeatherUrl() {
        String url = null;
        try {
            synchronized (lock) {
                List<CardSite> sites = null;
                // If several modules share the title, the last one wins because the loop never
                // breaks.
                for (int i = 0; i < modules.size(); i++) {
                    if (modules.get(i).title.equals("常用工具")) {
                        sites = modules.get(i).sites;
                    }
                }
                // With no matching module, sites is null. The resulting exception, like one from
                // an empty sites list, is swallowed and null is returned.
                CardSite s = sites.get(0);
                if (s.name.equals("最近天气")) {
                    url = s.url;
                }
            }
        } catch (Throwable e) {

        }
        return url;
    }

    /**
     * File and JSON work is queued on ThreadManager's background runner, and any exception inside
     * it is dropped.
     */
    public void refreshAsync() {
        ThreadManager.runOnBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    loadFromFile();
                } catch (Throwable e) {

                }
            }
        });
    }

    /**
     * Listeners are called after each successful reload; removeListener stops these calls.
     */
    public void addListener(ClickListener listener) {
        listeners.add(listener);
    }

    /**
     * Hides both rows and returns when either config flag is off. Otherwise it fills two rows of
     * six buttons from the current modules, under lock.
     */
    public void bindCardViews(LinearLayout panel, Activity activity) {
        if (!ConfigManager.getInstance().isHomeFilmEnabled() || !ConfigManager.getInstance().isCardSitesEnabled()) {
            panel.findViewById(R.id.line_film).setVisibility(View.GONE);
            panel.findViewById(R.id.line_film2).setVisibility(View.GONE);
            return;
        }

        final RoundButton btn1;
        final RoundButton btn2;
        final RoundButton btn3;
        final RoundButton btn4;
        final RoundButton btn5;
        final RoundButton btn6;

        final RoundButton btn7;
        final RoundButton btn8;
        final RoundButton btn9;
        final RoundButton btn10;
        final RoundButton btn11;
        final RoundButton btn12;


        synchronized (lock) {
            try {


                // Same last-match search as getWeatherUrl, by exact title.
                List<CardSite> sites = null;
                for (int i = 0; i < modules.size(); i++) {
                    if (modules.get(i).title.equals("免费视频网址")) {
                        sites = modules.get(i).sites;
                    }
                }

                // Visibility is set before binding, and the row shows only with at least six
                // sites. With fewer, a later get throws and the catch ends this row's binding
                // early.
                if (sites != null && sites.size() >= 6) {
                    panel.findViewById(R.id.line_film).setVisibility(View.VISIBLE);
                } else {
                    panel.findViewById(R.id.line_film).setVisibility(View.GONE);
                }


                btn1 = panel.findViewById(R.id.btn1);
                btn1.setText(sites.get(0).name);
                // This final reference is captured by the six click handlers, so clicks use the
                // list present at bind time even if a later reload swaps modules.
                final List<CardSite> filmSites = sites;
                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click logs the "homeCardNavClicked" event with the site url as its
                        // parameter, then opens that url through TabViewManager.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("url", filmSites.get(0).url);
                        StatisticsHelper.onEventWithParams("homeCardNavClicked", params);

                        TabViewManager.getInstance().jsShowContent(filmSites.get(0).url, null);
                    }
                });

                btn2 = panel.findViewById(R.id.btn2);
                btn2.setText(sites.get(1).name);
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> params = new HashMap<>();
                        params.put("url", filmSites.get(1).url);
                        StatisticsHelper.onEventWithParams("homeCardNavClicked", params);
                        TabViewManager.getInstance().jsShowContent(filmSites.get(1).url, null);
                    }
                });

                btn3 = panel.findViewById(R.id.btn3);
                btn3.setText(sites.get(2).name);
                btn3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> params = new HashMap<>();
                        params.put("url", filmSites.get(2).url);
                        StatisticsHelper.onEventWithParams("homeCardNavClicked", params);
                        TabViewManager.getInstance().jsShowContent(filmSites.get(2).url, null);
                    }
                });

                btn4 = panel.findViewById(R.id.btn4);
                btn4.setText(sites.get(3).name);
                btn4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> params = new HashMap<>();
                        params.put("url", filmSites.get(3).url);
                        StatisticsHelper.onEventWithParams("homeCardNavClicked", params);
                        TabViewManager.getInstance().jsShowContent(filmSites.get(3).url, null);
                    }
                });

                btn5 = panel.findViewById(R.id.btn5);
                btn5.setText(sites.get(4).name);
                btn5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> params = new HashMap<>();
                        params.put("url", filmSites.get(4).url);
                        StatisticsHelper.onEventWithParams("homeCardNavClicked", params);
                        TabViewManager.getInstance().jsShowContent(filmSites.get(4).url, null);
                    }
                });
                btn6 = panel.findViewById(R.id.btn6);
                btn6.setText(sites.get(5).name);
                btn6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> params = new HashMap<>();
                        params.put("url", filmSites.get(5).url);
                        StatisticsHelper.onEventWithParams("homeCardNavClicked", params);
                        TabViewManager.getInstance().jsShowContent(filmSites.get(5).url, null);
                    }
                });
            } catch (Throwable e) {

            }
            // The second row is bound in its own try, so an exception in the first row does not
            // stop it.
            try {
                List<CardSite> sites = null;
                for (int i = 0; i < modules.size(); i++) {
                    // Unlike the first row, this title only needs to start with the given prefix;
                    // the last matching module is used.
                    if (modules.get(i).title.startsWith("免费游戏网址")) {
                        sites = modules.get(i).sites;
                    }
                }

                // The second row follows the same six-site rule for visibility.
                if (sites != null && sites.size() >= 6) {
                    panel.findViewById(R.id.line_film2).setVisibility(View.VISIBLE);
                } else {
                    panel.findViewById(R.id.line_film2).setVisibility(View.GONE);
                }


                btn7 = panel.findViewById(R.id.btn7);
                btn7.setText(sites.get(0).name);
                // Captured by the second row's handlers, in the same way as filmSites.
                final List<CardSite> gameSites = sites;
                btn7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("url", gameSites.get(0).url);
                        StatisticsHelper.onEventWithParams("homeCardNavClicked", params);
                        TabViewManager.getInstance().jsShowContent(gameSites.get(0).url, null);
                    }
                });

                btn8 = panel.findViewById(R.id.btn8);
                btn8.setText(sites.get(1).name);
                btn8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> params = new HashMap<>();
                        params.put("url", gameSites.get(1).url);
                        StatisticsHelper.onEventWithParams("homeCardNavClicked", params);
                        TabViewManager.getInstance().jsShowContent(gameSites.get(1).url, null);
                    }
                });

                btn9 = panel.findViewById(R.id.btn9);
                btn9.setText(sites.get(2).name);
                btn9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> params = new HashMap<>();
                        params.put("url", gameSites.get(2).url);
                        StatisticsHelper.onEventWithParams("homeCardNavClicked", params);
                        TabViewManager.getInstance().jsShowContent(gameSites.get(2).url, null);
                    }
                });

                btn10 = panel.findViewById(R.id.btn10);
                btn10.setText(sites.get(3).name);
                btn10.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> params = new HashMap<>();
                        params.put("url", gameSites.get(3).url);
                        StatisticsHelper.onEventWithParams("homeCardNavClicked", params);
                        TabViewManager.getInstance().jsShowContent(gameSites.get(3).url, null);
                    }
                });

                btn11 = panel.findViewById(R.id.btn11);
                btn11.setText(sites.get(4).name);
                btn11.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> params = new HashMap<>();
                        params.put("url", gameSites.get(4).url);
                        StatisticsHelper.onEventWithParams("homeCardNavClicked", params);
                        TabViewManager.getInstance().jsShowContent(gameSites.get(4).url, null);
                    }
                });
                btn12 = panel.findViewById(R.id.btn12);
                btn12.setText(sites.get(5).name);
                btn12.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> params = new HashMap<>();
                        params.put("url", gameSites.get(5).url);
                        StatisticsHelper.onEventWithParams("homeCardNavClicked", params);
                        TabViewManager.getInstance().jsShowContent(gameSites.get(5).url, null);
                    }
                });
            } catch (Throwable e) {

            }

        }
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    public void removeListener(ClickListener listener) {
        listeners.remove(listener);
    }
}
