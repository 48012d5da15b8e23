package com.syvinor.shake.internal

/**
 * Defaults allow creation without arguments: empty id and count 0.
 */
internal class IdentifiedItem(
    id: String = "",
    count: Int = 0
) : IdentifiedCount(id, count)
