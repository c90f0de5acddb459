/*
 * Shows each alert response as a row of the item_alert layout, with an icon picked by risk score,
 * a relative age label, and a background that marks unread rows. Clicking an unread row sends its
 * id through the onRead callback and switches that row to the read background on the spot, with no
 * rebind.
 */
package app.belsanix.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.belsanix.R
import app.belsanix.api.AlertResponse

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

class AlertsAdapter(
    private val alerts: List<AlertResponse>,
    private val onRead: (Int) -> Unit
) : RecyclerView.Adapter<AlertsAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: TextView = view.findViewById(R.id.alert_icon)
        val domain: TextView = view.findViewById(R.id.alert_domain)
        val explanation: TextView = view.findViewById(R.id.alert_explanation)
        val score: TextView = view.findViewById(R.id.alert_score)
        val time: TextView = view.findViewById(R.id.alert_time)
        val source: TextView = view.findViewById(R.id.alert_source)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_alert, parent, false)
        return ViewHolder(view)
    }

    /**
     * Every field is set on every bind, because recycled holders keep whatever the previous row
     * left in them.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val alert = alerts[position]
        val score = alert.riskScore.toInt()

        // The checks run from highest to lowest, so the first threshold met wins: a score of 75
        // fails 80 but passes 60 and gets the second icon.
        holder.icon.text = when {
            score >= 80 -> "🛑"
            score >= 60 -> "🚨"
            score >= 40 -> "⚠️"
            else -> "✅"
        }
        holder.domain.text = alert.domain
        holder.explanation.text = alert.explanationShort
        holder.score.text = "$score"
        holder.time.text = timeAgo(alert.createdAt)
        holder.source.text = alert.source

        val bg = if (!alert.isRead) R.color.blue_light else R.color.gray_50
        holder.itemView.setBackgroundResource(bg)

        // Only unread rows react. The callback and the background change happen at click time,
        // while the alert object itself keeps isRead false.
        holder.itemView.setOnClickListener {
            if (!alert.isRead) {
                onRead(alert.id)
                holder.itemView.setBackgroundResource(R.color.gray_50)
            }
        }
    }

    override fun getItemCount() = alerts.size

    private fun timeAgo(isoStr: String): String {
        return try {
            // Turns a space-separated timestamp into ISO form and reads it as UTC; a string that
            // already ends in a zone suffix fails to parse and yields an empty label.
            val instant = Instant.parse(isoStr.replace(" ", "T") + "Z")
            val now = Instant.now()
            val minutes = ChronoUnit.MINUTES.between(instant, now)
            // Ages use whole-minute integer division, so 150 minutes shows "hace 2h" and 3000
            // minutes shows "hace 2d". A future timestamp gives negative minutes and falls into
            // "ahora".
            when {
                minutes < 1 -> "ahora"
                minutes < 60 -> "hace ${minutes}min"
                minutes < 1440 -> "hace ${minutes / 60}h"
                minutes < 10080 -> "hace ${minutes / 1440}d"
                else -> instant.atZone(ZoneId.systemDefault())
                    .format(DateTimeFormatter.ofPattern("dd/MM"))
            }
        } catch (_: Exception) { "" }
    }
}
