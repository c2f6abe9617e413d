/*
 * Wraps each server call in an RxJava chain that runs the request on the io scheduler, delivers
 * the result on the Android main thread and turns the answer into a call on an ApiCallback. Each
 * method reads the endpoint from ApiClient.api with !!, so ApiClient must be set up before any
 * call, or a NullPointerException is thrown on the caller's thread. Each chain gives the Retrofit
 * Response to a success consumer and any failure to an error consumer. The consumers shown here
 * check isSuccessful, whether a body exists and, for some, the body's success flag; otherwise they
 * report the body's errorMessage or a localized unknown-error text. Most methods return the
 * Disposable from subscribe so the caller can cancel. fetchAnasayfa returns a CompositeDisposable
 * that also holds its retries, and runAllRequests returns nothing and hands its list of
 * disposables, with the callback, to AppLoginSync.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

import tr.com.taldedex.android.App
import tr.com.taldedex.android.R
import tr.com.taldedex.android.common.DataSync
import tr.com.taldedex.android.common.SessionManager
import tr.com.taldedex.android.common.callback.ApiCallback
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
import tr.com.taldedex.android.data.network.model.UygulamaHakkindaModel
import tr.com.taldedex.android.ui.anasayfa.AnasayfaModel

/**
 * A singleton with no fields: nothing here keeps the requests. Only the returned Disposable can
 * stop one, and an undisposed request still reaches its callback on the main thread after the
 * caller's screen is gone.
 */
object NetworkApi {
    /**
     * Any exception thrown inside AlisverisResponseListener also ends in ConnectionErrorHandler,
     * because RxJava passes an exception thrown by the success consumer on to the error consumer
     * given at subscribe.
     */
    fun fetchAlisverislerim(callback: ApiCallback<List<Alisveris>>) = ApiClient.api!!.alisverislerim()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(AlisverisResponseListener(callback), ConnectionErrorHandler(callback))

    // The retries join the returned disposable, so disposing it cancels them too.
    fun fetchAnasayfa(callback: ApiCallback<AnasayfaModel>, retries: CompositeDisposable = CompositeDisposable()): Disposable = retries.apply {
        // On the first call the default argument creates a fresh composite, and each retry passes
        // that same one back in. Every attempt's subscription collects in it and stays there after
        // it completes, since a CompositeDisposable does not drop finished members.
        add(ApiClient.api!!.anasayfa()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AnasayfaResponseListener(callback), TimeoutErrorListener(callback, this)))
    }

    /**
     * Sends the fixed string "android" as the third argument. CRM login failures go to
     * CrmLoginConnectionErrorHandler, which girisOnayi also uses.
     */
    fun crmGiris(type: String, param: String, callback: ApiCallback<CrmGirisResponse>) = ApiClient.api!!.crmGiris(type, param, "android")
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(CrmLoginResponseHandler(callback), CrmLoginConnectionErrorHandler(callback))

    /**
     * Asks the server to mail the member (crmId from crmGiris) a login code; the answer carries
     * that code, which the login screen compares with what the member enters.
     */
    fun girisOnayi(crmId: String, callback: ApiCallback<GirisOnayiResponse>) = ApiClient.api!!.girisOnayi(CrmIdBody(crmId))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(GirisOnayiResponseListener(callback), CrmLoginConnectionErrorHandler(callback))

    /**
     * Uses the same fixed "android" argument as crmGiris.
     */
    fun facebookGiris(email: String, fbId: String, callback: ApiCallback<HesabimModel>) = ApiClient.api!!.eticaretFacebookIleGiris(email, fbId, "android")
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(AccountResponseHandler(callback), AccountConnectionErrorHandler(callback))

    fun tamamlaEticaretKullanici(kullanici: OmicronKullaniciModel, callback: ApiCallback<ApiResponse<OmicronKullaniciModel>>) = ApiClient.api!!.eticaretKullaniciTamamla(kullanici)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(OmicronUserResponseHandler(callback), OmicronUserConnectionErrorHandler(callback))

    fun fetchEticaretToken(callback: ApiCallback<ApiResponse<EticaretToken>>) = ApiClient.api!!.eticaretToken()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(EticaretTokenResponseHandler(callback), GenericErrorHandler(callback))

    fun deleteFavori(productCode: String, callback: ApiCallback<Int>) = ApiClient.api!!.favoriSil(productCode)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(IntegerResponseHandler(callback), FavoritesConnectionErrorHandler(callback))

    fun fetchFavorilerim(callback: ApiCallback<ApiResponse<List<Favori>>>) = ApiClient.api!!.favorilerim()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(FavoritesResponseHandler(callback), ConnectionErrorHandler(callback))

    fun fetchHesabim(callback: ApiCallback<HesabimModel>) = ApiClient.api!!.hesabim()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(AccountInfoResponseHandler(callback), ConnectionErrorHandler(callback))

    /**
     * The submitted model is given to KvkkConsentResponseHandler as well as sent, so the handler
     * sees the values that were sent, not only the server's answer.
     */
    fun updateHesabim(hesapBilgileri: OmicronKullaniciModel, callback: ApiCallback<Any>) = ApiClient.api!!.hesabimGuncelle(hesapBilgileri)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(KvkkConsentResponseHandler(hesapBilgileri, callback), ConnectionErrorHandler(callback))

    fun fetchIlceler(id: Int, callback: ApiCallback<List<Ilce>>) = ApiClient.api!!.ilceler(id)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(DistrictListResponseHandler(callback), ConnectionErrorHandler(callback))

    fun fetchIller(callback: ApiCallback<List<Il>>) = ApiClient.api!!.iller()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(CityListResponseHandler(callback), CityListFailureHandler(callback))

    fun fetchKampanyalar(callback: ApiCallback<List<Kampanya>>) = ApiClient.api!!.kampanyalar()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(CampaignListResponseHandler(callback), CampaignListFailureHandler(callback))

    /**
     * Writes requestId and validationCode into the caller's own model before sending, so the
     * caller's object keeps those values afterwards. let returns the subscription's Disposable.
     */
    fun createKullanici(kullanici: OmicronKullaniciModel, validationCode: String, requestId: Int, callback: ApiCallback<ApiResponse<OmicronKullaniciModel>>) = kullanici.apply {
        this.requestId = requestId
        this.validationCode = validationCode
    }.let {
        ApiClient.api!!.kullaniciOlustur(it)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(KullaniciResponseListener(callback), ConnectionErrorHandler(callback))
    }

    /**
     * Takes requestId and validationCode as separate arguments, whereas createKullanici writes
     * them into the model it sends.
     */
    fun fetchKullaniciToken(gsm: String, requestId: Int, validationCode: String, callback: ApiCallback<TokenResponse>) = ApiClient.api!!.kullaniciToken(gsm, requestId, validationCode)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(TokenResponseListener(callback), KullaniciTokenConnectionErrorHandler(callback))

    fun fetchMagazalar(callback: ApiCallback<List<Magaza>>) = ApiClient.api!!.magazalar()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(StoreListResponseHandler(callback), StoreListConnectionErrorHandler(callback))

    fun queryMeslek(param: String, callback: ApiCallback<List<String>>) = ApiClient.api!!.meslekSorgula(param)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(StringListResponseHandler(callback), StringListConnectionErrorHandler(callback))

    /**
     * If SessionManager holds no account, the safe call passes null as the gsm argument and the
     * request is still made.
     */
    fun sendOnayLog(infoText: String, callback: ApiCallback<Boolean>) = ApiClient.api!!.onayLog(SessionManager.getAccount()?.gsm, infoText)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(LoggingResponseHandler(callback), LoggingConnectionErrorHandler(callback))

    fun fetchPopup(callback: ApiCallback<Popup>) = ApiClient.api!!.popup()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(PopupResponseHandler(callback), NullSafeConnectionErrorHandler(callback))

    fun fetchPuanVeCeklerim(callback: ApiCallback<PuanVeCeklerim>) = ApiClient.api!!.puanVeCeklerim()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(PointsResponseHandler(callback), PointsConnectionErrorHandler(callback))

    fun sifreDegistir(model: SifreDegistirModel, callback: ApiCallback<ApiResponse<Any>>) = ApiClient.api!!.sifreDegistir(model)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(SifreDegistirResponseListener(callback), ConnectionErrorHandler(callback))

    fun sifremiUnuttum(emailVeyaGsm: String, callback: ApiCallback<SifremiUnuttumResponse>) = ApiClient.api!!.sifremiUnuttum(emailVeyaGsm)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(ForgotPasswordResponseHandler(callback), ConnectionErrorHandler(callback))

    /**
     * verifyKullanici and requestKullaniciTalep share both handlers and differ only in the body:
     * SmsBody with the gsm, or SmsAndEmailBody with gsm and email.
     */
    fun verifyKullanici(gsm: String, callback: ApiCallback<RequestIdResponse>) = ApiClient.api!!.kullaniciDogrula(SmsBody(gsm))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(RequestIdResponseHandler(callback), GeneralErrorHandler(callback))

    fun requestKullaniciTalep(gsm: String, email: String, callback: ApiCallback<RequestIdResponse>) = ApiClient.api!!.kullaniciTalep(SmsAndEmailBody(gsm, email))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(RequestIdResponseHandler(callback), GeneralErrorHandler(callback))

    /**
     * Returns Unit, so the caller reaches the disposables only through whatever AppLoginSync does
     * with the list and the callback.
     */
    fun runAllRequests(callback: ApiCallback<List<Disposable>>) {
        val disposables = arrayListOf<Disposable>()
        // the listener receives the same list the started subscription is added to
        disposables += DataSync.start(AppLoginSync(disposables, callback))
    }

    /**
     * searchMode is passed unchanged to urunArama, with no range check here.
     */
    fun searchUrun(text: String, searchMode: Int, callback: ApiCallback<UrunAramaCevap>) = ApiClient.api!!.urunArama(text, searchMode)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(ProductSearchResponseHandler(callback), ProductSearchFailureHandler(callback))

    fun fetchUygulamaHakkinda(callback: ApiCallback<List<UygulamaHakkindaModel>>) = ApiClient.api!!.uygulamaHakkinda()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(AboutAppResponseHandler(callback), AboutAppFailureHandler(callback))

    /**
     * Reports success only when the status is 2xx, a body was parsed and its success flag is true.
     * It then passes the body's data list, not the whole ApiResponse.
     */
    private class AlisverisResponseListener(
        private val callback: ApiCallback<List<Alisveris>>

    ) : Consumer<Response<ApiResponse<List<Alisveris>>>> {
        override fun accept(t: Response<ApiResponse<List<Alisveris>>>) {
            // When success is true but data is null, data!! throws inside accept, and RxJava
            // routes that exception to the error consumer instead of reaching onSuccess.
            if (t.isSuccessful && t.body() != null && t.body()?.success!!) {
                t.body()!!.data!!.let(callback::onSuccess)

            } else {
                // For a non-2xx status Retrofit leaves body() null, so the user sees the localized
                // unknown-error text. The server's errorMessage is shown only when a 2xx body has
                // success false and carries a message.
                t.body()?.errorMessage?.let(callback::onError) ?: run {
                    callback.onError(App.instance.getString(R.string.bilinmeyen_hata))
                }
            }

        }

    }

    /**
     * Makes the same checks as AlisverisResponseListener. Because its error consumer is
     * TimeoutErrorListener, an exception thrown here is also reported as "Bağlantı Hatası".
     */
    private class AnasayfaResponseListener(
        private val callback: ApiCallback<AnasayfaModel>

    ) : Consumer<Response<ApiResponse<AnasayfaModel>>> {
        override fun accept(t: Response<ApiResponse<AnasayfaModel>>) {
            if (t.isSuccessful && t.body() != null && t.body()?.success!!) {
                t.body()!!.data!!.let(callback::onSuccess)

            } else {
                t.body()?.errorMessage?.let(callback::onError) ?: run {
                    callback.onError(App.instance.getString(R.string.bilinmeyen_hata))
                }
            }

        }

    }

    /**
     * Holds the composite that fetchAnasayfa returned, so any retry it starts is cancelled by
     * disposing that one object.
     */
    private class TimeoutErrorListener(
        private val callback: ApiCallback<AnasayfaModel>,
        private val retries: CompositeDisposable

    ) : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            // The text is a fixed literal rather than a string resource, and the throwable itself
            // is not passed to the callback.
            callback.onError("Bağlantı Hatası")
            // An error is reported before the retry, so the callback may see "Bağlantı Hatası" and
            // later a success or another error; only a throwable whose message is exactly
            // "timeout" triggers a retry, and each retry that times out starts another one with no
            // limit until the caller disposes the request.
            if (t.message == "timeout") {
                // If the caller already disposed the composite, add disposes the new subscription
                // at once, so the retry chain stops there.
                fetchAnasayfa(callback, retries)
            }
        }
    }

    /**
     * Checks only the status and whether a body exists, not the ApiResponse success flag. A 2xx
     * answer with success false still reaches onSuccess, so the caller must read the flag itself.
     */
    private class KullaniciResponseListener(
        private val callback: ApiCallback<ApiResponse<OmicronKullaniciModel>>

    ) : Consumer<Response<ApiResponse<OmicronKullaniciModel>>> {
        override fun accept(t: Response<ApiResponse<OmicronKullaniciModel>>) {
            if (t.isSuccessful && t.body() != null) {
                callback.onSuccess(t.body()!!)

            } else {
                t.body()?.errorMessage?.let(callback::onError) ?: run {
                    callback.onError(App.instance.getString(R.string.bilinmeyen_hata))
                }
            }
        }
    }

    /**
     * Any failure, a non-2xx status included, becomes the localized unknown-error message.
     */
    private class GirisOnayiResponseListener(
        private val callback: ApiCallback<GirisOnayiResponse>

    ) : Consumer<Response<GirisOnayiResponse>> {
        override fun accept(t: Response<GirisOnayiResponse>) {
            // The answer has no success flag or message: a 2xx with a body is the code sent.
            if (t.isSuccessful && t.body() != null) callback.onSuccess(t.body()!!)
            else callback.onError(App.instance.getString(R.string.bilinmeyen_hata))
        }
    }

    /**
     * Unlike KullaniciResponseListener, this requires the body's success flag and then passes the
     * whole ApiResponse. With a 2xx body and success false, errorMessage is used when present,
     * otherwise the localized unknown-error text.
     */
    private class SifreDegistirResponseListener(
        private val callback: ApiCallback<ApiResponse<Any>>

    ) : Consumer<Response<ApiResponse<Any>>> {
        override fun accept(t: Response<ApiResponse<Any>>) {
            if (t.isSuccessful && t.body() != null && t.body()!!.success) callback.onSuccess(t.body()!!)
            else callback.onError(t.body()?.errorMessage ?: App.instance.getString(R.string.bilinmeyen_hata))
        }
    }

    /**
     * Like KullaniciResponseListener, it checks no success field, so any 2xx answer with a parsed
     * TokenResponse counts as success.
     */
    private class TokenResponseListener(
        private val callback: ApiCallback<TokenResponse>

    ) : Consumer<Response<TokenResponse>> {
        override fun accept(t: Response<TokenResponse>) {
            if (t.isSuccessful && t.body() != null) {
                callback.onSuccess(t.body()!!)

            } else {
                t.body()?.errorMessage?.let(callback::onError) ?: run {
                    callback.onError(App.instance.getString(R.string.bilinmeyen_hata))
                }
            }

        }

    }

}
