/*
 * Holds one static helper that takes a base string and a split string.
 */
package net.dorrevio.archangel.android.utool.library.util;

import java.util.List;

public class StringUtil {

    public static List<String> getStringList(String base, String split_ch) {
        return null;
    }
}
