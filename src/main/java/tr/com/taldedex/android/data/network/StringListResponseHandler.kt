package tr.com.taldedex.android.data.network

import e.b.z.f_2
import retrofit2.Response
import tr.com.taldedex.android.App
import tr.com.taldedex.android.R
import tr.com.taldedex.android.base.callback.ApiCallback
import tr.com.taldedex.android.data.network.model.ApiResponse

class StringListResponseHandler<T>(private val callback: ApiCallback) : f_2<Response<ApiResponse<List<String>>>> {
    override fun a(t: Response<ApiResponse<List<String>>>) {
        // Unlike similar handlers, this also requires non-null data, so a successful reply with no
        // list is reported as an error.
        if (!(t.isSuccessful() && t.body() != null && t.body()?.success!! && t.body()!!.data != null)) {
            // Any of those failures falls back to the localized unknown-error text when the server
            // sent no message.
            t.body()?.errorMessage?.let { callback.onError(t.body()!!.errorMessage!!) } ?: kotlin.run { callback.onError(App.INSTANCE.getString(R.string.bilinmeyen_hata)) }
            return
        }

        callback.onSuccess(t.body()!!.data!!)
    }
}
