package tr.com.taldedex.android.data.network

import e.b.z.f_2
import tr.com.taldedex.android.base.callback.ApiCallback

class FavoritesConnectionErrorHandler<T>(private val callback: ApiCallback) : f_2<Throwable> {
    /**
     * Accepts a null throwable and always reports the same text.
     */
    override fun a(throwable: Throwable?) {
        callback.onError("Bağlantı Hatası")
    }
}
