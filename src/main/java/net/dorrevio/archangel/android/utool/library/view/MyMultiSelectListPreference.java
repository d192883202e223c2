/*
 * A multi-select preference that turns a null value set into an empty one and returns the current
 * selection as a String array.
 */
package net.dorrevio.archangel.android.utool.library.view;

import android.content.Context;
import android.preference.MultiSelectListPreference;
import android.util.AttributeSet;

import java.util.HashSet;
import java.util.Set;

/**
 * 選択値をコピーして保持し、選択項目を配列で取得できるMultiSelectListPreferenceクラス
  */
public class MyMultiSelectListPreference extends MultiSelectListPreference {
    public MyMultiSelectListPreference(Context context) {
        super(context);
    }

    public MyMultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setValues(Set<String> values) {
        if (values == null){
            // A null set is stored as an empty set.
            super.setValues(new HashSet<String>());
        }else{
            super.setValues(new HashSet<String>(values));
        }
    }

    public String[] getSelectedItems(){
        Set<String> values = getValues();
        // The array's order follows the set's iteration order, which a HashSet does not define.
        String[] r_val = new String[values.size()];
        values.toArray(r_val);
        return r_val;
    }
}
