package com.kl.accelerator.ui.compose.plans

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.kl.accelerator.data.ApiClient
import com.kl.accelerator.data.launchRequest
import com.kl.accelerator.model.Plan
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class PlansViewModel(application: Application) : AndroidViewModel(application) {
    private val _plans = MutableStateFlow<List<Plan>>(emptyList())
    val plans: StateFlow<List<Plan>> = _plans.asStateFlow()

    private val _period = MutableStateFlow(PlanPeriod.MONTH)
    val period: StateFlow<PlanPeriod> = _period.asStateFlow()

    /** The same choice as snapshot state, so the list that filters with it follows a change. */
    private val selected = mutableStateOf(PlanPeriod.MONTH)

    /** The trial banner's text; null or blank when the server offers no trial. */
    private val _trial = MutableStateFlow<String?>(null)
    val trial: StateFlow<String?> = _trial.asStateFlow()

    fun load() {
        viewModelScope.launchRequest({ ApiClient.api.plans() }) { resp ->
            resp.data?.let { data -> _plans.value = data.plans.filter { it.status == 1 }.sortedBy { it.sort_order } }
        }
        viewModelScope.launchRequest({ ApiClient.api.trial() }) { resp -> _trial.value = resp.data?.summary }
    }

    fun selectPeriod(period: PlanPeriod) {
        selected.value = period
        _period.value = period
    }

    /** The plans of the chosen period. */
    fun filteredPlans(plans: List<Plan>): List<Plan> = plans.filter { selected.value.matches(it.duration_days) }
}
