/*
 * Collects an 11-digit mobile number starting with "09", makes a random six-digit code and asks an
 * SMS web service over HTTP to text it to that number. The get-code button resets the shared
 * verificationCode and codeReceivedCompletely state, then a coroutine on lifecycleScope calls
 * httpGet, which runs on the IO dispatcher and turns any IOException into "0". Any other reply
 * marks the code as sent. The verify button compares input only once that flag is "true", then
 * saves the number to filesDir/MOB/Records.txt and opens Web with it as the "mobile" extra.
 */
package ir.sylalor.naaranj1

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom
import kotlin.random.asKotlinRandom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class Phone : AppCompatActivity() {

    /**
     * Set only in the get-code handler and read only after the flag below becomes "true", which
     * happens after it is set, so it is never read uninitialized.
     */
    private lateinit var verificationCode : String
    /**
     * Holds "true" or "false" as text; checkNetworkConnection also puts it back to "false"
     * whenever there is no connection.
     */
    var codeReceivedCompletely: String = "false"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone)
        supportActionBar?.hide()


        val btnGetCode = findViewById<Button>(R.id.btn_getCode)
        val btnVerify = findViewById<Button>(R.id.btn_cde_verify)
        val verifyNumText = findViewById<EditText>(R.id.verify_number)

        val phoneNumText = findViewById<EditText>(R.id.phone_num)
        btnGetCode.setOnClickListener {
            // For example "09123456789" passes, while "9123456789" fails because it has only ten
            // characters.
            if (phoneNumText.text.isNotBlank() && phoneNumText.text.length == 11 && phoneNumText.text.startsWith("09")) {
                codeReceivedCompletely = "false"     //make it false for next use
                verificationCode = "0"                 //make it zero for next use
                val mobileNumText =
                    phoneNumText.text //number that will be send the verification code
                val rand = SecureRandom().asKotlinRandom()
                // The upper bound is exclusive, so the code falls in 100000..999998 and always has
                // six digits.
                val mobileKey = rand.nextInt(100000, 999999)
                verificationCode = mobileKey.toString()
                if (checkNetworkConnection()) {
                    lifecycleScope.launch {
                        val smsWebserviceResponseCode: String = httpGet("http://tsms.ir/url/tsmshttp.php?from=YOUR_SENDER_NUMBER&to=${mobileNumText}&username=YOUR_USERNAME&password=YOUR_PASSWORD&message=کد ورود به برنامه:$mobileKey")
                        // Only "0" keeps the flag false, whether it came from an IOException or
                        // from a body that is exactly "0"; any other body, even an empty one,
                        // counts as sent.
                        if(smsWebserviceResponseCode != "0")
                            codeReceivedCompletely = "true"
                    }
                }
            }
            else{
                Toast.makeText(
                    this,
                    "شماره موبایلتان را با دقت وارد نمایید!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        btnVerify.setOnClickListener {
            val verifyNum = verifyNumText.text.toString()
            val toWeb = Intent(this, Web::class.java)
            // Tapping verify before the request coroutine finishes lands here and shows the prompt
            // toast.
            if(codeReceivedCompletely == "true") {
                if (verifyNum == verificationCode) {
                    // The file is overwritten each time, so it only ever holds the latest verified
                    // number.
                    writeFileOnInternalStorage(this, phoneNumText.text.toString())
                    toWeb.putExtra("mobile", phoneNumText.text.toString())
                    startActivity(toWeb)
                } else {
                    Toast.makeText(
                        this,
                        "کد دریافتی را دوباره وارد نمایید!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            else{
                Toast.makeText(
                    this,
                    "لطفا ابتدا کد دریافتی را وارد نمایید",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun writeFileOnInternalStorage(context: Phone, sBody: String) {
        val dir = File(context.filesDir, "MOB")

        try {
            dir.mkdirs()
        } catch (e: FileAlreadyExistsException) {
            // directory is already there; the file is written below anyway
        } finally {
            // This runs whether or not mkdirs succeeds; a failure to open or write shows a toast
            // instead of crashing.
            try {
                FileOutputStream(File(dir, "Records.txt")).use {
                    it.write(sBody.toByteArray())
                }
            } catch (e: Exception) {
                Toast.makeText(
                    context,
                    "مشکلی بوجود آمده است",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
    private fun checkNetworkConnection(): Boolean{
        val connMgr =
            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        var connected:Boolean = false
        // This is null when there is no default network, which counts as not connected.
        val networkInfo = connMgr.activeNetworkInfo
        if(networkInfo != null && networkInfo.isConnected )
            connected = true
        if (!connected) codeReceivedCompletely = "false"
        return connected
    }

    suspend fun httpGet(myURL: String):String{
        return withContext(Dispatchers.IO){
            val url = URL(myURL)
            val conn: HttpURLConnection = url.openConnection() as HttpURLConnection
            try {
                conn.connect()
                // For an HTTP error status, reading inputStream raises IOException, so that case
                // also returns "0".
                convertInputStreamToString(conn.inputStream)
            } catch (e: IOException) {
                "0"
            } finally {
                conn.disconnect()
            }
        }
    }

    fun convertInputStreamToString(inputStream: InputStream): String {
        var inputString:String? = ""
        // Lines are joined without separators, so a body of "a\nb" becomes "ab", and bytes are
        // decoded with the platform default charset.
        var bufferedReader = BufferedReader(InputStreamReader(inputStream))
        inputString = bufferedReader.readLine();
        var result = ""

        while (inputString != null) {
            result += inputString;
            inputString = bufferedReader.readLine();
        }
        inputStream.close();
        return result;
    }
}
