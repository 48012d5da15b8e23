/*
 * Log row holding message and level; passes 21 to BaseItem.
 */
package com.syvinor.shake.internal

internal class LogItem(val message: String, val logLevel: String, val onPressed: () -> Unit, entriesCount: Int = -1,
                       tag: String = "") :
    BaseItem(entriesCount, 21, tag)
