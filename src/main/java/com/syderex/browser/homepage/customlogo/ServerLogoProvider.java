/*
 * Parses the saved server logo file into a ServerLogoNode on every call, with no caching; any read
 * or parse failure makes the whole node null rather than partial.
 */
package com.syderex.browser.homepage.customlogo;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the server logo configuration file that the config update saves into the files dir.
 * Without the file, or with a file that does not parse, there is no node.
 */
public class ServerLogoProvider {
    public static final String FILE_NAME = "serverlogo.dat";

    public static ServerLogoNode getServerLogoNode() {
        File file = new File(ForEverApp.getAppContext().getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(FileUtils.readText(file, "utf-8"));
            ServerLogoNode node = new ServerLogoNode();
            // Kept as the raw string, and null when the key is absent.
            node.replaceAll = json.optString("replace_all", null);
            JSONArray array = json.optJSONArray("logo_info");
            // Without logo_info the node is still returned, with logoInfos left null.
            if (array != null) {
                List<LogoInfo> infos = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // An entry that is not an object throws, which drops the whole node.
                    JSONObject obj = array.getJSONObject(i);
                    LogoInfo info = new LogoInfo();
                    // Missing ids and numbers default to 0, and a missing title or url to an empty
                    // string; only icon_url stays null when absent.
                    info.oldId = obj.optLong("old_id");
                    info.newId = obj.optLong("new_id");
                    info.title = obj.optString("title");
                    info.url = obj.optString("url");
                    info.iconUrl = obj.optString("icon_url", null);
                    info.iconType = obj.optInt("icon_type");
                    info.replaceLevel = obj.optInt("replace_level");
                    infos.add(info);
                }
                node.logoInfos = infos;
            }
            return node;
        } catch (Throwable e) {
            return null;
        }
    }
}
