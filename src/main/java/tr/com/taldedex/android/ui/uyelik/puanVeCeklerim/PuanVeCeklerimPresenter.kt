package tr.com.taldedex.android.ui.uyelik.puanVeCeklerim

import tr.com.taldedex.android.mvp.BasePresenter
import tr.com.taldedex.android.mvp.MvpView
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.data.network.model.PuanVeCeklerim

/**
 * Calls attachView during construction, so the presenter is bound to its view as soon as the
 * fragment creates it.
 */
class PuanVeCeklerimPresenter(attachedTo: MvpView<PuanVeCeklerimModel>) : BasePresenter<PuanVeCeklerimModel>(){

    init {
        attachView(attachedTo)
    }

    override fun initialize() {

        // The request's disposable goes into compositeDisposable, so dispose() from the fragment
        // stops a pending response from reaching a released view.
        getCompositeDisposable().add(NetworkApi.fetchPuanVeCeklerim(object : ApiCallback<PuanVeCeklerim> {

            override fun onError(message: String) {
                getView().showError(message)
            }

            // Both lists are copied into new ArrayLists, and a null list becomes an empty one, so
            // the view never receives null.
            override fun onSuccess(data: PuanVeCeklerim) {
                // Missing lists from the response are replaced with empty ones
                getView().showResult(
                    PuanVeCeklerimModel(
                        ArrayList(data.puanlar.orEmpty()),
                        ArrayList(data.ceklerKuponlar.orEmpty())
                    )
                )
            }
        }))
    }
}
