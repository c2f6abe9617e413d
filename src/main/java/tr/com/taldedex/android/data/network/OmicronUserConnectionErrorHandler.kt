package tr.com.taldedex.android.data.network

import e.b.z.f_2
import tr.com.taldedex.android.base.callback.ApiCallback

/**
 * Every failure cause is reduced to the same fixed connection-error message.
 */
class OmicronUserConnectionErrorHandler<T>(private val callback: ApiCallback) : f_2<Throwable> {
    override fun a(throwable: Throwable) {
        callback.onError("Bağlantı Hatası")
    }
}
