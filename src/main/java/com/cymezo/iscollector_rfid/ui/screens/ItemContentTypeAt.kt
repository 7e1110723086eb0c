package com.cymezo.iscollector_rfid.ui.screens
