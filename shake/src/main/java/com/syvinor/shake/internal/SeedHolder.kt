/*
 * Keeps one process-wide Random, seeded from the clock once at class load, shared by all
 * nextRandomInt callers.
 */
package com.syvinor.shake.internal

import kotlin.random.Random

internal abstract class SeedHolder {
    companion object {
        private val seed = Random(System.currentTimeMillis())

        fun nextRandomInt(): Int {
            return seed.nextInt()
        }
    }
}
