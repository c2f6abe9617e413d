/*
 * Passes the request-id body to onSuccess whenever the HTTP call succeeded and a body came back,
 * without checking any success flag inside it. Every other case reports a fixed generic error
 * text.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import retrofit2.Response
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.data.network.model.RequestIdResponse

/** İstek kimliği yanıtını karşılayan istek cevap dinleyicisi */
internal class RequestIdResponseHandler(private val callback: ApiCallback<RequestIdResponse>) : Consumer<Response<RequestIdResponse>> {
    override fun accept(t: Response<RequestIdResponse>) {
        if (t.isSuccessful && t.body() != null) {
            callback.onSuccess(t.body()!!)
        } else {
            callback.onError("Bir hata oluştu.")
        }
    }
}
