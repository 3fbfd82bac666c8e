/*
 * Shows the numbers held in BlacklistStore and lets the user add or remove them. Every change goes
 * to the store first, and then loadList reads the whole list again and attaches a new adapter, so
 * the screen never keeps a copy of its own that could drift from the store. The empty-state text
 * appears only when the store returns no numbers.
 */
package com.renvovel.app.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvovel.app.databinding.ActivityBlacklistBinding
import com.renvovel.app.databinding.ItemBlacklistBinding
import com.renvovel.app.util.BlacklistStore

class BlacklistActivity : AppCompatActivity() {

    private lateinit var binding: ActivityBlacklistBinding
    private lateinit var store: BlacklistStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBlacklistBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.title = "Block List"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        store = BlacklistStore.getInstance(this)
        binding.rvBlacklist.layoutManager = LinearLayoutManager(this)

        binding.btnAdd.setOnClickListener {
            // Trimming makes a field of only spaces count as empty. Any other formatting is left
            // for add() to judge.
            val number = binding.etPhoneNumber.text.toString().trim()
            when {
                number.isEmpty() -> Toast.makeText(this, "Enter a phone number", Toast.LENGTH_SHORT).show()
                // add() refuses a number with no digits and one already in the list.
                !store.add(number) -> Toast.makeText(this, "Number is invalid or already blocked", Toast.LENGTH_SHORT).show()
                else -> {
                    // The field is cleared only after a successful add, so a refused number stays
                    // in place for the user to correct.
                    binding.etPhoneNumber.setText("")
                    loadList()
                }
            }
        }
        loadList()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * A new adapter replaces the old one rather than notifying it, because each adapter holds the
     * fixed list it was built with.
     */
    private fun loadList() {
        val numbers = store.getAll()
        binding.tvEmpty.visibility = if (numbers.isEmpty()) View.VISIBLE else View.GONE
        binding.rvBlacklist.adapter = BlacklistAdapter(numbers)
    }

    inner class BlacklistAdapter(
        private val numbers: List<String>
    ) : RecyclerView.Adapter<BlacklistAdapter.NumberHolder>() {

        inner class NumberHolder(val binding: ItemBlacklistBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            NumberHolder(ItemBlacklistBinding.inflate(layoutInflater, parent, false))

        override fun onBindViewHolder(holder: NumberHolder, position: Int) {
            val number = numbers[position]
            holder.binding.tvPhone.text = number
            /**
             * The listener captures this row's number, not its position, so the removal targets
             * the number shown on the row.
             */
            holder.binding.btnDelete.setOnClickListener {
                store.remove(number)
                loadList()
            }
        }

        override fun getItemCount(): Int = numbers.size
    }
}
