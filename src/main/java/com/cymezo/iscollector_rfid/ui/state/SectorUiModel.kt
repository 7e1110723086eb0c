/*
 * Display data for one sector: its area counts, an optional count duration and its list of areas.
 */
package com.cymezo.iscollector_rfid.ui.state

data class SectorUiModel(
    val idSector: Int,
    val sectorName: String,
    val qtyArea: Int,
    val qtyAreaCompleted: Int,
    val countDuration: String?,
    val areas: List<AreaUiModel>
)
