/*
 * Stand-in for the views the removed kotlin-android-extensions plugin generated for layout
 * activity_login (not the plugin): each property looks its view up by id.
 */
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.widget.FrameLayout
import com.syderex.browser.R

/**
 * The view is looked up on every read, while the plugin caches it for each activity.
 */
val Activity.fl_weixin_login: FrameLayout
    get() = findViewById(R.id.fl_weixin_login)

val Activity.fl_qq_login: FrameLayout
    get() = findViewById(R.id.fl_qq_login)

val Activity.fl_logout: FrameLayout
    get() = findViewById(R.id.fl_logout)
