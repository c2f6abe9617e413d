/*
 * Checks a login response for HTTP success, a body and a true success flag, then passes the whole
 * body to the callback rather than a data field.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import retrofit2.Response
import tr.com.taldedex.android.App
import tr.com.taldedex.android.R
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.data.network.model.CrmGirisResponse

class CrmLoginResponseHandler(private val callback: ApiCallback<CrmGirisResponse>) : Consumer<Response<CrmGirisResponse>> {
    override fun accept(t: Response<CrmGirisResponse>) {
        if (!(t.isSuccessful() && t.body() != null && t.body()?.success!!)) {
            // A failed response can still carry a body, so its error message is tried before the
            // localized fallback.
            t.body()?.errorMessage?.let { callback.onError(t.body()!!.errorMessage!!) } ?: kotlin.run { callback.onError(App.instance.getString(R.string.bilinmeyen_hata)) }
            return
        }

        callback.onSuccess(t.body()!!)
    }
}
