/*
 * Declares the server's endpoints as Retrofit calls, each parsing its body into an ApiResponse
 * with a typed data part. Most writes post a JSON object built from a Map<String, String>, so
 * every field goes as a string; the avatar upload is the one multipart request. Calls are only
 * built here: callers run them through request or launchRequest, and ApiClient adds the base URL
 * and bearer token.
 */
package com.kl.accelerator.data

import com.kl.accelerator.BuildConfig
import com.kl.accelerator.model.ApiResponse
import com.kl.accelerator.model.AppConfig
import com.kl.accelerator.model.AttributionResult
import com.kl.accelerator.model.AvatarResult
import com.kl.accelerator.model.CaptchaResult
import com.kl.accelerator.model.DeviceList
import com.kl.accelerator.model.LoginResult
import com.kl.accelerator.model.NodeConfig
import com.kl.accelerator.model.NodeList
import com.kl.accelerator.model.OrderCreateResult
import com.kl.accelerator.model.OrderList
import com.kl.accelerator.model.PayMethods
import com.kl.accelerator.model.PlanList
import com.kl.accelerator.model.ReferralInfo
import com.kl.accelerator.model.TitleList
import com.kl.accelerator.model.TrialInfo
import com.kl.accelerator.model.UpdateInfo
import com.kl.accelerator.model.UserPlanList
import com.kl.accelerator.model.UserWrap
import com.kl.accelerator.model.WalletStatus
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/** The accelerator server's API; every answer is an [ApiResponse]. */
interface ApiService {
    @GET("api/user/me")
    fun me(): Call<ApiResponse<UserWrap>>

    @POST("api/user/profile")
    fun updateProfile(@Body body: Map<String, String>): Call<ApiResponse<UserWrap>>

    /**
     * The answer carries no data the app reads, so the payload type is Any and only code and msg
     * matter.
     */
    @POST("api/user/password")
    fun changePassword(@Body body: Map<String, String>): Call<ApiResponse<Any>>

    @Multipart
    @POST("api/user/avatar")
    fun uploadAvatar(@Part file: MultipartBody.Part): Call<ApiResponse<AvatarResult>>

    @GET("api/user/devices")
    fun devices(): Call<ApiResponse<DeviceList>>

    @GET("api/user/plans")
    fun myPlans(): Call<ApiResponse<UserPlanList>>

    @GET("api/nodes")
    fun nodeList(): Call<ApiResponse<NodeList>>

    /**
     * All five query parameters are always sent; version defaults to the build's version name, so
     * a caller may pass only the node and the device values.
     */
    @GET("api/nodes/config")
    fun nodeConfig(
        @Query("node_id") nodeId: Int,
        @Query("device_id") deviceId: String,
        @Query("device_name") deviceName: String,
        @Query("device_type") deviceType: String,
        @Query("version") version: String = BuildConfig.VERSION_NAME,
    ): Call<ApiResponse<NodeConfig>>

    @POST("api/attribution")
    fun attribution(@Body body: Map<String, String>): Call<ApiResponse<AttributionResult>>

    /**
     * Sends the version as a POST body, while latestVersion below is the GET that reads the newest
     * build.
     */
    @POST("api/app/version")
    fun reportVersion(@Body body: Map<String, String>): Call<ApiResponse<Any>>

    @GET("api/wallet/status")
    fun walletStatus(): Call<ApiResponse<WalletStatus>>

    @GET("api/orders")
    fun orderList(): Call<ApiResponse<OrderList>>

    @GET("api/agent/titles")
    fun agentTitles(): Call<ApiResponse<TitleList>>

    @GET("api/referral/info")
    fun referralInfo(): Call<ApiResponse<ReferralInfo>>

    @POST("api/referral/withdraw")
    fun referralWithdraw(@Body body: Map<String, String>): Call<ApiResponse<Any>>

    @GET("api/config")
    fun config(): Call<ApiResponse<AppConfig>>

    @GET("api/captcha")
    fun captcha(): Call<ApiResponse<CaptchaResult>>

    /**
     * Password sign-in, registration and WeChat sign-in all answer with the same LoginResult type.
     */
    @POST("api/auth/login")
    fun login(@Body body: Map<String, String>): Call<ApiResponse<LoginResult>>

    @POST("api/auth/register")
    fun register(@Body body: Map<String, String>): Call<ApiResponse<LoginResult>>

    @POST("api/auth/wechat")
    fun wechatLogin(@Body body: Map<String, String>): Call<ApiResponse<LoginResult>>

    @POST("api/auth/forgot")
    fun forgotPassword(@Body body: Map<String, String>): Call<ApiResponse<Any>>

    @POST("api/referral/bind")
    fun bindReferrer(@Body body: Map<String, String>): Call<ApiResponse<Any>>

    @POST("api/user/pay-password")
    fun setPayPassword(@Body body: Map<String, String>): Call<ApiResponse<Any>>

    @GET("api/plans")
    fun plans(): Call<ApiResponse<PlanList>>

    @GET("api/plans/trial")
    fun trial(): Call<ApiResponse<TrialInfo>>

    @GET("api/pay/methods")
    fun payMethods(): Call<ApiResponse<PayMethods>>

    /**
     * Plan orders, recharges and title purchases all answer with the same OrderCreateResult type.
     */
    @POST("api/orders")
    fun createOrder(@Body body: Map<String, String>): Call<ApiResponse<OrderCreateResult>>

    @POST("api/recharge")
    fun recharge(@Body body: Map<String, String>): Call<ApiResponse<OrderCreateResult>>

    @POST("api/agent/titles/purchase")
    fun purchaseTitle(@Body body: Map<String, String>): Call<ApiResponse<OrderCreateResult>>

    @GET("api/app/latest")
    fun latestVersion(): Call<ApiResponse<UpdateInfo>>
}
