package com.kl.accelerator.ui.compose.home

/** One-off events from [HomeViewModel] to the home screen. */
sealed class HomeEvent {
    object ShowLogin : HomeEvent()
    object ShowExhausted : HomeEvent()
    data class ShowToast(val message: String) : HomeEvent()
    object RequestVpnPrepare : HomeEvent()
}
