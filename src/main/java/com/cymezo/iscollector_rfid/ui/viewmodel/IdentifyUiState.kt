/*
 * Models every state of the RFID identify screen as a closed set: reader start-up, a timed read
 * collecting tag candidates, operator confirmation of the top candidate with an optional product
 * description, the confirmed EPC, and the incompatible-hardware, init-failure and idle outcomes.
 * Each state carries only the data its screen needs.
 */
package com.cymezo.iscollector_rfid.ui.viewmodel

import com.cymezo.iscollector_rfid.data.local.db.ProductDescriptionEntity

/**
 * Being sealed, a when over these states can cover every case without an else branch.
 */
sealed class IdentifyUiState {
    /** Carregando/inicializando o leitor. */
    object Initializing : IdentifyUiState()

    /** Coletando candidatos. [remainingMs] = tempo restante em milissegundos. */
    data class Reading(
        val candidates: List<TagCandidate>,
        val remainingMs: Long
    ) : IdentifyUiState()

    /** Aguardando confirmação do operador. */
    data class Confirm(
        val top: TagCandidate,
        val others: List<TagCandidate>,
        val productDescription: ProductDescriptionEntity? = null,
        val copied: Boolean = false
    ) : IdentifyUiState()

    /** EPC confirmado. */
    data class Confirmed(val epc: String) : IdentifyUiState()

    /** Aparelho sem hardware compatível. */
    data class Incompatible(val isEmulator: Boolean) : IdentifyUiState()

    /** Falha na inicialização do módulo de RFID. */
    object InitFailed : IdentifyUiState()

    /** Estado inativo. */
    object Idle : IdentifyUiState()
}
