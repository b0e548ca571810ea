/*
 * Wraps blocking Retrofit calls so callers always get an ApiResponse back. request runs the call
 * on the IO dispatcher and turns failures into error responses, and launchRequest starts it in a
 * coroutine scope and passes the result on.
 */
package com.kl.accelerator.data

import com.kl.accelerator.model.ApiResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call

/**
 * Runs the call on the IO dispatcher and gives the server's answer; a failed request becomes an
 * unsuccessful [ApiResponse] whose msg says what went wrong.
 */
suspend fun <T> request(call: () -> Call<ApiResponse<T>>): ApiResponse<T> = withContext(Dispatchers.IO) {
    try {
        val response = call().execute()
        // With no parsed body, as on a 404 answer, the HTTP status becomes the code, so isSuccess
        // stays false.
        response.body() ?: ApiResponse(code = response.code(), msg = "请求失败（${response.code()}）")
    } catch (e: Exception) {
        ApiResponse(code = -1, msg = "网络错误：${e.message}")
    }
}

/** Launches [request] in this scope and hands its answer to [onResult] on the scope's thread. */
fun <T> CoroutineScope.launchRequest(call: () -> Call<ApiResponse<T>>, onResult: suspend (ApiResponse<T>) -> Unit): Job =
    launch { onResult(request(call)) }
