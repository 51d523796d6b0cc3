package com.peltarix.welnelio.composeapp

/**
 * Returns null for every item, so no content type applies.
 */
private object GroupFeedDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
