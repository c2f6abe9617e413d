/*
 * Decides what the home screen shows from the session state, sets up the drawer, and shows a popup
 * banner that comes from the network. onResume reads SessionManager each time the screen returns,
 * because the EventBus subscription only runs between onResume and onPause. While the screen is in
 * front, onSessionChangedEvent applies login and logout changes. loadPopup shows a popup id only
 * when it differs from the one last stored in LocalCache. Back presses, the close button and
 * tapping a link all hide the popup, and a tap on the banner opens the link in AlisverisActivity.
 */
package tr.com.taldedex.android.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide

import io.reactivex.disposables.CompositeDisposable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import tr.com.taldedex.android.R
import tr.com.taldedex.android.about.AboutFragment
import tr.com.taldedex.android.mvp.BaseDrawerActivity
import tr.com.taldedex.android.common.SessionManager
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.core.localcache.LocalCache
import tr.com.taldedex.android.data.events.SessionChangedEvent
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.data.network.model.Popup
import tr.com.taldedex.android.ui.alisveris.AlisverisActivity
import tr.com.taldedex.android.ui.anasayfa.AnasayfaFragment

class MainActivity : BaseDrawerActivity() {

    /**
     * Holds the popup request's subscription. onDestroy disposes it, so a reply that arrives after
     * the activity is gone does not run the popup callback against its views.
     */
    private val disposables = CompositeDisposable()


    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is only the starting toolbar image; onResume may replace it with the greeting or
        // with the other logo.
        showToolbarImage(R.drawable.tekzenlogoyazisiz)
        // The "anasayfa" tag is what onResume compares getCurrentTag() against before it changes
        // the toolbar.
        showFragment(AnasayfaFragment.newInstance(), "anasayfa")
    }


    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onPause() {
        // The isRegistered guard keeps pause safe even if registration never happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onPause()
    }


    override fun onResume() {
        super.onResume()

        // The drawer and toolbar are rebuilt from SessionManager here, because session events
        // posted while paused reach no subscriber.
        if (SessionManager.getAccount() != null) {
            // Eğer kullanıcı giriş yapmışsa
            if (getCurrentTag() == "anasayfa") {
                // Only the first space-separated word of the name is shown, so "Ayşe Yılmaz"
                // becomes "Merhaba<br/><b>Ayşe</b>".
                showWelcomeText(
                    "Merhaba<br/><b>${SessionManager.getAccount()?.isimSoyisim!!.split(" ").first()}</b>"
                )
            }
            findViewById<LinearLayout>(R.id.loggedInDrawerLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.notLoggedInDrawerLayout).visibility = View.GONE
        } else {
            // Eğer kullanıcı giriş yapmamışsa
            if (getCurrentTag() == "anasayfa") {
                showToolbarImage(R.drawable.tekzenlogo) // Giriş yapmamış kullanıcı için
            }
            findViewById<LinearLayout>(R.id.loggedInDrawerLayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.notLoggedInDrawerLayout).visibility = View.VISIBLE
        }

        // EventBus kaydı
        if (!EventBus.getDefault().isRegistered(this)) {
            // EventBus rejects registering the same subscriber twice, which is why the
            // isRegistered check comes first.
            EventBus.getDefault().register(this)
        }
        // When the about screen is due, it takes this resume, and the popup check waits for a
        // later one.
        if (LocalCache.shouldShowAbout()) {
            showFragment(AboutFragment.newInstance(), "uygulamahakkinda")
        } else {
            loadPopup()
        }


    }

    /**
     * This runs only while the screen is in front. Unlike onResume, it changes the toolbar
     * whichever fragment is showing.
     */
    @Subscribe
    fun onSessionChangedEvent(event: SessionChangedEvent) {
        // Bu fonksiyon SessionChangedEvent olduğunda çağrılacaktır.
        if (event.isLoggedIn) {
            // Kullanıcı giriş yapmışsa
            showWelcomeText(
                "Merhaba<br/><b>${SessionManager.getAccount()?.isimSoyisim!!.split(" ").first()}</b>"
            )
            // LinearLayout'ları güncelle
            findViewById<LinearLayout>(R.id.loggedInDrawerLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.notLoggedInDrawerLayout).visibility = View.GONE
        } else {
            // Kullanıcı çıkış yapmışsa
            showToolbarImage(R.drawable.tekzenlogo) // Giriş yapmamış kullanıcı için resim
            findViewById<LinearLayout>(R.id.loggedInDrawerLayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.notLoggedInDrawerLayout).visibility = View.VISIBLE
        }
    }
    /**
     * It is called on every resume that skips the about screen, so the popup id check is what
     * keeps a popup from coming back.
     */
    fun loadPopup(){
        disposables.add(NetworkApi.fetchPopup(object : ApiCallback<Popup> {
            public override fun onSuccess(data: Popup) {
                // Aynı popup yalnızca bir kez gösterilir
                if(LocalCache.getLastPopupId() != data.id){
                    // The id is stored before the image loads, so a popup counts as shown even if
                    // its image never appears.
                    LocalCache.setLastPopupId(data.id)
                    findViewById<FrameLayout>(R.id.popupBannerLayout).visibility = View.VISIBLE
                    Glide.with(this@MainActivity)
                        .load("https://mobile.store.example/".dropLast(1) + data.resimUrl.replace("poupups","popups"))
                        .into(findViewById<ImageView>(R.id.popupAdImageView))
                    findViewById<AppCompatImageView>(R.id.popupCloseButton).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            findViewById<FrameLayout>(R.id.popupBannerLayout).visibility = View.GONE
                        }
                    })
                    findViewById<ImageView>(R.id.popupAdImageView).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val url = data.url
                            // With a null or empty url, a tap does nothing and the popup stays
                            // open.
                            if (url!=null && !url.isEmpty()) {
                                var fixedUrl = url
                                // A link without the store host gets the www host prefix, so
                                // "kampanya/x" becomes that host followed by "kampanya/x".
                                if(!url.contains("store.example")){
                                    fixedUrl = "https://www.store.example/"+fixedUrl
                                }
                                findViewById<FrameLayout>(R.id.popupBannerLayout).visibility = View.GONE
                                val intent: Intent = Intent(this@MainActivity, AlisverisActivity::class.java)
                                intent.putExtra("url", fixedUrl)
                                startActivity(intent)
                            }
                        }
                    })
                }
            }

            // A failed fetch is ignored, so the banner stays hidden.
            public override fun onError(error: String) {
            }
        }))
    }

    override fun onBackPressed() {
        // Back closes an open popup first and leaves the activity only when no popup is showing.
        if(findViewById<FrameLayout>(R.id.popupBannerLayout).visibility == View.VISIBLE){
            findViewById<FrameLayout>(R.id.popupBannerLayout).visibility = View.GONE
        }else{
            super.onBackPressed()
        }
    }
}
