package com.peltarix.welnelio.composeapp

private class GroupFeedItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * The index must be within items, as for the key lookup.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
