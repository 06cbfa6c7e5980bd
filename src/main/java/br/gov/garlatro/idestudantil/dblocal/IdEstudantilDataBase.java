/*
 * Keeps one process-wide Room database and hands out its three DAOs; the first getInstance call
 * builds it, and later calls return the same object.
 */
package br.gov.garlatro.idestudantil.dblocal;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class IdEstudantilDataBase extends RoomDatabase {

    private static IdEstudantilDataBase instance;

    public abstract IdEstudantilDao idEstudantilDao();
    public abstract VinculoDao vinculoDao();
    public abstract TokenDao tokenDao();

    public static synchronized IdEstudantilDataBase getInstance(Context context) {
        if (instance == null) {
            // Built from the application context. fallbackToDestructiveMigration drops and
            // recreates the tables when a version change has no migration, losing stored rows.
            instance = Room.databaseBuilder(context.getApplicationContext(),IdEstudantilDataBase.class, DBConstants.DBNAME).fallbackToDestructiveMigration().addCallback(roomCallback).build();
        }
        return instance;
    }

    private static Callback roomCallback = new Callback() {
        @Override
        public void onCreate(SupportSQLiteDatabase db) {
            super.onCreate(db);
        }
    };

}
