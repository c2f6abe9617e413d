/*
 * Unwraps a popup from the response wrapper. onSuccess gets only non-null data, after HTTP success
 * and a true success flag.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import retrofit2.Response
import tr.com.taldedex.android.App
import tr.com.taldedex.android.R
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.data.network.model.ApiResponse
import tr.com.taldedex.android.data.network.model.Popup

class PopupResponseHandler(private val callback: ApiCallback<Popup>) : Consumer<Response<ApiResponse<Popup>>> {
    override fun accept(t: Response<ApiResponse<Popup>>) {
        if (!(t.isSuccessful() && t.body() != null && t.body()?.success!! && t.body()?.data != null)) {
            // Without a body or server message, the localized unknown-error string is reported.
            t.body()?.errorMessage?.let { callback.onError(t.body()!!.errorMessage!!) } ?: kotlin.run { callback.onError(App.instance.getString(R.string.bilinmeyen_hata)) }
            // Returning here keeps the success call from also running once the error has been
            // delivered.
            return
        }

        callback.onSuccess(t.body()!!.data!!)
    }
}
