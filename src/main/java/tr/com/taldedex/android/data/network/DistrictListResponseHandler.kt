/*
 * Delivers a district list response to an ApiCallback. onSuccess gets the list only when the HTTP
 * call succeeded, the body reports success and data is non-null. Otherwise onError gets the body's
 * error message or the localized unknown-error string.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import retrofit2.Response
import tr.com.taldedex.android.App
import tr.com.taldedex.android.R
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.data.network.model.ApiResponse
import tr.com.taldedex.android.data.network.model.Ilce

/** İlçe listesini karşılayan istek cevap dinleyicisi */
internal class DistrictListResponseHandler(private val callback: ApiCallback<List<Ilce>>) :
    Consumer<Response<ApiResponse<List<Ilce>>>> {
    override fun accept(t: Response<ApiResponse<List<Ilce>>>) {
        // The extra null check on data makes a success response without a list fall through to the
        // error branches.
        if (t.isSuccessful && t.body() != null && t.body()?.success!! && t.body()!!.data != null) {
            callback.onSuccess(t.body()!!.data!!)
        } else if (t.body()?.errorMessage != null) {
            callback.onError(t.body()!!.errorMessage!!)
        } else {
            callback.onError(App.instance.getString(R.string.bilinmeyen_hata))
        }
    }
}
