/*
 * Declares an empty Fragment subclass with no behaviour of its own.
 */
package net.dorrevio.archangel.android.utool.library.view.fragment;

import android.app.Fragment;

public class SearchInputFragment extends Fragment {
}
