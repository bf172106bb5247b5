/*
 * Defines reusable Compose UI fragments for the Quran screen: icons, text badges, retry-button
 * content and media-player control icons. Each value is a composable lambda held in a val of a
 * singleton object, so every read returns the same lambda instance, built once when the object is
 * first initialized. Callers pass these lambdas into slots that expect plain content, ColumnScope
 * content or RowScope content. The lambdas keep no state, and none depends on another, so they can
 * be used in any order.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.common.goldPrimary

/**
 * Holds the shared composable lambda constants used by the Quran screen.
 */
object ComposableSingletonsQuranScreenKt {
    /**
     * Because this lambda captures nothing, passing it to a button's icon slot gives that slot the
     * same reference on every recomposition.
     */
    internal val returnHomeIcon: @Composable () -> Unit = { Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "الرجوع للرئيسية", modifier = Modifier.size(20.dp), tint = goldPrimary) }
    /**
     * This draws the same back arrow at the same size and tint as returnHomeIcon. Only its content
     * description differs, so screen readers announce it differently.
     */
    internal val changeReciterIcon: @Composable () -> Unit = { Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "تغيير القارئ", modifier = Modifier.size(20.dp), tint = goldPrimary) }
    /**
     * The ColumnScope receiver means this can only fill a slot that provides a ColumnScope, though
     * the body uses no column-specific modifiers. The 9sp bold text with small padding keeps the
     * badge compact.
     */
    internal val hafsBadge: @Composable (ColumnScope.() -> Unit) = { Text(text = "حفص عن عاصم", modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = IslamicEmerald, fontSize = 9.sp, fontWeight = FontWeight.Bold) }
    /**
     * This is identical to clearStorySearchIcon but is a separate instance. Changing one does not
     * affect the other search field.
     */
    internal val clearSurahSearchIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Close, contentDescription = "مسح", modifier = Modifier.size(13.dp), tint = Color.Gray) }
    internal val clearStorySearchIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Close, contentDescription = "مسح", modifier = Modifier.size(13.dp), tint = Color.Gray) }
    /**
     * The icon's content description is null, so accessibility services skip it and read only the
     * text. spacedBy(6.dp) puts a fixed 6dp gap between the icon and the text.
     */
    internal val prophetsBadge: @Composable (ColumnScope.() -> Unit) = { Row(modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        Icon(Icons.Default.RecordVoiceOver, null, modifier = Modifier.size(16.dp), tint = goldPrimary)
                        Text(
                            text = "53 مقطعاً كاملاً • د. طارق السويدان",
                            color = goldPrimary,
                            fontSize = 11.5.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
}
    /**
     * This has the same layout as prophetsBadge, with a slightly wider horizontal padding, a
     * smaller icon and a different tint and text.
     */
    internal val adkarBadge: @Composable (ColumnScope.() -> Unit) = { Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        Icon(Icons.Default.Favorite, null, modifier = Modifier.size(14.dp), tint = IslamicEmerald)
                        Text(
                            text = "أذكار يومية مباركة",
                            color = IslamicEmerald,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
}
    /**
     * The RowScope receiver places the icon, the 6dp spacer and the label side by side inside a
     * button's row. Removing the Spacer would butt the label against the icon.
     */
    internal val retryButtonContent: @Composable (RowScope.() -> Unit) = { Icon(Icons.Default.Refresh, null, modifier = Modifier.size(16.dp), tint = Color.Black)
                                    Spacer(modifier = Modifier.width(6.dp))
                                    Text(
                                        text = "إعادة المحاولة",
                                        color = Color.Black,
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.Bold
                                    ) }
    /**
     * Skip icons are 19dp while the 10-second seek icons are 18dp, so track jumps read slightly
     * larger than seeks.
     */
    internal val previousIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.SkipPrevious, contentDescription = "السابق", modifier = Modifier.size(19.dp), tint = Color.White) }
    internal val replay10Icon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Replay10, contentDescription = "تأخير 10 ثواني", modifier = Modifier.size(18.dp), tint = Color.White) }
    internal val forward10Icon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Forward10, contentDescription = "تقديم 10 ثواني", modifier = Modifier.size(18.dp), tint = Color.White) }
    internal val nextIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.SkipNext, contentDescription = "التالي", modifier = Modifier.size(19.dp), tint = Color.White) }
    /**
     * This uses a fixed ARGB tint rather than the white of the playback icons, which sets the
     * close action apart from them.
     */
    internal val closePlayerIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Close, contentDescription = "إغلاق المشغل", modifier = Modifier.size(16.dp), tint = Color(0xFFFF5252)) }
}
