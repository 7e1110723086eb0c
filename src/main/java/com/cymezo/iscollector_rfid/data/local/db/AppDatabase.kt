/*
 * Defines the app's single Room database and the chain of migrations that carries an existing
 * on-device file from schema 1 up to 11. getInstance builds one shared instance on first use and
 * registers every migration, so Room runs the steps in order when it opens an older file. Callers
 * then reach the tables through the abstract DAO accessors, which Room implements. The migrations
 * add three groups of tables: UHF scan sessions with their tag reads, checks with their items, and
 * inventories with items, sectors, areas and per-area finished flags; version 11 also adds the
 * product descriptions. Version 9 merges the separate check session tables into the shared session
 * tables, so later queries tell checks apart by the session type column.
 */
package com.cymezo.iscollector_rfid.data.local.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Banco local Room contendo:
 * - Histórico de sessões coletoras de tags UHF
 * - Cache das conferências baixadas do servidor (tabela checks)
 * - Itens de cada conferência (tabela check_items)
 */
@Database(
    entities = [
        UhfSessionEntity::class,
        UhfTagReadEntity::class,
        CheckEntity::class,
        CheckItemEntity::class,
        InventoryEntity::class,
        InventoryItemEntity::class,
        InventorySectorEntity::class,
        InventoryAreaEntity::class,
        AreaFinalizadoEntity::class,
        ProductDescriptionEntity::class
    ],
    version = 11,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Each accessor returns a Room-generated DAO bound to this database instance, so every DAO
     * taken from getInstance works on the same file.
     */
    abstract fun uhfDao(): UhfDao
    abstract fun checkDao(): CheckDao
    abstract fun checkCountingDao(): CheckCountingDao
    abstract fun inventoryDao(): InventoryDao
    abstract fun inventoryItemDao(): InventoryItemDao
    abstract fun inventorySectorDao(): InventorySectorDao
    abstract fun areaFinalizadoDao(): AreaFinalizadoDao
    abstract fun productDescriptionDao(): ProductDescriptionDao

    companion object {
        /**
         * Volatile so that a thread skipping the lock in getInstance sees an instance fully
         * published by the thread that built it.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Creates the session table and its tag reads. The composite key (sessionId, epc) allows
         * only one row per tag per session, and deleting a session is declared to cascade to its
         * reads.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS uhf_sessions (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "startedAt INTEGER NOT NULL, " +
                        "endedAt INTEGER)"
                )
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS uhf_tag_reads (" +
                        "sessionId INTEGER NOT NULL, " +
                        "epc TEXT NOT NULL, " +
                        "rssiMax TEXT, " +
                        "firstReadAt INTEGER NOT NULL, " +
                        "PRIMARY KEY (sessionId, epc), " +
                        "FOREIGN KEY (sessionId) REFERENCES uhf_sessions(id) ON DELETE CASCADE)"
                )
                // Indexes the foreign key column, so per-session lookups and cascade deletes do
                // not scan the whole reads table.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_uhf_tag_reads_sessionId ON uhf_tag_reads(sessionId)")
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite ALTER TABLE can only append columns, so existing sessions get NULL for
                // name.
                db.execSQL("ALTER TABLE uhf_sessions ADD COLUMN name TEXT")
                // A NOT NULL column can be added to existing rows only with a DEFAULT, so every
                // older session starts with sentToServer 0.
                db.execSQL("ALTER TABLE uhf_sessions ADD COLUMN sentToServer INTEGER NOT NULL DEFAULT 0")
            }
        }

        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // idCheckCounting is a plain primary key without AUTOINCREMENT, so the caller
                // supplies the id instead of SQLite generating one.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS checks (" +
                        "idCheckCounting INTEGER PRIMARY KEY NOT NULL, " +
                        "description TEXT NOT NULL, " +
                        "idCheckMode INTEGER NOT NULL, " +
                        "idOptReadCode INTEGER NOT NULL, " +
                        "optReadCode TEXT NOT NULL, " +
                        "idOptPallet INTEGER NOT NULL, " +
                        "optPallet TEXT NOT NULL, " +
                        "idOptListMode INTEGER NOT NULL, " +
                        "optListMode TEXT NOT NULL, " +
                        "allowDataEdit TEXT NOT NULL, " +
                        "dateInfo TEXT NOT NULL, " +
                        "employeeControl TEXT NOT NULL, " +
                        "qtyItems INTEGER NOT NULL, " +
                        "sourceInventory INTEGER NOT NULL)"
                )
            }
        }

        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // check_items is keyed by (idCheckCounting, sequence), so each check holds its
                // items in numbered order and deleting a check is declared to remove its items.
                db.execSQL(
                    """CREATE TABLE IF NOT EXISTS check_items (
                    idCheckCounting INTEGER NOT NULL, sequence INTEGER NOT NULL,
                    code TEXT NOT NULL, description TEXT, extraInfo1 TEXT, extraInfo2 TEXT,
                    reqData INTEGER, qtyCompare REAL,
                    PRIMARY KEY (idCheckCounting, sequence),
                    FOREIGN KEY (idCheckCounting) REFERENCES checks(idCheckCounting) ON DELETE CASCADE)"""
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS index_check_items_idCheckCounting ON check_items(idCheckCounting)")
                // The code index serves lookups by item code, such as the EPC-to-code joins in
                // CheckCountingDao.getStats.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_check_items_code ON check_items(code)")
                // check_sessions and check_tag_reads mirror the UHF session tables but hang off a
                // check. MIGRATION_8_9 folds them back into uhf_sessions and uhf_tag_reads.
                db.execSQL(
                    """CREATE TABLE IF NOT EXISTS check_sessions (
                    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    idCheckCounting INTEGER NOT NULL, startedAt INTEGER NOT NULL, endedAt INTEGER,
                    FOREIGN KEY (idCheckCounting) REFERENCES checks(idCheckCounting) ON DELETE CASCADE)"""
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS index_check_sessions_idCheckCounting ON check_sessions(idCheckCounting)")
                db.execSQL(
                    """CREATE TABLE IF NOT EXISTS check_tag_reads (
                    checkSessionId INTEGER NOT NULL, epc TEXT NOT NULL,
                    rssiMax TEXT, firstReadAt INTEGER NOT NULL,
                    PRIMARY KEY (checkSessionId, epc),
                    FOREIGN KEY (checkSessionId) REFERENCES check_sessions(id) ON DELETE CASCADE)"""
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS index_check_tag_reads_checkSessionId ON check_tag_reads(checkSessionId)")
            }
        }

        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The column is nullable with no default, so every existing session gets NULL and
                // stays unlinked to any check.
                db.execSQL("ALTER TABLE uhf_sessions ADD COLUMN idCheckCounting INTEGER")
            }
        }

        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Repeats the option columns of checks, but has no idCheckMode or sourceInventory
                // and adds a functions column. The inventory id is supplied by the caller, not
                // generated.
                db.execSQL(
                    """CREATE TABLE IF NOT EXISTS inventories (
                    idInventory INTEGER PRIMARY KEY NOT NULL,
                    description TEXT NOT NULL, idOptReadCode INTEGER NOT NULL,
                    optReadCode TEXT NOT NULL, idOptPallet INTEGER NOT NULL,
                    optPallet TEXT NOT NULL, idOptListMode INTEGER NOT NULL,
                    optListMode TEXT NOT NULL, allowDataEdit TEXT NOT NULL,
                    dateInfo TEXT NOT NULL, employeeControl TEXT NOT NULL,
                    qtyItems INTEGER NOT NULL, functions TEXT NOT NULL)"""
                )
            }
        }

        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Same shape as check_items but keyed by (idInventory, sequence), with a declared
                // cascade from inventories.
                db.execSQL(
                    """CREATE TABLE IF NOT EXISTS inventory_items (
                    idInventory INTEGER NOT NULL, sequence INTEGER NOT NULL,
                    code TEXT NOT NULL, description TEXT, extraInfo1 TEXT, extraInfo2 TEXT,
                    reqData INTEGER, qtyCompare REAL,
                    PRIMARY KEY (idInventory, sequence),
                    FOREIGN KEY (idInventory) REFERENCES inventories(idInventory) ON DELETE CASCADE)"""
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS index_inventory_items_idInventory ON inventory_items(idInventory)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_inventory_items_code ON inventory_items(code)")
            }
        }

        /**
         * Unifica check_sessions/check_tag_reads em uhf_sessions/uhf_tag_reads.
         * Adiciona colunas type, idInventory, idArea ao uhf_sessions existente.
         */
        private val MIGRATION_8_9 = object : Migration(8, 9) {
            // The order of steps matters. Columns are added first so the INSERT can fill type and
            // idCheckCounting. Tag reads are copied while check_sessions still exists, because
            // their session ids must be translated through it. Only after that are the old tables
            // dropped.
            override fun migrate(db: SupportSQLiteDatabase) {
                // Novas colunas em uhf_sessions
                db.execSQL("ALTER TABLE uhf_sessions ADD COLUMN type TEXT NOT NULL DEFAULT 'SINGLE'")
                db.execSQL("ALTER TABLE uhf_sessions ADD COLUMN idInventory INTEGER")
                db.execSQL("ALTER TABLE uhf_sessions ADD COLUMN idArea INTEGER")

                // Migra check_sessions → uhf_sessions
                db.execSQL(
                    """
                    INSERT INTO uhf_sessions (startedAt, endedAt, name, sentToServer, type, idCheckCounting)
                    SELECT cs.startedAt, cs.endedAt,
                           'Conf #' || cs.idCheckCounting,
                           0, 'CHECK', cs.idCheckCounting
                    FROM check_sessions cs
                """
                )

                // Migra check_tag_reads → uhf_tag_reads. Each read goes to the session copied from
                // its own check session: same check, start and end.
                db.execSQL(
                    """
                    INSERT OR IGNORE INTO uhf_tag_reads (sessionId, epc, rssiMax, firstReadAt)
                    SELECT
                        (SELECT us.id FROM uhf_sessions us
                         INNER JOIN check_sessions cs2 ON cs2.idCheckCounting = us.idCheckCounting
                             AND cs2.startedAt = us.startedAt AND cs2.endedAt IS us.endedAt
                         WHERE cs2.id = ctr.checkSessionId AND us.type = 'CHECK'
                         ORDER BY us.id DESC LIMIT 1),
                        ctr.epc, ctr.rssiMax, ctr.firstReadAt
                    FROM check_tag_reads ctr
                """
                )

                // Atualiza type de sessões que eram conferências (idCheckCounting != null)
                db.execSQL(
                    """
                    UPDATE uhf_sessions SET type = 'CHECK'
                    WHERE idCheckCounting IS NOT NULL AND type = 'SINGLE'
                """
                )

                // The reads table is dropped before the table it references.
                db.execSQL("DROP TABLE IF EXISTS check_tag_reads")
                db.execSQL("DROP TABLE IF EXISTS check_sessions")
            }
        }

        private val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Flags are 'N'-defaulted text, matching the defaults in AreaFinalizadoEntity.
                // There is no foreign key, so these rows do not depend on inventory_areas.
                db.execSQL(
                    """CREATE TABLE IF NOT EXISTS areafinalizado (
                    idArea INTEGER PRIMARY KEY NOT NULL,
                    finalizado TEXT NOT NULL DEFAULT 'N',
                    trasmitido TEXT NOT NULL DEFAULT 'N')"""
                )
            }
        }

        private val MIGRATION_10_11 = object : Migration(10, 11) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Sectors are declared to cascade from their inventory. qtyArea and
                // qtyAreaCompleted are stored values, not counts computed from inventory_areas.
                db.execSQL(
                    """CREATE TABLE IF NOT EXISTS inventory_sectors (
                    idSector INTEGER PRIMARY KEY NOT NULL,
                    idInventory INTEGER NOT NULL,
                    sectorName TEXT NOT NULL,
                    qtyArea INTEGER NOT NULL,
                    qtyAreaCompleted INTEGER NOT NULL,
                    countDuration TEXT,
                    FOREIGN KEY (idInventory) REFERENCES inventories(idInventory) ON DELETE CASCADE)"""
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS index_inventory_sectors_idInventory ON inventory_sectors(idInventory)")

                // Areas are declared to cascade from their sector, so the chain runs inventory,
                // then sector, then area. completed uses the same 'N' text flag convention as
                // areafinalizado.
                db.execSQL(
                    """CREATE TABLE IF NOT EXISTS inventory_areas (
                    idArea INTEGER PRIMARY KEY NOT NULL,
                    idSector INTEGER NOT NULL,
                    idInventory INTEGER NOT NULL,
                    rangeArea INTEGER NOT NULL,
                    areaName TEXT,
                    completed TEXT NOT NULL DEFAULT 'N',
                    FOREIGN KEY (idSector) REFERENCES inventory_sectors(idSector) ON DELETE CASCADE)"""
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS index_inventory_areas_idSector ON inventory_areas(idSector)")

                // Product descriptions, downloaded whole; sequence is unique.
                db.execSQL(
                    """CREATE TABLE IF NOT EXISTS product_description (
                    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    code TEXT, description TEXT, extraInfo1 TEXT, extraInfo2 TEXT,
                    sequence INTEGER, reqData INTEGER, qtyCompare REAL)"""
                )
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_product_description_sequence ON product_description(sequence)")
            }
        }

        /**
         * Uses double-checked locking. The unlocked read returns quickly once the instance exists,
         * and the second check inside synchronized stops two threads that both saw null from
         * building two databases. applicationContext keeps the singleton from holding an Activity.
         * No destructive fallback is set, so a missing migration step raises an error on open
         * instead of wiping data.
         */
        fun getInstance(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "cymezo.db"
                ).addMigrations(
                    MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5,
                    MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8, MIGRATION_8_9,
                    MIGRATION_9_10, MIGRATION_10_11
                ).build().also { INSTANCE = it }
            }
    }
}
