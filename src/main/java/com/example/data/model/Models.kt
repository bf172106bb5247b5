package com.example.data.model

/**
 * Highest Priority Sort for Movies
 * Ensures that 2026 Movies always take the absolute top position (index 0),
 * followed by the latest year first.
 */
fun sortMoviesBy2026Priority(items: List<Movie>): List<Movie> {
    // A title containing "2026" ranks first whatever its year; a null year counts as 0 and sinks
    // below dated movies.
    return items.sortedWith(
        compareByDescending<Movie> { it.year == 2026 || it.title.contains("2026") }
            .thenByDescending { it.year ?: 0 }
    )
}

/**
 * Highest Priority Sort for Series
 * Ensures that 2026 Series always take the absolute top position (index 0),
 * followed by the latest year first.
 */
fun sortSeriesBy2026Priority(items: List<Series>): List<Series> {
    // Same ordering as the movie sort, applied to series.
    return items.sortedWith(
        compareByDescending<Series> { it.year == 2026 || it.title.contains("2026") }
            .thenByDescending { it.year ?: 0 }
    )
}


/**
 * Intelligent Category Sort
 * Keeps "All" categories (e.g. "All channels", "Tous", "Tout", "ALL", or id "0") at the beginning.
 * Then sorts all other Categories:
 * 1. Categories containing "2026" are ranked first.
 * 2. Categories are then sorted by the latest year in their name, descending.
 * 3. Finally, ties are sorted alphabetically by trimmed name.
 */
fun sortCategoriesSmart(categories: List<Category>): List<Category> {
    if (categories.isEmpty()) return emptyList()

    fun Category.isAllCategory(): Boolean {
        val trimmedName = name.trim().lowercase()
        val trimmedId = id.trim().lowercase()
        val trimmedRemoteId = remote_category_id.trim().lowercase()
        // Matching ignores case and surrounding spaces, and any one of id, remote id or name is
        // enough.
        return (trimmedId == "0" || trimmedId == "all" || trimmedId == "tous" ||
                trimmedRemoteId == "0" || trimmedRemoteId == "all" || trimmedRemoteId == "tous" ||
                trimmedName == "tous" || trimmedName == "all" || trimmedName == "tout" ||
                trimmedName == "الكل" || trimmedName == "all channels")
    }

    // Word boundaries reject digits inside longer numbers; only years 1900 to 2099 count.
    val yearRegex = Regex("""\b(19\d{2}|20\d{2})\b""")
    fun extractYear(name: String): Int {
        val matches = yearRegex.findAll(name).toList()
        val years = matches.mapNotNull { it.value.toIntOrNull() }
        // The latest year wins, so "Hits 1999-2024" gives 2024; a name with no year gives 0 and
        // sorts after dated ones.
        return years.maxOrNull() ?: 0
    }

    // Split "All" categories from the rest
    val (allCategories, otherCategories) = categories.partition { it.isAllCategory() }

    // Sort other categories
    val sortedOthers = otherCategories.sortedWith(
        compareByDescending<Category> { it.name.contains("2026") }
            .thenByDescending { extractYear(it.name) }
            .thenBy { it.name.trim() }
    )

    // "All" categories first, then the sorted rest
    return allCategories + sortedOthers
}
