package app.belsanix.api

import com.google.gson.annotations.SerializedName

// ── Auth ─────────────────────────────────────────────────

data class RegisterRequest(
    val email: String,
    val password: String,
    @SerializedName("display_name") val displayName: String,
    val country: String = "AR",
    val phone: String? = null
)
