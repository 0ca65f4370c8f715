/*
 * Shows the user's account and task-reward screen. With a stored login it shows the name and
 * avatar and asks the view model to log in; otherwise it shows the sign-in buttons and zeroed task
 * counts. Views are wired in initData and initView. View model LiveData and LiveEventBus
 * observers, which are helper classes holding this activity, call back into the refresh, dialog
 * and logout methods. ConfigManager's user info is the shared state, and a LoginInfo whose id is
 * "logout" marks the signed-out case.
 */
package com.syderex.browser.ui.User

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.syderex.browser.R
import com.syderex.browser.common.ui.RewardDialog
import com.syderex.browser.homepage.customlogo.PreviewView
import com.syderex.browser.manager.ConfigManager
import com.syderex.browser.model.bean.LoginInfo
import com.syderex.browser.model.bean.TaskProcessData
import com.syderex.browser.statistics.StatisticsHelper
import com.syderex.browser.ui.base.ForeverBaseVMActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tmsdk.module.ad.StyleAdEntity
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.xuexiang.xui.utils.WidgetUtils
import com.xuexiang.xui.widget.dialog.DialogLoader
import com.xuexiang.xui.widget.dialog.LoadingDialog
import com.xuexiang.xui.widget.imageview.RadiusImageView
import com.xuexiang.xui.widget.toast.XToast

class UserActivity : ForeverBaseVMActivity<UserViewModel>() {
    private val TAG = "UserActivity"
    /**
     * Created in initView and read with !! by dismissLoadingDialog, refreshTaskUI and
     * refreshUserInformationUI, so none of those may run before initView.
     */
    var loadingDialog: LoadingDialog? = null
    /**
     * Counts failed task-data loads for showRetryDialog.
     */
    private var retryTimes: Int = 0
    private var userInfo: LoginInfo? = null
    private var logined = false
    override fun getLayoutResId(): Int {
        return R.layout.activity_user
    }

    public override fun providerVMClass(): Class<UserViewModel>? {
        return UserViewModel::class.java
    }

    /**
     * Each observer is bound to this activity's lifecycle, so its callbacks stop once the activity
     * is destroyed.
     */
    override fun startObserve() {
        mViewModel.getUserInfoLiveData().observe(this, UserInfoObserver(this))
        mViewModel.getTaskDataLiveData().observe(this, TaskDataObserver(this))
        LiveEventBus.get("event_logout", LoginInfo::class.java).observe(this, LogoutObserver(this))
    }

    /**
     * The provider is chosen by whether the stored id contains the QQ or the WeChat app id. If
     * neither matches, no authorize call is made and only the local state is replaced. The
     * sentinel LoginInfo, with every field set to "logout", is then stored and broadcast, and
     * refreshUserInformationUI treats that id as signed out.
     */
    fun logout() {
        if (ConfigManager.getInstance().userInfo.id.contains(mViewModel.getQqAppId())) {
            mViewModel.authorize(this@UserActivity, SHARE_MEDIA.QQ)
        } else if (ConfigManager.getInstance().userInfo.id.contains(mViewModel.getWxAppId())) {
            mViewModel.authorize(this@UserActivity, SHARE_MEDIA.WEIXIN)
        }
        val info = LoginInfo("logout", "logout", "logout", "logout")
        ConfigManager.getInstance().setUserInfo(info)
        LiveEventBus.get<LoginInfo>("event_logout").post(info)
    }

    /**
     * One handler instance serves every clickable view registered in initData.
     */
    private val clickListener = ClickHandler(this)

    fun showCardView() {
        val cardView = findViewById<CardView>(R.id.card_view)
        cardView?.visibility = View.VISIBLE
    }

    fun showRetryDialog() {
        // The first failure offers the retry dialog. The second logs out and shows a message
        // instead; signing out starts the count again.
        retryTimes++
        if (retryTimes >= 2) {
            logout()
            XToast.c(this, "获取数据失败，请重新登录").show()
            return
        }
        // Both the retry and the close buttons are handled by listener classes that keep a
        // reference to this activity.
        DialogLoader.getInstance().showConfirmDialog(this, getString(R.string.str_task_retry_dialog_title), getString(R.string.str_task_retry_dialog_retry),
                RetryClickListener(this), getString(R.string.str_task_retry_dialog_close), CloseClickListener(this))
    }

    fun dismissLoadingDialog() {
        loadingDialog!!.dismiss()
    }

    /**
     * Each LiveEventBus subscription is tied to this activity and forwards task, install and login
     * events to observer helpers that hold a reference to it.
     */
    override fun initData() {
        findViewById<TextView>(R.id.tv_login).setOnClickListener(clickListener)
        findViewById<RadiusImageView>(R.id.iv_qq_login).setOnClickListener(clickListener)
        // The same mask colour is set on both login icons so they look alike in their selected
        // state.
        findViewById<RadiusImageView>(R.id.iv_qq_login).selectedMaskColor = resources.getColor(R.color.black54)
        findViewById<RadiusImageView>(R.id.iv_wx_login).setOnClickListener(clickListener)
        findViewById<RadiusImageView>(R.id.iv_wx_login).selectedMaskColor = resources.getColor(R.color.black54)
        findViewById<AppCompatButton>(R.id.btn_download_app).setOnClickListener(clickListener)
        findViewById<AppCompatButton>(R.id.btn_task_video).setOnClickListener(clickListener)
        findViewById<AppCompatButton>(R.id.btn_sign).setOnClickListener(clickListener)
        findViewById<AppCompatButton>(R.id.btn_exchange).setOnClickListener(clickListener)
        LiveEventBus.get("event_task_video", Int::class.java).observe(this, VideoTaskObserver(this))
        LiveEventBus.get("event_task_sign", Int::class.java).observe(this, SignTaskObserver(this))
        LiveEventBus.get("event_task_download", Int::class.java).observe(this, DownloadTaskObserver(this))
        LiveEventBus.get("event_receiver_app_installed", String::class.java).observe(this, AppInstalledObserver(this))
        LiveEventBus.get("event_login", Int::class.java).observe(this, LoginObserver(this))
    }

    override fun initView() {
        // Must run before the refresh call two lines down, which shows or dismisses this dialog
        // through !!.
        loadingDialog = WidgetUtils.getLoadingDialog(this).setIconScale(0.4f).setLoadingSpeed(8)
        mViewModel.bindActivity(this)
        // Draws from the stored login at startup. A stored login that is not the sentinel also
        // starts the view model login request.
        refreshUserInformationUI(ConfigManager.getInstance().userInfo)
        StatisticsHelper.onEvent("task_module_view")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        /**集成UMENG登录**/
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // While the preview is visible, Back closes it, releasing its web view, and brings back
        // the card view instead of leaving the screen.
        if (findViewById<PreviewView>(R.id.preview_view).isShown) {
            findViewById<PreviewView>(R.id.preview_view).releaseWebView()
            val cardView = findViewById<CardView>(R.id.card_view)
            cardView?.visibility = View.VISIBLE
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        /**集成UMENG登录**/
        UMShareAPI.get(this).release()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Any exception while building or showing the reward dialog is printed and swallowed, so no
     * dialog appears and the caller carries on.
     */
    fun showCustomDialog(coin: String, ad: StyleAdEntity, eventType: String) {
        try {
            val dialog = RewardDialog(this)
            dialog.setContent("恭喜您获得" + coin + "积分")
            dialog.setIconUrl(ad.mIconUrl)
            dialog.setOnButtonClickListener(RewardDialogClickListener(this, ad, eventType, dialog))
            dialog.showDialog()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Each progress pair is shown as first/second; for example, Pair(2, 5) gives "2/5".
     */
    internal fun refreshTaskUI(data: TaskProcessData) {
        // Closes the dialog that refreshUserInformationUI opened before its login request, once
        // the task numbers are drawn.
        loadingDialog!!.dismiss()
        findViewById<TextView>(R.id.total_coins).text = data.total.toString()
        findViewById<TextView>(R.id.tv_sign_percent).text = data.sign?.first.toString() + "/" + data.sign?.second
        findViewById<TextView>(R.id.tv_download_percent).text = data.download?.first.toString() + "/" + data.download?.second
        findViewById<TextView>(R.id.tv_video_percent).text = data.video?.first.toString() + "/" + data.video?.second
    }

    internal fun refreshUserInformationUI(userInfo: LoginInfo?) {
        // Signed in means a non-null info whose id is not the "logout" sentinel written by logout.
        if (userInfo?.id != "logout" && userInfo != null) {
            val headImageUrl = userInfo.avatarUrl
            val nickName = userInfo.name
            if (!TextUtils.isEmpty(nickName)) {
                findViewById<TextView>(R.id.tv_login).text = nickName
            } else {
                findViewById<TextView>(R.id.tv_login).setText(R.string.account_login_success)
            }
            // Once signed in, the QQ login icon doubles as the avatar view and the WeChat icon is
            // hidden below.
            if (!TextUtils.isEmpty(headImageUrl)) {
                Glide.with(this).load(headImageUrl).into(findViewById<RadiusImageView>(R.id.iv_qq_login))
            } else {
                findViewById<RadiusImageView>(R.id.iv_qq_login).setImageResource(R.drawable.menu_default_head)
            }
            findViewById<ImageView>(R.id.iv_wx_login).visibility = View.GONE
            logined = true
            this.userInfo = userInfo
            // The dialog stays up until refreshTaskUI or dismissLoadingDialog closes it.
            loadingDialog!!.show()
            mViewModel.login(userInfo.id, userInfo.token)
        } else {
            findViewById<RadiusImageView>(R.id.iv_qq_login).setImageResource(R.drawable.center_qq)
            findViewById<ImageView>(R.id.iv_wx_login).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_login).text = resources.getString(R.string.account_login)
            // Zeroed totals clear any counts left from the previous account, and this call also
            // dismisses the loading dialog.
            refreshTaskUI(TaskProcessData(0, Pair(0, 0), Pair(0, 0), Pair(0, 0)))
            logined = false
            retryTimes = 0
        }
    }
}
