package com.syvinor.shake.internal

/**
 * Navigation the hosting activity gives the screens.
 */
internal interface ScreenNavigator {

    /** Back from the current screen to the one below it. */
    fun navigateBack()

    /** Closes Shake. */
    fun close()

    fun openActivityHistory()

    /** Opens the detail list of the given items under the given title. */
    fun openDetailList(titleRes: Int, items: ArrayList<Any>)

    fun showChat(ticketId: String)

    /** Opens the chat of the ticket above the current screen. */
    fun openTicket(ticketId: String)

    fun openNewTicket()

    fun openNewChat()

    fun openInspect()

    /** Opens the screenshot editor on the form's attachment with the given id. */
    fun openScreenshotEditor(attachmentId: String)

    fun exit()
}
