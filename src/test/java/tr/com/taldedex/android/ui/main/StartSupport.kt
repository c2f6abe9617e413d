package tr.com.taldedex.android.ui.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.facebook.internal.FacebookInitProvider
import androidx.fragment.app.Fragment
import android.view.View
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import tr.com.taldedex.android.TestSupport
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.common.SessionManager
import tr.com.taldedex.android.data.events.SessionChangedEvent
import tr.com.taldedex.android.core.localcache.LocalCache
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.mvp.BaseDrawerActivity
import tr.com.taldedex.android.ui.anasayfa.AnasayfaFragment
import tr.com.taldedex.android.ui.splash.SplashActivity

/** Starts the app as its launcher does and follows the splash to the main screen */
object StartSupport {
    /**
     * Every controller started here, so closeAll can end them all.
     */
    private val started = ArrayList<ActivityController<*>>()

    /**
     * setup() takes the activity through create, start and resume before get() returns it.
     */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { started += it }.setup().get()

    /** Ends the activities a test started and the process-wide home state, as the end of the app's process does */
    fun closeAll() {
        // Later activities end before earlier ones. runCatching keeps one that has already ended
        // from stopping the rest.
        started.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        started.clear()
        // Static state outlives the test in the same JVM. cachedData is a static field, read here
        // with a null receiver and cleared through reflection.
        BaseDrawerActivity.setHomeFragment(null)
        AnasayfaFragment::class.java.getDeclaredField("cachedData").apply { isAccessible = true }.set(null, null)
    }

    /** Moves the main looper's clock on, running what falls due */
    fun passTime(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Ayşe's SMS login against the stand-in, her token stored as the login screen stores it */
    fun storeMemberToken(gsm: String = "05321112233") {
        // The app token comes first, and the member calls below need it.
        TestSupport.call<List<Disposable>> { cb -> NetworkApi.runAllRequests(cb) }
        // The SMS code is the last one the test server sent to this number.
        val request = TestSupport.call { cb -> NetworkApi.verifyKullanici(gsm, cb) }.getOrThrow()
        LocalCache.setToken(TestSupport.call { cb ->
            NetworkApi.fetchKullaniciToken(gsm, request.requestId, TestSupport.server.lastSmsCode(gsm)!!, cb)
        }.getOrThrow())
    }

    /** What the login screen leaves after Ayşe signs in: token, account, and the session event */
    fun signIn() {
        storeMemberToken()
        // The !! fails the test if storeMemberToken stored no token.
        SessionManager.setAccessToken(LocalCache.getToken()!!.access_token)
        SessionManager.saveAccount(TestSupport.call { cb -> NetworkApi.fetchHesabim(cb) }.getOrThrow())
        EventBus.getDefault().post(SessionChangedEvent(true))
    }

    /** The splash, then the main screen it opens; a later start (about pages and popup seen) unless asked for */
    fun startApp(firstStart: Boolean = false, popupSeen: Boolean = !firstStart): MainActivity {
        // the Facebook SDK set up as its provider does on a device (the login screen needs it)
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "tr.com.taldedex.android.FacebookInitProvider")
        // permissions the user gave earlier, so no screen this opens leaves a permission request pending
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.CAMERA)
        // With the about pages marked shown, a later start goes straight to home.
        if (!firstStart) LocalCache.setAboutShown()
        // Storing the current popup's id marks it as seen. The popup request needs the app token,
        // which comes first.
        if (popupSeen) {
            TestSupport.call<List<Disposable>> { cb -> NetworkApi.runAllRequests(cb) }
            LocalCache.setLastPopupId(TestSupport.call { cb -> NetworkApi.fetchPopup(cb) }.getOrThrow().id)
        }
        val splash = launch(SplashActivity::class.java)
        var next: Intent? = null
        // Each round moves the clock 50 ms until the splash starts its next screen. That intent is
        // handed to MainActivity so its extras arrive.
        TestSupport.waitUntil { passTime(50); next = shadowOf(splash).nextStartedActivity; next != null }
        return launch(MainActivity::class.java, next)
    }

    /** The fragment shown under this tag, resumed */
    fun MainActivity.shown(tag: String): Fragment? = supportFragmentManager.findFragmentByTag(tag)?.takeIf { it.isResumed }

    /**
     * Home counts as loaded once its data view is VISIBLE.
     */
    fun MainActivity.homeLoaded() = shown("anasayfa")?.view?.findViewById<View>(ViewIds.dataView)?.visibility == View.VISIBLE

    /** Lets pending requests answer and their results reach the screen */
    fun settle() = repeat(40) { passTime(10); Thread.sleep(10) }
}
