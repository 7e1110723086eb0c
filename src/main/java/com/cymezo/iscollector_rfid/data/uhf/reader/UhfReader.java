package com.cymezo.iscollector_rfid.data.uhf.reader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Abstração da leitora RFID UHF embarcada nos coletores.
 *
 * <p>Cada fabricante (Chainway, Urovo, …) tem SDK próprio, com API e threading
 * distintos. Esta interface isola esses detalhes do resto do app.
 *
 * <h3>Modelo de uso</h3>
 * <ol>
 *   <li>{@link #setListener(Listener)} — registra quem recebe os callbacks</li>
 *   <li>{@link #initialize(Context)} — <b>fora</b> da main thread (bloqueante)</li>
 *   <li>{@link #startInventory()} / {@link #stopInventory()} — leitura em lote</li>
 *   <li>{@link #startLocation(Context, String, int)} / {@link #stopLocation()} —
 *       modo "bip de proximidade" para localizar uma etiqueta específica</li>
 *   <li>{@link #release()} — libera recursos do reader.</li>
 * </ol>
 *
 * Os recursos de localização/TID são consultados por {@link #supportsLocation()} e
 * {@link #supportsTid()}.
 */
public interface UhfReader {

    /** Vendor "CHAINWAY". */
    String VENDOR_CHAINWAY = "CHAINWAY";

    /** Vendor "UROVO". */
    String VENDOR_UROVO = "UROVO";

    /** Nome técnico do fabricante do coletor. */
    String getVendor();

    /**
     * Registra o listener que recebe cada etiqueta lida e o fim de cada ciclo
     * de inventário. Pode ser trocado a qualquer momento.
     */
    void setListener(@Nullable Listener listener);

    /**
     * Carrega o SDK nativo e liga o serviço da engine. <b>Bloqueante</b> —
     * nunca chame na main thread. Pode ser chamado novamente após
     * {@link #release()} para reabilitar o reader.
     */
    boolean initialize(@NonNull Context context);

    /** {@code true} se a inicialização concluiu e a leitora está pronta para uso. */
    boolean isReady();

    /**
     * Libera callbacks e a instância nativa. Após a chamada,
     * {@link #isReady()} retorna {@code false} e só {@link #initialize(Context)}
     * reabilita o reader.
     */
    void release();

    /** Inicia o inventário contínuo; {@code false} se a engine recusou. */
    boolean startInventory();

    /** Interrompe o inventário; tolera reader não pronto (no-op). */
    void stopInventory();

    /**
     * Potência de TX do coletor. A escala (e o teto) varia por
     * fabricante — quem exibe a UI deve ler o limite via {@link #getMaxPower()}.
     */
    boolean setPower(int dBm);

    /** Potência atual do coletor, ou {@code -1} se indisponível. */
    int getPower();

    /** Potência máxima suportada pelo módulo, ou {@code -1} se indisponível. */
    int getMaxPower();

    /** {@code true} se {@link #startLocation} funciona neste coletor. */
    boolean supportsLocation();

    /**
     * Habilita (ou desabilita) a leitura estendida EPC+TID.
     * {@code true} → cada etiqueta chega com o TID no callback; {@code false} →
     * apenas o EPC. Requer {@link #supportsTid()}.
     */
    boolean setTidEnabled(boolean enabled);

    /** TID habilitado via {@link #setTidEnabled(boolean)}? */
    boolean isTidEnabled();

    /** {@code true} se {@link #setTidEnabled(boolean)} é efetivo neste coletor. */
    boolean supportsTid();

    /**
     * Inicia o modo de localização focado em um EPC (bip de proximidade).
     * Interrompe o inventário, se houver. Os valores chegam via
     * {@link Listener#onLocate(String, int, boolean)}.
     */
    boolean startLocation(@NonNull Context context, @NonNull String epc, int sensitivity);

    /** Encerra o modo de localização; tolera estado não iniciado. */
    void stopLocation();

    /**
     * Ajusta a sensibilidade do bipe no modo de localização.
     */
    void setLocationRange(int value);

    /** Versão do firmware da leitora, ou {@code null} se indisponível. */
    @Nullable
    String getFirmwareVersion();

    /**
     * Versão do SDK nativo embarcado.
     * Não exige o reader inicializado — sempre há um texto identificador.
     */
    @NonNull
    String getSdkVersion();

    /**
     * Callbacks do reader.
     */
    interface Listener {
        /**
         * Etiqueta lida durante o inventário.
         *
         * @param epc   EPC em hexadecimal maiúsculo.
         * @param rssi  intensidade já formatada para exibição (ex.: "-65.00").
         * @param tid   TID em hexadecimal maiúsculo quando a leitura EPC+TID está
         *              ativa; caso contrário {@code null}.
         */
        void onTag(@NonNull String epc, @NonNull String rssi, @Nullable String tid);

        /** Um ciclo de inventário concluiu. */
        void onInventoryEnd();

        /**
         * Leitura de proximidade de uma etiqueta no modo de localização.
         *
         * @param epc       EPC procurado.
         * @param strength  intensidade do sinal em 0..100.
         * @param tagFound  {@code true} se a etiqueta respondeu nesta leitura.
         */
        void onLocate(@NonNull String epc, int strength, boolean tagFound);

        /** Falha reportada pela leitora. */
        void onError(int code, @Nullable String message);
    }
}
