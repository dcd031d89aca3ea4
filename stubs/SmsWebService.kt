// Stand-in for the SMS web service that Phone texts its code through (tsmshttp.php), which can't be
// reached from here. It listens on 127.0.0.1 and is reached as the JVM's HTTP proxy (http.proxyHost,
// http.proxyPort), so Phone's URL stays as it is. It takes the text to send (to, message), keeps it in
// texts and prints it, and answers as Phone reads it: the text's number from 1 up when it was taken,
// "0" when there is no number or no message.
package stubs

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class SmsWebService : AutoCloseable {
    val texts = CopyOnWriteArrayList<Pair<String, String>>()
    private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    val port: Int get() = server.localPort

    init {
        thread(isDaemon = true) {
            while (!server.isClosed) runCatching { server.accept().use(::serve) }
        }
    }

    private fun serve(socket: Socket) {
        val request = BufferedReader(InputStreamReader(socket.getInputStream(), Charsets.UTF_8))
        val requestLine = request.readLine() ?: return
        while (!request.readLine().isNullOrEmpty()) { /* headers */ }
        // the message comes with its spaces raw: the query runs up to the request line's " HTTP/"
        val query = requestLine.substringAfter('?', "").substringBeforeLast(" HTTP/")
        val params = query.split('&').associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val to = params["to"].orEmpty()
        val message = params["message"].orEmpty()
        val answer = if (to.isBlank() || message.isBlank()) "0" else {
            texts += to to message
            println("SMS to $to: $message")
            texts.size.toString()
        }
        val body = answer.toByteArray()
        socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: ${body.size}\r\nConnection: close\r\n\r\n".toByteArray() + body)
    }

    override fun close() = server.close()
}
