/*
 * Defines two publisher list tabs, each with the Russian label shown for it.
 */
package unnamed

internal enum class PublishersTab(val label: String) { Companies("Идут"), Soon("Скоро") }
