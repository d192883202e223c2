/*
 * Card list controller whose InitializeView hook does nothing and leaves list control to the
 * shared base class.
 */
package net.dorrevio.archangel.android.utool.chaos.control;

import net.dorrevio.archangel.android.utool.library.control.CardGameListControllerFragment;

public class ChaosListControllerFragment extends CardGameListControllerFragment {

    @Override
    public void InitializeView() {
        // 特に何もしない
    }

}
