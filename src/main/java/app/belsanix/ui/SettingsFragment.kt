/*
 * Shows and edits the user's settings, backed by the app-wide AppPreferences and the DNS cache in
 * the app database. When the view is created, one coroutine reads each stored value once and sets
 * the switches, the protection radio buttons and the account labels. Listeners then write each
 * change back through the matching preferences setter. The binding exists only between
 * onCreateView and onDestroyView, and all coroutines run in the view lifecycle scope so they end
 * with the view.
 */
package app.belsanix.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.belsanix.EscudoApp
import app.belsanix.data.AppPreferences
import app.belsanix.databinding.FragmentSettingsBinding
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class SettingsFragment : Fragment() {

    private var _binding: FragmentSettingsBinding? = null
    /**
     * Non-null accessor that throws if used before onCreateView or after onDestroyView has cleared
     * the backing field.
     */
    private val binding get() = _binding!!
    /**
     * Lazy, so the application-level preferences are fetched only on first use.
     */
    private val prefs: AppPreferences by lazy { EscudoApp.instance.preferences }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Cargar preferencias
        viewLifecycleOwner.lifecycleScope.launch {
            binding.switchNotifications.isChecked = prefs.notificationsEnabled.first()
            binding.switchAutoStart.isChecked = prefs.autoStart.first()

            // Any stored level other than "relaxed" or "strict", such as "foo", selects the
            // balanced button.
            when (prefs.protectionLevel.first()) {
                "relaxed" -> binding.radioRelaxed.isChecked = true
                "strict" -> binding.radioStrict.isChecked = true
                else -> binding.radioBalanced.isChecked = true
            }

            // A missing name or email is shown as a dash.
            val name = prefs.userName.first() ?: "—"
            val email = prefs.userEmail.first() ?: "—"
            binding.textUserName.text = name
            binding.textUserEmail.text = email
        }

        // Listeners
        binding.switchNotifications.setOnCheckedChangeListener { _, checked ->
            viewLifecycleOwner.lifecycleScope.launch {
                prefs.setNotificationsEnabled(checked)
            }
        }

        binding.switchAutoStart.setOnCheckedChangeListener { _, checked ->
            viewLifecycleOwner.lifecycleScope.launch {
                prefs.setAutoStart(checked)
            }
        }

        binding.radioGroupProtection.setOnCheckedChangeListener { _, checkedId ->
            val level = when (checkedId) {
                binding.radioRelaxed.id -> "relaxed"
                binding.radioStrict.id -> "strict"
                else -> "balanced"
            }
            viewLifecycleOwner.lifecycleScope.launch {
                prefs.setProtectionLevel(level)
            }
        }

        binding.btnLogout.setOnClickListener {
            // Auth data is cleared before LoginActivity starts, and the host activity is finished
            // so Back does not return to it.
            viewLifecycleOwner.lifecycleScope.launch {
                prefs.clearAuth()
                val intent = Intent(requireContext(), LoginActivity::class.java)
                startActivity(intent)
                requireActivity().finish()
            }
        }

        // Cache stats
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // If the count fails, the label keeps its layout text.
                val count = EscudoApp.instance.database.dnsCacheDao().count()
                binding.textCacheCount.text = "$count dominios en cache"
            } catch (e: Exception) { }
        }

        binding.btnClearCache.setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch {
                EscudoApp.instance.database.dnsCacheDao().cleanup(System.currentTimeMillis())
                // The label is set to zero directly, without counting the cache again.
                binding.textCacheCount.text = "0 dominios en cache"
            }
        }

        // Version
        try {
            // Flags of 0 request only basic package info, which is enough to read versionName.
            val pInfo = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
            binding.textVersion.text = "Version ${pInfo.versionName}"
        } catch (e: Exception) { }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not keep the destroyed view hierarchy.
        _binding = null
    }
}
