/*
 * Inflates each listed view binding and checks by reflection that every public field it exposes is
 * non-null.
 */
package com.renvovel.app

import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.renvovel.app.databinding.*
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewBindingsTest {

    @Test
    fun everyBindingInflatesItsLayoutAndBindsEachView() {
        // Serves only as a context to inflate with; no app screen is started.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val inflater = LayoutInflater.from(activity)
        // Item layouts are inflated with this list as parent but not attached, so their layout
        // parameters are made for a RecyclerView, as they would be in the app.
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        val bindings: List<ViewBinding> = listOf(
            ActivityBlacklistBinding.inflate(inflater),
            ActivityHelpBinding.inflate(inflater),
            ActivityLoginBinding.inflate(inflater),
            ActivityLogsBinding.inflate(inflater),
            ActivityTemplatesBinding.inflate(inflater),
            DialogAddTemplateBinding.inflate(inflater),
            ItemBlacklistBinding.inflate(inflater, list, false),
            ItemOnboardingBinding.inflate(inflater, list, false),
            ItemPlanBinding.inflate(inflater, list, false),
            ItemTemplateBinding.inflate(inflater, list, false)
        )
        // bind() throws on any missing view or wrong type; each public view field is set.
        bindings.forEach { binding ->
            binding.javaClass.fields.forEach { assertNotNull(binding.javaClass.simpleName + "." + it.name, it.get(binding)) }
        }
    }
}
