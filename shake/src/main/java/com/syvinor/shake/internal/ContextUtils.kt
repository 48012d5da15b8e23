/*
 * Extension helpers for the app label, strings resolved in a chosen locale, first-letter
 * capitalization, click wrapping and key normalization.
 */
package com.syvinor.shake.internal

import android.content.Context
import android.content.res.Configuration
import android.view.View
import androidx.annotation.StringRes
import java.util.Locale

internal fun Context.getAppName(): String =
    applicationInfo.loadLabel(packageManager).toString()

internal fun Context.getLocalizedString(@StringRes stringRes: Int, locale: String = "en"): String {
    // Copying the configuration leaves the context's own resources in their current locale; only
    // the derived context uses the requested one.
    val config = Configuration(resources.configuration)
    config.setLocale(Locale(locale))
    return createConfigurationContext(config).resources.getString(stringRes)
}

internal fun String.capitalize(): String {
    return replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
}

internal fun View.setOnSafeClickListener(onSafeClick: (View) -> Unit) {
    val safeClickListener = SafeClickListener {
        onSafeClick(it)
    }
    setOnClickListener(safeClickListener)
}

/**
 * Example: "Device Info:Model" lowercases to "device info:model", then becomes "device info_model"
 * and finally "device_info_model".
 */
internal fun String.toKey(): String = lowercase()
    .replace(":", "_")
    .replace(" ", "_")
