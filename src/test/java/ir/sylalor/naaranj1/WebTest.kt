/*
 * Robolectric tests start the Web activity with a mobile extra and inspect its wv_naaranj WebView
 * through Robolectric's WebView shadow. One test checks the loaded URL, JavaScript and the
 * WebViewClient. The other fetches the key listener by reflection and presses back with and
 * without history.
 */
package ir.sylalor.naaranj1

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class WebTest {
    private val web: WebView = Intent(RuntimeEnvironment.getApplication(), Web::class.java)
        .putExtra("mobile", "09123456789")
        .let { Robolectric.buildActivity(Web::class.java, it).setup().get().findViewById(R.id.wv_naaranj) }

    @Test
    fun loadsTheWebAppForTheNumber() {
        assertEquals(
            "https://app.example/insurance/content/presentation/appuser.php?mobile=09123456789",
            shadowOf(web).lastLoadedUrl
        )
        assertTrue(web.settings.javaScriptEnabled)
        assertNotNull(shadowOf(web).webViewClient)
    }

    @Test
    fun backKeyGoesBackOnlyWithHistory() {
        // View has no getter for its OnKeyListener, so the test reads it from Android's internal
        // ListenerInfo holder by field name.
        val listenerInfo = ReflectionHelpers.getField<Any>(web, "mListenerInfo")
        val onKey = ReflectionHelpers.getField<View.OnKeyListener>(listenerInfo, "mOnKeyListener")
        val back = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)
        // When there is no history, the listener returns false and leaves back to the activity.
        assertFalse(onKey.onKey(web, KeyEvent.KEYCODE_BACK, back))
        shadowOf(web).pushEntryToHistory("https://app.example/a")
        shadowOf(web).pushEntryToHistory("https://app.example/b")
        // With two history entries the WebView can go back, so back is consumed and goBack is
        // called exactly once.
        assertTrue(onKey.onKey(web, KeyEvent.KEYCODE_BACK, back))
        assertEquals(1, shadowOf(web).goBackInvocations)
    }
}
