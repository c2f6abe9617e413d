package tr.com.taldedex.android.data.network

import e.b.z.f_2
import retrofit2.Response
import tr.com.taldedex.android.base.callback.ApiCallback
import tr.com.taldedex.android.data.network.model.ApiResponse
import tr.com.taldedex.android.data.network.model.EticaretToken

class EticaretTokenResponseHandler<T>(private val callback: ApiCallback) : f_2<Response<ApiResponse<EticaretToken>>> {
    override fun a(t: Response<ApiResponse<EticaretToken>>) {
        // The body's success flag is not checked, and any server error message is replaced by a
        // fixed generic text.
        if(t.isSuccessful() && t.body() != null) callback.onSuccess(t.body()!!)
        else callback.onError("Bir hata oluştu.")
    }
}
