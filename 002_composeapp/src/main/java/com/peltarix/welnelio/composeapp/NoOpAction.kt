/*
 * A callback object that does nothing when invoked, returning Unit.
 */
package com.peltarix.welnelio.composeapp

private object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
