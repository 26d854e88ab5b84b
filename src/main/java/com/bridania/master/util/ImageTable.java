/*
 * Stores downloaded images as blobs in an Images table keyed by URL. It builds the table's CREATE
 * statement once, from the column table, in a static block. Reads and writes match rows through
 * imageUrlWhere, whose escaped LIKE acts as an exact match. saveImage checks for an existing row
 * first, then updates or inserts.
 */
package com.bridania.master.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;

public class ImageTable {

    /**
     * Each entry pairs a column name with its SQL type, in declaration order; the static block
     * turns them into the CREATE statement.
     */
    private static final String[][] columns = {
            {"ImageId", "INTEGER PRIMARY KEY AUTOINCREMENT"},
            {"ImageUrl", "TEXT"},
            {"ImageData", "BLOB"}
    };

    private static final String createTableSql;

    static {
        // The result is "CREATE TABLE IF NOT EXISTS Images(ImageId INTEGER PRIMARY KEY
        // AUTOINCREMENT,ImageUrl TEXT,ImageData BLOB)".
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append("Images").append("(");
        for (String[] column : columns) {
            sql.append(column[0]).append(" ").append(column[1]).append(",");
        }
        // Removes the comma left after the last column.
        sql.deleteCharAt(sql.length() - 1);
        sql.append(")");
        createTableSql = sql.toString();
    }

    private ImageTable() {}

    /**
     * Returns null both when no row matches and when any exception occurs; errors are reported
     * through the external call below and never thrown to the caller.
     */
    public static Bitmap getBitmap(String url) {
        try {
            byte[] data = queryImageBytes(url);
            if (data != null) {
                return AppUtils.decodeBitmap(data);
            }
        } catch (Exception e) {
            com.b.a.a_2.a("Error " + ImageTable.class.getCanonicalName() + ":" + e.getLocalizedMessage());
        }
        return null;
    }

    private static byte[] queryImageBytes(String url) {
        Database db = DatabaseManager.getImageDatabase();
        Cursor c = db.rawQuery("SELECT ImageData FROM Images WHERE " + imageUrlWhere(url));
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            // If several rows match, only the first row's blob is returned.
            return c.getBlob(0);
        } finally {
            c.close();
        }
    }

    public static String getCreateTableSql() {
        return createTableSql;
    }

    private static boolean hasImage(String url) {
        Database db = DatabaseManager.getImageDatabase();
        Cursor c = db.rawQuery("SELECT ImageId FROM Images WHERE " + imageUrlWhere(url));
        try {
            return c.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            c.close();
        }
    }

    /**
     * The check and the write are two separate statements, so two concurrent saves of a new URL
     * can both insert and leave duplicate rows; an update rewrites every row that matches.
     */
    public static void saveImage(String url, byte[] bytes) {
        Database db = DatabaseManager.getImageDatabase();
        ContentValues v = new ContentValues();
        v.put("ImageUrl", url);
        v.put("ImageData", bytes);
        if (hasImage(url)) {
            db.update("Images", v, imageUrlWhere(url));
        } else {
            db.insert("Images", v);
        }
    }

    private static String imageUrlWhere(String url) {
        // LIKE wildcards are escaped and the url is quoted as a string literal so it is matched as written
        String pattern = String.valueOf(url)
                .replace("\\", "\\\\")
                .replace("%", "\\%")
                .replace("_", "\\_");
        // For example, "a_b%" becomes the pattern a\_b\% in a quoted literal, so it matches only
        // the literal text "a_b%".
        return "ImageUrl LIKE " + DatabaseUtils.sqlEscapeString(pattern) + " ESCAPE '\\'";
    }
}
