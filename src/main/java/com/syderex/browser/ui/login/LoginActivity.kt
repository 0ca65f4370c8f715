/*
 * Shows a screen that, depending on the user stored in ConfigManager, displays either fl_logout or
 * the fl_qq_login and fl_weixin_login buttons, all wired to one LoginClickListener. Activity
 * results are forwarded to UMShareAPI, its resources are released on destroy, and the screen is
 * held in portrait.
 */
package com.syderex.browser.ui.login

import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import com.syderex.browser.R
import com.syderex.browser.manager.ConfigManager
import com.syderex.browser.ui.User.UserViewModel
import com.syderex.browser.ui.base.ForeverBaseVMActivity
import com.umeng.socialize.UMShareAPI
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : ForeverBaseVMActivity<UserViewModel>() {
    override fun providerVMClass(): Class<UserViewModel>? = UserViewModel::class.java

    // One listener instance, built with this activity, serves all three buttons.
    private val onClickListener = LoginClickListener(this)


    override fun initData() {

        fl_weixin_login.setOnClickListener(onClickListener)

        fl_qq_login.setOnClickListener(onClickListener)

        fl_logout.setOnClickListener(onClickListener)
    }

    override fun initView() {
        getViewModel().attach(this)
        var user =ConfigManager.getInstance().userInfo
        // A null user and a user whose id is "logout" both count as signed out and show the two
        // login buttons; any other id shows only fl_logout.
        if(user !=null && user!!.id!="logout"){
            fl_logout.visibility = View.VISIBLE
            fl_qq_login.visibility = View.GONE
            fl_weixin_login.visibility = View.GONE
        }else{
            fl_logout.visibility = View.GONE
            fl_qq_login.visibility = View.VISIBLE
            fl_weixin_login.visibility = View.VISIBLE
        }

    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so UMShareAPI sees the results returned to this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    override fun onDestroy() {
        super.onDestroy()
        UMShareAPI.get(this).release()
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume, so portrait is forced again each time the screen comes back.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT //捕捉竖屏

    }
    override fun getLayoutResId(): Int = R.layout.activity_login
}
