/*
 * Describes the body of a collection upload: device, language and version, the inventory, area,
 * check and collect ids, the collection name, start and completion dates, and the collected data
 * as one string.
 */
package com.cymezo.iscollector_rfid.data.model.request

import com.google.gson.annotations.SerializedName

data class SendCollectionRequest(
    @SerializedName("iddevice")
    val iddevice: String,
    @SerializedName("language")
    val language: String,
    @SerializedName("version")
    val version: String,
    @SerializedName("type")
    val type: String = "SINGLE",
    @SerializedName("idinventory")
    val idinventory: Int = 0,
    @SerializedName("idarea")
    val idarea: Int = 0,
    @SerializedName("idcheck")
    val idcheck: Int = 0,
    @SerializedName("idcollect")
    val idcollect: Int = 0,
    @SerializedName("collectname")
    val collectname: String,
    @SerializedName("starteddate")
    val starteddate: String,
    @SerializedName("completeddate")
    val completeddate: String,
    @SerializedName("completed")
    val completed: Int = 1,
    @SerializedName("emptyarea")
    val emptyarea: Int = 0,
    @SerializedName("collection")
    val collection: String,
    @SerializedName("apprfid")
    val apprfid: String = "1"
)
