/*
 * Holds the address of the image that the avatar upload answers with.
 */
package com.kl.accelerator.model

data class AvatarResult(val url: String = "")
