/*
 * Pairs each filter's display label with a status string; All carries null.
 */
package unnamed

enum class LibraryFilter(val label: String, val status: String?) {
    All("Все", null),
    Collection("Владею", "collection"),
    Wishlist("Вишлист", "wishlist"),
    Preorder("Предзаказы", "preorder"),
}
