/*
 * Unwraps a list of strings from the response wrapper. The data goes to onSuccess only when the
 * HTTP status, body, success flag and data all pass.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import retrofit2.Response
import tr.com.taldedex.android.App
import tr.com.taldedex.android.R
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.data.network.model.ApiResponse

class StringListResponseHandler(private val callback: ApiCallback<List<String>>) : Consumer<Response<ApiResponse<List<String>>>> {
    override fun accept(t: Response<ApiResponse<List<String>>>) {
        if (!(t.isSuccessful() && t.body() != null && t.body()?.success!! && t.body()!!.data != null)) {
            // On the error path the body's own message wins, and the localized unknown-error text
            // is used when the body or its message is missing.
            t.body()?.errorMessage?.let { callback.onError(t.body()!!.errorMessage!!) } ?: kotlin.run { callback.onError(App.instance.getString(R.string.bilinmeyen_hata)) }
            return
        }

        callback.onSuccess(t.body()!!.data!!)
    }
}
