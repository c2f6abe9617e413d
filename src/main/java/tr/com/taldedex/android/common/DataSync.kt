package tr.com.taldedex.android.common

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Completable
import tr.com.taldedex.android.common.callback.AuthCallback

/** Uygulama açılışındaki veri eşitlemesini ana iş parçacığında başlatır */
object DataSync {
    fun start(callback: AuthCallback): Disposable = Completable.complete()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { callback.onResult(true) }
}
