package com.kl.accelerator.model

/**
 * 用户信息模型
 */
data class User(
    val id: Long = 0,
    val username: String = "",
    val nickname: String = "",
    val email: String = "",
    val avatar: String = "",
    val balance: Double = 0.0,              // 余额
    val is_agent: Int = 0,                  // 是否代理
    val title: String = "",                 // 称号
    val commission_balance: Double = 0.0,   // 佣金余额
    val wechat_nickname: String = "",
    val wechat_avatar: String = "",
    val wallet_address: String = "",        // 钱包地址
)
