package app.belsanix.api

/**
 * source tells the server where the check came from: "android" for a manual check, "vpn" for a DNS
 * query.
 */
data class CheckRequest(
    val url: String,
    val source: String
)
