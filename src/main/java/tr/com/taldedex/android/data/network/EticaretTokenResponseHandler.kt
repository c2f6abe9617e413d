/*
 * Passes the whole token wrapper on whenever the HTTP status is successful and a body exists. The
 * success flag is not checked here, so the caller sees it inside the wrapper; every other case
 * yields one fixed message.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import retrofit2.Response
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.data.network.model.ApiResponse
import tr.com.taldedex.android.data.network.model.EticaretToken

class EticaretTokenResponseHandler(private val callback: ApiCallback<ApiResponse<EticaretToken>>) : Consumer<Response<ApiResponse<EticaretToken>>> {
    override fun accept(t: Response<ApiResponse<EticaretToken>>) {
        if(t.isSuccessful() && t.body() != null) callback.onSuccess(t.body()!!)
        else callback.onError("Bir hata oluştu.")
    }
}
