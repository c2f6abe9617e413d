package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import retrofit2.Response
import tr.com.taldedex.android.App
import tr.com.taldedex.android.R
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.data.network.model.ApiResponse
import tr.com.taldedex.android.data.network.model.Favori

class FavoritesResponseHandler(private val callback: ApiCallback<ApiResponse<List<Favori>>>) : Consumer<Response<ApiResponse<List<Favori>>>> {
    override fun accept(t: Response<ApiResponse<List<Favori>>>) {
        // Only the HTTP status and the body are checked, and the whole wrapper is passed on, so the caller must
        // check the success flag.
        if(t.isSuccessful() && t.body() != null) callback.onSuccess(t.body()!!)
        else t.body()?.errorMessage?.let { callback.onError(t.body()!!.errorMessage!!) } ?: kotlin.run { callback.onError(App.instance.getString(R.string.bilinmeyen_hata)) }
    }
}
