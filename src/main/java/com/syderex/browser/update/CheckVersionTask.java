/*
 * Asks the update server whether a newer build exists and reports the outcome to the Handler,
 * ending each run with exactly one message. It reads the local version name and builds the request
 * URL from base and device parameters plus a random check value. An automatic check with keywords
 * also sends them as a request body. The whole response is joined into one string, its JSON object
 * is cut out and validated step by step, and any rejected field yields MSG_NO_UPDATE. Read or
 * parse failures yield MSG_SHOW_TIPS, and an accepted response sends MSG_FORCE_UPDATE or
 * MSG_NORMAL_UPDATE carrying an UpdateInfo.
 */
package com.syderex.browser.update;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.callback.ConditionListener;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.statistics.StatisticsHelper;
import com.syderex.browser.utils.ActivityUtils;
import com.syderex.browser.utils.LogUtils;
import com.syderex.browser.utils.NetUtils;
import com.syderex.browser.utils.SysUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionTask implements Runnable {
	private String localVersion;
	private static String TAG = "CheckVersionTask";

	private Handler handler;

	/**
	 * Chooses the endpoint, whether keywords are posted, and whether the per-version limit and the
	 * foreground check apply.
	 */
	private boolean isAutoCheck;

	private static final String AUTO_CHECK_URL = "https://api.update-service.example/upgrade/auto?pform=android";
	private static final String SETTING_CHECK_URL = "https://api.update-service.example/upgrade/setting?pform=android";

	private static String FORCE_UPDATE_KEY = "force_update";
	private static String DATA_KEY = "data";
	private static String VERSION_KEY = "ver";
	private static String NEED_UPDATE_KEY = "need_update";
	private static String DESCRIPTION_KEY = "des";
	private static String URL_KEY = "url";
	private static String MD5_KEY = "md5";
	private static String CHECK_VALUE_KEY = "cv";

	/**
	 * On automatic checks a null value suppresses the prompt; it is passed on as
	 * UpdateInfo.isHome.
	 */
	private ConditionListener homeInfo;

	public CheckVersionTask(Handler handler, boolean isAutoCheck, ConditionListener homeInfo) {
		this.handler = handler;
		this.isAutoCheck = isAutoCheck;
		this.homeInfo = homeInfo;
	}

	@Override
	public void run() {
		// handler消息：0 检查失败，1 有更新，2 无需更新，3 强制更新
		String result = "";
		try {
			localVersion = SysUtils.getVersionName();
		} catch (Exception e1) {
			LogUtils.logException(e1);
			handler.sendEmptyMessage(UpdateHandler.MSG_SHOW_TIPS);
			return;
		}

		// 拼装状态请求参数
		String baseUrl = isAutoCheck ? AUTO_CHECK_URL : SETTING_CHECK_URL;
		String urlWithBaseParams = StatisticsHelper.buildBaseParams(baseUrl);
		String checkUrl = StatisticsHelper.buildDeviceParams(urlWithBaseParams);
		// A random value from 0 to 49999 is sent as the cv parameter, and the response must echo
		// it. For example, sending "1234" and receiving "cv":"99" ends in MSG_NO_UPDATE.
		String cv = String.valueOf(new Random().nextInt(50000));
		checkUrl = StatisticsHelper.appendParam(checkUrl, CHECK_VALUE_KEY, cv);
		LogUtils.debug(TAG, "check_version_url:" + checkUrl);

		BufferedReader in = null;
		try {
			URL url = new URL(checkUrl);
			URLConnection conn = url.openConnection();
			conn.setRequestProperty(
					"accept", "*/*");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setConnectTimeout(10 * 1000);
			// Output has to be enabled before connect(), because a connected URLConnection rejects
			// the change; for HTTP this also turns the request into a POST.
			if (isAutoCheck && NetUtils.hasKeywords()) {
				conn.setDoOutput(true) ;
				conn.setDoInput(true) ;
			}
			conn.connect();

			if (isAutoCheck && NetUtils.hasKeywords()) {
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				StringBuilder keywords = new StringBuilder();
				keywords.append("kw=");
				keywords.append(NetUtils.getKeywords());
				LogUtils.info("", keywords.toString());
				out.writeBytes(keywords.toString());
				out.flush();
				out.close();
			}


			in = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			// Lines are joined without separators; only the JSON span inside them is used later.
			String line;
			while ((line = in.readLine()) != null) {
				result += line;
			}

			LogUtils.info("", "返回的 result === " + result);
		} catch (MalformedURLException e) {
			LogUtils.logException(e);
		} catch (Throwable e) {
			// 其他异常忽略，按已读到的结果处理
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					LogUtils.logException(e);
				}
			}
		}

		LogUtils.debug(TAG, result);
		if (TextUtils.isEmpty(result)) {
			handler.sendEmptyMessage(UpdateHandler.MSG_SHOW_TIPS);
		} else {
			LogUtils.debug(TAG, "not empty");
			UpdateInfo updateInfo = new UpdateInfo();
			try {
				// Keeps the text from the first '{' to the last '}', so 'x{"a":1}y' becomes
				// '{"a":1}'. If either brace is missing, substring or the JSONObject constructor
				// throws, and the catch blocks below send MSG_SHOW_TIPS.
				String json = result.substring(result.indexOf("{"),
						result.lastIndexOf("}") + 1);
				JSONObject jsonObject = new JSONObject(json);
				// A missing need_update key throws JSONException, which ends in MSG_SHOW_TIPS
				// rather than MSG_NO_UPDATE.
				if (jsonObject.getBoolean(NEED_UPDATE_KEY)) {
					LogUtils.debug(TAG, "needupdate=true");

					String responseCv = jsonObject.getString(CHECK_VALUE_KEY);
					if (!cv.equals(responseCv)) {
						handler.sendEmptyMessage(UpdateHandler.MSG_NO_UPDATE);
						LogUtils.debug(TAG, "cv is error..");
						return;
					}

					// data不为空
					if (!jsonObject.has(DATA_KEY)) {
						handler.sendEmptyMessage(UpdateHandler.MSG_NO_UPDATE);
						LogUtils.debug(TAG, "data is null..");
						return;
					}
					boolean isConstainForceUpdateStr = jsonObject.has(FORCE_UPDATE_KEY);
					boolean isForceUpdate = false;

					// force_update is optional, but when present it must be all digits. "1" forces
					// the update, other digit strings such as "0" mean a normal update, and
					// anything else rejects the response.
					if (isConstainForceUpdateStr) {
						String forceUpdateStr = jsonObject.getString(FORCE_UPDATE_KEY);

						if (!TextUtils.isEmpty(forceUpdateStr) && TextUtils.isDigitsOnly(forceUpdateStr)) {
							isForceUpdate = Integer.parseInt(forceUpdateStr) == 1;
						} else {
							handler.sendEmptyMessage(UpdateHandler.MSG_NO_UPDATE);
							LogUtils.debug(TAG, "forceUpdateStr is null.or is not 1, 0.");
							return;
						}

					}

					JSONObject jsonData = jsonObject.getJSONObject(DATA_KEY);
					// 判断某些字段是否存在
					if (!jsonData.has(VERSION_KEY) || !jsonData.has(MD5_KEY) || !jsonData.has(URL_KEY)) {
						handler.sendEmptyMessage(UpdateHandler.MSG_NO_UPDATE);
						LogUtils.debug(TAG, "some key is null..");
						return;
					}
					String version = jsonData.getString(VERSION_KEY);
					if (version == null || localVersion == null) {
						handler.sendEmptyMessage(UpdateHandler.MSG_NO_UPDATE);
						LogUtils.debug(TAG, "version is null..");
						return;
					}

					// 本地版本高（逐段按数字比较，1.10 比 1.9 新）
					if (version != null && localVersion != null && compareVersions(version, localVersion) <= 0) {
						handler.sendEmptyMessage(UpdateHandler.MSG_NO_UPDATE);
						LogUtils.debug(TAG, "local version higher..");
						return;
					}

					String url = jsonData.getString(URL_KEY);
					if (TextUtils.isEmpty(url)) {
						handler.sendEmptyMessage(UpdateHandler.MSG_NO_UPDATE);
						LogUtils.debug(TAG, "url is null..");
						return;
					}
					LogUtils.debug(TAG, "need check autocheck");
					// 非强制更新
					if (isAutoCheck && !isForceUpdate) {
						// A stored value of 2 or more for this version keeps automatic checks
						// silent for it. Manual checks and forced updates skip both this limit and
						// the foreground test.
						int auto_check = ConfigManager.getInstance().getVersionUpdateCheck(version);
						if (auto_check >= 2) {
							handler.sendEmptyMessage(UpdateHandler.MSG_NO_UPDATE);
							return;
						}

						if (homeInfo == null) {
							LogUtils.debug(TAG, "mIsHome = null");
						}

						if (homeInfo == null || !ActivityUtils.isAppOnForeground(ForEverApp.getAppContext())) {
							handler.sendEmptyMessage(UpdateHandler.MSG_NO_UPDATE);
							return;
						}
					}
					String apkMd5 = jsonData.getString(MD5_KEY);
					String description = jsonData.getString(DESCRIPTION_KEY);


					updateInfo.version = version;
					updateInfo.description = description;
					updateInfo.url = url;
					updateInfo.md5 = apkMd5;
					updateInfo.isAutoCheck = isAutoCheck;
					updateInfo.isHome = homeInfo;

					LogUtils.debug(TAG, "need update");
					Message message = handler.obtainMessage();
					// The force flag alone picks the message type; both types carry the same
					// UpdateInfo as obj.
					if (isForceUpdate) {
						message.what = UpdateHandler.MSG_FORCE_UPDATE;
					} else {
						message.what = UpdateHandler.MSG_NORMAL_UPDATE;
					}
					message.obj = updateInfo;
					handler.sendMessage(message);
				} else {
					handler.sendEmptyMessage(UpdateHandler.MSG_NO_UPDATE);
				}
			} catch (JSONException e) {
				LogUtils.logException(e);
				handler.sendEmptyMessage(UpdateHandler.MSG_SHOW_TIPS);
			} catch (Exception e) {
				LogUtils.logException(e);
				handler.sendEmptyMessage(UpdateHandler.MSG_SHOW_TIPS);
			}
		}
	}

	/** Compares dotted versions part by part as numbers; a missing part counts as 0. */
	private static int compareVersions(String a, String b) {
		// Each part is cut at its first non-digit, so "2.0-beta" compares as 2 and 0, and "v1"
		// compares as 0. "1.2" equals "1.2.0". A digit run too long for a long throws
		// NumberFormatException, which run() turns into MSG_SHOW_TIPS.
		String[] partsA = a.split("\\.");
		String[] partsB = b.split("\\.");
		for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
			String partA = i < partsA.length ? partsA[i].replaceAll("\\D.*", "") : "";
			String partB = i < partsB.length ? partsB[i].replaceAll("\\D.*", "") : "";
			int order = Long.compare(partA.isEmpty() ? 0 : Long.parseLong(partA), partB.isEmpty() ? 0 : Long.parseLong(partB));
			if (order != 0) {
				return order;
			}
		}
		return 0;
	}
}
