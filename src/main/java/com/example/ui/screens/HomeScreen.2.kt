package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.example.data.model.AppConfig

/**
 * Reading value inside a composable subscribes that composable to the state, so it recomposes
 * whenever the value changes. Every read and get helper in this file works this way.
 */
private fun readSavedUser(savedUserDelegate: State<String>): String {
        return savedUserDelegate.value
    }
private fun readSavedExpDate(savedExpDateDelegate: State<String>): String {
        return savedExpDateDelegate.value
    }
private fun readFormattedExpDate(formattedExpDateDelegate: State<String>): String {
        return formattedExpDateDelegate.value
    }
fun readLang(langDelegate: State<String>): String {
        return langDelegate.value
    }
fun readAppConfig(appConfigDelegate: State<AppConfig>): AppConfig {
        return appConfigDelegate.value
    }
private fun readHasUnreadNotification(hasUnreadNotificationDelegate: State<Boolean>): Boolean {
        return hasUnreadNotificationDelegate.value
    }
fun readIsKidsModeEnabled(isKidsModeEnabledDelegate: State<Boolean>): Boolean {
        return isKidsModeEnabledDelegate.value
    }
private fun readKidsModePin(kidsModePinDelegate: State<String>): String {
        return kidsModePinDelegate.value
    }
fun readAllowedKidsSections(allowedKidsSectionsDelegate: State<Set<String>>): Set<String> {
        return allowedKidsSectionsDelegate.value
    }
private fun getShowKidsSettingsDialog(showKidsSettingsDialogDelegate: MutableState<Boolean>): Boolean {
        return showKidsSettingsDialogDelegate.value
    }
/**
 * Writing value notifies every reader. For a state made by mutableStateOf with its default policy,
 * writing a value equal to the current one does not trigger recomposition.
 */
private fun setShowKidsSettingsDialog(showKidsSettingsDialogDelegate: MutableState<Boolean>, value: Boolean) {
        showKidsSettingsDialogDelegate.value = value
    }
private fun getShowKidsVerifyForConfig(showKidsVerifyForConfigDelegate: MutableState<Boolean>): Boolean {
        return showKidsVerifyForConfigDelegate.value
    }
private fun setShowKidsVerifyForConfig(showKidsVerifyForConfigDelegate: MutableState<Boolean>, value: Boolean) {
        showKidsVerifyForConfigDelegate.value = value
    }
private fun getShowSubscriptionDialog(showSubscriptionDialogDelegate: MutableState<Boolean>): Boolean {
        return showSubscriptionDialogDelegate.value
    }
private fun setShowSubscriptionDialog(showSubscriptionDialogDelegate: MutableState<Boolean>, value: Boolean) {
        showSubscriptionDialogDelegate.value = value
    }
private fun getShowLanguageDialog(showLanguageDialogDelegate: MutableState<Boolean>): Boolean {
        return showLanguageDialogDelegate.value
    }
private fun setShowLanguageDialog(showLanguageDialogDelegate: MutableState<Boolean>, value: Boolean) {
        showLanguageDialogDelegate.value = value
    }
private fun getShowLogoutConfirmDialog(showLogoutConfirmDialogDelegate: MutableState<Boolean>): Boolean {
        return showLogoutConfirmDialogDelegate.value
    }
private fun setShowLogoutConfirmDialog(showLogoutConfirmDialogDelegate: MutableState<Boolean>, value: Boolean) {
        showLogoutConfirmDialogDelegate.value = value
    }
private fun getShowExitConfirmDialog(showExitConfirmDialogDelegate: MutableState<Boolean>): Boolean {
        return showExitConfirmDialogDelegate.value
    }
private fun setShowExitConfirmDialog(showExitConfirmDialogDelegate: MutableState<Boolean>, value: Boolean) {
        showExitConfirmDialogDelegate.value = value
    }
/**
 * Each call returns a new state set to false. Inside a composable it must be wrapped in remember,
 * or the flag resets to false on every recomposition.
 */
fun newHiddenFlagState(): MutableState<Boolean> = mutableStateOf(false)
private fun getShowManualUpdateDialog(showManualUpdateDialogDelegate: MutableState<Boolean>): Boolean {
        return showManualUpdateDialogDelegate.value
    }
private fun setShowManualUpdateDialog(showManualUpdateDialogDelegate: MutableState<Boolean>, value: Boolean) {
        showManualUpdateDialogDelegate.value = value
    }
private fun readIsAutoUpdating(isAutoUpdatingDelegate: State<Boolean>): Boolean {
        return isAutoUpdatingDelegate.value
    }
/**
 * The value is returned exactly as stored; no range is enforced here.
 */
private fun readAutoUpdateProgress(autoUpdateProgressDelegate: State<Int>): Int {
        return autoUpdateProgressDelegate.value
    }
/**
 * This only ever sets the exit flag to true. Closing the dialog needs a separate write of false
 * through setShowExitConfirmDialog.
 */
fun showExitConfirmDialogOnConfirm(showExitConfirmDialogDelegate: MutableState<Boolean>) {
        setShowExitConfirmDialog(showExitConfirmDialogDelegate, true)
    }
private fun getCurrentTime(currentTimeDelegate: MutableState<String>): String {
        return currentTimeDelegate.value
    }
private fun setCurrentTime(currentTimeDelegate: MutableState<String>, value: String) {
        currentTimeDelegate.value = value
    }
private fun getCurrentDate(currentDateDelegate: MutableState<String>): String {
        return currentDateDelegate.value
    }
private fun setCurrentDate(currentDateDelegate: MutableState<String>, value: String) {
        currentDateDelegate.value = value
    }
private fun readLastFocusedCategory(lastFocusedCategoryDelegate: State<String>): String {
        return lastFocusedCategoryDelegate.value
    }
/**
 * Starts false, so first-launch focus counts as not done until setIsFirstLaunchFocusDone stores
 * true. As with newHiddenFlagState, it must be kept in remember to last across recompositions.
 */
fun newLaunchFlagState(): MutableState<Boolean> = mutableStateOf(false)
private fun getIsFirstLaunchFocusDone(isFirstLaunchFocusDoneDelegate: MutableState<Boolean>): Boolean {
        return isFirstLaunchFocusDoneDelegate.value
    }
private fun setIsFirstLaunchFocusDone(isFirstLaunchFocusDoneDelegate: MutableState<Boolean>, value: Boolean) {
        isFirstLaunchFocusDoneDelegate.value = value
    }
