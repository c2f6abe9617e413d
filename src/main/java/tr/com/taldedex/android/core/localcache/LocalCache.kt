package tr.com.taldedex.android.core.localcache

import android.content.Context
import com.google.gson.Gson
import tr.com.taldedex.android.App
import tr.com.taldedex.android.data.network.model.TokenResponse
import tr.com.taldedex.android.data.prefs.model.AramaCache
import tr.com.taldedex.android.ui.aletCantam.boyaHesapla.model.BoyaHesap
import tr.com.taldedex.android.ui.aletCantam.boyaHesapla.model.BoyaHesapCache
import tr.com.taldedex.android.ui.aletCantam.olcuAl.model.Olcu
import tr.com.taldedex.android.ui.aletCantam.olcuAl.model.OlcuCache

/**
 * Cihazda kalıcı saklanan bilgiler: üyenin erişim anahtarı, tanıtım ekranı bayrağı, son gösterilen
 * popup, boya hesapları, ölçüler ve ürün arama sonuçları.
 */
object LocalCache {
    private val gson = Gson()
    private val prefs get() = App.instance.getSharedPreferences("local_cache", Context.MODE_PRIVATE)

    private fun <T> read(key: String, type: Class<T>): T? = prefs.getString(key, null)?.let { gson.fromJson(it, type) }

    private fun write(key: String, value: Any?) = prefs.edit().putString(key, value?.let(gson::toJson)).apply()

    fun getToken(): TokenResponse? = read("token", TokenResponse::class.java)

    fun setToken(token: TokenResponse?) = write("token", token)

    /** Tanıtım (uygulama hakkında) ekranı henüz gösterilmediyse true */
    fun shouldShowAbout(): Boolean = prefs.getBoolean("showAbout", true)

    /** Tanıtım ekranı gösterildi; sonraki açılışlarda popup gösterilir */
    fun setAboutShown() = prefs.edit().putBoolean("showAbout", false).apply()

    fun getLastPopupId(): Int? = if (prefs.contains("lastPopupId")) prefs.getInt("lastPopupId", 0) else null

    fun setLastPopupId(id: Int) = prefs.edit().putInt("lastPopupId", id).apply()

    fun getBoyaHesaplari(): BoyaHesapCache = read("boyaHesap", BoyaHesapCache::class.java) ?: BoyaHesapCache()

    fun saveBoyaHesaplari(hesaplar: ArrayList<BoyaHesap>) = write("boyaHesap", BoyaHesapCache(hesaplar))

    fun getOlculerim(): OlcuCache = read("olculerim", OlcuCache::class.java) ?: OlcuCache(ArrayList())

    fun saveOlculerim(olculerim: ArrayList<Olcu>) = write("olculerim", OlcuCache(olculerim))

    fun getAramaCache(): AramaCache = read("aramaCache", AramaCache::class.java) ?: AramaCache(ArrayList(), null)

    fun saveAramaCache(cache: AramaCache) = write("aramaCache", cache)
}
