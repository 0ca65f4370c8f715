/*
 * Holds the ad-block rules in memory and answers two questions: whether a request URL is blocked,
 * and which CSS hides ads on a page. reloadRules parses one rule file into fresh local structures
 * and only then assigns the volatile fields, so a reader gets either the old or the new structure,
 * never one still filling. isUrlBlocked checks the host trie first and then every substring
 * pattern. getRule merges the generic selectors with those of every domain the trie matches.
 * shouldBlock and getRule answer no and "" while ad blocking is off in ConfigManager.
 */
package com.syderex.browser.adblock;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.utils.LogUtils;
import com.syderex.browser.utils.trie.DomainTrie;
import com.syderex.browser.utils.trie.RuleKey;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Ad-block rules. Each rule file is read from the app's files directory, where the config update
 * saves new versions, or else from the default copy shipped in the assets.
 * <p>urlRule.dat, one rule a line: "||host^" blocks every request to that host and its
 * subdomains; any other line blocks URLs that contain it. cssRule.dat: "domain##selector" hides
 * matching elements on that domain's pages, "##selector" on every page. Lines starting with "!"
 * are comments.
 */
public class AdBlockManager {
    private static final String TAG = "AdBlockManager";
    public static final String URL_RULE_FILE = "urlRule.dat";
    public static final String CSS_RULE_FILE = "cssRule.dat";
    public static final int TYPE_URL = 1;
    public static final int TYPE_CSS = 2;

    private static volatile AdBlockManager instance;

    /**
     * These fields are replaced whole by reloadRules and never modified in place, so readers use
     * them without locking.
     */
    private volatile DomainTrie blockedHosts = new DomainTrie();
    private volatile List<String> urlPatterns = new ArrayList<>();
    private volatile DomainTrie cssDomains = new DomainTrie();
    private volatile Map<String, List<String>> cssSelectors = new HashMap<>();
    private volatile List<String> genericSelectors = new ArrayList<>();

    public static AdBlockManager getInstance() {
        if (instance == null) {
            synchronized (AdBlockManager.class) {
                if (instance == null) {
                    AdBlockManager manager = new AdBlockManager();
                    // Rules are loaded before the instance is published, so no caller sees an
                    // empty manager. The first caller pays for reading both files on its own
                    // thread.
                    manager.init();
                    instance = manager;
                }
            }
        }
        return instance;
    }

    public void init() {
        reloadRules(TYPE_URL);
        reloadRules(TYPE_CSS);
    }

    /**
     * 1 reloads urlRule.dat, 2 reloads cssRule.dat.
     */
    public void reloadRules(int type) {
        if (type == TYPE_URL) {
            // For a line such as "||a.b^", the leading bars are cut and every caret removed,
            // leaving "a.b" for the trie.
            DomainTrie hosts = new DomainTrie();
            List<String> patterns = new ArrayList<>();
            for (String line : readRules(URL_RULE_FILE)) {
                if (line.startsWith("||")) {
                    hosts.add(line.substring(2).replace("^", ""));
                } else {
                    patterns.add(line);
                }
            }
            // build runs after the last add and before the trie is published.
            hosts.build();
            blockedHosts = hosts;
            urlPatterns = patterns;
        } else if (type == TYPE_CSS) {
            DomainTrie domains = new DomainTrie();
            Map<String, List<String>> selectors = new HashMap<>();
            List<String> generic = new ArrayList<>();
            for (String line : readRules(CSS_RULE_FILE)) {
                int index = line.indexOf("##");
                // Skips lines without "##" and lines where nothing follows it, such as "a.b##".
                if (index < 0 || index + 2 >= line.length()) {
                    continue;
                }
                String selector = line.substring(index + 2);
                // "##.ad" has the marker at index 0, so it goes to the generic list used for every
                // page.
                if (index == 0) {
                    generic.add(selector);
                    continue;
                }
                // For "a.b##.ad" the index is 3, the domain "a.b" and the selector ".ad". A
                // repeated domain appends to its list and enters the trie only once.
                String domain = line.substring(0, index);
                List<String> list = selectors.get(domain);
                if (list == null) {
                    list = new ArrayList<>();
                    selectors.put(domain, list);
                    domains.add(domain);
                }
                list.add(selector);
            }
            domains.build();
            cssDomains = domains;
            cssSelectors = selectors;
            genericSelectors = generic;
        }
    }

    /**
     * The request interception asks here: with ad blocking on, a request matching a rule is
     * blocked. The page itself (url equal to its referer) is never blocked.
     */
    public boolean shouldBlock(String url, String referer) {
        // The setting is checked first, so no URL is examined while blocking is off.
        return ConfigManager.getInstance().isAdBlockEnabled() && !url.equals(referer) && isUrlBlocked(url);
    }

    public boolean isUrlBlocked(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // One trie lookup covers all host rules. The substring patterns are then scanned in file
        // order, and the first hit returns true.
        String host = Uri.parse(url).getHost();
        if (!TextUtils.isEmpty(host) && !blockedHosts.find(host).isEmpty()) {
            return true;
        }
        for (String pattern : urlPatterns) {
            if (url.contains(pattern)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The element-hiding CSS for the page at url, "" when nothing applies or blocking is off.
     */
    public String getRule(String url) {
        if (!ConfigManager.getInstance().isAdBlockEnabled()) {
            return "";
        }
        // The set starts with the generic selectors, drops duplicates and keeps insertion order,
        // so ".ad" listed both generically and for a domain appears once.
        Set<String> selectors = new LinkedHashSet<>(genericSelectors);
        String host = Uri.parse(url).getHost();
        if (!TextUtils.isEmpty(host)) {
            // One read of the volatile map serves every lookup in this loop.
            Map<String, List<String>> table = cssSelectors;
            for (RuleKey key : cssDomains.find(host)) {
                selectors.addAll(table.get(key.getKey()));
            }
        }
        if (selectors.isEmpty()) {
            return "";
        }
        // For example, selectors ".ad" and "#top" give ".ad,#top{display:none !important;}".
        return TextUtils.join(",", selectors) + "{display:none !important;}";
    }

    private List<String> readRules(String fileName) {
        List<String> rules = new ArrayList<>();
        Context context = ForEverApp.getAppContext();
        InputStream in = null;
        try {
            // A copy in the files directory, where the config update saves, takes precedence over
            // the asset shipped with the app.
            File file = new File(context.getFilesDir(), fileName);
            in = file.exists() ? new FileInputStream(file) : context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are trimmed before the empty and comment checks, so indented comments are
                // dropped too.
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("!")) {
                    rules.add(line);
                }
            }
        } catch (Exception e) {
            // On a read error the lines gathered so far are returned, possibly none, and
            // reloadRules installs them as the new rules.
            LogUtils.error(TAG, e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        return rules;
    }
}
