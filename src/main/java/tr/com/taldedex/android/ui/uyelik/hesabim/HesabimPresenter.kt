package tr.com.taldedex.android.ui.uyelik.hesabim

import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.mvp.BasePresenter
import tr.com.taldedex.android.mvp.MvpView
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.data.network.model.HesabimModel

/**
 * Hesabim verisi icin hazirlanmis Presenter sinifidir.
 */
class HesabimPresenter(attachedTo: MvpView<HesabimModel>) : BasePresenter<HesabimModel>() {

    init {
        // The view is attached in the constructor, so attachedView is set before initialize runs.
        attachPresenter(attachedTo)
    }

    override fun initialize() {
        compositeDisposable.add(NetworkApi.fetchHesabim(object : ApiCallback<HesabimModel> {
            override fun onSuccess(data: HesabimModel) {
                attachedView.showResult(data)
            }

            // Errors are ignored, and the view receives no result in that case.
            override fun onError(message: String) {}
        }))
    }
}
