package designsystem.foundation

/** Shared animation timings. */
object AppMotion {
    /**
     * Pressed elements scale to 97%, shrinking by 3%, over 120ms.
     */
    const val PressedScale: Float = 0.97F
    const val PressMillis: Int = 120
    const val StandardMillis: Int = 200     // стандартное время анимации состояний
}
