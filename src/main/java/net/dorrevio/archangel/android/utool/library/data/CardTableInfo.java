/*
 * A grid of TableInfo cells, indexed first by retsu and then by gyo, 15 by 4 unless given. Every
 * cell is created up front, so an in-range lookup never returns null, and an out-of-range index
 * throws ArrayIndexOutOfBoundsException.
 */
package net.dorrevio.archangel.android.utool.library.data;

import android.graphics.Color;

/**
 * ボード(カードマップ)を構成するクラス
 */
public class CardTableInfo {
	private TableInfo[][] mTable;
	public class TableInfo{
		/**
		 * テーブルの種類
		 */
		int type;
		String data;
		String picturePath;
		Color color;
	}
	/**
	 * 縦横コマ数
	 */
	private int mRetsuCount=15,mGyoCount=4;
	public CardTableInfo(){
		mTable=createTable(mRetsuCount,mGyoCount);
	}
	public CardTableInfo(int retsuCount,int gyoCount) {
		mRetsuCount=retsuCount;
		mGyoCount=gyoCount;
		mTable = createTable(mRetsuCount,mGyoCount);
	}
	/**
	 * テーブルを生成する
	 */
	private TableInfo[][] createTable(int retsuCount, int gyoCount) {
		// The outer array has one slot per retsu, and each inner array has one slot per gyo.
		TableInfo[][] table= new TableInfo[retsuCount][];
		for(int i=0; i<retsuCount; i++){
			table[i] = new TableInfo[gyoCount];
			for(int j=0; j < gyoCount; j++){
				table[i][j] = new TableInfo();				
			}
			
		}
		return table;
	}
	public TableInfo getTableInfo(int retsu,int gyo){
		return mTable[retsu][gyo];
	}
}
