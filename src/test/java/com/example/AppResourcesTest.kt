/*
 * Checks under Robolectric that a committed resource id is unchanged and that string, drawable and
 * colour lookups return the app's resources.
 */
package com.example

import android.graphics.drawable.BitmapDrawable
import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's own resources resolve under Robolectric through the committed R ids (pinned by public.xml). */
@RunWith(RobolectricTestRunner::class)
class AppResourcesTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun committedIdsResolveToTheAppsResources() {
        assertEquals(0x7f11001c, R.string.app_name)
        assertEquals("Deenipedia TV", context.getString(R.string.app_name))
        assertTrue(context.getString(R.string.error_expired).contains("expiré"))
        // The cast fails unless the drawable is a bitmap, and a positive width shows it was
        // decoded.
        val background = context.getDrawable(R.drawable.bg_home) as BitmapDrawable
        assertTrue(background.bitmap.width > 0)
        assertTrue(context.getDrawable(R.drawable.tunis_logo_gold) is BitmapDrawable)
        // 0xFF000000 does not fit in Int, so toInt() gives the signed value that getColor returns
        // for opaque black.
        assertEquals(0xFF000000.toInt(), context.getColor(R.color.black))
    }
}
