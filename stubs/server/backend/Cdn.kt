/*
 * Part of the backend stand-in (see Backend.kt): the CDN the base info points at
 * (`https://{domain.cache}/{caches[].cdnPath}`, images under `domain.img`). An HTTPS server on the
 * loopback address whose certificate is made at start with the JDK's keytool; the test JVM is made
 * to trust it (default trust store and HttpsURLConnection), so the app's own HTTPS clients reach it.
 * It serves the category CSV built from the store's category tree, and a small PNG for images.
 */
package backend

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.Base64
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

object Cdn {
    /** The port of `domain.cache` / `domain.img` in the seed's appInfo. */
    const val PORT = 18443
    private const val PASSWORD = "cdn-stand-in"

    /** A 1×1 PNG. */
    private val PNG = Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
    )

    private var server: HttpsServer? = null

    /** The category tree as the app reads it: a header, then `id,hierarchy,parentId,name,icon` rows. */
    fun categoryCsv(): String {
        val rows = Backend.store.seed.getAsJsonArray("categories")?.map { it.obj() } ?: emptyList()
        return "id,hierarchy,parentId,name,icon\n" + rows.joinToString("") {
            "${it.get("id").asLong},${it.get("level").asInt},${it.get("parentId").asLong},${it.get("name").asString},${it.get("img")?.asString ?: ""}\n"
        }
    }

    @Synchronized
    fun start() {
        if (server != null) return
        // the certificate lives as long as this JVM
        val dir = File(System.getProperty("java.io.tmpdir"), "cdn-stand-in-" + ProcessHandle.current().pid()).apply { mkdirs(); deleteOnExit() }
        val keyFile = File(dir, "cdn.p12").apply { delete(); deleteOnExit() }
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val proc = ProcessBuilder(
            keytool, "-genkeypair", "-alias", "cdn", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
            "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
            "-keystore", keyFile.path, "-storepass", PASSWORD, "-keypass", PASSWORD
        ).redirectErrorStream(true).start()
        val out = proc.inputStream.readBytes()
        check(proc.waitFor() == 0) { "keytool failed: " + String(out) }

        val keys = KeyStore.getInstance("PKCS12").apply { keyFile.inputStream().use { load(it, PASSWORD.toCharArray()) } }
        // The trust store holds the certificate alone.
        val trust = KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("cdn", keys.getCertificate("cdn"))
        }
        val trustFile = File(dir, "trust.p12").apply { deleteOnExit() }
        trustFile.outputStream().use { trust.store(it, PASSWORD.toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", trustFile.path)
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trust) }
        HttpsURLConnection.setDefaultSSLSocketFactory(
            SSLContext.getInstance("TLS").apply { init(null, tmf.trustManagers, null) }.socketFactory
        )

        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, PASSWORD.toCharArray()) }
        val serverContext = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0).apply {
            httpsConfigurator = HttpsConfigurator(serverContext)
            executor = Executors.newFixedThreadPool(2)
            createContext("/") { ex ->
                val path = ex.requestURI.path
                if (System.getProperty("backend.log") != null) println("cdn: ${ex.requestMethod} $path")
                val (status, type, bytes) = when {
                    path == "/cache/category.csv" -> Triple(200, "text/csv; charset=utf-8", categoryCsv().toByteArray())
                    path.endsWith(".png") || path.endsWith(".jpg") -> Triple(200, "image/png", PNG)
                    else -> Triple(404, "text/plain", "not found".toByteArray())
                }
                ex.responseHeaders.add("Content-Type", type)
                ex.sendResponseHeaders(status, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
            start()
        }
    }
}
