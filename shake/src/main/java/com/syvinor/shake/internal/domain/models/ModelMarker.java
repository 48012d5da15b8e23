/*
 * Declares an empty abstract class that carries no state or behavior.
 */
package com.syvinor.shake.internal.domain.models;

public abstract class ModelMarker {
}
