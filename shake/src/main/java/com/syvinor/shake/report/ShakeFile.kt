package com.syvinor.shake.report

import java.io.File
import java.io.Serializable

/**
 * A file the host attaches to a report.
 */
class ShakeFile(val file: File) : Serializable
