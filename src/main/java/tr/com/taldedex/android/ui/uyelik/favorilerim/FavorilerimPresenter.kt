/*
 * Fetches the favorites and forwards the outcome to the attached view. A network error message
 * goes to showError, and a successful response is wrapped in a FavorilerimModel. The subscription
 * sits in the composite disposable, so dispose cancels it.
 */
package tr.com.taldedex.android.ui.uyelik.favorilerim

import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.data.network.model.ApiResponse
import tr.com.taldedex.android.data.network.model.Favori
import tr.com.taldedex.android.mvp.BasePresenter
import tr.com.taldedex.android.mvp.MvpView
import java.util.ArrayList

class FavorilerimPresenter(view: MvpView<FavorilerimModel>) :
    BasePresenter<FavorilerimModel>() {
    init { attachView(view) }

    override fun initialize() {
        getCompositeDisposable().add(NetworkApi.fetchFavorilerim(object : ApiCallback<ApiResponse<List<Favori>>> {
            override fun onError(message: String) { getView().showError(message)}

            override fun onSuccess(data: ApiResponse<List<Favori>>) {
                // A successful response with null data still shows an empty list. A response with
                // success false reports an empty error message.
                if (data.success)
                    if (data.data != null) getView().showResult(FavorilerimModel(ArrayList(data.data!!)))
                    else getView().showResult(FavorilerimModel(ArrayList()))
                else getView().showError("")
            }
        }))
    }
}
