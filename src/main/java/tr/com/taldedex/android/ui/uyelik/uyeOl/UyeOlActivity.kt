/*
 * Runs the sign-up screen, which works in one of two modes chosen once in onCreate by
 * prefillFromIntent. If the launching intent carries an email or phone, it becomes a completion
 * form: known fields are filled in and locked, the agreement box is pre-checked and hidden, the
 * social buttons are hidden, and a valid submit goes straight to tamamlaEticaretKullanici.
 * Otherwise it is a fresh sign-up form. Its fields can be filled from a Facebook Graph profile,
 * and a valid submit calls requestKullaniciTalep, then hands the built OmicronKullaniciModel to
 * SmsOnayActivity through a static field. validateInputs copies the form into the activity's
 * properties, and the submit handler reads them back from there.
 */
package tr.com.taldedex.android.ui.uyelik.uyeOl

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import java.util.Locale
import kotlin.jvm.internal.Ref
import tr.com.taldedex.android.R
import tr.com.taldedex.android.common.DebugFlags
import tr.com.taldedex.android.common.SessionManager
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.common.callback.AuthCallback
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.data.network.model.ApiResponse
import tr.com.taldedex.android.data.network.model.OmicronKullaniciModel
import tr.com.taldedex.android.data.network.model.RequestIdResponse
import tr.com.taldedex.android.mvp.BaseActivity
import tr.com.taldedex.android.ui.uyelik.girisYap.GirisYapActivity
import tr.com.taldedex.android.utils.AccountHelper
import tr.com.taldedex.android.utils.ViewUtils

/**
 * Holds the form values as nullable properties. validateInputs overwrites them from the views on
 * every submit attempt, and the submit handler then reads them to build the model.
 * prefillFromIntent and fetchFacebookProfile also write to some of them, or to the views, before
 * any submit.
 */
class UyeOlActivity : BaseActivity() {

    /**
     * Passed as the first constructor argument of OmicronKullaniciModel. Nothing in this class
     * reassigns it, so every submit sends 0.
     */
    private var cardId: Int? = 0
    /**
     * Set from the intent's full name in completion mode, and overwritten from the name field by
     * validateInputs on each submit.
     */
    private var firstName: String? = null
    private var lastName: String? = null
    /**
     * The number as typed, without the area code. It is forwarded as-is to SmsOnayActivity, while
     * user.gsm gets areaCode + phone.
     */
    private var phone: String? = null
    /**
     * Read from its own field. It is required by validateInputs, concatenated in front of the
     * phone for user.gsm, and passed separately to SmsOnayActivity under "alankodu".
     */
    private var areaCode: String? = null
    private var email: String? = null
    private var password: String? = null
    /**
     * Only prefillFromIntent changes this, from the "dogum_tarihi" extra. With no such extra, an
     * empty string is sent as dogumTarihi.
     */
    private var birthDate: String = ""
    /**
     * Both opt-in flags are null until the first submit attempt. From then on they mirror the SMS
     * and email checkboxes.
     */
    private var emailOptIn: Boolean? = null
    private var smsOptIn: Boolean? = null
    /**
     * Chooses the submit path: completion call when true, SMS verification request when false. It
     * also exempts the screen from the auto-finish in onResume and from the Facebook logout in
     * onCreate.
     */
    private var prefilled = false

    /**
     * Created in setupListeners, which onCreate calls before any result can arrive.
     * onActivityResult forwards every result to it so that the Facebook login callback fires.
     */
    private lateinit var callbackManager: CallbackManager
    /**
     * The Facebook user id taken from the Graph response. It is sent as the last model argument,
     * so it stays null unless a Facebook profile was read successfully.
     */
    private var socialId: String? = null

    /**
     * Full membership agreement and loyalty card terms as one plain-text string. Paragraphs are
     * separated only by newline characters, with no HTML. It is a public val, so code outside this
     * class can read it.
     */
    val agreementText = "ÜYELİK SÖZLEŞMESİ\n \n" +
        "www.ornekmarket.example e-ticaret sitesine giren, üye olan ve alışveriş yapan tüm internet kullanıcıları aşağıdaki  “üyelik sözleşmesi” kurallarını okumuş ve kabul etmiş sayılacaktır.\n" +
        "ornekmarket.example e-ticaret sitesine girilmesi, sitenin ya da sitedeki bilgilerin ve diğer verilerin programların vs. kullanılması sebebiyle, sözleşmenin ihlali, haksız fiil, ya da başkaca sebeplere binaen, doğabilecek doğrudan ya da dolaylı hiçbir zarardan ornekmarket.example sorumlu değildir. ornekmarket.example, sözleşmenin ihlali, haksız fiil, ihmal veya diğer sebepler neticesinde; işlemin kesintiye uğraması, hata, ihmal, kesinti hususunda herhangi bir sorumluluk kabul etmez.\n" +
        "ornekmarket.example işbu site ve site uzantısında mevcut her tür hizmet, ürün, siteyi kullanma koşulları ile sitede sunulan bilgileri önceden bir ihtara gerek olmaksızın değiştirme, siteyi yeniden organize etme, yayını durdurma hakkını saklı tutar. Değişiklikler sitede yayım anında yürürlüğe girer. Sitenin kullanımı ya da siteye giriş ile bu değişiklikler de kabul edilmiş sayılır. Bu koşullar bağlantı verilen verilen diğer web sayfaları için de geçerlidir.\n" +
        "ornekmarket.example, sözleşmenin ihlali, haksız fiil, ihmal veya diğer sebepler neticesinde; işlemin kesintiye uğraması, hata, ihmal, kesinti, silinme, kayıp, işlemin veya iletişimin gecikmesi, bilgisayar virüsü, iletişim hatası, hırsızlık, imha veya izinsiz olarak kayıtlara girilmesi, değiştirilmesi veya kullanılması hususunda herhangi bir sorumluluk kabul etmez.\n" +
        "Bu internet sitesi ornekmarket.example’nin kontrolü altında olmayan başka internet sitelerine bağlantı veya referans içerebilir. ornekmarket.example, bu sitelerin içerikleri veya içerdikleri diğer bağlantılardan sorumlu değildir.\n" +
        "ornekmarket.example bu internet sitesinin genel görünüm ve dizaynı ile internet sitesindeki tüm bilgi, resim, www.ornekmarket.example markası ve diğer markalar, www.ornekmarket.example alan adı, logo, ikon, demonstratif, yazılı, elektronik, grafik veya makinede okunabilir şekilde sunulan teknik veriler, bilgisayar yazılımları, uygulanan satış sistemi, iş metodu ve iş modeli de dahil tüm materyallerin (“Materyaller”) ve bunlara ilişkin fikri ve sınai mülkiyet haklarının sahibi veya lisans sahibidir ve yasal koruma altındadır. Internet sitesinde bulunan hiçbir Materyal; önceden izin alınmadan ve kaynak gösterilmeden, kod ve yazılım da dahil olmak üzere, değiştirilemez, kopyalanamaz, çoğaltılamaz, başka bir lisana çevrilemez, yeniden yayımlanamaz, başka bir bilgisayara yüklenemez, postalanamaz, iletilemez, sunulamaz ya da dağıtılamaz. Internet sitesinin bütünü veya bir kısmı başka bir internet sitesinde izinsiz olarak kullanılamaz. Aksine hareketler hukuki ve cezai sorumluluğu gerektirir. ornekmarket.example’nin burada açıkça belirtilmeyen diğer tüm hakları saklıdır.\n" +
        "ornekmarket.example, dilediği zaman bu yasal uyarı sayfasının içeriğini güncelleme yetkisini saklı tutmaktadır ve kullanıcılarına siteye her girişte yasal uyarı – sözleşmeler sayfasını ziyaret etmelerini tavsiye etmektedir. \n" +
        "Üyeler ya da Kullancılar, ornekmarket.example  sitesine üye olurken verdiği kişisel ve diğer sair bilgilerin kanunlar önünde doğru olduğunu, ornekmarket.example’nin bu bilgilerin gerçeğe aykırılığı nedeniyle uğrayacağı tüm zararları aynen ve derhal tazmin edeceğini beyan ve taahhüt ederler.\n" +
        "Üyeler ya da Kullanıcılar, ornekmarket.example  internet sitesini kullanırken yasal mevzuat hükümlerine riayet etmeyi ve bunları ihlal etmemeyi baştan kabul ve taahhüt eder. Aksi takdirde, doğacak tüm hukuki ve cezai yükümlülükler tamamen ve münhasıran Kullanıcıları veya Üyeleri bağlayacaktır.\n" +
        "Üyeler ya da Kullanıcılar, ornekmarket.example  internet sitesini hiçbir şekilde kamu düzenini bozucu, genel ahlaka aykırı, başkalarını rahatsız ve taciz edici şekilde, yasalara aykırı bir amaç için, başkalarının fikri ve telif haklarına tecavüz edecek şekilde kullanamaz. Ayrıca, üye başkalarının hizmetleri kullanmasını önleyici veya zorlaştırıcı faaliyet (spam, virüs vb.) ve işlemlerde bulunamaz.\n" +
        "ornekmarket.example, üye verilerinin yetkisiz kişilerce okunmasından ve üye yazılım ve verilerine gelebilecek zararlardan dolayı sorumlu olmayacaktır. Üyeler ve Kullanıcılar, ornekmarket.example  internet sitesinin kullanılmasından dolayı uğrayabileceği herhangi bir zarar yüzünden ornekmarket.example‘den tazminat talep etmemeyi peşinen kabul etmiştir.\n" +
        "Site üzerinden, ornekmarket.example’nin kendi kontrolünde olmayan ve/veya başkaca üçüncü kişilerin sahip olduğu ve/veya işlettiği başka web sitelerine ve/veya başka içeriklere link verilebilir. Bu linkler Kullanıcılara ve Üyeler yönlenme kolaylığı sağlamak amacıyla konmuş olup herhangi bir web sitesini veya o siteyi işleten kişiyi desteklememektedir. Link verilen web sitesinin içerdiği bilgilere yönelik herhangi bir türde bir beyan veya garanti niteliği taşımamaktadır. ornekmarket.example üzerindeki linkler vasıtasıyla erişilen web siteleri ve içerikleri hakkında ornekmarket.example'nin herhangi bir sorumluluğu yoktur ve bu sitelerin kullanımıyla doğabilecek zararlar, Kullanıcıların ve Üyelerin kendi sorumluluğundadır.\n" +
        "ornekmarket.example, işbu site ve site uzantısında mevcut her tür hizmet, ürün, kampanya vs. bilgiler ve ornekmarket.example kullanma koşulları ile ornekmarket.example’de sunulan bilgileri önceden bir ihtara gerek olmaksızın değiştirme, ornekmarket.example ’yi ve içeriğini yeniden düzenleme, yayını durdurma ve/veya duraklatma hakkını saklı tutar. Değişiklikler, ornekmarket.example sitesinde yayınlanmalarıyla yürürlüğe girerler. ornekmarket.example kullanımı ya da ornekmarket.example ’ye giriş ile bu değişiklikler de kabul edilmiş sayılır. Bu koşullar link verilen diğer web sayfaları için de geçerlidir. Üye olan kişi onayladığı takdirde haftalık bülten ve kampanya duyurularını e-mail ve sms ile almayı kabul eder.\n" +
        "Taraflar, ornekmarket.example’ye ait tüm bilgisayar kayıtlarının tek ve gerçek münhasır delil olarak, HMK madde 193’e uygun şekilde esas alınacağını ve söz konusu kayıtların bir delil sözleşmesi teşkil ettiği hususunu kabul ve beyan eder.\n" +
        "ornekmarket.example, hukuken mücbir sebep sayılan tüm durumlarda, ornekmarket.example sitesine ait işbu “üyelik sözleşmesinde geçen yükümlülükleri geç ifadan veya hiç ifa etmemekten dolayı herhangi bir sorumluluk kabul etmemektedir. Hukuken mücbir sebep sayılan bu hallerde, kullanıcılar tarafından gecikme veya ifa etmeme veya temerrüt nedeniyle ornekmarket.example‘den herhangi bir ad veya nam altında tazminat talep etmeleri mümkün olmayacaktır. Kullanıcılar veya Üyeler bu durumu şimdiden kabul ve beyan ederler.\n" +
        "İşbu Üyelik Sözleşmesi ve ornekmarket.example’de yer alan hizmetlerden yararlanılmasından kaynaklanacak ihtilaflar Türk Hukuku’na tabidir ve İstanbul Mahkemeleri ve İcra Daireleri yetkilidir.\n" +
        "İşbu Web Sitesi Kullanım Koşulları ve Üyelik Sözleşmesi, ornekmarket.example tarafından Kullanıcı ya da Üyelere içeriğinde ilan edildiği tarihte yürürlülük kazanır. Kullanıcılar ve Üyeler, işbu sözleşme hükümlerini ornekmarket.example sitesini kullanmakla kabul etmiş olmaktadırlar. ornekmarket.example, dilediği zaman işbu sözleşme hükümlerinde değişikliğe gidebilir, değişiklikler, sürüm numarası ve değişiklik tarihi belirtilerek ornekmarket.example üzerinden yayınlanır ve aynı tarihte yürürlüğe girer.\n\n\n" +
        "ÖrnekmarketKART GENEL KOŞULLARI\n\n\n" +
        "ÖrnekmarketKART, Örnekmarket (Örnekmarket Mağazacılık Ltd.) müşterilerine (bundan böyle “Üye” olarak anılacaktır) genel ve özel kampanya, promosyon, tanıtım, puan kazandırma/harcama ve indirim gibi avantajlar sağlamak amacıyla oluşturulan hizmettir. ÖrnekmarketKART, taksit veya kredi kartı değildir. Ödeme ve finansman özelliği bulunmamaktadır.\n\n \n\n" +
        "1. Kartların içinde biriken ve harcanmayan puanlar yıl sonlarında silinecektir.\n\n                         \n\n" +
        "2. Promosyonlu ürün alışverişlerinden puan kazanılamaz.\n\n \n\n" +
        "3. Alışverişlerden kazanılan puanlar ancak bir sonraki alışverişte kullanılır. ornekmarket.example 'de yapılan alışverişlerde puan kazanılmamaktadır.\n\n \n\n" +
        "4. İade edilen ürünlerden kazanılmış olan puanlar karttan geri alınır.\n\n\n" +
        "5. ornekmarket.example 'ye üye olan müşterilerimiz \"Hesabım \" sayfasında puanlarının TL karşılığı görebilir, kazandıkları puanları indirim koduna dönüştürerek ornekmarket.example'de yapacakları alışverişlerinde kullanabilir. \"Kupona dönüştürülen puanlar sadece ornekmarket.example 'de kullanılabilir.\"\n\n\n" +
        "6. Örnekmarket, ÖrnekmarketKART ile ilgili sembolik bir ücret talep edebilir. ornekmarket.example üzerinden yapılan üyeliklerde ise ÖrnekmarketKART ücreti talep edilmemektedir. Üye, üyelik formunu doldurup, sözleşmeyi kabul ettiğini beyan ettiği anda, bu sözleşmede belirlenen şartları kabul etmiş sayılır. Bu sözleşme ve ÖrnekmarketKART’ın geçerliliği süresizdir. \n\n\n" +
        "7. ornekmarket.example'ye üye olan her müşteriye otomatik olarak ÖrnekmarketKART tanımlaması yapılır. Üye olmadan yapılan alışverişlerde ise ÖrnekmarketKART tanımlaması yapılmaz. \n\n \n\n" +
        "8. Üye, kendisine verilen ÖrnekmarketKART ve numarasını, kullanıcı adı ve/veya şifreyi başkasına vermemeyi, kullandırmamayı, bunların saklanmasından sorumlu olduğunu, kartın üye veya başkası tarafından kötüye kullanıldığı, programların suistimal edildiği tespit edilirse bu konuda doğabilecek ihtilaflardan Örnekmarket’ in sorumlu olmadığını ve üyeliğe ilişkin her türlü hak ve kazanımların geri alınacağını, diğer tedbirlerin uygulanabileceğini kabul ve taahhüt eder.\n\n\n" +
        "9. Üyenin, kartın kaybolması veya çalınması halinde, bu durumu derhal ilgili mağaza yetkilisine veya 000 00 00 numaralı telefona bildirmesi gerekmektedir. Bildirim yapılıncaya kadar doğabilecek zararlardan ÖRNEKMARKET sorumlu değildir. Kaybolan veya çalınan kartın yerine yeni kart bedeli üye tarafından karşılanır.\n\n \n\n" +
        "10. Programlarda, kart harici araçlar kullanılırsa sözleşmedeki koşullar kart harici araçlar için de geçerlidir.\n\n \n\n" +
        "11. Örnekmarket, ÖrnekmarketKART üyelerine birbirinden farklı kampanya programları sunabilir.\n\n \n\n" +
        "12. Örnekmarket kişisel verilerin kullanım amacına yönelik hususlar hariç, bildirim yükümlülüğü olmaksızın, ÖrnekmarketKART şartlarını değiştirebilir, programı durdurabilir, üyeliği iptal edebilir. Üye güncel geçerli koşulları Örnekmarket’ in iletişim kanallarından öğrenebilir. Ayrıca bildirim zorunluluğu yoktur. Arıza veya hata sebebi ile karta fazla puan ve sair avantaj yansıtılması halinde Örnekmarket, üyenin rızasına ve bilgilendirilmesine gerek olmaksızın bu yanlışlıkları düzeltmeye yetkilidir. Örnekmarket, dilediğinde ÖrnekmarketKART programını başka programlarla birleştirebilir ve başka kontaklarına\n\n/kuruluşlara devredebilir.\n\n \n\n" +
        "13. Üye, ÖrnekmarketKART başvuru formu ile verdiği veya sonradan vereceği bilgilerin doğruluğunu, değişiklik olması halinde güncelleyeceğini, söz konusu bilgilerin gerçeğe aykırılığı nedeniyle Örnekmarket’ in maruz kalabileceği her türlü zararı karşılayacağını, uyuşmazlık halinde, ÖrnekmarketKART üye programının ve Örnekmarket defter ve bilgisayar kayıtlarının kesin delil sayılacağını kabul eder.\n\n \n\n" +
        "14. Üye, ÖrnekmarketKART mülkiyeti Örnekmarket’ e ait olup kartın adı ve logosunun izinsiz kullanımının ve izinsiz alıntılarının yasak olduğunu kabul ve beyan eder.\n\n \n\n" +
        "15. ÖrnekmarketKART, Örnekmarket firmasının sadece yurtiçi mağazalarında ve ornekmarket.example üzerinden yapılacak alışverişlerde geçerlidir. Kart hamili olmak için 18 yaşından büyük olmak gereklidir.\n\n \n\n" +
        "16. ÖrnekmarketKART uygulaması süresince yürürlükte bulunan mevzuatta meydana gelecek değişiklikler nedeniyle uygulanmasının devamının mümkün olmaması halinde kullanıcıların elinde bulunan kartlar kendiliğinden hükümsüz hale gelir.\n\n \n\n" +
        "Ticari Elektronik İleti Onay:  Arkadaki yazılı maddelerin tümünü okuduğumu, onayladığımı, kabul ettiğimi Program üyesi/Kart hamili olarak Sadakat Programı kapsamında verdiğim bilgiler de dahil olmak üzere Örnekmarket Mağazacılık Ltd. ile paylaştığım (ad-soyad, telefon numarası, e-posta adresi vb.) doğru ve güncel olduğunu, bu kişisel bilgilerimin Örnekmarket Mağazacılık Ltd. tarafından promosyon, kampanyalar, Sadakat Programı hakkında bilgi vermek, pazar araştırmalarına, istatistik verilere temel almak, müşterinin ihtiyaçlarına en iyi şekilde hitap edebilmek, işletmeyi tanıtmak, kutlama ve temenni gibi içeriklerle tanınırlığını artırmak vs. amaçlarla kullanılmasına, işlenmesine, yasal mevzuat çerçevesinde üçüncü kişilerle paylaşılmasına ve bu amaçlar doğrultusunda SMS, internet, e-posta, mektup, telefon ve sair kanallar aracılığı ile tarafıma ulaşılmasına konu hakkında tereddüde yer vermeyecek şekilde bilgi sahibi olarak, aydınlatılmış açık rızam ile onay veriyorum.\n\n \n\n" +
        "Örnekmarket Sadakat Programı çerçevesinde SMS  almak istemiyorsanız “ORNK SMS RET”, e-posta almak istemiyorsanız “ORNK E-POSTA RET” yazıp 0000’ ye ücretsiz SMS göndererek iptal edebilir yada ornekmarket.example üzerinden üyelik bilgileriniz ile giriş yaparak Hesabım alanında bulunan \"Üyelik Bilgilerim\" sayfasından SMS veya E-Posta ile haberdar olmak istiyorum tiklerini kaldırarak iptal işlemini gerçekleştirebilirsiniz.\n\n \n\n" +
        "ÖrnekmarketKART Ailesi’ne katılarak binlerce ürün çeşidiyle evinizi, bahçenizi ve ofisinizi  yenileyebilir, ayrıca sadece size özel indirim ve kampanyalardan faydalanabilirsiniz.\n\n \n\n" +
        "Keyifli alışverişler dileriz.\n"

    /**
     * Personal-data protection and privacy notice as a single plain-text string. Like
     * agreementText, it is public and uses newline characters as its only formatting.
     */
    val kvkkText = "KİŞİSEL VERİLERİN KORUNMASI HAKKINDA BİLGİLENDİRME\n\n" +
        "A) Genel Bilgilendirme\n\n" +
        "    Örnekmarket Mağazacılık Ltd (www.ornekmarket.example) olarak, 6698 Sayılı Kişisel Verilerin Korunması Kanunu (“KVKK”) uyarınca, Veri Sorumlusu sıfatıyla hazırlanan işbu “Bilgilendirme” yazısı ile Sizlere, KVKK’da yer alan “Veri Sorumlusunun Aydınlatma Yükümlülüğü” başlıklı 10. ve “İlgili Kişinin Hakları” başlıklı 11. maddesi çerçevesinde; hangi amaçla kişisel verilerinizin işleneceği, işlenen kişisel verilerinizin kimlere ve hangi amaçla aktarılabileceği, kişisel verilerinizin toplanmasının yöntemi ve hukuki sebebi ve KVKK’nın 11. maddesinde sayılan diğer haklarınızla ilgili olarak bilgi vermek amacıyla düzenlenmiştir.\n\n" +
        "B) Kişisel Verilerinizin İşlenme Amaçları\n\n" +
        "    Elektronik ticaret portalları kurmak, işletmek, bunlar üzerinden her çeşit mal ve hizmetin ticaretini yapmak başta olmak üzere, “Örnekmarket Mağazacılık Ltd Şirket Ana Sözleşmesi”nde detaylı olarak belirtilen alanlarda faaliyet gösteren şirketimiz tarafından, söz konusu faaliyetler dolayısıyla; gerek 6563 sayılı Elektronik Ticaretin Düzenlenmesi Hakkında Kanun, 6502 sayılı Tüketicinin Korunması Hakkında Kanun ile bunların ikincil mevzuatları, yönetmelikler ve gerekse akdettiğimiz sözleşmeler nedeniyle kişisel verileriniz, toplanmakta ve işlenmektedir. Bu kişisel verileriniz, Şirketimizin faaliyet konuları ile ilgili hizmetleri sunabilmek ve bu hizmetlerin kalitesini arttırabilmek, Şirketimizin satış, pazarlama ve sair faaliyetlerini yerine getirebilmek, tedarikçiler ve üçüncü parti hizmet alınan şirketler ile bilgi saklama, raporlama, bilgilendirme yükümlülüklerine uymak amacıyla kullanılacaktır. Ayrıca kişisel verileriniz, sizlere sunduğumuz hizmet kalitemizin arttırılması ile satış ve pazarlama faaliyetleri için yapılacak Müşteri İlişkileri Yönetimi uygulamaları gibi çalışmalar kapsamında da kullanılabilecektir.\n\n" +
        "C) Kişisel Verilere İlişkin Ayrıntılı Bilgilendirme\n\n" +
        "    İnternet sitesi kullanıcıları tarafından kendisine elektronik ortamdan iletilen kişisel bilgileri, üyeleri ile yaptığı \"Üyelik Sözleşmesini” kanunlarda belirtilen hallerde, belirlenen amaçlar ve kapsamlar içerisinde kullanabilir. Toplanan bu bilgiler; kampanya çalışmaları, profilinize yönelik özel promosyon faaliyetlerinin yapılabilmesi için kullanılmaktadır.\n\n" +
        "   İnternet sitesi içerisinde oluşabilecek sorunların tanımlanması ve çıkabilecek teknik sorunlar, usulsüz alışveriş ve/veya sair problemlerin ivedilikle giderilebilmesi için site gerektiğinde kullanıcıların IP log kayıtlarını kanunlarda belirtilen süreler dahilinde tutmaktadır. İnternet sitesi içerisinde, kullanıcılar çeşitli form ve oylamaların doldurulması suretiyle, kendileriyle ilgili bir takım kişisel bilgileri (ad-soyad, adres, firma bilgileri, telefon, veya e-posta adresleri gibi) sitenin veri tabanlarına kayıt edilecektir.\n\n" +
        "   Üyelik Sözleşmesi ile belirlenen amaçlar ve kapsam içerisinde, kullanıcının onay vermesi halinde yeni çıkan ürünleri ve indirimleri hakkında reklam ve/veya pazarlama amacı ile elektronik iletişim vasıtaları yolu ile kullanıcıları bilgilendirebilir.\n\n" +
        "   Ödeme işlemleri sırasında girilen Kredi kartı ödemelerinde talep edilen kart bilgileriniz gibi kişisel bilgileriniz güvenli işlem yapan SSL sertifikasına sahip sunucumuz tarafından ilgili bankanın ilgili birimine otomatik olarak aktarılır. Yasal süreçler haricinde, herhangi bir çalışanımız veya 3. taraf ile kesinlikle paylaşılmaz ve bu bilgiler depolanmaz.\n\n" +
        "   Kullanıcı tarafından site’ye üye olmak amacı ile verilen kullanıcı bilgileri, o müşteri ile iletişim kurmak, ürünün teslimatı için iş ortaklarına teslimat bilgilerinizi vermek için kullanılır. Bunun dışında Elektronik Ticaretin Düzenlenmesi hakkındaki kanun gereğince onay alınmış ise tanıtım ve pazarlama amaçlı olarak ticari elektronik ileti grup şirketleri ve/veya iş ortakları ile size yeni ürünlerden haberdar etmek, reklam ve pazarlama amaçlı kullanabilmektedir.\n\n" +
        "   Hızlı ve efektif sonuçlar vermesi açısından, internet sitelerinde sayfalar arası geçişlerde müşterilerini tanımak ve her sayfa geçişinde yeniden üyelik girişine gerek kalmaması ve kayıt sırasında verdiğiniz bilgilere erişmeniz için “oturum tanımlama” amacı ile “çerez” kullanmaktadır. Çerezler anlık olarak ara yüzde tutulmakta ve sayfalarımızı terk ettiğinizde kalıcı olmamaktadır. Bu uygulama hiçbir şekilde size ve kullandığınız cihazlara ilişkin veri tutmamakta ve kaydetmemektedir. Tanımlama ayarlarınızı değiştirerek “tanımlama bilgilerini” kabul etmeyebilirsiniz. İş bu halde; site içerisinde bulunan bütün interaktif özelliklerin kullanılması mümkün olmayabilir.\n\n" +
        "   Kişisel verileriniz, açık rızanız bulunmadan iş bu bilgilendirme metninde belirtilen amaçlar dışında kullanılmayacak olup, yasal yükümlülükler ve resmi kurum/kuruluşlar haricinde üçüncü şahıslarla paylaşılmayacak ya da aktarılmayacaktır.\n\n" +
        "   Şirketimiz, söz konusu kişisel verilerinizi sadece; taraflar arasında akdedilen sözleşme için gerekli unsurlardan oluşmaktadır. Bunun dışında talep edilecek tüm verilerde müşterilerin açık rızasına istinaden veya tabi olduğumuz mevzuat başta olmak üzere KVKK md. 5/f.2’de öngörülen diğer hallerde, siz müşterilerimize katma değerli hizmetler, fırsat ve olanaklar sunulması ve hizmet kalitesinin artırılması amacıyla; Şirketimizin ortakları ve ileride  Örnekmarket Mağazacılık Ltd ve/veya olması halinde grup Şirketlerine dahil olacak yurt içinde ya da yurt dışındaki iştiraklerimizle ve doğrudan veya dolaylı bağlı şirketlerimizle ve ortak girişimlerimizle veya yasal bir zorunluluk gereği bu verileri talep etmeye yetkili olan kamu kurum veya kuruluşları ile ve yeterli önlemler alınmak kaydıyla, faaliyetlerimiz gereği anlaşmalı olduğumuz kurumlar, tedarikçiler, yetkili satıcılar/bayiiler/iş ortaklarımız ile paylaşabilecektir.\n\n" +
        "D) Kişisel Veri Toplamanın Yöntemi\n\n" +
        "    Kişisel verileriniz, yürürlükteki mevzuata uygun şekilde; Şirketimiz, Ortaklarımız, iştiraklerimiz, bayilerimiz, tedarikçilerimiz, iş birliği yaptığımız ya da sözleşme ilişkisi bulunan çözüm ortaklarımız gibi kanallar aracılığıyla sözlü, yazılı ya da elektronik ortamda toplanabilir.\n\n" +
        "E) Kişisel Verilerinizin Doğru ve Güncel Olarak Muhafaza Edilmesi\n\n" +
        "    Kişisel verilerini şirketimizle paylaşanlar, bu bilgilerin doğru olmasının ve güncel bir şekilde muhafaza edilmesinin, hem 6698 Sayılı Kişisel Verilerin Korunması Kanunu anlamında kişisel verileri üzerinde sahip oldukları haklar hem de ilgili diğer mevzuat açısından önemli olduğunu bildiklerini ve yanlış bilgi verilmesinde doğacak sorumlulukların tamamen kendilerine ait olacağını, kabul ve beyan etmişlerdir.\n\n" +
        "   F) Kişisel Veri Saklama Süresi\n\n" +
        "    6563 Sayılı Elektronik Ticaretin Düzenlenmesi Hakkında Kanun uyarınca; onayın geri alındığına ilişkin kayıtlar bu tarihten itibaren 1 yıl, ticari elektronik iletinin içeriği ve gönderiye ilişkin diğer her türlü kayıt ise gerektiğinde Bakanlığa sunulmak üzere 3 yıl saklanacaktır. Süre geçtikten sonra kişisel verileriniz tarafımızca veya talebiniz üzerine silinir, yok edilir veya anonim hale getirilir. Ayrıca 5651 Sayılı İnternet Ortamında Yapılan Yayınların Düzenlenmesi ve Bu Yayınlar Yoluyla İşlenen Suçlarla Mücadele Edilmesi Hakkında Kanun uyarınca işlediğimiz trafik verileri 2 yıl saklanır ve süre bittikten sonra anonim hale getirilir.\n\n" +
        "G) Kişisel Verilerinizin Silinmesi, Yok Edilmesi veya Anonimleştirilmesi\n\n" +
        "    İşbu Bilgilendirme metninde belirtilen amaçlarla işlenmiş olan kişisel verileriniz; KVKK md. 7/f.1'e göre işlenmesi gerektiren amaç ortadan kalktığında ve Kanunların belirlediği süreler geçince tarafımızca silinecek, yok edilecek veya anonimleştirilerek kullanılmaya devam edilecektir.\n\n" +
        "H) Kişisel Verilerin Korunmasına İlişkin Önlemler\n\n" +
        "    Kişisel verilerin korunması, şirketimiz için önemli bir konudur. Şirketimiz, kişisel verilere yetkisiz erişim veya bu bilgilerin kaybı, hatalı kullanımı, ifşa edilmesi, değiştirilmesi veya imha edilmesine karşı korumak için gerekli önlemleri almaktadır. Şirketimiz, kişisel verilerinizi gizli tutmayı, gizliliğin sağlanması ve güvenliği için gerekli teknik ve idari her türlü tedbiri almayı ve gerekli özeni göstermeyi taahhüt etmektedir.\n\n" +
        "   Şirketimizin gerekli bilgi güvenliği önlemlerini almasına karşın, web sitesine ve sisteme yapılan saldırılar sonucunda kişisel verilerin zarar görmesi veya üçüncü kişilerin eline geçmesi durumunda, Örnekmarket Mağazacılık Ltd (www.ornekmarket.example) bu durumu derhal sizlere ve Kişisel Verileri Koruma Kurulu’na bildirir ve gerekli önemleri alır\n\n" +
        "I) KVKK 11 nci Maddede Sayılan Diğer Haklar\n\n" +
        "Şirketimize başvurarak kişisel verilerinizin;\n\n" +
        "a) işlenip işlenmediğini öğrenme,\n\n" +
        "b) işlenmişse bilgi talep etme,\n\n" +
        "c) işlenme amacını ve amacına uygun kullanılıp kullanılmadığını öğrenme,\n\n" +
        "ç) yurt içinde / yurt dışında aktarıldığı 3. kişileri bilme,\n\n" +
        "d) eksik / yanlış işlenmişse düzeltilmesini isteme,\n\n" +
        "e) KVKK’nın 7 nci maddesinde öngörülen şartlar çerçevesinde silinmesini / yok edilmesini isteme,\n\n" +
        "f) aktarıldığı üçüncü kişilere yukarıda sayılan (ç) ve (d) bentleri uyarınca yapılan işlemlerin bildirilmesini isteme,\n\n" +
        "g) münhasıran otomatik sistemler ile analiz edilmesi nedeniyle aleyhinize bir sonucun ortaya çıkmasına itiraz etme,\n\n" +
        "ğ) kanuna aykırı olarak işlenmesi sebebiyle zarara uğramanız hâlinde zararın giderilmesini talep etme hakkına sahipsiniz.\n\n \n\n\n" +
        "Gizlilik:\n\n" +
        "ornekmarket.example olarak sitemize üye olurken vermiş olduğunuz kişisel bilgilerinizin gizliliği bizler için her şeyden daha önemlidir.\n\n" +
        "Bu nedenlerden dolayı E-mail adresiniz hiçbir nedenle ve hiçbir muhatap nezdinde açıklanmaz ve kullanılmaz. Belirli dönemlerde ornekmarket.example ile ilgili tanıtım ve kampanya haberleri gönderilmek amacıyla, bilgileriniz sadece ornekmarket.example tarafından kullanılabiliyor olacaktır.\n\n" +
        "Tarafımıza ilettiğiniz üyelik bilgileri ve kişisel bilgiler, sizin onayınız dışında diğer üyelerle paylaşılmaz. Bu bilgiler ancak müşteri profili belirlemek amacıyla kullanılabilecektir.\n\n" +
        "Üyelik bilgileri ve kişisel bilgiler sadece üyenin bizzat kendisi tarafından değiştirilebilir. ornekmarket.example ya da başka bir üyenin üye bilgilerine ulaşması veya bunları değiştirmesi mümkün değildir.\n\n" +
        "Ancak gerekli bilgi güvenliği önlemlerinin alınmasına karşın, ornekmarket.example'ye ve sisteme yapılan saldırılar sonucunda gizli bilgilerin zarar görmesi veya üçüncü kişilerin eline geçmesi durumunda ornekmarket.example ’nin herhangi bir sorumluluğu olmayacaktır.\n\n" +
        "Ayrıca kullanıcılar ve üyelere ait kişisel bilgiler, kanunla yetkili kılınan mercilerin talebi ve aşağıda sayılan haller hariç olmak üzere gerçek ve tüzel üçüncü kişilere açıklanmayacaktır. Kişisel bilgiler, ornekmarket.example için veya onun adına davranan üçüncü taraflara veya ornekmarket.example ’nin işi ile ilgili olanlara verilerin özgün olarak kullanım amaçlarını daha iyi işlemek ya da kullanıcıların ve üyelerin önerdiği amaçlara uygun olarak daha iyi hizmet verebilmek üzere verilir. ornekmarket.example, tarafından Site dâhilinde düzenlenen periyodik anketlere cevap veren kullanıcılardan elde edilen bilgiler ve kullanıcıların kişisel bilgileri ornekmarket.example veya işbirliği içinde olduğu kuruluşlar tarafından, bu kullanıcılara doğrudan reklam, tanıtım pazarlama yapmak, istatistiksel analiz yapmak veya veritabanı oluşturmak amacıyla ve benzeri amaçlarla kullanılabilecektir.\n\n" +
        "Kullanıcı, paylaştığı bilgilerin, bir veritabanı üzerinde tasnif edilip saklanabileceğini ve Şirket tarafından, Kullanıcı’nın söz konusu kullanım ve işlem bilgilerini; performans değerlendirmeleri, Şirket’in ve iş ortaklarının pazarlama kampanyaları, yıllık raporlar ve benzeri işlemler için gerekli olan süre boyunca ve söz konusu verilerin gerekli güvenlik önlemlerinin alınması ile kullanılabileceğini, sadece Sözleşme’de bahsedilen amaçların gerçekleştirilmesi için altyapı sağlayıcılarına ve hizmet alınan üçüncü kişilere aktarılabileceğini ve bu kişiler tarafından Türkiye’de veya yurt dışında bulunan veri merkezlerinde saklanabileceğini ve işlenebileceğini kabul eder.\n\n" +
        "ornekmarket.example olarak müşteri kredi kartı bilgileri hiçbir şekilde saklanmamaktadır. Bu bilgiler ayrıca üyelik esnasında ve/veya daha sonraki dönemlerde ''üyelik bilgisi'' adı altında talep edilmemektedir. Alışveriş sırasında ornekmarket.example çalışanları dahil, hiç kimse kredi kartı bilgilerinizi görememektedir. Bu bilgiler, yüksek güvenlik şartları altında ilgili bankalara SSL güvenlik sistemi üzerinden iletilmektedir.\n\n \n\n" +
        "Kredi Kartı güvenliği:\n\n" +
        "ornekmarket.example ’de yapacağınız alışverişlerde yüksek güvenlik standartları geçerlidir. SSL Güvenlik Sertifikası sayesinde güvenliğinizi riske atmadan ornekmarket.example ’de alışveriş yapılabilmektedir.\n\n" +
        "Kişisel bilgilerin girildiği her sayfanın altında görebileceğiniz anahtar işareti, tarayıcınızla gönderdiğiniz hiçbir bilginin üçüncü şahıslar tarafından görünmeyeceğinin işaretidir.\n\n" +
        "ornekmarket.example 'de dünyanın en gelişmiş güvenlik sistemi olan ve alışveriş sırasında kullanılan kredi kartı ile ilgili bilgiler siteden bağımsız olarak Global Sign tarafından 128 bit SSL (Secure Sockets Layer) protokolü ile şifrelenip sorgulanmak üzere ilgili bankaya ulaştırılır. Kartın kullanılabilirliği onaylandığı takdirde alışverişinize devam edebilmektesiniz. Kartla ilgili hiçbir bilgi site tarafından görüntülenemediğinden ve kaydedilmediğinden, üçüncü şahısların herhangi bir koşulda bu bilgileri ele geçirmesi mümkün değildir. \n\n\n" +
        "0000000 numaralı çağrı merkezi ve canlı destek hattımızdan bize ulaşabilirsiniz.\n\n" +
        "ÖRNEKMARKET MAĞAZACILIK LTD\n\n" +
        "Adres : Deneme Sokak 1 Örnekkent\n\n" +
        "KEP adresimiz : info@ornekmarket.example \n\n" +
        "Mersis no :0000000000000000\n\n" +
        "İletişim : 000 00 00/ORNK"

    /**
     * Reads the launch extras and, when an email or phone is present, switches the screen into
     * completion mode. String extras come back null when absent. The two opt-in booleans default
     * to false.
     */
    private fun prefillFromIntent() {
        val cardNo = intent.getStringExtra("")
        val gender = intent.getStringExtra("cinsiyet")
        val dob = intent.getStringExtra("dogum_tarihi")
        val email = intent.getStringExtra("eposta")
        val phone = intent.getStringExtra("gsm")
        val cityDistrict = intent.getStringExtra("il_ilce")
        val fullName = intent.getStringExtra("isim_soyisim")
        val kartNo = intent.getStringExtra("kart_no")
        val job = intent.getStringExtra("meslek")
        // getBooleanExtra returns the given default false when the extra is missing, so absent
        // opt-ins arrive as unchecked boxes.
        val emailOptIn = intent.getBooleanExtra("eposta_gonder", false)
        val smsOptIn = intent.getBooleanExtra("sms_gonder", false)

        // Reset first, so the flag reflects only this intent. It turns true only when one of the
        // two contact extras is non-empty.
        prefilled = false
        // Either contact value alone is enough. For example, an intent with only "gsm" set still
        // enters completion mode, and its email field stays editable and empty.
        if(!email.isNullOrEmpty() || !phone.isNullOrEmpty()){
            // Replaces the sign-up title that onCreate set just before this method runs.
            findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.uyeligi_tamamla)
            prefilled = true
            // Prefill available fields

            findViewById<View>(R.id.btnSeperator).visibility = View.VISIBLE
            // The later button and its separator appear only in completion mode. The button just
            // closes the screen without submitting.
            findViewById<Button>(R.id.dahaSonraButton).visibility = View.VISIBLE
            // The info text is shown only in completion mode, alongside the later button.
            findViewById<TextView>(R.id.eticaretUyesiOlInfoText).visibility = View.VISIBLE
            //hide social buttons
            findViewById<LinearLayout>(R.id.socialLoginButtonsLayout).visibility = View.GONE
            //--------------- checkBoxes
            findViewById<AppCompatCheckBox>(R.id.sozlesmeCheckbox).isChecked = true
            // Checked before hiding. The agreement check in validateInputs therefore passes in
            // completion mode without any user action.
            findViewById<AppCompatCheckBox>(R.id.sozlesmeCheckbox).visibility = View.GONE
            // Only hidden, not changed. The submit handler still reads its checked state as
            // isKvkkApproved, so completion mode sends whatever state the box already has.
            findViewById<AppCompatCheckBox>(R.id.kvkkIzniCheckbox).visibility = View.GONE
            //--------------- smsOptIn
            findViewById<AppCompatCheckBox>(R.id.smsIleCheckbox).isChecked = smsOptIn
            //--------------- emailOptIn
            findViewById<AppCompatCheckBox>(R.id.epostaIleCheckbox).isChecked = emailOptIn
            //--------------- close button
            findViewById<Button>(R.id.dahaSonraButton).setOnClickListener {
                // Leaves the form without submitting anything.
                finish()
            }
            if(!gender.isNullOrEmpty()) {
            }
            if(!dob.isNullOrEmpty()){
                // The only place birthDate is assigned. It is sent unchanged as dogumTarihi.
                birthDate= dob
            }
            if(!email.isNullOrEmpty()) {
                // The field is filled and then disabled. validateInputs re-reads the field text on
                // submit, so the locked value is what gets validated and sent.
                this@UyeOlActivity.email = email
                findViewById<EditText>(R.id.epostaEdittext).setText(this@UyeOlActivity.email)
                // The darker text color marks the field as fixed, alongside isEnabled = false.
                findViewById<EditText>(R.id.epostaEdittext).setTextColor(ContextCompat.getColor(this, R.color.darkGray))
                findViewById<EditText>(R.id.epostaEdittext).isEnabled = false
            }
            if(!phone.isNullOrEmpty()){
                // setupListeners runs after this method, so the leading-zero TextWatcher is not
                // yet attached. Setting this text does not trigger it.
                this@UyeOlActivity.phone = phone
                findViewById<EditText>(R.id.gsmNoEdittext).setText(this@UyeOlActivity.phone)
                findViewById<EditText>(R.id.gsmNoEdittext).setTextColor(ContextCompat.getColor(this, R.color.darkGray))
                // The user cannot change a prefilled number. It must still pass the 9-character
                // minimum in validateInputs, or the submit can never succeed.
                findViewById<EditText>(R.id.gsmNoEdittext).isEnabled = false // disable editing
            }
            if(!cityDistrict.isNullOrEmpty()) {
            }
            // Splits the full name on single spaces. The last word becomes the surname and all
            // earlier words form the first name.
            if(!fullName.isNullOrEmpty()){
                // the last word is the surname, the rest is the first name
                val names = ArrayList(fullName.split(" "))
                // For example, "Ali Veli Can" gives lastName "Can" and firstName "Ali Veli". A
                // trailing space, as in "Ali Can ", makes the last token empty, so lastName
                // becomes "" and the surname field stays editable.
                if(names.size>1) {
                    this.lastName = names.last()
                    // Removes the surname so the loop below rebuilds the first name only from the
                    // words before it.
                    names.removeAt(names.size - 1)
                    var newFirstName = ""

                    // Rebuild the name from the remaining words
                    for (name in names.withIndex()) {
                        // Joins the remaining words with one space between them and none after the
                        // last. For example, ["Ali", "Veli"] becomes "Ali Veli".
                        newFirstName += name.value
                        if (name.index + 1 != names.size)
                            newFirstName += " "
                    }
                    this.firstName = newFirstName
                }else{
                    // A single-word name fills only the first name. The surname is left empty, so
                    // the surname field below stays editable and validateInputs will require it.
                    this.lastName = ""
                    this.firstName = names.first()
                }
                // set to views
                if (this.firstName.isNullOrEmpty()) {
                    // An empty first name, for example from a name that is only spaces, leaves the
                    // field open for typing instead of locking it.
                    findViewById<EditText>(R.id.isimEdittext).isEnabled = true
                } else {//disable editing
                    findViewById<EditText>(R.id.isimEdittext).setText(this.firstName)
                    // A non-empty part is written to its field and locked there, so the submitted
                    // name is the split result and not user input.
                    findViewById<EditText>(R.id.isimEdittext).isEnabled = false
                    findViewById<EditText>(R.id.isimEdittext).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.darkGray
                        )
                    )
                }
                // An empty surname keeps the field enabled, which is the single-word case above.
                if (this.lastName.isNullOrEmpty()) {
                    findViewById<EditText>(R.id.soyisimEdittext).isEnabled = true
                } else {
                    // The surname is locked the same way as the first name, with the gray color
                    // marking it as fixed.
                    findViewById<EditText>(R.id.soyisimEdittext).setText(this.lastName)
                    findViewById<EditText>(R.id.soyisimEdittext).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.darkGray
                        )
                    )
                    //disable editing
                    findViewById<EditText>(R.id.soyisimEdittext).isEnabled = false

                }
            }
            if(job!=null && job.isEmpty()){
            }
        }

    }

    /**
     * Requests the logged-in user's Graph profile with the given token and fills the name and
     * email fields from it. On success it also records the Facebook id. The response is handled in
     * the callback once executeAsync completes.
     */
    private fun fetchFacebookProfile(token: AccessToken) {
        val request = GraphRequest.newMeRequest(
            token
        ) { obj, response ->
            if(DebugFlags.isDebug())
                // The raw response is logged only when DebugFlags reports a debug build.
                Log.e("response",response.rawResponse)
            var firstName =""
            var lastName =""
            var email = ""

            var id = ""
            var hasError = false
            // getString throws when a field is absent, for example when the user declined the
            // email permission. The catch block also covers a null response object. Any of these
            // sets hasError before all four values are read.
            try {
                 email = obj.getString("email")
                 id = obj.getString("id")
                 firstName = obj.getString("first_name")
                 lastName = obj.getString("last_name")
            } catch (e: Exception) {
                hasError=true
             }
            if (hasError) {
                // On any missing field the method shows the email-not-found message and stops. No
                // field is filled and socialId keeps its previous value.
                showToast(getString(R.string.email_adresi_bulunamadi))
                return@newMeRequest
            }

            // Stored so the submitted model carries the Facebook id, linking the new account to
            // this login.
            this.socialId = id
            //autofill fields
            findViewById<EditText>(R.id.isimEdittext).setText(firstName)
            findViewById<EditText>(R.id.soyisimEdittext).setText(lastName)
            findViewById<EditText>(R.id.epostaEdittext).setText(email)
            // Hides the social buttons after a successful fetch, so the profile cannot be fetched
            // again from this screen.
            findViewById<LinearLayout>(R.id.socialLoginButtonsLayout).visibility = View.GONE
            // Moves focus to the phone field, which the Graph profile does not supply and
            // validateInputs requires.
            findViewById<EditText>(R.id.gsmNoEdittext).requestFocus() // Focus on phone input
        }
        val parameters = Bundle()
        // Limits the Graph response to the four fields read in the callback above.
        parameters.putString("fields", "id,email,first_name,last_name")
        request.parameters = parameters
        request.executeAsync()
    }

    /**
     * Wires every control on the form. It also creates the Facebook CallbackManager that
     * onActivityResult depends on, so onCreate must call it before any login result can arrive.
     */
    private fun setupListeners() {

        // Closes the screen without saving any of the form data.
        findViewById<ImageView>(R.id.backButton).setOnClickListener {
            finish()
        }

        // --- No loyalty card checkbox ---
        findViewById<AppCompatCheckBox>(R.id.taldedexKartYokCheckbox).setOnCheckedChangeListener { _, isChecked ->
            findViewById<EditText>(R.id.taldedexKartNoEdittext).isEnabled = !isChecked
            // Ticking the no-card box clears and disables the card number field. The submit
            // handler then turns the empty text into a null cardNo.
            if (isChecked) findViewById<EditText>(R.id.taldedexKartNoEdittext).setText("")
        }

        // --- Üye Ol Button ---
        findViewById<Button>(R.id.uyeOlButton).setOnClickListener {
            // validateInputs returns false on the first invalid field. On success, it has already
            // stored every typed value in the properties read below.
            if (validateInputs()) {
                // All validations passed
                val isKvkkApproved = findViewById<AppCompatCheckBox>(R.id.kvkkIzniCheckbox).isChecked
                smsOptIn = findViewById<AppCompatCheckBox>(R.id.smsIleCheckbox).isChecked
                emailOptIn = findViewById<AppCompatCheckBox>(R.id.epostaIleCheckbox).isChecked

                // Mostly positional arguments. The card number becomes null when its field is
                // empty, and the email passed here is the validated form value.
                var user = OmicronKullaniciModel(
                    cardId,
                    cardNo = findViewById<EditText>(R.id.taldedexKartNoEdittext).text.toString().ifEmpty { null },
                    password,
                     firstName,
                     lastName,
                     email,
                     phone,
                    null,
                    dogumTarihi = birthDate,
                     null,
                     null,
                     emailOptIn,
                     smsOptIn,
                     isKvkkApproved,
                    null,
                     null,
                    null,
                    null,
                     socialId
                )

                // validateInputs has already rejected an empty area code, so this branch always
                // runs on submit. For example, areaCode "12" and phone "345678901" give gsm
                // "12345678901".
                if(areaCode!="")
                    user.gsm = areaCode+phone
                // The loading dialog stays up until a callback below hides it.
                dialogUtils.showLoading()
                //normalize phone email
                var normalizedPhone = AccountHelper.normalize(user.gsm!!)!!
                var normalizedEmail = AccountHelper.normalize(user.eposta!!)!!

                // Completion mode submits the full model directly, with no SMS verification step.
                if (prefilled)
                    NetworkApi
                        .tamamlaEticaretKullanici(
                            user, object : ApiCallback<ApiResponse<OmicronKullaniciModel>> {
                                // Any failure shows the same generic toast, and the server message
                                // is not displayed. The form stays open for another try.
                                override fun onError(message: String) {
                                    dialogUtils.hideLoading()
                                    Toast.makeText(
                                        this@UyeOlActivity, "Bir hata oluştu.", Toast.LENGTH_SHORT
                                    ).show()
                                }

                                override fun onSuccess(data: ApiResponse<OmicronKullaniciModel>) {
                                    Toast.makeText(
                                        this@UyeOlActivity,
                                        "E-ticaret üyeliğiniz başarıyla oluşturuldu.",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    // Marks the session using the response's success flag, then
                                    // closes the screen.
                                    SessionManager.setLoggedIn(data.success)
                                    finish()
                                }
                            })

                else

                    NetworkApi
                    .requestKullaniciTalep(normalizedPhone,normalizedEmail,object :ApiCallback<RequestIdResponse>{
                        override fun onError(message: String) {
                            dialogUtils.hideLoading()
                            dialogUtils.showMessage(message,null)
                        }

                        override fun onSuccess(data: RequestIdResponse) {

                            // The request counts as failed only when there is a message and
                            // requestId is 1 or less. For example, requestId 0 with a message
                            // shows the message, while requestId 5 goes to the SMS screen even if
                            // a message is present.
                            if(!data.errorMessage.isNullOrBlank() && data.requestId<=1){
                                dialogUtils.hideLoading()
                                // The callback runs when the message dialog is dismissed. Its
                                // loggedIn argument is ignored.
                                dialogUtils.showMessage(data.errorMessage,object : AuthCallback{
                                    override fun onResult(loggedIn: Boolean) {
                                        // The message is lower-cased with the default locale and
                                        // checked for the phrase "zaten var". When it matches, the
                                        // user is sent to the login screen. Any other message
                                        // leaves the form open.
                                        if(data.errorMessage!!.lowercase(Locale.getDefault()).contains("zaten var")){
                                           val intent= Intent(this@UyeOlActivity,
                                                GirisYapActivity::class.java)
                                            // The login screen receives the combined area code and
                                            // number, not the raw phone field.
                                            intent.putExtra("auto_login_gsm",user.gsm!!)
                                            startActivity(intent)
                                            // This activity closes so that going back from the
                                            // login screen does not return to the form.
                                            finish()
                                        }
                                    }
                                })
                            }else {
                                dialogUtils.hideLoading()
                            // The SMS screen gets the number without its area code, the request id
                            // and the area code as separate extras. This activity is not finished,
                            // so it stays in the back stack.
                            val intent = Intent(this@UyeOlActivity, SmsOnayActivity::class.java)
                            intent.putExtra("gsm", this@UyeOlActivity.phone)
                                intent.putExtra("requestId", data.requestId)
                                intent.putExtra("alankodu", areaCode)
                                if(!this@UyeOlActivity.intent.getStringExtra("").isNullOrEmpty())
                                    intent.putExtra("", this@UyeOlActivity.intent.getStringExtra(""))

                                // The complete model, including the password, is handed over
                                // through this static field rather than the intent. It is assigned
                                // before startActivity.
                                SmsOnayActivity.pendingUser = user
                            startActivity(intent)
                        }
                    }})
            }
        }

        // === Facebook SDK Callback Setup ===
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance()
            .registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                // Registered once per setup. A null result is treated as a failed login and clears
                // the Facebook session.
                override fun onSuccess(result: LoginResult?) {
                    if (result == null) {
                        LoginManager.getInstance().logOut()
                        return
                    }
                    // A successful login does not submit anything. It only fetches the profile
                    // used to fill the form.
                    fetchFacebookProfile(result.accessToken)

                }

                override fun onCancel() {
                }

                override fun onError(error: FacebookException) {
                }
            })

        ViewUtils.applyStyle(findViewById<FrameLayout>(R.id.fbLoginButton))
        findViewById<FrameLayout>(R.id.fbLoginButton).setOnClickListener {
            // Asks only for the email read permission. fetchFacebookProfile cannot fill the form
            // when the email field is missing from the profile.
            LoginManager.getInstance().logInWithReadPermissions(
                this,
                listOf("email")
            )
        }
        // Listen for text changes on the gsm input
        findViewById<EditText>(R.id.gsmNoEdittext)
            .addTextChangedListener(object : TextWatcher {
                // Clears the field when its whole content is a single "0", so the number cannot
                // start with a typed zero. Longer texts such as a pasted "05..." are left alone.
                // Setting "" re-enters this watcher, but an empty text does not match, so it
                // stops.
                override fun afterTextChanged(s: Editable?) {
                    val phoneText = s.toString()
                    if (phoneText.length == 1 && phoneText == "0") {
                        findViewById<EditText>(R.id.gsmNoEdittext).setText("")
                    }
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            })

        // A mutable boolean holder starting at false. The same holder is passed with this activity
        // to TermsCheckListener, which handles changes to the agreement box.
        val sozlesmeCheckedFlag = Ref.BooleanRef()
        sozlesmeCheckedFlag.element = false
        findViewById<AppCompatCheckBox>(R.id.sozlesmeCheckbox).setOnCheckedChangeListener(
            TermsCheckListener(
                this,
                sozlesmeCheckedFlag
            )
        )
    }


    /**
     * Copies every field into the activity's properties first, so they are updated even when
     * validation fails. Checks then run in a fixed order: first name, last name, phone, area code,
     * phone length, email presence, email format, password, password length, repeat, repeat
     * length, match and agreement. The first failure sets an error on that field, focuses it and
     * returns false.
     */
    private fun validateInputs(): Boolean {
        // Get all data
        firstName = findViewById<EditText>(R.id.isimEdittext).text.toString()
        lastName = findViewById<EditText>(R.id.soyisimEdittext).text.toString()
        phone = findViewById<EditText>(R.id.gsmNoEdittext).text.toString()
        areaCode = findViewById<EditText>(R.id.gsmAlanKoduEditText).text.toString()
        email = findViewById<EditText>(R.id.epostaEdittext).text.toString()
        password = findViewById<EditText>(R.id.sifreEdittext).text.toString()
        val passwordRepeat = findViewById<EditText>(R.id.sifreTekrarEdittext).text.toString()
        // Agreement and opt-in boxes are read here. The data-protection box is not read here and
        // is not required.
        val isSozlesmeChecked = findViewById<AppCompatCheckBox>(R.id.sozlesmeCheckbox).isChecked
        smsOptIn = findViewById<AppCompatCheckBox>(R.id.smsIleCheckbox).isChecked
        emailOptIn = findViewById<AppCompatCheckBox>(R.id.epostaIleCheckbox).isChecked

        if (firstName.isNullOrEmpty()) {
            findViewById<EditText>(R.id.isimEdittext).error = "Bu alan boş bırakılamaz."
            findViewById<EditText>(R.id.isimEdittext).requestFocus()
            return false
        }
        if (lastName.isNullOrEmpty()) {
            findViewById<EditText>(R.id.soyisimEdittext).error = "Bu alan boş bırakılamaz."
            findViewById<EditText>(R.id.soyisimEdittext).requestFocus()
            return false
        }
        if (phone.isNullOrEmpty()) {
            findViewById<EditText>(R.id.gsmNoEdittext).error = "Bu alan boş bırakılamaz."
            findViewById<EditText>(R.id.gsmNoEdittext).requestFocus()
            return false
        }
        if (areaCode.isNullOrEmpty()) {
            findViewById<EditText>(R.id.gsmAlanKoduEditText).error = "Alan kodu giriniz."
            findViewById<EditText>(R.id.gsmAlanKoduEditText).requestFocus()
            return false
        }

        // Only a minimum length is checked, with no upper limit and no digit check. A 9-character
        // "345678901" passes, and 8 characters fail.
        if (phone!!.length < 9) {
            findViewById<EditText>(R.id.gsmNoEdittext).error = "Numaranızı doğru formatta giriniz..."
            findViewById<EditText>(R.id.gsmNoEdittext).requestFocus()
            return false
        }
        if (email.isNullOrEmpty()) {
            findViewById<EditText>(R.id.epostaEdittext).error = "Bu alan boş bırakılamaz."
            findViewById<EditText>(R.id.epostaEdittext).requestFocus()
            return false
        }
        // The format check runs only after the empty check above, so the !! cannot see null here.
        if (!AccountHelper.isValidEmail(email!!)) {
            findViewById<EditText>(R.id.epostaEdittext).error = "Geçersiz bir e-posta adresi girdiniz."
            findViewById<EditText>(R.id.epostaEdittext).requestFocus(
            )
            return false
        }
        if (password.isNullOrEmpty()) {
            findViewById<EditText>(R.id.sifreEdittext).error = "Bu alan boş bırakılamaz."
            findViewById<EditText>(R.id.sifreEdittext).requestFocus()
            return false
        }

        // The allowed range is 6 to 10 characters inclusive. For example, "abc12" with 5
        // characters fails, and a 10-character password passes while 11 fails.
        if (password!!.length < 6 || password!!.length > 10) {
            findViewById<EditText>(R.id.sifreEdittext).error = "Şifreniz 6 ile 10 karakter arası olmalıdır."
            findViewById<EditText>(R.id.sifreEdittext).requestFocus()
            return false
        }

        if (passwordRepeat.isEmpty()) {
            findViewById<EditText>(R.id.sifreTekrarEdittext).error = "Bu alan boş bırakılamaz."
            findViewById<EditText>(R.id.sifreTekrarEdittext).requestFocus()
            return false
        }

        // The repeat length is checked before equality. For a password "abcdef" and a repeat of
        // "abc", the user sees the length message, not the mismatch message.
        if (passwordRepeat.length < 6 || passwordRepeat.length > 10) {
            findViewById<EditText>(R.id.sifreTekrarEdittext).error = "Şifreniz 6 ile 10 karakter arası olmalıdır."
            findViewById<EditText>(R.id.sifreTekrarEdittext).requestFocus()
            return false
        }

        // Compared exactly, with no trimming, so a trailing space in only one field fails here.
        if (password != passwordRepeat) {
            findViewById<EditText>(R.id.sifreTekrarEdittext).error = "Girdiğiniz şifreler uyuşmuyor."
            findViewById<EditText>(R.id.sifreTekrarEdittext).requestFocus()
            return false
        }

        // Only a toast is shown, because a checkbox has no error text. In completion mode this
        // check always passes because prefillFromIntent checks and hides the box.
        if (!isSozlesmeChecked) {
            showToast("Üyelik sözleşmesini kabul etmeden üye olamazsınız.")
            return false
        }



        // The properties now hold valid form values that the submit handler reads to build the
        // model.
        return true
    }

    /**
     * Forwards every activity result to the Facebook CallbackManager so the callback registered in
     * setupListeners receives the login result. callbackManager is created during onCreate before
     * any result can arrive.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Sets the default title and the underlined agreement label. It then runs prefillFromIntent
     * before setupListeners, which lets prefill decide the mode and set texts before the phone
     * TextWatcher is attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before prefillFromIntent, which may replace it with the completion title.
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.uye_ol)
        // Underlines the three document names inside the agreement checkbox label.
        val buttonText = Html.fromHtml("<u>Üyelik sözleşmesini</u> ve <u>Kişisel Verilerin Korunması</u> ve <u>Gizlilik Politikasını</u> okudum, kabul ediyorum.")
        findViewById<AppCompatCheckBox>(R.id.sozlesmeCheckbox).text = buttonText

        prefillFromIntent()

        setupListeners()

        // In sign-up mode, any still-valid Facebook session is cleared, so the Facebook button
        // runs a new login instead of reusing an existing one.
        if(!prefilled) {
            val token = AccessToken.getCurrentAccessToken()
            if (token != null && !token.isExpired) {
                LoginManager.getInstance().logOut()
            }
        }


    }

    /**
     * When an account is already stored in SessionManager, the sign-up form closes each time it
     * returns to the foreground. Completion mode is exempt, so it stays open even with an account
     * present.
     */
    override fun onResume() {
        super.onResume()
        val currentUser = SessionManager.getAccount()
        if(currentUser!=null && !prefilled)
            finish()
    }



    /**
     * Supplies the layout for BaseActivity, which every findViewById call in this class relies on.
     */
    override fun getLayoutId() = R.layout.activity_uye_ol
}
