package tr.com.taldedex.android.common

import android.content.Context
import com.google.gson.Gson
import tr.com.taldedex.android.App
import tr.com.taldedex.android.data.network.model.HesabimModel
import tr.com.taldedex.android.data.network.model.UygulamaAyarlari

/** Oturumun hesabını, erişim anahtarını, giriş durumunu ve uygulama ayarlarını cihazda tutar */
object SessionManager {
    private val gson = Gson()
    private val prefs get() = App.instance.getSharedPreferences("session", Context.MODE_PRIVATE)

    fun getAccount(): HesabimModel? = prefs.getString("account", null)?.let { gson.fromJson(it, HesabimModel::class.java) }

    fun saveAccount(account: HesabimModel?) = prefs.edit().putString("account", account?.let(gson::toJson)).apply()

    fun getAccessToken(): String? = prefs.getString("accessToken", null)

    fun setAccessToken(token: String?) = prefs.edit().putString("accessToken", token).apply()

    fun isLoggedIn(): Boolean = prefs.getBoolean("loggedIn", false)

    fun setLoggedIn(loggedIn: Boolean) = prefs.edit().putBoolean("loggedIn", loggedIn).apply()

    /** Şifre web hesabınındır: hesap web sitesiyle eşleşmişse değiştirilecek bir şifresi vardır */
    fun hasPassword(): Boolean = isLoggedIn()

    fun getAppSettings(): UygulamaAyarlari? = prefs.getString("settings", null)?.let { gson.fromJson(it, UygulamaAyarlari::class.java) }

    fun saveSettings(settings: UygulamaAyarlari) = prefs.edit().putString("settings", gson.toJson(settings)).apply()
}
