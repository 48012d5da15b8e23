package com.syvinor.shake.internal

/**
 * Named by the home screen's factory; the home screen reads nothing from it yet.
 */
internal class SettingsRepository
