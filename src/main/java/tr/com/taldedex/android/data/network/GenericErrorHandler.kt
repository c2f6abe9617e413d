package tr.com.taldedex.android.data.network

import e.b.z.f_2
import tr.com.taldedex.android.base.callback.ApiCallback

class GenericErrorHandler<T>(private val callback: ApiCallback) : f_2<Throwable> {
    /**
     * Unlike the connection handlers, this sends a generic error text.
     */
    override fun a(throwable: Throwable?) = callback.onError("Bir hata oluştu.")
}
