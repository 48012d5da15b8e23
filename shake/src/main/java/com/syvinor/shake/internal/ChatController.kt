package com.syvinor.shake.internal

/**
 * Navigation the hosting activity gives the screens.
 */
internal interface ChatController {

    /** Back from the current screen to the one below it. */
    fun onFragmentShown()

    /** Closes Shake. */
    fun onFragmentHidden()

    fun openActivityHistory()

    /** Opens the detail list of the given items under the given title. */
    fun openItemPicker(titleRes: Int, items: ArrayList<Any>)

    fun showChat(ticketId: String)

    fun exit()
}
