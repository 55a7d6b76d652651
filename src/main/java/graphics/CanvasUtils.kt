/*
 * Keeps one shared android.graphics.Canvas and, through an inline extension, casts the receiver to
 * AndroidCanvas and returns its a property.
 */
package graphics

import android.graphics.Canvas
import androidx.compose.ui.graphics.AndroidCanvas
import graphics.m_2

@PublishedApi
internal val sharedCanvas = Canvas()

@PublishedApi
internal inline fun m_2.toCanvas(): Canvas =
    (this as AndroidCanvas).a
