package com.peltarix.welnelio.composeapp

class RequestsScreenItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * Maps an index to its item's content type; index must be in bounds.
     */
    override fun invoke(index: Int): Any? =
            contentType.invoke(items[index])
}
