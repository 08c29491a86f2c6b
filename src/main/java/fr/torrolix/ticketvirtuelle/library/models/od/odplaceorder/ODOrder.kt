/*
 * Maps item ids to their order items, and the private constructor leaves create as the only way to
 * build one.
 */
package fr.torrolix.ticketvirtuelle.library.models.od.odplaceorder

class ODOrder : HashMap<String, MutableList<ODOrderItem>> {

    private constructor()

    companion object {
        fun create(itemId: String, items: List<ODOrderItem>): ODOrder {
            val odOrder = ODOrder()
            odOrder[itemId]?.run {
                addAll(items)
            } ?: kotlin.run {
                // Stores a mutable copy, so the caller's list is left untouched.
                odOrder[itemId] = items.toMutableList()
            }
            return odOrder
        }
    }
}
