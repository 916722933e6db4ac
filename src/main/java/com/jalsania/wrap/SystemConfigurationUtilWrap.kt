/*
 * Returns the first locale of the current configuration as a BCP 47 language tag. From API 21 it
 * uses Locale.toLanguageTag; on older devices it builds the tag by hand.
 */
@file:JvmName("SystemConfigurationUtilWrap")

package com.jalsania.wrap

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.core.os.ConfigurationCompat
import com.jalsania.bridge.NativeManager
import java.util.Locale

private const val SEP = '-'

private const val TAG = "SystemConfiguration"

@JvmOverloads
fun getLocale(param: String, context: Context = NativeManager.getContext()): String {
    val config = context.resources.configuration
    // The !! throws if the configuration's locale list is empty; param is unused.
    val locale = ConfigurationCompat.getLocales(config).get(0)!!.toBcp47Language()
    Log.d(TAG, "bcp47language: " + locale)
    return locale
}

private fun Locale.toBcp47Language(): String {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        return this.toLanguageTag()
    }
    var localeLanguage = this.language
    var localeCountry = this.country
    var localeVariant = this.variant
    // Below API 21, the legacy Norwegian Nynorsk form no_NO_NY is rewritten to nn-NO before
    // validation.
    if (localeLanguage == "no" && localeCountry == "NO" && localeVariant == "NY") {
        localeLanguage = "nn"
        localeCountry = "NO"
        localeVariant = ""
    }
    if (localeLanguage.isEmpty() || !localeLanguage.matches(Regex("\\p{Alpha}{2,8}"))) {
        localeLanguage = "und"
        // Follow the Locale#toLanguageTag() implementation
        // which says to return "und" for Undetermined
        // when Locale#getLanguage() returns empty string.
    } else if (localeLanguage == "iw") {
        localeLanguage = "he"
    } else if (localeLanguage == "in") {
        localeLanguage = "id"
    } else if (localeLanguage == "ji") {
        localeLanguage = "yi"
    }
    // Kotlin's matches tests the whole string, so a country must be exactly two letters or three
    // digits. A variant must be five to eight alphanumerics, or a digit plus three; anything else
    // is dropped. For example, Locale("iw", "IL", "POSIX") becomes he-IL-POSIX.
    if (!localeCountry.matches(Regex("\\p{Alpha}{2}|\\p{Digit}{3}"))) {
        localeCountry = ""
    }
    if (!localeVariant.matches(Regex("\\p{Alnum}{5,8}|\\p{Digit}\\p{Alnum}{3}"))) {
        localeVariant = ""
    }
    val bcp47Tag = StringBuilder(localeLanguage)
    if (localeCountry.length > 0) {
        bcp47Tag.append(SEP).append(localeCountry)
    }
    if (localeVariant.length > 0) {
        bcp47Tag.append(SEP).append(localeVariant)
    }
    return bcp47Tag.toString()
}
