package tr.com.taldedex.android.ui.uyelik

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.facebook.internal.FacebookInitProvider
import com.karumi.dexter.DexterActivity
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.Subscribe
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tr.com.taldedex.android.TestSupport
import tr.com.taldedex.android.TestSupport.call
import tr.com.taldedex.android.common.SessionManager
import tr.com.taldedex.android.data.events.SessionChangedEvent
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.data.network.model.OmicronKullaniciModel
import tr.com.taldedex.android.ui.uyelik.girisYap.GirisYapActivity

/** The stand-in with the app token, as the splash leaves it; the Facebook SDK set up as its provider does on a device */
fun appStarted() {
    TestSupport.online()
    Robolectric.setupContentProvider(FacebookInitProvider::class.java, "tr.com.taldedex.android.FacebookInitProvider")
    // Blocks until every startup request has finished.
    call<List<Disposable>> { cb -> NetworkApi.runAllRequests(cb) }
}

/**
 * Opens the login screen and answers the SMS permission it asks for on opening (its answer is not
 * used), so that no permission request is left pending for later screens
 */
fun openLogin(intent: Intent? = null): GirisYapActivity {
    val a = Robolectric.buildActivity(GirisYapActivity::class.java, intent).setup().get()
    // Dexter asks through its own DexterActivity, which is built from the recorded intent so that
    // the request can be answered.
    val dexter = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
    dexter.onRequestPermissionsResult(42, arrayOf(Manifest.permission.RECEIVE_SMS), intArrayOf(PackageManager.PERMISSION_DENIED))
    return a
}

/** A member of its own (the stand-in outlives a test) who gave the KVKK consent, signed up and logged in through the API */
fun newMember(gsm: String, email: String, sifre: String = "Eski123") {
    // The talep comes first: its requestId and the SMS code it triggers are both needed to create
    // the user.
    val request = call { cb -> NetworkApi.requestKullaniciTalep(gsm, email, cb) }.getOrThrow()
    val user = OmicronKullaniciModel(0, null, sifre, "Deniz", "Kaya", email, gsm, null, null, null, null, false, false, true)
    val created = call { cb -> NetworkApi.createKullanici(user, TestSupport.server.lastSmsCode(gsm)!!, request.requestId, cb) }.getOrThrow()
    // The token is set before fetchHesabim, so the fetch runs as the new member.
    SessionManager.setAccessToken(created.token!!.access_token)
    SessionManager.saveAccount(call { cb -> NetworkApi.fetchHesabim(cb) }.getOrThrow())
}

/** The last dialog shown, a message or list dialog (not the loader) */
fun lastDialog(): MaterialDialog = ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>().last { it.progressBar == null }

/**
 * Dismissed dialogs count too, since every dialog ever shown is searched.
 */
fun messageShown(text: String) = ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>().any { it.contentView?.text?.toString() == text }

/** No loader left on screen */
fun loaderGone() = ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>().none { it.progressBar != null && it.isShowing }

fun View.visible() = visibility == View.VISIBLE

/**
 * Keeps each SessionChangedEvent's isLoggedIn value in arrival order, and only while registered
 * with EventBus.
 */
class SessionEvents {
    val events = ArrayList<Boolean>()

    @Subscribe
    fun onSessionChanged(e: SessionChangedEvent) {
        events += e.isLoggedIn
    }
}
