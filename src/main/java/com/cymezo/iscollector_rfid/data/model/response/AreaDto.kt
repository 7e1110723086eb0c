package com.cymezo.iscollector_rfid.data.model.response

import com.google.gson.annotations.SerializedName

/** Área: id, faixa (RANGEAREA), setor (IDSECTOR) e nome (AREANAME). */
data class AreaDto(
    @SerializedName("IDAREA") val idArea: Int,
    @SerializedName("IDSECTOR") val idSector: Int,
    @SerializedName("RANGEAREA") val rangeArea: Int,
    @SerializedName("AREANAME") val areaName: String?,
    @SerializedName("COMPLETED") val completed: String
)
