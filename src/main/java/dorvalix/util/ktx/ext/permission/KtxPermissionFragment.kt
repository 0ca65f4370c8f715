/*
 * Issues runtime permission requests and sorts the results into three lists: granted, denied but
 * needing a rationale, and denied without one. It looks up the callbacks registered in
 * PermissionCallbacks under the request code and reports each non-empty list to them. The instance
 * is retained across configuration changes.
 */
package dorvalix.util.ktx.ext.permission

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.fragment.app.Fragment

class KtxPermissionFragment: Fragment() {

    fun requestPermissionsByFragment(permissions: Array<String>, requestCode: Int) {
        requestPermissions(permissions, requestCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retained so the same instance survives a configuration change while the request is
        // pending and still receives the result.
        retainInstance = true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val deniedPermissionList = ArrayList<String>() // 已禁止的权限集合
        val rationalePermissionList = ArrayList<String>() // 需要解释的权限集合
        val grantedPermissionList = ArrayList<String>() // 已允许的权限集合
        permissions.forEachIndexed { index, permission ->
            val grantResult = grantResults[index]
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                // A denied permission that still warrants a rationale goes to the rationale list;
                // one denied without it, as after the user chose not to be asked again, goes to
                // the denied list.
                if (shouldShowRequestPermissionRationale(permission)) {
                    rationalePermissionList.add(permission)
                } else {
                    deniedPermissionList.add(permission)
                }
            } else {
                grantedPermissionList.add(permission)
            }
        }
        // Callbacks are found by request code; if none are registered, every result is dropped.
        val callbacks = PermissionCallbacks.get(requestCode)
        // 回调给用户
        if (rationalePermissionList.isNotEmpty() && callbacks != null) {
            callbacks.showRationale(rationalePermissionList)
        }
        // When the results are mixed, showRationale and denied can both fire for one request.
        if (deniedPermissionList.isNotEmpty() && callbacks != null) {
            callbacks.denied(deniedPermissionList)
        }
        // granted() fires only when something was granted and nothing refused; an empty result,
        // as from a cancelled request, calls nothing.
        if (grantedPermissionList.isNotEmpty() && rationalePermissionList.isEmpty() && deniedPermissionList.isEmpty() && callbacks != null) {
            callbacks.granted()
        }
    }
}
