/*
 * Unwraps points data, requiring HTTP success, a body, a true success flag and non-null data
 * before onSuccess is called.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import retrofit2.Response
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.data.network.model.ApiResponse
import tr.com.taldedex.android.data.network.model.PuanVeCeklerim

class PointsResponseHandler(private val callback: ApiCallback<PuanVeCeklerim>) : Consumer<Response<ApiResponse<PuanVeCeklerim>>> {
    override fun accept(t: Response<ApiResponse<PuanVeCeklerim>>) {
        if (!(t.isSuccessful() && t.body() != null && t.body()?.success!! && t.body()!!.data != null)) {
            // The fallback here is a fixed literal rather than a string resource. It is used when
            // the body is missing or has no error message.
            t.body()?.errorMessage?.let { callback.onError(t.body()!!.errorMessage!!) } ?: kotlin.run { callback.onError("Puan ve çeklerim alınamadı") }
            return
        }

        callback.onSuccess(t.body()!!.data!!)
    }
}
