/*
 * Supplies a new ChaosDetailCardFragment on each call, so every page the shared detail card pager
 * builds shows Chaos card details.
 */
package net.dorrevio.archangel.android.utool.chaos.control;

import net.dorrevio.archangel.android.utool.chaos.view.fragment.ChaosDetailCardFragment;
import net.dorrevio.archangel.android.utool.library.control.DetailCardPagerAdapter;
import net.dorrevio.archangel.android.utool.library.view.fragment.DetailCardFragment;

/**
 * カード詳細表示用ページャーのアダプタークラス。<br/>
 *
 * @note    特別対応なし。<br/>
 */
public class ChaosDetailCardPagerAdapter extends DetailCardPagerAdapter {

    @Override
    protected DetailCardFragment getDetailCardGameFragment() {
        return(new ChaosDetailCardFragment());
    }

}
