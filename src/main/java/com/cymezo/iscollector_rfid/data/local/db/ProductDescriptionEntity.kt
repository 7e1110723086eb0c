package com.cymezo.iscollector_rfid.data.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "product_description")
data class ProductDescriptionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val code: String?,
    val description: String?,
    val extraInfo1: String?,
    val extraInfo2: String?,
    val sequence: Int?,
    val reqData: Int?,
    val qtyCompare: Double?
)
