/*
 * Delegates series-category loading to ContentGateway, passing user and pass straight through.
 */
package com.example.ui.viewmodel

import com.example.data.model.Category
import com.example.data.network.ContentGateway

internal suspend fun loadSeriesCats(user: String, pass: String): List<Category> =
    ContentGateway.fetchSeriesCategories(user, pass)
