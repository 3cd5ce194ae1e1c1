/*
 * Wraps an Android SQLite database opened read-write from a file path, with one transaction open
 * from construction until BaseClose commits or rolls it back. Query results go into one of two
 * shared cursor fields. ExecuteQuery fills xCursorUno, which MoveToNext, CursorClose and the plain
 * getters read; ExecuteQueryDos fills xCursorDos for the Dos variants, so two result sets can be
 * walked at once. ExisteTabla and ExisteCampo also reuse and close xCursorUno, so calling them
 * during an ExecuteQuery loop replaces that cursor.
 */
package pkg.brideria.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Sqlite {

    public String sBase = "";
    public SQLiteDatabase xDatabase = null;
    public Cursor xCursorUno = null;
    public Cursor xCursorDos = null;
    /**
     * BaseClose commits when this is true and rolls back when false; it is public, so a caller can
     * set it false before closing to discard all work.
     */
    public boolean bTransaction = true;

    public Sqlite(String sDbt) {

        this.sBase = sDbt;
        this.xDatabase = SQLiteDatabase.openDatabase(sDbt, null, SQLiteDatabase.OPEN_READWRITE);
        // All work runs inside one transaction, committed in BaseClose
        this.xDatabase.beginTransaction();
        this.bTransaction = true;
    }

    /**
     * Calling this twice does nothing the second time, because xDatabase is set to null after
     * closing.
     */
    public void BaseClose() {

        if (this.xDatabase != null) {
            try {
                if (this.bTransaction) {
                    this.xDatabase.setTransactionSuccessful();
                }
            } catch (Exception Upss) {
            } finally {
                try {
                    this.xDatabase.endTransaction();
                } catch (Exception Upss) {
                    // A failed commit reaches the caller; a failed rollback does not.
                    if (this.bTransaction) throw Upss;
                } finally {
                    // The nested finally closes the database even when endTransaction throws.
                    this.xDatabase.close();
                    this.xDatabase = null;
                }
            }
        }
    }

    public boolean ExisteTabla(String sTabla) {

        boolean bOki = false;

        // DISTINCT collapses the rows that indexes or triggers on the same table add, but any
        // count above zero counts as found.
        this.xCursorUno = this.xDatabase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{sTabla});

        if (this.xCursorUno != null) {

            if (this.xCursorUno.getCount() > 0) {
                bOki = true;
            }
            this.xCursorUno.close();
        }
        return bOki;
    }

    public boolean ExisteCampo(String sTabla, String sCampo) {

        boolean bOki = false;

        // Each column of the table yields one row with its name in the "name" column; an unknown
        // table yields no rows, so the result is false.
        this.xCursorUno = this.xDatabase.rawQuery("PRAGMA table_info(" + sTabla + ")", null);

        if (this.xCursorUno.moveToFirst()) {
            do {
                int iColumn = this.xCursorUno.getColumnIndex("name");

                if (iColumn != -1) {

                    // The match is case-sensitive, so asking for "Id" when the column is "id"
                    // returns false.
                    if (this.xCursorUno.getString(iColumn).equals(sCampo)) {
                        bOki = true;
                    }
                }
            } while (this.xCursorUno.moveToNext());
        }
        this.xCursorUno.close();
        return bOki;
    }

    public void ExecuteQuery(String sSql) {

        // The earlier cursor is only dereferenced here, not closed, so call CursorClose before
        // running the next query.
        this.xCursorUno = null;
        this.xCursorUno = this.xDatabase.rawQuery(sSql, null);
    }

    public void ExecuteQueryDos(String sSql) {

        this.xCursorDos = null;
        this.xCursorDos = this.xDatabase.rawQuery(sSql, null);
    }

    public void ExecuteNonQuery(String sSql) {

        this.xDatabase.execSQL(sSql);
    }

    public long Insert(String sTbl, ContentValues xVal) {

        return this.xDatabase.insert(sTbl, null, xVal);
    }

    public int Update(String sTbl, ContentValues xVal, String sKey, Object oVal1) {

        // String.valueOf turns the key value into text, so an oVal1 of 5 binds "5" to "sKey= ?".
        // The result is the number of rows changed.
        return this.xDatabase.update(sTbl, xVal, sKey + "= ?", new String[]{String.valueOf(oVal1)});
    }

    public int Update(String sTbl, ContentValues xVal, String sKey1, String sKey2, Object oVal1, Object oVal2) {

        return this.xDatabase.update(sTbl, xVal, sKey1 + "= ? and " + sKey2 + "= ?", new String[]{String.valueOf(oVal1), String.valueOf(oVal2)});
    }

    public int Update(String sTbl, ContentValues xVal, String sKey1, String sKey2, String sKey3, Object oVal1, Object oVal2, Object oVal3) {

        return this.xDatabase.update(sTbl, xVal, sKey1 + "= ? and " + sKey2 + "= ? and " + sKey3 + "= ?", new String[]{String.valueOf(oVal1), String.valueOf(oVal2), String.valueOf(oVal3)});
    }

    public void Delete(String sTbl) {

        // All rows are removed, and no count is returned.
        this.xDatabase.execSQL("delete from " + sTbl);
    }

    public int Delete(String sTbl, String sKey, Object oVal) {

        return this.xDatabase.delete(sTbl, sKey + "= ?", new String[]{String.valueOf(oVal)});
    }

    public int Delete(String sTbl, String sKey, String sOpe, Object oVal) {

        // sOpe goes between the key and the placeholder, so Delete("t", "id", "<", 100) deletes
        // where "id < ?" with "100" bound.
        return this.xDatabase.delete(sTbl, sKey + " " + sOpe + " ?", new String[]{String.valueOf(oVal)});
    }

    public boolean MoveToNext() {
        // A fresh cursor sits before its first row, so the first call moves onto row one; it
        // returns false past the last row.
        return this.xCursorUno.moveToNext();
    }

    public boolean MoveToNextDos() {
        return this.xCursorDos.moveToNext();
    }

    public void CursorClose() {
        // Any exception is swallowed, including when no query has run and the cursor is null.
        try {
            this.xCursorUno.close();
        } catch (Exception Upss) {
        }
    }

    public void CursorCloseDos() {
        try {
            this.xCursorDos.close();
        } catch (Exception Upss) {
        }
    }

    public String getString(String sCampo) {

        // A SQL NULL comes back as "" rather than null, so callers can compare the result without
        // a null check.
        String sValue = this.xCursorUno.getString(this.xCursorUno.getColumnIndex(sCampo));

        if (sValue == null) {
            return "";
        }
        return sValue;
    }

    public int getInt(String sCampo) {
        return this.xCursorUno.getInt(this.xCursorUno.getColumnIndex(sCampo));
    }

    public long getLong(String sCampo) {
        return this.xCursorUno.getLong(this.xCursorUno.getColumnIndex(sCampo));
    }

    public double getDouble(String sCampo) {
        return this.xCursorUno.getDouble(this.xCursorUno.getColumnIndex(sCampo));
    }

    public String getStringDos(String sCampo) {

        String sValue = this.xCursorDos.getString(this.xCursorDos.getColumnIndex(sCampo));

        if (sValue == null) {
            return "";
        }
        return sValue;
    }

    public int getIntDos(String sCampo) {
        return this.xCursorDos.getInt(this.xCursorDos.getColumnIndex(sCampo));
    }

    public long getLongDos(String sCampo) {
        return this.xCursorDos.getLong(this.xCursorDos.getColumnIndex(sCampo));
    }

    public double getDoubleDos(String sCampo) {
        return this.xCursorDos.getDouble(this.xCursorDos.getColumnIndex(sCampo));
    }
}
