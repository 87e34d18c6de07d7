package unnamed

import android.content.Context

/**
 * locales[0] is the first configured locale; Configuration.getLocales needs API 24.
 */
object LocaleUtils {
    /** The language code of the app's current locale, such as "en". */
    fun getLanguage(context: Context): String = context.resources.configuration.locales[0].language
}
