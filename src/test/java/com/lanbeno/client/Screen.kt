package com.lanbeno.client

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * The main screen as the user meets it: MainActivity started as a device starts it, its texts
 * read and its controls used through the Compose semantics tree (the screen's own callbacks),
 * dialogs included.
 */
class Screen : AutoCloseable {
    val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity get() = controller.get()

    init {
        idle()
    }

    /** Ends the activity as leaving the app does. */
    override fun close() {
        if (activity.isDestroyed) return
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        controller.pause().stop().destroy()
        // Compose's UI dispatcher is one per process: work that the app's background threads post to
        // it must run before Robolectric empties the main looper for the next test
        repeat(5) {
            idle()
            Thread.sleep(20)
        }
    }

    /** Runs the main thread's work, frames included (Robolectric's clock moves on 50 ms a step). */
    fun idle() {
        repeat(4) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
    }

    /** The semantics roots: the activity's content first, then the dialogs shown, newest last. */
    fun roots(): List<SemanticsNode> {
        val views = mutableListOf<View>(activity.window.decorView)
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { views += it.window!!.decorView }
        val roots = mutableListOf<SemanticsNode>()
        fun find(view: View) {
            if (view is RootForTest) roots += view.semanticsOwner.unmergedRootSemanticsNode
            else if (view is ViewGroup) (0 until view.childCount).forEach { find(view.getChildAt(it)) }
        }
        views.forEach(::find)
        return roots
    }

    fun nodes(): List<SemanticsNode> {
        val all = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            all += node
            node.children.forEach(::walk)
        }
        roots().forEach(::walk)
        return all
    }

    private fun SemanticsNode.texts(): List<String> =
        (config.getOrNull(SemanticsProperties.Text).orEmpty() + listOfNotNull(config.getOrNull(SemanticsProperties.EditableText))).map(AnnotatedString::text)

    /** Every text on the screen and in its dialogs, in tree order. */
    fun texts(): List<String> = nodes().flatMap { it.texts() }

    fun shows(text: String): Boolean = texts().any { it == text }

    /** Lets the app work (its background tasks, the main thread) until [done], for at most 15 s. */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("waited in vain for $what; the screen shows ${texts()}")
            Thread.sleep(20)
            idle()
        }
    }

    fun waitForText(text: String) = waitFor("\"$text\"") { shows(text) }

    private fun node(text: String): SemanticsNode = nodes().lastOrNull { text in it.texts() } ?: throw AssertionError("no \"$text\" in ${texts()}")

    /** Taps the control that shows [text]. */
    fun click(text: String) {
        var node: SemanticsNode? = node(text)
        while (node != null && SemanticsActions.OnClick !in node.config) node = node.parent
        val action = node?.config?.get(SemanticsActions.OnClick)?.action ?: throw AssertionError("\"$text\" is not clickable")
        action()
        idle()
    }

    /** Types [value] into the text field labelled [label]. */
    fun type(label: String, value: String) {
        var node: SemanticsNode? = node(label)
        while (node != null && SemanticsActions.SetText !in node.config) node = node.parent
        val action = node?.config?.get(SemanticsActions.SetText)?.action ?: throw AssertionError("\"$label\" is not a text field")
        action(AnnotatedString(value))
        idle()
    }

    /** Draws the activity's window, and the dialogs shown over it (centred), into a PNG file. */
    fun png(file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach {
            val dialog = it.window!!.decorView
            canvas.drawColor(0x66000000)
            canvas.save()
            canvas.translate((view.width - dialog.width) / 2f, (view.height - dialog.height) / 2f)
            dialog.draw(canvas)
            canvas.restore()
        }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
