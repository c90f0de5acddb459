/*
 * Loads alerts from ApiClient into a RecyclerView and swaps to an empty-text view when there are
 * none or the request throws. loadAlerts runs on the view lifecycle scope when the view is
 * created, on swipe refresh, and after mark-all-read. Each load builds a fresh AlertsAdapter whose
 * row clicks go to markRead. The binding exists only between onCreateView and onDestroyView.
 */
package app.belsanix.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import app.belsanix.R
import app.belsanix.api.ApiClient
import app.belsanix.databinding.FragmentAlertsBinding

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class AlertsFragment : Fragment() {

    private var _binding: FragmentAlertsBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentAlertsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.recyclerAlerts.layoutManager = LinearLayoutManager(requireContext())

        binding.swipeRefresh.setOnRefreshListener { loadAlerts() }
        binding.btnReadAll.setOnClickListener { markAllRead() }

        loadAlerts()
    }

    private fun loadAlerts() {
        // Tied to the view lifecycle, so destroying the view cancels an in-flight request.
        viewLifecycleOwner.lifecycleScope.launch {
            binding.swipeRefresh.isRefreshing = true
            try {
                val resp = ApiClient.api.getAlerts(100)
                // A non-successful response or a null body changes nothing on screen; only the
                // spinner stops in finally.
                if (resp.isSuccessful && resp.body() != null) {
                    val alerts = resp.body()!!
                    if (alerts.isEmpty()) {
                        binding.textEmpty.setText(R.string.empty_alerts)
                        binding.textEmpty.visibility = View.VISIBLE
                        binding.recyclerAlerts.visibility = View.GONE
                    } else {
                        binding.textEmpty.visibility = View.GONE
                        binding.recyclerAlerts.visibility = View.VISIBLE
                        // A new adapter replaces the old one, so rows reflect the server's read
                        // state after each load.
                        binding.recyclerAlerts.adapter = AlertsAdapter(alerts) { markRead(it) }
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancellation, such as the view being destroyed, is not shown as
                // an error message.
                throw e
            } catch (e: Exception) {
                // Only the message is shown; an earlier list stays visible beneath it.
                binding.textEmpty.text = "Error: ${e.message}"
                binding.textEmpty.visibility = View.VISIBLE
            } finally {
                // Nullable access, because when the view is torn down mid-request this block runs
                // after onDestroyView has cleared the binding.
                _binding?.swipeRefresh?.isRefreshing = false
            }
        }
    }

    /**
     * Fire-and-forget, with failures ignored and no reload, since the adapter has already shown
     * the row as read.
     */
    internal fun markRead(alertId: Int) {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                ApiClient.api.markAlertRead(alertId)
            } catch (_: Exception) { }
        }
    }

    private fun markAllRead() {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                ApiClient.api.markAllRead()
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) { }
            // Reloads whether or not the call went through, so the list and any error show what
            // the server holds.
            loadAlerts()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so the fragment holds no reference to a destroyed view.
        _binding = null
    }
}
