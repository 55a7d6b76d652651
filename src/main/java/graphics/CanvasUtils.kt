@file:JvmName("CanvasUtils")

package graphics

import android.graphics.Canvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.Canvas as m_2

@PublishedApi
internal val sharedCanvas = Canvas()

/**
 * Throws ClassCastException when the receiver is not an AndroidCanvas.
 */
@PublishedApi
internal inline fun m_2.nativeCanvas(): Canvas =
    this.nativeCanvas
