/*
 * Loads per-domain JavaScript fill rules from a text file in the app's files directory and returns
 * the script that applies to a page URL. reloadRulesAsync parses the file on a background thread
 * into pending structures: a domain-to-rule map and a DomainTrie of the domains. matchRuleAt and
 * matchRuleByText first call commitPendingRules, which moves a finished pending pair into the
 * committed fields. They then search the committed trie by the URL's domain. The rulesLoaded flag,
 * read and written under lock, keeps a swap from taking a half-built pair.
 */
package com.syderex.browser.jsfix;

import android.content.Context;
import android.text.TextUtils;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.adblock.AdBlockManager;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.utils.UrlUtils;
import com.syderex.browser.utils.trie.DomainTrie;
import com.syderex.browser.utils.trie.RuleKey;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 单例类
 * 用于页面自动填充JS缓存等
 * <JS规则格式:>
 * <域名##0,00#document.getElementsByTagName('link')[0].href.slice(-1);>
 */
public class WebpageJsFixManager {

    private static final boolean DEBUG_ENABLED = false;
    private static final boolean TRACE_ENABLED = false;
    private static final String TAG = "WebpageJsFixManager";

    public static final String RULES_FILE_NAME = "jsrules.dat";

    //已加载化好的js填充规则信息（HASH表）
    private Map<String, JsRule> committedRules = null;
    //后台加载js填充规则信息（HASH表）
    private Map<String, JsRule> pendingRules = null;

    //已加载化好的domain Trie
    private DomainTrie committedIndex = null;
    //后台加载的domain Trie
    private DomainTrie pendingIndex = null;

    //rules加载到后台后置为true,此时可以用原子操作将后台Rules替换前台
    private boolean rulesLoaded = false;

    /**
     * Empty array used only as a monitor for rulesLoaded and for the pending-to-committed swap.
     */
    private byte[] lock = new byte[0];

    private static volatile WebpageJsFixManager instance;

    /**
     * js填充规则信息类
     */
    private class JsRule {

        /**
         * Last token of the position list that does not parse as an int, else null;
         * matchRuleByText tests it.
         */
        public String stringPos = null;

        /**
         * Last token of the position list that parses as an int. It stays -1 when there is none,
         * so matchRuleAt accepts the rule for any pos of -1 or more.
         */
        public int intPos = -1;

        public String rule = null;

        @Override
        public String toString() {
            return "mStringPos:" + stringPos + "," + "mIntPos:" + intPos + "," + "mRule:" + rule;
        }
    }

    //规则文件所在目录
    private File filesDir;

    public static WebpageJsFixManager getInstance() {
        if (instance == null) {
            synchronized (AdBlockManager.class) {
                if (instance == null) {
                    instance = new WebpageJsFixManager();
                }
            }
        }
        return instance;
    }

    private WebpageJsFixManager() {
        Context context = ForEverApp.getAppContext();
        filesDir = context.getFilesDir();
    }


    /**
     * Each early check breaks out of the do/while(false) to the end. Worked line:
     * "example.com##0,00#js;" splits into "example.com" and "0,00#js;", then into "0,00" and
     * "js;". That gives intPos 0, stringPos null and rule "js;" under key "example.com".
     */
    private void loadRules() {
        do {
            if (filesDir == null) {
                break;
            }

            File rulesFile = new File(filesDir, RULES_FILE_NAME);

            if (!rulesFile.exists()) {
                break;
            }

            // Clearing the flag first stops commitPendingRules from swapping while the pending
            // fields are being replaced and filled.
            synchronized (lock) {
                rulesLoaded = false;
            }

            pendingIndex = new DomainTrie();
            pendingRules = new HashMap<>();

            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(rulesFile));
                String line;
                while (true) {
                    line = reader.readLine();
                    if (line == null) {
                        break;
                    }

                    //过短的行直接跳过
                    if (line.length() <= 2) {
                        continue;
                    }

                    //域名##对应顺序表#规则字符集
                    String[] domainRules = line.split("##");
                    // Exactly two parts are needed, so a line without ## is skipped, and so is a
                    // line with a second ## followed by more text.
                    if (domainRules.length != 2) {
                        continue;
                    }
                    if (TextUtils.isEmpty(domainRules[0]) || TextUtils.isEmpty(domainRules[1])) {
                        continue;
                    }
                    //进行重复判断
                    JsRule jsrule = pendingRules.get(domainRules[0]);
                    // The first line for a domain wins; later lines for the same domain are
                    // ignored.
                    if (jsrule != null) {
                        continue;
                    }

                    String[] orderRules = domainRules[1].split("#");
                    // The script must contain no # followed by more text, or this split gives more
                    // than two parts and the line is skipped.
                    if (orderRules.length != 2) {
                        continue;
                    }

                    if (TextUtils.isEmpty(orderRules[0]) || TextUtils.isEmpty(orderRules[1])) {
                        continue;
                    }

                    String[] positions = orderRules[0].split(",");
                    JsRule rule = new JsRule();
                    // Each token overwrites intPos if it parses as an int, else stringPos, so only
                    // the last of each kind stays: "0,title,3" gives intPos 3 and stringPos
                    // "title".
                    for (int i = 0; i < positions.length; i++) {
                        try {
                            rule.intPos = Integer.parseInt(positions[i]);
                        } catch (NumberFormatException e) {
                            rule.stringPos = positions[i];
                        }
                    }
                    rule.rule = orderRules[1];
                    pendingRules.put(domainRules[0], rule);

                    pendingIndex.add(domainRules[0]);
                }

            } catch (Exception e) {
                // A read failure drops both pending structures, so rulesLoaded stays false and the
                // committed rules keep serving lookups.
                pendingRules = null;
                pendingIndex = null;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignore) {
                    }
                }
            }

            if (pendingIndex != null) {
                try {
                    // A build failure also leaves rulesLoaded false, so this load is never
                    // committed.
                    pendingIndex.build();
                } catch (Throwable t) {
                    pendingIndex = null;
                }

                if (pendingIndex != null) {
                    synchronized (lock) {
                        rulesLoaded = true;
                    }
                }
            }

        } while (false);
    }

    /**
     * Called at the start of each lookup, on the caller's thread. The null check is an unlocked
     * fast exit. The flag check under lock allows the swap only after a complete load, and
     * clearing the pending fields and the flag commits each load once.
     */
    private void commitPendingRules() {
        if (pendingRules == null) {
            return;
        }

        synchronized (lock) {
            if (!rulesLoaded) {
                return;
            }
            committedIndex = pendingIndex;
            pendingIndex = null;

            committedRules = pendingRules;
            pendingRules = null;

            rulesLoaded = false;
        }
    }

    /**
     * Returns the script of the first trie match, in find's order, whose intPos is at most pos, or
     * an empty string when none qualifies. Returns null for a URL without a domain, before any
     * load is committed, or on any exception, including a trie key with no map entry. Example:
     * matches with intPos 5 then 0 and pos 3: 3 >= 5 fails, 3 >= 0 passes, so the second script is
     * returned.
     */
    public String matchRuleAt(String url, int pos) {
        String domain = UrlUtils.getDomain(url);
        if (TextUtils.isEmpty(domain)) {
            return null;
        }

        commitPendingRules();

        if (TextUtils.isEmpty(domain) || committedIndex == null || committedRules == null) {
            return null;
        }

        Collection<RuleKey> collection;
        StringBuilder matchedRule = new StringBuilder();
        try {
            collection = committedIndex.find(domain);
            Iterator<RuleKey> iterator = collection.iterator();
            if (iterator == null) {
                return matchedRule.toString();
            }

            //只取第一条位置满足条件的规则
            RuleKey ruleKey;
            JsRule jsRule;
            while (iterator.hasNext()) {
                ruleKey = iterator.next();
                jsRule = committedRules.get(ruleKey.getKey());
                if (pos >= jsRule.intPos) {
                    matchedRule.append(jsRule.rule);
                    break;
                }
            }
        } catch (Exception e) {
            matchedRule = null;
        }
        if (matchedRule == null) {
            return null;
        } else {
            return matchedRule.toString();
        }
    }

    /**
     * Same flow and return values as matchRuleAt, but the test is that stringPos is non-empty and
     * contains jsKey. So stringPos "title" matches jsKey "tit", and stringPos "tit" does not match
     * jsKey "title".
     */
    public String matchRuleByText(String url, String jsKey) {
        String domain = UrlUtils.getDomain(url);
        if (TextUtils.isEmpty(domain)) {
            return null;
        }

        commitPendingRules();

        if (TextUtils.isEmpty(domain) || committedIndex == null || committedRules == null) {
            return null;
        }

        Collection<RuleKey> collection;
        StringBuilder matchedRule = new StringBuilder();
        try {
            collection = committedIndex.find(domain);
            Iterator<RuleKey> iterator = collection.iterator();
            if (iterator == null) {
                return matchedRule.toString();
            }

            //只取第一条文本位置包含jsKey的规则
            RuleKey ruleKey;
            JsRule jsRule;
            while (iterator.hasNext()) {
                ruleKey = iterator.next();
                jsRule = committedRules.get(ruleKey.getKey());
                if (!TextUtils.isEmpty(jsRule.stringPos) && jsRule.stringPos.contains(jsKey)) {
                    matchedRule.append(jsRule.rule);
                    break;
                }
            }
        } catch (Exception e) {
            matchedRule = null;
        }
        if (matchedRule == null) {
            return null;
        } else {
            return matchedRule.toString();
        }
    }

    /**
     * Runs loadRules on a background thread and swallows any Throwable; new rules take effect at
     * the next match call, not when loading ends.
     */
    public void reloadRulesAsync() {
        ThreadManager.runInBackground(new Runnable() {
            @Override
            public void run() {

                do {

                    try {
                        loadRules();
                    } catch (Throwable t) {

                    }
                } while (false);
            }
        });
    }
}
