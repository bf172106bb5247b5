/*
 * Draws the login form over a dimmed background image and turns what the user typed into a call on
 * MainViewModel.login. The view model's flows supply the config, the language, the in-progress
 * flag and two error sources. The typed text, the chosen tab and six FocusRequesters live in this
 * composable. Each tab, field and the submit row gets a key handler built from those requesters,
 * so D-pad focus moves between the named requesters rather than through Compose's default
 * traversal. On submit, the selected tab decides which login overload is called and which fields
 * it gets.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.R
import com.example.ui.common.GoldBorder
import com.example.ui.common.GoldPrimary
import com.example.ui.common.Locales
import com.example.ui.common.tvFocusHighlight
import com.example.ui.viewmodel.MainViewModel

/**
 * Screen.LOGIN: an activation-code tab (the code with the default password) and a user/password
 * tab, D-pad moves between tabs, fields and the button through the login key handlers; the button
 * calls viewModel.login and shows isLoggingIn and the login error.
 */
@Composable
fun LoginScreen(viewModel: MainViewModel) {
    // Each collected flow recomposes the screen on every emission, so the button label, spinner
    // and error follow the view model as a login runs.
    val appConfig by viewModel.appConfig.collectAsState()
    val lang by viewModel.language.collectAsState()
    val isLoggingIn by viewModel.isLoggingIn.collectAsState()
    val errorResId by viewModel.loginErrorResId.collectAsState()
    val errorText by viewModel.loginError.collectAsState()

    // rememberSaveable keeps the chosen tab and all typed text, the password included, across
    // configuration changes and saved-state restoration.
    var selectedTab by rememberSaveable { mutableStateOf(LoginTabMode.ACTIVE_CODE) }
    var activeCode by rememberSaveable { mutableStateOf("") }
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }

    // remember keeps the same FocusRequester objects across recompositions, so the handlers
    // rebuilt on each pass still point at the nodes these requesters are attached to.
    val tabCodeRequester = remember { FocusRequester() }
    val tabXtreamRequester = remember { FocusRequester() }
    val activeCodeRequester = remember { FocusRequester() }
    val usernameRequester = remember { FocusRequester() }
    val passwordRequester = remember { FocusRequester() }
    val submitButtonRequester = remember { FocusRequester() }

    // Only changes local state; recomposition then swaps the fields shown below.
    val onTabSelected: (LoginTabMode) -> Unit = { selectedTab = it }
    // The ACTIVE_CODE tab sends the code alone, and USER_PASS sends the name and password. Text
    // typed on the hidden tab is kept in state but never sent.
    val triggerLogin = {
        when (selectedTab) {
            LoginTabMode.ACTIVE_CODE -> viewModel.login(activeCode)
            LoginTabMode.USER_PASS -> viewModel.login(username, password)
        }
    }

    // Runs once when the screen enters composition. requestFocus throws when the requester is not
    // attached to a node yet, and runCatching keeps that from crashing the screen.
    LaunchedEffect(Unit) { runCatching { tabCodeRequester.requestFocus() } }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
        // A blank loginBackgroundUrl hands Coil the drawable resource id instead of an empty URL.
        AsyncImage(
            model = appConfig.loginBackgroundUrl.ifBlank { R.drawable.bg_login },
            contentDescription = null,
            // bg_login shows while the configured image loads, and stays when it can't be had.
            placeholder = painterResource(R.drawable.bg_login),
            error = painterResource(R.drawable.bg_login),
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // A 55% black scrim over the image keeps the panel and its text readable on any
        // background.
        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.55f)))

        // The panel has a fixed width of 520dp whatever the screen size, with its children centred
        // and spaced 12dp apart.
        Column(
            modifier = Modifier
                .width(520.dp)
                .background(Color(0xFF0F0F16).copy(alpha = 0.92f), RoundedCornerShape(18.dp))
                .border(1.dp, GoldBorder.copy(alpha = 0.5f), RoundedCornerShape(18.dp))
                .padding(horizontal = 28.dp, vertical = 22.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(text = Locales.string("app_name", lang), color = GoldPrimary, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)

            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Both tab handlers get the same pair of field requesters and the selectedTab of
                // this composition. The handlers are rebuilt whenever the tab changes.
                LoginTab(
                    text = Locales.string("activation_code", lang),
                    selected = selectedTab == LoginTabMode.ACTIVE_CODE,
                    requester = tabCodeRequester,
                    keyHandler = ActiveCodeTabKeyHandler(onTabSelected, selectedTab, activeCodeRequester, usernameRequester)
                )
                // The label is built from two localized strings, for example "Username / Password"
                // in English.
                LoginTab(
                    text = "${Locales.string("username", lang)} / ${Locales.string("password", lang)}",
                    selected = selectedTab == LoginTabMode.USER_PASS,
                    requester = tabXtreamRequester,
                    keyHandler = UserPassTabKeyHandler(onTabSelected, selectedTab, activeCodeRequester, usernameRequester)
                )
            }

            // Only the selected tab's fields are composed. The other tab's requesters stay
            // unattached until that tab is chosen.
            when (selectedTab) {
                // KeyboardType.Number asks the soft keyboard for digits. It does not filter what
                // is typed.
                LoginTabMode.ACTIVE_CODE -> LoginField(
                    value = activeCode,
                    onValueChange = { activeCode = it },
                    label = Locales.string("activation_code", lang),
                    requester = activeCodeRequester,
                    keyHandler = SubmitAndTabCodeKeyHandler(submitButtonRequester, tabCodeRequester),
                    keyboardType = KeyboardType.Number
                )
                LoginTabMode.USER_PASS -> {
                    LoginField(
                        value = username,
                        onValueChange = { username = it },
                        label = Locales.string("username", lang),
                        requester = usernameRequester,
                        keyHandler = PasswordAndTabXtreamKeyHandler(passwordRequester, tabXtreamRequester)
                    )
                    // Passing KeyboardType.Password also makes LoginField mask the text.
                    LoginField(
                        value = password,
                        onValueChange = { password = it },
                        label = Locales.string("password", lang),
                        requester = passwordRequester,
                        keyHandler = SubmitAndUsernameKeyHandler(submitButtonRequester, usernameRequester),
                        keyboardType = KeyboardType.Password
                    )
                }
            }

            // loginError holds the server's message when there is one, else the resource's text.
            val error = errorText ?: errorResId?.let { viewModel.getLocalizedString(it) }
            // When both sources are null, no error row is drawn and the button moves up.
            if (error != null) {
                Text(text = error, color = Color(0xFFFF6B6B), fontSize = 14.sp, textAlign = TextAlign.Center)
            }

            // Up from the button goes to the field directly above it: the code field on the first
            // tab and the password field on the second.
            val upTarget = if (selectedTab == LoginTabMode.ACTIVE_CODE) activeCodeRequester else passwordRequester
            // Tracks the row's own focus so its fill, spinner and text colours can invert. It is
            // plain remember, so it resets when the screen is recreated.
            var buttonFocused by remember { mutableStateOf(false) }
            // OK on the focused button logs in (LoginFormTargetKeyHandler); Up goes back to the field.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .focusRequester(submitButtonRequester)
                    .onFocusChanged { buttonFocused = it.isFocused }
                    .onPreviewKeyEvent(LoginFormTargetKeyHandler(upTarget, isLoggingIn, triggerLogin))
                    .tvFocusHighlight(shape = RoundedCornerShape(12.dp), focusedColor = Color.White, scaleOnFocus = false)
                    .background(if (buttonFocused) GoldPrimary else GoldBorder.copy(alpha = 0.25f), RoundedCornerShape(12.dp)),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The spinner shows while isLoggingIn is true. The same flag is also passed to the
                // key handler above.
                if (isLoggingIn) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), color = if (buttonFocused) Color.Black else GoldPrimary, strokeWidth = 2.dp)
                }
                // The label switches from "login" to "connecting" for as long as the request runs.
                Text(
                    text = Locales.string(if (isLoggingIn) "connecting" else "login", lang),
                    color = if (buttonFocused) Color.Black else Color.White,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(start = 10.dp)
                )
            }
        }
    }
}

/**
 * Selection and focus are drawn separately: selection fills the pill gold, while tvFocusHighlight
 * draws focus. A tab can be focused without being selected.
 */
@Composable
private fun LoginTab(text: String, selected: Boolean, requester: FocusRequester, keyHandler: (androidx.compose.ui.input.key.KeyEvent) -> Boolean) {
    Text(
        text = text,
        color = if (selected) Color.Black else Color.White,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier
            .focusRequester(requester)
            .onPreviewKeyEvent(keyHandler)
            .tvFocusHighlight(shape = RoundedCornerShape(20.dp), focusedColor = Color.White)
            .background(if (selected) GoldPrimary else Color.White.copy(alpha = 0.08f), RoundedCornerShape(20.dp))
            .padding(horizontal = 16.dp, vertical = 8.dp)
    )
}

/**
 * keyboardType also serves as the masking switch: Password gets PasswordVisualTransformation, and
 * any other type shows plain text.
 */
@Composable
private fun LoginField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    requester: FocusRequester,
    keyHandler: (androidx.compose.ui.input.key.KeyEvent) -> Boolean,
    keyboardType: KeyboardType = KeyboardType.Text
) {
    // singleLine keeps Enter from inserting a newline, so the field's key handler receives that
    // key instead.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (keyboardType == KeyboardType.Password) PasswordVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        modifier = Modifier.fillMaxWidth().focusRequester(requester).onPreviewKeyEvent(keyHandler),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White,
            unfocusedTextColor = Color.White,
            cursorColor = GoldPrimary,
            focusedBorderColor = GoldPrimary,
            unfocusedBorderColor = GoldBorder.copy(alpha = 0.4f),
            focusedLabelColor = GoldPrimary,
            unfocusedLabelColor = Color.LightGray
        )
    )
}
