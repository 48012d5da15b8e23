package com.syvinor.shake.internal

/**
 * The outcome of one report upload; reportId is the created ticket's id, or "".
 */
internal class UploadResult(val isSuccess: Boolean, val reportId: String)
