/*
 * Builds one Retrofit client for the app-config server and exposes its endpoint interface to
 * callers. Every endpoint is a suspending GET that sends its arguments as query parameters and
 * returns the raw ResponseBody, so callers parse the body themselves. The client is created on the
 * first call to getService and reused after that.
 */
package com.syderex.browser.api

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Query
import java.util.concurrent.TimeUnit

/**
 * The app-config server: start-up feature flags and the user centre (sign-in record, points and
 * tasks).
 */
object NetworkClient {
    private const val BASE_URL = "http://api.appconfig.example/"

    interface AppConfigService {
        @GET("initConfig/appConfig")
        suspend fun getInitConfig(@Query("channel") channel: String, @Query("ver") ver: String,
                                  @Query("cv") cv: String): ResponseBody

        @GET("user/login")
        suspend fun login(@Query("account") account: String, @Query("token") token: String,
                          @Query("nickname") nickname: String, @Query("imagelink") imagelink: String): ResponseBody

        @GET("user/logout")
        suspend fun logout(@Query("account") account: String, @Query("token") token: String,
                           @Query("nickname") nickname: String, @Query("imagelink") imagelink: String): ResponseBody

        @GET("user/task")
        suspend fun getTasks(@Query("account") account: String, @Query("token") token: String): ResponseBody

        @GET("user/task/complete")
        suspend fun completeTask(@Query("account") account: String, @Query("token") token: String,
                                 @Query("type") type: String): ResponseBody
    }

    /**
     * Built once, on first access, with only a 10-second connect timeout; read and write timeouts
     * keep OkHttp's defaults. No converter factory is added, which is why every endpoint returns
     * ResponseBody.
     */
    private val appConfigService: AppConfigService by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build())
            .build()
            .create(AppConfigService::class.java)
    }

    @JvmStatic
    fun getService(): AppConfigService = appConfigService
}
