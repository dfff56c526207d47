/*
 * Stand-in for the RxCupboard library (nl.nl2312.rxcupboard2), which no registry serves: the
 * members DatabaseRepository calls, doing the real work through Cupboard.
 */
package nl.nl2312.rxcupboard2;

import android.database.sqlite.SQLiteDatabase;

import nl.qbusict.cupboard.Cupboard;

public class RxCupboard {

    public static RxDatabase with(Cupboard cupboard, SQLiteDatabase database) {
        return new RxDatabase(cupboard.withDatabase(database));
    }
}
