package unnamed

object TextExtensions {
    /** The text without leading and trailing white space. */
    @JvmStatic
    fun trim(text: CharSequence): CharSequence = text.trim()
}
