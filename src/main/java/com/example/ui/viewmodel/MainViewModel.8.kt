package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.example.data.database.ContinueWatching
import com.example.data.database.Favorite
import com.example.data.model.Category
import com.example.data.model.Movie
import com.example.data.model.sortMoviesBy2026Priority
import kotlinx.coroutines.flow.StateFlow

// Holds the state flows the view model reads from and the function that filters the
// movie list by category, favourites, continue-watching entries and search text.
class MainViewModel(
    application: Application
) : AndroidViewModel(application) {

    // Content flows
    val movies: StateFlow<List<Movie>>
    val allCategories: StateFlow<List<Category>>
    val favoritesList: StateFlow<List<Favorite>>
    val continueWatchingList: StateFlow<List<ContinueWatching>>

    // Filtered lists
    private fun filterMoviesInternal(
        movies: List<Movie>,
        allCategories: List<Category>,
        favoritesList: List<Favorite>,
        continueWatchingList: List<ContinueWatching>,
        selectedCategoryId: String,
        searchQuery: String
    ): List<Movie> {
        // Keeps the first of any categories sharing a trimmed id.
        val movieCategories = allCategories.filter {
            it.type == "movies"
        }.distinctBy { it.id.trim() }

        // Resume records of type movie or vod, deduplicated by id (by lowercased title when id is
        // blank) and ordered by descending timestamp. Catalogue movies are matched by trimmed,
        // lowercased title and win over synthesized entries; the result follows that record order.
        val movieResumeList = continueWatchingList.filter {
            it.type.equals("movie", ignoreCase = true) || it.type.equals("vod", ignoreCase = true)
        }.distinctBy { it.id.ifBlank { it.title.trim().lowercase() } }.sortedByDescending { it.timestamp }.let { resumeMovies ->
            val resumeTitles = resumeMovies.map { it.title.trim().lowercase() }.toSet()

            // 1. Existing movies in the list
            val existingResume = movies.filter { m ->
                resumeTitles.contains(m.title.trim().lowercase())
            }.distinctBy { it.title.trim().lowercase() }

            // 2. Synthesized movies from resume records
            val synthesizedResume = resumeMovies.filter { r ->
                existingResume.none { it.title.equals(r.title, ignoreCase = true) }
            }.map { r ->
                Movie(
                    id = if (r.id.isBlank()) r.streamUrl else r.id,
                    title = r.title,
                    posterUrl = r.posterUrl,
                    rating = "4.8",
                    url = r.streamUrl
                )
            }.distinctBy { it.title.trim().lowercase() }

            // 3. Combine, keeping the order of the resume records
            (existingResume + synthesizedResume).distinctBy { it.title.trim().lowercase() }
                .sortedBy { m ->
                    resumeMovies.indexOfFirst { it.title.equals(m.title, ignoreCase = true) }.let { idx ->
                        if (idx == -1) Int.MAX_VALUE else idx
                    }
                }
        }

        // Favourites are matched by title the same way, but catalogue order is kept, then
        // synthesized entries. Those use the title as id, so the final dedup falls back to title
        // only for blank catalogue ids.
        val moviesFavorisList = favoritesList.filter {
            it.type.equals("movie", ignoreCase = true) || it.type.equals("vod", ignoreCase = true)
        }.let { favMovies ->
            val favTitles = favMovies.map { it.title.trim().lowercase() }.toSet()

            // 1. Existing movies
            val existingFav = movies.filter { m ->
                favTitles.contains(m.title.trim().lowercase())
            }

            // 2. Synthesized movies
            val synthesizedFav = favMovies.filter { f ->
                existingFav.none { it.title.equals(f.title, ignoreCase = true) }
            }.map { f ->
                Movie(
                    id = f.title,
                    title = f.title,
                    posterUrl = f.imageUrl,
                    rating = f.rating ?: "4.8",
                    url = f.streamUrl ?: ""
                )
            }

            (existingFav + synthesizedFav).distinctBy { it.id.ifBlank { it.title } }
        }

        // Reserved ids are compared trimmed and case-insensitively; blank, "ALL", "tous" or "0"
        // give the unfiltered list.
        val filteredByCategory = if (selectedCategoryId.trim().equals("RESUME", ignoreCase = true) || selectedCategoryId.trim().equals("continue_watching", ignoreCase = true)) {
            movieResumeList
        } else if (selectedCategoryId.trim().equals("FAVORITE", ignoreCase = true) || selectedCategoryId.trim().equals("favoris", ignoreCase = true)) {
            moviesFavorisList
        } else if (selectedCategoryId.isNotBlank() && !selectedCategoryId.trim().equals("ALL", ignoreCase = true) && !selectedCategoryId.trim().equals("tous", ignoreCase = true) && selectedCategoryId.trim() != "0") {
            // The selection may be an id, remote id or name. With no match, targetRemId and
            // targetName stay empty and only id comparisons apply.
            val targetCategory = movieCategories.firstOrNull {
                val sCatId = selectedCategoryId.trim()

                it.id.equals(sCatId, ignoreCase = true) || it.remote_category_id.equals(sCatId, ignoreCase = true) || it.name.equals(sCatId, ignoreCase = true)
            }

            val targetId = selectedCategoryId.trim().lowercase()
            val targetRemId = targetCategory?.remote_category_id?.trim()?.lowercase() ?: ""
            val targetClean = selectedCategoryId.trim().removePrefix("vod_").removePrefix("movies_").trim().lowercase()

            val targetName = targetCategory?.name?.trim()?.lowercase() ?: ""

            movies.filter { item ->
                val mCatId = item.category_id.trim().lowercase()
                val mClean = mCatId.removePrefix("vod_").removePrefix("movies_").trim()

                // Matches on the raw id, the id without "vod_"/"movies_", the resolved remote id,
                // or the category name. Example: selecting "vod_12" matches category_id
                // "movies_12", since both clean to "12".
                val matchExact = mCatId == targetId || mClean == targetClean || (targetRemId.isNotBlank() && (mCatId == targetRemId || mClean == targetRemId)) || (targetName.isNotBlank() && mCatId == targetName)

                if (matchExact) true
                else {
                    // Comma-separated ids match when any part cleans to the target or equals the
                    // remote id; name matching is not applied to parts.
                    if (mCatId.contains(",")) {
                        val catParts = mCatId.split(",").map { it.trim().removePrefix("vod_").removePrefix("movies_") }
                        catParts.any { it == targetClean || (targetRemId.isNotBlank() && it == targetRemId) }
                    } else {
                        false
                    }
                }
            }
        } else {
            movies
        }

        val filteredBySearch = if (searchQuery.isBlank()) {
            filteredByCategory
        } else {
            val trimmedQuery = searchQuery.trim()
            // Search only narrows the category result.
            filteredByCategory.filter { it.title.contains(trimmedQuery, ignoreCase = true) }
        }

        return sortMoviesBy2026Priority(filteredBySearch)
    }
}
