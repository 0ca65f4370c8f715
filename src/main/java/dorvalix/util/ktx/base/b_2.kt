package dorvalix.util.ktx.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

/**
 * Fragment base with a view model: q0 is the layout, w0 the view model class, u0 sets up the
 * views, s0 the data, y0 starts observing (errors of the view model go to v0), r0 is the model.
 */
abstract class b_2<VM : BaseViewModel> : Fragment() {
    private lateinit var mViewModel: VM

    abstract fun q0(): Int

    abstract fun w0(): Class<VM>?

    abstract fun s0()

    abstract fun u0()

    open fun y0() {
        mViewModel.mException.observe(this, Observer { e -> if (e != null) v0(e) })
    }

    open fun v0(e: Throwable) {
    }

    fun r0(): VM = mViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(q0(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        w0()?.let { mViewModel = ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(it) }
        u0()
        s0()
        y0()
    }
}
