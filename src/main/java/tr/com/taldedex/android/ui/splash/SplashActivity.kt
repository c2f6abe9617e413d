/*
 * Sets up the session at startup, then either moves on to MainActivity or closes. With a stored
 * token, the access token is restored and the account is fetched. Success or failure of that fetch
 * both go on to NetworkApi.runAllRequests, and a failure clears the session first. Without a
 * token, the session is cleared and the requests start at once. The returned disposables join
 * compositeDisposable, and navigateToMain runs only if the requests succeed; otherwise a toast is
 * shown and the splash finishes.
 */
package tr.com.taldedex.android.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import io.reactivex.disposables.Disposable

import tr.com.taldedex.android.R
import tr.com.taldedex.android.mvp.BaseActivity
import tr.com.taldedex.android.common.SessionManager
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.core.localcache.LocalCache
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.data.network.model.HesabimModel
import tr.com.taldedex.android.ui.main.MainActivity

class SplashActivity : BaseActivity() {


    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(LocalCache.getToken() !=null){
            // SessionManager gets the stored access token before fetchHesabim is called.
            SessionManager.setAccessToken(LocalCache.getToken()!!.access_token)
            NetworkApi.fetchHesabim(object : ApiCallback<HesabimModel> {
                override fun onSuccess(data: HesabimModel) {
                    // İlk istek tamamlandı, tüm istekleri başlat
                    NetworkApi.runAllRequests(object : ApiCallback<List<Disposable>> {
                        override fun onSuccess(data: List<Disposable>) {
                            for (disposable in data) {
                                compositeDisposable.add(disposable)
                            }
                            // MainActivity opens only after runAllRequests reports success.
                            navigateToMain()
                        }


                        override fun onError(error: String) {
                            // If the bulk requests fail, the splash closes without opening
                            // MainActivity.
                            showToast("Vitrin uygulaması internet olmadan çalışmaz.")
                            finish()
                        }
                    })
                }


                override fun onError(error: String) {
                    // A failed account fetch drops the stored token and the member's session, so
                    // this and the next start go the anonymous path.
                    SessionManager.setAccessToken(null)
                    LocalCache.setToken(null)
                    SessionManager.saveAccount(null)
                    SessionManager.setLoggedIn(false)
                    // Hata alınsa bile tüm istekleri başlat
                    NetworkApi.runAllRequests(object : ApiCallback<List<Disposable>> {
                        override fun onSuccess(data: List<Disposable>) {
                            for (disposable in data) {
                                compositeDisposable.add(disposable)
                            }
                            navigateToMain()
                        }


                        // This failure ends startup the same way as in the token-success branch.
                        override fun onError(error: String) {
                            showToast("Vitrin uygulaması internet olmadan çalışmaz.")
                            finish()
                        }
                    })
                }
            })


        }else{
            // Without a member token the start is a guest's, whatever session an earlier login left
            SessionManager.saveAccount(null)
            SessionManager.setLoggedIn(false)
            // Tüm istekleri başlat
            NetworkApi.runAllRequests(object : ApiCallback<List<Disposable>> {
                override fun onSuccess(data: List<Disposable>) {
                    for (disposable in data) {
                        compositeDisposable.add(disposable)
                    }
                    navigateToMain()
                }


                override fun onError(error: String) {
                    showToast("Vitrin uygulaması internet olmadan çalışmaz.")
                    finish()
                }
            })
        }

    }

    /**
     * It is called from every success path, each time after the returned disposables are added.
     */
    fun navigateToMain() {
        // Başka bir aktiviteye geçiş yapmadan önce gecikme ekleme
        Handler().postDelayed(object : Runnable {
            override fun run() {
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                // finish removes the splash from the back stack, so Back in MainActivity does not
                // return here.
                finish()
                // Called after finish, this replaces the default switch with a fade between the
                // two screens.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }, 750) // 750 ms gecikme
    }
}
