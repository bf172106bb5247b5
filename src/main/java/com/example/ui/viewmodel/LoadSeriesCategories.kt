/*
 * Sends the credentials to ContentGateway.fetchSeriesCategories and returns its result unchanged.
 */
package com.example.ui.viewmodel

import com.example.data.network.ContentGateway

suspend fun MainViewModel.loadSeriesCategories(user: String, pass: String) =
    ContentGateway.fetchSeriesCategories(user, pass)
