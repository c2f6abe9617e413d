package tr.com.taldedex.android.data.network

import e.b.z.f_2
import retrofit2.Response
import tr.com.taldedex.android.App
import tr.com.taldedex.android.R
import tr.com.taldedex.android.base.callback.ApiCallback
import tr.com.taldedex.android.data.network.model.ApiResponse
import tr.com.taldedex.android.data.network.model.Favori

class FavoritesResponseHandler<T>(private val callback: ApiCallback) : f_2<Response<ApiResponse<List<Favori>>>> {
    override fun a(t: Response<ApiResponse<List<Favori>>>) {
        // Only the HTTP status is checked, and the whole wrapper is passed on, so the caller must
        // check the success flag.
        if(t.isSuccessful()) callback.onSuccess(t.body()!!)
        else t.body()?.errorMessage?.let { callback.onError(t.body()!!.errorMessage!!) } ?: kotlin.run { callback.onError(App.INSTANCE.getString(R.string.bilinmeyen_hata)) }
    }
}
