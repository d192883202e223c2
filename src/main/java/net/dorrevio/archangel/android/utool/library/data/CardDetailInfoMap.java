/*
 * Caches card detail records keyed by card number and fetches them ahead of need on one background
 * thread shared by the class. prefetchCardDetailInfo posts a ReadDetailRunnable to that thread and
 * records it in a pending list. Each runnable calls get, which returns the cached record or loads
 * it through CardGameInfo.getCardDetail and caches it, then removes itself from the list.
 * prefetchCancel pulls every still-pending runnable off the handler queue.
 */
package net.dorrevio.archangel.android.utool.library.data;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.LinkedList;
import java.util.WeakHashMap;

import net.dorrevio.archangel.android.utool.library.control.CardGameInfo;

/*
 * カード詳細情報のキャッシュ
 * 
 */
public class CardDetailInfoMap {
	private static final String TAG = "CardDetailInfoMap";
	
	//詳細情報格納処理
	private static WeakHashMap<String,CardDetailInfo> mMap = new WeakHashMap<String,CardDetailInfo>();

	//	詳細情報プリフェッチ用Thread
	private static HandlerThread mThread = new HandlerThread(TAG);
	private static Handler mHandler;
	
	private static LinkedList<ReadDetailRunnable> mList = new LinkedList<ReadDetailRunnable>();
	
	public static void prefetchCardDetailInfo(Context context,String card_no){
		// The first prefetch starts the thread and binds the handler to its looper; getLooper
		// waits until the thread's looper exists.
		if(mHandler==null){
			mThread.start();
			mHandler = new Handler(mThread.getLooper());
		}
		ReadDetailRunnable run = new ReadDetailRunnable(context,card_no);
		// The list is locked because runnables remove themselves on the background thread while
		// callers add to it here.
		synchronized (mList) {
			mList.add(run);
		}
		mHandler.post(run);
	}
	
	public static void prefetchCancel(){
		synchronized (mList) {
			for(ReadDetailRunnable r : mList){
				mHandler.removeCallbacks(r);
			}
			mList.clear();
		}
	}

	public static class ReadDetailRunnable implements Runnable {
		private String card_no;
		private Context context;

		public ReadDetailRunnable(Context context,String card_no) {
			this.context = context;
			this.card_no = card_no;
		}

		public void run() {
			CardDetailInfoMap.get(context,card_no);
			synchronized (mList) {
				mList.remove(this);
			}
		}
	};	
	
	/*
	 * 詳細情報の取得
	 */
	public static CardDetailInfo get(Context context,String card_no){
		CardDetailInfo info = null;
		// A null or empty card number, or a null context, returns null with no lookup and nothing
		// cached.
		if(card_no==null||card_no.equals("")||context==null) return info;
		//情報引き出し
		synchronized(mMap){
			info = mMap.get(card_no);
		}
		if(info!=null) return info;

		//情報が取れなかった場合DBから読み直す。
		info = CardGameInfo.getCardDetail(context, card_no);

		//DBから読んだものはキャッシュする
		synchronized(mMap){
			mMap.put(card_no,info);
		}
		return info;
	}	
}
