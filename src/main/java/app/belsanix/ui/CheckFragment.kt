/*
 * Takes a URL the user types, sends it to a remote checking service and shows the returned risk
 * verdict in a result card. A button click runs checkUrl. It tidies the input, shows a spinner and
 * disables the button, then starts a coroutine tied to the view's lifecycle. The response goes to
 * showResult or showError, and both fill the same card views. The binding exists only between
 * onCreateView and onDestroyView, so code that may run after the view is gone uses safe calls on
 * _binding.
 */
package app.belsanix.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.belsanix.R
import app.belsanix.api.ApiClient
import app.belsanix.api.CheckRequest
import app.belsanix.api.CheckResponse
import app.belsanix.databinding.FragmentCheckBinding
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class CheckFragment : Fragment() {

    private var _binding: FragmentCheckBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so it is only usable while the
     * view exists.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentCheckBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnCheck.setOnClickListener { checkUrl() }
    }

    private fun checkUrl() {
        var url = binding.inputUrl.text.toString().trim()
        // Blank or whitespace-only input does nothing and leaves any earlier result on screen.
        if (url.isEmpty()) return

        // Corregir URL si no tiene protocolo
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://$url"
        }

        binding.cardResult.visibility = View.GONE
        binding.progressBar.visibility = View.VISIBLE
        // Disabling the button stops a second request while one is running, and the finally block
        // turns it back on.
        binding.btnCheck.isEnabled = false

        // Tied to the view lifecycle, so the request is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val resp = ApiClient.api.checkUrl(CheckRequest(url, "android"))
                val body = resp.body()
                if (resp.isSuccessful && body != null) {
                    showResult(body)
                } else {
                    // Covers both a non-2xx status and a 2xx reply with no body, showing the HTTP
                    // status code.
                    showError("Error al verificar: ${resp.code()}")
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancellation is not caught below and shown as a connection
                // error.
                throw e
            } catch (e: Exception) {
                showError("No se pudo conectar: ${e.message}")
            } finally {
                // Safe calls are needed because the view may already be destroyed when this runs.
                _binding?.progressBar?.visibility = View.GONE
                _binding?.btnCheck?.isEnabled = true
            }
        }
    }

    private fun showResult(data: CheckResponse) {
        val score = data.riskScore.toInt()
        // Bands are checked from the top down and the first match wins, so a score of 65 fails the
        // 80 check and lands in the 60 band.
        val (bgColor, textColor, icon, title) = when {
            score >= 80 -> Quad(R.color.red_light, R.color.red, "🛑", "Muy peligroso")
            score >= 60 -> Quad(R.color.orange_light, R.color.orange, "🚨", "Peligroso")
            score >= 40 -> Quad(R.color.orange_light, R.color.orange, "⚠️", "Sospechoso")
            score >= 20 -> Quad(R.color.green_light, R.color.green, "⚠️", "Riesgo bajo")
            else        -> Quad(R.color.green_light, R.color.green, "✅", "Seguro")
        }

        binding.cardResult.visibility = View.VISIBLE
        binding.cardResult.setCardBackgroundColor(ContextCompat.getColor(requireContext(), bgColor))
        binding.textResultIcon.text = icon
        binding.textResultTitle.text = title
        binding.textResultTitle.setTextColor(ContextCompat.getColor(requireContext(), textColor))
        binding.textResultScore.text = "$score/100"
        binding.textResultScore.setTextColor(ContextCompat.getColor(requireContext(), textColor))
        binding.textResultDomain.text = data.domain
        binding.textResultExplanation.text = data.explanation?.short ?: ""
        binding.textResultEducation.text = data.explanation?.education ?: ""
        // Hidden only when the value is null, so an empty string still leaves the view visible.
        binding.textResultEducation.visibility = if (data.explanation?.education != null) View.VISIBLE else View.GONE

        data.explanation?.safeUrl?.let {
            binding.textResultSafeUrl.text = "✅ Sitio oficial: $it"
            binding.textResultSafeUrl.visibility = View.VISIBLE
        } ?: run { binding.textResultSafeUrl.visibility = View.GONE }
    }

    private fun showError(msg: String) {
        // Reuses the result card and clears the score, domain and optional lines from any earlier
        // result.
        binding.cardResult.visibility = View.VISIBLE
        binding.cardResult.setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.red_light))
        binding.textResultIcon.text = "❌"
        binding.textResultTitle.text = "Error"
        binding.textResultScore.text = ""
        binding.textResultDomain.text = ""
        binding.textResultExplanation.text = msg
        binding.textResultEducation.visibility = View.GONE
        binding.textResultSafeUrl.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references because the fragment can outlive its view.
        _binding = null
    }

    /**
     * Holds one risk band's background color resource, text color resource, icon and title, which
     * showResult destructures.
     */
    data class Quad(val bg: Int, val text: Int, val icon: String, val title: String)
}
