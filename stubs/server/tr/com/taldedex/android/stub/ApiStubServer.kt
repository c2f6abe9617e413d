/*
 * Stand-in for the store's mobile backend (https://mobile.store.example/), which cannot be reached
 * from here. It serves every call of the app's Retrofit interface (data/network/TaldedexApi.kt)
 * over the small data set in seed.json and does the real work: it issues and checks app and
 * member tokens, "sends" SMS and e-mail codes by recording them (the stand-in for the SMS and mail
 * services, read with lastSmsCode and lastEmailCode), creates members, keeps account changes, favourites and consent logs, and searches
 * products and stores. JSON keys are the app's Gson property names verbatim.
 */
package tr.com.taldedex.android.stub

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import java.io.File
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.LocalDate
import java.util.Locale
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy

class ApiStubServer {
    companion object {
        /** The app key ApiClient sends to POST token. */
        const val API_KEY = "YOUR_API_KEY"
        const val UNKNOWN_GSM = "Bu numaraya kayıtlı bir kullanıcı bulunamadı."
        const val WRONG_CODE = "Yanlış bir kod girdiniz."
        const val NOT_LINKED = "Üyeliğiniz web hesabınız ile eşleşmemiş."
        private val TR = Locale("tr", "TR")
        private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
        private val FIELDS = listOf("isim", "soyIsim", "cinsiyet", "dogumTarihi", "meslek", "epostaGonder", "smsGonder", "kvkkIzniVerildi", "facebookId", "sifre")
        private const val SEED = "stubs/server/tr/com/taldedex/android/stub/seed.json"
    }

    private class Sms(val id: Int, val gsm: String, val code: String, val signup: Boolean, val expires: Long) { var tries = 0 }

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val seed = JsonParser().parse(loadSeed()).asJsonObject
    private val cities = seed.getAsJsonArray("cities").map { it.asJsonObject }
    private val stores = seed.getAsJsonArray("stores").map { it.asJsonObject }
    private val products = seed.getAsJsonArray("products").map { it.asJsonObject }
    private val users = seed.getAsJsonArray("users").map { it.asJsonObject }.toMutableList()
    private val tokens = HashMap<String, Int>()          // bearer token -> crmId, 0 for the app token
    private val sms = HashMap<Int, Sms>()                // RequestId -> pending code
    private val lastCodes = HashMap<String, String>()    // gsm (last 10 digits) -> last code sent
    private val lastEmailCodes = HashMap<String, String>() // e-mail (lower case) -> last login code mailed
    private val rnd = SecureRandom()
    private var nextCrmId = users.maxOf { it.int("crmId")!! } + 1
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = synchronized(this@ApiStubServer) {
                try { route(request) }
                catch (e: RuntimeException) {
                    val bad = e is JsonParseException || e is IllegalStateException || e is NumberFormatException || e is UnsupportedOperationException
                    fail(if (bad) "Geçersiz istek: ${e.message}" else "Sunucu hatası: $e", if (bad) 400 else 500)
                }
            }
        }
    }

    /** Paths answered with a server error, as when one of the backend's services is down. */
    @Volatile var down = setOf<String>()

    /** A path whose next request gets no answer, as when the backend hangs: the client times out. */
    @Volatile var hangNext: String? = null

    /** Starts listening on localhost; answers the base URL, ending in '/'. */
    fun start(port: Int = 0): String { server.start(port); return server.url("/").toString() }

    fun shutdown() = server.shutdown()

    /** The last SMS code "sent" to this number (any format; the last 10 digits count). */
    @Synchronized fun lastSmsCode(gsm: String): String? = gsmKey(gsm)?.let(lastCodes::get)

    /** The last login code "mailed" to this address. */
    @Synchronized fun lastEmailCode(email: String): String? = lastEmailCodes[email.trim().lowercase(TR)]

    /** A copy of the stored member record found by GSM or e-mail, or null. */
    @Synchronized fun user(gsmOrEmail: String): JsonObject? = (userByEmail(gsmOrEmail) ?: userByGsm(gsmOrEmail))?.deepCopy()

    // ---- routing ----

    private fun route(r: RecordedRequest): MockResponse {
        val url = r.requestUrl!!
        val seg = url.pathSegments.filter { it.isNotEmpty() }
        val path = seg.joinToString("/")
        val text = r.body.readUtf8()
        val form by lazy { parseForm(text) }
        val body by lazy { JsonParser().parse(text).asJsonObject }
        val q = { k: String -> url.queryParameter(k) }
        val key = "${r.method} $path"
        if (path == hangNext) { hangNext = null; return MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE) }
        if (path in down) return fail("Sunucu hatası.", 500)
        if (key == "POST token") return token(form)

        val bearer = r.getHeader("Authorization")?.trim()?.let { Regex("(?i)^Bearer\\s+(\\S+)$").find(it)?.groupValues?.get(1) }
        val crmId = bearer?.let(tokens::get) ?: return fail("Oturum anahtarı eksik ya da geçersiz.", 401)
        val member = users.find { it.int("crmId") == crmId }
        fun m(block: (JsonObject) -> MockResponse) = member?.let(block) ?: fail("Bu işlem için üye girişi yapmalısınız.", 401)

        return when {
            key == "POST kullanici/token" -> kullaniciToken(form)
            key == "GET ayarlar" -> ok(settings())
            key == "GET anasayfa" -> ok(anasayfa(member))
            key == "GET popup" -> ok(seed["popup"])
            key == "GET kampanyalar" -> ok(campaigns())
            key == "GET magazalar" -> ok(stores)
            key == "GET urun/arama" -> urunArama(need(q("q"), "q"), need(q("tip"), "tip").toInt())
            key == "GET uygulama-hakkinda" -> ok(seed["about"])
            key == "GET iller" -> ok(cities.map { mapOf("IlID" to it["IlID"], "IlAd" to it["IlAd"]) })
            r.method == "GET" && seg.size == 3 && seg[0] == "iller" && seg[2] == "ilceler" ->
                cities.find { it.int("IlID") == seg[1].toIntOrNull() }?.let { ok(it["ilceler"]) } ?: fail("İl bulunamadı.")
            key == "GET meslekler" -> tr(q("q").orEmpty().trim()).let { t -> ok(seed.getAsJsonArray("professions").map { it.asString }.filter { tr(it).contains(t) }) }
            key == "POST kullanici/dogrula" -> kullaniciDogrula(body)
            key == "POST kullanici/talep" -> kullaniciTalep(body)
            key == "POST kullanici" -> kullaniciOlustur(body)
            key == "GET crm/giris" -> crmGiris(need(q("type"), "type"), need(q("param"), "param"))
            key == "POST crm/giris-onayi" -> girisOnayi(bearer!!, need(body.str("crmID"), "crmID"))
            key == "POST sifre-degistir" -> m { sifreDegistir(it, body) }
            key == "POST eticaret/facebook-giris" -> facebookGiris(bearer!!, need(form["email"], "email"), need(form["fbId"], "fbId"))
            key == "POST sifremi-unuttum" -> sifremiUnuttum(need(form["emailVeyaGsm"], "emailVeyaGsm"))
            key == "GET hesabim" -> m { ok(hesabim(it)) }
            key == "POST hesabim" -> m { u -> applyFields(u, body)?.let { fail(it) } ?: ok(null, "Hesap bilgileriniz güncellendi.") }
            key == "GET favorilerim" -> m { u -> if (!linked(u)) fail(NOT_LINKED, data = emptyList<Any>()) else ok(favs(u).map(::favori)) }
            r.method == "DELETE" && seg.size == 2 && seg[0] == "favorilerim" -> m { favoriSil(it, seg[1]) }
            key == "GET puan-ve-ceklerim" -> m { ok(mapOf("puanlar" to it["puanlar"], "ceklerKuponlar" to it["ceklerKuponlar"])) }
            key == "GET alisverislerim" -> m { ok(it["alisverisler"]) }
            key == "POST onay-log" -> m { onayLog(it, form["gsm"], need(form["infoText"], "infoText")) }
            key == "GET eticaret/token" -> m { u -> newToken().let { t -> u.addProperty("eticaretToken", t); ok(mapOf("token" to t)) } }
            key == "POST eticaret/kullanici-tamamla" -> m { eticaretTamamla(it, body) }
            else -> fail("Bulunamadı: ${r.method} /$path", 404)
        }
    }

    // ---- tokens and SMS codes ----

    private fun token(form: Map<String, String>): MockResponse = when {
        form["grant_type"] != "password" -> json(400, mapOf("success" to false, "errorMessage" to "Desteklenmeyen grant_type."))
        form["api_key"] != API_KEY -> json(401, mapOf("success" to false, "errorMessage" to "Geçersiz uygulama anahtarı."))
        else -> json(200, issue(0))
    }

    private fun newToken() = (1..32).map { "0123456789abcdef"[rnd.nextInt(16)] }.joinToString("")
    private fun issue(crmId: Int) = newToken().let { tokens[it] = crmId; mapOf("access_token" to it, "token_type" to "bearer", "expires_in" to 86400) }

    private fun sendCode(gsm: String, signup: Boolean): MockResponse {
        val id = generateSequence { 1000 + rnd.nextInt(900_000) }.first { it !in sms }
        val code = (100_000 + rnd.nextInt(900_000)).toString()
        val ttl = seed.getAsJsonObject("settings").int("smsCodeExpireTime") ?: 120
        sms[id] = Sms(id, gsm, code, signup, System.currentTimeMillis() + ttl * 1000L)
        lastCodes[gsm] = code
        return json(200, mapOf("RequestId" to id))
    }

    /** Null when the code is right (the request is then used up), else the error text. */
    private fun checkCode(id: Int?, gsm: String?, code: String?, signup: Boolean): String? {
        val p = id?.let(sms::get)?.takeIf { it.signup == signup } ?: return "Doğrulama isteği bulunamadı."
        return when {
            System.currentTimeMillis() > p.expires -> "Doğrulama kodunun süresi doldu. Lütfen yeni kod isteyin."
            gsmKey(gsm) != p.gsm -> "Doğrulama isteği bu numaraya ait değil."
            p.tries >= 5 -> "Çok fazla hatalı deneme yapıldı. Lütfen yeni kod isteyin."
            p.code != code?.trim() -> { p.tries++; WRONG_CODE }
            else -> { sms.remove(p.id); null }
        }
    }

    private fun kullaniciDogrula(b: JsonObject): MockResponse {
        val u = userByGsm(b.str("gsm")) ?: return json(200, mapOf("RequestId" to -1, "errorMessage" to UNKNOWN_GSM))
        return sendCode(gsmKey(u.str("gsm"))!!, signup = false)
    }

    private fun kullaniciToken(form: Map<String, String>): MockResponse {
        val gsm = need(form["gsm"], "gsm")
        checkCode(need(form["requestId"], "requestId").toInt(), gsm, form["validationCode"], signup = false)
            ?.let { return json(400, mapOf("errorMessage" to it)) }
        return json(200, issue(userByGsm(gsm)!!.int("crmId")!!))
    }

    private fun kullaniciTalep(b: JsonObject): MockResponse {
        val gsm = gsmKey(b.str("gsm")); val email = b.str("email")?.trim().orEmpty()
        val err = when {
            gsm == null -> "Geçerli bir GSM numarası giriniz."
            !EMAIL.matches(email) -> "Geçerli bir e-posta adresi giriniz."
            userByGsm(gsm) != null -> "Bu GSM numarası ile kayıtlı bir üyelik zaten var."
            userByEmail(email) != null -> "Bu e-posta adresi ile kayıtlı bir üyelik zaten var."
            else -> return sendCode(gsm, signup = true)
        }
        return json(200, mapOf("RequestId" to 0, "errorMessage" to err))
    }

    private fun kullaniciOlustur(b: JsonObject): MockResponse {
        val card = b.str("cardNo")?.filter(Char::isDigit)?.takeIf { it.isNotEmpty() }
        if (card != null && users.any { it.str("kartNo") == card }) return fail("Bu kart numarası başka bir üyeliğe bağlı.")
        val gsm = gsmKey(b.str("gsm")) ?: return fail("Geçerli bir GSM numarası giriniz.")
        if (userByGsm(gsm) != null) return fail("Bu GSM numarası ile kayıtlı bir üyelik zaten var.")
        val u = JsonObject().apply {
            addProperty("crmId", nextCrmId); addProperty("gsm", "0$gsm")
            addProperty("kartNo", card ?: ("9790" + (1..12).map { rnd.nextInt(10) }.joinToString("")))
            addProperty("webHesap", false)
            listOf("favoriler", "puanlar", "ceklerKuponlar", "alisverisler").forEach { add(it, JsonArray()) }
        }
        applyFields(u, b, checkOnly = true)?.let { return fail(it) }
        checkCode(b.int("requestId"), b.str("gsm"), b.str("validationCode"), signup = true)?.let { return fail(it) }
        applyFields(u, b)
        users += u; nextCrmId++
        return ok(omicron(u), "Üyeliğiniz başarıyla oluşturuldu.", token = issue(u.int("crmId")!!))
    }

    // ---- members ----

    private fun crmGiris(type: String, param: String): MockResponse {
        val u = when (type) {
            "2" -> userByGsm(param)
            "3" -> param.filter(Char::isDigit).let { c -> users.find { it.str("kartNo") == c } }
            else -> return json(400, mapOf("success" to false, "errorMessage" to "Geçersiz sorgu tipi."))
        } ?: return json(200, mapOf("success" to false, "errorMessage" to
                if (type == "2") "Bu GSM numarasına ait bir üyelik bulunamadı." else "Bu kart numarasına ait bir üyelik bulunamadı."))
        return json(200, mapOf("crmId" to u.int("crmId").toString(), "Eposta" to u.str("eposta"), "Gsm" to u.str("gsm"), "success" to true))
    }

    /**
     * Mails the member a login code and answers it: the app checks the code itself and then loads
     * the account with the token it already holds, so that token is tied to the member here.
     */
    private fun girisOnayi(bearer: String, crmId: String): MockResponse {
        val u = users.find { it.int("crmId").toString() == crmId.trim() } ?: return json(404, mapOf("errorMessage" to "Üyelik bulunamadı."))
        val email = u.str("eposta")?.takeIf { it.isNotBlank() } ?: return json(400, mapOf("errorMessage" to "Üyeliğinize kayıtlı bir e-posta adresi bulunmuyor."))
        val code = (100_000 + rnd.nextInt(900_000)).toString()
        lastEmailCodes[email.lowercase(TR)] = code
        tokens[bearer] = u.int("crmId")!!
        return json(200, mapOf("Code" to code, "NarkupRegistered" to linked(u), "ApproveType" to 1))
    }

    private fun sifreDegistir(u: JsonObject, b: JsonObject): MockResponse {
        val yeni = b.str("newpassword").orEmpty()
        return when {
            b.int("crmId") != u.int("crmId") || !b.str("email").equals(u.str("eposta"), true) -> fail("Üyelik bilgileriniz eşleşmedi.")
            b.str("oldpassword") != u.str("sifre") -> fail("Mevcut şifrenizi yanlış girdiniz.")
            yeni.length !in 6..10 -> fail("Şifreniz 6 ile 10 karakter arası olmalıdır.")
            else -> { u.addProperty("sifre", yeni); ok(null, "Şifreniz değiştirildi.") }
        }
    }

    /** Answers the account; as after the e-mail code, the app goes on with its token, so that token is tied to the member. */
    private fun facebookGiris(bearer: String, email: String, fbId: String): MockResponse {
        val u = users.find { fbId.isNotBlank() && it.str("facebookId") == fbId } ?: userByEmail(email)
            ?: return fail("Bu Facebook hesabına bağlı bir üyelik bulunamadı.")
        if (u.str("facebookId").isNullOrBlank() && fbId.isNotBlank()) u.addProperty("facebookId", fbId)
        tokens[bearer] = u.int("crmId")!!
        return ok(hesabim(u))
    }

    private fun sifremiUnuttum(v: String): MockResponse {
        val u = userByEmail(v) ?: (if ('@' in v) null else userByGsm(v))
        return when {
            u == null -> json(200, mapOf("success" to false, "errorMessage" to "Bu bilgilere ait kayıtlı bir üyelik bulunamadı."))
            u.str("eposta").isNullOrBlank() -> json(200, mapOf("success" to false, "errorMessage" to "Üyeliğinize kayıtlı bir e-posta adresi bulunmuyor."))
            else -> json(200, mapOf("success" to true, "ResultMsg" to "Şifre yenileme bağlantısı e-posta adresinize gönderildi."))
        }
    }

    private fun onayLog(u: JsonObject, gsm: String?, info: String): MockResponse {
        if (!u.has("onayKayitlari")) u.add("onayKayitlari", JsonArray())
        u.getAsJsonArray("onayKayitlari").add(gson.toJsonTree(mapOf("gsm" to (gsm ?: u.str("gsm")), "infoText" to info, "zaman" to System.currentTimeMillis())))
        return json(200, true)
    }

    /** The completing form does not ask for consent: the member's KVKK consent stays as it is. */
    private fun eticaretTamamla(u: JsonObject, b: JsonObject): MockResponse {
        b.remove("kvkkIzniVerildi")
        applyFields(u, b, checkOnly = true)?.let { return fail(it) }
        if (b.str("eposta").isNullOrBlank() && u.str("eposta").isNullOrBlank()) return fail("E-ticaret üyeliği için e-posta adresi gereklidir.")
        applyFields(u, b)
        u.addProperty("webHesap", true)
        return ok(omicron(u), "E-ticaret üyeliğiniz tamamlandı.")
    }

    private fun favoriSil(u: JsonObject, kod: String): MockResponse {
        if (!linked(u)) return fail(NOT_LINKED)
        val favs = u.getAsJsonArray("favoriler")
        val i = favs.indexOfFirst { it.asString == kod }.takeIf { it >= 0 } ?: return fail("Ürün favorilerinizde bulunamadı.")
        favs.remove(i)
        return ok(favs.size(), "Ürün favorilerinizden çıkarıldı.")
    }

    /** Copies the OmicronKullaniciModel fields present in [b] onto [u]; answers an error text instead when one is invalid. */
    private fun applyFields(u: JsonObject, b: JsonObject, checkOnly: Boolean = false): String? {
        val ilId = b.int("il")?.takeIf { it > 0 }; val ilceId = b.int("ilce")?.takeIf { it > 0 }
        val city = if (ilId == null) null else cities.find { it.int("IlID") == ilId } ?: return "Geçersiz il seçimi."
        if (ilceId != null && districts(city ?: cityOf(u)).none { it.int("IlceID") == ilceId }) return "Geçersiz ilçe seçimi."
        val email = b.str("eposta")?.trim()?.takeIf { it.isNotEmpty() }
        if (email != null && !EMAIL.matches(email)) return "Geçerli bir e-posta adresi giriniz."
        if (email != null && userByEmail(email).let { it != null && it !== u }) return "Bu e-posta adresi başka bir üyelikte kayıtlı."
        val gsmText = b.str("gsm")?.trim()?.takeIf { it.isNotEmpty() }
        val gsm = gsmText?.let { gsmKey(it) ?: return "Geçerli bir GSM numarası giriniz." }
        if (gsm != null && userByGsm(gsm).let { it != null && it !== u }) return "Bu GSM numarası başka bir üyelikte kayıtlı."
        if (checkOnly) return null
        FIELDS.forEach { k -> b[k]?.takeUnless { it.isJsonNull || (k in setOf("sifre", "facebookId") && it.asString.isBlank()) }?.let { u.add(k, it) } }
        email?.let { u.addProperty("eposta", it) }
        gsm?.let { u.addProperty("gsm", "0$it") }
        if (ilId != null) { u.addProperty("IlID", ilId); if (ilceId == null) u.remove("ilceID") }
        ilceId?.let { u.addProperty("ilceID", it) }
        return null
    }

    private fun hesabim(u: JsonObject): Map<String, Any?> {
        val city = cityOf(u); val ilce = districts(city).find { it.int("IlceID") == u.int("ilceID") }
        return mapOf("crmId" to u.int("crmId").toString(), "kartNo" to u["kartNo"],
            "isimSoyisim" to listOfNotNull(u.str("isim"), u.str("soyIsim")).joinToString(" ").trim(),
            "eposta" to u["eposta"], "gsm" to u["gsm"], "cinsiyet" to u["cinsiyet"], "dogumTarihi" to u["dogumTarihi"],
            "meslek" to u["meslek"], "ilIlce" to listOfNotNull(city?.str("IlAd"), ilce?.str("IlceAd")).joinToString(" / "),
            "epostaGonder" to u["epostaGonder"], "smsGonder" to u["smsGonder"], "IlID" to city?.get("IlID"), "IlAd" to city?.get("IlAd"),
            "ilceID" to ilce?.get("IlceID"), "ilceAd" to ilce?.get("IlceAd"), "kvkkIzniVerildi" to u["kvkkIzniVerildi"])
    }

    private fun omicron(u: JsonObject): Map<String, Any?> = hesabim(u).let { h ->
        mapOf("crmId" to u["crmId"], "cardNo" to u["kartNo"], "isim" to u["isim"], "soyIsim" to u["soyIsim"], "eposta" to u["eposta"],
            "gsm" to u["gsm"], "cinsiyet" to u["cinsiyet"], "dogumTarihi" to u["dogumTarihi"], "meslek" to u["meslek"], "ilIlce" to h["ilIlce"],
            "epostaGonder" to u["epostaGonder"], "smsGonder" to u["smsGonder"], "kvkkIzniVerildi" to u["kvkkIzniVerildi"],
            "il" to h["IlID"], "IlAd" to h["IlAd"], "ilce" to h["ilceID"], "ilceAd" to h["ilceAd"], "facebookId" to u["facebookId"], "os" to "android")
    }

    // ---- catalogue ----

    private fun settings() = seed.getAsJsonObject("settings").deepCopy().apply {
        addProperty("enYakinTaldedexLabel", "${stores.mapNotNull { it.str("il") }.distinct().size} ilde\n${stores.size} Taldedex Mağazası")
    }

    private fun campaigns() = seed.getAsJsonArray("campaigns").map { it.asJsonObject }.map {
        mapOf("resimUrl" to it["resimUrl"], "aciklama" to it["aciklama"], "url" to it["url"], "isGecmis" to LocalDate.parse(it.str("bitis")).isBefore(LocalDate.now()))
    }

    private fun anasayfa(member: JsonObject?): Map<String, Any?> {
        val picks = { k: String -> seed.getAsJsonObject("anasayfa").getAsJsonArray(k).map { id -> urun(products.first { it.int("id") == id.asInt }) } }
        val puan = member?.getAsJsonArray("puanlar")?.sumOf { it.asJsonObject.get("kullanilabilirPuan")?.takeUnless(JsonElement::isJsonNull)?.asDouble ?: 0.0 }
        return mapOf("sliderModels" to seed["slider"], "gununFirsatlari" to products.filter { it.has("indirimliFiyat") && !it["indirimliFiyat"].isJsonNull }.map(::urun),
            "sizinIcinSectiklerimiz" to picks("sizinIcinSectiklerimiz"), "yildizliUrunler" to picks("yildizliUrunler"),
            "kampanyalar" to campaigns().filter { it["isGecmis"] == false },
            "puanText" to puan?.let { String.format(TR, "%.2f TL'lik Puanınız var!", it) })
    }

    private fun urunArama(text: String, tip: Int): MockResponse {
        val t = text.trim()
        if (t.isEmpty()) return fail("Aranacak bir barkod ya da ürün adı giriniz.", 400)
        val p = when (tip) {
            1 -> products.find { it.str("barkod") == t }
            0 -> products.find { it.str("urunKod").equals(t, true) || it.str("barkod") == t }
                ?: tr(t).split(Regex("\\s+")).let { words -> products.find { p -> words.all { tr(p.str("isim")!!).contains(it) } } }
            else -> return fail("Geçersiz arama tipi.", 400)
        }
        val shops = p?.getAsJsonArray("stok")?.map { id -> stores.first { it.int("id") == id.asInt } }.orEmpty()
        return json(200, env(true, mapOf("urun" to p?.let(::urun), "magazalar" to shops), statusText = if (p == null) "Ürün bulunamadı." else null))
    }

    private fun urun(p: JsonObject) = listOf("fiyat", "indirimliFiyat", "resim", "isim", "url", "sadeceInternette", "id").associateWith { p[it] }
    private fun favori(p: JsonObject) = mapOf("resimUrl" to p.str("resim")?.removePrefix("https://www.store.example/"), "isim" to p["isim"], "fiyat" to p["fiyat"], "indirimliFiyat" to p["indirimliFiyat"], "url" to p["url"], "urunKod" to p["urunKod"])
    private fun favs(u: JsonObject) = u.getAsJsonArray("favoriler").mapNotNull { k -> products.find { it.str("urunKod") == k.asString } }
    private fun linked(u: JsonObject) = u.get("webHesap")?.asBoolean == true

    // ---- helpers ----

    private fun cityOf(u: JsonObject) = cities.find { it.int("IlID") == u.int("IlID") }
    private fun districts(city: JsonObject?) = city?.getAsJsonArray("ilceler")?.map { it.asJsonObject }.orEmpty()
    private fun gsmKey(s: String?) = s?.filter(Char::isDigit)?.takeIf { it.length >= 10 }?.takeLast(10)
    private fun userByGsm(g: String?) = gsmKey(g)?.let { k -> users.find { gsmKey(it.str("gsm")) == k } }
    private fun userByEmail(e: String?) = e?.trim()?.takeIf { '@' in it }?.let { m -> users.find { it.str("eposta").equals(m, true) } }
    private fun tr(s: String) = s.lowercase(TR)
    private fun need(v: String?, name: String) = v ?: throw IllegalStateException("eksik parametre '$name'")
    private fun JsonObject.str(k: String) = get(k)?.takeUnless { it.isJsonNull }?.asString
    private fun JsonObject.int(k: String) = get(k)?.takeUnless { it.isJsonNull }?.asInt

    private fun parseForm(s: String) = s.split('&').filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }

    private fun env(success: Boolean, data: Any?, token: Any? = null, error: String? = null, message: String? = null, statusText: String? = null) =
        mapOf("data" to data, "token" to token, "success" to success, "errorMessage" to error, "successMessage" to message, "statusText" to statusText)

    private fun ok(data: Any?, message: String? = null, token: Any? = null) = json(200, env(true, data, token, message = message))
    private fun fail(error: String, code: Int = 200, data: Any? = null) = json(code, env(false, data, error = error))
    private fun json(code: Int, body: Any?) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

    private fun loadSeed(): String = ApiStubServer::class.java.getResource("seed.json")?.readText()
        ?: listOfNotNull(System.getProperty("taldedex.stub.seed"), SEED).map(::File).firstOrNull { it.isFile }?.readText()
        ?: error("seed.json bulunamadı (classpath ya da $SEED)")
}
