package tr.com.taldedex.android.common.callback

/** Bir listedeki satıra dokunulduğunu ya da uzun basıldığını bildirir */
interface ItemActionListener {
    fun onClick(position: Int)

    fun onItemLongClick(position: Int) {}
}
