package tr.com.taldedex.android.common

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import tr.com.taldedex.android.App

/** Hata ayıklama derlemesi bayrağı ve uygulamayı paylaşma */
object DebugFlags {
    fun isDebug(): Boolean = App.instance.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    fun shareApp(activity: Activity) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.packageName)
        activity.startActivity(Intent.createChooser(intent, "Paylaş"))
    }
}
