package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import tr.com.taldedex.android.common.callback.ApiCallback

class KullaniciTokenConnectionErrorHandler<T>(private val callback: ApiCallback<T>) : Consumer<Throwable> {
    /**
     * The parameter accepts null, and the same message is sent either way.
     */
    override fun accept(throwable: Throwable?) {
        callback.onError("Bağlantı Hatası")
    }
}
