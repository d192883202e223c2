/*
 * Opens card_info.db at the version CardInfoTable gives and fills it by copying asset files, not
 * by running SQL. onCreate and onUpgrade do nothing, so the tables exist only once
 * initializeDataBace has copied them into the file. CARD_LIST_TABLE spells out the card_list
 * columns.
 */
package net.dorrevio.archangel.android.utool.library.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.dorrevio.archangel.android.utool.library.control.UtoolLog;

public class CardInfoDatabaseHelper extends SQLiteOpenHelper {
	public static final String OUT_DB= "card_info.db";
	private static final boolean DEBUG = true;
	private static final String TAG = "CardInfoDatabaseHelper";
	
	public CardInfoDatabaseHelper(Context context) {
		// onUpgrade is empty, so a version change alters nothing in the stored schema.
		super(context,OUT_DB, null, CardInfoTable.getDatabaceVersion());
 	}

	public void onCreate(SQLiteDatabase db){
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	private static final String CARD_LIST_TABLE = "CREATE TABLE card_list (" +
			"_id INTEGER PRIMARY KEY, " +											//カードID
			"regulation TEXT," +					//レギュレーション
			"url_name TEXT, " +					//URL
			"card_no TEXT, " +			//カード番号
			"expantion TEXT, "+		//エキスパンション
			"sakuhin TEXT, "+			//作品
			"illustrator TEXT, " +		//イラストレーター
			"card_name TEXT," +				//カード名
			"card_name_kana TEXT, " +			//カード名カナ
			"rarety TEXT, " +					//レアリティ
			"sex TEXT, " +				//性別
			"type TEXT, " +				//種別
			"zokusei TEXT, " +				//属性
			"attack NUMERIC, " +				//ATK
			"attack_hosei TEXT," +			//ATKコメント
			"defence NUMERIC, " +				//DEF
			"defence_hosei TEXT, " +			//DEFコメント
			"skill_text TEXT, " +					//女神スキル
			"text TEXT, " +						//女神スキル詳細
			"have_name TEXT, " +				//カード名から得意技へのリンク
			"have_tokutyo TEXT, " +			//得意技詳細
			"have_unit TEXT, " +					//特殊リンクテーブルID
			"limit_data TEXT)";				//目安制限

	/**
	 * Replaces card_info.db with the asset files joined in order, then records the version in
	 * preferences. Exceptions are printed and give false.
	 */
	static public boolean initializeDataBace(Context context) throws IOException{
		int buf_size = 8 * 1024;
		UtoolLog.LogI(DEBUG, TAG, "start initializeDataBace");
		try {
			if(DEBUG==true)UtoolLog.LogD(DEBUG, TAG, "File:"+context.getDatabasePath(OUT_DB).getPath());
			File f = context.getDatabasePath(OUT_DB);
			// Opening and closing the database once creates the databases directory, so the file
			// below can be written there.
			context.openOrCreateDatabase(OUT_DB, Context.MODE_PRIVATE, null).close();
			// Any old file is removed, leaving an empty file for the copy.
			if(f.exists()) f.delete();
	        f.createNewFile();
	        
	        // append is false, so writing starts at the beginning of the file.
	        OutputStream out = new FileOutputStream(f,false);
	        // Assets are joined byte for byte in the order returned, so that order decides the
	        // final file content.
	        for(String name : CardInfoTable.getDatabaceAssetNames()){
	        	InputStream in = context.getAssets().open(name);
	        	byte[] buf = new byte[buf_size];
	        	int len = 0;
	        	// Only len bytes of each read are written, so a short final read adds no extra
	        	// bytes.
	        	while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                buf = new byte[buf_size];
	        	}
	        	in.close();
	        }
	        out.close();
	        //バージョン情報の書き込み
	        context.getSharedPreferences("UtilPreference", Context.MODE_PRIVATE).edit().putInt("card_list_databace_version", CardInfoTable.getDatabaceVersion()).commit();
	        
		} catch (Exception e) {
			// Any exception, IOException included, ends here with false; the version preference is
			// written only after every asset is copied, so a failure leaves it unchanged.
			e.printStackTrace();
			return false;
		}
        UtoolLog.LogI(DEBUG, TAG, "end initializeDataBace");
		
		return true;
	}
}
