package com.peltarix.welnelio.composeapp

/**
 * Maps every item to null, whatever the item is.
 */
object EmojiGridNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
