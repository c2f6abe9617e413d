/*
 * Handles the result of saving a user's KVKK consent. On a successful response it logs the consent
 * change through NetworkApi, then reports success with a new bare Any() object. Otherwise it
 * reports the body's error message or the localized unknown-error string.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import retrofit2.Response
import tr.com.taldedex.android.App
import tr.com.taldedex.android.R
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.data.network.model.ApiResponse
import tr.com.taldedex.android.data.network.model.OmicronKullaniciModel

/** KVKK onay işlemini karşılayan istek cevap dinleyicisi */
internal class KvkkConsentResponseHandler(
    private val model: OmicronKullaniciModel,
    private val callback: ApiCallback<Any>
) : Consumer<Response<ApiResponse<Any>>> {

    override fun accept(t: Response<ApiResponse<Any>>) {
        // Comparing with true treats a missing body or a null flag as failure instead of throwing.
        if (t.isSuccessful && t.body()?.success == true) {
            // A null consent flag means there is no change to log; true and false choose which
            // action text is sent.
            if (model.kvkkIzniVerildi != null) {
                val action = if (model.kvkkIzniVerildi!!) "mobilden onaylandı" else "mobilden kaldırıldı"
                NetworkApi.sendOnayLog(action, KvkkConsentCallback())
            }

            callback.onSuccess(Any())
        } else if (t.body()?.errorMessage != null) {
            callback.onError(t.body()!!.errorMessage!!)
        } else {
            callback.onError(App.instance.getString(R.string.bilinmeyen_hata))
        }
    }

    /** Sonucu dikkate alınmayan geri çağırma */
    class KvkkConsentCallback : ApiCallback<Any> {
        /**
         * The log result is cast to Boolean and passed to handleResult, which does nothing, as
         * does onError.
         */
        override fun onSuccess(data: Any) {
            handleResult(data as Boolean)
        }

        override fun onError(message: String) {
        }

        fun handleResult(result: Boolean) {
        }
    }
}
