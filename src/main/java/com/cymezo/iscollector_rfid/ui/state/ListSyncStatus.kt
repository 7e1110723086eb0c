/*
 * Lifecycle values for the item list; the detail state starts at NO_LIST.
 */
package com.cymezo.iscollector_rfid.ui.state

/**
 * Status de sincronização da lista de itens com o servidor.
 */
enum class ListSyncStatus {
    NO_LIST,
    OUTDATED,
    SYNCED,
    DOWNLOADING
}
