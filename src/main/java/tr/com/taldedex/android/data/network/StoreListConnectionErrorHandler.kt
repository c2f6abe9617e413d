package tr.com.taldedex.android.data.network

import e.b.z.f_2
import tr.com.taldedex.android.base.callback.ApiCallback

/**
 * The failure cause is ignored, and the callback always receives the same connection-error text.
 */
class StoreListConnectionErrorHandler<T>(private val callback: ApiCallback) : f_2<Throwable> {
    override fun a(throwable: Throwable) {
        callback.onError("Bağlantı Hatası")
    }
}
