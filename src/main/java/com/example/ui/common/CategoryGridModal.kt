/*
 * Runs entirely on local state: the typed query filters categories into shown, the first shown
 * item takes D-pad focus once on open, and each item's own interaction source drives its focus
 * styling. The caller owns both the open state and the selection; this composable only reads
 * selectedCategoryId and reports choices and dismissal through its callbacks.
 */
package com.example.ui.common

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.Category
import com.example.ui.common.ComposableSingletonsCategoryGridModalKt.searchIcon
import com.example.ui.common.ComposableSingletonsCategoryGridModalKt.closeIcon

/**
 * Full-screen category picker drawn over the screen that opens it: a grid of [categories], narrowed
 * by name through its search box. Picking one only reports its id through onSelect, so the picker
 * stays open; the close button and Back call onDismiss.
 */
@Composable
fun CategoryGridModal(
    title: String,
    categories: List<Category>,
    selectedCategoryId: String,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit,
    lang: String
) {
    var query by remember { mutableStateOf("") }
    // Recomputed only when categories or query change; surrounding spaces in the query are
    // ignored, and an empty query matches every name.
    val shown = remember(categories, query) { categories.filter { it.name.contains(query.trim(), ignoreCase = true) } }
    // Attached to whichever item is first in shown, so after filtering it points at the first
    // match, not at the first category overall.
    val firstCategory = remember { FocusRequester() }
    // Registered after the app's root handler, so Back closes this picker instead of navigating
    // the screen below.
    BackHandler(onBack = onDismiss)
    // The D-pad starts on the first category rather than on the screen behind
    LaunchedEffect(Unit) {
        // requestFocus throws when no item holds the requester, as when categories is empty, and
        // the catch keeps that from crashing. The effect runs once, so typing never pulls focus
        // off the search box.
        try {
            firstCategory.requestFocus()
        } catch (_: Exception) {}
    }

    // The empty pointerInput makes the overlay a hit target, so taps anywhere on it stop here
    // instead of reaching the screen behind.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.85f))
            .pointerInput(Unit) {}
            .padding(24.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(16.dp))
                .background(SurfaceGray)
                .border(1.dp, GoldBorder.copy(alpha = 0.4f), RoundedCornerShape(16.dp))
                .padding(16.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // weight(1f) lets the title take the space left after the fixed 260 dp search box
                // and the close button.
                Text(title, color = GoldPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.width(260.dp).height(50.dp),
                    singleLine = true,
                    leadingIcon = searchIcon,
                    placeholder = { Text(Locales.string("search", lang), color = Color.LightGray, fontSize = 13.sp) },
                    textStyle = TextStyle(color = Color.White, fontSize = 14.sp),
                    shape = RoundedCornerShape(22.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = GoldPrimary,
                        unfocusedBorderColor = GoldBorder.copy(alpha = 0.4f),
                        cursorColor = GoldPrimary
                    )
                )
                IconButton(
                    onClick = onDismiss,
                    modifier = Modifier.tvFocusHighlight(RoundedCornerShape(20.dp), 2.dp, GoldPrimary, focusable = false),
                    content = closeIcon
                )
            }
            // Adaptive(170.dp) fits as many columns of at least 170 dp as the width allows; for
            // example, a 900 dp wide grid with 10 dp spacing gets five.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(170.dp),
                modifier = Modifier.fillMaxSize().padding(top = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Keys are the prefixed ids, so each item keeps its remembered interaction source
                // while the filter changes the list.
                itemsIndexed(shown, key = { _, c -> c.id }) { index, category ->
                    val selected = selectedCategoryId == category.id || selectedCategoryId == category.remote_category_id
                    val interactionSource = remember { MutableInteractionSource() }
                    val isFocused by interactionSource.collectIsFocusedAsState()
                    Box(
                        modifier = Modifier
                            .height(48.dp)
                            .then(if (index == 0) Modifier.focusRequester(firstCategory) else Modifier)
                            .clip(RoundedCornerShape(10.dp))
                            .background(if (selected) GoldPrimary else CarbonBlack)
                            .border(if (isFocused) 2.5.dp else 1.dp, if (isFocused) GoldPrimary else GoldBorder.copy(alpha = 0.3f), RoundedCornerShape(10.dp))
                            .tvClickable(interactionSource) { onSelect(category.id) }
                            .padding(horizontal = 10.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // Selection wins over focus for the text color, since black text sits on
                        // the gold selected background; long names wrap to at most two lines in
                        // the 48 dp cell.
                        Text(
                            text = category.name,
                            color = if (selected) Color.Black else if (isFocused) GoldPrimary else Color.White,
                            fontSize = 13.sp,
                            fontWeight = if (selected || isFocused) FontWeight.Bold else FontWeight.Medium,
                            maxLines = 2
                        )
                    }
                }
            }
        }
    }
}
