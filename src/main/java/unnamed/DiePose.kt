package unnamed

/**
 * Immutable position and rotation; a moved die needs a new pose.
 */
private data class DiePose(val x: Float, val y: Float, val angle: Float)
