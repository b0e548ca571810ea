package com.kl.accelerator.model

/** Install attribution: the referrer's user id, 0 when none. */
data class AttributionResult(val referrer: Int = 0)
