package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.Category
import com.example.data.model.LiveChannel
import com.example.data.model.LiveGroup
import com.example.data.network.ContentGateway
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val _liveChannels = MutableStateFlow<List<LiveChannel>>(emptyList())
    private val _liveGroups = MutableStateFlow<List<LiveGroup>>(emptyList())

    // Cache local des catégories live
    private var _cachedLiveCats: List<Category> = emptyList()


    private fun rebuildLiveGroups() {
        val allCh = _liveChannels.value
        val cats = _cachedLiveCats

        // Compter les chaînes par categoryId
        val categoryCounts = mutableMapOf<String, Int>()
        for (ch in allCh) {
            categoryCounts[ch.categoryId] = (categoryCounts[ch.categoryId] ?: 0) + 1
        }

        val favorites = favoritesList.value
        val favTitles = favorites.map { it.title.trim().lowercase() }.toSet()
        val favUrls = favorites.mapNotNull { it.streamUrl?.trim()?.lowercase() }.filter { it.isNotBlank() }.toSet()

        // This uses the same matching rules as the favoris filter in
        // updateFilteredLiveChannelsInternal, so the Favoris count equals the list shown. Match on
        // the trimmed, lowercased name, then the stream URL, then the channel id checked against
        // favorite titles.
        val favCount = allCh.count { ch ->
            val cleanName = ch.name.trim().lowercase()
            val chUrl = ch.streamUrl?.trim()?.lowercase()
            when {
                favTitles.contains(cleanName) -> true
                chUrl != null && favUrls.contains(chUrl) -> true
                else -> favTitles.contains(ch.id.trim().lowercase())
            }
        }

        val groups = mutableListOf<LiveGroup>()
        // "Tous" and "Favoris" always come first and are kept even when their count is 0. Category
        // groups follow in the order of the cached categories.
        groups.add(LiveGroup("tous", "Tous", allCh.size))
        groups.add(LiveGroup("favoris", "Favoris", favCount))

        for (cat in cats) {
            if (!ContentGateway.isLiveCategoryExcluded(cat.name)) {
                // Prefer the non-blank remote id and fall back to the local id. When the two
                // differ, channels tagged with either id are counted together. For example, 3
                // channels tagged "12" and 2 tagged "live_12" give 5.
                val catId = cat.remote_category_id?.takeIf { it.isNotBlank() } ?: cat.id
                val c1 = categoryCounts[catId] ?: 0
                val c2 = if (cat.id != catId) (categoryCounts[cat.id] ?: 0) else 0
                val c = c1 + c2
                // Excluded categories and categories with no channels never get a group.
                if (c > 0) {
                    groups.add(LiveGroup(catId, cat.name, c))
                }
            }
        }

        _liveGroups.value = groups
    }

    private val _liveChannelsByCategory = MutableStateFlow<Map<String, List<LiveChannel>>>(emptyMap())
    private val _selectedLiveCategoryId = MutableStateFlow("tous")
    private val _liveSearchQuery = MutableStateFlow("")
    private val _filteredLiveChannels = MutableStateFlow<List<LiveChannel>>(emptyList())

    fun selectLiveCategory(categoryId: String) {
        val normalized = when {
            categoryId.isBlank() -> "tous"
            // Blank, "all" and "0" map to "tous", and "favorite" maps to "favoris", so the filter
            // only has to recognise the canonical ids.
            categoryId.equals("tous", true) || categoryId.equals("all", true) || categoryId == "0" -> "tous"
            categoryId.equals("favoris", true) || categoryId.equals("favorite", true) -> "favoris"
            else -> categoryId.trim()
        }
        _selectedLiveCategoryId.value = normalized
        updateFilteredLiveChannelsInternal()
    }

    fun searchLiveChannels(query: String) {
        _liveSearchQuery.value = query
        updateFilteredLiveChannelsInternal()
    }

    private fun updateFilteredLiveChannelsInternal() {
        // The filtering runs off the main thread. It reads the category, query and favorites as
        // they are when the coroutine runs, not when it was launched.
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.Default) {
            val allCh = _liveChannels.value
            val catChannels = _liveChannelsByCategory.value
            val catId = _selectedLiveCategoryId.value.trim()
            val query = _liveSearchQuery.value.trim()
            val favorites = favoritesList.value

            val result = when {
                catId.equals("favoris", true) -> {
                    val favTitles = favorites.map { it.title.trim().lowercase() }.toSet()
                    val favUrls = favorites.mapNotNull { it.streamUrl?.trim()?.lowercase() }.filter { it.isNotBlank() }.toSet()
                    allCh.filter { ch ->
                        val cleanName = ch.name.trim().lowercase()
                        val chUrl = ch.streamUrl?.trim()?.lowercase()
                        when {
                            favTitles.contains(cleanName) -> true
                            chUrl != null && favUrls.contains(chUrl) -> true
                            else -> favTitles.contains(ch.id.trim().lowercase())
                        }
                    }
                }
                catId.equals("tous", true) || catId.equals("all", true) || catId == "0" || catId.isBlank() -> allCh
                else -> {
                    // Try the indexed map with the id as given, then without "live_", then with
                    // "live_" added. A missing or empty entry falls back to scanning every
                    // channel, so "live_7" still matches channels tagged "7".
                    val cleanCatId = catId.removePrefix("live_")
                    // Si aucune liste indexée n'est trouvée (ou si elle est vide), filtrer toutes les chaînes par catégorie
                    (catChannels[catId] ?: catChannels[cleanCatId] ?: catChannels["live_$cleanCatId"])
                        ?.takeIf { it.isNotEmpty() } ?: allCh.filter { ch ->
                        val chCatId = ch.categoryId.trim()
                        chCatId.equals(catId, true) || 
                        chCatId.equals(cleanCatId, true) ||
                        chCatId.removePrefix("live_").equals(cleanCatId, true) ||
                        "live_$chCatId".equals(catId, true)
                    }
                }
            }

            // The name is matched without regard to case, but the number is matched as an exact
            // substring.
            val filtered = if (query.isBlank()) result else {
                result.filter { ch -> ch.name.contains(query, true) || ch.number.contains(query) }
            }

            _filteredLiveChannels.value = filtered
        }
    }

    private val _movieSearchQuery = MutableStateFlow("")

    private val _seriesSearchQuery = MutableStateFlow("")


    private val _selectedMovieCategoryId = MutableStateFlow("ALL")

    fun selectMovieCategory(categoryId: String) {
        // Movies use "ALL", "RESUME" and "FAVORITE", unlike the live ids "tous" and "favoris".
        // Series use the same rules, so keep the two mappings aligned.
        val normalizedId = when {
            categoryId.isBlank() || categoryId.equals("ALL", true) || categoryId.equals("tous", true) ||
                categoryId == "0" || categoryId.equals("all", true) || categoryId.equals("CATEGORY_ALL_MODAL", true) -> "ALL"
            categoryId.equals("RESUME", true) || categoryId.equals("continue_watching", true) ||
                categoryId.equals("reprendre", true) -> "RESUME"
            categoryId.equals("FAVORITE", true) || categoryId.equals("favoris", true) -> "FAVORITE"
            else -> categoryId.trim()
        }
        _selectedMovieCategoryId.value = normalizedId
    }

    private val _selectedSeriesCategoryId = MutableStateFlow("ALL")

    fun onMovieSearchQueryChanged(query: String) {
        _movieSearchQuery.value = query
    }

    fun clearMovieSearch() {
        _movieSearchQuery.value = ""
    }


    fun selectSeriesCategory(categoryId: String) {
        val normalizedId = when {
            categoryId.isBlank() || categoryId.equals("ALL", true) || categoryId.equals("tous", true) ||
                categoryId == "0" || categoryId.equals("all", true) || categoryId.equals("CATEGORY_ALL_MODAL", true) -> "ALL"
            categoryId.equals("RESUME", true) || categoryId.equals("continue_watching", true) ||
                categoryId.equals("reprendre", true) -> "RESUME"
            categoryId.equals("FAVORITE", true) || categoryId.equals("favoris", true) -> "FAVORITE"
            else -> categoryId.trim()
        }
        _selectedSeriesCategoryId.value = normalizedId
    }

    fun onSeriesSearchQueryChanged(query: String) {
        _seriesSearchQuery.value = query
    }

    fun clearSeriesSearch() {
        _seriesSearchQuery.value = ""
    }

}
