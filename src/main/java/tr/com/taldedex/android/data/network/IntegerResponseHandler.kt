/*
 * Unwraps an integer result from the shared response wrapper and forwards only the non-null data
 * value, so onSuccess never receives the wrapper itself.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import retrofit2.Response
import tr.com.taldedex.android.App
import tr.com.taldedex.android.R
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.data.network.model.ApiResponse

class IntegerResponseHandler(private val callback: ApiCallback<Int>) : Consumer<Response<ApiResponse<Int>>> {
    override fun accept(t: Response<ApiResponse<Int>>) {
        // Success requires an HTTP-successful response, a body, a true success flag and the data.
        if (!(t.isSuccessful() && t.body() != null && t.body()?.success!! && t.body()?.data != null)) {
            // The body's own error message is preferred. If the body or its message is missing,
            // the localized unknown-error string is sent instead.
            t.body()?.errorMessage?.let { callback.onError(t.body()!!.errorMessage!!) } ?: kotlin.run { callback.onError(App.instance.getString(R.string.bilinmeyen_hata)) }
            return
        }

        callback.onSuccess(t.body()!!.data!!)
    }
}
