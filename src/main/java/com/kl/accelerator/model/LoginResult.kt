/*
 * Carries a login token and user; user stays null unless one is given.
 */
package com.kl.accelerator.model

data class LoginResult(
    val token: String = "",
    val user: User? = null,
    val is_new_user: Boolean = false
)
