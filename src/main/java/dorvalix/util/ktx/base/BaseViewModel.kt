/*
 * Runs suspend blocks on the main dispatcher, in a scope the view model owns and cancels in
 * onCleared. Anything a block throws becomes the new value of mException.
 */
package dorvalix.util.ktx.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * View model base: work started with launch runs on the main thread in a scope that ends with the
 * view model; whatever it throws is posted to mException, which the fragment reports to onError.
 */
open class BaseViewModel : ViewModel() {
    val mException: MutableLiveData<Throwable> = MutableLiveData()

    /**
     * SupervisorJob keeps one failed child from cancelling its siblings or the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun launch(block: suspend CoroutineScope.() -> Unit) {
        scope.launch {
            try {
                block()
            } catch (e: Throwable) {
                // Setting value directly is allowed because this runs on the main thread.
                mException.value = e
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        scope.cancel()
    }
}
