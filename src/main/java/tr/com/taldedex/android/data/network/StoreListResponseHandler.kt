/*
 * Unwraps a store list. HTTP success, a body and a true success flag send the data list to
 * onSuccess; otherwise the server message or the localized unknown-error string goes to onError.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import retrofit2.Response
import tr.com.taldedex.android.App
import tr.com.taldedex.android.R
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.data.network.model.ApiResponse
import tr.com.taldedex.android.data.network.model.Magaza

class StoreListResponseHandler(private val callback: ApiCallback<List<Magaza>>) : Consumer<Response<ApiResponse<List<Magaza>>>> {
    override fun accept(t: Response<ApiResponse<List<Magaza>>>) {
        // The negated condition short-circuits left to right, so the success flag is read only
        // after the body is known to be non-null.
        if (!(t.isSuccessful() && t.body() != null && t.body()?.success!!)) {
            t.body()?.errorMessage?.let { callback.onError(t.body()!!.errorMessage!!) } ?: kotlin.run { callback.onError(App.instance.getString(R.string.bilinmeyen_hata)) }
            return
        }

        callback.onSuccess(t.body()!!.data!!)
    }
}
