/*
 * Provides the Room database behind the app's three DAOs: createOpenHelper builds the open helper
 * whose delegate creates or drops the idestudantil, vinculo and token tables and records
 * IDENTITY_HASH, and onOpen keeps the database and starts the invalidation tracker that watches
 * those same three tables. Each DAO getter creates its DAO on first use and then returns that one
 * instance. clearAllTables empties all three tables in one transaction, then checkpoints the
 * write-ahead log and compacts the file.
 */
package br.gov.garlatro.idestudantil.dblocal;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

/**
 * Room's implementation of IdEstudantilDataBase, in the style of its generated code: the schema of
 * the three tables read and written by the DAOs, and one DAO instance of each kind.
 */
public final class IdEstudantilDataBase_Impl extends IdEstudantilDataBase {
  /**
   * Each DAO field is volatile so that the unlocked first read in its getter sees a DAO fully
   * built by another thread.
   */
  private volatile IdEstudantilDao _idEstudantilDao;

  private volatile VinculoDao _vinculoDao;

  private volatile TokenDao _tokenDao;

  /**
   * This value is written into room_master_table when the tables are created and is also passed
   * twice to RoomOpenHelper, which compares it with the stored value when the file is opened.
   */
  private static final String IDENTITY_HASH = "5f1b3c2d7e0a4b6c8d9e1f2a3b4c5d6e";

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1; RoomOpenHelper calls createAllTables only for a new
    // file, and calls onPreMigrate and onPostMigrate around a migration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // cpf is the NOT NULL primary key, so this table holds at most one identity per CPF.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `idestudantil` (`cpf` TEXT NOT NULL, `foto` TEXT, `nomeSocial` TEXT, `nome` TEXT, `dataNascimento` TEXT, `numero` TEXT, `cod_verificacao` TEXT, `responsavel1` TEXT, `responsavel2` TEXT, `responsavel3` TEXT, `status` INTEGER, `dataAtualizacao` TEXT, `vio` TEXT, `certificado_atributo` TEXT, PRIMARY KEY(`cpf`))");
        // id is assigned by SQLite (AUTOINCREMENT), so a vinculo is inserted without an id of its
        // own.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `vinculo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `cpf` TEXT, `id_instituicao_superior` INTEGER NOT NULL, `id_instituicao_basico` INTEGER NOT NULL, `id_curso` REAL NOT NULL, `instituicao` TEXT, `matricula` TEXT, `curso` TEXT, `dataVinculacao` TEXT, `dataAtualizacao` TEXT, `semestre` TEXT, `etapa` TEXT, `serie` TEXT, `ano` TEXT, `status` INTEGER NOT NULL)");
        // sub is the primary key; TokenDao_Impl's update finds the row by this column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `token` (`sub` TEXT NOT NULL, `access_token` TEXT, `telefone` TEXT, `iss` TEXT, `nome` TEXT, `dataNascimento` TEXT, `exp` INTEGER NOT NULL, `iat` INTEGER NOT NULL, `email` TEXT, PRIMARY KEY(`sub`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under the fixed id, even if this runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the app's tables are dropped; room_master_table stays.
        _db.execSQL("DROP TABLE IF EXISTS `idestudantil`");
        _db.execSQL("DROP TABLE IF EXISTS `vinculo`");
        _db.execSQL("DROP TABLE IF EXISTS `token`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks added when the database was built, and is null when there
        // are none.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before the tracker is set up and before any callback runs, so
        // that both see it open.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // The file name comes from the Room configuration; with a null name the helper opens an
    // in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the tables in createAllTables, or observers of a missing table get no
    // change notices.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "idestudantil", "vinculo", "token");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `idestudantil`");
      _db.execSQL("DELETE FROM `vinculo`");
      _db.execSQL("DELETE FROM `token`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after endTransaction, and VACUUM only when no outer transaction is
      // open, because SQLite refuses VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public IdEstudantilDao idEstudantilDao() {
    // Double-checked: only the first call, or calls racing with it, take the lock; later calls
    // return the stored DAO directly.
    if (_idEstudantilDao != null) {
      return _idEstudantilDao;
    } else {
      synchronized(this) {
        if(_idEstudantilDao == null) {
          _idEstudantilDao = new IdEstudantilDao_Impl(this);
        }
        return _idEstudantilDao;
      }
    }
  }

  @Override
  public VinculoDao vinculoDao() {
    if (_vinculoDao != null) {
      return _vinculoDao;
    } else {
      synchronized(this) {
        if(_vinculoDao == null) {
          _vinculoDao = new VinculoDao_Impl(this);
        }
        return _vinculoDao;
      }
    }
  }

  @Override
  public TokenDao tokenDao() {
    if (_tokenDao != null) {
      return _tokenDao;
    } else {
      synchronized(this) {
        if(_tokenDao == null) {
          _tokenDao = new TokenDao_Impl(this);
        }
        return _tokenDao;
      }
    }
  }
}
