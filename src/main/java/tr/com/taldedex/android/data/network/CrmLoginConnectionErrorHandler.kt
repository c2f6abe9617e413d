package tr.com.taldedex.android.data.network

import e.b.z.f_2
import tr.com.taldedex.android.base.callback.ApiCallback

/**
 * Every failure maps to the same fixed message; the throwable's type and text are not passed to
 * the callback.
 */
class CrmLoginConnectionErrorHandler<T>(private val callback: ApiCallback) : f_2<Throwable> {
    override fun a(throwable: Throwable) {
        callback.onError("Bağlantı Hatası")
    }
}
