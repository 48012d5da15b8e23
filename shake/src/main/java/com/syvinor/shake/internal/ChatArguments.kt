package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.ShakeReport

/**
 * What the launcher hands the next screen: the report being made with its screenshot and video
 * paths, shared through ServiceLocator.
 */
internal class ChatArguments {
    var report: ShakeReport? = null
    var screenshot: String? = null
    var video: String? = null
}
