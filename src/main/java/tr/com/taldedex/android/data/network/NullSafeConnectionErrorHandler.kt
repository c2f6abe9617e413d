package tr.com.taldedex.android.data.network

import e.b.z.f_2
import tr.com.taldedex.android.base.callback.ApiCallback

class NullSafeConnectionErrorHandler<T>(private val callback: ApiCallback?) : f_2<Throwable> {
    override fun a(throwable: Throwable?) {
        // With no callback, the failure is silently dropped.
        if (callback == null) return
        callback.onError("Bağlantı Hatası")
    }
}
