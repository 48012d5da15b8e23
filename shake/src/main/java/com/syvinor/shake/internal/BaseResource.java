/*
 * Empty abstract base type with no fields or methods of its own.
 */
package com.syvinor.shake.internal;

public abstract class BaseResource {
}
