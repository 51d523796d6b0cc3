/*
 * Defines the fixed set of navigation drawer rows, each pairing a display label with a Material
 * icon. Kotlin enums keep declaration order, so values() and each ordinal follow the listing
 * below, and reordering the entries changes both. The constant names and the titles are
 * independent, so renaming a constant leaves its label unchanged, and the reverse also holds.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.RssFeed
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material.icons.filled.Work
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * DrawerDestination — every row in the slide-out navigation drawer.
 *
 * The [title] is the user-facing label and the [icon] is the Material icon
 * shown for that row.
 */
internal enum class DrawerDestination(val title: String, val icon: ImageVector) {
    /**
     * Profile and Requests both use Icons.Default.Person, so the icon alone does not tell these
     * two rows apart; only the title does.
     */
    Profile("My Profile", Icons.Default.Person),
    WaveFeed("Wave Feed", Icons.Default.RssFeed),
    Notifications("Notifications", Icons.Default.Notifications),
    Chats("Chats", Icons.Default.Chat),
    FindPeople("Find People", Icons.Default.Search),
    Requests("Requests", Icons.Default.Person),
    /**
     * Here the title text differs from the constant name, so name and title give different strings
     * for this row.
     */
    FadaBot("Miwanbot", Icons.Default.Face),
    AlfadaMeet("AlfadaMeet", Icons.Default.Call),
    Alfadamail("ALfadamail", Icons.Default.Email),
    Alfidyu("ALfidyu", Icons.Default.PlayArrow),
    AlfadaWeb("ALFADAWEB", Icons.Default.Public),
    Translate("Translator", Icons.Default.Translate),
    Map("AlfadaMap", Icons.Default.LocationOn),
    Pay("ALfadaPay", Icons.Default.AccountBalanceWallet),
    Ride("ALfadaRide", Icons.Default.DirectionsCar),
    Meals("ALfada Meals", Icons.Default.Restaurant),
    Courier("ALfada Courier", Icons.Default.LocalShipping),
    Ads("ALfada Ads", Icons.Default.Info),
    Job("ALfadaJob", Icons.Default.Work),
    Store("Store", Icons.Default.ShoppingCart),
    Settings("Settings", Icons.Default.Settings),
    /**
     * Logout is the last constant, and the semicolon closes the entry list. Its icon comes from
     * the AutoMirrored set, which flips horizontally in right-to-left layouts, unlike the other
     * icons.
     */
    Logout("Log Out", Icons.AutoMirrored.Filled.ExitToApp);
}
