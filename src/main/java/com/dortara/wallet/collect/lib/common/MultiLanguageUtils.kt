package com.dortara.wallet.collect.lib.common

import android.content.Context
import android.content.res.Resources
import com.dortara.wallet.collect.lib.MyContextWrapper
import java.util.Locale

/**
 * The app's language, chosen by its index in R.array.language: 0 follows the system, 1 is English,
 * 2 is Simplified Chinese. The choice is kept in the "language" preferences; every screen applies
 * it in attachBaseContext.
 */
object MultiLanguageUtils {
    private const val SP_NAME = "language"
    private const val SP_KEY_INDEX = "language_index"

    fun getLanguageIndex(context: Context): Int =
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(SP_KEY_INDEX, 0)

    /**
     * Keeps the choice and applies it to the app's resources at once; open screens take it when
     * they are created again.
     */
    fun changeLanguage(context: Context, index: Int) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(SP_KEY_INDEX, index).commit()
        MyContextWrapper.wrap(context.applicationContext, localeOf(index))
    }

    /**
     * The context a screen is built on: the given one in the chosen language.
     */
    fun attachBaseContext(context: Context): Context = MyContextWrapper.wrap(context, localeOf(getLanguageIndex(context)))

    private fun localeOf(index: Int): Locale = when (index) {
        1 -> Locale.ENGLISH
        2 -> Locale.SIMPLIFIED_CHINESE
        else -> Resources.getSystem().configuration.locales[0]
    }
}
