package tr.com.taldedex.android.common.callback

/** Favori satırına dokunulduğunu, silindiğini ya da uzun basılarak seçildiğini bildirir */
interface FavoriListener {
    fun openFavori(position: Int)

    fun deleteFavori(position: Int)

    fun onItemSelected(position: Int)
}
