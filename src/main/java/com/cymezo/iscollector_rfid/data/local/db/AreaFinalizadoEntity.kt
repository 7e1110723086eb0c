/*
 * Stores the 'N'-defaulted finalizado and trasmitido text flags, one row per idArea.
 */
package com.cymezo.iscollector_rfid.data.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "areafinalizado")
data class AreaFinalizadoEntity(
    @PrimaryKey
    val idArea: Int,
    val finalizado: String = "N",
    val trasmitido: String = "N"
)
