package tr.com.taldedex.android.data.network

import e.b.z.f_2
import tr.com.taldedex.android.base.callback.ApiCallback

class PointsConnectionErrorHandler<T>(private val callback: ApiCallback) : f_2<Throwable> {
    /**
     * The throwable is ignored, and a fixed connection message is sent.
     */
    override fun a(t: Throwable) {
        callback.onError("Bağlantı Hatası")
    }
}
