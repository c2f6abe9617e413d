package tr.com.taldedex.android.data.network

import e.b.z.f_2
import tr.com.taldedex.android.base.callback.ApiCallback

/**
 * The throwable is not inspected, so every cause yields the same message.
 */
class StringListConnectionErrorHandler<T>(private val callback: ApiCallback) : f_2<Throwable> {
    override fun a(throwable: Throwable) {
        callback.onError("Bağlantı Hatası")
    }
}
