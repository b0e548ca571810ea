package com.kl.accelerator.ui.compose.plans

/** The billing periods the plans page groups plans by, with the durations each one takes. */
enum class PlanPeriod(private val days: IntRange) {
    MONTH(1..45),
    QUARTER(46..180),
    YEAR(181..Int.MAX_VALUE);

    /** Whether a plan lasting [durationDays] belongs here; a permanent plan (0 days) counts as yearly. */
    fun matches(durationDays: Int): Boolean = durationDays in days || (this == YEAR && durationDays <= 0)
}
