/*
 * Holds one optional User, which is null when none is given.
 */
package com.kl.accelerator.model

data class UserWrap(val user: User? = null)
