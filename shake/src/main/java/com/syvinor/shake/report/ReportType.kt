package com.syvinor.shake.report

/**
 * The kind of crash a report was made for.
 */
enum class ReportType {
    FATAL,
    NON_FATAL,
}
