/*
 * Sends login and logout requests to the server on the IO dispatcher in GlobalScope, without
 * waiting for or returning the result.
 */
package com.syderex.browser.repository

import com.syderex.browser.api.ApiCallHelper
import com.syderex.browser.api.NetworkClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object UserCenterRepository : ApiCallHelper() {


    fun logIn(account: String, token: String, nickname: String, imagelink: String) {
        GlobalScope.launch (Dispatchers.IO){
            // The request runs through InitConfigRepository.runCall and its result is not used, so
            // callers get no success or failure signal.
            InitConfigRepository.runCall { NetworkClient.getService().login(account, token, nickname, imagelink) }
        }
    }

    fun logOut(account: String, token: String, nickname: String, imagelink: String) {
        GlobalScope.launch (Dispatchers.IO){
            InitConfigRepository.runCall { NetworkClient.getService().logout(account, token, nickname, imagelink) }
        }
    }
}
