/*
 * Handles taps on the login screen's three buttons: the two sign-in buttons hand the activity and
 * a social platform constant to the view model's authorize, and the logout button ends the session
 * locally and tells the rest of the app.
 */
package com.syderex.browser.ui.login

import android.view.View
import com.jeremyliao.liveeventbus.LiveEventBus
import com.syderex.browser.R
import com.syderex.browser.manager.ConfigManager
import com.syderex.browser.model.bean.LoginInfo
import com.syderex.browser.repository.UserCenterRepository
import com.syderex.browser.utils.ToastUtils
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_login.*

/** QQ login, WeChat login and logout of the login screen. */
class LoginClickListener(private val activity: LoginActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        when (v.id) {
            R.id.fl_qq_login -> activity.getViewModel().authorize(activity, SHARE_MEDIA.QQ)
            R.id.fl_weixin_login -> activity.getViewModel().authorize(activity, SHARE_MEDIA.WEIXIN)
            R.id.fl_logout -> logout()
        }
    }

    private fun logout() {
        val info = ConfigManager.getInstance().userInfo
        // The server logout is sent only when a user is stored; the local steps below run either
        // way.
        if (info != null) {
            UserCenterRepository.logOut(info.id, info.token, info.name, info.avatarUrl)
        }
        // The stored info is replaced by a marker whose every field is "logout", not cleared, and
        // that same object is posted on the "event_logout" channel for its subscribers.
        val marker = LoginInfo("logout", "logout", "logout", "logout")
        ConfigManager.getInstance().setUserInfo(marker)
        LiveEventBus.get<LoginInfo>("event_logout").post(marker)
        activity.fl_logout.visibility = View.GONE
        activity.fl_qq_login.visibility = View.VISIBLE
        activity.fl_weixin_login.visibility = View.VISIBLE
        ToastUtils.getInstance().show(activity.getString(R.string.account_logout_done))
    }
}
