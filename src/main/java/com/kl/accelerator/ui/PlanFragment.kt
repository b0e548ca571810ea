/*
 * Shows the plans tab with classic views. PlansViewModel holds the plans, the chosen period and
 * the trial text as flows, and the fragment redraws the tabs, trial banner and list whenever any
 * of them changes. Tab clicks only tell the model the new period, and the redraw comes back
 * through the flow. Tapping a plan opens ConfirmOrderActivity with that plan in its extras.
 */
package com.kl.accelerator.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.kl.accelerator.R
import com.kl.accelerator.adapter.PlanAdapter
import com.kl.accelerator.databinding.FragmentPlansBinding
import com.kl.accelerator.ui.compose.plans.PlanPeriod
import com.kl.accelerator.ui.compose.plans.PlansViewModel
import com.kl.accelerator.ui.compose.plans.formatTraffic
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/** Plans tab of the View shell: period tabs, trial banner and the plans of the chosen period. */
class PlanFragment : Fragment() {

    /**
     * Valid only between onCreateView and onDestroyView; it is cleared there so the fragment drops
     * its views, and binding throws if read outside that window.
     */
    private var _binding: FragmentPlansBinding? = null
    private val binding get() = _binding!!
    private lateinit var model: PlansViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentPlansBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        model = ViewModelProvider(this)[PlansViewModel::class.java]
        binding.rvPlans.layoutManager = LinearLayoutManager(requireContext())
        val tabs = mapOf(binding.tvTabMonth to PlanPeriod.MONTH, binding.tvTabQuarter to PlanPeriod.QUARTER, binding.tvTabYear to PlanPeriod.YEAR)
        tabs.forEach { (tab, period) -> tab.setOnClickListener { model.selectPeriod(period) } }
        // Collection runs in the view's lifecycle scope, so it stops once the view is destroyed,
        // before _binding is cleared.
        viewLifecycleOwner.lifecycleScope.launch {
            // combine emits once every flow has a value and again on each change; every emission
            // recolours the tabs and builds a new adapter over the filtered plans.
            combine(model.plans, model.period, model.trial) { plans, period, trial -> Triple(plans, period, trial) }
                .collect { (plans, period, trial) ->
                    tabs.forEach { (tab, p) ->
                        tab.setTextColor(ContextCompat.getColor(requireContext(), if (p == period) R.color.blue_primary else R.color.text_muted))
                    }
                    binding.layoutTrial.visibility = if (trial.isNullOrBlank()) View.GONE else View.VISIBLE
                    binding.tvTrialText.text = trial.orEmpty()
                    binding.rvPlans.adapter = PlanAdapter(model.filteredPlans(plans)) { plan ->
                        startActivity(Intent(requireContext(), ConfirmOrderActivity::class.java).apply {
                            putExtra("plan_id", plan.id)
                            putExtra("plan_name", plan.name)
                            putExtra("plan_price", plan.price)
                            // A blank description is replaced by days and traffic: a 30-day plan
                            // gives "30天 · " followed by formatTraffic's text for its limit.
                            putExtra("plan_desc", if (plan.description.isBlank()) "${plan.duration_days}天 · ${formatTraffic(plan.traffic_limit)}" else plan.description)
                        })
                    }
                }
        }
        // load runs on every new view, so coming back to the tab after its view was destroyed
        // fetches the plans again.
        model.load()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
