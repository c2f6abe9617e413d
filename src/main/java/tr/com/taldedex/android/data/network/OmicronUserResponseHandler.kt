package tr.com.taldedex.android.data.network

import e.b.z.f_2
import retrofit2.Response
import tr.com.taldedex.android.App
import tr.com.taldedex.android.R
import tr.com.taldedex.android.base.callback.ApiCallback
import tr.com.taldedex.android.data.network.model.ApiResponse
import tr.com.taldedex.android.data.network.model.OmicronKullaniciModel

class OmicronUserResponseHandler<T>(private val callback: ApiCallback) : f_2<Response<ApiResponse<OmicronKullaniciModel>>> {
    override fun a(t: Response<ApiResponse<OmicronKullaniciModel>>) {
        // The body's success flag is not checked here: any HTTP-successful reply with a body
        // counts as success.
        if (t.isSuccessful() && t.body() != null) {
            // The whole wrapper goes to the callback, so the caller must read its success and data
            // fields itself.
            callback.onSuccess(t.body()!!)
        } else {
            // This runs only for HTTP failure or a missing body, preferring the server's message.
            t.body()?.errorMessage?.let { callback.onError(t.body()!!.errorMessage!!) } ?: kotlin.run { callback.onError(App.INSTANCE.getString(R.string.bilinmeyen_hata)) }
        }
    }
}
