/*
 * Enumerates five actions, each paired with a Russian display label.
 */
package unnamed

enum class CoverAction(val label: String) {
    Owned("Владею"),
    Preorder("Предзаказ"),
    Wishlist("Вишлист"),
    Delete("Удалить"),
    EditPrice("Изменить цену")
}
