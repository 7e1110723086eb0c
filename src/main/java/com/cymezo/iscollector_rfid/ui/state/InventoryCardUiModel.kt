/*
 * Describes one inventory card: item and area counts, found and unexpected tallies, and a
 * read-code option that defaults to 1.
 */
package com.cymezo.iscollector_rfid.ui.state

data class InventoryCardUiModel(
    val idInventory: Int,
    val description: String,
    val dateInfo: String,
    val qtyItems: Int,
    val qtyAreas: Int,
    val qtyAreasCompleted: Int,
    val found: Int = 0,
    val unexpected: Int = 0,
    val idOptReadCode: Int = 1
)
