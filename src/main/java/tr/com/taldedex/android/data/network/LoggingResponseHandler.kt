package tr.com.taldedex.android.data.network

import e.b.z.f_2
import retrofit2.Response
import tr.com.taldedex.android.base.callback.ApiCallback

class LoggingResponseHandler<T>(private val callback: ApiCallback) : f_2<Response<Boolean>> {
    override fun a(t: Response<Boolean>) {
        // The Boolean body is forwarded as is, so a false value still reaches the success
        // callback.
        if(t.isSuccessful() && t.body() != null) callback.onSuccess(t.body()!!)
        else callback.onError("Başarısız Loglama")
    }
}
