/*
 * Listeners and observers for the user centre screen, each holding the UserActivity it acts on.
 * Button clicks go to the view model's sign-in or task calls. A finished task comes back through
 * the reward dialog, whose button posts the event name the view model chose, such as
 * "event_task_sign", on LiveEventBus; the task observers then reload points and tasks through
 * reloadTasks. The two LiveData observers pass new login and task data to the activity's refresh
 * methods.
 */
package com.syderex.browser.ui.User

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.syderex.browser.R
import com.syderex.browser.common.ui.RewardDialog
import com.syderex.browser.manager.ConfigManager
import com.syderex.browser.model.bean.LoginInfo
import com.syderex.browser.model.bean.TaskProcessData
import com.syderex.browser.ui.login.LoginActivity
import com.tmsdk.module.ad.StyleAdEntity
import com.umeng.socialize.bean.SHARE_MEDIA

/** The user centre's buttons. */
class ClickHandler(private val activity: UserActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // Ids not listed here are ignored.
        when (v.id) {
            R.id.tv_login -> activity.startActivity(Intent(activity, LoginActivity::class.java))
            R.id.iv_qq_login -> activity.mViewModel.authorize(activity, SHARE_MEDIA.QQ)
            R.id.iv_wx_login -> activity.mViewModel.authorize(activity, SHARE_MEDIA.WEIXIN)
            // These task names are the ones completeTask sends to the server and builds its event
            // names from.
            R.id.btn_sign -> activity.mViewModel.completeTask("sign")
            R.id.btn_task_video -> activity.mViewModel.completeTask("video")
            R.id.btn_download_app -> activity.mViewModel.completeTask("download")
        }
    }
}

/** Reloads points and tasks of the stored login after a task was rewarded. */
private fun reloadTasks(activity: UserActivity) {
    // The stored id "logout" marks a signed-out user, so nothing is requested then; otherwise
    // login fetches the tasks again and the result arrives through TaskDataObserver.
    val info = ConfigManager.getInstance().userInfo
    if (info != null && info.id != "logout") {
        activity.mViewModel.login(info.id, info.token)
    }
}

class UserInfoObserver(private val activity: UserActivity) : Observer<LoginInfo> {
    /**
     * A null login is passed on as it is.
     */
    override fun onChanged(info: LoginInfo?) = activity.refreshUserInformationUI(info)
}

class TaskDataObserver(private val activity: UserActivity) : Observer<TaskProcessData> {
    override fun onChanged(data: TaskProcessData?) {
        // Null task data is dropped, so the task area keeps its last state.
        if (data != null) activity.refreshTaskUI(data)
    }
}

class LogoutObserver(private val activity: UserActivity) : Observer<LoginInfo> {
    override fun onChanged(info: LoginInfo?) = activity.refreshUserInformationUI(info)
}

class LoginObserver(private val activity: UserActivity) : Observer<Int> {
    /**
     * The posted value is ignored; the login is read back from ConfigManager, where authorize
     * stores it before posting "event_login".
     */
    override fun onChanged(value: Int?) = activity.refreshUserInformationUI(ConfigManager.getInstance().userInfo)
}

class SignTaskObserver(private val activity: UserActivity) : Observer<Int> {
    override fun onChanged(value: Int?) = reloadTasks(activity)
}

class VideoTaskObserver(private val activity: UserActivity) : Observer<Int> {
    override fun onChanged(value: Int?) = reloadTasks(activity)
}

class DownloadTaskObserver(private val activity: UserActivity) : Observer<Int> {
    override fun onChanged(value: Int?) = reloadTasks(activity)
}

/** An app of the download task was installed: the task is done. */
class AppInstalledObserver(private val activity: UserActivity) : Observer<String> {
    /**
     * Any package name, even null, completes the download task.
     */
    override fun onChanged(packageName: String?) = activity.mViewModel.completeTask("download")
}

class RetryClickListener(private val activity: UserActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The dialog is dismissed first, then the tasks are requested again; another failure makes
        // login open the retry dialog once more.
        dialog.dismiss()
        reloadTasks(activity)
    }
}

class CloseClickListener(private val activity: UserActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // Closing also hides the activity's loading dialog.
        activity.dismissLoadingDialog()
    }
}

/** The reward dialog's button: closes it and tells the screen the task event. */
class RewardDialogClickListener(private val activity: UserActivity, private val ad: StyleAdEntity,
                                private val eventType: String, private val dialog: RewardDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
        // The value 1 is only a signal; the event name decides which observer reloads.
        LiveEventBus.get<Int>(eventType).post(1)
    }
}
