/*
 * Keeps local copies of files in the app's files directory in step with a remote list. run fetches
 * the list over HTTP with a random cv token. parseConfig accepts the reply only if it echoes that
 * token back. For each entry whose local file is missing or has a different MD5, parseConfig
 * starts a download into a temp file. DownloadCallback then checks the temp file's MD5, copies it
 * over the local file and reports it to the FileSavedListener. fetchConfig writes the token field
 * and parseConfig reads it, so within one run they must be called in that order.
 */
package com.syderex.browser.update;

import android.text.TextUtils;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.callback.FileSavedListener;
import com.syderex.browser.handler.SimpleDownloadManager;
import com.syderex.browser.statistics.StatisticsHelper;
import com.syderex.browser.utils.FileUtils;
import com.syderex.browser.utils.LogUtils;
import com.syderex.browser.utils.SecurityUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 更新远程数据任务
 */
public class ConfigUpdateTask implements Runnable {
    private static final String TAG = "UpdateDataTask";
    private static final String CONFIG_URL = "https://api.appconfig.example/initConfig/fileConfig?pform=android";

    private static final String KEY_URL = "url";
    private static final String KEY_FILE = "file";
    private static final String KEY_MD5 = "md5";
    private static final String KEY_DATA = "data";

    /**
     * Told about each file that is replaced; may be null, in which case files are still saved but
     * nobody is notified.
     */
    private FileSavedListener listener;
    /**
     * Set by every fetchConfig call and compared against the reply's cv field in parseConfig.
     */
    private String token;

    public ConfigUpdateTask(FileSavedListener listener) {
        this.listener = listener;
    }

    /**
     * Joins fileName to the files directory as is, so a name containing separators or ".." can
     * resolve elsewhere; isInFilesDir exists to catch that.
     */
    private String getLocalPath(String fileName) {
        return ForEverApp.getAppContext().getFilesDir().toString() + File.separator + fileName;
    }

    /**
     * Resolves both paths canonically, so ".." segments collapse and symlinks are followed, then
     * requires the target to lie strictly below the files directory. For example, "../x" resolves
     * to the directory's parent and returns false. Any I/O error while resolving counts as
     * outside.
     */
    private boolean isInFilesDir(String fileName) {
        try {
            File base = ForEverApp.getAppContext().getFilesDir().getCanonicalFile();
            File target = new File(getLocalPath(fileName)).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void run() {
        String result = fetchConfig();
        // fetchConfig returns an empty string on any failure or empty body, so nothing is parsed
        // in that case.
        if (TextUtils.isEmpty(result)) return;
        parseConfig(result);
    }

    private String fetchConfig() {
        BufferedReader reader = null;
        String result = "";

        String url = StatisticsHelper.buildBaseParams(CONFIG_URL);
        // A fresh value in 0..49999 for each fetch; a reply that does not echo it back is dropped.
        token = String.valueOf(new Random().nextInt(50000));
        url = StatisticsHelper.appendParam(url, "cv", token);

        try {
            URL netUrl = new URL(url);
            URLConnection conn = netUrl.openConnection();
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // Only the connect timeout is set; reads use the connection's default.
            conn.setConnectTimeout(10000);
            conn.connect();
            reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String line;
            // Lines are joined without separators, which only removes whitespace between JSON
            // tokens.
            while ((line = reader.readLine()) != null) {
                result = result + line;
            }
        } catch (MalformedURLException e) {
            LogUtils.error(e);
        } catch (IOException e) {
            LogUtils.error(e);
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                LogUtils.error(ex);
            }
        }
        return result;
    }

    private void parseConfig(String data) {
        LogUtils.debug("pwd", "result is : " + data);
        try {
            // Keeps only the text from the first '{' to the last '}', so any text around the JSON
            // object is ignored. A reply with no '{' makes indexOf return -1, substring throws,
            // and the outer catch logs it.
            String jsonStr = data.substring(data.indexOf("{"), data.lastIndexOf("}") + 1);
            JSONObject json = new JSONObject(jsonStr);
            if (json.has("cv") && json.has(KEY_DATA)) {
                // json.get returns the parsed type, so the echo must be a JSON string equal to
                // token; any other value ends parsing.
                if (!json.get("cv").equals(token)) return;
                JSONArray array = json.getJSONArray(KEY_DATA);
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject dataJson = array.getJSONObject(i);
                            if (dataJson != null) {
                                // An entry whose file name resolves outside the files directory is
                                // skipped before anything is read or downloaded.
                                if (!isInFilesDir(dataJson.getString(KEY_FILE))) {
                                    continue;
                                }
                                // 去校验本地MD5是否被篡改
                                String localPath = getLocalPath(dataJson.getString(KEY_FILE));
                                String md5 = SecurityUtil.getFileMd5(localPath);
                                // The download is skipped only when the local file exists and its
                                // MD5 equals the listed one; a missing or altered file is fetched
                                // again.
                                if (new File(localPath).exists() && dataJson.getString(KEY_MD5).equals(md5)) {
                                    LogUtils.debug("pwd", "无需下载 " + dataJson.getString(KEY_FILE));
                                    continue;
                                }
                                LogUtils.debug("pwd", "下载 " + dataJson.getString(KEY_FILE));
                                String fileUrl = dataJson.getString(KEY_URL);
                                // The temp name uses the entry index, so entries in one list each
                                // get their own temp file; a leftover with the same index is
                                // deleted first.
                                String fileName = ForEverApp.getInstance().getTempDir() + "tmp" + i;
                                File tmpFile = new File(fileName);
                                if (tmpFile.exists()) {
                                    FileUtils.delete(tmpFile);
                                }
                                // Each download gets its own callback carrying its entry and temp
                                // path, so completion handling needs no shared state.
                                DownloadCallback callback = new DownloadCallback(dataJson, fileName);
                                SimpleDownloadManager.getInstance().download(ForEverApp.getAppContext(), fileUrl, tmpFile, callback);
                            }
                        } catch (Exception e) {
                            // A malformed entry, or one that lacks a field, skips only itself.
                            LogUtils.error(e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    /**
     * Finishes one entry's download: verifies the temp file and moves its content into the files
     * directory.
     */
    private class DownloadCallback implements SimpleDownloadManager.DownloadListener {
        private JSONObject fileInfo;
        private String tmpPath;

        public DownloadCallback(JSONObject jsonObject, String fileName) {
            fileInfo = jsonObject;
            tmpPath = fileName;
        }

        @Override
        public void onDownloadFinished(boolean success) {
            if (success) {
                // 校验MD5
                String md5 = SecurityUtil.getFileMd5(tmpPath);
                try {
                    // A temp file whose MD5 differs is left in place; parseConfig deletes it the
                    // next time the same index is downloaded.
                    if (md5.equals(fileInfo.getString(KEY_MD5))) {
                        FileInputStream is = new FileInputStream(tmpPath);
                        String fileName = fileInfo.getString(KEY_FILE);
                        // The destination is checked again here, just before writing.
                        if (!isInFilesDir(fileName)) {
                            return;
                        }
                        File savedFile = new File(getLocalPath(fileName));
                        FileUtils.writeToFile(is, savedFile);
                        // If writeToFile throws, the catch below skips the temp-file deletion and
                        // the listener call.
                        FileUtils.delete(new File(tmpPath));
                        if (listener != null) {
                            LogUtils.debug("pwd", "fileName is : " + fileName);
                            listener.onFileSaved(fileName, savedFile);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.error(e);
                }
            }
        }
    }
}
