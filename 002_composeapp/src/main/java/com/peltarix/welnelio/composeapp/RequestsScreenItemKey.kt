package com.peltarix.welnelio.composeapp

class RequestsScreenItemKey(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    /**
     * Index must be within the bounds of items, or the list access throws.
     */
    override fun invoke(index: Int): Any =
            key.invoke(items[index])
}
