/*
 * Shows the server's message templates in a list and lets the user create new templates or edit an
 * existing one's content and on/off status. onCreate wires up the views and the add button, then
 * calls loadTemplates. loadTemplates fetches on the IO dispatcher and replaces the RecyclerView
 * adapter with a new TemplatesAdapter. A successful create reloads the whole list. A row save only
 * sends an update for that row's template id. Every network call runs in lifecycleScope, and
 * loading and creating share one progress bar.
 */
package com.renvovel.app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.renvovel.app.R
import com.renvovel.app.data.ApiService
import com.renvovel.app.data.PrefsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TemplatesActivity : AppCompatActivity() {

    private lateinit var rvTemplates: RecyclerView
    /**
     * Shown while a load or a create is running. A successful create leaves it visible and relies
     * on the following loadTemplates call to hide it.
     */
    private lateinit var progressBar: View
    private lateinit var apiService: ApiService
    private lateinit var prefs: PrefsManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_templates)

        supportActionBar?.title = "Message Templates"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        prefs = PrefsManager(this)
        apiService = ApiService(prefs)
        progressBar = findViewById(R.id.progressBar)
        rvTemplates = findViewById(R.id.rvTemplates)
        rvTemplates.layoutManager = LinearLayoutManager(this)

        val fabAddTemplate = findViewById<ExtendedFloatingActionButton>(R.id.fabAddTemplate)
        fabAddTemplate.setOnClickListener {
            showAddTemplateDialog()
        }

        loadTemplates()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Runs the fetch off the main thread, then returns to the main thread to hide the progress bar
     * and attach a new adapter. Calling it again throws away the old adapter, along with any
     * unsaved edits typed into rows.
     */
    private fun loadTemplates() {
        progressBar.visibility = View.VISIBLE
        lifecycleScope.launch {
            val templates = withContext(Dispatchers.IO) {
                apiService.getTemplates()
            }
            progressBar.visibility = View.GONE
            rvTemplates.adapter = TemplatesAdapter(templates)
        }
    }

    private fun showAddTemplateDialog() {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_add_template, null)
        val etName = dialogView.findViewById<EditText>(R.id.etDialogName)
        val spinnerTrigger = dialogView.findViewById<Spinner>(R.id.spinnerDialogTrigger)
        val etContent = dialogView.findViewById<EditText>(R.id.etDialogContent)

        // The chosen string is sent to createTemplate exactly as shown here, in lowercase.
        val events = arrayOf("incoming", "outgoing", "missed", "default")
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, events)
        spinnerTrigger.adapter = adapter

        val dialog = AlertDialog.Builder(this)
            .setTitle("New Message Template")
            .setView(dialogView)
            .setPositiveButton("Create", null) // Set to null to override later and control dismiss behavior
            .setNegativeButton("Cancel", null)
            .create()

        // Custom button click listener to prevent dismiss when validation fails
        dialog.setOnShowListener {
            // getButton is only usable once the dialog is showing, which is why the listener is
            // set here. Replacing the positive button's listener stops the dialog from dismissing
            // itself, so it stays open when validation fails.
            val btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            btnPositive.setOnClickListener {
                val name = etName.text.toString().trim()
                val triggerEvent = spinnerTrigger.selectedItem.toString()
                val content = etContent.text.toString().trim()

                // For example, a name of only spaces trims to an empty string, so the toast is
                // shown and the dialog stays open with its input intact.
                if (name.isEmpty() || triggerEvent.isEmpty() || content.isEmpty()) {
                    Toast.makeText(this, "All fields are required", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                // The dialog closes before the request starts. Only the failure branch hides the
                // progress bar itself, because the success branch hands that job to loadTemplates.
                dialog.dismiss()
                progressBar.visibility = View.VISIBLE
                lifecycleScope.launch {
                    val success = withContext(Dispatchers.IO) {
                        apiService.createTemplate(name, triggerEvent, content)
                    }
                    if (success) {
                        Toast.makeText(this@TemplatesActivity, "Template created", Toast.LENGTH_SHORT).show()
                        loadTemplates()
                    } else {
                        progressBar.visibility = View.GONE
                        Toast.makeText(this@TemplatesActivity, "Failed to create template", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        dialog.show()
    }

    /**
     * Inner class so that row callbacks can use the activity's lifecycleScope and apiService. A
     * new instance is built for each load over the list returned by that load.
     */
    inner class TemplatesAdapter(
        private val templates: List<ApiService.Template>
    ) : RecyclerView.Adapter<TemplatesAdapter.TemplateViewHolder>() {

        inner class TemplateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvTemplateName: TextView = view.findViewById(R.id.tvTemplateName)
            val tvTriggerEvent: TextView = view.findViewById(R.id.tvTriggerEvent)
            val etContent: EditText = view.findViewById(R.id.etContent)
            val switchStatus: Switch = view.findViewById(R.id.switchStatus)
            val btnSave: Button = view.findViewById(R.id.btnSave)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_template, parent, false)
            return TemplateViewHolder(view)
        }

        override fun onBindViewHolder(holder: TemplateViewHolder, position: Int) {
            val template = templates[position]

            holder.tvTemplateName.text = template.name
            // Displayed in uppercase, for example "incoming" shows as INCOMING; the stored value
            // keeps its original case.
            holder.tvTriggerEvent.text = template.triggerEvent.uppercase()
            holder.etContent.setText(template.content)
            // Only a status of exactly 1 checks the switch; any other value shows it as off.
            holder.switchStatus.isChecked = template.status == 1

            // Binding sets this listener again, so a recycled holder acts on the template it
            // currently shows. The click reads the current edit text and switch state, not the
            // values that were originally bound.
            holder.btnSave.setOnClickListener {
                val newContent = holder.etContent.text.toString()
                // Maps the switch back to the 1/0 form used when binding.
                val newStatus = if (holder.switchStatus.isChecked) 1 else 0

                // The button stays disabled while the request runs, which blocks repeated taps. It
                // is re-enabled below whether the update succeeds or fails.
                holder.btnSave.isEnabled = false
                holder.btnSave.text = "Saving..."

                lifecycleScope.launch {
                    val success = withContext(Dispatchers.IO) {
                        apiService.updateTemplate(template.id, newContent, newStatus)
                    }
                    holder.btnSave.isEnabled = true
                    holder.btnSave.text = "Save Template"

                    // Success only shows a toast. The adapter's list is not refreshed, so the
                    // template object still holds the values it was loaded with.
                    if (success) {
                        Toast.makeText(this@TemplatesActivity, "Template saved.", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this@TemplatesActivity, "Failed to save template.", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        override fun getItemCount(): Int = templates.size
    }
}
