/*
 * Handles the forgot-password response by passing the whole body, not an inner data field, to
 * onSuccess when both the HTTP call and the body's success flag hold. Otherwise onError gets the
 * body's error message or the localized unknown-error string.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import retrofit2.Response
import tr.com.taldedex.android.App
import tr.com.taldedex.android.R
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.data.network.model.SifremiUnuttumResponse

/** Şifremi Unuttum yanıtını karşılayan istek cevap dinleyicisi */
internal class ForgotPasswordResponseHandler(private val callback: ApiCallback<SifremiUnuttumResponse>) :
    Consumer<Response<SifremiUnuttumResponse>> {
    override fun accept(t: Response<SifremiUnuttumResponse>) {
        if (t.isSuccessful && t.body() != null && t.body()?.success!!) {
            callback.onSuccess(t.body()!!)
        } else if (t.body()?.errorMessage != null) {
            callback.onError(t.body()!!.errorMessage!!)
        } else {
            callback.onError(App.instance.getString(R.string.bilinmeyen_hata))
        }
    }
}
