/*
 * Declares the backend's HTTP endpoints as Retrofit suspend functions, grouped into auth,
 * dashboard, URL check and alert calls. Each returns a Retrofit Response, so callers check the
 * status and body themselves instead of getting an exception for non-2xx replies. Paths are
 * relative to the Retrofit base URL.
 */
package app.belsanix.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface EscudoApi {

    // ── Auth ──────────────────────────────────────────────

    @POST("auth/register")
    suspend fun register(@Body req: RegisterRequest): Response<TokenResponse>

    @POST("auth/login")
    suspend fun login(@Body req: LoginRequest): Response<TokenResponse>

    @POST("auth/refresh")
    suspend fun refresh(@Body req: RefreshRequest): Response<TokenResponse>

    @GET("auth/me")
    suspend fun getMe(): Response<UserResponse>

    // ── Dashboard ─────────────────────────────────────────

    @GET("dashboard/public")
    suspend fun getPublicStats(): Response<GlobalStats>

    /**
     * The trailing slash is part of the request path, as with alerts/.
     */
    @GET("dashboard/")
    suspend fun getDashboard(): Response<DashboardResponse>

    // ── Check ─────────────────────────────────────────────

    @POST("check/url")
    suspend fun checkUrl(@Body req: CheckRequest): Response<CheckResponse>

    // ── Alerts ────────────────────────────────────────────

    @GET("alerts/")
    suspend fun getAlerts(
        @Query("limit") limit: Int = 50,
        @Query("unread_only") unreadOnly: Boolean = false
    ): Response<List<AlertResponse>>

    @GET("alerts/count")
    suspend fun getAlertCount(): Response<AlertCountResponse>

    /**
     * alertId fills the {id} segment, so 7 requests alerts/7/read.
     */
    @PUT("alerts/{id}/read")
    suspend fun markAlertRead(@Path("id") alertId: Int): Response<MessageResponse>

    /**
     * Sends a PUT with no request body.
     */
    @PUT("alerts/read-all")
    suspend fun markAllRead(): Response<MessageResponse>
}
