/*
 * A four-corner quadrilateral whose height and width are each the longer of its two opposite
 * edges.
 */
package com.scanlibrary

import kotlin.math.max

class BoundingQuad(val topLeft: SimplePoint, val topRight: SimplePoint, val bottomRight: SimplePoint, val bottomLeft: SimplePoint) {
    fun getHeight(): Int {
        return max(getDistance(topLeft, bottomLeft), getDistance(topRight, bottomRight))
    }

    fun getWidth(): Int {
        return max(getDistance(topLeft, topRight), getDistance(bottomLeft, bottomRight))
    }

    /**
     * Returns the Euclidean distance rounded to the nearest int; for example, (0,0) to (3,4) gives
     * 5.
     */
    fun getDistance(p1: SimplePoint, p2: SimplePoint): Int {
        val dx = (p1.x - p2.x).toDouble()
        val dy = (p1.y - p2.y).toDouble()
        return Math.round(Math.sqrt(dx * dx + dy * dy)).toInt()
    }
}
