/*
 * Both lists sit in a companion object, so Kotlin code reads them as static values. Apps and phone
 * are absent from the editable list, so the settings offer no switch for them.
 */
package com.welrovan.smart.androidx.search.utils

/**
 * The search pane's providers by name: the tags of their sections, and the keys of their
 * "enable-" search settings.
 */
class SearchFactory {
    companion object {
        /**
         * Every provider, in the order apps, contacts, settings, search, phone.
         */
        val PROVIDER_NAMES_ALL: List<String> = listOf("apps", "contacts", "settings", "search", "phone")

        /**
         * The providers the search settings can turn off, in the order of R.array.search_providers.
         */
        val PROVIDER_NAMES_EDITABLE: List<String> = listOf("contacts", "settings", "search")
    }
}
