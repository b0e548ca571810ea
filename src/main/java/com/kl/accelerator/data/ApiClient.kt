/*
 * Holds the single ApiService the app calls, built with Retrofit over OkHttp with fixed timeouts,
 * a token header and Gson parsing. Setting baseUrl rebuilds the service, so callers should read
 * ApiClient.api at each use rather than keep an earlier instance.
 */
package com.kl.accelerator.data

import android.os.Handler
import android.os.Looper
import com.kl.accelerator.Session
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ApiClient {
    /** Setting (system property) with the server's base URL; runs and tests point it at 127.0.0.1. */
    const val BASE_URL_SETTING = "api.base.url"

    /** The server's base URL; setting it rebuilds [api]. */
    var baseUrl: String = System.getProperty(BASE_URL_SETTING) ?: "http://127.0.0.1:8080/"
        set(value) {
            field = if (value.endsWith("/")) value else "$value/"
            api = create(field)
        }

    var api: ApiService = create(baseUrl)
        private set

    private val main = Handler(Looper.getMainLooper())

    private fun create(url: String): ApiService {
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                // The session token goes with every call once the user is signed in.
                val token = Session.token
                // The token is read again on every request, so a login or logout applies to the
                // next call without rebuilding the client; an empty token sends no Authorization
                // header.
                val request = if (token.isEmpty()) chain.request()
                else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                chain.proceed(request)
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            // Callbacks of enqueued calls run on the main thread, whatever the runtime.
            .callbackExecutor { main.post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
