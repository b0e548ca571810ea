/*
 * Plain data holder for a user's referral state: code and share link, referred count, commission
 * and award balances, bonus pools, and withdrawal settings.
 */
package com.kl.accelerator.model

/**
 * Every property has a default, so a no-argument instance is valid; withdrawal hours stay as text
 * (07:00 to 17:00 by default), and method flags are Ints defaulting to 1.
 */
data class ReferralInfo(
    val referral_code: String = "",
    val share_url: String = "",
    val referred_count: Int = 0,
    val title: String = "",
    val is_agent: Int = 0,
    val commission_balance: Double = 0.0,
    val commission_pending: Double = 0.0,
    val total_commission: Double = 0.0,
    val award_balance: Double = 0.0,
    val total_award: Double = 0.0,
    val bonus_pools: Map<String, Double> = emptyMap(),
    val bonus_pool_threshold: Double = 10000.0,
    val withdraw_fee_commission: Double = 0.10,
    val withdraw_fee_award: Double = 0.15,
    val withdraw_start_time: String = "07:00",
    val withdraw_end_time: String = "17:00",
    val withdraw_method_alipay: Int = 1,
    val withdraw_method_wechat: Int = 1,
    val withdraw_method_bank: Int = 1,
    val withdraw_min_amount: Double = 10.0,
    val has_pay_password: Boolean = false,
)
