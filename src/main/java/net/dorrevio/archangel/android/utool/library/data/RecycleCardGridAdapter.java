/*
 * Declares an empty class with no fields or methods.
 */
package net.dorrevio.archangel.android.utool.library.data;

public class RecycleCardGridAdapter {}
