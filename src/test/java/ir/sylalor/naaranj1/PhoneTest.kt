/*
 * Robolectric tests drive the Phone activity through its views: they type a number, ask for a
 * code, type the code back and check it. Each test instance builds its own SmsWebService stub and
 * makes it the JVM's HTTP proxy, so the SMS request Phone sends lands in the stub's texts list.
 * The stub is closed after every test. requestCode waits for Phone to finish its request, then
 * reads the single recorded text to get the six-digit code. The other tests cover what may start
 * or be saved only after the right code: a bad number, no network, a wrong or missing code and an
 * unreachable service.
 */
package ir.sylalor.naaranj1

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.SmsWebService

@RunWith(RobolectricTestRunner::class)
class PhoneTest {
    /**
     * The proxy properties are set while the field is initialised, before any test body runs, so
     * the port always belongs to this instance's stub.
     */
    private val sms = SmsWebService().also {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", it.port.toString())
    }

    /**
     * Closing frees the port and ends the stub's accept loop; the unreachable-service test closes
     * it early and closes it here again.
     */
    @After
    fun stopSms() = sms.close()

    private fun start(): Phone {
        // Checking the launch intent proves that Phone is the launcher activity; setup() then runs
        // create, start and resume so the views exist.
        val launch = RuntimeEnvironment.getApplication().packageManager.getLaunchIntentForPackage("ir.sylalor.naaranj1")!!
        assertEquals(Phone::class.java.name, launch.component!!.className)
        return Robolectric.buildActivity(Phone::class.java, launch).setup().get()
    }

    private fun Phone.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Idling the main looper runs the tasks the click posted, so toasts and view changes are
     * visible to the following asserts.
     */
    private fun Phone.click(id: Int) {
        findViewById<Button>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * This polls every 20 ms for up to 10 s until codeReceivedCompletely is "true", idling the
     * looper each time. single() fails unless exactly one text was sent; a message ending in
     * ":123456" gives "123456".
     */
    private fun Phone.requestCode(number: String): String {
        type(R.id.phone_num, number)
        click(R.id.btn_getCode)
        val deadline = System.currentTimeMillis() + 10_000
        while (codeReceivedCompletely != "true" && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val (to, message) = sms.texts.single()
        assertEquals(number, to)
        assertTrue(message, Regex(".*:\\d{6}").matches(message))
        return message.takeLast(6)
    }

    @Test
    fun launcherStartsPhoneWithItsViewsAndNoActionBar() {
        val phone = start()
        for (id in listOf(R.id.phone_num, R.id.btn_getCode, R.id.verify_number, R.id.btn_cde_verify)) {
            assertNotNull(phone.findViewById<View>(id))
        }
        // The !! requires a support action bar to exist, which must be hidden.
        assertFalse(phone.supportActionBar!!.isShowing)
    }

    @Test
    fun textedCodeLetsTheNumberIn() {
        val phone = start()
        // requestCode runs first, and the code it returns is typed into the verification field.
        phone.type(R.id.verify_number, phone.requestCode("09123456789"))
        phone.click(R.id.btn_cde_verify)
        assertEquals("09123456789", File(phone.filesDir, "MOB/Records.txt").readText())
        val started = shadowOf(phone).nextStartedActivity
        assertEquals(Web::class.java.name, started.component!!.className)
        assertEquals("09123456789", started.getStringExtra("mobile"))
    }

    @Test
    fun badNumberOrNoNetworkSendsNothing() {
        val phone = start()
        phone.type(R.id.phone_num, "12345")
        phone.click(R.id.btn_getCode)
        assertEquals("شماره موبایلتان را با دقت وارد نمایید!", ShadowToast.getTextOfLatestToast())
        // With no active network, Phone must not send anything, even for a valid number.
        shadowOf(phone.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        phone.type(R.id.phone_num, "09123456789")
        phone.click(R.id.btn_getCode)
        // Nothing signals that no request happens, so a fixed wait has to do before checking that
        // the stub received no text.
        Thread.sleep(500)
        assertTrue(sms.texts.isEmpty())
    }

    @Test
    fun checkBeforeRequestOrWithWrongCodeStartsNothing() {
        val phone = start()
        // Clicking verify while the code field is still empty must only show a toast.
        phone.click(R.id.btn_cde_verify)
        assertEquals("لطفا ابتدا کد دریافتی را وارد نمایید", ShadowToast.getTextOfLatestToast())
        phone.requestCode("09123456789")
        phone.type(R.id.verify_number, "000000")
        phone.click(R.id.btn_cde_verify)
        assertEquals("کد دریافتی را دوباره وارد نمایید!", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(phone).nextStartedActivity)
        assertFalse(File(phone.filesDir, "MOB/Records.txt").exists())
    }

    @Test
    fun unreachableServiceDoesNotCrashTheApp() {
        val crashes = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        // Uncaught exceptions on the test thread are collected instead of failing at once; the
        // finally block puts the old handler back.
        thread.setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            val phone = start()
            // With the stub closed, the proxy port refuses connections, so Phone's request fails.
            sms.close()
            phone.type(R.id.phone_num, "09123456789")
            phone.click(R.id.btn_getCode)
            Thread.sleep(500)
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            thread.uncaughtExceptionHandler = handler
        }
        // Comparing with an empty list makes a failure print the collected exceptions.
        assertEquals(listOf<Throwable>(), crashes)
    }
}
