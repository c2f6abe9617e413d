package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import retrofit2.Response
import tr.com.taldedex.android.App
import tr.com.taldedex.android.R
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.data.network.model.ApiResponse
import tr.com.taldedex.android.data.network.model.OmicronKullaniciModel

class OmicronUserResponseHandler(private val callback: ApiCallback<ApiResponse<OmicronKullaniciModel>>) : Consumer<Response<ApiResponse<OmicronKullaniciModel>>> {
    override fun accept(t: Response<ApiResponse<OmicronKullaniciModel>>) {
        // The body's success flag is not checked here: any HTTP-successful reply with a body
        // counts as success.
        if (t.isSuccessful() && t.body() != null) {
            // The whole wrapper goes to the callback, so the caller must read its success and data
            // fields itself.
            callback.onSuccess(t.body()!!)
        } else {
            // This runs only for HTTP failure or a missing body, preferring the server's message.
            t.body()?.errorMessage?.let { callback.onError(t.body()!!.errorMessage!!) } ?: kotlin.run { callback.onError(App.instance.getString(R.string.bilinmeyen_hata)) }
        }
    }
}
