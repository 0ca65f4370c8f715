/*
 * Holds the user centre's state in two LiveData streams, one for the login and one for task
 * progress, and talks to the server through NetworkClient on coroutines. authorize signs in
 * through Umeng, stores the login in ConfigManager, tells the server and broadcasts "event_login".
 * login fetches points and tasks, and completeTask submits one task and opens the reward dialog.
 * The activities are kept as plain references, used to show dialogs or close the login screen, and
 * are set through bindActivity and attach.
 */
package com.syderex.browser.ui.User

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.syderex.browser.api.NetworkClient
import com.syderex.browser.manager.ConfigManager
import com.syderex.browser.model.bean.LoginInfo
import com.syderex.browser.model.bean.TaskProcessData
import com.syderex.browser.repository.InitConfigRepository
import com.syderex.browser.repository.UserCenterRepository
import com.syderex.browser.ui.login.LoginActivity
import com.syderex.browser.utils.ToastUtils
import com.tmsdk.module.ad.StyleAdEntity
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Sign-in through QQ / WeChat (Umeng), and the user centre's points and tasks from the server.
 * A stored login's id is "<app id>_<uid>", so the provider can be told from it.
 */
class UserViewModel : ViewModel() {
    private val userInfoLiveData = MutableLiveData<LoginInfo>()
    private val taskDataLiveData = MutableLiveData<TaskProcessData>()
    /**
     * Nullable and cleared in onCleared; every use goes through ?., so with no screen bound the
     * call simply does nothing.
     */
    private var userActivity: UserActivity? = null
    private var loginActivity: LoginActivity? = null

    fun getUserInfoLiveData(): LiveData<LoginInfo> = userInfoLiveData

    fun getTaskDataLiveData(): LiveData<TaskProcessData> = taskDataLiveData

    fun getQqAppId(): String = QQ_APP_ID

    fun getWxAppId(): String = WX_APP_ID

    fun bindActivity(activity: UserActivity) {
        userActivity = activity
    }

    fun attach(activity: LoginActivity) {
        loginActivity = activity
    }

    override fun onCleared() {
        userActivity = null
        loginActivity = null
    }

    /**
     * Signed out: signs in with the platform. Signed in: revokes the platform's authorisation.
     */
    fun authorize(activity: Activity, platform: SHARE_MEDIA) {
        val info = ConfigManager.getInstance().userInfo
        // Any stored login other than the "logout" marker counts as signed in; this branch only
        // revokes the platform authorisation, with a null listener so no result is reported, and
        // leaves the stored login unchanged.
        if (info != null && info.id != "logout") {
            UMShareAPI.get(activity).deleteOauth(activity, platform, null)
            return
        }
        UMShareAPI.get(activity).getPlatformInfo(activity, platform, object : UMAuthListener {
            override fun onStart(platform: SHARE_MEDIA) {}

            override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>) {
                // Any platform other than QQ is treated as WeChat.
                val appId = if (platform == SHARE_MEDIA.QQ) QQ_APP_ID else WX_APP_ID
                // Example: uid "123" on QQ gives the id QQ_APP_ID + "_123"; a missing token, name
                // or icon URL becomes "".
                val login = LoginInfo(appId + "_" + data["uid"], data["accessToken"] ?: "",
                        data["name"] ?: "", data["iconurl"] ?: "")
                ConfigManager.getInstance().userInfo = login
                UserCenterRepository.logIn(login.id, login.token, login.name, login.avatarUrl)
                // postValue works from any thread, unlike setValue.
                userInfoLiveData.postValue(login)
                LiveEventBus.get<Int>("event_login").post(1)
                // The login screen closes only if one was attached.
                loginActivity?.finish()
            }

            override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
                // Errors and cancels only show a toast; nothing is stored.
                ToastUtils.getInstance().show("登录失败：" + t.message)
            }

            override fun onCancel(platform: SHARE_MEDIA, action: Int) {
                ToastUtils.getInstance().show("已取消登录")
            }
        })
    }

    /** Asks the task server for the points and tasks of this login. */
    fun login(id: String, token: String) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // The call and the JSON parse run on the IO dispatcher and the rest on Main, where
                // setting taskDataLiveData.value has to happen.
                val data = withContext(Dispatchers.IO) {
                    val body = InitConfigRepository.runCall { NetworkClient.getService().getTasks(id, token) }
                    JSONObject(body.string())
                }
                // A missing code counts as -1, so any reply without code 0 ends in the retry path.
                if (data.optInt("code", -1) != 0) {
                    throw IllegalStateException(data.optString("msg"))
                }
                val tasks = data.getJSONObject("data")
                // Arguments go in the order total, sign, download, video; a missing key throws and
                // also ends in the retry dialog.
                taskDataLiveData.value = TaskProcessData(tasks.getInt("total"), progress(tasks, "sign"),
                        progress(tasks, "download"), progress(tasks, "video"))
            } catch (e: Throwable) {
                // Any failure, whether network, JSON or server code, offers a retry.
                userActivity?.showRetryDialog()
            }
        }
    }

    /** Completes a task ("sign", "video", "download"); the points won show in the reward dialog. */
    fun completeTask(type: String) {
        val info = ConfigManager.getInstance().userInfo
        // When signed out, the task is refused locally with a toast and no request is made.
        if (info == null || info.id == "logout") {
            ToastUtils.getInstance().show("请先登录")
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val data = withContext(Dispatchers.IO) {
                    val body = InitConfigRepository.runCall {
                        NetworkClient.getService().completeTask(info.id, info.token, type)
                    }
                    JSONObject(body.string())
                }
                if (data.optInt("code", -1) != 0) {
                    ToastUtils.getInstance().show(data.optString("msg"))
                    // Leaves only the coroutine; the server's message is shown and no dialog
                    // opens.
                    return@launch
                }
                val coin = data.getJSONObject("data").getInt("coin")
                // The event name follows the task, e.g. "video" gives "event_task_video"; the ad
                // entity passed is a new, empty one.
                userActivity?.showCustomDialog(coin.toString(), StyleAdEntity(), "event_task_$type")
            } catch (e: Throwable) {
                ToastUtils.getInstance().show("任务提交失败")
            }
        }
    }

    private fun progress(tasks: JSONObject, name: String): Pair<Int, Int> {
        val task = tasks.getJSONObject(name)
        // Each task object gives (done, total); e.g. {"done":1,"total":3} becomes Pair(1, 3).
        return Pair(task.getInt("done"), task.getInt("total"))
    }

    companion object {
        const val QQ_APP_ID = "YOUR_QQ_APP_ID"
        const val WX_APP_ID = "YOUR_WX_APP_ID"
    }
}
