package tr.com.taldedex.android.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Sunucunun tarih biçimi (yyyy-MM-dd'T'HH:mm:ss) ile ekranda gösterilen gg.aa.yyyy arasında çevirir */
object DateUtils {
    private const val API_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
    private const val DISPLAY_FORMAT = "dd.MM.yyyy"

    /**
     * A new formatter on each call, because SimpleDateFormat is not thread-safe. Locale.US keeps
     * the digits ASCII whatever the device locale.
     */
    private fun api() = SimpleDateFormat(API_FORMAT, Locale.US)
    private fun display() = SimpleDateFormat(DISPLAY_FORMAT, Locale.US)

    /** Sunucu tarihini Date'e çevirir; okunamazsa null */
    fun parseDate(date: String): Date? = try { api().parse(date) } catch (e: ParseException) { null }

    /** Sunucu tarihini gg.aa.yyyy yazar; okunamazsa olduğu gibi bırakır */
    fun formatDate(date: String): String = parseDate(date)?.let { display().format(it) } ?: date

    /** Ekrandaki gg.aa.yyyy tarihini sunucu biçimine çevirir; okunamazsa boş */
    fun toApiDate(date: String): String = try { api().format(display().parse(date)!!) } catch (e: ParseException) { "" }

    fun formatApiDate(date: Date): String = api().format(date)

    fun formatDisplayDate(date: Date): String = display().format(date)
}
