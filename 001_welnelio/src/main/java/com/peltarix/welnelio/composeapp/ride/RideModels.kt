/*
 * Defines the fixed vehicle classes and payment methods that ride requests can pick from, as
 * top-level read-only lists built once in a fixed order.
 */
package com.peltarix.welnelio.composeapp.ride

/**
 * Arguments are passed by position, so their order must match the RideVehicleClass constructor;
 * each entry uses a distinct lowercase id.
 */
val RideVehicleCatalog = listOf(
    RideVehicleClass("standard", "Standard", "Fast everyday rides", 2.25, 0.82, 0.16, 3.5, 1.0, 4, "#00E5FF"),
    RideVehicleClass("comfort", "Comfort", "Extra space and a smoother drive", 3.5, 1.02, 0.21, 5.25, 1.08, 4, "#7C4DFF"),
    RideVehicleClass("premium", "Premium", "Executive feel, higher comfort", 5.75, 1.55, 0.33, 8.75, 1.16, 4, "#14B8A6"),
    RideVehicleClass("bike", "Bike", "Cheapest option for solo riders", 1.25, 0.48, 0.08, 1.95, 1.0, 1, "#1D4ED8")
)

/**
 * Only the card entry sets isDefault, so exactly one method is marked default; the others keep the
 * false default.
 */
val RidePaymentMethods = listOf(
    RidePaymentMethod("card", "Card", "Stripe or saved card", provider = "stripe", isDefault = true),
    RidePaymentMethod("wallet", "Wallet", "Firebase wallet / balance", provider = "firebase_wallet"),
    RidePaymentMethod("cash", "Cash", "Pay the driver in person", provider = "cash")
)
