/*
 * Wraps every server answer; one built with no arguments counts as failure, with code -1, an empty
 * msg and no data.
 */
package com.kl.accelerator.model

/** Every server answer: code 0 is success, msg says why otherwise. */
data class ApiResponse<T>(
    val code: Int = -1,
    val msg: String = "",
    val data: T? = null,
) {
    val isSuccess: Boolean get() = code == 0

    companion object {
        /** The balance does not cover the price. */
        const val CODE_NEED_RECHARGE = 2001
        /** USDT needs an authorised wallet first. */
        const val CODE_NEED_WALLET_AUTH = 2002
    }
}
