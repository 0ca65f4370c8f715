/*
 * Base for activities backed by one ViewModel: subclasses supply the layout id and the view-model
 * class and fill in the hooks, and onCreate wires them together.
 */
package com.syderex.browser.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Screen with a view model: the layout is set, the view model made, then startObserve, initView
 * and initData run in that order.
 */
abstract class ForeverBaseVMActivity<VM : ViewModel> : AppCompatActivity() {
    /**
     * Stays unset when providerVMClass returns null; reading it or calling getViewModel then
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mViewModel: VM

    abstract fun getLayoutResId(): Int

    abstract fun providerVMClass(): Class<VM>?

    abstract fun initView()

    abstract fun initData()

    open fun startObserve() {}

    fun getViewModel(): VM = mViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        // ViewModelProvider(this) scopes the model to this activity, so the same instance is kept
        // across configuration changes.
        providerVMClass()?.let { mViewModel = ViewModelProvider(this).get(it) }
        startObserve()
        initView()
        initData()
    }
}
