/*
 * Builds a context whose resources resolve against one chosen locale; wrap returns a plain
 * ContextWrapper around the derived configuration context, not an instance of this class.
 */
package com.dortara.wallet.collect.lib

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.content.res.Resources
import android.os.LocaleList
import android.util.DisplayMetrics

import java.util.Locale

class MyContextWrapper(base: Context?) : ContextWrapper(base) {
    companion object {
        fun wrap(context: Context, newLocale: Locale): ContextWrapper {
            var context = context
            val res: Resources = context.getResources()
            val configuration: Configuration = res.getConfiguration()
            val displayMetrics: DisplayMetrics = res.getDisplayMetrics()
            configuration.setLocale(newLocale)
            val localeList = LocaleList(newLocale)
            // Changes the process-wide default locale list as well, so LocaleList.getDefault
            // reflects the new locale everywhere in the app.
            LocaleList.setDefault(localeList)
            configuration.setLocales(localeList)
            context = context.createConfigurationContext(configuration)
            // Pushes the same configuration into the source Resources, so lookups through the
            // original context switch too.
            res.updateConfiguration(configuration, displayMetrics)
            return ContextWrapper(context)
        }
    }

}
