/*
 * Shows tournament and shop lists as two action bar tabs that share one container and one fragment
 * tag, swapping fragments as tabs are selected. A controller registered as MANAGER is reused, or a
 * SimpleControllerFragment is created. The five tournament events the controller delivers are
 * forwarded by onStateChange only to the fragment on top. mTopFragment records that fragment,
 * survives recreation through saved state, and decides which fragment onCreate attaches. A map
 * button opens the region dialog, and a star button toggles the stored favourite_state flag and
 * announces the change through the controller.
 */
package net.dorrevio.archangel.android.utool.library.view.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;

import net.dorrevio.archangel.android.utool.library.R;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment.CardEvent;
import net.dorrevio.archangel.android.utool.library.control.SimpleControllerFragment;
import net.dorrevio.archangel.android.utool.library.control.UtoolLog;
import net.dorrevio.archangel.android.utool.library.view.dialog.InputRegionDialog;
import net.dorrevio.archangel.android.utool.library.view.fragment.TournamentListFragment;
import net.dorrevio.archangel.android.utool.library.view.fragment.TournamentShopTabFragment;

public class TournamentListActivity extends Activity implements ActionBar.TabListener, CardGameControllerFragment.CardStateChangeListener {

    // タグ
    private static final String TAG = "TournamentListActivity";
    private static final boolean DEBUG = true;

    // FragmentTag
    private static final String SHOP_TAG       = "shop_fragment";
    private static final String TOURNAMENT_TAG = "tournament_fragment";

    /**
     * Holds either TOURNAMENT_TAG or SHOP_TAG. Both fragments are added under TOURNAMENT_TAG, so
     * this field, not the fragment tag, tells which one is showing.
     */
    private String mTopFragment = TOURNAMENT_TAG;

    // ダイアログのタグ
    private static final String REGION_TAG = "region_dialog";
    /**
     * Both fragments are kept here even when not attached, so a tab switch can reuse them.
     */
    private TournamentListFragment mTournamentFragment = null;
    private TournamentShopTabFragment mShopListFragment = null;

    private CardGameControllerFragment mController;

    /**
     * A null context is ignored instead of starting the screen.
     */
    public static void startActivity(Context context)
    {
        if (context != null) {
            context.startActivity(new Intent(context,TournamentListActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        UtoolLog.LogI(DEBUG, TAG, "start onCreate");

        super.onCreate(savedInstanceState);
        // Restored early so mTopFragment is known before the code below decides which new fragment
        // to attach when none was restored.
        if ((savedInstanceState != null) && !savedInstanceState.isEmpty()) {
            onRestoreInstanceState(savedInstanceState);
        }

        FragmentManager manager = getFragmentManager();
        // The controller is retained, so after recreation the restored one is used again.
        mController = (CardGameControllerFragment)manager.findFragmentByTag("MANAGER");
        if (mController == null) {
            mController = new SimpleControllerFragment();

            // executePendingTransactions attaches the new controller at once, before listeners are
            // added and events can be sent.
            manager.beginTransaction().add(mController, "MANAGER").commit();
            manager.executePendingTransactions();
        }

        // All five events arrive at onStateChange, which passes them on to the visible fragment.
        mController.addEventListener(CardEvent.TOURNAMENT_DB_FINISH , this);
        mController.addEventListener(CardEvent.TOURNAMENT_REGION_CHANGED , this);
        mController.addEventListener(CardEvent.TOURNAMENT_FAVORITE_CHANGED , this);
        mController.addEventListener(CardEvent.TOURNAMENT_GOTO_CHANGED , this);
        mController.addEventListener(CardEvent.TOURNAMENT_TYPE_CHANGED , this);

        setContentView(R.layout.activity_tournament_list);

        ImageButton imageButton = (ImageButton)findViewById(R.id.map_select);

        if (imageButton != null) {
            imageButton.setOnClickListener(null);
            imageButton.setImageResource(android.R.drawable.ic_menu_mapmode);
            imageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // ダイアログ設定
                    InputRegionDialog dialog = InputRegionDialog.newInstance();
                    dialog.show(getFragmentManager(), REGION_TAG);
                }
            });
        }

        imageButton = (ImageButton)findViewById(R.id.favorite_select);
        if (imageButton != null) {
            // イベントの設定
            imageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ImageButton button = (ImageButton)findViewById(R.id.favorite_select);

                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(TournamentListActivity.this);

                    // The stored flag is inverted, and the icon shows the new state. commit writes
                    // the flag synchronously before the event, so receivers reading the preference
                    // see the new value. For example, a stored false gives star_big_on and a
                    // stored true.
                    boolean isFavorite = pref.getBoolean("favorite_state", false);

                    if (isFavorite) {
                        button.setImageResource(android.R.drawable.star_big_off);
                    }
                    else {
                        button.setImageResource(android.R.drawable.star_big_on);
                    }
                    pref.edit().putBoolean("favorite_state", !isFavorite).commit();

                    mController.sendEvent(CardEvent.TOURNAMENT_FAVORITE_CHANGED, null, null);
                }
            });
            // 初期状態の設定
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("favorite_state", false)) {
                imageButton.setImageResource(android.R.drawable.star_big_on);
            }
            else {
                imageButton.setImageResource(android.R.drawable.star_big_off);
            }
        }

        final ActionBar actionBar = getActionBar();
        // Tab order matters: onTabSelected treats position 0 as the tournament list and 1 as the
        // shop list. Adding the first tab makes it selected, which can call onTabSelected before
        // the fragment fields are set, hence the null checks there.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.addTab(actionBar.newTab()
                .setText(R.string.tournament_list)
                .setTabListener(this));
        ActionBar.Tab tab = actionBar.newTab();
        actionBar.addTab(tab.setText(R.string.shop_list)
                .setTabListener(this));

        // After recreation, the fragment under the shared tag is whichever was on top. Its type,
        // not the tag, decides which field it fills and whether the shop tab is selected.
        Fragment fragment = manager.findFragmentByTag(TOURNAMENT_TAG);
        if (fragment != null) {
            if (fragment instanceof TournamentShopTabFragment) {
                mShopListFragment = (TournamentShopTabFragment)fragment;
                mTopFragment = SHOP_TAG;
                // Selecting the shop tab runs onTabSelected with position 1, which puts the same
                // shop fragment back in the container.
                actionBar.selectTab(tab);
            }
            else if (fragment instanceof TournamentListFragment) {
                mTournamentFragment = (TournamentListFragment)fragment;
                mTopFragment = TOURNAMENT_TAG;
            }
        }

        // Whichever fragment is missing is created, but only the one matching mTopFragment is
        // attached now; the other waits for its tab. For example, on a first launch mTopFragment
        // is TOURNAMENT_TAG, so the shop fragment is only instantiated and the tournament fragment
        // is added.
        if (mShopListFragment == null) {
            mShopListFragment = (TournamentShopTabFragment)TournamentShopTabFragment.instantiate(this, TournamentShopTabFragment.class.getName());
            if (mTopFragment.equals(SHOP_TAG)) {
                manager.beginTransaction().add(R.id.tournament_Tab, mShopListFragment, TOURNAMENT_TAG).commit();
            }
        }
        if (mTournamentFragment == null) {
            mTournamentFragment = (TournamentListFragment)TournamentListFragment.instantiate(this, TournamentListFragment.class.getName());
            if (mTopFragment.equals(TOURNAMENT_TAG)) {
                manager.beginTransaction().add(R.id.tournament_Tab, mTournamentFragment , TOURNAMENT_TAG).commit();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The retained controller outlives this activity, so its listeners go with it.
        mController.clearEventListner();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // TOURNAMENT_TAG doubles as the bundle key for the top fragment's name.
        outState.putString(TOURNAMENT_TAG , mTopFragment);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing value falls back to the tournament list.
        mTopFragment = savedInstanceState.getString(TOURNAMENT_TAG , TOURNAMENT_TAG);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Each branch swaps the fragment in the shared container and updates mTopFragment, so
        // events follow the visible tab.
        switch (tab.getPosition()) {
        case 0:
            if (mTournamentFragment != null) {
                ft.replace(R.id.tournament_Tab, mTournamentFragment, TOURNAMENT_TAG);
                mTopFragment = TOURNAMENT_TAG;
            }
            break;
        case 1:
            if (mShopListFragment != null) {
                ft.replace(R.id.tournament_Tab, mShopListFragment, TOURNAMENT_TAG);
                mTopFragment = SHOP_TAG;
            }
            break;
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onStateChange(int what, String argv, Object object)
    {
        // Events reach only the fragment on top; the hidden one gets none while its tab is not
        // selected.
        if ((mTournamentFragment != null) && TOURNAMENT_TAG.equals(mTopFragment)) {
            mTournamentFragment.updateEvent(what, argv, object);
        }
        if ((mShopListFragment != null) && SHOP_TAG.equals(mTopFragment)) {
            mShopListFragment.updateEvent(what, argv, object);
        }
    }
}
