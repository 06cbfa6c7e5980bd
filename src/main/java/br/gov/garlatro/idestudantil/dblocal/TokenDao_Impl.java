/*
 * Maps Token objects to rows of the token table: insert, update by sub, delete every row, and read
 * every row. The insert, update and delete statements are built once in the constructor and
 * reused; the insert and update adapters share bindToken, so the nine columns are bound in one
 * fixed order. Each write runs in its own transaction on the shared RoomDatabase and is rolled
 * back if it throws. getTokens reads the columns by name into new Token objects.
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

import br.gov.garlatro.idestudantil.entity.Token;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the `token` table, in the style of the other generated DAOs.
 */
public final class TokenDao_Impl implements TokenDao {
  private final RoomDatabase __db;

  /**
   * Because the insert is INSERT OR ABORT, inserting a token whose sub is already in the table
   * throws a constraint error and leaves the existing row unchanged.
   */
  private final EntityInsertionAdapter<Token> __insertionAdapterOfToken;

  private final EntityDeletionOrUpdateAdapter<Token> __updateAdapterOfToken;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TokenDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfToken = new EntityInsertionAdapter<Token>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `token` (`sub`,`access_token`,`telefone`,`iss`,`nome`,`dataNascimento`,`exp`,`iat`,`email`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Token value) {
        bindToken(stmt, value);
      }
    };
    this.__updateAdapterOfToken = new EntityDeletionOrUpdateAdapter<Token>(__db) {
      @Override
      public String createQuery() {
        // The same nine values are bound as in the insert, and sub is bound again at index 10 for
        // the WHERE. A token whose sub matches no row changes nothing and raises no error.
        return "UPDATE OR ABORT `token` SET `sub` = ?,`access_token` = ?,`telefone` = ?,`iss` = ?,`nome` = ?,`dataNascimento` = ?,`exp` = ?,`iat` = ?,`email` = ? WHERE `sub` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Token value) {
        bindToken(stmt, value);
        // Index 10 is the WHERE's placeholder; bindToken fills only indexes 1 to 9.
        if (value.sub == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.sub);
        }
      }
    };
    // One compiled DELETE is shared between calls; each use must pair acquire with release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM token";
        return _query;
      }
    };
  }

  /**
   * The index order must match the column lists in both queries: sub is 1, exp 7, iat 8, email 9.
   * Moving a column in one place without the other would store values in the wrong columns.
   */
  private static void bindToken(SupportSQLiteStatement stmt, Token value) {
    bindString(stmt, 1, value.sub);
    bindString(stmt, 2, value.access_token);
    bindString(stmt, 3, value.telefone);
    bindString(stmt, 4, value.iss);
    bindString(stmt, 5, value.nome);
    bindString(stmt, 6, value.dataNascimento);
    // exp and iat are primitive numbers, so they are never bound as null.
    stmt.bindLong(7, value.exp);
    stmt.bindLong(8, value.iat);
    bindString(stmt, 9, value.email);
  }

  /**
   * A null field is bound as SQL NULL, because binding a null string through bindString is
   * rejected.
   */
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insert(final Token token) {
    // Room's check that this is not called from inside a coroutine transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfToken.insert(token);
      // Without this call, endTransaction rolls back, so a failing insert leaves the table as it
      // was.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Token token) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfToken.handle(token);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction and released in finally, so it is freed for
    // the next call even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<Token> getTokens() {
    final String _sql = "SELECT * FROM token";
    // The query has no arguments, so it is acquired with zero bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop; a missing column throws here
      // instead of giving wrong reads.
      final int _cursorIndexOfSub = CursorUtil.getColumnIndexOrThrow(_cursor, "sub");
      final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "access_token");
      final int _cursorIndexOfTelefone = CursorUtil.getColumnIndexOrThrow(_cursor, "telefone");
      final int _cursorIndexOfIss = CursorUtil.getColumnIndexOrThrow(_cursor, "iss");
      final int _cursorIndexOfNome = CursorUtil.getColumnIndexOrThrow(_cursor, "nome");
      final int _cursorIndexOfDataNascimento = CursorUtil.getColumnIndexOrThrow(_cursor, "dataNascimento");
      final int _cursorIndexOfExp = CursorUtil.getColumnIndexOrThrow(_cursor, "exp");
      final int _cursorIndexOfIat = CursorUtil.getColumnIndexOrThrow(_cursor, "iat");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      // An empty table gives an empty list, never null.
      final List<Token> _result = new ArrayList<Token>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Token _item = new Token();
        _item.sub = _cursor.getString(_cursorIndexOfSub);
        _item.access_token = _cursor.getString(_cursorIndexOfAccessToken);
        _item.telefone = _cursor.getString(_cursorIndexOfTelefone);
        _item.iss = _cursor.getString(_cursorIndexOfIss);
        _item.nome = _cursor.getString(_cursorIndexOfNome);
        _item.dataNascimento = _cursor.getString(_cursorIndexOfDataNascimento);
        _item.exp = _cursor.getInt(_cursorIndexOfExp);
        _item.iat = _cursor.getInt(_cursorIndexOfIat);
        _item.email = _cursor.getString(_cursorIndexOfEmail);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled query are both given back even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
