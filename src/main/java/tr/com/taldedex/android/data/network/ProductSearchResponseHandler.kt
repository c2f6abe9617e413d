/*
 * Routes a Retrofit response holding a single UrunAramaCevap to the callback: the data on success,
 * else the body's errorMessage, else the bilinmeyen_hata string resource.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import retrofit2.Response
import tr.com.taldedex.android.App
import tr.com.taldedex.android.R
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.data.network.model.ApiResponse
import tr.com.taldedex.android.data.network.model.UrunAramaCevap

class ProductSearchResponseHandler(val callback: ApiCallback<UrunAramaCevap>) : Consumer<Response<ApiResponse<UrunAramaCevap>>> {
    override fun accept(response: Response<ApiResponse<UrunAramaCevap>>) {
        if (response.isSuccessful && response.body() != null && response.body()!!.success!!) {
            callback.onSuccess(response.body()!!.data!!)
        } else if (response.body() != null && response.body()!!.errorMessage != null) {
            callback.onError(response.body()!!.errorMessage!!)
        } else {
            callback.onError(App.instance.getString(R.string.bilinmeyen_hata))
        }
    }
}
