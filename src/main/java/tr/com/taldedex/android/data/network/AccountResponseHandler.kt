/*
 * Unwraps an account response: only an HTTP-successful response whose body has a true success flag
 * passes its data to onSuccess, and any other response sends the server's error message, or the
 * localized unknown-error string, to onError.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import retrofit2.Response
import tr.com.taldedex.android.App
import tr.com.taldedex.android.R
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.data.network.model.ApiResponse
import tr.com.taldedex.android.data.network.model.HesabimModel

class AccountResponseHandler(private val callback: ApiCallback<HesabimModel>) : Consumer<Response<ApiResponse<HesabimModel>>> {
    override fun accept(t: Response<ApiResponse<HesabimModel>>) {
        if (!(t.isSuccessful() && t.body() != null && t.body()?.success!!)) {
            t.body()?.errorMessage?.let { callback.onError(t.body()!!.errorMessage!!) } ?: kotlin.run { callback.onError(App.instance.getString(R.string.bilinmeyen_hata)) }
            // The return stops the data step from running after an error has already been
            // reported.
            return
        }

        callback.onSuccess(t.body()!!.data!!)
    }
}
