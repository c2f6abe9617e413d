package tr.com.taldedex.android.data.network

import e.b.z.f_2
import tr.com.taldedex.android.base.callback.ApiCallback

/**
 * Any throwable produces the same fixed connection-error text, with no detail from the throwable.
 */
class AccountConnectionErrorHandler<T>(private val callback: ApiCallback) : f_2<Throwable> {
    override fun a(throwable: Throwable) {
        callback.onError("Bağlantı Hatası")
    }
}
