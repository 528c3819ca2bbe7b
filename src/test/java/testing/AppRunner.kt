package testing

import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.widget.EditText
import android.view.View
import android.view.ViewGroup
import com.google.android.material.chip.Chip
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The start command (`mvn -Pstart test`): runs the app from its launcher intent against the backend
 * stand-in, follows the screens it opens and, for each, prints its texts and writes a PNG. Where a
 * screen waits for the user (the onboarding), it plays the user: picks the first offered choice
 * and taps "next".
 */
@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppRunner {
    private val out = File("target/screens").apply { mkdirs() }
    private var count = 0

    @Test
    fun run() {
        AppHost.device()
        var controller = AppHost.launch()
        while (count < 20) {
            val activity = controller.get()
            AppHost.waitFor(3_000) { false }
            show(activity)
            controller = AppHost.follow(activity, 20_000) ?: next(activity) ?: break
        }
        AppHost.backend.requests().forEach { println("backend: $it") }
    }

    /** The user's step on a screen that waits for one: a choice where none is made, then "next" (or "later" when "next" stays). */
    private fun next(activity: Activity): org.robolectric.android.controller.ActivityController<Activity>? {
        val root = activity.window.decorView
        fun button(name: String) = root.findViewById<View>(activity.resources.getIdentifier(name, "id", activity.packageName))?.takeIf { it.isShown }
        val next = button("onboarding_next") ?: return null
        val choices = find(root)
        if (choices.none { it.isSelected || it.isChecked }) choices.firstOrNull()?.performClick()
        AppHost.waitFor(1_000) { false }
        // A form (the login page) is skipped with "later"; every other page goes on with "next".
        if (forms(root).any { it.getGlobalVisibleRect(Rect()) }) button("onboarding_later")?.performClick() else next.performClick()
        show(activity)
        return AppHost.follow(activity, 5_000) ?: if (count < 20) next(activity) else null
    }

    private fun forms(view: View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { forms(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun find(view: View): List<Chip> = when (view) {
        is Chip -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { find(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun show(activity: Activity) {
        val dialog = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && owner(it) === activity }
        val root: View = dialog?.window?.decorView ?: activity.window.decorView
        val name = "%02d-%s".format(++count, activity.javaClass.simpleName)
        println("== $name: " + AppHost.texts(root).joinToString(" | "))
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun owner(dialog: Dialog): Any? {
        var context = dialog.context
        while (context is ContextWrapper && context !is Activity) context = context.baseContext
        return context
    }
}
