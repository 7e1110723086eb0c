/*
 * Drives a Urovo UHF module through the ubx SDK. Every SDK command runs on one HandlerThread:
 * `call` posts a FutureTask there and waits up to 3000 ms, or runs the task inline when already on
 * that thread. `initialize` posts the SDK init, waits on a latch for its status, then registers
 * the callback; `release` undoes this. Tags and cycle ends arrive through the SDK callback; while
 * inventory is requested, each cycle end queues an automatic restart on the SDK thread. Location
 * is a self-reposting runnable on the same thread that polls `findEpc` every 50 ms. Volatile flags
 * carry state between caller threads, the callback and the SDK thread.
 */
package com.cymezo.iscollector_rfid.data.uhf.reader;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ubx.usdk.RFIDSDKManager;
import com.ubx.usdk.bean.Tag6C;
import com.ubx.usdk.bean.enums.QueryMemBank;
import com.ubx.usdk.rfid.RfidManager;
import com.ubx.usdk.rfid.aidl.IRfidCallback;
import com.ubx.usdk.rfid.util.RfidErrorConstants;
import com.ubx.usdk.rfid.util.RssiToDBmUtils;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implementação para coletores Urovo (Android com {@code com.ubx.usdk}).
 *
 * <ul>
 *   <li>potência repassada diretamente ao módulo, com o máximo lido do próprio módulo;</li>
 *   <li>TID opcional via banco EPC+TID;</li>
 *   <li>localização via {@code findEpc}.</li>
 * </ul>
 *
 * <p>Quando o módulo encerra o inventário sozinho, ele é reiniciado
 * automaticamente, com um limite de tentativas por janela de tempo.</p>
 */
public class UrovoUhfReader implements UhfReader {

    private static final String TAG = "UHF-UROVO";

    /** Limite rígido de inicialização: acima disso a engine travou/ficou presa. */
    private static final long INIT_TIMEOUT_MS = 8000L;

    /** Limite rígido por chamada individual ao SDK nativo ({@link #call(Callable, Object)}). */
    private static final long CALL_TIMEOUT_MS = 3000L;

    /** Intervalo entre leituras de {@code findEpc} (≈20 Hz). */
    private static final long LOCATE_INTERVAL_MS = 50L;

    /** Decremento da barra de força quando a etiqueta está fora de alcance. */
    private static final int LOCATE_DECAY = 5;

    /**
     * At most three automatic restarts are allowed within one 5000 ms window. The next cycle end
     * in that window gives up and reports an error.
     */
    private static final int MAX_AUTO_RESTARTS = 3;
    private static final long AUTO_RESTART_WINDOW_MS = 5000L;

    /** Faixa de RSSI bruto usada para mapear a força de localização em 0..100. */
    private static final int RSSI_RAW_MIN = 31;
    /**
     * Raw RSSI is clamped to 31..110 before being scaled to 0..100; see `rssiToStrength`.
     */
    private static final int RSSI_RAW_MAX = 110;

    /**
     * Readers copy this into a local before calling it, so a concurrent `setListener(null)` cannot
     * null it between the check and the call.
     */
    @Nullable private volatile Listener listener;
    /**
     * Set only after the callback is registered in `initialize`, and cleared by `release`.
     */
    @Nullable private volatile RfidManager rfidManager;

    private volatile boolean initialized;
    /**
     * Guards against concurrent `initialize` calls. Only the caller that wins the compareAndSet
     * does the work; the others poll in `waitForPendingInit`.
     */
    private final AtomicBoolean initializing = new AtomicBoolean(false);

    /**
     * Set only after a successful `startInventory`. Cleared by stop, release or giving up; it
     * decides whether a cycle end triggers a restart.
     */
    private volatile boolean inventoryRequested;
    private volatile boolean tidEnabled;
    /**
     * This counter and the window start are only touched inside `call` or in a task posted to
     * `sdkHandler`, so both are confined to the SDK thread.
     */
    private int autoRestartCount;
    private long autoRestartWindowStart;

    private volatile boolean locating;
    @Nullable private volatile String locateEpc;
    /**
     * Last reported strength, kept between steps so that decay starts from it.
     */
    private int locateStrength;
    /**
     * A single instance, so that `removeCallbacks` can cancel a step that is already queued.
     */
    private final Runnable locateRunnable = this::locateStep;

    /** As chamadas ao SDK (init, comandos, release) são serializadas nesta thread. */
    private final HandlerThread sdkThread = new HandlerThread("urovo-rfid-sdk");
    private final Handler sdkHandler;

    public UrovoUhfReader() {
        // The thread must be started before `getLooper`, otherwise there is no looper to bind the
        // handler to.
        sdkThread.start();
        sdkHandler = new Handler(sdkThread.getLooper());
    }

    @NonNull @Override public String getVendor() { return VENDOR_UROVO; }
    @Override public boolean supportsLocation() { return true; }
    @Override public boolean supportsTid() { return true; }

    @Override
    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean initialize(@NonNull Context context) {
        if (initialized && rfidManager != null) {
            Log.d(TAG, "initialize: já inicializado");
            return true;
        }
        // Rejected because this method blocks on the latch for up to 8000 ms plus a 3000 ms
        // `call`.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.e(TAG, "initialize chamado na main thread; chame em background");
            return false;
        }
        // A second concurrent caller does not start another SDK init. It waits for the first one
        // and reports the shared result.
        if (!initializing.compareAndSet(false, true)) {
            Log.d(TAG, "initialize: inicialização já em andamento, aguardando");
            return waitForPendingInit();
        }

        // The application context is handed to the SDK so that it does not keep an Activity alive.
        Context appContext = context.getApplicationContext();
        CountDownLatch latch = new CountDownLatch(1);
        // One-element array so the init listener can write the status. `countDown` happens-before
        // `await` returns, so the value read afterwards is visible.
        boolean[] initResults = new boolean[1];

        try {
            sdkHandler.post(() -> {
                try {
                    RFIDSDKManager.getInstance().init(appContext, status -> {
                        Log.i(TAG, "InitListener.onStatus: " + status);
                        initResults[0] = status;
                        latch.countDown();
                    });
                } catch (Throwable t) {
                    // If init throws, the latch is released with the result still false. The
                    // caller then takes the failure branch immediately instead of waiting for the
                    // timeout.
                    Log.e(TAG, "Erro ao chamar RFIDSDKManager.init", t);
                    latch.countDown();
                }
            });

            if (!latch.await(INIT_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                Log.e(TAG, "initialize: timeout de " + INIT_TIMEOUT_MS + " ms");
                notifyError(-1, "Timeout na inicialização do módulo RFID");
                return false;
            }

            if (!initResults[0]) {
                notifyError(-1, "Falha na inicialização do módulo RFID");
                return false;
            }

            // The callback is registered on the SDK thread. A null manager or a `call` timeout
            // yields FALSE, and the reader stays not ready.
            Boolean registered = call(() -> {
                RfidManager m = RFIDSDKManager.getInstance().getRfidManager();
                if (m == null) return Boolean.FALSE;
                m.registerCallback(callback);
                rfidManager = m;
                return Boolean.TRUE;
            }, Boolean.FALSE);

            initialized = Boolean.TRUE.equals(registered);
            Log.d(TAG, "initialize: " + initialized);
            return initialized;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up can still see it.
            Thread.currentThread().interrupt();
            return false;
        } finally {
            // Clearing this in `finally` lets callers polling in `waitForPendingInit` stop
            // waiting, whether init succeeded or not.
            initializing.set(false);
        }
    }

    private boolean waitForPendingInit() {
        // The deadline of 8000 + 3000 = 11000 ms covers the init latch plus the registration
        // `call`. The result comes from shared state, so a failed or timed-out first attempt
        // returns false here.
        long deadline = System.currentTimeMillis() + INIT_TIMEOUT_MS + CALL_TIMEOUT_MS;
        while (initializing.get() && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return initialized && rfidManager != null;
    }

    @Override
    public boolean isReady() {
        return initialized && rfidManager != null;
    }

    @Override
    public void release() {
        // Cleared first so that a pending cycle end does not restart inventory and a queued
        // `locateStep` returns without rescheduling.
        inventoryRequested = false;
        locating = false;

        // Stop, unregister and SDK release run in order on the SDK thread, and each step's failure
        // is swallowed so the later steps still run. The fields below are reset even if this
        // `call` times out.
        call(() -> {
            RfidManager m = rfidManager;
            if (m != null) {
                try { m.stopInventory(); } catch (Throwable ignored) {}
                try { m.unregisterCallback(callback); } catch (Throwable ignored) {}
            }
            RFIDSDKManager.getInstance().release();
            Log.d(TAG, "release");
            return Boolean.TRUE;
        }, Boolean.FALSE);

        rfidManager = null;
        initialized = false;
        tidEnabled = false;
    }

    // =========================================================================
    // Inventário
    // =========================================================================

    @Override
    public boolean startInventory() {
        if (!isReady()) return false;
        Boolean ok = call(() -> {
            int result = rfidManager.startInventory();
            Log.d(TAG, "startInventory: " + result);
            // A non-zero code means the SDK refused. The code is forwarded with its text from
            // `describe`.
            if (result != 0) {
                notifyError(result, describe(result));
                return Boolean.FALSE;
            }
            // Every successful user start resets the restart budget and opens a new window.
            inventoryRequested = true;
            autoRestartCount = 0;
            autoRestartWindowStart = System.currentTimeMillis();
            return Boolean.TRUE;
        }, Boolean.FALSE);
        return Boolean.TRUE.equals(ok);
    }

    @Override
    public void stopInventory() {
        inventoryRequested = false;
        // Safe as a no-op when not initialized, but the request flag is cleared first in every
        // case.
        if (rfidManager == null) return;
        call(() -> {
            int result = rfidManager.stopInventory();
            Log.d(TAG, "stopInventory: " + result);
            return result == 0;
        }, Boolean.FALSE);
    }

    private void autoRestartInventory() {
        if (!inventoryRequested || rfidManager == null) return;

        long now = System.currentTimeMillis();
        // Example: a window opened at t=0 with count 3 is reset by a cycle end at t=5001, which
        // allows three more restarts.
        if (now - autoRestartWindowStart > AUTO_RESTART_WINDOW_MS) {
            autoRestartWindowStart = now;
            autoRestartCount = 0;
        }
        if (autoRestartCount >= MAX_AUTO_RESTARTS) {
            Log.e(TAG, "Inventário encerrado repetidamente pelo módulo; desistindo do reinício automático");
            inventoryRequested = false;
            // Giving up clears the request flag, so later cycle ends no longer schedule restarts.
            notifyError(249, "Inventário interrompido pelo módulo RFID");
            return;
        }
        autoRestartCount++;
        // The result is only logged. A failed restart is retried only if another cycle end
        // arrives.
        int result = rfidManager.startInventory();
        Log.w(TAG, "Reinício automático do inventário #" + autoRestartCount + ": " + result);
    }

    // =========================================================================
    // Potência
    // =========================================================================

    @Override
    public boolean setPower(int raw) {
        if (!isReady()) return false;
        Boolean ok = call(() -> {
            // The value is passed to the module unchanged, with no scaling or range check.
            int result = rfidManager.setOutputPower(raw);
            Log.d(TAG, "setOutputPower(" + raw + "): " + result);
            if (result != 0) notifyError(result, describe(result));
            return result == 0;
        }, Boolean.FALSE);
        return Boolean.TRUE.equals(ok);
    }

    @Override
    public int getPower() {
        if (!isReady()) return -1;
        Integer raw = call(() -> rfidManager.getOutputPower(), -1);
        // -1 covers both the fallback and a null returned by the task.
        return raw == null ? -1 : raw;
    }

    @Override
    public int getMaxPower() {
        if (!isReady()) return -1;
        Integer raw = call(() -> rfidManager.getSupportMaxOutputPower(), -1);
        return raw == null ? -1 : raw;
    }

    // =========================================================================
    // Leitura EPC + TID
    // =========================================================================

    @Override
    public boolean setTidEnabled(boolean enabled) {
        if (!isReady()) return false;
        Boolean ok = call(() -> {
            // The EPC_TID bank makes the module return TID data with each tag. Its start address
            // and length come from the enum itself.
            QueryMemBank bank = enabled ? QueryMemBank.EPC_TID : QueryMemBank.EPC;
            int result = rfidManager.setQueryMemoryBank(
                    bank, bank.getStartAddress(), bank.getReadLength());
            Log.d(TAG, "setQueryMemoryBank(" + bank + "): " + result);
            if (result != 0) {
                notifyError(result, describe(result));
                return Boolean.FALSE;
            }
            // Updated only when the module accepts the change. The callback reads this flag to
            // decide whether `data` is treated as TID.
            tidEnabled = enabled;
            return Boolean.TRUE;
        }, Boolean.FALSE);
        return Boolean.TRUE.equals(ok);
    }

    @Override
    public boolean isTidEnabled() { return tidEnabled; }

    // =========================================================================
    // Localização por proximidade (findEpc)
    // =========================================================================

    @Override
    public boolean startLocation(@NonNull Context context, @NonNull String epc, int unusedRange) {
        // The sensitivity argument is ignored. The EPC is trimmed and uppercased, and empty or
        // odd-length strings are rejected so that only whole hex bytes pass.
        if (!isReady() || epc == null) return false;
        String cleanEpc = epc.trim().toUpperCase(Locale.ROOT);
        if (cleanEpc.isEmpty() || cleanEpc.length() % 2 != 0) {
            Log.e(TAG, "EPC inválido para localização: '" + epc + "'");
            return false;
        }

        // Stopping inventory first clears the request flag, so a cycle end during location does
        // not restart inventory.
        stopInventory();
        locateEpc = cleanEpc;
        locateStrength = 0;
        locating = true;
        // Removing before posting keeps repeated starts from running two polling loops at once.
        sdkHandler.removeCallbacks(locateRunnable);
        sdkHandler.post(locateRunnable);
        Log.d(TAG, "startLocation: epc=" + cleanEpc);
        return true;
    }

    /**
     * Runs on the SDK thread and reschedules itself every 50 ms until `locating` is cleared.
     */
    private void locateStep() {
        if (!locating || rfidManager == null) return;

        final String epc = locateEpc;
        Tag6C tag = null;
        try {
            tag = rfidManager.findEpc(epc);
        } catch (Throwable t) {
            // An exception is treated like a miss, so the strength decays instead of the loop
            // stopping.
            Log.e(TAG, "Erro em findEpc", t);
        }

        boolean found = tag != null;
        if (found) {
            locateStrength = rssiToStrength(tag.rssi);
        } else if (locateStrength > 0) {
            // Example: at strength 40, each miss lowers it by 5 (35, 30, …), reaching 0 after
            // eight misses. A single hit jumps straight to the mapped value.
            locateStrength = Math.max(0, locateStrength - LOCATE_DECAY);
        }

        Listener l = listener;
        // `locating` is checked again because `stopLocation` may have run during `findEpc`. This
        // suppresses both the callback and the reschedule.
        if (l != null && locating) l.onLocate(epc, locateStrength, found);
        if (locating) sdkHandler.postDelayed(locateRunnable, LOCATE_INTERVAL_MS);
    }

    @Override
    public void stopLocation() {
        locating = false;
        // Cancels a queued step. A step that is already running sees `locating` false and stops.
        sdkHandler.removeCallbacks(locateRunnable);
        Log.d(TAG, "stopLocation");
    }

    /**
     * Não-op: a localização nesta leitora não usa faixa configurável.
     */
    @Override
    public void setLocationRange(int progress) {
        Log.d(TAG, "setLocationRange ignorado: " + progress);
    }

    // =========================================================================
    // Informações
    // =========================================================================

    @Nullable
    @Override
    public String getFirmwareVersion() {
        if (!isReady()) return null;
        // Null both when not ready and when the `call` fails or times out.
        return call(() -> rfidManager.getFirmwareVersion(), null);
    }

    @NonNull
    @Override
    public String getSdkVersion() {
        try {
            return RFIDSDKManager.getInstance().getSDKVersion();
        } catch (Throwable t) {
            // A fixed identifier is returned when the SDK throws, keeping the method's non-null
            // contract.
            return "URFIDLibrary-v2.5.0718";
        }
    }

    // =========================================================================
    // Callback do SDK
    // =========================================================================

    private final IRfidCallback callback = new IRfidCallback() {
        @Override
        public void onInventoryTag(String epc, String data, int rssi) {
            // Tags without an EPC are dropped. TID is passed only while TID mode is enabled and
            // `data` is non-empty; otherwise it is null.
            if (epc == null || epc.isEmpty()) return;
            Listener l = listener;
            if (l == null) return;
            String tid = (tidEnabled && data != null && !data.isEmpty())
                    ? data.toUpperCase(Locale.ROOT) : null;
            l.onTag(epc.toUpperCase(Locale.ROOT), formatRssi(rssi), tid);
        }

        @Override
        public void onInventoryTagEnd() {
            // The listener is notified first. The restart is then queued on the SDK thread rather
            // than run inside the callback.
            Log.d(TAG, "onInventoryTagEnd (requested=" + inventoryRequested + ")");
            Listener l = listener;
            if (l != null) l.onInventoryEnd();
            if (inventoryRequested) {
                sdkHandler.post(UrovoUhfReader.this::autoRestartInventory);
            }
        }
    };

    // =========================================================================
    // Helpers
    // =========================================================================

    private <T> T call(@NonNull Callable<T> task, T fallback) {
        // Runs inline on the SDK thread, because posting there and waiting on the result would
        // block that thread until the timeout. Any exception or the 3000 ms timeout returns
        // `fallback`.
        try {
            if (Looper.myLooper() == sdkThread.getLooper()) return task.call();
            FutureTask<T> future = new FutureTask<>(task);
            sdkHandler.post(future);
            return future.get(CALL_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Throwable t) {
            Log.e(TAG, "Erro em chamada ao SDK", t);
            return fallback;
        }
    }

    /**
     * Converte o RSSI bruto (positivo) para dBm e formata com duas casas decimais.
     */
    static String formatRssi(int rssi) {
        // A positive raw value goes through the SDK conversion; zero or negative is taken as dBm
        // already. The default locale sets the decimal separator, so it may be a comma.
        int dBm = rssi > 0 ? RssiToDBmUtils.dBmConver(rssi) : rssi;
        return String.format(Locale.getDefault(), "%.2f", (double) dBm);
    }

    static int rssiToStrength(int rssi) {
        // Values of zero or less are shifted by 129 before scaling. Example: -65 → 64 →
        // (64-31)*100/79 = 41 in integer division. A raw value of 120 clamps to 110 and gives 100;
        // -100 → 29, which clamps to 31 and gives 0.
        int v = (rssi <= 0) ? rssi + 129 : rssi;
        v = Math.max(RSSI_RAW_MIN, Math.min(RSSI_RAW_MAX, v));
        return (v - RSSI_RAW_MIN) * 100 / (RSSI_RAW_MAX - RSSI_RAW_MIN);
    }

    private static String describe(int code) {
        try {
            // If the SDK lookup throws, the text falls back to "Erro " plus the code.
            return RfidErrorConstants.getDescription(code);
        } catch (Throwable t) {
            return "Erro " + code;
        }
    }

    /**
     * Runs on whichever thread reports the error, either the caller's or the SDK thread, so the
     * listener must accept both.
     */
    private void notifyError(int code, @Nullable String msg) {
        Log.e(TAG, "Erro " + code + ": " + msg);
        Listener l = listener;
        if (l != null) l.onError(code, msg);
    }
}
