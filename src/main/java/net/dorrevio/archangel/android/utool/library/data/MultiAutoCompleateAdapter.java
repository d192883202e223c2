/*
 * Feeds card-name suggestions to a MultiAutoCompleteTextView. On each filter pass, hiragana in the
 * typed text is turned into katakana, and the result is searched with LIKE in the column given to
 * the constructor. The search is limited by the default regulation and to 30 rows, and
 * publishResults then swaps those names into the adapter. SpaceTokenizer splits the field on
 * half-width and full-width spaces, so each space-separated word is completed on its own.
 */
package net.dorrevio.archangel.android.utool.library.data;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;

import net.dorrevio.archangel.android.utool.library.control.UtoolLog;

public class MultiAutoCompleateAdapter extends ArrayAdapter<String> implements Filterable {
    protected Context myContext;
    /**
     * Column name placed straight into the SQL selection text, not bound as an argument.
     */
    protected String myWord;
    /**
     * Replaced with the newest list of names on each pass that had text.
     */
    public ArrayList<String> mKeyWord = new ArrayList<String>();

    private static final boolean DEBUG = true;
    private static final String TAG = "MultiAutoCompleateAdapter";

    public MultiAutoCompleateAdapter(Context context, String columnName) {
        super(context, android.R.layout.simple_dropdown_item_1line);
        myContext = context;
        myWord = columnName;
    }

    protected Filter mFilter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence chars) {

            FilterResults results = new FilterResults();
            Cursor cursor = null;

            // Built apart from the adapter, which only publishResults changes, on the UI thread.
            ArrayList<String> keyWord = new ArrayList<String>();
            if (myContext != null && chars != null) {
                try {
                    UtoolLog.LogD(DEBUG, TAG, "key=" + chars + " convert=" + zenkakuHiraganaToZenkakuKatakana(chars.toString()));
                    // The limit query parameter and the regulation selection are handed to the
                    // provider behind CardInfoTable.CardList.CONTENT_URI; for input かな the bound
                    // argument is %カナ%.
                    cursor = myContext.getContentResolver().query(
                            CardInfoTable.CardList.CONTENT_URI.buildUpon().appendQueryParameter("limit", "30").build(),
                            new String[] {
                                    "card_name"
                            },
                            CardInfoTable.RegulationList.getDefaultRegulation().query + " AND " + myWord + " LIKE ?",
                            new String[] {
                                    "%" + zenkakuHiraganaToZenkakuKatakana(chars.toString()) + "%"
                            },
                            null
                    );

                    // An empty or null cursor leaves keyWord empty, which still replaces the
                    // adapter's items with nothing.
                    if (cursor != null && cursor.getCount() > 0) {

                        cursor.move(-1);
                        // Reads column 0, the only projected column card_name, from each row.
                        while (cursor.moveToNext()) {
                            keyWord.add(cursor.getString(0));
                        }
                    }
                } catch (Exception e) {
                    // The exception is only printed; names read before it still go into the
                    // results.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // When myContext or chars is null these are skipped, leaving values null and count
                // 0.
                results.values = keyWord;
                results.count = keyWord.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence chars, FilterResults results) {

            // A pass without text leaves the adapter's items as they are.
            if (results != null) {
                // The cast holds because performFiltering only ever stores an ArrayList<String> in
                // values.
                ArrayList<String> list = (ArrayList<String>) results.values;
                if (list != null) {
                    mKeyWord = list;
                    clear();
                    for (String name : list) {
                        add(name);
                    }
                }
            }

            // Called even when the items were left unchanged.
            notifyDataSetChanged();
        }

    };

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Tokens end at a half-width space or the ideographic space U+3000, so both kinds of separator
     * split words.
     */
    public static class SpaceTokenizer implements MultiAutoCompleteTextView.Tokenizer
    {

        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;
            UtoolLog.LogD(DEBUG, TAG, "findTokenStart i=" + i + " + text=" + text);
            if (i > 0) {
                UtoolLog.LogD(DEBUG, TAG, "i-1=" + text.charAt(i - 1) + " s=" + "  sz=\u3000");
                UtoolLog.LogD(
                        DEBUG,
                        TAG,
                        "h=" + (text.charAt(i - 1) != ' ') + " z=" + (text.charAt(i - 1) != '\u3000'));
            }

            // Walks back from the cursor to just after the nearest space: in "abc de" with cursor
            // 6 it stops at 4, the start of "de"; with no space before the cursor it reaches 0.
            while (i > 0 && text.charAt(i - 1) != ' ' && text.charAt(i - 1) != '\u3000') {
                i--;
            }

            UtoolLog.LogD(DEBUG, TAG, "findTokenStart result i=" + i);
            return i;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            int len = text.length();

            UtoolLog.LogD(DEBUG, TAG, "findTokenEnd i=" + i + " + text=" + text);
            // Walks forward to the first space at or after the cursor, or else to the text's
            // length: in "ab cd" with cursor 0 it returns 2.
            while (i < len) {
                if (text.charAt(i) == ' ' || text.charAt(i) == '\u3000') {
                    UtoolLog.LogD(DEBUG, TAG, "findTokenEnd result i=" + i);
                    return i;
                }
                i++;
            }

            UtoolLog.LogD(DEBUG, TAG, "findTokenEnd result len=" + len);
            return len;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            int i = text.length();

            UtoolLog.LogD(DEBUG, TAG, "terminateToken i=" + i + " + text=" + text);
            // Finds the start of the last space-free run in the text.
            while (i > 0 && text.charAt(i - 1) != ' ' && text.charAt(i - 1) != '\u3000') {
                i--;
            }

            if (i > 0 && (text.charAt(i - 1) != ' ' && text.charAt(i - 1) != '\u3000')) {
                UtoolLog.LogD(DEBUG, TAG, "terminateToken result text=" + text);
                return text;
            }
            else {
                // The token is returned with one space appended; a Spanned token keeps its spans at
                // offset 0.
                if (text instanceof Spanned) {
                    SpannableString sp = new SpannableString(text + " ");
                    TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
                    UtoolLog.LogD(DEBUG, TAG, "terminateToken result sp=" + text);
                    return sp;
                }
                else {
                    UtoolLog.LogD(DEBUG, TAG, "terminateToken result text2=" + text);
                    return text + " ";
                }
            }
        }

    }

    /**
     * Shifts each char in U+3041..U+3093 by 0x60 into the matching katakana and leaves other chars
     * unchanged: あ (U+3042) becomes ア (U+30A2). Empty input gives an empty string.
     */
    public String zenkakuHiraganaToZenkakuKatakana(String aStr) {
        StringBuffer work = new StringBuffer(aStr);
        for (int i = 0; i < work.length(); i++) {
            int unicode = work.charAt(i);
            // ひらがなの場合
            if (unicode >= 0x3041 && unicode <= 0x3093) {
                unicode = unicode + (0x30a1 - 0x3041);
                work.setCharAt(i, (char) unicode);
            }
        }
        return work.toString();
    }
}
