package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.crash.CrashData
import com.syvinor.shake.internal.domain.models.crash.CrashThread

/**
 * Turns a throwable into the threads of a crash report: the current thread with the throwable's
 * frames first, then every other live thread with the frames it is at now.
 */
internal class CrashDataParser {

    fun parse(throwable: Throwable): CrashData {
        val current = Thread.currentThread()
        val threads = arrayListOf(CrashThread(current.name, true, throwable.stackTrace.map { it.toString() }))
        for ((thread, frames) in Thread.getAllStackTraces()) {
            if (thread != current) {
                threads.add(CrashThread(thread.name, false, frames.map { it.toString() }))
            }
        }
        return CrashData(threads)
    }
}
