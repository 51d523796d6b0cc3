package com.peltarix.welnelio.composeapp

/** Default content type for list items: always null. */
object ItemsDefaultKey : (Any?) -> Any? {
    /**
     * Returning null puts every item under one shared content type.
     */
    override fun invoke(current: Any?): Any? = null
}
