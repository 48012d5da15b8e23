package com.syvinor.shake.form

/**
 * The attachments row: the screenshot, the video and the files the user adds.
 */
class ShakeAttachments : ShakeFormComponent("attachments")
