package tr.com.taldedex.android.data.network

import e.b.z.f_2
import tr.com.taldedex.android.base.callback.ApiCallback

class LoggingConnectionErrorHandler<T>(private val callback: ApiCallback) : f_2<Throwable> {
    /**
     * Null or not, any throwable yields the same connection-error text.
     */
    override fun a(throwable: Throwable?) {
        callback.onError("Bağlantı Hatası")
    }
}
