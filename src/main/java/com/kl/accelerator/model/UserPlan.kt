package com.kl.accelerator.model

/**
 * 用户单个套餐
 */
data class UserPlan(
    val id: Long = 0,
    val plan_name: String = "",
    val traffic_type: String = "fixed",      // 默认 fixed
    val traffic_total_gb: Double = 0.0,
    val traffic_used_gb: Double = 0.0,
    val traffic_remain_gb: Double = 0.0,
    val traffic_percent: Double = 0.0,
    val traffic_exhausted: Int = 0,
    val active: Int = 0,
    val expired: Int = 0,
    val remain_days: Int = 0,
    val expired_at: String = "",
)
