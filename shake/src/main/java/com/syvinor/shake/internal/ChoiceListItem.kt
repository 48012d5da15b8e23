/*
 * A list item that holds a replaceable list of choices, plus optional callbacks for refresh,
 * selection, long press, primary click and cancel.
 */
package com.syvinor.shake.internal

internal class ChoiceListItem(
        items: List<Any>,
        val onRefresh: (() -> Unit)?,
        val onSelect: ((Any?) -> Unit)?,
        val onLongPress: ((Any?) -> Unit)?,
        val onPrimaryClick: ((Any?) -> Unit)?,
        val onCancel: ((Any?) -> Unit)?,
        id: Int,
        tag: String
) : BaseItem(id, 4, tag) {

  /**
   * This is a var so the choices can be swapped without rebuilding the item.
   */
  var items: List<Any> = items
}
