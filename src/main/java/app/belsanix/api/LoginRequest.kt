/*
 * Email and password sent as the JSON body of the login call.
 */
package app.belsanix.api

data class LoginRequest(
    val email: String,
    val password: String
)
