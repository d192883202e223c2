/*
 * Declares an abstract game-play controller type that adds nothing to CardGameControllerFragment.
 */
package net.dorrevio.archangel.android.utool.library.control;

public abstract class GamePlayControllerFragment extends CardGameControllerFragment {
}
