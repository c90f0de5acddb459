/*
 * Reply from the alert read endpoints, where both message and detail are optional.
 */
package app.belsanix.api

data class MessageResponse(
    val message: String? = null,
    val detail: String? = null
)
