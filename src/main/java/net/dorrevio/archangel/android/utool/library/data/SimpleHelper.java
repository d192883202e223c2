package net.dorrevio.archangel.android.utool.library.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a database file that was downloaded with its tables already in it. The name is a file
 * in the databases folder or an absolute path.
 */
public class SimpleHelper extends SQLiteOpenHelper {

	public SimpleHelper(Context context, String name) {
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
