package unnamed

import java.text.NumberFormat
import java.util.Currency

object PriceFormatter {
    /** The amount in the currency's format of the default locale, such as "$12.50". */
    fun formatPrice(currencyISO: String?, amount: Double): String = NumberFormat.getCurrencyInstance().apply {
        // Without a code, the default locale's currency is kept. An unknown code makes
        // Currency.getInstance throw IllegalArgumentException.
        currencyISO?.let { currency = Currency.getInstance(it) }
    }.format(amount)
}
