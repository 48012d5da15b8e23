package com.syvinor.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.WindowManagerGlobal
import com.syvinor.shake.R
import com.syvinor.shake.internal.ServiceLocator
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.lang.reflect.Modifier

/**
 * Runs the example host as a device would: the app starts the library, the activity resumes and
 * the library's bubble attaches. Writes target/example-screen.png of what the screen shows (drawn
 * only with -Drobolectric.graphicsMode=NATIVE, see the README) and prints the components the start
 * registered.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class, qualifiers = "w360dp-h640dp-xhdpi")
class ExampleHostTest {

    @Test
    fun startRegistersTheLibraryAndTheBubbleShowsOnTheActivity() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val registered = ServiceLocator::class.java.methods
            .filter { Modifier.isStatic(it.modifiers) && it.name.startsWith("get") && it.parameterCount == 0 }
            .filter { it.invoke(null) != null }
            .map { it.name.removePrefix("get") }
            .sorted()
        println("Registered components: " + registered.joinToString())
        assertTrue(registered.containsAll(listOf("ThemeLoader", "ViewModelStore", "ReportUploader", "PrivacyFilter", "ReportSubmitter", "ChatArguments")))

        val global = WindowManagerGlobal.getInstance()
        val roots = global.viewRootNames.map { global.getRootView(it) }
        assertNotNull("the bubble is on the activity's window", roots.firstNotNullOfOrNull { it.findViewById<View>(R.id.image_report_button) })

        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The activity's window first, then the others (the bubble) where the window manager puts them.
        (listOf(screen) + roots.filter { it !== screen }).forEach { root ->
            val params = root.layoutParams as WindowManager.LayoutParams
            val place = Rect()
            Gravity.apply(params.gravity, root.width, root.height, Rect(0, 0, screen.width, screen.height), params.x, params.y, place)
            canvas.save()
            canvas.translate(place.left.toFloat(), place.top.toFloat())
            root.draw(canvas)
            canvas.restore()
        }
        val png = File("target/example-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to " + png.absolutePath)
    }
}
