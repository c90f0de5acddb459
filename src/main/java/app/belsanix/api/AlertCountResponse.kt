/*
 * JSON body carrying one unread count, read through Gson.
 */
package app.belsanix.api

data class AlertCountResponse(
    val unread: Int
)
