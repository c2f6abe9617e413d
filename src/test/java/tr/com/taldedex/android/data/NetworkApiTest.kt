/*
 * Calls NetworkApi against the test server through TestSupport.call, which turns each callback
 * into a Result. Covered: the startup sync with and without a stored token, steps failed on
 * purpose through server.down, SMS code login and e-mail plus card login, a hung request that is
 * disposed, and the texts for server, unknown and connection errors. loginToken chains the sync,
 * the GSM check and the token request, so the tests can log in with the right code or a wrong one.
 */
package tr.com.taldedex.android.data

import io.reactivex.disposables.Disposable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tr.com.taldedex.android.TestSupport
import tr.com.taldedex.android.TestSupport.call
import tr.com.taldedex.android.common.SessionManager
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.ui.anasayfa.AnasayfaModel

@RunWith(RobolectricTestRunner::class)
class NetworkApiTest {
    private val gsm = "05321112233"

    /** The app token first, as the splash gets it, then the GSM and SMS code login */
    private fun loginToken(code: (String) -> String): Result<String> {
        // The sync runs first so the later calls carry the app token; its own result is ignored
        // here.
        call<List<Disposable>> { cb -> NetworkApi.runAllRequests(cb) }
        val request = call { cb -> NetworkApi.verifyKullanici(gsm, cb) }.getOrThrow()
        // The code the server recorded for this GSM; passing it through code lets a test send a
        // wrong one instead.
        val sent = TestSupport.server.lastSmsCode(gsm)!!
        // map leaves a failure as it is, so a wrong code returns the error text and not a token.
        return call { cb -> NetworkApi.fetchKullaniciToken(gsm, request.requestId, code(sent), cb) }.map { it.access_token }
    }

    @Test
    fun startupSyncWithoutStoredTokenFillsSettingsOnly() {
        TestSupport.online()
        val result = call<List<Disposable>> { cb -> NetworkApi.runAllRequests(cb) }
        assertTrue(result.isSuccess)
        // 120 is the SMS code expiry in the server's settings; with no stored token no account is
        // loaded, so getAccount stays null.
        assertEquals(120, SessionManager.getAppSettings()!!.smsCodeExpireTime)
        assertNull(SessionManager.getAccount())
    }

    @Test
    fun startupSyncWithStoredTokenFillsSettingsAndAccount() {
        TestSupport.online()
        SessionManager.setAccessToken(loginToken { it }.getOrThrow())
        assertTrue(call<List<Disposable>> { cb -> NetworkApi.runAllRequests(cb) }.isSuccess)
        assertNotNull(SessionManager.getAppSettings())
        assertEquals(gsm, SessionManager.getAccount()!!.gsm)
        assertTrue(SessionManager.isLoggedIn())
    }

    @Test
    fun startupSyncReportsAFailedSettingsStepButGoesOnWithoutFavourites() {
        TestSupport.online()
        val sync = { call<List<Disposable>> { cb -> NetworkApi.runAllRequests(cb) } }
        // With the settings step down, the whole sync fails with this text both before and after a
        // token is stored.
        TestSupport.server.down = setOf("ayarlar")
        assertEquals("Uygulamaya ayarları alınamadı.", sync().exceptionOrNull()!!.message)
        TestSupport.server.down = emptySet()
        SessionManager.setAccessToken(loginToken { it }.getOrThrow())
        TestSupport.server.down = setOf("ayarlar")
        assertEquals("Uygulamaya ayarları alınamadı.", sync().exceptionOrNull()!!.message)
        // A failing favourites step does not fail the sync, and the account still loads.
        TestSupport.server.down = setOf("favorilerim")
        assertTrue(sync().isSuccess)
        assertEquals(gsm, SessionManager.getAccount()!!.gsm)
    }

    @Test
    fun homeRequestRetriedAfterATimeoutEndsWhenDisposed() {
        TestSupport.online()
        call<List<Disposable>> { cb -> NetworkApi.runAllRequests(cb) }
        // hangNext makes the server hold the next home request unanswered, so only the client's
        // read timeout ends it.
        TestSupport.server.hangNext = "anasayfa"
        val results = mutableListOf<String>()
        val request = NetworkApi.fetchAnasayfa(object : ApiCallback<AnasayfaModel> {
            override fun onSuccess(data: AnasayfaModel) { results += "ok" }
            override fun onError(message: String) { results += message }
        })
        // the client's read timeout; the error starts the retry
        TestSupport.waitUntil(30000) { results.isNotEmpty() }
        // Disposing after the first error stops the retry. The one second wait gives a retried
        // request time to report, and results must still hold only the first error.
        request.dispose()
        val end = System.currentTimeMillis() + 1000
        TestSupport.waitUntil { System.currentTimeMillis() > end }
        assertEquals(listOf("Bağlantı Hatası"), results)
    }

    @Test
    fun smsCodeLoginAuthorisesAccountAndWrongCodeDoesNot() {
        TestSupport.online()
        // The lambda sends "111111" when the real code is "000000" and "000000" otherwise, so the
        // code sent is always wrong.
        assertEquals("Bilinmeyen bir hata oluştu.", loginToken { if (it == "000000") "111111" else "000000" }.exceptionOrNull()!!.message)
        SessionManager.setAccessToken(loginToken { it }.getOrThrow())
        assertEquals("Ayşe Yılmaz", call { cb -> NetworkApi.fetchHesabim(cb) }.getOrThrow().isimSoyisim)
    }

    @Test
    fun facebookLoginAuthorisesTheAccountOfThatMember() {
        TestSupport.online()
        call<List<Disposable>> { cb -> NetworkApi.runAllRequests(cb) }
        // After this login the account call returns the member's name, unlike the 401 that the app
        // token alone gets below.
        call { cb -> NetworkApi.facebookGiris("ayse.yilmaz@example.com", "1000200030004000", cb) }.getOrThrow()
        assertEquals("Ayşe Yılmaz", call { cb -> NetworkApi.fetchHesabim(cb) }.getOrThrow().isimSoyisim)
    }

    @Test
    fun errorsCarryServerTextUnknownErrorOrConnectionError() {
        TestSupport.online()
        call<List<Disposable>> { cb -> NetworkApi.runAllRequests(cb) }
        assertEquals("Bu GSM numarasına ait bir üyelik bulunamadı.",
            call { cb -> NetworkApi.crmGiris("2", "05000000000", cb) }.exceptionOrNull()!!.message)
        // the account call answers 401 with the app token alone
        assertEquals("Bilinmeyen bir hata oluştu.", call { cb -> NetworkApi.fetchHesabim(cb) }.exceptionOrNull()!!.message)
        // offline points the client at a port with no listener, so the request fails at connection
        // and reports the connection error text.
        TestSupport.offline()
        assertEquals("Bağlantı Hatası", call { cb -> NetworkApi.fetchKampanyalar(cb) }.exceptionOrNull()!!.message)
    }
}
