/*
 * Broadcasts app-wide events to coroutines collecting events; only BillUpdated exists.
 */
package com.valrenia.capybaraledger.util

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object EventBus {
    sealed class Event {
        object BillUpdated : Event()
    }
    /**
     * No replay or buffer: emit waits for active collectors, and events sent while none are
     * collecting are dropped.
     */
    private val _events = MutableSharedFlow<Event>()
    val events: SharedFlow<Event> = _events.asSharedFlow()
    
    suspend fun publish(event: Event) {
        _events.emit(event)
    }
}
