/*
 * Maps each app language to a fixed locale, and maps any locale back to a language by its language
 * code.
 */
package com.solnonia.vtlib.model.impl

import java.util.Locale

/**
 * The languages the app and its reports come in, each with the locale it switches to.
 */
enum class VtLanguage(val locale: Locale) {
    /**
     * fromLocale ignores the country, so Locale("fr", "FR") still yields CANADA_FRENCH; the first
     * entry with a matching language wins.
     */
    ENGLISH(Locale("en", "US")),
    CANADA_FRENCH(Locale("fr", "CA")),
    MEXICO_SPANISH(Locale("es", "MX")),
    SERBIAN(Locale("sr", "RS"));

    companion object {
        /**
         * Picks the language of the locale by its language code alone; any language the app
         * does not have falls back to ENGLISH.
         */
        @JvmStatic
        fun fromLocale(locale: Locale): VtLanguage =
                values().firstOrNull { it.locale.language == locale.language } ?: ENGLISH
    }
}
