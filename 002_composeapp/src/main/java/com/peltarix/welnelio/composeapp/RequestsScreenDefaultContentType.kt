package com.peltarix.welnelio.composeapp

/**
 * Returns null for every item, giving all items one shared content type.
 */
object RequestsScreenDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
