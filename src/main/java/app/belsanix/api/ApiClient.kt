/*
 * Wires an OkHttp client into Retrofit. The bearer interceptor reads the token for every outgoing
 * call. The refresher answers a 401 by calling the same api, saving the new pair and resending.
 * Both hooks go through EscudoApp.instance, so they work only after the Application's onCreate.
 */
package app.belsanix.api

import app.belsanix.EscudoApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one EscudoApi of the app, on the backend's address. Every request carries the stored access
 * token; a 401 with a stored refresh token renews the pair once through auth/refresh and retries.
 */
object ApiClient {

    /**
     * Retrofit needs the trailing slash; the relative paths in EscudoApi resolve against it.
     */
    private const val BASE_URL = "http://127.0.0.1:8000/"

    private val prefs get() = EscudoApp.instance.preferences

    /**
     * Blocks the OkHttp call thread, not the UI, for the first stored token; a null or empty token
     * sends no header.
     */
    private val bearer = Interceptor { chain ->
        val token = runBlocking { prefs.authToken.first() }
        val request = chain.request().newBuilder()
        if (!token.isNullOrEmpty()) request.header("Authorization", "Bearer $token")
        chain.proceed(request.build())
    }

    private val refresher = object : Authenticator {
        override fun authenticate(route: Route?, response: Response): Request? {
            // Once per request, and never for the refresh call itself.
            if (response.priorResponse != null || response.request.url.encodedPath.endsWith("auth/refresh")) return null
            return runBlocking {
                // Without a refresh token, returning null hands the 401 back to the caller.
                val refresh = prefs.refreshToken.first() ?: return@runBlocking null
                // A failed refresh has a null body, so the original 401 stands.
                val tokens = api.refresh(RefreshRequest(refresh)).body() ?: return@runBlocking null
                // saveAuth takes the whole session, so the stored name, email and id are written
                // back unchanged next to the new tokens.
                prefs.saveAuth(
                    tokens.accessToken, tokens.refreshToken,
                    prefs.userName.first() ?: "", prefs.userEmail.first() ?: "", prefs.userId.first() ?: 0
                )
                response.request.newBuilder().header("Authorization", "Bearer ${tokens.accessToken}").build()
            }
        }
    }

    val api: EscudoApi by lazy {
        val client = OkHttpClient.Builder().addInterceptor(bearer).authenticator(refresher).build()
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(EscudoApi::class.java)
    }

    /** The server's verdict on a bare domain, as the VPN asks it; null when the call fails. */
    suspend fun quickCheck(domain: String): CheckResponse? {
        val resp = api.checkUrl(CheckRequest(domain, "vpn"))
        return if (resp.isSuccessful) resp.body() else null
    }
}
