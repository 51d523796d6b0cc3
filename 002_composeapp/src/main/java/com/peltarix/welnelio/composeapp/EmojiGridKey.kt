package com.peltarix.welnelio.composeapp

class EmojiGridKey(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    /**
     * Keys must be unique across the grid; a duplicate key makes the lazy grid throw.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
