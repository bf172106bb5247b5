/*
 * Suspending MainViewModel extension that returns ContentGateway.fetchVodStreams for the given
 * credentials, unchanged.
 */
package com.example.ui.viewmodel

import com.example.data.network.ContentGateway

suspend fun MainViewModel.fetchVodStreams(user: String, pass: String) = ContentGateway.fetchVodStreams(user, pass)
