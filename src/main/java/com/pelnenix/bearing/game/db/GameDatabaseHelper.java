package com.pelnenix.bearing.game.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

/**
 * Opens the game database, creating its tables on first open.
 */
public class GameDatabaseHelper {

    /**
     * The tables that GameContentProvider serves.
     */
    private static final String[] TABLES = {"achievements", "categories", "game_info",
            "rule_actions", "player_progress", "player", "player_actions"};

    private final SQLiteOpenHelper openHelper;

    public GameDatabaseHelper(Context context) {
        openHelper = new SQLiteOpenHelper(context, "game.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL("CREATE TABLE " + table
                            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT, data TEXT)");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Opens the database for reading and writing.
     *
     * @return the open database
     */
    public SQLiteDatabaseHolder getWritableDatabase() {
        return new SQLiteDatabaseHolder(openHelper.getWritableDatabase());
    }
}
