package com.syvinor.shake.form

import java.util.concurrent.atomic.AtomicInteger

/**
 * The new ticket form. Its components are shown in list order.
 */
class ShakeForm(val components: List<ShakeFormComponent>)

/**
 * A form element. Every instance gets its own [id], which keys the values the user edits; [type]
 * tags the element in the form and in the report.
 */
abstract class ShakeFormComponent(val type: String) {
    val id: Int = nextId.incrementAndGet()

    private companion object {
        val nextId = AtomicInteger()
    }
}
