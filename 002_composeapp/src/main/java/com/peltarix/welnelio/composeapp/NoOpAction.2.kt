package com.peltarix.welnelio.composeapp

/**
 * One shared stateless callback for slots that need an action but do nothing.
 */
private object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
