/*
 * Adapts the RFIDWithUHFUART reader to the UhfReader interface. initialize obtains and inits the
 * reader singleton, and the inventory, power, TID-mode and location calls then delegate to it.
 * Inventory runs as a coroutine on an IO scope that polls the reader's tag buffer and forwards
 * each EPC, RSSI and optional TID to the listener. startLocation and release both cancel that
 * coroutine first. release clears the reader reference and both flags, so initialize must run
 * again before further use, and reader exceptions are logged and turned into false, -1 or null.
 */
package com.cymezo.iscollector_rfid.data.uhf.reader

import android.content.Context
import android.util.Log
import com.rscja.deviceapi.RFIDWithUHFUART
import com.rscja.deviceapi.interfaces.IUHFLocationCallback
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class ChainwayUhfReader : UhfReader {

    @Volatile private var listener: UhfReader.Listener? = null
    private var rfid: RFIDWithUHFUART? = null
    private var isInitialized: Boolean = false
    private var inventoryJob: Job? = null
    /**
     * This changes only after the reader accepts the mode switch, and while it is false
     * startInventory passes a null TID even when the tag carries one.
     */
    private var tidEnabled: Boolean = false

    /**
     * With SupervisorJob, a failed or cancelled inventory coroutine does not cancel the scope, so
     * later startInventory calls can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun getVendor(): String = UhfReader.VENDOR_CHAINWAY

    override fun setListener(listener: UhfReader.Listener?) {
        this.listener = listener
    }

    override fun initialize(context: Context): Boolean {
        // A repeated call returns true without calling init again, and after release both
        // conditions are false, so the reader is initialized anew.
        if (isInitialized && rfid != null) {
            Log.d(TAG, "initialize: já inicializado")
            return true
        }
        return try {
            rfid = RFIDWithUHFUART.getInstance()
            // init receives the application context rather than the caller's. rfid stays set even
            // when init returns false, but isInitialized is false then, so isReady reports false.
            val ok = rfid?.init(context.applicationContext) == true
            isInitialized = ok
            Log.d(TAG, "initialize: $ok")
            ok
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao inicializar UHF", e)
            false
        }
    }

    override fun getMaxPower(): Int = -1

    override fun supportsLocation(): Boolean = true

    override fun supportsTid(): Boolean = true

    override fun isReady(): Boolean = isInitialized && rfid != null

    override fun startInventory(): Boolean {
        val reader = rfid ?: return false
        val started = try {
            reader.startInventoryTag()
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao iniciar inventário", e)
            false
        }
        Log.d(TAG, "startInventoryTag: $started")
        if (!started) return false

        // Any earlier polling job is cancelled so that two loops never drain the same buffer.
        inventoryJob?.cancel()
        inventoryJob = scope.launch {
            while (true) {
                // The loop exits on cancellation even when tags keep arriving and delay is never
                // reached.
                ensureActive()
                val tag = try {
                    reader.readTagFromBuffer()
                } catch (e: Exception) {
                    Log.e(TAG, "Erro ao ler tag do buffer", e)
                    null
                }
                // When the buffer is empty or the read failed, the loop waits 20 ms before polling
                // again instead of spinning.
                if (tag == null) {
                    delay(20)
                    continue
                }

                val epc = tag.epc
                if (!epc.isNullOrBlank()) {
                    // A tag with a null or blank EPC is skipped, and a blank TID is passed on as
                    // null.
                    val tid = if (tidEnabled) tag.tid?.takeIf { it.isNotBlank() } else null
                    Log.d(TAG, "Tag lida: epc=$epc rssi=${tag.rssi}")
                    listener?.onTag(epc, tag.rssi, tid)
                }
            }
        }
        return true
    }

    override fun stopInventory() {
        try {
            // Polling stops before the reader does, and with no reader only the job is cancelled.
            inventoryJob?.cancel()
            inventoryJob = null
            val stopped = rfid?.stopInventory()
            Log.d(TAG, "stopInventory: $stopped")
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao parar inventário", e)
        }
    }

    override fun setPower(power: Int): Boolean {
        return try {
            rfid?.setPower(power) == true
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao ajustar potência", e)
            false
        }
    }

    override fun getPower(): Int = try {
        rfid?.power ?: -1
    } catch (e: Exception) {
        Log.e(TAG, "Erro ao ler potência", e)
        -1
    }

    override fun setTidEnabled(enabled: Boolean): Boolean {
        val reader = rfid ?: return false
        return try {
            // If the reader rejects the switch, for example setTidEnabled(true) returning false,
            // tidEnabled keeps its previous value.
            val ok = if (enabled) reader.setEPCAndTIDMode() else reader.setEPCMode()
            if (ok) tidEnabled = enabled
            Log.d(TAG, "setTidEnabled($enabled): $ok")
            ok
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao alterar modo TID", e)
            false
        }
    }

    override fun isTidEnabled(): Boolean = tidEnabled

    override fun startLocation(context: Context, epc: String, progress: Int): Boolean {
        val reader = rfid ?: return false
        // For example, " e2801160 " becomes "E2801160" (length 8) and is accepted, while "abc"
        // (length 3) is rejected.
        val normalized = epc.trim().uppercase(Locale.ROOT)
        if (normalized.isBlank() || (normalized.length % 2) != 0) {
            Log.e(TAG, "EPC inválido para localização: '$epc' -> '$normalized'")
            return false
        }

        try {
            // Inventory is cancelled and stopped before locating, and errors are ignored so that a
            // reader that was not inventorying still proceeds.
            inventoryJob?.cancel()
            inventoryJob = null
            reader.stopInventory()
        } catch (_: Exception) {
        }

        return try {
            setLocationRange(progress)
            val ok = reader.startLocation(
                context,
                normalized,
                0x01,
                32,
                object : IUHFLocationCallback {
                    override fun getLocationValue(distance: Int, valid: Boolean) {
                        Log.d(TAG, "Location callback: value=$distance valid=$valid epc=$normalized")
                        // The listener receives the normalized EPC, and the distance is clamped to
                        // 0..100, so 120 arrives as 100.
                        listener?.onLocate(normalized, distance.coerceIn(0, 100), valid)
                    }
                },
            )
            Log.d(TAG, "startLocation: started=$ok epc=$normalized progress=$progress")
            ok
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao iniciar localização", e)
            false
        }
    }

    override fun stopLocation() {
        try {
            val stopped = rfid?.stopLocation()
            Log.d(TAG, "stopLocation: $stopped")
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao parar localização", e)
        }
    }

    override fun setLocationRange(progress: Int) {
        try {
            // progress 50 becomes 30, 0 becomes 5, and 12 is passed unchanged.
            val mapped = progress.coerceIn(5, 30)
            rfid?.setDynamicDistance(mapped)
            Log.d(TAG, "setDynamicDistance: progress=$progress value=$mapped")
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao ajustar alcance dinâmico", e)
        }
    }

    override fun getFirmwareVersion(): String? = try {
        rfid?.version
    } catch (_: Exception) {
        null
    }

    override fun getSdkVersion(): String = "DeviceAPI_ver2023"

    override fun release() {
        try {
            // Inventory and location are stopped before free, and the inner catch lets free run
            // even when stopLocation throws. The fields are then reset so that a later initialize
            // starts from scratch.
            stopInventory()
            try {
                rfid?.stopLocation()
            } catch (_: Exception) {
            }
            val freed = rfid?.free()
            Log.d(TAG, "free: $freed")
            rfid = null
            isInitialized = false
            tidEnabled = false
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao liberar leitor", e)
        }
    }

    private companion object {
        const val TAG: String = "UHF"
    }
}
