/*
 * Holds app settings as immutable values: nullable contact and text strings, two nullable Int
 * expiry values defaulting to 120, and two Double factors and two labels that are never null.
 */
package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep

/**
 * Every property has a default, so the class can be built with no arguments, yet the nullable
 * fields can still be explicitly set to null.
 */
@Keep
data class UygulamaAyarlari(
    val phoneForCall: String? = null,
    val phoneForSms: String? = null,
    val supportLink: String? = null,
    val about: String? = null,
    val privacy: String? = null,
    val smsCodeExpireTime: Int? = 120,
    val emailCodeExpireTime: Int? = 120,

    val boyaKatsayi: Double = 0.120,
    val tavanKatsayi: Double = 0.100,
    val enYakinTaldedexLabel: String = "53 ilde\n120 Taldedex Mağazası",
    val puanGecerlilikLabel: String = ""
)
