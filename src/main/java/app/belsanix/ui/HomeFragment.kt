/*
 * Drives a home screen whose switch starts or stops the VPN service, and shows daily local
 * counters plus dashboard figures from the server. The switch takes its initial value from
 * preferences once the view exists. Turning it on asks for VPN consent through vpnLauncher when
 * the system requires it, then starts the service; turning it off sends the stop action. Either
 * path saves the new flag. Local stats are reset when their stored date is not today, and then the
 * server dashboard fills the remaining fields.
 */
package app.belsanix.ui

import android.app.Activity
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.belsanix.EscudoApp
import app.belsanix.R
import app.belsanix.api.ApiClient
import app.belsanix.databinding.FragmentHomeBinding
import app.belsanix.vpn.EscudoVpnService
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.time.LocalDate

class HomeFragment : Fragment() {

    private var _binding: FragmentHomeBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    private val prefs by lazy { EscudoApp.instance.preferences }

    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the fragment is started.
     */
    private val vpnLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            startVpnService()
        } else {
            Toast.makeText(requireContext(), "Se necesita permiso VPN para proteger", Toast.LENGTH_SHORT).show()
            // Unchecking fires the switch listener, which calls stopVpnService and switches the UI
            // to its off state.
            binding.switchProtection.isChecked = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Estado inicial del switch
        viewLifecycleOwner.lifecycleScope.launch {
            val enabled = prefs.protectionEnabled.first()
            // If the listener is already attached when this runs, a true value triggers it and
            // goes through requestVpnPermission.
            binding.switchProtection.isChecked = enabled
            updateProtectionUI(enabled)
        }

        // Listener del switch
        binding.switchProtection.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                requestVpnPermission()
            } else {
                stopVpnService()
            }
            // The UI follows the switch at once, even while the consent dialog is still pending; a
            // denial later unchecks it again.
            updateProtectionUI(isChecked)
        }

        // Cargar stats
        loadStats()
    }

    private fun requestVpnPermission() {
        // Returns null when consent is already granted; otherwise it returns the intent for the
        // system consent dialog.
        val intent = VpnService.prepare(requireContext())
        if (intent != null) {
            vpnLauncher.launch(intent)
        } else {
            startVpnService()
        }
    }

    private fun startVpnService() {
        val intent = Intent(requireContext(), EscudoVpnService::class.java)
        requireContext().startForegroundService(intent)
        viewLifecycleOwner.lifecycleScope.launch {
            // The flag is saved right after the start request, without waiting for the service to
            // report anything.
            prefs.setProtectionEnabled(true)
        }
    }

    private fun stopVpnService() {
        val intent = Intent(requireContext(), EscudoVpnService::class.java).apply {
            // Stopping is requested by delivering this action to the service, not by calling
            // stopService.
            action = EscudoVpnService.ACTION_STOP
        }
        requireContext().startService(intent)
        viewLifecycleOwner.lifecycleScope.launch {
            prefs.setProtectionEnabled(false)
        }
    }

    private fun updateProtectionUI(enabled: Boolean) {
        binding.textProtectionStatus.text = if (enabled) "Proteccion activa" else "Proteccion desactivada"
        binding.cardProtection.setCardBackgroundColor(
            resources.getColor(
                if (enabled) R.color.green_light else R.color.gray_100, null
            )
        )
        binding.iconProtection.text = if (enabled) "\uD83D\uDEE1\uFE0F" else "\u26AA"
    }

    private fun loadStats() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Locales
            if (prefs.statsDate.first() != LocalDate.now().toString()) prefs.resetDailyStats()
            val checked = prefs.domainsCheckedToday.first()
            val blocked = prefs.threatsBlockedToday.first()
            binding.statDomainsChecked.text = checked.toString()
            binding.statThreatsBlocked.text = blocked.toString()

            // Del servidor
            try {
                // Any exception here, including a network failure, is swallowed, and the server
                // fields keep their layout defaults.
                val resp = ApiClient.api.getDashboard()
                if (resp.isSuccessful && resp.body() != null) {
                    val data = resp.body()!!
                    binding.statAlertsWeek.text = data.user.alertsThisWeek.toString()
                    // trustScore is treated as a fraction: 0.875 becomes 87.5, which is truncated
                    // to "87%".
                    binding.statTrustScore.text = "${(data.user.trustScore * 100).toInt()}%"
                    binding.statGlobalThreats.text = formatNumber(data.global.totalThreatsDetected)
                    binding.statGlobalReports.text = formatNumber(data.global.communityReportsConfirmed)
                    // Panel familiar si hay familia
                    if (data.family != null) {
                        // The card is only made visible here and is never hidden by this code.
                        binding.cardFamily.visibility = View.VISIBLE
                        binding.statFamilyMembers.text = data.family.memberCount.toString()
                        binding.statFamilyAlerts.text = data.family.alertsThisWeek.toString()
                    }
                }
            } catch (_: Exception) {}
        }
    }

    private fun formatNumber(n: Int): String {
        // Integer division truncates, so 1999 shows "1k", 999 shows "999" and 2500000 shows
        // "2500k".
        return if (n >= 1000) "${n / 1000}k" else n.toString()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references; coroutines on viewLifecycleOwner's scope are cancelled with
        // the view as well.
        _binding = null
    }
}
