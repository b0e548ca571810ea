/*
 * Picks a flag emoji by testing the input against Chinese and English country names in a fixed
 * order, and the first match wins.
 */
package com.kl.accelerator.ui.compose.components

// Maps a country name (Chinese or English) to its flag emoji; empty when unknown.
fun flagOf(country: String): String {
    // Lowercasing lets English names match in any case, so "Hong Kong 01" hits "hong". Chinese
    // text is unchanged.
    val c = country.lowercase()
    // Order settles overlapping names. "印度尼西亚" contains "印度", so Indonesia is tested before India.
    // "中国香港" gives Hong Kong because the China test comes last.
    return when {
        "香港" in c || "hong" in c -> "🇭🇰"
        "澳门" in c || "macau" in c || "macao" in c -> "🇲🇴"
        "台湾" in c || "taiwan" in c -> "🇹🇼"
        "日本" in c || "japan" in c -> "🇯🇵"
        "韩国" in c || "korea" in c -> "🇰🇷"
        "美国" in c || "united states" in c || "usa" in c -> "🇺🇸"
        "德国" in c || "germany" in c -> "🇩🇪"
        "马来西亚" in c || "malaysia" in c -> "🇲🇾"
        "新加坡" in c || "singapore" in c -> "🇸🇬"
        "泰国" in c || "thailand" in c -> "🇹🇭"
        "越南" in c || "vietnam" in c -> "🇻🇳"
        "菲律宾" in c || "philippines" in c -> "🇵🇭"
        "加拿大" in c || "canada" in c -> "🇨🇦"
        "英国" in c || "united kingdom" in c -> "🇬🇧"
        "法国" in c || "france" in c -> "🇫🇷"
        "俄罗斯" in c || "russia" in c -> "🇷🇺"
        "澳大利亚" in c || "australia" in c -> "🇦🇺"
        "印尼" in c || "印度尼西亚" in c || "indonesia" in c -> "🇮🇩"
        "印度" in c || "india" in c -> "🇮🇳"
        "中国" in c || "china" in c -> "🇨🇳"
        else -> ""
    }
}
