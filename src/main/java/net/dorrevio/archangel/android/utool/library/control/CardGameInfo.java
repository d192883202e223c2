/*
 * Holds game-specific configuration behind static accessors. A concrete subclass is registered
 * through Initialize, and the static path, URL, icon, size and deck helpers call its abstract
 * hooks on that one instance. Screen settings are kept in protected static fields of the nested
 * interface types and read back through plain getters. Card pictures are located under the
 * registered data directory, decoded at reduced size and cached by card number. When no file
 * decodes, a shared fallback image is returned instead. Initialize must run before any helper that
 * reads mInstance.
 */
package net.dorrevio.archangel.android.utool.library.control;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MenuItem;

import java.util.WeakHashMap;

import net.dorrevio.archangel.android.utool.library.data.CardDetailInfo;
import net.dorrevio.archangel.android.utool.library.data.Deck;
import net.dorrevio.archangel.android.utool.library.view.fragment.DetailCardFragment;

public abstract class CardGameInfo {
    /**
     * Cache of decoded card bitmaps keyed by card number. Keys are held weakly, so an entry can
     * disappear once its key string is no longer referenced elsewhere, and the next lookup decodes
     * the file again.
     */
    public static WeakHashMap<String , Bitmap> mImageMap = new WeakHashMap<String , Bitmap>();


	/**
	 * The getters below return these fields as they are. Each stays null until something assigns
	 * it, because nothing in this class sets them.
	 */
	protected static InitializeActivityInfo mInitializeActivityInfo; 
	protected static SelectActionActivityInfo mSelectActionInfo; 
	protected static ShowCardListActivityInfo mShowCardListInfo;
	protected static ShowCardDetailActivityInfo mShowCardDetailInfo;
	protected static SelectRegulationActivityInfo mSelectRegulationActivityInfo;
    protected static SelectLoadDeckActivityInfo mSelectLoadDeckActivityInfo;
    protected static SelectDeckActivityInfo mSelectDeckActivityInfo;
	protected static DeckDetailActivityInfo mDeckDetailActivityInfo;
	protected static DeckPrintoutActivityInfo mDeckPrintoutActivityInfo;
	protected static PlayGameActivityInfo mPlayGameInfo;
	protected static SettingsActivityInfo mSettingsActivityInfo;
	protected static InputSearchInfoFragmentInfo mInputSearchInfoFragmentInfo;
	/**
	 * The registered game definition that every static path, URL, image and deck helper calls
	 * into. Those helpers throw a NullPointerException while it is still null.
	 */
	protected static CardGameInfo mInstance;
	

    /**
     * Replaces any earlier registration, so only the last instance passed is used.
     */
    public static void Initialize(CardGameInfo inst){
    	mInstance = inst;
    }

    public static InitializeActivityInfo getInitializeActivityInfo(){
        return mInitializeActivityInfo;
    }
    
    public static SelectActionActivityInfo getSelectActionActivityInfo(){
        return mSelectActionInfo;
    }

    public static ShowCardListActivityInfo getShowCardListActivityInfo(){
        return mShowCardListInfo;
    }

    public static ShowCardDetailActivityInfo getShowCardDetailActivityInfo(){
        return mShowCardDetailInfo;
    }

    public static SelectRegulationActivityInfo getSelectRegulationActivityInfo(){
        return mSelectRegulationActivityInfo;
    }

    public static SelectLoadDeckActivityInfo getSelectLoadDeckActivityInfo(){
        return mSelectLoadDeckActivityInfo;
    }
    
    public static SelectDeckActivityInfo getSelectDeckActivityInfo(){
        return mSelectDeckActivityInfo;
    }

    public static DeckDetailActivityInfo getDeckDetailActivityInfo(){
        return mDeckDetailActivityInfo;
    }
    
    public static DeckPrintoutActivityInfo getDeckPrintoutActivityInfo(){
        return mDeckPrintoutActivityInfo;
    }
    
    public static PlayGameActivityInfo getPlayGameActivityInfo(){
        return mPlayGameInfo;
    }
    
    public static SettingsActivityInfo getSettingsActivityInfo(){
    	return mSettingsActivityInfo;
    }

    public static InputSearchInfoFragmentInfo getInputSearchInfoFragmentInfo(){
    	return mInputSearchInfoFragmentInfo;
    }

    public static String getPicturePath(){
    	// The folder name is appended directly to getDataDirectory, so that value must end with a
    	// separator: "/data/game/" gives "/data/game/Picture/". The same holds for the deck and
    	// deck picture folders.
    	return mInstance.getDataDirectory() + "Picture/";
    }

    public static String getTournamentUrl(){
    	return mInstance.getTournamentUrlString();
    }

    public static int getApplicationIcon(){
    	return mInstance.getApplicationIconId();
    }

    public static String getCardFilePath(String card_no){
    	String fileName = mInstance.getPictureFileName(card_no);
    	// An empty name from the subclass is passed back unchanged and gets no folder prefix. Any
    	// other name is placed under the picture folder, e.g. "a.jpg" becomes getPicturePath() +
    	// "a.jpg".
    	if (!fileName.equals("")){
    		fileName = getPicturePath() + fileName;
    	}
    	return fileName;
    }

    public static String getDeckPicturePath(){
    	return mInstance.getDataDirectory() + "DeckPicture/";
    }

    public static Bitmap NO_IMAGE = null;
    /**
     * Looks in the cache first, then decodes the card's file, and falls back to the shared
     * no-image bitmap when neither gives a picture. Callers only see null if the fallback resource
     * itself fails to decode.
     */
    public static Bitmap getCardImageBitmap(Context context , String card_no) {
        Bitmap bmp = mImageMap.get(card_no);
        if( bmp == null){
            String fileName = getCardFilePath( card_no );
            if( !fileName.equals("")){
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at half width and half height, a quarter of the pixels: a 400 by 600
                // picture comes back as 200 by 300.
                options.inSampleSize = 2;
                bmp =  BitmapFactory.decodeFile( fileName, options );
                // Failed decodes are not cached, so a missing or unreadable file is read again on
                // every call.
                if( bmp != null){
                	mImageMap.put( card_no, bmp );
                }
            }
        }
        if ( bmp == null ){
        	// The fallback is decoded only once and then shared by every card. Whatever resource
        	// the subclass returns for the first card that needed it is the one shown for all
        	// later cards.
        	if ( NO_IMAGE == null ){
        		NO_IMAGE = BitmapFactory.decodeResource(context.getResources(), mInstance.getNoImagePictureResource( card_no ));
        	}
        	bmp = NO_IMAGE;
        }
        return bmp;
    }

    public static String getDeckPath(){
        return mInstance.getDataDirectory() + "Deck/";
    }

    public static Point getCardSize(){
    	return mInstance.getBaseCardSize();
    }

    public static String getPictureUri(String card_no){
    	String path = "";
    	// A card number containing "http" anywhere is taken as a complete address and returned
    	// unchanged. For example, "AB-001" is passed to getPictureUrl, while a value that starts
    	// with https comes back exactly as given.
    	if ( card_no.indexOf("http") < 0 ){
    		path = mInstance.getPictureUrl(card_no);
    	} else {
    		path = card_no;
    	}
    	return path;
    }

    public static String getDeckProvider(){
    	return mInstance.getDeckProviderString();
    }

    public static Deck createDeck(){
    	return mInstance.makeDeck();
    }

    public static int getCountImage(String areaFrom , int cardCount , String areaTo){
    	return mInstance.getCountImageDrawable(areaFrom , cardCount , areaTo);
    }
    
    public static String getExtension(){
    	return mInstance.getExtensionString();
    }
    
    public static CardDetailInfo getCardDetail( Context context , String card_no ){
    	return mInstance.getCardDetailInfo(context , card_no );
    }
    
	/**
	 * Hooks the concrete game supplies; the public static helpers above call them on mInstance.
	 */
	protected abstract int getApplicationIconId();
	protected abstract int getCountImageDrawable( String areaFrom , int cardCount , String AreaTo );
	protected abstract String getPictureUrl(String card_no);
	protected abstract String getPictureFileName(String card_no);
    protected abstract int getNoImagePictureResource(String card_no);
	protected abstract String getDataDirectory();
	protected abstract String getDeckProviderString();
	protected abstract String getTournamentUrlString();
	protected abstract String getExtensionString();
    public abstract CardDetailInfo getCardDetailInfo( Context context , String card_no );
	protected abstract Point getBaseCardSize();
	protected abstract Deck makeDeck();
    public static final String PREFERENCE_NAME = "UtilPreference";
	
	/**
	 * Settings types for the individual screens, handed out by the static getters above; this
	 * class only stores and returns them.
	 */
	public interface InitializeActivityInfo {
		String getExtention();
	}
	public interface SelectActionActivityInfo {
		int getContentView();
	}
	public interface ShowCardListActivityInfo {
		void setFragmentController( FragmentManager mFragmentManager );
		int getContentView();
		boolean onOptionsItemSelected( Activity context , MenuItem item );
		int getMenuView( boolean isEditible );
		DialogFragment getDialog( Bundle args );
	}
	public interface ShowCardDetailActivityInfo {
		void setFragmentController( FragmentManager mFragmentManager );
		int getContentView();
        DialogFragment getDialog( Bundle args );
        DetailCardFragment getDetailFragment();
	}
	public interface SelectRegulationActivityInfo {
		void setFragmentController( FragmentManager mFragmentManager , Intent intent );
		int getContentView();
	}
	public interface SelectLoadDeckActivityInfo {
		void setFragmentController( FragmentManager mFragmentManager );
		int getContentView();
	}
	public interface SelectDeckActivityInfo {
		void setFragmentController( FragmentManager mFragmentManager );
		int getContentView();
	}
	public interface DeckDetailActivityInfo {
		void setFragmentController( FragmentManager mFragmentManager );
		int getContentView();
		int getMenuView(int position);
	}
	public interface DeckPrintoutActivityInfo {
		int getContentView();
		int getMenuView();
		int getPreference();

		int getDeckPictureWidth();
		int getDeckPictureHeight();
		
		int getPrintBaseDrawable();
		int getPrintBaseWidth();
		int getPrintBaseHeight();
	}
	public interface PlayGameActivityInfo {
		void setFragmentController( FragmentManager mFragmentManager );
		int getContentView();
	}
	public interface SettingsActivityInfo {
		int getContentView();
	}
	public interface InputSearchInfoFragmentInfo {
		int getPreferenceView();
		void clearPreference(SharedPreferences.Editor edit);
	}
}
