/*
 * Lists the supported die kinds, pairing each one's number of faces with the opaque ARGB color
 * used to draw it.
 */
package unnamed

import androidx.compose.ui.graphics.Color

internal enum class DiceType(val sides: Int, val color: Color) {
    D4(sides = 4, color = Color(0xFF8A5A12)),
    D6(sides = 6, color = Color(0xFFE8E2D2)),
    D8(sides = 8, color = Color(0xFF23603B)),
    D10(sides = 10, color = Color(0xFF244A80)),
    D12(sides = 12, color = Color(0xFF5B327E)),
    D20(sides = 20, color = Color(0xFF8F302C))
}
