/*
 * Suspending MainViewModel extension that returns ContentGateway.fetchSeriesCategories for the
 * given credentials, unchanged.
 */
package com.example.ui.viewmodel

import com.example.data.network.ContentGateway

suspend fun MainViewModel.fetchSeriesCategories(user: String, pass: String) = ContentGateway.fetchSeriesCategories(user, pass)
