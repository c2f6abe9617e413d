/*
 * Turns a Retrofit account response into a single ApiCallback call. onSuccess gets the body's data
 * when the HTTP status is successful and the body reports success. Otherwise onError gets the
 * server's error message or, lacking one, the localized unknown-error string.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import retrofit2.Response
import tr.com.taldedex.android.App
import tr.com.taldedex.android.R
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.data.network.model.ApiResponse
import tr.com.taldedex.android.data.network.model.HesabimModel

/** Hesap bilgilerini karşılayan istek cevap dinleyicisi */
internal class AccountInfoResponseHandler(private val callback: ApiCallback<HesabimModel>) :
    Consumer<Response<ApiResponse<HesabimModel>>> {
    override fun accept(t: Response<ApiResponse<HesabimModel>>) {
        if (t.isSuccessful && t.body() != null && t.body()?.success!!) {
            callback.onSuccess(t.body()!!.data!!)
        } else if (t.body()?.errorMessage != null) {
            callback.onError(t.body()!!.errorMessage!!)
        } else {
            callback.onError(App.instance.getString(R.string.bilinmeyen_hata))
        }
    }
}
