package com.syvinor.shake

/**
 * What a bubble tap or a screenshot opens: the home screen, a new chat, or the new ticket form.
 */
enum class ShakeScreen {
    HOME,
    CHAT,
    NEW,
}
