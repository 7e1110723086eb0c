package com.cymezo.iscollector_rfid.data.device

/** UHF reader vendor detected for the running device. NONE = no supported reader. */
enum class ReaderVendor { CHAINWAY, UROVO, NONE }
