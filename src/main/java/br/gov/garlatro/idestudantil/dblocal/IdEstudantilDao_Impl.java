/*
 * Implements IdEstudantilDao over a Room database, mapping the fourteen columns of the
 * idestudantil table to the IdEstudantil fields of the same names. The constructor builds four
 * reusable statement holders on the shared __db: insert, whole-row update, delete all, and delete
 * by cpf. Each write method runs its statement inside its own transaction. Each read method binds
 * its arguments into a pooled query, walks the cursor and builds a fresh list of entities. All
 * calls block and must not run inside a suspending transaction, and every cursor and pooled
 * statement is released in a finally block even when a call throws.
 */
package br.gov.garlatro.idestudantil.dblocal;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import br.gov.garlatro.idestudantil.entity.IdEstudantil;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class IdEstudantilDao_Impl implements IdEstudantilDao {
  /**
   * The one database that every adapter, shared statement and query in this class is bound to;
   * transactions are begun and ended on it.
   */
  private final RoomDatabase __db;

  /**
   * Holds the compiled INSERT and its binding logic; only insert() uses it.
   */
  private final EntityInsertionAdapter<IdEstudantil> __insertionAdapterOfIdEstudantil;

  /**
   * Rewrites a whole row found by its cpf; only update() uses it.
   */
  private final EntityDeletionOrUpdateAdapter<IdEstudantil> __updateAdapterOfIdEstudantil;

  /**
   * A reusable compiled DELETE; each call acquires it and must release it so the next call can use
   * it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByCpf;

  public IdEstudantilDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIdEstudantil = new EntityInsertionAdapter<IdEstudantil>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a row that breaks a table constraint, such as a key that already exists,
        // makes the statement throw and undoes that statement. The transaction in insert() then
        // rolls back because it is never marked successful.
        return "INSERT OR ABORT INTO `idestudantil` (`cpf`,`nome`,`numero`,`nomeSocial`,`dataNascimento`,`foto`,`cod_verificacao`,`responsavel1`,`responsavel2`,`responsavel3`,`status`,`dataAtualizacao`,`vio`,`certificado_atributo`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IdEstudantil value) {
        if (value.cpf == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.cpf);
        }
        if (value.nome == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.nome);
        }
        if (value.numero == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.numero);
        }
        if (value.nomeSocial == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.nomeSocial);
        }
        if (value.dataNascimento == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.dataNascimento);
        }
        if (value.foto == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.foto);
        }
        if (value.cod_verificacao == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.cod_verificacao);
        }
        if (value.responsavel1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.responsavel1);
        }
        if (value.responsavel2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.responsavel2);
        }
        if (value.responsavel3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.responsavel3);
        }
        if (value.status == null) {
          stmt.bindNull(11);
        } else {
          // status is a boxed integer widened to long for binding; the null check above binds NULL
          // instead of unboxing a missing value.
          stmt.bindLong(11, value.status);
        }
        if (value.dataAtualizacao == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.dataAtualizacao);
        }
        if (value.vio == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.vio);
        }
        if (value.certificado_atributo == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.certificado_atributo);
        }
      }
    };
    this.__updateAdapterOfIdEstudantil = new EntityDeletionOrUpdateAdapter<IdEstudantil>(__db) {
      @Override
      public String createQuery() {
        // The same cpf is bound both as the new value and as the WHERE argument, so this rewrites
        // every other column but never moves a row to a different cpf. An object whose cpf matches
        // no row changes nothing and raises no error.
        return "UPDATE OR ABORT `idestudantil` SET `cpf` = ?,`nome` = ?,`numero` = ?,`nomeSocial` = ?,`dataNascimento` = ?,`foto` = ?,`cod_verificacao` = ?,`responsavel1` = ?,`responsavel2` = ?,`responsavel3` = ?,`status` = ?,`dataAtualizacao` = ?,`vio` = ?,`certificado_atributo` = ? WHERE `cpf` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IdEstudantil value) {
        if (value.cpf == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.cpf);
        }
        if (value.nome == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.nome);
        }
        if (value.numero == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.numero);
        }
        if (value.nomeSocial == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.nomeSocial);
        }
        if (value.dataNascimento == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.dataNascimento);
        }
        if (value.foto == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.foto);
        }
        if (value.cod_verificacao == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.cod_verificacao);
        }
        if (value.responsavel1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.responsavel1);
        }
        if (value.responsavel2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.responsavel2);
        }
        if (value.responsavel3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.responsavel3);
        }
        if (value.status == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.status);
        }
        if (value.dataAtualizacao == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.dataAtualizacao);
        }
        if (value.vio == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.vio);
        }
        if (value.certificado_atributo == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.certificado_atributo);
        }
        // Placeholder 15 fills WHERE cpf = ?. For a null cpf it binds NULL, and since = NULL is
        // never true in SQL, no row is updated.
        if (value.cpf == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.cpf);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row of the table is removed.
        final String _query = "DELETE FROM idestudantil";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByCpf = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM idestudantil WHERE cpf = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final IdEstudantil idEstudantil) {
    // Throws if called from within a suspending transaction, because this method blocks the
    // calling thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls back; otherwise endTransaction commits.
    try {
      __insertionAdapterOfIdEstudantil.insert(idEstudantil);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final IdEstudantil idEstudantil) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows matched, but that count is dropped, so callers are not
      // told whether any row changed.
      __updateAdapterOfIdEstudantil.handle(idEstudantil);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, so the shared
    // compiled statement is handed back even when execution fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The deleted-row count is not returned; an already empty table is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteByCpf(final String cpf) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByCpf.acquire();
    int _argIndex = 1;
    // A null cpf binds NULL, and since cpf = NULL matches no row, nothing is deleted.
    if (cpf == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, cpf);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByCpf.release(_stmt);
    }
  }

  @Override
  public List<IdEstudantil> getByCpf(final String cpf) {
    // Returns a list rather than one entity; when no row matches, the result is an empty list,
    // never null.
    final String _sql = "SELECT * FROM idestudantil WHERE cpf = ?";
    // Pooled query sized for one placeholder; it goes back to the pool in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cpf == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cpf);
    }
    __db.assertNotSuspendingTransaction();
    // false asks for the live cursor rather than an in-memory copy, and null passes no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so the column order of
      // SELECT * does not matter. A missing column throws IllegalArgumentException.
      final int _cursorIndexOfCpf = CursorUtil.getColumnIndexOrThrow(_cursor, "cpf");
      final int _cursorIndexOfNome = CursorUtil.getColumnIndexOrThrow(_cursor, "nome");
      final int _cursorIndexOfNumero = CursorUtil.getColumnIndexOrThrow(_cursor, "numero");
      final int _cursorIndexOfNomeSocial = CursorUtil.getColumnIndexOrThrow(_cursor, "nomeSocial");
      final int _cursorIndexOfDataNascimento = CursorUtil.getColumnIndexOrThrow(_cursor, "dataNascimento");
      final int _cursorIndexOfFoto = CursorUtil.getColumnIndexOrThrow(_cursor, "foto");
      final int _cursorIndexOfCodVerificacao = CursorUtil.getColumnIndexOrThrow(_cursor, "cod_verificacao");
      final int _cursorIndexOfResponsavel1 = CursorUtil.getColumnIndexOrThrow(_cursor, "responsavel1");
      final int _cursorIndexOfResponsavel2 = CursorUtil.getColumnIndexOrThrow(_cursor, "responsavel2");
      final int _cursorIndexOfResponsavel3 = CursorUtil.getColumnIndexOrThrow(_cursor, "responsavel3");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfDataAtualizacao = CursorUtil.getColumnIndexOrThrow(_cursor, "dataAtualizacao");
      final int _cursorIndexOfVio = CursorUtil.getColumnIndexOrThrow(_cursor, "vio");
      final int _cursorIndexOfCertificadoAtributo = CursorUtil.getColumnIndexOrThrow(_cursor, "certificado_atributo");
      // getCount only presizes the list; moveToNext starts before the first row, so the loop
      // visits every row, or none on an empty result.
      final List<IdEstudantil> _result = new ArrayList<IdEstudantil>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IdEstudantil _item;
        _item = new IdEstudantil();
        _item.cpf = _cursor.getString(_cursorIndexOfCpf);
        _item.nome = _cursor.getString(_cursorIndexOfNome);
        _item.numero = _cursor.getString(_cursorIndexOfNumero);
        _item.nomeSocial = _cursor.getString(_cursorIndexOfNomeSocial);
        _item.dataNascimento = _cursor.getString(_cursorIndexOfDataNascimento);
        _item.foto = _cursor.getString(_cursorIndexOfFoto);
        _item.cod_verificacao = _cursor.getString(_cursorIndexOfCodVerificacao);
        _item.responsavel1 = _cursor.getString(_cursorIndexOfResponsavel1);
        _item.responsavel2 = _cursor.getString(_cursorIndexOfResponsavel2);
        _item.responsavel3 = _cursor.getString(_cursorIndexOfResponsavel3);
        // Checked for NULL first so a missing status comes back as null rather than as a number.
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getInt(_cursorIndexOfStatus);
        }
        _item.dataAtualizacao = _cursor.getString(_cursorIndexOfDataAtualizacao);
        _item.vio = _cursor.getString(_cursorIndexOfVio);
        _item.certificado_atributo = _cursor.getString(_cursorIndexOfCertificadoAtributo);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed first, then the pooled query is returned so a later query can reuse
      // it.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<IdEstudantil> getDependentesByCpf(final String cpf) {
    // One cpf is bound to three placeholders, one per responsible column. A row matching in
    // several columns is still returned once: a row with responsavel1 = X and responsavel3 = X
    // appears a single time when queried for X.
    final String _sql = "SELECT * FROM idestudantil WHERE responsavel1 = ? OR responsavel2 = ? OR responsavel3 = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null cpf binds NULL to all three placeholders, and since = NULL is never true, the result
    // is an empty list.
    if (cpf == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cpf);
    }
    _argIndex = 2;
    if (cpf == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cpf);
    }
    _argIndex = 3;
    if (cpf == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cpf);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCpf = CursorUtil.getColumnIndexOrThrow(_cursor, "cpf");
      final int _cursorIndexOfNome = CursorUtil.getColumnIndexOrThrow(_cursor, "nome");
      final int _cursorIndexOfNumero = CursorUtil.getColumnIndexOrThrow(_cursor, "numero");
      final int _cursorIndexOfNomeSocial = CursorUtil.getColumnIndexOrThrow(_cursor, "nomeSocial");
      final int _cursorIndexOfDataNascimento = CursorUtil.getColumnIndexOrThrow(_cursor, "dataNascimento");
      final int _cursorIndexOfFoto = CursorUtil.getColumnIndexOrThrow(_cursor, "foto");
      final int _cursorIndexOfCodVerificacao = CursorUtil.getColumnIndexOrThrow(_cursor, "cod_verificacao");
      final int _cursorIndexOfResponsavel1 = CursorUtil.getColumnIndexOrThrow(_cursor, "responsavel1");
      final int _cursorIndexOfResponsavel2 = CursorUtil.getColumnIndexOrThrow(_cursor, "responsavel2");
      final int _cursorIndexOfResponsavel3 = CursorUtil.getColumnIndexOrThrow(_cursor, "responsavel3");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfDataAtualizacao = CursorUtil.getColumnIndexOrThrow(_cursor, "dataAtualizacao");
      final int _cursorIndexOfVio = CursorUtil.getColumnIndexOrThrow(_cursor, "vio");
      final int _cursorIndexOfCertificadoAtributo = CursorUtil.getColumnIndexOrThrow(_cursor, "certificado_atributo");
      // An empty result gives an empty list. Each row builds a new IdEstudantil, so no two list
      // entries share an instance.
      final List<IdEstudantil> _result = new ArrayList<IdEstudantil>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IdEstudantil _item;
        _item = new IdEstudantil();
        _item.cpf = _cursor.getString(_cursorIndexOfCpf);
        _item.nome = _cursor.getString(_cursorIndexOfNome);
        _item.numero = _cursor.getString(_cursorIndexOfNumero);
        _item.nomeSocial = _cursor.getString(_cursorIndexOfNomeSocial);
        _item.dataNascimento = _cursor.getString(_cursorIndexOfDataNascimento);
        _item.foto = _cursor.getString(_cursorIndexOfFoto);
        _item.cod_verificacao = _cursor.getString(_cursorIndexOfCodVerificacao);
        _item.responsavel1 = _cursor.getString(_cursorIndexOfResponsavel1);
        _item.responsavel2 = _cursor.getString(_cursorIndexOfResponsavel2);
        _item.responsavel3 = _cursor.getString(_cursorIndexOfResponsavel3);
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getInt(_cursorIndexOfStatus);
        }
        _item.dataAtualizacao = _cursor.getString(_cursorIndexOfDataAtualizacao);
        _item.vio = _cursor.getString(_cursorIndexOfVio);
        _item.certificado_atributo = _cursor.getString(_cursorIndexOfCertificadoAtributo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<IdEstudantil> getAllIdentidades() {
    // No placeholders, so the pooled query is acquired with zero arguments; the whole table is
    // loaded into memory at once, one entity per row.
    final String _sql = "SELECT * FROM idestudantil";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCpf = CursorUtil.getColumnIndexOrThrow(_cursor, "cpf");
      final int _cursorIndexOfNome = CursorUtil.getColumnIndexOrThrow(_cursor, "nome");
      final int _cursorIndexOfNumero = CursorUtil.getColumnIndexOrThrow(_cursor, "numero");
      final int _cursorIndexOfNomeSocial = CursorUtil.getColumnIndexOrThrow(_cursor, "nomeSocial");
      final int _cursorIndexOfDataNascimento = CursorUtil.getColumnIndexOrThrow(_cursor, "dataNascimento");
      final int _cursorIndexOfFoto = CursorUtil.getColumnIndexOrThrow(_cursor, "foto");
      final int _cursorIndexOfCodVerificacao = CursorUtil.getColumnIndexOrThrow(_cursor, "cod_verificacao");
      final int _cursorIndexOfResponsavel1 = CursorUtil.getColumnIndexOrThrow(_cursor, "responsavel1");
      final int _cursorIndexOfResponsavel2 = CursorUtil.getColumnIndexOrThrow(_cursor, "responsavel2");
      final int _cursorIndexOfResponsavel3 = CursorUtil.getColumnIndexOrThrow(_cursor, "responsavel3");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfDataAtualizacao = CursorUtil.getColumnIndexOrThrow(_cursor, "dataAtualizacao");
      final int _cursorIndexOfVio = CursorUtil.getColumnIndexOrThrow(_cursor, "vio");
      final int _cursorIndexOfCertificadoAtributo = CursorUtil.getColumnIndexOrThrow(_cursor, "certificado_atributo");
      // With no ORDER BY, row order is whatever SQLite yields for a bare scan.
      final List<IdEstudantil> _result = new ArrayList<IdEstudantil>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IdEstudantil _item;
        _item = new IdEstudantil();
        _item.cpf = _cursor.getString(_cursorIndexOfCpf);
        _item.nome = _cursor.getString(_cursorIndexOfNome);
        _item.numero = _cursor.getString(_cursorIndexOfNumero);
        _item.nomeSocial = _cursor.getString(_cursorIndexOfNomeSocial);
        _item.dataNascimento = _cursor.getString(_cursorIndexOfDataNascimento);
        _item.foto = _cursor.getString(_cursorIndexOfFoto);
        _item.cod_verificacao = _cursor.getString(_cursorIndexOfCodVerificacao);
        _item.responsavel1 = _cursor.getString(_cursorIndexOfResponsavel1);
        _item.responsavel2 = _cursor.getString(_cursorIndexOfResponsavel2);
        _item.responsavel3 = _cursor.getString(_cursorIndexOfResponsavel3);
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getInt(_cursorIndexOfStatus);
        }
        _item.dataAtualizacao = _cursor.getString(_cursorIndexOfDataAtualizacao);
        _item.vio = _cursor.getString(_cursorIndexOfVio);
        _item.certificado_atributo = _cursor.getString(_cursorIndexOfCertificadoAtributo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
