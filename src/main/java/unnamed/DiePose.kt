/*
 * Holds a die's position on the table and its rotation angle.
 */
package unnamed

internal data class DiePose(val x: Float, val y: Float, val angle: Float)
