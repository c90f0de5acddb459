/*
 * Checks at launch whether a stored session exists and, if so, jumps to MainActivity before any
 * layout is set. Otherwise it shows one form in two modes, toggled by the link. Login and register
 * both run through authenticate. authenticate calls the API, stores the tokens, fetches the
 * account with them and stores the full session before opening MainActivity. The buttons stay
 * disabled while a call is in flight.
 */
package app.belsanix.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.belsanix.EscudoApp
import app.belsanix.R
import app.belsanix.api.ApiClient
import app.belsanix.api.LoginRequest
import app.belsanix.api.MessageResponse
import app.belsanix.api.RegisterRequest
import app.belsanix.api.TokenResponse
import com.google.gson.Gson
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import retrofit2.Response

/**
 * The launcher: with a stored session it goes straight to MainActivity, otherwise it logs in or
 * registers and stores the session.
 */
class LoginActivity : AppCompatActivity() {

    private val prefs by lazy { EscudoApp.instance.preferences }
    /**
     * Which mode the form is in; only the link's click listener flips it.
     */
    private var registering = false

    private lateinit var inputName: EditText
    private lateinit var inputEmail: EditText
    private lateinit var inputPassword: EditText
    private lateinit var textError: TextView
    private lateinit var btnLogin: Button
    private lateinit var btnRegister: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Blocks the main thread for the first stored value, so the decision is made before
        // anything is drawn.
        if (runBlocking { prefs.isLoggedIn.first() }) {
            openMain()
            return
        }
        setContentView(R.layout.activity_login)
        inputName = findViewById(R.id.input_name)
        inputEmail = findViewById(R.id.input_email)
        inputPassword = findViewById(R.id.input_password)
        textError = findViewById(R.id.text_error)
        btnLogin = findViewById(R.id.btn_login)
        btnRegister = findViewById(R.id.btn_register)
        val link = findViewById<TextView>(R.id.link_register)

        btnLogin.setOnClickListener { login() }
        btnRegister.setOnClickListener { register() }
        link.setOnClickListener {
            // Each tap flips the mode. From login, it shows the name fields and the register
            // button, hides the login button and relabels the link with the login text; a second
            // tap reverses all of that.
            registering = !registering
            findViewById<View>(R.id.register_fields).visibility = if (registering) View.VISIBLE else View.GONE
            btnRegister.visibility = if (registering) View.VISIBLE else View.GONE
            btnLogin.visibility = if (registering) View.GONE else View.VISIBLE
            link.setText(if (registering) R.string.btn_login else R.string.link_register)
            textError.visibility = View.GONE
        }
    }

    private fun login() {
        val email = inputEmail.text.toString().trim()
        // The email is trimmed but the password is kept exactly as typed, spaces included.
        val password = inputPassword.text.toString()
        if (email.isEmpty() || password.isEmpty()) {
            showError("Ingresa tu email y tu contraseña")
            return
        }
        authenticate { ApiClient.api.login(LoginRequest(email, password)) }
    }

    private fun register() {
        val name = inputName.text.toString().trim()
        val email = inputEmail.text.toString().trim()
        val password = inputPassword.text.toString()
        if (name.isEmpty() || email.isEmpty() || password.isEmpty()) {
            showError("Completa nombre, email y contraseña")
            return
        }
        authenticate { ApiClient.api.register(RegisterRequest(email, password, name)) }
    }

    /** Sends the call; its tokens, then auth/me's name, email and id, make the stored session. */
    private fun authenticate(call: suspend () -> Response<TokenResponse>) {
        textError.visibility = View.GONE
        setBusy(true)
        // lifecycleScope cancels the call if the activity is destroyed.
        lifecycleScope.launch {
            try {
                val resp = call()
                val tokens = resp.body()
                if (!resp.isSuccessful || tokens == null) {
                    // The error body is read as MessageResponse; a missing or unparsable body
                    // gives null and the fallback is used, so a 500 without detail shows Error
                    // 500.
                    val detail = runCatching {
                        Gson().fromJson(resp.errorBody()?.string(), MessageResponse::class.java)?.detail
                    }.getOrNull()
                    showError(detail ?: "Error ${resp.code()}")
                    return@launch
                }
                // auth/me is sent with the new access token, so it is stored first.
                prefs.saveAuth(tokens.accessToken, tokens.refreshToken, "", "", 0)
                // Sent through ApiClient, whose interceptor reads the access token saved just
                // above.
                val me = ApiClient.api.getMe().body()
                if (me == null) {
                    // The session saved above has no account behind it, so it is cleared before
                    // the error is shown.
                    prefs.clearAuth()
                    showError("No se pudo leer tu cuenta")
                    return@launch
                }
                prefs.saveAuth(tokens.accessToken, tokens.refreshToken, me.displayName, me.email, me.id)
                openMain()
            } catch (_: Exception) {
                showError("No se pudo conectar con el servidor")
            } finally {
                // Runs after every return@launch and exception too, so the buttons come back
                // enabled on every path.
                setBusy(false)
            }
        }
    }

    private fun setBusy(busy: Boolean) {
        findViewById<View>(R.id.progress_bar).visibility = if (busy) View.VISIBLE else View.GONE
        btnLogin.isEnabled = !busy
        btnRegister.isEnabled = !busy
    }

    private fun showError(msg: String) {
        textError.text = msg
        textError.visibility = View.VISIBLE
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // finish removes the login screen from the back stack, so Back from MainActivity does not
        // return to it.
        finish()
    }
}
