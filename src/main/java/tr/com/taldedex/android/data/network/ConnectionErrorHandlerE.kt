package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import tr.com.taldedex.android.common.callback.ApiCallback

/** Bağlantı hatasını işleyen istek hata dinleyicisi */
internal class ConnectionErrorHandlerE<T>(private val callback: ApiCallback<T>) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        callback.onError("Bağlantı Hatası")
    }
}
