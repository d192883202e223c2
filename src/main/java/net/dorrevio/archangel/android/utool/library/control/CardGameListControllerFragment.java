/*
 * Declares an abstract list controller type that adds nothing to CardGameControllerFragment.
 */
package net.dorrevio.archangel.android.utool.library.control;

public abstract class CardGameListControllerFragment extends CardGameControllerFragment  {

    
}
