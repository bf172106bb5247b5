/*
 * Delegates live-category loading to ContentGateway and returns its result object unchanged.
 */
package com.example.ui.viewmodel

import com.example.data.network.ContentGateway

internal suspend fun loadLiveCats(
    user: String,
    pass: String
): ContentGateway.LiveCategoriesFetchResult = ContentGateway.fetchLiveCategoriesWithExcluded(user, pass)
