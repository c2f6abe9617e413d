package tr.com.taldedex.android.data.network

import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import tr.com.taldedex.android.data.network.model.Alisveris
import tr.com.taldedex.android.data.network.model.ApiResponse
import tr.com.taldedex.android.data.network.model.CrmGirisResponse
import tr.com.taldedex.android.data.network.model.CrmIdBody
import tr.com.taldedex.android.data.network.model.EticaretToken
import tr.com.taldedex.android.data.network.model.Favori
import tr.com.taldedex.android.data.network.model.GirisOnayiResponse
import tr.com.taldedex.android.data.network.model.HesabimModel
import tr.com.taldedex.android.data.network.model.Il
import tr.com.taldedex.android.data.network.model.Ilce
import tr.com.taldedex.android.data.network.model.Kampanya
import tr.com.taldedex.android.data.network.model.Magaza
import tr.com.taldedex.android.data.network.model.OmicronKullaniciModel
import tr.com.taldedex.android.data.network.model.Popup
import tr.com.taldedex.android.data.network.model.PuanVeCeklerim
import tr.com.taldedex.android.data.network.model.RequestIdResponse
import tr.com.taldedex.android.data.network.model.SifreDegistirModel
import tr.com.taldedex.android.data.network.model.SifremiUnuttumResponse
import tr.com.taldedex.android.data.network.model.SmsAndEmailBody
import tr.com.taldedex.android.data.network.model.SmsBody
import tr.com.taldedex.android.data.network.model.TokenResponse
import tr.com.taldedex.android.data.network.model.UrunAramaCevap
import tr.com.taldedex.android.data.network.model.UygulamaAyarlari
import tr.com.taldedex.android.data.network.model.UygulamaHakkindaModel
import tr.com.taldedex.android.ui.anasayfa.AnasayfaModel

/** Mağaza arka ucunun istekleri; ApiClient.api üzerinden çağrılır */
interface TaldedexApi {
    @FormUrlEncoded
    @POST("token")
    fun token(@Field("api_key") apiKey: String, @Field("grant_type") grantType: String): Single<Response<TokenResponse>>

    @FormUrlEncoded
    @POST("kullanici/token")
    fun kullaniciToken(@Field("gsm") gsm: String, @Field("requestId") requestId: Int, @Field("validationCode") validationCode: String): Single<Response<TokenResponse>>

    @GET("ayarlar")
    fun uygulamaAyarlari(): Single<Response<ApiResponse<UygulamaAyarlari>>>

    @GET("anasayfa")
    fun anasayfa(): Single<Response<ApiResponse<AnasayfaModel>>>

    @GET("popup")
    fun popup(): Single<Response<ApiResponse<Popup>>>

    @GET("kampanyalar")
    fun kampanyalar(): Single<Response<ApiResponse<List<Kampanya>>>>

    @GET("magazalar")
    fun magazalar(): Single<Response<ApiResponse<List<Magaza>>>>

    @GET("urun/arama")
    fun urunArama(@Query("q") text: String, @Query("tip") searchMode: Int): Single<Response<ApiResponse<UrunAramaCevap>>>

    @GET("uygulama-hakkinda")
    fun uygulamaHakkinda(): Single<Response<ApiResponse<List<UygulamaHakkindaModel>>>>

    @GET("iller")
    fun iller(): Single<Response<ApiResponse<List<Il>>>>

    @GET("iller/{id}/ilceler")
    fun ilceler(@Path("id") id: Int): Single<Response<ApiResponse<List<Ilce>>>>

    @GET("meslekler")
    fun meslekSorgula(@Query("q") param: String): Single<Response<ApiResponse<List<String>>>>

    @POST("kullanici/dogrula")
    fun kullaniciDogrula(@Body body: SmsBody): Single<Response<RequestIdResponse>>

    @POST("kullanici/talep")
    fun kullaniciTalep(@Body body: SmsAndEmailBody): Single<Response<RequestIdResponse>>

    @POST("kullanici")
    fun kullaniciOlustur(@Body kullanici: OmicronKullaniciModel): Single<Response<ApiResponse<OmicronKullaniciModel>>>

    @GET("crm/giris")
    fun crmGiris(@Query("type") type: String, @Query("param") param: String, @Query("os") os: String): Single<Response<CrmGirisResponse>>

    @POST("crm/giris-onayi")
    fun girisOnayi(@Body body: CrmIdBody): Single<Response<GirisOnayiResponse>>

    @GET("hesabim")
    fun hesabim(): Single<Response<ApiResponse<HesabimModel>>>

    @POST("hesabim")
    fun hesabimGuncelle(@Body model: OmicronKullaniciModel): Single<Response<ApiResponse<Any>>>

    @GET("favorilerim")
    fun favorilerim(): Single<Response<ApiResponse<List<Favori>>>>

    @DELETE("favorilerim/{urunKod}")
    fun favoriSil(@Path("urunKod") productCode: String): Single<Response<ApiResponse<Int>>>

    @GET("puan-ve-ceklerim")
    fun puanVeCeklerim(): Single<Response<ApiResponse<PuanVeCeklerim>>>

    @GET("alisverislerim")
    fun alisverislerim(): Single<Response<ApiResponse<List<Alisveris>>>>

    @POST("sifre-degistir")
    fun sifreDegistir(@Body model: SifreDegistirModel): Single<Response<ApiResponse<Any>>>

    @FormUrlEncoded
    @POST("sifremi-unuttum")
    fun sifremiUnuttum(@Field("emailVeyaGsm") emailVeyaGsm: String): Single<Response<SifremiUnuttumResponse>>

    @FormUrlEncoded
    @POST("onay-log")
    fun onayLog(@Field("gsm") gsm: String?, @Field("infoText") infoText: String): Single<Response<Boolean>>

    @GET("eticaret/token")
    fun eticaretToken(): Single<Response<ApiResponse<EticaretToken>>>

    @POST("eticaret/kullanici-tamamla")
    fun eticaretKullaniciTamamla(@Body kullanici: OmicronKullaniciModel): Single<Response<ApiResponse<OmicronKullaniciModel>>>

    @FormUrlEncoded
    @POST("eticaret/facebook-giris")
    fun eticaretFacebookIleGiris(@Field("email") email: String, @Field("fbId") fbId: String, @Field("os") os: String): Single<Response<ApiResponse<HesabimModel>>>
}
