/*
 * Treats any HTTP-successful response with a non-null Boolean body as success and passes that
 * Boolean to the callback, even when it is false; otherwise it reports a fixed message.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import retrofit2.Response
import tr.com.taldedex.android.common.callback.ApiCallback

class LoggingResponseHandler(private val callback: ApiCallback<Boolean>) : Consumer<Response<Boolean>> {
    override fun accept(t: Response<Boolean>) {
        if(t.isSuccessful() && t.body() != null) callback.onSuccess(t.body()!!)
        else callback.onError("Başarısız Loglama")
    }
}
