package com.syvinor.shake.internal

import java.io.Serializable

/**
 * One row of a screen's list. viewType picks the holder that shows it in an adapter. Serializable,
 * so lists of items can travel in fragment arguments.
 */
abstract class BaseItem(val id: Int, val viewType: Int, val tag: String) : Serializable {

    /**
     * Neighbouring items with the same key form one group, e.g. a run of chat bubbles from the
     * same side.
     */
    val groupKey: Int
        get() = viewType
}
