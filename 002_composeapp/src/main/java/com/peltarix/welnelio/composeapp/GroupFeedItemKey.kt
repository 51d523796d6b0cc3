package com.peltarix.welnelio.composeapp

private class GroupFeedItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * An index outside items throws from the list lookup.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
