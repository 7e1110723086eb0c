/*
 * Defines the SQLite schema behind this Room database and hands out its DAOs. On a fresh file the
 * open-helper delegate creates ten tables: product descriptions, UHF sessions and their tag reads,
 * checks and check items, inventories with their items, sectors and areas, and a table of finished
 * areas. On every open it turns on foreign keys and starts change tracking. After a migration it
 * checks the live schema against the expected one, column by column. Each DAO accessor builds one
 * DAO bound to this instance on first use and returns that same object afterwards. clearAllTables
 * empties every table in one transaction and then compacts the file.
 */
package com.cymezo.iscollector_rfid.data.local.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Cached DAO, null until productDescriptionDao() first runs. It is volatile so the unlocked
  // first read in that accessor sees either null or a fully built object, never one that is only
  // partly set up. The other DAO fields below follow the same rule with their own accessors.
  private volatile ProductDescriptionDao _productDescriptionDao;

  private volatile CheckDao _checkDao;

  private volatile UhfDao _uhfDao;

  private volatile CheckCountingDao _checkCountingDao;

  private volatile InventoryDao _inventoryDao;

  private volatile InventoryItemDao _inventoryItemDao;

  private volatile AreaFinalizadoDao _areaFinalizadoDao;

  private volatile InventorySectorDao _inventorySectorDao;

  // Room calls this while the database is being built. The returned helper opens the file lazily,
  // and the callback built here decides what happens on create, open, migrate and validate.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The number given to the Delegate is the schema version written to the file. RoomOpenHelper
    // compares it with the stored version to choose between create, migrate or plain open. It also
    // compares the first hash string passed below with the row in room_master_table, so the two
    // must always agree.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(11) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The id is assigned by SQLite through AUTOINCREMENT. The remaining columns may all be
        // NULL, and this is the only table here whose key is not supplied by the caller.
        db.execSQL("CREATE TABLE IF NOT EXISTS `product_description` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `code` TEXT, `description` TEXT, `extraInfo1` TEXT, `extraInfo2` TEXT, `sequence` INTEGER, `reqData` INTEGER, `qtyCompare` REAL)");
        // The unique index lets many rows have a NULL sequence but only one row for each non-null
        // value. A second row with sequence 5 fails with a constraint error unless the insert
        // carries its own conflict clause.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_product_description_sequence` ON `product_description` (`sequence`)");
        // idCheckCounting, idInventory and idArea are nullable and have no foreign keys, so the
        // database accepts any value or none. A session stays even if the check, inventory or area
        // it names is removed.
        db.execSQL("CREATE TABLE IF NOT EXISTS `uhf_sessions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `startedAt` INTEGER NOT NULL, `endedAt` INTEGER, `name` TEXT, `sentToServer` INTEGER NOT NULL, `type` TEXT NOT NULL, `idCheckCounting` INTEGER, `idInventory` INTEGER, `idArea` INTEGER)");
        // The composite key keeps one row per EPC per session. Reading the same EPC twice in
        // session 7 leaves one row, while reading it in sessions 7 and 8 gives two rows. Deleting
        // a session removes its reads through ON DELETE CASCADE, but only while foreign keys are
        // on.
        db.execSQL("CREATE TABLE IF NOT EXISTS `uhf_tag_reads` (`sessionId` INTEGER NOT NULL, `epc` TEXT NOT NULL, `rssiMax` TEXT, `firstReadAt` INTEGER NOT NULL, PRIMARY KEY(`sessionId`, `epc`), FOREIGN KEY(`sessionId`) REFERENCES `uhf_sessions`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // onValidateSchema expects this index by name. Removing it here without changing the
        // expected set makes validation fail after a migration.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_uhf_tag_reads_sessionId` ON `uhf_tag_reads` (`sessionId`)");
        // idCheckCounting is a plain INTEGER key without AUTOINCREMENT, so the caller supplies the
        // id. Every descriptive column is NOT NULL, so an insert with a missing value is rejected.
        db.execSQL("CREATE TABLE IF NOT EXISTS `checks` (`idCheckCounting` INTEGER NOT NULL, `description` TEXT NOT NULL, `idCheckMode` INTEGER NOT NULL, `idOptReadCode` INTEGER NOT NULL, `optReadCode` TEXT NOT NULL, `idOptPallet` INTEGER NOT NULL, `optPallet` TEXT NOT NULL, `idOptListMode` INTEGER NOT NULL, `optListMode` TEXT NOT NULL, `allowDataEdit` TEXT NOT NULL, `dateInfo` TEXT NOT NULL, `employeeControl` TEXT NOT NULL, `qtyItems` INTEGER NOT NULL, `sourceInventory` INTEGER NOT NULL, PRIMARY KEY(`idCheckCounting`))");
        // Items are keyed by their check plus a sequence, so sequence numbers only need to be
        // unique within one check. Check 3 and check 4 can both have sequence 1. Deleting a check
        // removes its items through the cascade.
        db.execSQL("CREATE TABLE IF NOT EXISTS `check_items` (`idCheckCounting` INTEGER NOT NULL, `sequence` INTEGER NOT NULL, `code` TEXT NOT NULL, `description` TEXT, `extraInfo1` TEXT, `extraInfo2` TEXT, `reqData` INTEGER, `qtyCompare` REAL, PRIMARY KEY(`idCheckCounting`, `sequence`), FOREIGN KEY(`idCheckCounting`) REFERENCES `checks`(`idCheckCounting`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Index on the parent key used by the cascade and by lookups of one check's items.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_check_items_idCheckCounting` ON `check_items` (`idCheckCounting`)");
        // Non-unique index on code, so several items, even within one check, may share the same
        // code.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_check_items_code` ON `check_items` (`code`)");
        // The caller supplies idInventory, and all columns are NOT NULL. Three child tables depend
        // on it: inventory_items and inventory_sectors directly, and inventory_areas through
        // inventory_sectors.
        db.execSQL("CREATE TABLE IF NOT EXISTS `inventories` (`idInventory` INTEGER NOT NULL, `description` TEXT NOT NULL, `idOptReadCode` INTEGER NOT NULL, `optReadCode` TEXT NOT NULL, `idOptPallet` INTEGER NOT NULL, `optPallet` TEXT NOT NULL, `idOptListMode` INTEGER NOT NULL, `optListMode` TEXT NOT NULL, `allowDataEdit` TEXT NOT NULL, `dateInfo` TEXT NOT NULL, `employeeControl` TEXT NOT NULL, `qtyItems` INTEGER NOT NULL, `functions` TEXT NOT NULL, PRIMARY KEY(`idInventory`))");
        // Same layout as check_items, with the parent being inventories. Sequence is unique only
        // within one inventory.
        db.execSQL("CREATE TABLE IF NOT EXISTS `inventory_items` (`idInventory` INTEGER NOT NULL, `sequence` INTEGER NOT NULL, `code` TEXT NOT NULL, `description` TEXT, `extraInfo1` TEXT, `extraInfo2` TEXT, `reqData` INTEGER, `qtyCompare` REAL, PRIMARY KEY(`idInventory`, `sequence`), FOREIGN KEY(`idInventory`) REFERENCES `inventories`(`idInventory`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_inventory_items_idInventory` ON `inventory_items` (`idInventory`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_inventory_items_code` ON `inventory_items` (`code`)");
        // This table has no foreign key to inventory_areas, so its rows stay when an area or its
        // inventory is deleted and must be cleaned up separately.
        db.execSQL("CREATE TABLE IF NOT EXISTS `areafinalizado` (`idArea` INTEGER NOT NULL, `finalizado` TEXT NOT NULL, `trasmitido` TEXT NOT NULL, PRIMARY KEY(`idArea`))");
        // Sectors hang off an inventory with a cascade. Deleting inventory 10 deletes its sectors,
        // and through them their areas, when foreign keys are on.
        db.execSQL("CREATE TABLE IF NOT EXISTS `inventory_sectors` (`idSector` INTEGER NOT NULL, `idInventory` INTEGER NOT NULL, `sectorName` TEXT NOT NULL, `qtyArea` INTEGER NOT NULL, `qtyAreaCompleted` INTEGER NOT NULL, `countDuration` TEXT, PRIMARY KEY(`idSector`), FOREIGN KEY(`idInventory`) REFERENCES `inventories`(`idInventory`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_inventory_sectors_idInventory` ON `inventory_sectors` (`idInventory`)");
        // The area stores idInventory, but only idSector is a foreign key. Areas therefore
        // disappear only when their sector goes, and an idInventory that differs from the sector's
        // inventory is not caught by the database.
        db.execSQL("CREATE TABLE IF NOT EXISTS `inventory_areas` (`idArea` INTEGER NOT NULL, `idSector` INTEGER NOT NULL, `idInventory` INTEGER NOT NULL, `rangeArea` INTEGER NOT NULL, `areaName` TEXT, `completed` TEXT NOT NULL, PRIMARY KEY(`idArea`), FOREIGN KEY(`idSector`) REFERENCES `inventory_sectors`(`idSector`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_inventory_areas_idSector` ON `inventory_areas` (`idSector`)");
        // Room's bookkeeping table, created alongside the app tables so the identity check in
        // later opens has a row to read.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Uses the fixed row id 42 with INSERT OR REPLACE, so the table always holds a single row.
        // The stored string must equal the identity string given to RoomOpenHelper, or opening the
        // file fails.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a34c1b4c3ffdff14e821134785dbbe75')");
      }

      // Used when Room rebuilds the database instead of migrating it. All stored data is lost, and
      // the tables are recreated by createAllTables afterwards.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `product_description`");
        db.execSQL("DROP TABLE IF EXISTS `uhf_sessions`");
        db.execSQL("DROP TABLE IF EXISTS `uhf_tag_reads`");
        db.execSQL("DROP TABLE IF EXISTS `checks`");
        db.execSQL("DROP TABLE IF EXISTS `check_items`");
        db.execSQL("DROP TABLE IF EXISTS `inventories`");
        db.execSQL("DROP TABLE IF EXISTS `inventory_items`");
        db.execSQL("DROP TABLE IF EXISTS `areafinalizado`");
        db.execSQL("DROP TABLE IF EXISTS `inventory_sectors`");
        db.execSQL("DROP TABLE IF EXISTS `inventory_areas`");
        // mCallbacks is null when no callbacks were registered, hence the guard. Callbacks hear
        // about the destructive migration only after every table is gone.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs once after createAllTables on a brand-new file. It only passes the event on to the
      // registered callbacks.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Runs on every open, after any create or migration, so the steps here apply to each new
      // connection.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the open connection on the database object before anything else. The tracker
        // setup and the callbacks below may then use it.
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        // Attaches change tracking to this connection so observers of the tables listed in
        // createInvalidationTracker get notified after writes.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Runs before any migration. It removes Room's full-text sync triggers so the migration does
      // not trip over them.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Left empty because no full-text tables are declared, so there are no sync triggers to
      // restore after migrating.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Builds the expected shape of each table, reads the real shape from the file, and returns
      // at the first table that differs. The message names that table, its entity class, and both
      // shapes. RoomOpenHelper turns a false result into a failed open, so any change to the
      // CREATE statements must be mirrored here.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // The map size matches the eight columns. Each Column takes its name, type affinity, NOT
        // NULL flag, primary key position (1-based, 0 meaning not in the key) and default value,
        // which is null for every column in this file.
        final HashMap<String, TableInfo.Column> _columnsProductDescriptions = new HashMap<String, TableInfo.Column>(8);
        // Position 1 marks id as the sole key column. AUTOINCREMENT itself is not compared here.
        _columnsProductDescriptions.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductDescriptions.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductDescriptions.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductDescriptions.put("extraInfo1", new TableInfo.Column("extraInfo1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductDescriptions.put("extraInfo2", new TableInfo.Column("extraInfo2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductDescriptions.put("sequence", new TableInfo.Column("sequence", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductDescriptions.put("reqData", new TableInfo.Column("reqData", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductDescriptions.put("qtyCompare", new TableInfo.Column("qtyCompare", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProductDescriptions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProductDescriptions = new HashSet<TableInfo.Index>(1);
        // Arguments are the index name, unique flag, columns and sort order. Unique is true here
        // to match the CREATE UNIQUE INDEX above.
        _indicesProductDescriptions.add(new TableInfo.Index("index_product_description_sequence", true, Arrays.asList("sequence"), Arrays.asList("ASC")));
        final TableInfo _infoProductDescriptions = new TableInfo("product_description", _columnsProductDescriptions, _foreignKeysProductDescriptions, _indicesProductDescriptions);
        // Reads the live table's columns, foreign keys and indices from the open database.
        final TableInfo _existingProductDescriptions = TableInfo.read(db, "product_description");
        // Any difference in a column's name, type, nullability or key position, or in a foreign
        // key or index, makes the two TableInfo objects unequal and stops validation at this
        // table.
        if (!_infoProductDescriptions.equals(_existingProductDescriptions)) {
          return new RoomOpenHelper.ValidationResult(false, "product_description(com.cymezo.iscollector_rfid.data.local.db.ProductDescriptionEntity).\n"
                  + " Expected:\n" + _infoProductDescriptions + "\n"
                  + " Found:\n" + _existingProductDescriptions);
        }
        // Nine columns with no foreign keys or indices, matching the CREATE statement for
        // uhf_sessions.
        final HashMap<String, TableInfo.Column> _columnsUhfSessions = new HashMap<String, TableInfo.Column>(9);
        _columnsUhfSessions.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUhfSessions.put("startedAt", new TableInfo.Column("startedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUhfSessions.put("endedAt", new TableInfo.Column("endedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUhfSessions.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUhfSessions.put("sentToServer", new TableInfo.Column("sentToServer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUhfSessions.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUhfSessions.put("idCheckCounting", new TableInfo.Column("idCheckCounting", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUhfSessions.put("idInventory", new TableInfo.Column("idInventory", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUhfSessions.put("idArea", new TableInfo.Column("idArea", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUhfSessions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUhfSessions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUhfSessions = new TableInfo("uhf_sessions", _columnsUhfSessions, _foreignKeysUhfSessions, _indicesUhfSessions);
        final TableInfo _existingUhfSessions = TableInfo.read(db, "uhf_sessions");
        if (!_infoUhfSessions.equals(_existingUhfSessions)) {
          return new RoomOpenHelper.ValidationResult(false, "uhf_sessions(com.cymezo.iscollector_rfid.data.local.db.UhfSessionEntity).\n"
                  + " Expected:\n" + _infoUhfSessions + "\n"
                  + " Found:\n" + _existingUhfSessions);
        }
        // Positions 1 and 2 below must follow the order PRIMARY KEY(sessionId, epc) uses. Swapping
        // them fails validation even though the same columns form the key.
        final HashMap<String, TableInfo.Column> _columnsUhfTagReads = new HashMap<String, TableInfo.Column>(4);
        _columnsUhfTagReads.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUhfTagReads.put("epc", new TableInfo.Column("epc", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUhfTagReads.put("rssiMax", new TableInfo.Column("rssiMax", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUhfTagReads.put("firstReadAt", new TableInfo.Column("firstReadAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUhfTagReads = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments are the parent table, the ON DELETE action, the ON UPDATE action, the child
        // columns and the parent columns. They must match the clause in the CREATE statement
        // exactly.
        _foreignKeysUhfTagReads.add(new TableInfo.ForeignKey("uhf_sessions", "CASCADE", "NO ACTION", Arrays.asList("sessionId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesUhfTagReads = new HashSet<TableInfo.Index>(1);
        _indicesUhfTagReads.add(new TableInfo.Index("index_uhf_tag_reads_sessionId", false, Arrays.asList("sessionId"), Arrays.asList("ASC")));
        final TableInfo _infoUhfTagReads = new TableInfo("uhf_tag_reads", _columnsUhfTagReads, _foreignKeysUhfTagReads, _indicesUhfTagReads);
        final TableInfo _existingUhfTagReads = TableInfo.read(db, "uhf_tag_reads");
        if (!_infoUhfTagReads.equals(_existingUhfTagReads)) {
          return new RoomOpenHelper.ValidationResult(false, "uhf_tag_reads(com.cymezo.iscollector_rfid.data.local.db.UhfTagReadEntity).\n"
                  + " Expected:\n" + _infoUhfTagReads + "\n"
                  + " Found:\n" + _existingUhfTagReads);
        }
        // Fourteen columns, all NOT NULL, with idCheckCounting as the only key column.
        final HashMap<String, TableInfo.Column> _columnsChecks = new HashMap<String, TableInfo.Column>(14);
        _columnsChecks.put("idCheckCounting", new TableInfo.Column("idCheckCounting", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChecks.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChecks.put("idCheckMode", new TableInfo.Column("idCheckMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChecks.put("idOptReadCode", new TableInfo.Column("idOptReadCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChecks.put("optReadCode", new TableInfo.Column("optReadCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChecks.put("idOptPallet", new TableInfo.Column("idOptPallet", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChecks.put("optPallet", new TableInfo.Column("optPallet", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChecks.put("idOptListMode", new TableInfo.Column("idOptListMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChecks.put("optListMode", new TableInfo.Column("optListMode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChecks.put("allowDataEdit", new TableInfo.Column("allowDataEdit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChecks.put("dateInfo", new TableInfo.Column("dateInfo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChecks.put("employeeControl", new TableInfo.Column("employeeControl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChecks.put("qtyItems", new TableInfo.Column("qtyItems", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChecks.put("sourceInventory", new TableInfo.Column("sourceInventory", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChecks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChecks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChecks = new TableInfo("checks", _columnsChecks, _foreignKeysChecks, _indicesChecks);
        final TableInfo _existingChecks = TableInfo.read(db, "checks");
        if (!_infoChecks.equals(_existingChecks)) {
          return new RoomOpenHelper.ValidationResult(false, "checks(com.cymezo.iscollector_rfid.data.local.db.CheckEntity).\n"
                  + " Expected:\n" + _infoChecks + "\n"
                  + " Found:\n" + _existingChecks);
        }
        // Composite key positions: idCheckCounting is 1 and sequence is 2, mirroring PRIMARY
        // KEY(idCheckCounting, sequence).
        final HashMap<String, TableInfo.Column> _columnsCheckItems = new HashMap<String, TableInfo.Column>(8);
        _columnsCheckItems.put("idCheckCounting", new TableInfo.Column("idCheckCounting", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCheckItems.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCheckItems.put("code", new TableInfo.Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCheckItems.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCheckItems.put("extraInfo1", new TableInfo.Column("extraInfo1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCheckItems.put("extraInfo2", new TableInfo.Column("extraInfo2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCheckItems.put("reqData", new TableInfo.Column("reqData", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCheckItems.put("qtyCompare", new TableInfo.Column("qtyCompare", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCheckItems = new HashSet<TableInfo.ForeignKey>(1);
        // The parent and child column names are both idCheckCounting, which matches the REFERENCES
        // clause in check_items.
        _foreignKeysCheckItems.add(new TableInfo.ForeignKey("checks", "CASCADE", "NO ACTION", Arrays.asList("idCheckCounting"), Arrays.asList("idCheckCounting")));
        // Both non-unique indices on check_items are expected, so a file missing either one fails
        // validation.
        final HashSet<TableInfo.Index> _indicesCheckItems = new HashSet<TableInfo.Index>(2);
        _indicesCheckItems.add(new TableInfo.Index("index_check_items_idCheckCounting", false, Arrays.asList("idCheckCounting"), Arrays.asList("ASC")));
        _indicesCheckItems.add(new TableInfo.Index("index_check_items_code", false, Arrays.asList("code"), Arrays.asList("ASC")));
        final TableInfo _infoCheckItems = new TableInfo("check_items", _columnsCheckItems, _foreignKeysCheckItems, _indicesCheckItems);
        final TableInfo _existingCheckItems = TableInfo.read(db, "check_items");
        if (!_infoCheckItems.equals(_existingCheckItems)) {
          return new RoomOpenHelper.ValidationResult(false, "check_items(com.cymezo.iscollector_rfid.data.local.db.CheckItemEntity).\n"
                  + " Expected:\n" + _infoCheckItems + "\n"
                  + " Found:\n" + _existingCheckItems);
        }
        // Thirteen NOT NULL columns, with functions present here but absent from checks.
        final HashMap<String, TableInfo.Column> _columnsInventories = new HashMap<String, TableInfo.Column>(13);
        _columnsInventories.put("idInventory", new TableInfo.Column("idInventory", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventories.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventories.put("idOptReadCode", new TableInfo.Column("idOptReadCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventories.put("optReadCode", new TableInfo.Column("optReadCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventories.put("idOptPallet", new TableInfo.Column("idOptPallet", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventories.put("optPallet", new TableInfo.Column("optPallet", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventories.put("idOptListMode", new TableInfo.Column("idOptListMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventories.put("optListMode", new TableInfo.Column("optListMode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventories.put("allowDataEdit", new TableInfo.Column("allowDataEdit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventories.put("dateInfo", new TableInfo.Column("dateInfo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventories.put("employeeControl", new TableInfo.Column("employeeControl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventories.put("qtyItems", new TableInfo.Column("qtyItems", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventories.put("functions", new TableInfo.Column("functions", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInventories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInventories = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInventories = new TableInfo("inventories", _columnsInventories, _foreignKeysInventories, _indicesInventories);
        final TableInfo _existingInventories = TableInfo.read(db, "inventories");
        if (!_infoInventories.equals(_existingInventories)) {
          return new RoomOpenHelper.ValidationResult(false, "inventories(com.cymezo.iscollector_rfid.data.local.db.InventoryEntity).\n"
                  + " Expected:\n" + _infoInventories + "\n"
                  + " Found:\n" + _existingInventories);
        }
        // Same expectations as check_items, with idInventory taking the place of idCheckCounting.
        final HashMap<String, TableInfo.Column> _columnsInventoryItems = new HashMap<String, TableInfo.Column>(8);
        _columnsInventoryItems.put("idInventory", new TableInfo.Column("idInventory", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventoryItems.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventoryItems.put("code", new TableInfo.Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventoryItems.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventoryItems.put("extraInfo1", new TableInfo.Column("extraInfo1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventoryItems.put("extraInfo2", new TableInfo.Column("extraInfo2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventoryItems.put("reqData", new TableInfo.Column("reqData", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventoryItems.put("qtyCompare", new TableInfo.Column("qtyCompare", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInventoryItems = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysInventoryItems.add(new TableInfo.ForeignKey("inventories", "CASCADE", "NO ACTION", Arrays.asList("idInventory"), Arrays.asList("idInventory")));
        final HashSet<TableInfo.Index> _indicesInventoryItems = new HashSet<TableInfo.Index>(2);
        _indicesInventoryItems.add(new TableInfo.Index("index_inventory_items_idInventory", false, Arrays.asList("idInventory"), Arrays.asList("ASC")));
        _indicesInventoryItems.add(new TableInfo.Index("index_inventory_items_code", false, Arrays.asList("code"), Arrays.asList("ASC")));
        final TableInfo _infoInventoryItems = new TableInfo("inventory_items", _columnsInventoryItems, _foreignKeysInventoryItems, _indicesInventoryItems);
        final TableInfo _existingInventoryItems = TableInfo.read(db, "inventory_items");
        if (!_infoInventoryItems.equals(_existingInventoryItems)) {
          return new RoomOpenHelper.ValidationResult(false, "inventory_items(com.cymezo.iscollector_rfid.data.local.db.InventoryItemEntity).\n"
                  + " Expected:\n" + _infoInventoryItems + "\n"
                  + " Found:\n" + _existingInventoryItems);
        }
        // Three columns, idArea as key, and no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsAreafinalizado = new HashMap<String, TableInfo.Column>(3);
        _columnsAreafinalizado.put("idArea", new TableInfo.Column("idArea", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAreafinalizado.put("finalizado", new TableInfo.Column("finalizado", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAreafinalizado.put("trasmitido", new TableInfo.Column("trasmitido", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAreafinalizado = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAreafinalizado = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAreafinalizado = new TableInfo("areafinalizado", _columnsAreafinalizado, _foreignKeysAreafinalizado, _indicesAreafinalizado);
        final TableInfo _existingAreafinalizado = TableInfo.read(db, "areafinalizado");
        if (!_infoAreafinalizado.equals(_existingAreafinalizado)) {
          return new RoomOpenHelper.ValidationResult(false, "areafinalizado(com.cymezo.iscollector_rfid.data.local.db.AreaFinalizadoEntity).\n"
                  + " Expected:\n" + _infoAreafinalizado + "\n"
                  + " Found:\n" + _existingAreafinalizado);
        }
        // Six columns, where countDuration is the only nullable one.
        final HashMap<String, TableInfo.Column> _columnsInventorySectors = new HashMap<String, TableInfo.Column>(6);
        _columnsInventorySectors.put("idSector", new TableInfo.Column("idSector", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventorySectors.put("idInventory", new TableInfo.Column("idInventory", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventorySectors.put("sectorName", new TableInfo.Column("sectorName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventorySectors.put("qtyArea", new TableInfo.Column("qtyArea", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventorySectors.put("qtyAreaCompleted", new TableInfo.Column("qtyAreaCompleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventorySectors.put("countDuration", new TableInfo.Column("countDuration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInventorySectors = new HashSet<TableInfo.ForeignKey>(1);
        // Cascade from inventories to sectors. This is the first link of the inventory, sector,
        // area chain.
        _foreignKeysInventorySectors.add(new TableInfo.ForeignKey("inventories", "CASCADE", "NO ACTION", Arrays.asList("idInventory"), Arrays.asList("idInventory")));
        final HashSet<TableInfo.Index> _indicesInventorySectors = new HashSet<TableInfo.Index>(1);
        _indicesInventorySectors.add(new TableInfo.Index("index_inventory_sectors_idInventory", false, Arrays.asList("idInventory"), Arrays.asList("ASC")));
        final TableInfo _infoInventorySectors = new TableInfo("inventory_sectors", _columnsInventorySectors, _foreignKeysInventorySectors, _indicesInventorySectors);
        final TableInfo _existingInventorySectors = TableInfo.read(db, "inventory_sectors");
        if (!_infoInventorySectors.equals(_existingInventorySectors)) {
          return new RoomOpenHelper.ValidationResult(false, "inventory_sectors(com.cymezo.iscollector_rfid.data.local.db.InventorySectorEntity).\n"
                  + " Expected:\n" + _infoInventorySectors + "\n"
                  + " Found:\n" + _existingInventorySectors);
        }
        // idInventory is expected as a plain NOT NULL column with no foreign key of its own.
        final HashMap<String, TableInfo.Column> _columnsInventoryAreas = new HashMap<String, TableInfo.Column>(6);
        _columnsInventoryAreas.put("idArea", new TableInfo.Column("idArea", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventoryAreas.put("idSector", new TableInfo.Column("idSector", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventoryAreas.put("idInventory", new TableInfo.Column("idInventory", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventoryAreas.put("rangeArea", new TableInfo.Column("rangeArea", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventoryAreas.put("areaName", new TableInfo.Column("areaName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventoryAreas.put("completed", new TableInfo.Column("completed", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInventoryAreas = new HashSet<TableInfo.ForeignKey>(1);
        // The only foreign key on areas points at inventory_sectors.idSector, which is the second
        // link of the cascade chain.
        _foreignKeysInventoryAreas.add(new TableInfo.ForeignKey("inventory_sectors", "CASCADE", "NO ACTION", Arrays.asList("idSector"), Arrays.asList("idSector")));
        final HashSet<TableInfo.Index> _indicesInventoryAreas = new HashSet<TableInfo.Index>(1);
        _indicesInventoryAreas.add(new TableInfo.Index("index_inventory_areas_idSector", false, Arrays.asList("idSector"), Arrays.asList("ASC")));
        final TableInfo _infoInventoryAreas = new TableInfo("inventory_areas", _columnsInventoryAreas, _foreignKeysInventoryAreas, _indicesInventoryAreas);
        final TableInfo _existingInventoryAreas = TableInfo.read(db, "inventory_areas");
        if (!_infoInventoryAreas.equals(_existingInventoryAreas)) {
          return new RoomOpenHelper.ValidationResult(false, "inventory_areas(com.cymezo.iscollector_rfid.data.local.db.InventoryAreaEntity).\n"
                  + " Expected:\n" + _infoInventoryAreas + "\n"
                  + " Found:\n" + _existingInventoryAreas);
        }
        // Reached only when all ten tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a34c1b4c3ffdff14e821134785dbbe75", "d13051e26e105a6b39a78dcdbbb3b857");
    // Passes the configured file name to the helper. The callback built above then receives the
    // create, open and migrate events.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory from the configuration builds the concrete helper, so the SQLite layer
    // underneath is chosen by whoever built the configuration.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists every table whose writes should notify observers. A new table left out here is never
  // reported as changed.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema declares no full-text shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "product_description","uhf_sessions","uhf_tag_reads","checks","check_items","inventories","inventory_items","areafinalizado","inventory_sectors","inventory_areas");
  }

  // Deletes every row but keeps the schema and the room_master_table row.
  @Override
  public void clearAllTables() {
    // Fails fast when called on the main thread, because the deletes and the VACUUM below can take
    // a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All ten DELETE statements share one transaction. If any of them throws, endTransaction
      // rolls back every deletion.
      super.beginTransaction();
      // Postpones foreign key checks until commit, so deleting a parent such as uhf_sessions
      // before its child table causes no mid-transaction failure. By commit every table is empty,
      // so no violation remains.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `product_description`");
      _db.execSQL("DELETE FROM `uhf_sessions`");
      _db.execSQL("DELETE FROM `uhf_tag_reads`");
      _db.execSQL("DELETE FROM `checks`");
      _db.execSQL("DELETE FROM `check_items`");
      _db.execSQL("DELETE FROM `inventories`");
      _db.execSQL("DELETE FROM `inventory_items`");
      _db.execSQL("DELETE FROM `areafinalizado`");
      _db.execSQL("DELETE FROM `inventory_sectors`");
      _db.execSQL("DELETE FROM `inventory_areas`");
      // Without this mark, endTransaction would roll the work back.
      super.setTransactionSuccessful();
    } finally {
      // The steps below are in finally, so they also run after a failed delete has been rolled
      // back.
      super.endTransaction();
      // Forces a full write-ahead-log checkpoint, so the deletions reach the main file before it
      // is compacted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If clearAllTables was called within an outer
      // transaction, endTransaction above closed only the inner level, so compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation needs, so Room can check
  // that they were supplied when the database was built.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ProductDescriptionDao.class, ProductDescriptionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CheckDao.class, CheckDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UhfDao.class, UhfDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CheckCountingDao.class, CheckCountingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(InventoryDao.class, InventoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(InventoryItemDao.class, InventoryItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AreaFinalizadoDao.class, AreaFinalizadoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(InventorySectorDao.class, InventorySectorDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Empty because no automatic migrations need a spec class.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns an empty list, so this class contributes no automatic migration steps toward version
  // 11.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked lazy creation. The first branch returns the cached DAO without locking, and the
  // locked branch creates it once.
  @Override
  public ProductDescriptionDao productDescriptionDao() {
    if (_productDescriptionDao != null) {
      return _productDescriptionDao;
    } else {
      // Locks on this database instance, which every DAO accessor shares. Two accessors therefore
      // never build their DAOs at the same moment.
      synchronized(this) {
        // Checks again under the lock, because another thread may have created the DAO between the
        // unlocked read and acquiring the lock. Without this check, two instances could be built.
        if(_productDescriptionDao == null) {
          _productDescriptionDao = new ProductDescriptionDao_Impl(this);
        }
        return _productDescriptionDao;
      }
    }
  }

  // Same lazy pattern. The CheckDao_Impl is bound to this database and reused on every later call.
  @Override
  public CheckDao checkDao() {
    if (_checkDao != null) {
      return _checkDao;
    } else {
      synchronized(this) {
        if(_checkDao == null) {
          _checkDao = new CheckDao_Impl(this);
        }
        return _checkDao;
      }
    }
  }

  // Returns the single UhfDao for this database, creating it under the shared lock the first time.
  @Override
  public UhfDao uhfDao() {
    if (_uhfDao != null) {
      return _uhfDao;
    } else {
      synchronized(this) {
        if(_uhfDao == null) {
          _uhfDao = new UhfDao_Impl(this);
        }
        return _uhfDao;
      }
    }
  }

  // Same lazy pattern for CheckCountingDao. Calls made after the first one never take the lock.
  @Override
  public CheckCountingDao checkCountingDao() {
    if (_checkCountingDao != null) {
      return _checkCountingDao;
    } else {
      synchronized(this) {
        if(_checkCountingDao == null) {
          _checkCountingDao = new CheckCountingDao_Impl(this);
        }
        return _checkCountingDao;
      }
    }
  }

  // Returns the single InventoryDao, built once under the shared lock.
  @Override
  public InventoryDao inventoryDao() {
    if (_inventoryDao != null) {
      return _inventoryDao;
    } else {
      synchronized(this) {
        if(_inventoryDao == null) {
          _inventoryDao = new InventoryDao_Impl(this);
        }
        return _inventoryDao;
      }
    }
  }

  // Lazy, built once, then returned without locking.
  @Override
  public InventoryItemDao inventoryItemDao() {
    if (_inventoryItemDao != null) {
      return _inventoryItemDao;
    } else {
      synchronized(this) {
        if(_inventoryItemDao == null) {
          _inventoryItemDao = new InventoryItemDao_Impl(this);
        }
        return _inventoryItemDao;
      }
    }
  }

  // Returns the single AreaFinalizadoDao for this instance, created the first time it is asked
  // for.
  @Override
  public AreaFinalizadoDao areaFinalizadoDao() {
    if (_areaFinalizadoDao != null) {
      return _areaFinalizadoDao;
    } else {
      synchronized(this) {
        if(_areaFinalizadoDao == null) {
          _areaFinalizadoDao = new AreaFinalizadoDao_Impl(this);
        }
        return _areaFinalizadoDao;
      }
    }
  }

  // Last accessor. It uses the same double-checked creation and the same lock as the others.
  @Override
  public InventorySectorDao inventorySectorDao() {
    if (_inventorySectorDao != null) {
      return _inventorySectorDao;
    } else {
      synchronized(this) {
        if(_inventorySectorDao == null) {
          _inventorySectorDao = new InventorySectorDao_Impl(this);
        }
        return _inventorySectorDao;
      }
    }
  }
}
