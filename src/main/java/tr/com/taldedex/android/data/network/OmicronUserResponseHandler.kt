/*
 * Checks a user response for HTTP success, a body and a true success flag, then hands the whole
 * wrapper to the callback, not only its data.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import retrofit2.Response
import tr.com.taldedex.android.App
import tr.com.taldedex.android.R
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.data.network.model.ApiResponse
import tr.com.taldedex.android.data.network.model.OmicronKullaniciModel

class OmicronUserResponseHandler(private val callback: ApiCallback<ApiResponse<OmicronKullaniciModel>>) : Consumer<Response<ApiResponse<OmicronKullaniciModel>>> {
    override fun accept(t: Response<ApiResponse<OmicronKullaniciModel>>) {
        // Because the flag is part of this condition, a body whose flag is false falls to the else
        // branch, where its error message can still be reported.
        if (t.isSuccessful() && t.body() != null && t.body()?.success!!) {
            callback.onSuccess(t.body()!!)
        } else {
            // The server's message is preferred.
            t.body()?.errorMessage?.let { callback.onError(t.body()!!.errorMessage!!) } ?: kotlin.run { callback.onError(App.instance.getString(R.string.bilinmeyen_hata)) }
        }
    }
}
