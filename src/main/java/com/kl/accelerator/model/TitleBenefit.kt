package com.kl.accelerator.model

// ============ 头衔列表 ============

data class TitleBenefit(
    val key: String = "",
    val text: String = "",
    val enabled: Boolean = true,
)
