/*
 * Lists the call log kept by LogStore, one row per entry, and offers a button that empties it.
 * Each load reads LogStore afresh and installs a new adapter, so after a clear, loading again is
 * enough to show the empty store. Rows use the platform's two-line list item instead of a layout
 * of the app.
 */
package com.renvovel.app.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvovel.app.R
import com.renvovel.app.databinding.ActivityLogsBinding
import com.renvovel.app.util.LogStore

class LogsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLogsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLogsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.title = getString(R.string.title_logs)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.recycler.layoutManager = LinearLayoutManager(this)
        binding.btnClearLogs.setOnClickListener {
            // The store is cleared first and then reloaded, so the list and the empty-state text
            // reflect the cleared store.
            LogStore.clear(this)
            loadLogs()
        }
        loadLogs()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun loadLogs() {
        // LogStore keeps the newest entry first.
        val entries = LogStore.getAll(this)
        binding.tvEmpty.visibility = if (entries.isEmpty()) View.VISIBLE else View.GONE
        binding.recycler.adapter = LogsAdapter(entries)
    }

    inner class LogsAdapter(
        private val entries: List<LogStore.Entry>
    ) : RecyclerView.Adapter<LogsAdapter.EntryHolder>() {

        inner class EntryHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * text1 and text2 are the two TextViews of android.R.layout.simple_list_item_2.
             */
            val title: TextView = view.findViewById(android.R.id.text1)
            val detail: TextView = view.findViewById(android.R.id.text2)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = EntryHolder(
            layoutInflater.inflate(android.R.layout.simple_list_item_2, parent, false)
        )

        override fun onBindViewHolder(holder: EntryHolder, position: Int) {
            val entry = entries[position]
            // For example, a missed call shows "[missed] 9000011111 · " followed by the entry's
            // timestamp as it was stored.
            holder.title.text = "[${entry.callType}] ${entry.phone} · ${entry.timestamp}"
            // The second line holds both send outcomes, such as "SMS: sent · WhatsApp: opened",
            // with the message on its own line below.
            holder.detail.text = "SMS: ${entry.smsStatus} · WhatsApp: ${entry.waStatus}\n${entry.message}"
        }

        override fun getItemCount(): Int = entries.size
    }
}
