package tr.com.taldedex.android

import android.app.Application

/** Uygulama sınıfı; kaynaklara ve ayarlara her yerden erişim için örneğini tutar */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: App
            private set
    }
}
