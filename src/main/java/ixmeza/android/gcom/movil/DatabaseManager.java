/*
 * Keeps one process-wide MySQLiteHelper and counts paired open and close calls, so the shared
 * SQLiteDatabase is closed only when its last user releases it. initializeInstance must run before
 * getInstance or openDatabase, and each openDatabase call should be matched by one closeDatabase.
 */
package ixmeza.android.gcom.movil;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
    /**
     * Number of openDatabase calls not yet matched by closeDatabase.
     */
    private static AtomicInteger mOpenCounter = new AtomicInteger();
    private static SQLiteDatabase oBaseDatos;
    private static MySQLiteHelper instance;

    public static synchronized void initializeInstance(Context context) {
        if (instance == null) {
            instance = new MySQLiteHelper(context,null,1);
        }
    }

    public static synchronized MySQLiteHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DatabaseManager" +" is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    public static synchronized SQLiteDatabase openDatabase() {
        mOpenCounter.incrementAndGet();
        Log.e("Database open counter: ", mOpenCounter.toString());
        oBaseDatos = instance.getReadableDatabase();
        return oBaseDatos;
    }

    public static synchronized void closeDatabase() {
        // Closes only on the step down to zero: after two opens, the first close keeps the
        // database open and the second closes it.
        if(mOpenCounter.decrementAndGet() == 0) {

            oBaseDatos.close();
        }
        Log.e("Database open counter: ", mOpenCounter.toString());
    }

}
