/*
 * Inflates the subclass's layout, then, once the view exists, creates the view model and runs
 * setup in a fixed order: views first, then data, then observing. The model comes from a
 * ViewModelProvider scoped to the fragment, so the same instance returns while the fragment's
 * store lives.
 */
package dorvalix.util.ktx.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

/**
 * Fragment base with a view model: getLayoutResId is the layout, providerVMClass the view model
 * class, initView sets up the views, initData the data, startObserve starts observing (errors of
 * the view model go to onError), mViewModel is the model.
 */
abstract class BaseVMFragment<VM : BaseViewModel> : Fragment() {
    protected lateinit var mViewModel: VM

    abstract fun getLayoutResId(): Int

    abstract fun providerVMClass(): Class<VM>?

    abstract fun initData()

    abstract fun initView()

    open fun startObserve() {
        // Null values are skipped, so only a real throwable reaches onError.
        mViewModel.mException.observe(this, Observer { e -> if (e != null) onError(e) })
    }

    open fun onError(e: Throwable) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // NewInstanceFactory needs a public no-argument constructor. When providerVMClass returns
        // null, mViewModel stays unset, so the subclass must not let startObserve read it, because
        // reading an unset lateinit throws.
        providerVMClass()?.let { mViewModel = ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(it) }
        initView()
        initData()
        startObserve()
    }
}
