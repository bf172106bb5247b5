package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.example.data.database.ContinueWatching
import com.example.data.database.Favorite
import com.example.data.model.Category
import com.example.data.model.Series
import com.example.data.model.sortSeriesBy2026Priority

class MainViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Builds the series list for the selected category and search query.
     */
    private fun filterSeriesInternal(
        seriesList: List<Series>,
        allCategories: List<Category>,
        favoritesList: List<Favorite>,
        continueWatchingList: List<ContinueWatching>,
        selectedCategoryId: String,
        searchQuery: String
    ): List<Series> {
        // Only "series" categories are kept. Duplicate trimmed ids keep their first occurrence.
        val seriesCategories = allCategories
            .asSequence()
            .filter { it.type == "series" }
            .distinctBy { it.id.trim() }
            .toList()

        // ⭐ Séries en cours de lecture — issues de continueWatchingList
        val seriesContinueList = continueWatchingList
            .asSequence()
            .filter { it.type.equals("series", ignoreCase = true) }
            .distinctBy { cw ->
                // Clé de dédoublonnage : id si renseigné, sinon seriesTitle normalisé
                // Permet d'afficher CHAQUE série de façon unique
                if (cw.id.isNotBlank()) cw.id
                else (cw.seriesTitle ?: cw.title).trim().lowercase()
            }
            .sortedByDescending { it.timestamp }   // Les plus récentes en premier = priorité
            .toList()

        // Récupération des objets Series depuis :
        // 1. seriesList (si la série y figure)
        // 2. Fallback : construire un objet minimal depuis les données de reprise (titre + affiche + streamUrl)
        val seriesContinueByTitle = seriesContinueList
            .map { (it.seriesTitle ?: it.title).trim().lowercase() }
            .toSet()

        // D'abord chercher dans seriesList (objets complets)
        val seriesContinueFull = seriesList
            .filter { it.title.trim().lowercase() in seriesContinueByTitle }
            .distinctBy { it.title.trim().lowercase() }

        // Pour les séries non trouvées dans seriesList : construire depuis les données de reprise
        val seriesContinueFallback = seriesContinueList
            .filter { cw ->
                val shouldTitle = cw.seriesTitle ?: cw.title
                // A resume entry becomes a minimal Series only when no catalogue series already
                // carries its title, ignoring case.
                seriesContinueFull.none { it.title.equals(shouldTitle, ignoreCase = true) }
            }
            .map { cw ->
                // Construire un Series minimal depuis les données de reprise
                Series(
                    id = cw.id.ifBlank { cw.streamUrl },
                    series_id = cw.id.ifBlank { cw.streamUrl },
                    title = cw.seriesTitle ?: cw.title,
                    cover_url = cw.posterUrl,
                    rating = "4.8",
                    streamUrl = cw.streamUrl
                )
            }
            .distinctBy { it.title.trim().lowercase() }

        // Fusionner : objets complets en priorité + fallback pour les séries absentes
        val seriesResumeList = (seriesContinueFull + seriesContinueFallback)
            .distinctBy { it.title.trim().lowercase() }
            .sortedBy { s -> seriesContinueList.indexOfFirst {
                // Sort key is the position of the first resume entry with this title. The resume
                // list is newest first, so the most recently watched series comes first, and a
                // title with no match goes last.
                val t = (it.seriesTitle ?: it.title)
                t.equals(s.title, ignoreCase = true)
            }.let { if (it == -1) Int.MAX_VALUE else it } }   // tri selon l'ordre de la liste de reprise

        // ⭐ Favoris séries : objets complets depuis seriesList, sinon objets minimaux
        // construits depuis les favoris (titre + image + note).
        val seriesFavoritesDb = favoritesList
            .filter { it.type.equals("series", ignoreCase = true) }

        // D'abord : chercher l'objet Series complet dans seriesList (pour avoir series_id, etc.)
        val seriesFavoritesByTitle = seriesFavoritesDb
            .map { it.title.trim().lowercase() }
            .toSet()

        // Favourites are matched to catalogue series by trimmed, lowercased title. A favourite
        // with no match gets its title as both ids.
        val seriesFavoritesFull = seriesList
            .filter { it.title.trim().lowercase() in seriesFavoritesByTitle }
            .distinctBy { it.title.trim().lowercase() }

        // Ensuite : fallback — construire un objet Series minimal depuis les favoris.
        val seriesFavoritesFallback = seriesFavoritesDb
            .filter { fav -> seriesFavoritesFull.none { it.title.equals(fav.title, ignoreCase = true) } }
            .map { fav ->
                Series(
                    id = fav.title,
                    series_id = fav.title,
                    title = fav.title,
                    cover_url = fav.imageUrl,
                    rating = fav.rating ?: "4.8"
                )
            }
            .distinctBy { it.title.trim().lowercase() }

        // Fusionner : objets complets d'abord, puis fallback pour les séries absentes de seriesList
        val seriesFavorites = (seriesFavoritesFull + seriesFavoritesFallback)
            .distinctBy { it.title.trim().lowercase() }

        val normCatId = selectedCategoryId.trim()
        
        // Branch order matters: the resume and favourite keywords are checked before the generic
        // category match. A blank id, "ALL", "tous" or "0" returns the whole catalogue.
        val filteredByCategory = when {
            normCatId.equals("RESUME", ignoreCase = true) ||
                normCatId.equals("continue_watching", ignoreCase = true) -> seriesResumeList
            normCatId.equals("FAVORITE", ignoreCase = true) ||
                normCatId.equals("favoris", ignoreCase = true) -> seriesFavorites
            normCatId.isNotBlank() && !normCatId.equals("ALL", ignoreCase = true) &&
                !normCatId.equals("tous", ignoreCase = true) && normCatId != "0" -> {
                // matchedCat may be null. The remote id and name targets then stay empty, and the
                // isNotBlank guards below skip them.
                val matchedCat = seriesCategories.find {
                    it.id.equals(normCatId, ignoreCase = true) ||
                        it.remote_category_id.equals(normCatId, ignoreCase = true) ||
                        it.name.equals(normCatId, ignoreCase = true)
                }
                val targetCatId = normCatId.lowercase()
                val targetRemoteId = matchedCat?.remote_category_id?.trim()?.lowercase() ?: ""
                // For example, "series_12" becomes "12", so a series whose category_id is "12" or
                // "series_12" matches.
                val rawIdWithoutPrefix = normCatId.removePrefix("series_").trim().lowercase()
                val targetCatName = matchedCat?.name?.trim()?.lowercase() ?: ""
                
                seriesList.filter { s ->
                    val sCatId = s.category_id.trim().lowercase()
                    val sCatIdWithoutPrefix = sCatId.removePrefix("series_").trim()
                    
                    val matches = sCatId == targetCatId ||
                        sCatIdWithoutPrefix == rawIdWithoutPrefix ||
                        (targetRemoteId.isNotBlank() && (sCatId == targetRemoteId || sCatIdWithoutPrefix == targetRemoteId)) ||
                        (targetCatName.isNotBlank() && sCatId == targetCatName)
                        
                    if (matches) return@filter true
                    
                    // A category_id can list several ids separated by commas. For example,
                    // "series_3, 7" is checked as "3" and "7" against the bare id and the remote
                    // id, but not the category name.
                    if (sCatId.contains(",")) {
                        val ids = sCatId.split(",").map { it.trim().removePrefix("series_") }
                        val matchesMulti = ids.any {
                            it == rawIdWithoutPrefix ||
                                (targetRemoteId.isNotBlank() && it == targetRemoteId)
                        }
                        if (matchesMulti) return@filter true
                    }
                    
                    false
                }
            }
            else -> seriesList
        }
        
        // A blank query keeps the category result. Otherwise the trimmed query is matched as a
        // case-insensitive substring of the title.
        val filteredBySearch = if (searchQuery.isBlank()) {
            filteredByCategory
        } else {
            val query = searchQuery.trim()
            filteredByCategory.filter { it.title.contains(query, ignoreCase = true) }
        }
        
        // Every branch passes through this sort last, including the resume and favourite lists.
        return sortSeriesBy2026Priority(filteredBySearch)
    }

}
