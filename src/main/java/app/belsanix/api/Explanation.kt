/*
 * Every field is nullable, so any part of the explanation may be absent; safeUrl reads the JSON
 * key safe_url.
 */
package app.belsanix.api

import com.google.gson.annotations.SerializedName

data class Explanation(
    val short: String?,
    val indicators: List<String>?,
    val education: String?,
    @SerializedName("safe_url") val safeUrl: String?
)
