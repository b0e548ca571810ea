package com.kl.accelerator.model

/**
 * 用户套餐列表
 */
data class UserPlanList(
    val plans: List<UserPlan> = emptyList(),
)
