/*
 * Runs the app-login sequence as one RxJava chain after authentication reports back: a token
 * request, then settings, then favorites and account info when an access token is already stored.
 * Each mapper inspects one response and saves what it can through SessionManager or ApiClient. It
 * then always starts the next request, so a failed step does not break the chain. Instead, the
 * failed step writes a message into the shared errorMessage reference, and the main-thread
 * subscriber reports success only if that message stayed empty. Each subscription is appended to
 * the caller-owned disposables list, which is also the success value.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref.ObjectRef
import retrofit2.Response
import tr.com.taldedex.android.common.SessionManager
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.common.callback.AuthCallback
import tr.com.taldedex.android.data.network.model.ApiResponse
import tr.com.taldedex.android.data.network.model.Favori
import tr.com.taldedex.android.data.network.model.HesabimModel
import tr.com.taldedex.android.data.network.model.TokenResponse
import tr.com.taldedex.android.data.network.model.UygulamaAyarlari

/** Uygulama girişi için token, ayar, favori ve hesap isteklerini sırayla yürüten sınıf */
class AppLoginSync(private val disposables: ArrayList<Disposable>,
                   private val callback: ApiCallback<List<Disposable>>)
    : AuthCallback {

    /**
     * The success flag is not read; which chain runs depends only on whether SessionManager holds
     * an access token.
     */
    override fun onResult(success: Boolean) {
        // Zincirdeki adımlar arasında paylaşılan hata mesajı
        val errorMessage = ObjectRef<String>()
        // The empty start value marks "no failure so far", which is what every later isEmpty()
        // check relies on.
        errorMessage.element = ""
        if (SessionManager.getAccessToken() != null) {
            // Token kontrolü
            disposables.add(ApiClient.api!!.token(ApiClient.apiKey, "password")
                    .toObservable()
                    .subscribeOn(Schedulers.io())
                    .flatMap(TokenValidationMapper(errorMessage))
                    .flatMap(SettingsToFavoritesMapper(errorMessage))
                    .flatMap(FavoritesToAccountMapper.instance)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        // The account data is saved first, and only then does the recorded message
                        // decide between onSuccess and onError.
                        val model = it.body()!!.data!!
                        SessionManager.saveAccount(model)
                        // A failed token or settings step is still reported.
                        if (errorMessage.element.isEmpty()) callback.onSuccess(disposables) else callback.onError(errorMessage.element)
                    }, Consumer {
                        // An exception anywhere in the chain ends here; its message overwrites any
                        // text a mapper recorded, and a throwable without a message falls back to
                        // a fixed connection-error text.
                        if (it.message != null) {
                            errorMessage.element = it.message!!
                            callback.onError(errorMessage.element)
                        } else {
                            callback.onError("Bağlantı Hatası")
                        }
                    }))
        } else {
            // With no stored access token only the token and settings requests run, and the
            // favorites and account requests are skipped.
            disposables.add(ApiClient.api!!.token(ApiClient.apiKey, "password")
                    .toObservable()
                    .subscribeOn(Schedulers.io())
                    .flatMap(TokenValidationMapper(errorMessage))
                    .map(SettingsSaveMapper(errorMessage))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Any> {
                        if (errorMessage.element.isEmpty()) callback.onSuccess(disposables) else callback.onError(errorMessage.element)
                    }, Consumer<Throwable> {
                        // Reports the text recorded by the mappers, or else a connection error.
                        callback.onError(if (errorMessage.element.isEmpty()) "Bağlantı Hatası" else errorMessage.element)
                    }))
        }
    }

    /**
     * Stores the new access token on ApiClient or records a verification failure, then requests
     * the app settings in either case.
     */
    internal class TokenValidationMapper(private val errorMessage: ObjectRef<String>)
        : Function<Response<TokenResponse>, ObservableSource<out Response<ApiResponse<UygulamaAyarlari>>>> {
        override fun apply(t: Response<TokenResponse>): ObservableSource<out Response<ApiResponse<UygulamaAyarlari>>> {
            if (!t.isSuccessful || t.body()?.access_token == null) {
                errorMessage.element = "Uygulamaya giriş için doğrulama yapılamadı."
            } else {
                ApiClient.token = t.body()!!.access_token
            }
            return ApiClient.api!!.uygulamaAyarlari()
                    .toObservable()
        }
    }

    /**
     * Saves the settings on success and always continues with the favorites request.
     */
    internal class SettingsToFavoritesMapper(private val errorMessage: ObjectRef<String>)
        : Function<Response<ApiResponse<UygulamaAyarlari>>, ObservableSource<out Response<ApiResponse<List<Favori>>>>> {
        override fun apply(t: Response<ApiResponse<UygulamaAyarlari>>)
                : ObservableSource<out Response<ApiResponse<List<Favori>>>> {
            if (!t.isSuccessful || t.body() == null || !t.body()?.success!!) {
                // Keeps the first failure: a token error written earlier is not replaced by the
                // settings message.
                if (errorMessage.element.isEmpty()) {
                    errorMessage.element = "Uygulamaya ayarları alınamadı."
                }
            } else {
                SessionManager.saveSettings(t.body()!!.data!!)
            }
            return ApiClient.api!!.favorilerim()
                    .toObservable()
        }
    }

    /**
     * Holds no state and no errorMessage reference, so the single companion instance serves every
     * chain and favorites problems never reach the final report.
     */
    internal class FavoritesToAccountMapper : Function<Response<ApiResponse<List<Favori>>>,
            ObservableSource<out Response<ApiResponse<HesabimModel>>>> {
        override fun apply(t: Response<ApiResponse<List<Favori>>>)
                : ObservableSource<out Response<ApiResponse<HesabimModel>>> {
            // The favorites success flag is stored as is when a body came, and the list itself is
            // not kept; favorites are optional, so a failed request does not stop the chain.
            t.body()?.let { SessionManager.setLoggedIn(it.success) }
            return ApiClient.api!!.hesabim()
                    .toObservable()
        }

        companion object {
            @JvmField
            val instance: FavoritesToAccountMapper = FavoritesToAccountMapper()
        }
    }

    /**
     * Typed as Function<Any, Any> and casts its input; apply returns Unit, which is the value the
     * no-token chain's onNext receives.
     */
    internal class SettingsSaveMapper(private val errorMessage: ObjectRef<String>) : Function<Any, Any> {
        override fun apply(t: Any) {
            applySettings(t as Response<ApiResponse<UygulamaAyarlari>>)
        }

        private fun applySettings(t: Response<ApiResponse<UygulamaAyarlari>>) {
            // Same rule as SettingsToFavoritesMapper: only the first failure is recorded, and the
            // early return skips saving.
            if (!t.isSuccessful || t.body() == null || !t.body()?.success!!) {
                if (errorMessage.element.isEmpty()) {
                    errorMessage.element = "Uygulamaya ayarları alınamadı."
                }
                return
            }

            SessionManager.saveSettings(t.body()!!.data!!)
        }
    }
}
