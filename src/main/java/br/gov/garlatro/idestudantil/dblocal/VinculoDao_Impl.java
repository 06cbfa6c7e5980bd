/*
 * Implements the Room data-access interface for the `vinculo` table: inserting, updating, deleting
 * all rows or those matching a cpf, and reading rows by cpf or by id. Writes run inside a Room
 * transaction that is marked successful only after the statement completes, so an exception rolls
 * the change back. Insert and update go through entity adapters that bind a Vinculo's fifteen
 * fields to numbered placeholders in a fixed column order. The two deletes reuse shared compiled
 * statements that must be acquired and then released. Reads use pooled queries and map each cursor
 * row back into a new Vinculo.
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

import br.gov.garlatro.idestudantil.entity.Vinculo;

import java.util.ArrayList;
import java.util.List;

/**
 * Each public method is a blocking call on the caller's thread; the Room checks in each method
 * reject use inside a suspending transaction.
 */
public final class VinculoDao_Impl implements VinculoDao {
  /**
   * The database that owns every transaction and statement below; all adapters are built against
   * it.
   */
  private final RoomDatabase __db;

  /**
   * Compiles and binds the INSERT for insert(); it is created once and reused for every call.
   */
  private final EntityInsertionAdapter<Vinculo> __insertionAdapterOfVinculo;

  /**
   * Compiles and binds the UPDATE for update(); the row to change is chosen by the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter<Vinculo> __updateAdapterOfVinculo;

  /**
   * Shared compiled statement for deleteAll(); it takes no arguments.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Shared compiled statement for deleteByCpf(); its single placeholder is rebound on every call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByCpf;

  /**
   * Only builds the adapters and statements; no SQL is compiled or run until a method first uses
   * one of them.
   */
  public VinculoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVinculo = new EntityInsertionAdapter<Vinculo>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail the statement with an exception, and insert()
        // then ends its transaction unsuccessfully.
        return "INSERT OR ABORT INTO `vinculo` (`id`,`cpf`,`serie`,`etapa`,`semestre`,`status`,`matricula`,`ano`,`instituicao`,`curso`,`id_instituicao_basico`,`id_instituicao_superior`,`id_curso`,`dataVinculacao`,`dataAtualizacao`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Vinculo value) {
        // Placeholder indexes are 1-based and follow the column list of the query above, so adding
        // or reordering a column means changing both together; a null id is bound as SQL NULL.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.cpf == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.cpf);
        }
        if (value.serie == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.serie);
        }
        if (value.etapa == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.etapa);
        }
        if (value.semestre == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.semestre);
        }
        // status and the two institution ids are primitives, so they are always bound as integers
        // and never as NULL.
        stmt.bindLong(6, value.status);
        if (value.matricula == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.matricula);
        }
        if (value.ano == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.ano);
        }
        if (value.instituicao == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.instituicao);
        }
        if (value.curso == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.curso);
        }
        stmt.bindLong(11, value.id_instituicao_basico);
        stmt.bindLong(12, value.id_instituicao_superior);
        // id_curso is the one column bound as a floating-point value; the read methods get it back
        // with getFloat.
        stmt.bindDouble(13, value.id_curso);
        if (value.dataVinculacao == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.dataVinculacao);
        }
        if (value.dataAtualizacao == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.dataAtualizacao);
        }
      }
    };
    this.__updateAdapterOfVinculo = new EntityDeletionOrUpdateAdapter<Vinculo>(__db) {
      @Override
      public String createQuery() {
        // Every column, id included, is rewritten with the entity's values, and the row to change
        // is found by matching the old id against the new one.
        return "UPDATE OR ABORT `vinculo` SET `id` = ?,`cpf` = ?,`serie` = ?,`etapa` = ?,`semestre` = ?,`status` = ?,`matricula` = ?,`ano` = ?,`instituicao` = ?,`curso` = ?,`id_instituicao_basico` = ?,`id_instituicao_superior` = ?,`id_curso` = ?,`dataVinculacao` = ?,`dataAtualizacao` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Vinculo value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.cpf == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.cpf);
        }
        if (value.serie == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.serie);
        }
        if (value.etapa == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.etapa);
        }
        if (value.semestre == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.semestre);
        }
        stmt.bindLong(6, value.status);
        if (value.matricula == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.matricula);
        }
        if (value.ano == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.ano);
        }
        if (value.instituicao == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.instituicao);
        }
        if (value.curso == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.curso);
        }
        stmt.bindLong(11, value.id_instituicao_basico);
        stmt.bindLong(12, value.id_instituicao_superior);
        stmt.bindDouble(13, value.id_curso);
        if (value.dataVinculacao == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.dataVinculacao);
        }
        if (value.dataAtualizacao == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.dataAtualizacao);
        }
        // The sixteenth placeholder is the WHERE id; a null id binds NULL, and `id = NULL` is
        // never true in SQL, so such an entity updates no row.
        if (value.id == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.id);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, this removes every row in the table.
        final String _query = "DELETE FROM vinculo";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByCpf = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The cpf is compared for exact equality, so values that differ in formatting do not
        // match.
        final String _query = "DELETE FROM vinculo WHERE cpf = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Vinculo vinculo) {
    // Room's guard against a blocking call made inside a suspending transaction; it runs before
    // any transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in the
      // finally block rolls the insert back.
      __insertionAdapterOfVinculo.insert(vinculo);
      __db.setTransactionSuccessful();
    } finally {
      // Must always run, even after an exception, or the database's transaction would stay open.
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Vinculo vinculo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity and runs the UPDATE; an id that matches no row is not an error and
      // changes nothing.
      __updateAdapterOfVinculo.handle(vinculo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction opens and released in the finally
    // block, so the next caller can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction so that the statement is returned even when execution fails.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteByCpf(final String cpf) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByCpf.acquire();
    // A null cpf is bound as SQL NULL; `cpf = NULL` matches no row, so nothing is deleted.
    if (cpf == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, cpf);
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
  public List<Vinculo> getAllVinculosByCpf(final String cpf) {
    final String _sql = "SELECT * FROM vinculo WHERE cpf = ?";
    // Takes a pooled query with one argument slot; it is released in the finally block once the
    // cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cpf == null) {
      // As with the delete, binding NULL here yields an empty list rather than the rows whose cpf
      // is null.
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cpf);
    }
    __db.assertNotSuspendingTransaction();
    // false keeps the rows in a live cursor rather than copying them into memory, and null means
    // the query has no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCpf = CursorUtil.getColumnIndexOrThrow(_cursor, "cpf");
      final int _cursorIndexOfSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "serie");
      final int _cursorIndexOfEtapa = CursorUtil.getColumnIndexOrThrow(_cursor, "etapa");
      final int _cursorIndexOfSemestre = CursorUtil.getColumnIndexOrThrow(_cursor, "semestre");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfMatricula = CursorUtil.getColumnIndexOrThrow(_cursor, "matricula");
      final int _cursorIndexOfAno = CursorUtil.getColumnIndexOrThrow(_cursor, "ano");
      final int _cursorIndexOfInstituicao = CursorUtil.getColumnIndexOrThrow(_cursor, "instituicao");
      final int _cursorIndexOfCurso = CursorUtil.getColumnIndexOrThrow(_cursor, "curso");
      final int _cursorIndexOfIdInstituicaoBasico = CursorUtil.getColumnIndexOrThrow(_cursor, "id_instituicao_basico");
      final int _cursorIndexOfIdInstituicaoSuperior = CursorUtil.getColumnIndexOrThrow(_cursor, "id_instituicao_superior");
      final int _cursorIndexOfIdCurso = CursorUtil.getColumnIndexOrThrow(_cursor, "id_curso");
      final int _cursorIndexOfDataVinculacao = CursorUtil.getColumnIndexOrThrow(_cursor, "dataVinculacao");
      final int _cursorIndexOfDataAtualizacao = CursorUtil.getColumnIndexOrThrow(_cursor, "dataAtualizacao");
      // Sized from the row count; with no match the loop never runs and an empty list is returned,
      // never null.
      final List<Vinculo> _result = new ArrayList<Vinculo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Vinculo _item;
        _item = new Vinculo();
        // id is nullable, so a NULL column maps to null instead of the 0 that getLong would
        // return.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        // getString returns null for a NULL column, so text fields keep their nulls.
        _item.cpf = _cursor.getString(_cursorIndexOfCpf);
        _item.serie = _cursor.getString(_cursorIndexOfSerie);
        _item.etapa = _cursor.getString(_cursorIndexOfEtapa);
        _item.semestre = _cursor.getString(_cursorIndexOfSemestre);
        // Read with getInt, so a NULL status or institution id becomes 0 in the entity.
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _item.matricula = _cursor.getString(_cursorIndexOfMatricula);
        _item.ano = _cursor.getString(_cursorIndexOfAno);
        _item.instituicao = _cursor.getString(_cursorIndexOfInstituicao);
        _item.curso = _cursor.getString(_cursorIndexOfCurso);
        _item.id_instituicao_basico = _cursor.getInt(_cursorIndexOfIdInstituicaoBasico);
        _item.id_instituicao_superior = _cursor.getInt(_cursorIndexOfIdInstituicaoSuperior);
        _item.id_curso = _cursor.getFloat(_cursorIndexOfIdCurso);
        _item.dataVinculacao = _cursor.getString(_cursorIndexOfDataVinculacao);
        _item.dataAtualizacao = _cursor.getString(_cursorIndexOfDataAtualizacao);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the query is returned to the pool, on both the normal and the
      // exception path.
      _statement.release();
    }
  }

  @Override
  public List<Vinculo> getVinculoById(final Long identificador) {
    final String _sql = "SELECT * FROM vinculo WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null identificador binds NULL, which matches no row and yields an empty list.
    if (identificador == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, identificador);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCpf = CursorUtil.getColumnIndexOrThrow(_cursor, "cpf");
      final int _cursorIndexOfSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "serie");
      final int _cursorIndexOfEtapa = CursorUtil.getColumnIndexOrThrow(_cursor, "etapa");
      final int _cursorIndexOfSemestre = CursorUtil.getColumnIndexOrThrow(_cursor, "semestre");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfMatricula = CursorUtil.getColumnIndexOrThrow(_cursor, "matricula");
      final int _cursorIndexOfAno = CursorUtil.getColumnIndexOrThrow(_cursor, "ano");
      final int _cursorIndexOfInstituicao = CursorUtil.getColumnIndexOrThrow(_cursor, "instituicao");
      final int _cursorIndexOfCurso = CursorUtil.getColumnIndexOrThrow(_cursor, "curso");
      final int _cursorIndexOfIdInstituicaoBasico = CursorUtil.getColumnIndexOrThrow(_cursor, "id_instituicao_basico");
      final int _cursorIndexOfIdInstituicaoSuperior = CursorUtil.getColumnIndexOrThrow(_cursor, "id_instituicao_superior");
      final int _cursorIndexOfIdCurso = CursorUtil.getColumnIndexOrThrow(_cursor, "id_curso");
      final int _cursorIndexOfDataVinculacao = CursorUtil.getColumnIndexOrThrow(_cursor, "dataVinculacao");
      final int _cursorIndexOfDataAtualizacao = CursorUtil.getColumnIndexOrThrow(_cursor, "dataAtualizacao");
      final List<Vinculo> _result = new ArrayList<Vinculo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Vinculo _item;
        _item = new Vinculo();
        // The column mapping below is the same as in getAllVinculosByCpf; a column change must be
        // made in both places.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        _item.cpf = _cursor.getString(_cursorIndexOfCpf);
        _item.serie = _cursor.getString(_cursorIndexOfSerie);
        _item.etapa = _cursor.getString(_cursorIndexOfEtapa);
        _item.semestre = _cursor.getString(_cursorIndexOfSemestre);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _item.matricula = _cursor.getString(_cursorIndexOfMatricula);
        _item.ano = _cursor.getString(_cursorIndexOfAno);
        _item.instituicao = _cursor.getString(_cursorIndexOfInstituicao);
        _item.curso = _cursor.getString(_cursorIndexOfCurso);
        _item.id_instituicao_basico = _cursor.getInt(_cursorIndexOfIdInstituicaoBasico);
        _item.id_instituicao_superior = _cursor.getInt(_cursorIndexOfIdInstituicaoSuperior);
        _item.id_curso = _cursor.getFloat(_cursorIndexOfIdCurso);
        _item.dataVinculacao = _cursor.getString(_cursorIndexOfDataVinculacao);
        _item.dataAtualizacao = _cursor.getString(_cursorIndexOfDataAtualizacao);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
