package com.kl.accelerator.model

/** A captcha: its key and a base64 PNG of the characters to type. */
data class CaptchaResult(val key: String = "", val image: String = "")

/** Server-side switches the app reads at start. */
data class AppConfig(val wechat_enabled: Boolean = false, val support_url: String = "")

/** The free trial the server offers, summed up in one line; blank when none. */
data class TrialInfo(val summary: String = "")

/** The newest app build the server offers. */
data class UpdateInfo(
    val version_code: Int = 0,
    val version_name: String = "",
    val download_url: String = "",
    val notes: String = "",
)
