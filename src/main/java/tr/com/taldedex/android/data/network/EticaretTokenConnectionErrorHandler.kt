package tr.com.taldedex.android.data.network

import e.b.z.f_2
import tr.com.taldedex.android.base.callback.ApiCallback

class EticaretTokenConnectionErrorHandler<T>(private val callback: ApiCallback) : f_2<Throwable> {
    /**
     * The parameter accepts null, and the same message is sent either way.
     */
    override fun a(throwable: Throwable?) {
        callback.onError("Bağlantı Hatası")
    }
}
