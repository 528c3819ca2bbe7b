package testing

import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The start command (`mvn -Pstart test`): runs the app from its launcher intent against the backend
 * stand-in, follows the screens it opens and, for each, prints its texts and writes a PNG. Where a
 * screen waits for the user (the onboarding), AppHost plays the user.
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
            controller = AppHost.follow(activity, 20_000) ?: AppHost.userStep(activity) { show(it) } ?: break
        }
        AppHost.backend.requests().forEach { println("backend: $it") }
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
