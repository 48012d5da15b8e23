/*
 * Open base type that carries an id and an integer view type, both with default values.
 */
package com.syvinor.shake.internal

open class IdentifiedCount(val id: String = "", val viewType: Int = -1)
