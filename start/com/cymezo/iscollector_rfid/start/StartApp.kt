/*
 * The start command (README.md): launches MainActivity under Robolectric with the stand-ins of
 * stubs/, prints the text on the screen and writes a PNG of it, then performs each step of
 * -Dsteps (separated by ";") and does the same after each.
 * Relative -Dtags and -Dscreens paths are read from the project's root, where the README's commands run.
 */
package com.cymezo.iscollector_rfid.start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

private fun fromRoot(path: String) = File(path).let { if (it.isAbsolute) it else File(System.getProperty("root.dir", "."), path) }

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val app = AppRule(System.getProperty("vendor", "chainway"), System.getProperty("tags")?.let { fromRoot(it).readText() } ?: "")

    @Test
    fun start() {
        val out = (System.getProperty("screens")?.let(::fromRoot) ?: File("target/screens")).apply { mkdirs() }
        val steps = System.getProperty("steps", "").split(";").filter { it.isNotBlank() }
        app.settle()
        show(out, 0, "start")
        steps.forEachIndexed { i, step ->
            app.step(step)
            show(out, i + 1, step)
        }
    }

    private fun show(out: File, n: Int, step: String) {
        val png = File(out, "screen-$n.png")
        png.outputStream().use { screenshot().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== $n: $step (${png.absolutePath})")
        print(app.screen())
    }

    /** Draws every window, the activity's first and dialogs centred over it, as the screen shows them. */
    private fun screenshot(): Bitmap {
        val main = app.compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(main.width, main.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>
        app.compose.runOnUiThread {
            for (view in views.filterIsInstance<View>().filter { it.isShown }) {
                if (view !== main) canvas.drawColor(0x66000000)
                canvas.save()
                canvas.translate((main.width - view.width) / 2f, if (view === main) 0f else (main.height - view.height) / 2f)
                view.draw(canvas)
                canvas.restore()
            }
        }
        return bitmap
    }
}
