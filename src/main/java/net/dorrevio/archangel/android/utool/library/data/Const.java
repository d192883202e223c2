/*
 * String constants for the tournament table and database file names, a "region_" prefix and a
 * favorite state key.
 */
package net.dorrevio.archangel.android.utool.library.data;

public class Const {
	public static final String TOURNAMENT_TABLE ="tournament_table";
	public static final String TOURNAMENT_TMP_DB ="tournament_tmp.db";
	public static final String TOURNAMENT_DB ="tournament.db";
	public static final String REGION_TAG ="region_";
	public static final String FAVORITE_STATE ="favorite_state";
}
