/*
 * A concrete controller whose view initialization does nothing.
 */
package net.dorrevio.archangel.android.utool.library.control;

public class SimpleControllerFragment extends CardGameControllerFragment {
    @Override
    public void InitializeView() {
    }

}
