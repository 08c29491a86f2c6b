/*
 * An immutable point with float coordinates, used for BoundingQuad corners.
 */
package com.scanlibrary

data class SimplePoint(val x: Float, val y: Float)
