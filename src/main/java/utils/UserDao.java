/*
 * SQLite store for User records in a single user table of quiz.db at schema version 1. saveUser
 * and updateUser both map a User to columns through values, and findUser turns a row back into a
 * User. The CREATE TABLE columns, COLUMNS and the indexes read in findUser must therefore stay in
 * the same order.
 */
package utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDao extends SQLiteOpenHelper {
    private static final String TABLE = "user";
    private static final String[] COLUMNS = { "id", "name", "email", "facebook_id", "photo_url", "score",
            "informatica", "historia", "geografia", "dh", "matematica" };

    public UserDao(Context context) {
        super(context, "quiz.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (id TEXT PRIMARY KEY, name TEXT, email TEXT, facebook_id TEXT, photo_url TEXT,"
                + " score INTEGER, informatica INTEGER, historia INTEGER, geografia INTEGER, dh INTEGER, matematica INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveUser(User user) {
        // CONFLICT_REPLACE makes this an upsert: a second save with the same id replaces the whole
        // row instead of failing.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values(user), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateUser(User user) {
        // Changes only an existing row; if no row has this id, nothing is written.
        getWritableDatabase().update(TABLE, values(user), "id = ?", new String[] { user.getId() });
    }

    public User findUser(String id) {
        Cursor c = getReadableDatabase().query(TABLE, COLUMNS, "id = ?", new String[] { id }, null, null, null);
        try {
            // Returns null when no row matches; the finally block closes the cursor on every path.
            if (!c.moveToFirst()) {
                return null;
            }
            // Indexes follow COLUMNS: 0 is id, 1 to 4 are the constructor's strings, and 5 to 10
            // are the score and the five subjects.
            User user = new User(c.getString(1), c.getString(2), c.getString(3), c.getString(4));
            user.setId(c.getString(0));
            user.setPoints(c.getInt(5), c.getInt(6), c.getInt(7), c.getInt(8), c.getInt(9), c.getInt(10));
            return user;
        } finally {
            c.close();
        }
    }

    private ContentValues values(User user) {
        ContentValues v = new ContentValues();
        v.put("id", user.getId());
        v.put("name", user.getName());
        v.put("email", user.getEmail());
        v.put("facebook_id", user.getFacebookId());
        // Goes through getPhotoUrl, so a null photo is stored as an empty string.
        v.put("photo_url", user.getPhotoUrl());
        v.put("score", user.getScore());
        v.put("informatica", user.getInformatica());
        v.put("historia", user.getHistoria());
        v.put("geografia", user.getGeografia());
        v.put("dh", user.getDh());
        v.put("matematica", user.getMatematica());
        return v;
    }
}
