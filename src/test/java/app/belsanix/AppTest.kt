/*
 * Each test fills routes before acting. The dispatcher logs every request to seen, then answers
 * from routes or with a JSON 404, and requests() reads seen back for assertions.
 */
package app.belsanix

import android.os.Looper
import androidx.datastore.preferences.core.edit
import app.belsanix.data.dataStore
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.util.Collections
import kotlin.concurrent.thread

/**
 * Base of the tests: a local API server on ApiClient's address that answers each "METHOD /path"
 * from [routes], and a store and database emptied before each test.
 */
abstract class AppTest {

    val app: EscudoApp get() = RuntimeEnvironment.getApplication() as EscudoApp
    val server = MockWebServer()
    val routes = mutableMapOf<String, MockResponse>()
    /**
     * Synchronized because the server's threads add to it while the test thread reads it.
     */
    val seen: MutableList<RecordedRequest> = Collections.synchronizedList(mutableListOf())

    @Before
    fun startServer() {
        server.dispatcher = object : Dispatcher() {
            // also records the request before the lookup, so unmatched requests are logged too.
            override fun dispatch(request: RecordedRequest) =
                routes.also { seen += request }["${request.method} ${request.requestUrl!!.encodedPath}"]
                    ?: json("""{"detail":"Not Found"}""", 404)
        }
        // The fixed loopback port matches ApiClient's BASE_URL; start fails if another server
        // holds it.
        server.start(InetAddress.getByName("127.0.0.1"), 8000)
        runBlocking { app.dataStore.edit { it.clear() } }
        // Room refuses clearAllTables on the main thread, where the test runs, so it runs on
        // another thread and join waits for it.
        thread { app.database.clearAllTables() }.join()
    }

    @After
    fun stopServer() = server.shutdown()

    fun json(body: String, code: Int = 200): MockResponse = MockResponse().setResponseCode(code).setBody(body)

    fun signIn() = runBlocking { app.preferences.saveAuth("access-1", "refresh-1", "Marta", "madre@familia.test", 1) }

    /** Runs the main looper until [done] holds; the API and the store answer on other threads. */
    fun waitUntil(done: () -> Boolean) {
        // At most 200 rounds with 25 ms sleeps, about 5 seconds, before failing.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("condition not reached")
    }

    /** The requests the server got, as "METHOD /path". */
    fun requests(): List<String> = seen.map { "${it.method} ${it.requestUrl!!.encodedPath}" }
}
