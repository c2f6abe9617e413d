/*
 * Routes a Retrofit response of Il items to the callback: the data on success, else the body's
 * errorMessage, else the bilinmeyen_hata string resource.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import retrofit2.Response
import tr.com.taldedex.android.App
import tr.com.taldedex.android.R
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.data.network.model.ApiResponse
import tr.com.taldedex.android.data.network.model.Il

class CityListResponseHandler(val callback: ApiCallback<List<Il>>) : Consumer<Response<ApiResponse<List<Il>>>> {
    override fun accept(response: Response<ApiResponse<List<Il>>>) {
        // Unlike the other handlers, a true success flag with null data does not count as success
        // and falls through to errorMessage if present, else the generic string.
        if (response.isSuccessful && response.body() != null && response.body()!!.success!!
            && response.body()!!.data != null) {
            callback.onSuccess(response.body()!!.data!!)
        } else if (response.body() != null && response.body()!!.errorMessage != null) {
            callback.onError(response.body()!!.errorMessage!!)
        } else {
            callback.onError(App.instance.getString(R.string.bilinmeyen_hata))
        }
    }
}
