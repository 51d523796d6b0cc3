/*
 * Compose screens for the signed-out flow and the profile form. Each form keeps its typed text in
 * remembered local state and reports only through the callbacks it is given, while isBusy and
 * message come from the caller. Every form is laid out by FormColumn and ends with FormStatus, so
 * all of them disable their buttons and show the spinner the same way. ProfileFormScreen starts
 * its fields from the given RemoteUser and hands back a copy with trimmed values, so any field it
 * does not edit passes through unchanged.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.peltarix.welnelio.composeapp.model.RemoteUser

/**
 * A centered title over an indeterminate spinner; it takes no state, so the caller alone decides
 * when to leave it.
 */
@Composable
internal fun SplashScreen() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text("Hamamah Wave", style = MaterialTheme.typography.headlineLarge, color = MaterialTheme.colorScheme.primary)
            CircularProgressIndicator()
        }
    }
}

/** The error or notice line and the busy spinner every account form shows. */
@Composable
private fun FormStatus(message: String?, isBusy: Boolean) {
    // A null message draws nothing; any non-null message, notice or not, is drawn in the error
    // color.
    message?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    if (isBusy) CircularProgressIndicator()
}

/**
 * Caps the form at 420 dp wide and makes it scroll, so the buttons at the bottom stay reachable in
 * a small window; the outer box centers the capped column.
 */
@Composable
private fun FormColumn(content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            Modifier.widthIn(max = 420.dp).padding(24.dp).verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) { content() }
    }
}

@Composable
internal fun LoginScreen(
    isBusy: Boolean,
    message: String?,
    onLogin: (String, String) -> Unit,
    onGoogle: (String) -> Unit,
    onForgotPassword: (String) -> Unit,
    onCreateAccount: () -> Unit,
) {
    // The typed values live only while this screen stays in the composition; leaving the route
    // drops them, so coming back starts with empty fields.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    FormColumn {
        Text("Sign in", style = MaterialTheme.typography.headlineMedium)
        OutlinedTextField(email, { email = it }, label = { Text("Email") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(
            password, { password = it }, label = { Text("Password") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth(),
        )
        // Both fields are passed raw and untrimmed; every action is disabled while isBusy, so a
        // second request cannot start during the first.
        Button({ onLogin(email, password) }, enabled = !isBusy, modifier = Modifier.fillMaxWidth()) { Text("Sign in") }
        // Google sign-in also gets the typed email, which may be blank.
        OutlinedButton({ onGoogle(email) }, enabled = !isBusy, modifier = Modifier.fillMaxWidth()) { Text("Sign in with Google") }
        Row {
            // Forgot password uses only the email field; the typed password is ignored.
            TextButton({ onForgotPassword(email) }, enabled = !isBusy) { Text("Forgot password?") }
            TextButton(onCreateAccount, enabled = !isBusy) { Text("Create account") }
        }
        FormStatus(message, isBusy)
    }
}

@Composable
internal fun SignupScreen(isBusy: Boolean, message: String?, onSignup: (String, String) -> Unit, onBackToLogin: () -> Unit) {
    // As on the login form, these values are local and are lost when the route changes.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    FormColumn {
        Text("Create account", style = MaterialTheme.typography.headlineMedium)
        OutlinedTextField(email, { email = it }, label = { Text("Email") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(
            password, { password = it }, label = { Text("Password") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth(),
        )
        Button({ onSignup(email, password) }, enabled = !isBusy, modifier = Modifier.fillMaxWidth()) { Text("Sign up") }
        // Going back only reports the intent; the caller resets the route.
        TextButton(onBackToLogin, enabled = !isBusy) { Text("I have an account: sign in") }
        FormStatus(message, isBusy)
    }
}

/** Setup (first time) and EditProfile: the profile fields the app shows, then Save. */
@Composable
internal fun ProfileFormScreen(title: String, initial: RemoteUser?, isBusy: Boolean, message: String?, onSave: (RemoteUser) -> Unit) {
    // With no profile yet, the form starts from a RemoteUser whose userKey is blank, and Save
    // hands back a copy that keeps that blank key.
    val base = initial ?: RemoteUser(userKey = "")
    // Keyed on base, and RemoteUser is a data class (it has copy), so the key compares by value:
    // an equal profile keeps the user's edits, while a different one arriving later resets every
    // field to its values.
    var username by remember(base) { mutableStateOf(base.username) }
    var fullName by remember(base) { mutableStateOf(base.fullName) }
    var country by remember(base) { mutableStateOf(base.country) }
    var city by remember(base) { mutableStateOf(base.city) }
    var profession by remember(base) { mutableStateOf(base.profession) }
    var bio by remember(base) { mutableStateOf(base.bio) }
    FormColumn {
        Text(title, style = MaterialTheme.typography.headlineMedium)
        OutlinedTextField(username, { username = it }, label = { Text("Username") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(fullName, { fullName = it }, label = { Text("Full name") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(country, { country = it }, label = { Text("Country") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(city, { city = it }, label = { Text("City") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        // The location preview appears once either field has text, and updates as the user types;
        // its formatting is left to CountryUtils.formatLocation.
        if (country.isNotBlank() || city.isNotBlank()) Text(CountryUtils.formatLocation(city, country))
        OutlinedTextField(profession, { profession = it }, label = { Text("Profession") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(bio, { bio = it }, label = { Text("Bio") }, modifier = Modifier.fillMaxWidth())
        // Save copies base, so userKey and every field the form does not show carry over; only the
        // six edited fields are replaced, each trimmed. It is enabled only with a non-blank
        // username: a username of three spaces keeps it disabled.
        Button(
            { onSave(base.copy(username = username.trim(), fullName = fullName.trim(), country = country.trim(), city = city.trim(), profession = profession.trim(), bio = bio.trim())) },
            enabled = !isBusy && username.isNotBlank(),
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Save") }
        FormStatus(message, isBusy)
    }
}

/** A route's plain screen: its title and description (Feature, and routes whose screens are not here yet). */
@Composable
internal fun FeatureScreen(title: String, description: String) {
    // Top-aligned, unlike the centered forms; a blank description leaves just the title.
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(title, style = MaterialTheme.typography.headlineMedium)
        if (description.isNotBlank()) Text(description)
    }
}
