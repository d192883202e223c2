/*
 * Declares an empty `ListFragment` subclass adding nothing to the framework class.
 */
package net.dorrevio.archangel.android.utool.library.view.fragment;

import android.app.ListFragment;

public class SelectSearchFragment extends ListFragment {
}
