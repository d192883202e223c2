/*
 * Holds a Chaos card game deck on top of Deck, adding a yome card number, per-card type, flag,
 * maximum count and name loaded from the CardInfoTable content provider, and a jungle count per
 * card used under the けものフレンズ regulation. Card data comes in through getDeckData and getDeckDatas
 * from the database, parseEvent from XML and readToDeckData from a Parcel, and goes back out
 * through writeInformationTag and writeToDeckData. updateDeckInfo derives the normal and extra
 * totals that canPrintOut and isDeck read, so it has to run after counts change and before those
 * checks. drawDeckPaper fills a printed deck sheet from fixed slot tables, and drawDeckPicture
 * draws a grid of card images.
 */
package net.dorrevio.archangel.android.utool.chaos.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.dorrevio.archangel.android.utool.chaos.control.ChaosTCGCardGameInfo;
import net.dorrevio.archangel.android.utool.library.control.CardGameInfo;
import net.dorrevio.archangel.android.utool.library.control.UToolApplication;
import net.dorrevio.archangel.android.utool.library.data.CardInfoTable;
import net.dorrevio.archangel.android.utool.library.data.CardListInfo;
import net.dorrevio.archangel.android.utool.library.data.Deck;
import net.dorrevio.archangel.android.utool.library.data.DeckTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * カオスデッキクラス
 */
public class ChaosDeck extends Deck {
    /**
     * 嫁
     */
    private String mYome = "";

    /**
     * 制限(規制)情報データ
     */
    HashMap<String, String> mLimitData = new HashMap<String, String>();

    /**
     * ルートタグ
     */
    public static final String ROOT_TAG = "ChaosDeck";

    /**
     * 通常枚数
     */
    protected int mNormalCardCount;

    /**
     * エクストラ枚数
     */
    protected int mExtraCardCount;

    /**
     * 嫁タグ
     */
    private static final String YOME_TAG = "Yome";

    /**
     * キャラ
     */
    public static final String CHARA = "Chara";

    /**
     * Jungle copies per card number are kept in mKemonoData. putCardCount hands Deck a total that
     * includes them, and updateDeckInfo and the drawing methods subtract them back out. They are
     * saved to XML as one Kemono element per copy and restored in parseEvent by counting those
     * elements.
     */
    private static final String KEMONO_TAG = "Kemono";
    /**
     * けもの用
     */
    private HashMap<String, Integer> mKemonoData = new HashMap<String, Integer>();

    /**
     * イベント
     */
    private static final String EVENT = "Event";

    /**
     * セット
     */
    private static final String SET = "Set";

    /**
     * エクストラ
     */
    private static final String EXTRA = "Extra";

    /**
     * けもの
     */
    public static final String KEMONO = "けものフレンズ";

    /**
     * デッキ用紙のカード番号の記入位置
     */
    RectF[] mCardNoPosList = { new RectF(165, 540, 300, 570), new RectF(165, 573.6f, 300, 603.6f),
            new RectF(165, 607.2f, 300, 637.2f), new RectF(165, 640.8f, 300, 670.8f),
            new RectF(165, 674.4f, 300, 704.4f), new RectF(165, 708, 300, 738),
            new RectF(165, 741.6f, 300, 771.6f), new RectF(165, 775.2f, 300, 805.2f),
            new RectF(165, 808.8f, 300, 838.8f), new RectF(165, 842.4f, 300, 872.4f),
            new RectF(165, 876, 300, 906), new RectF(165, 909.6f, 300, 939.6f),
            new RectF(165, 943.2f, 300, 973.2f), new RectF(165, 976.8f, 300, 1006.8f),
            new RectF(165, 1010.4f, 300, 1040.4f), new RectF(165, 1044, 300, 1074),
            new RectF(165, 1077.6f, 300, 1107.6f), new RectF(165, 1111.2f, 300, 1141.2f),
            new RectF(165, 1144.8f, 300, 1174.8f), new RectF(165, 1178.4f, 300, 1208.4f),
            new RectF(165, 1212, 300, 1242), new RectF(165, 1245.6f, 300, 1275.6f),
            new RectF(165, 1279.2f, 300, 1309.2f), new RectF(165, 1312.8f, 300, 1342.8f),
            new RectF(165, 1346.4f, 300, 1376.4f), new RectF(670, 540, 805, 570),
            new RectF(670, 573.6f, 805, 603.6f), new RectF(670, 607.2f, 805, 637.2f),
            new RectF(670, 640.8f, 805, 670.8f), new RectF(670, 674.4f, 805, 704.4f),
            new RectF(670, 708, 805, 738), new RectF(670, 741.6f, 805, 771.6f),
            new RectF(670, 775.2f, 805, 805.2f), new RectF(670, 808.8f, 805, 838.8f),
            new RectF(670, 842.4f, 805, 872.4f), new RectF(670, 876, 805, 906),
            new RectF(670, 909.6f, 805, 939.6f), new RectF(670, 943.2f, 805, 973.2f),
            new RectF(670, 976.8f, 805, 1006.8f), new RectF(670, 1010.4f, 805, 1040.4f),
            new RectF(670, 1044, 805, 1074), new RectF(670, 1077.6f, 805, 1107.6f),
            new RectF(670, 1111.2f, 805, 1141.2f), new RectF(670, 1144.8f, 805, 1174.8f),
            new RectF(670, 1178.4f, 805, 1208.4f), new RectF(670, 1212, 805, 1242),
            new RectF(670, 1245.6f, 805, 1275.6f), new RectF(670, 1279.2f, 805, 1309.2f),
            new RectF(670, 1312.8f, 805, 1342.8f), new RectF(670, 1346.4f, 805, 1376.4f),
            new RectF(165, 1413.6f, 300, 1443.6f), new RectF(165, 1447.2f, 300, 1477.2f),
            new RectF(165, 1480.8f, 300, 1510.8f), new RectF(165, 1514.4f, 300, 1544.4f),
            new RectF(165, 1548, 300, 1578), new RectF(670, 1413.6f, 805, 1443.6f),
            new RectF(670, 1447.2f, 805, 1477.2f), new RectF(670, 1480.8f, 805, 1510.8f),
            new RectF(670, 1514.4f, 805, 1544.4f), new RectF(670, 1548, 805, 1578),
            new RectF(670, 1605, 805, 1635) };

    /**
     * デッキ用紙のカード名の記入位置
     */
    RectF[] mCardNamePosList = { new RectF(320, 540, 603, 570), new RectF(320, 573.6f, 603, 603.6f),
            new RectF(320, 607.2f, 603, 637.2f), new RectF(320, 640.8f, 603, 670.8f),
            new RectF(320, 674.4f, 603, 704.4f), new RectF(320, 708, 603, 738),
            new RectF(320, 741.6f, 603, 771.6f), new RectF(320, 775.2f, 603, 805.2f),
            new RectF(320, 808.8f, 603, 838.8f), new RectF(320, 842.4f, 603, 872.4f),
            new RectF(320, 876, 603, 906), new RectF(320, 909.6f, 603, 939.6f),
            new RectF(320, 943.2f, 603, 973.2f), new RectF(320, 976.8f, 603, 1006.8f),
            new RectF(320, 1010.4f, 603, 1040.4f), new RectF(320, 1044, 603, 1074),
            new RectF(320, 1077.6f, 603, 1107.6f), new RectF(320, 1111.2f, 603, 1141.2f),
            new RectF(320, 1144.8f, 603, 1174.8f), new RectF(320, 1178.4f, 603, 1208.4f),
            new RectF(320, 1212, 603, 1242), new RectF(320, 1245.6f, 603, 1275.6f),
            new RectF(320, 1279.2f, 603, 1309.2f), new RectF(320, 1312.8f, 603, 1342.8f),
            new RectF(320, 1346.4f, 603, 1376.4f), new RectF(830, 540, 1150, 570),
            new RectF(830, 573.6f, 1150, 603.6f), new RectF(830, 607.2f, 1150, 637.2f),
            new RectF(830, 640.8f, 1150, 670.8f), new RectF(830, 674.4f, 1150, 704.4f),
            new RectF(830, 708, 1150, 738), new RectF(830, 741.6f, 1150, 771.6f),
            new RectF(830, 775.2f, 1150, 805.2f), new RectF(830, 808.8f, 1150, 838.8f),
            new RectF(830, 842.4f, 1150, 872.4f), new RectF(830, 876, 1150, 906),
            new RectF(830, 909.6f, 1150, 939.6f), new RectF(830, 943.2f, 1150, 973.2f),
            new RectF(830, 976.8f, 1150, 1006.8f), new RectF(830, 1010.4f, 1150, 1040.4f),
            new RectF(830, 1044, 1150, 1074), new RectF(830, 1077.6f, 1150, 1107.6f),
            new RectF(830, 1111.2f, 1150, 1141.2f), new RectF(830, 1144.8f, 1150, 1174.8f),
            new RectF(830, 1178.4f, 1150, 1208.4f), new RectF(830, 1212, 1150, 1242),
            new RectF(830, 1245.6f, 1150, 1275.6f), new RectF(830, 1279.2f, 1150, 1309.2f),
            new RectF(830, 1312.8f, 1150, 1342.8f), new RectF(830, 1346.4f, 1150, 1376.4f),
            new RectF(320, 1413.6f, 603, 1443.6f), new RectF(320, 1447.2f, 603, 1477.2f),
            new RectF(320, 1480.8f, 603, 1510.8f), new RectF(320, 1514.4f, 603, 1544.4f),
            new RectF(320, 1548, 603, 1578), new RectF(830, 1413.6f, 1150, 1645.2f),
            new RectF(830, 1447.2f, 1150, 1678.8f), new RectF(830, 1480.8f, 1150, 1712.4f),
            new RectF(830, 1514.4f, 1150, 1746), new RectF(830, 1548, 1150, 1779.6f),
            new RectF(830, 1605, 1150, 1836.6f) };

    /**
     * デッキ用紙のカード番号の記入位置(API 24以降)
     */
    RectF[] mCardNoPosList2 = { new RectF(124, 432, 239, 425), new RectF(124, 458.9f, 239, 451.9f),
            new RectF(124, 485.8f, 239, 478.8f), new RectF(124, 512.7f, 239, 505.7f),
            new RectF(124, 539.6f, 239, 532.6f), new RectF(124, 566.5f, 239, 559.5f),
            new RectF(124, 593.4f, 239, 586.4f), new RectF(124, 620.3f, 239, 613.3f),
            new RectF(124, 647.2f, 239, 640.2f), new RectF(124, 674.1f, 239, 667.1f),
            new RectF(124, 701, 239, 694), new RectF(124, 727.9f, 239, 720.9f),
            new RectF(124, 754.8f, 239, 747.8f), new RectF(124, 781.7f, 239, 774.7f),
            new RectF(124, 808.6f, 239, 801.6f), new RectF(124, 835.5f, 239, 828.5f),
            new RectF(124, 862.4f, 239, 855.4f), new RectF(124, 889.3f, 239, 882.3f),
            new RectF(124, 916.2f, 239, 909.2f), new RectF(124, 943.1f, 239, 936.1f),
            new RectF(124, 970, 239, 963), new RectF(124, 996.9f, 239, 989.9f),
            new RectF(124, 1023.8f, 239, 1016.8f), new RectF(124, 1050.7f, 239, 1043.7f),
            new RectF(124, 1077.6f, 239, 1070.6f), new RectF(531, 436, 646, 425),
            new RectF(531, 462.9f, 646, 451.9f), new RectF(531, 489.8f, 646, 478.8f),
            new RectF(531, 516.7f, 646, 505.7f), new RectF(531, 543.6f, 646, 532.6f),
            new RectF(531, 570.5f, 646, 559.5f), new RectF(531, 597.4f, 646, 586.4f),
            new RectF(531, 624.3f, 646, 613.3f), new RectF(531, 651.2f, 646, 640.2f),
            new RectF(531, 678.1f, 646, 667.1f), new RectF(531, 705, 646, 694),
            new RectF(531, 731.9f, 646, 720.9f), new RectF(531, 758.8f, 646, 747.8f),
            new RectF(531, 785.7f, 646, 774.7f), new RectF(531, 812.6f, 646, 801.6f),
            new RectF(531, 839.5f, 646, 828.5f), new RectF(531, 866.4f, 646, 855.4f),
            new RectF(531, 893.3f, 646, 882.3f), new RectF(531, 920.2f, 646, 909.2f),
            new RectF(531, 947.1f, 646, 936.1f), new RectF(531, 974, 646, 963),
            new RectF(531, 1000.9f, 646, 989.9f), new RectF(531, 1027.8f, 646, 1016.8f),
            new RectF(531, 1054.7f, 646, 1043.7f), new RectF(531, 1081.6f, 646, 1070.6f),
            new RectF(124, 1133, 239, 1144), new RectF(124, 1159.9f, 239, 1170.9f),
            new RectF(124, 1186.8f, 239, 1197.8f), new RectF(124, 1213.7f, 239, 1224.7f),
            new RectF(124, 1240.6f, 239, 1251.6f), new RectF(531, 1133, 646, 1144),
            new RectF(531, 1159.9f, 646, 1170.9f), new RectF(531, 1186.8f, 646, 1197.8f),
            new RectF(531, 1213.7f, 646, 1224.7f), new RectF(531, 1240.6f, 646, 1251.6f),
            new RectF(531, 1290, 646, 1301) };

    /**
     * デッキ用紙のカード名の記入位置(API 24以降)
     */
    RectF[] mCardNamePosList2 = { new RectF(246, 432, 486, 425), new RectF(246, 458.9f, 486, 451.9f),
            new RectF(246, 485.8f, 486, 478.8f), new RectF(246, 512.7f, 486, 505.7f),
            new RectF(246, 539.6f, 486, 532.6f), new RectF(246, 566.5f, 486, 559.5f),
            new RectF(246, 593.4f, 486, 586.4f), new RectF(246, 620.3f, 486, 613.3f),
            new RectF(246, 647.2f, 486, 640.2f), new RectF(246, 674.1f, 486, 667.1f),
            new RectF(246, 701, 486, 694), new RectF(246, 727.9f, 486, 720.9f),
            new RectF(246, 754.8f, 486, 747.8f), new RectF(246, 781.7f, 486, 774.7f),
            new RectF(246, 808.6f, 486, 801.6f), new RectF(246, 835.5f, 486, 828.5f),
            new RectF(246, 862.4f, 486, 855.4f), new RectF(246, 889.3f, 486, 882.3f),
            new RectF(246, 916.2f, 486, 909.2f), new RectF(246, 943.1f, 486, 936.1f),
            new RectF(246, 970, 486, 963), new RectF(246, 996.9f, 486, 989.9f),
            new RectF(246, 1023.8f, 486, 1016.8f), new RectF(246, 1050.7f, 486, 1043.7f),
            new RectF(246, 1077.6f, 486, 1070.6f), new RectF(660, 432, 920, 425),
            new RectF(660, 458.9f, 920, 451.9f), new RectF(660, 485.8f, 920, 478.8f),
            new RectF(660, 512.7f, 920, 505.7f), new RectF(660, 539.6f, 920, 532.6f),
            new RectF(660, 566.5f, 920, 559.5f), new RectF(660, 593.4f, 920, 586.4f),
            new RectF(660, 620.3f, 920, 613.3f), new RectF(660, 647.2f, 920, 640.2f),
            new RectF(660, 674.1f, 920, 667.1f), new RectF(660, 701, 920, 694),
            new RectF(660, 727.9f, 920, 720.9f), new RectF(660, 754.8f, 920, 747.8f),
            new RectF(660, 781.7f, 920, 774.7f), new RectF(660, 808.6f, 920, 801.6f),
            new RectF(660, 835.5f, 920, 828.5f), new RectF(660, 862.4f, 920, 855.4f),
            new RectF(660, 889.3f, 920, 882.3f), new RectF(660, 916.2f, 920, 909.2f),
            new RectF(660, 943.1f, 920, 936.1f), new RectF(660, 970, 920, 963),
            new RectF(660, 996.9f, 920, 989.9f), new RectF(660, 1023.8f, 920, 1016.8f),
            new RectF(660, 1050.7f, 920, 1043.7f), new RectF(660, 1077.6f, 920, 1070.6f),
            new RectF(246, 1133, 486, 1140), new RectF(246, 1159.9f, 486, 1166.9f),
            new RectF(246, 1186.8f, 486, 1193.8f), new RectF(246, 1213.7f, 486, 1220.7f),
            new RectF(246, 1240.6f, 486, 1247.6f), new RectF(660, 1133, 920, 1140),
            new RectF(660, 1159.9f, 920, 1166.9f), new RectF(660, 1186.8f, 920, 1193.8f),
            new RectF(660, 1213.7f, 920, 1220.7f), new RectF(660, 1240.6f, 920, 1247.6f),
            new RectF(660, 1290, 920, 1301) };

    /**
     * けものかどうか。
     */
    public boolean isKemono() {
        // True for the whole deck when the current regulation's name equals KEMONO; updateDeckInfo
        // and drawDeckPicture switch their extra-count and first-row rules on it.
        return getRegulation().name.equals(KEMONO);
    }

    /**
     * けもの用の扱いをするカードかどうか。
     * 
     * @param card_no カード番号
     */
    public boolean isKemono(String card_no) {
        // Same regulation test, but card numbers KF-001 and KF-002 never take jungle handling, so
        // putCardCount treats their counts as it would under any other regulation.
        return (getRegulation().name.equals(KEMONO) && (!card_no.equals("KF-001") && !card_no.equals("KF-002")));
    }

    /**
     * Returns the card's jungle copies, or 0 when the card has no entry in mKemonoData.
     */
    public int getKemonoCount(String card_no) {
        Integer count = mKemonoData.get(card_no);
        if (count == null) {
            return 0;
        }
        return count.intValue();
    }

    /**
     * Under jungle handling the count argument is coded: 0 to 4 sets the normal copies, while 5 or
     * more sets the jungle copies to count minus 5. Either way the value passed on to Deck is
     * normal plus jungle copies, capped at 4. Cards outside jungle handling pass straight through
     * unchanged.
     */
    @Override
    public void putCardCount(Context context, String id, int count) {
        /* 「けものフレンズ」レギュレーション対応 */
        if (isKemono(id)) {
            /* 元の枚数を取得する。 */
            int orgCount = getCardCount(id);
            Integer data = mKemonoData.get(id);
            int jungleCount;
            if (data == null) {
                jungleCount = 0;
            } else {
                jungleCount = data.intValue();
            }
            // jungleCount and exceptJungle split the card's current total; for example a total of
            // 3 with 1 jungle copy gives exceptJungle 2.
            int exceptJungle = orgCount - jungleCount;
            if (count > 4) {
                /* 5以上が指定されたら、5を引いた枚数をジャングルに入れる。 */
                count -= 5;
                // Example with a total of 3 and 1 jungle copy: a count of 6 asks for 1 jungle
                // copy, which is unchanged, so the method returns without calling Deck. A count of
                // 7 asks for 2 jungle copies, and 2 plus the 2 normal copies gives a new total of
                // 4.
                if (count == jungleCount) {
                    /* ジャングルの枚数が変わらなければ何もしない。 */
                    return;
                }
                /* ジャングルデータに入れる。 */
                mKemonoData.put(id, count);
                /* 通常フィールドから削除する。 */
                mCardData.put(id, 0);

                // Together with the lines around it, this takes the card's stored copies out of
                // its per-name count and of mCount before super receives the new total.
                String cardName = mCardName.get(id);
                // mCardName is filled by getDeckData or getDeckDatas; for a card not loaded yet
                // there is no name, and no name count is adjusted.
                if (cardName != null) {
                    Integer t = mNameCount.get(cardName);
                    // Subtracts the full old total, jungle copies included, because the card's
                    // mCardData entry has just been zeroed.
                    mNameCount.put(cardName, (t == null ? 0 : t) - orgCount);
                }
                /* 表示データから削除する。 */
                mCount -= orgCount;

                /* 通常とジャングルの合計は4枚まで。 */
                if (count + exceptJungle > 4) {
                    // For example 3 jungle copies with 2 normal copies sum to 5, and the total
                    // becomes 4.
                    count = 4;
                } else {
                    count += exceptJungle;
                }
            } else {
                /* ジャングルと合わせて4枚を超える場合は、ジャングルの枚数を減らして4枚にする。 */
                if (count + jungleCount > 4) {
                    // Example: 2 jungle copies and a request for 3 normal copies sum to 5, so
                    // jungle drops to 1 and the total becomes 4; a request for 4 normal copies
                    // sets jungle to 0.
                    mKemonoData.put(id, 4 - count);
                    count = 4;
                } else {
                    // Below the cap the jungle copies are kept and added on top of the normal
                    // request, so 2 normal with 1 jungle gives a total of 3.
                    count += jungleCount;
                }
            }
        }
        // Cards without jungle handling and the adjusted jungle totals all go through Deck's own
        // count handling.
        super.putCardCount(context, id, count);
    }

    /**
     * Loads one card's row from the card list provider and caches its type, flag, maximum count
     * and name in the per-card maps. Returns the type, or an empty string when no row matches, in
     * which case none of the maps change. If several rows match, only the first is read.
     */
    @Override
    protected String getDeckData(Context context, String cardNo) {
        String type = "";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CardInfoTable.CardList.CONTENT_URI, new String[] {
                    "type", "flag", "max_count", "card_name" }, "card_no=?", new String[] { cardNo },
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                type = cursor.getString(0);
                mCardInfo.put(cardNo, type);
                String flag = cursor.getString(1);
                mLimitData.put(cardNo, flag);
                mMaxCount.put(cardNo, cursor.getInt(2));
                String cardName = cursor.getString(3);
                mCardName.put(cardNo, cardName);
            }
        } finally {
            // The cursor is closed even when a column read throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return type;
    }

    /**
     * IDから名前を取得する。
     * 
     * @param context コンテキスト
     * @param id カード番号
     * @return カード名
     */
    protected String getCardName(Context context, String id) {
        // Queries the card_name column on every call, neither reading nor filling the mCardName
        // cache, and returns an empty string when the card number has no row.
        String name = "";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CardInfoTable.CardList.CONTENT_URI, new String[] { "card_name" }, "card_no=?", new String[] { id },
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                name = cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

    @Override
    protected void writeInformationTag(Document doc, Element root) {
        // A Yome element is written only for a non-null, non-empty yome; when the tag is absent,
        // parseEvent leaves mYome at its current value.
        if (mYome != null && !mYome.equals("")) {
            Element yome = doc.createElement(YOME_TAG);
            yome.appendChild(doc.createTextNode(mYome));
            root.appendChild(yome);
        }
        // Jungle counts are written with or without a yome. Each copy becomes its own element,
        // which parseEvent counts back.
        Iterator<String> it = mKemonoData.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            Integer data = mKemonoData.get(key);
            int count;
            if (data == null) {
                count = 0;
            } else {
                count = data.intValue();
            }
            // Example: a jungle count of 3 for a card yields three Kemono elements, each with that
            // card number as text.
            for (int i = 0; i < count; i++) {
                Element node = doc.createElement(KEMONO_TAG);
                node.appendChild(doc.createTextNode(key));
                root.appendChild(node);
            }
        }
    }

    /**
     * Handles only the Yome and Kemono start tags. For either it steps to the next event and takes
     * that event's text, so the tag's text has to follow directly. Any other event is ignored,
     * parse errors are printed and swallowed, and the method returns false in all cases.
     */
    @Override
    protected boolean parseEvent(int eventType, XmlPullParser parser) {
        if (eventType == XmlPullParser.START_TAG && YOME_TAG.equals(parser.getName())) {
            try {
                parser.next();
                mYome = parser.getText();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (eventType == XmlPullParser.START_TAG && KEMONO_TAG.equals(parser.getName())) {
            try {
                parser.next();
                String value = parser.getText();
                // Each Kemono element adds one jungle copy, so three elements for a card restore a
                // count of 3. Counts add to whatever mKemonoData already holds.
                Integer count = mKemonoData.get(value);
                if (count == null) {
                    count = 0;
                }
                count++;
                mKemonoData.put(value, count);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 嫁のカード番号をセットする。
     * 
     * @param no カード番号
     */
    public void setYome(String no) {
        // Marks the deck as edited. The card is not checked here, so canPrintOut later rejects a
        // yome whose cached type is not Chara.
        mYome = no;
        mIsEdited = true;
    }

    /**
     * 嫁のカード番号を取得する。
     */
    public String getYome() {
        return mYome;
    }

    /**
     * カード情報を取得する。
     * 
     * @param id カード番号
     */
    public String getCardInfo(String id) {
        // Reads the cache first. On a miss it loads through the application-wide context via
        // getDeckData, which also fills flag, maximum count and name. Returns null when the card
        // number has no row, because then nothing is cached and the next call queries again.
        String info = mCardInfo.get(id);
        if (info == null) {
            Context context = UToolApplication.getInstance();
            getDeckData(context, id);
            info = mCardInfo.get(id);
        }
        return info;
    }

    /**
     * Recomputes mNormalCardCount and mExtraCardCount from mCount and the cached types; a card
     * whose type has not been loaded counts as normal. Passing a null view only refreshes the
     * totals, as getSortedCardList does.
     */
    @Override
    public void updateDeckInfo(Context context, TextView view) {
        /* エクストラを集計 */
        int extraCount = 0;
        for (String key : mCardData.keySet()) {
            String info = mCardInfo.get(key);
            if (EXTRA.equals(info)) {
                extraCount += mCardData.get(key).intValue();
            }
        }
        /* エクストラ枚数をセット */
        mNormalCardCount = mCount - extraCount;
        mExtraCardCount = extraCount;

        /* 「けものフレンズ」レギュレーション対応 */
        if (isKemono()) {
            // Under this regulation the extra total is the jungle copies instead of the Extra-type
            // copies. Example: mCount 55 with 5 jungle copies and no Extra cards gives normal 50
            // and extra 5.
            mExtraCardCount = 0;
            for (String id : mKemonoData.keySet()) {
                mExtraCardCount += mKemonoData.get(id).intValue();
            }
            /* 通常カードにジャングルカードを含めてしまっているので、通常枚数からジャングルの枚数を差し引く。 */
            mNormalCardCount = mNormalCardCount - mExtraCardCount;
        }

        if (view != null) {
            // The label shows mCount minus the extra total, then the extra total, so the example
            // above reads 50/5.
            view.setText("デッキ枚数  " + (mCount - mExtraCardCount) + "/" + mExtraCardCount);
        }
    }

    /**
     * Returns the first failing check as a message, or null when the sheet can be printed. The
     * checks run in order: normal copies over 50, then extra copies over 10, then a yome whose
     * cached type is not Chara. Only the totals from the last updateDeckInfo call and the type
     * cache are read, so a yome never loaded into mCardInfo fails the third check.
     */
    @Override
    public String canPrintOut() {
        String yomeInfo = mCardInfo.get(mYome);
        String errorMsg = null;
        if (mNormalCardCount > 50) {
            errorMsg = "デッキ枚数が50枚以上あります。";
        } else if (mExtraCardCount > 10) {
            errorMsg = "エクストラ枚数が10枚以上あります。";
        } else if (!CHARA.equals(yomeInfo)) {
            errorMsg = "嫁が設定されていません。";
        }

        return errorMsg;
    }

    /**
     * Each slot table has 61 entries: 0 to 49 are the normal rows in two columns of 25, 50 to 59
     * are the extra rows in two columns of 5, and 60 is the yome box. Normal copies are indexed by
     * pickedCount and extra or jungle copies by 50 plus extraCnt, so more than 50 normal or 10
     * extra copies would step past the tables. canPrintOut reports those limits.
     */
    @Override
    public void drawDeckPaper(Context context, Canvas canvas) {
        /* デッキ内容をソートする。 */
        String[] keye = new String[mCardData.size()];
        mCardData.keySet().toArray(keye);
        LinkedList<String> keys = new LinkedList<String>();
        for (int i = 0; i < keye.length; i++) {
            keys.add(keye[i]);
        }
        // Within each section, card numbers are written in ascending string order.
        Collections.sort(keys);

        Paint paint = new Paint();
        float leading = paint.getTextSize() * 2;
        RectF area = new RectF(828, 260, 1150, 430);

        // On API 24 and later the alternative tables replace the fields on this instance, so later
        // calls keep using them. The box for the regulation name moves as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mCardNoPosList = mCardNoPosList2;
            mCardNamePosList = mCardNamePosList2;
            area = new RectF(660, 210, 920, 217);
        }
        /* レギュレーション名を描画する。 */
        canvasDrawText(canvas, getRegulation().name, area, paint, leading * 2);

        /* 嫁を他のカードより先に描画する。 */
        int pickedCount = 0;
        // The yome's copies take the first normal slots before any other card, and its number and
        // name are also written once to slot 60. If the yome is not in mCardData it is skipped
        // entirely and slot 60 stays empty.
        if (mYome != null && mCardData.containsKey(mYome)) {
            /* 嫁の枚数を取得する。 */
            int yomeCount = mCardData.get(mYome).intValue();
            String name = getCardName(context, mYome);
            for (int i = 0; i < yomeCount; i++) {
                /* ＩＤを描画する。 */
                canvasDrawText(canvas, mYome, mCardNoPosList[pickedCount], paint, leading);
                /* カード名を描画する。 */
                canvasDrawText(canvas, name, mCardNamePosList[pickedCount], paint, leading);
                /* 次の書き込み位置を進める。 */
                pickedCount++;
            }
            /* 嫁の欄にＩＤを描画する。 */
            canvasDrawText(canvas, mYome, mCardNoPosList[60], paint, leading);
            /* カード名を描画する。 */
            canvasDrawText(canvas, name, mCardNamePosList[60], paint, leading);
        }
        // extraCnt counts the extra slots used so far; Extra-type cards and jungle copies share
        // it.
        int extraCnt = 0;
        for (int i = 0; i < keys.size(); i++) {
            String id = keys.get(i);
            int count = mCardData.get(id).intValue();
            Integer data = mKemonoData.get(id);
            int jungleCount;
            if (data == null) {
                jungleCount = 0;
            } else {
                jungleCount = data.intValue();
            }
            // The yome was already drawn above, and zero-count entries are skipped so they take no
            // slot.
            if (id.equals(mYome) || count == 0) {
                continue;
            }
            String cardName = getCardName(context, id);
            String info = mCardInfo.get(id);
            // Extra-type cards go only to the extra section, whatever their jungle count.
            if (EXTRA.equals(info)) {
                for (int j = 0; j < count; j++) {
                    /* ＩＤを描画する。 */
                    canvasDrawText(canvas, id, mCardNoPosList[50 + extraCnt], paint, leading);
                    /* カード名を描画する。 */
                    canvasDrawText(canvas, cardName, mCardNamePosList[50 + extraCnt], paint, leading);
                    extraCnt++;
                }
            }
            if (EXTRA.equals(info)) {
                continue;
            }
            /* ジャングルに入っているカードはエクストラ欄に描画する。 */
            if (jungleCount > 0) {
                // Example: a card with a total of 3 and 1 jungle copy writes one row in the extra
                // section and two rows in the normal section.
                for (int j = 0; j < jungleCount; j++) {
                    /* ＩＤを描画する。 */
                    canvasDrawText(canvas, id, mCardNoPosList[50 + extraCnt], paint, leading);
                    /* カード名を描画する。 */
                    canvasDrawText(canvas, cardName, mCardNamePosList[50 + extraCnt], paint, leading);
                    extraCnt++;
                }
            }
            /* ジャングル分を除いた枚数を通常欄に描画する。 */
            count -= jungleCount;
            for (int j = 0; j < count; j++) {
                /* ＩＤを描画する。 */
                canvasDrawText(canvas, id, mCardNoPosList[pickedCount], paint, leading);
                /* カード名を描画する。 */
                canvasDrawText(canvas, cardName, mCardNamePosList[pickedCount], paint, leading);
                pickedCount++;
            }
        }
    }

    /**
     * Draws the deck as an image 2000 pixels wide: a header band from y 0 to 280 with the deck
     * name, logo and yome, then a grid of 10 columns of 200 by 280 cells. Card numbers come from
     * this deck's mCardData and mKemonoData, while types and counts are read from the deck that
     * getEditDeck returns, so both have to hold the same cards.
     */
    @Override
    public void drawDeckPicture(Context context, Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        ChaosDeck deck = (ChaosDeck) getEditDeck();
        /* デッキ内容をソートする。 */
        String[] keye = new String[mCardData.size()];
        mCardData.keySet().toArray(keye);
        LinkedList<String> keys = new LinkedList<String>();
        LinkedList<String> keys_org = new LinkedList<String>();
        for (int i = 0; i < keye.length; i++) {
            keys.add(keye[i]);
        }
        Collections.sort(keys);
        /* ソート前情報をとりあえず保存 */
        for (String key : keys) {
            keys_org.add(key);
        }
        /* イベントカードを先頭に持ってくる */
        for (int i = keys_org.size() - 1; i >= 0; i--) {
            // Walking the sorted list backwards and pushing each match to the front leaves the
            // moved group at the head, still in ascending order.
            String key = keys_org.get(i);
            if (EVENT.equals(deck.mCardInfo.get(key))) {
                keys.remove(key);
                keys.addFirst(key);
            }
        }
        /* キャラカードを先頭に持ってくる */
        for (int i = keys_org.size() - 1; i >= 0; i--) {
            String key = keys_org.get(i);
            if (CHARA.equals(deck.mCardInfo.get(key))) {
                keys.remove(key);
                keys.addFirst(key);
            }
        }
        // Each later pass adds to the front, so the final order is Extra and jungle cards, then
        // the yome, then Chara cards, then Event cards, then the rest in ascending order.
        keys.remove(deck.getYome());
        /* 嫁を最も先頭に持ってくる。 */
        keys.addFirst(deck.getYome());
        /* エクストラを先頭に持ってくる */
        for (int i = keys_org.size() - 1; i >= 0; i--) {
            String key = keys_org.get(i);
            if (EXTRA.equals(deck.mCardInfo.get(key))) {
                keys.remove(key);
                keys.addFirst(key);
            }
            /* ジャングルカードも先頭に持ってくる。 */
            if (isKemono(key)) {
                // A card whose copies are all jungle is moved to the front. A card that also has
                // normal copies is added a second time at the front while keeping its later place,
                // so the draw loop visits it twice: first for the jungle copies and then for the
                // rest.
                Integer data = mKemonoData.get(key);
                int jungleCount;
                if (data == null) {
                    jungleCount = 0;
                } else {
                    jungleCount = data.intValue();
                }
                int cardCount = getCardCount(key);
                if (jungleCount > 0) {
                    if (cardCount == jungleCount) {
                        keys.remove(key);
                    }
                    keys.addFirst(key);
                }
            }
        }

        /* データ開始位置をつくっておく */
        int pickedCount = 0;
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        // Horizontal lines at multiples of 280 and vertical lines at multiples of 200 outline six
        // rows of ten cells from y 280 to 1960. The first row is for extra or jungle cards and the
        // other five hold 50 normal cards.
        canvas.drawLine(0, 280, 2000, 280, paint);
        canvas.drawLine(0, 560, 2000, 560, paint);
        canvas.drawLine(0, 840, 2000, 840, paint);
        canvas.drawLine(0, 1120, 2000, 1120, paint);
        canvas.drawLine(0, 1400, 2000, 1400, paint);
        canvas.drawLine(0, 1680, 2000, 1680, paint);
        canvas.drawLine(0, 1959, 2000, 1959, paint);
        canvas.drawLine(0, 280, 0, 1960, paint);
        canvas.drawLine(200, 280, 200, 1960, paint);
        canvas.drawLine(400, 280, 400, 1960, paint);
        canvas.drawLine(600, 280, 600, 1960, paint);
        canvas.drawLine(800, 280, 800, 1960, paint);
        canvas.drawLine(1000, 280, 1000, 1960, paint);
        canvas.drawLine(1200, 280, 1200, 1960, paint);
        canvas.drawLine(1400, 280, 1400, 1960, paint);
        canvas.drawLine(1600, 280, 1600, 1960, paint);
        canvas.drawLine(1800, 280, 1800, 1960, paint);
        canvas.drawLine(1999, 280, 1999, 1960, paint);

        // Keys are taken from the head of the list. pickedCount is the next cell index, equal to
        // row times 10 plus column.
        while (keys.size() > 0) {
            String key = keys.get(0);
            keys.remove(0);
            String info = deck.mCardInfo.get(key);
            /* エクストラ以外は2段目から描画する。 */
            if (!EXTRA.equals(info)) {
                // Outside the jungle regulation, the first non-Extra card jumps to cell 10, so
                // only Extra cards use the first row.
                if (pickedCount < 10 && !isKemono()) {
                    pickedCount = 10;
                }
            }
            Integer data = mKemonoData.get(key);
            int jungleCount;
            if (data == null) {
                jungleCount = 0;
            } else {
                jungleCount = data.intValue();
            }
            // Under the regulation the first row is kept for jungle copies, so any card without
            // jungle copies starts at cell 10, Extra-type cards included.
            if (isKemono() && pickedCount < 10 && jungleCount == 0) {
                /* ジャングル以外は2段目から描画する。 */
                pickedCount = 10;
            }
            /* 枚数分カードを描く。 */
            int count = deck.getCardCount(key);
            /* 1段目ではジャングルの枚数、それ以外ではジャングルを除いた枚数を描く。 */
            if (isKemono() && pickedCount < 10 && jungleCount > 0) {
                // Example: a total of 3 with 1 jungle copy draws 1 copy on the first visit, while
                // pickedCount is below 10, and 2 copies on the second visit.
                count = jungleCount;
            } else {
                count = count - jungleCount;
            }
            for (int i = 0; i < count; i++) {
                Bitmap bitmap = ChaosTCGCardGameInfo.getCardImageBitmap(context, key);
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // Example: pickedCount 23 gives x 600 and y 840, which is the fourth column of the
                // third grid row.
                int x = (pickedCount % 10) * 200;
                int y = (pickedCount / 10) * 280 + 280;
                // Landscape images are rotated 90 degrees, so every cell gets a portrait picture
                // before it is scaled into the 200 by 279 rectangle.
                if (w > h) {
                    /* 横長カードなので回転させる。 */
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    matrix.postTranslate(h, 0);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
                }
                canvas.drawBitmap(bitmap, null, new Rect(x, y, x + 200, y + 279), paint);
                pickedCount++;
            }
        }
        /* デッキ名前のボックスを書く */
        Paint paint2 = new Paint(paint);
        paint2.setTextSize(paint2.getTextSize() * 10 + 5);
        RectF box = new RectF(0, 0, 1150, 280);
        setPaint(box, deck.mDeckName, paint2);
        // The name's baseline sits at half the 280-pixel box height plus the font's bottom metric.
        canvas.drawText(deck.mDeckName, box.left, box.bottom / 2 + paint2.getFontMetrics().bottom, paint2);
        /* UToolのマークをつける。 */
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), CardGameInfo.getApplicationIcon());
        canvas.drawBitmap(logo, null, new Rect(1720, 0, 1920, 200), paint);
        /* 嫁の枠を描く */
        paint2.setColor(Color.BLUE);
        // paint2 keeps Paint's default fill style, so this draws a solid blue block behind the
        // yome image at x 1400 and the yellow 嫁 mark at x 1300.
        canvas.drawRect(new Rect(1280, 0, 1620, 280), paint2);
        /* 嫁の画像をつける */
        Bitmap yome = ChaosTCGCardGameInfo.getCardImageBitmap(context, deck.getYome());
        canvas.drawBitmap(yome, null, new Rect(1400, 0, 1600, 280), paint);
        /* 「嫁」の文字を書く */
        paint.setTextSize(80);
        paint.setColor(Color.YELLOW);
        canvas.drawText("嫁", 1300, 100, paint);
        /* 説明文を書く */
        paint.setColor(Color.BLACK);
        paint.setTextSize(paint.getTextSize() * 1.3f);
        paint.setTextSize(20);
        // Both caption lines sit near y 240: the first above it by the font's top metric, which is
        // negative, and the second below it by the bottom metric.
        canvas.drawText("UTool for Chaos", 1750, paint.getFontMetrics().top + 240, paint);
        canvas.drawText("メニュー→画像出力→画像をタップ", 1650, paint.getFontMetrics().bottom + 240, paint);
    }

    /**
     * Field order must match readToDeckData exactly: yome, normal count, extra count, then the
     * limit entries and the jungle entries, each as a size followed by key and value pairs.
     */
    @Override
    protected void writeToDeckData(Parcel dest) {
        if ("".equals(mYome)) {
            dest.writeString("");
        } else {
            dest.writeString(mYome);
        }
        dest.writeInt(mNormalCardCount);
        dest.writeInt(mExtraCardCount);
        // Map entries are written in HashMap iteration order; readToDeckData does not depend on
        // that order because it puts each pair back by key.
        dest.writeInt(mLimitData.size());
        for (String id : mLimitData.keySet()) {
            dest.writeString(id);
            dest.writeString(mLimitData.get(id));
        }
        dest.writeInt(mKemonoData.size());
        for (String id : mKemonoData.keySet()) {
            dest.writeString(id);
            dest.writeInt(mKemonoData.get(id));
        }
    }

    @Override
    protected void readToDeckData(Parcel source) {
        // Entries are put into the existing maps without clearing them, so data already in this
        // object stays unless the same card number is read again.
        mYome = source.readString();
        mNormalCardCount = source.readInt();
        mExtraCardCount = source.readInt();
        int count = source.readInt();
        for (int i = 0; i < count; i++) {
            String id = source.readString();
            String info = source.readString();
            mLimitData.put(id, info);
        }
        count = source.readInt();
        for (int i = 0; i < count; i++) {
            String id = source.readString();
            mKemonoData.put(id, source.readInt());
        }
    }

    /**
     * Adds up copies by type for Chara, Extra, Event and Set. Cards with any other or unloaded
     * type, and cards with zero counts, add to none of the lines, and each total is right-aligned
     * in three characters.
     */
    @Override
    public String getAnalyzeString() {
        StringBuilder builder = new StringBuilder();
        int chara = 0;
        int ext = 0;
        int event = 0;
        int set = 0;
        for (String key : mCardData.keySet()) {
            Integer count = mCardData.get(key);
            if (count == null || count.intValue() <= 0) {
                continue;
            }
            String info = mCardInfo.get(key);
            if (CHARA.equals(info)) {
                chara += count.intValue();
            } else if (EXTRA.equals(info)) {
                ext += count.intValue();
            } else if (SET.equals(info)) {
                set += count.intValue();
            } else if (EVENT.equals(info)) {
                event += count.intValue();
            }
        }
        
        builder.append(String.format("キャラクターカード：%1$3d枚\n", chara));
        builder.append(String.format("エクストラカード：%1$3d枚\n", ext));
        builder.append(String.format("イベントカード：%1$3d枚\n", event));
        builder.append(String.format("セットカード：%1$3d枚\n", set));
        return builder.toString();
    }

    /**
     * Batch form of getDeckData: a single query whose selection joins card_no=? by OR for every
     * id, so two ids give card_no=? OR card_no=?. It fills the same four caches for each row and
     * returns the card numbers found in cursor order; ids with no row are simply absent from the
     * result.
     */
    @Override
    protected List<String> getDeckDatas(Context context, List<String> ids) {
        ArrayList<String> results = new ArrayList<String>();
        StringBuilder selection = new StringBuilder();
        String[] selectionArgs = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            selection.append("card_no").append("=?");
            selectionArgs[i] = String.valueOf(ids.get(i));
            if (i != (ids.size() - 1)) {
                selection.append(" OR ");
            }
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CardInfoTable.CardList.CONTENT_URI, new String[] { "card_no", "type", "flag", "max_count", "card_name" }, selection.toString(), selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // moveToFirst followed by move(-1) places the cursor before the first row, so the
                // while loop with moveToNext reads every row starting from the first.
                cursor.move(-1);
                while (cursor.moveToNext()) {
                    String cardNo = cursor.getString(0);
                    results.add(cardNo);
                    String type = cursor.getString(1);
                    mCardInfo.put(cardNo, type);
                    String flag = cursor.getString(2);
                    mLimitData.put(cardNo, flag);
                    mMaxCount.put(cardNo, cursor.getInt(3));
                    String cardName = cursor.getString(4);
                    mCardName.put(cardNo, cardName);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    @Override
    public String getThumbnail() {
        // The thumbnail is the yome's card file path; a deck without a yome has none.
        if (mYome != null && !mYome.equals("")) {
            return CardGameInfo.getCardFilePath(mYome);
        }
        return null;
    }

    /**
     * TOCAGEのデッキURLの前部分。
     */
    private static final String TOCAGE_URL_BASE = "http://tocage.jp/deck_register.cgi?mode=make&format=1&cate_id=CHAOS&deckname=";

    /**
     * TOCAGEのデッキURLのカード名を書くタグ部分。
     */
    private static final String TOCAGE_CARD_TEXT_1 = "&cate=CHAOS&cardname=";

    /**
     * TOCAGEのデッキURLのカード種別を書くタグ部分。
     */
    private static final String TOCAGE_CARD_TEXT_2 = "&group1=";

    /**
     * TOCAGEのデッキURLのカードの枚数を書くタグ部分。
     */
    private static final String TOCAGE_CARD_TEXT_3 = "&num=";

    @Override
    public String getTocageUrl(Context context) {
        // Starts from the fixed base with the encoded deck name, then appends one group of card
        // name, type and count parameters for each card with a positive count, in HashMap order.
        // The type is taken from the cache without encoding, and the name is looked up through
        // getCardName for each card.
        StringBuilder builder = new StringBuilder();
        builder.append(TOCAGE_URL_BASE).append(Uri.encode(mDeckName));
        for (String key : mCardData.keySet()) {
            Integer count = mCardData.get(key);
            if (count == null || count.intValue() <= 0) {
                continue;
            }
            builder.append(TOCAGE_CARD_TEXT_1).append(Uri.encode(getCardName(context, key))).append(TOCAGE_CARD_TEXT_2).append(mCardInfo.get(key)).append(TOCAGE_CARD_TEXT_3).append(count);
        }
        return builder.toString();
    }

    @Override
    public void setDeckDB(ContentValues values) {
        // Stores the yome card number in the info_1 column; getDeckDB reads that column back as
        // the history entry's picture.
        values.put("info_1", mYome);
    }

    @Override
    public void getDeckDB(Cursor cursor, DeckTable.DECK_HISTORY.DeckHistoryInfo info) {
        info.picture = cursor.getString(DeckTable.DECK_HISTORY.SELECTION_INFO_1);
    }

    @Override
    protected String getRootTag() {
        return ROOT_TAG;
    }

    @Override
    public int getDefaultMaxCount() {
        // Default per-card limit of 4, the same cap that putCardCount applies to jungle plus
        // normal copies.
        return 4;
    }

    @Override
    public boolean isDeck() {
        // A complete deck passes every canPrintOut check and has exactly 50 normal copies. Like
        // canPrintOut, this relies on the totals from the last updateDeckInfo call.
        String errorMsg = canPrintOut();
        if((errorMsg == null) && mNormalCardCount == 50) {
            return true;
        }
        return false;
    }

    @Override
    public CardListInfo[] getSortedCardList() {
        // Returns one entry per copy in the order yome, Chara, Event, Set, then the rest
        // ascending, using the same backwards push-to-front passes as drawDeckPicture.
        String[] keye = new String[mCardData.size()];
        mCardData.keySet().toArray(keye);
        LinkedList<String> keys = new LinkedList<String>();
        LinkedList<String> keys_org = new LinkedList<String>();
        for (int i = 0; i < keye.length; i++) {
            keys.add(keye[i]);
        }
        Collections.sort(keys);
        /* ソート前情報をとりあえず保存 */
        for (String key : keys) {
            keys_org.add(key);
        }
        /* セットカードを先頭に持ってくる */
        for (int i = keys_org.size() - 1; i >= 0; i--) {
            String key = keys_org.get(i);
            if (SET.equals(mCardInfo.get(key))) {
                keys.remove(key);
                keys.addFirst(key);
            }
        }
        /* イベントカードを先頭に持ってくる */
        for (int i = keys_org.size() - 1; i >= 0; i--) {
            String key = keys_org.get(i);
            if (EVENT.equals(mCardInfo.get(key))) {
                keys.remove(key);
                keys.addFirst(key);
            }
        }
        /* キャラカードを先頭に持ってくる */
        for (int i = keys_org.size() - 1; i >= 0; i--) {
            String key = keys_org.get(i);
            if (CHARA.equals(mCardInfo.get(key))) {
                keys.remove(key);
                keys.addFirst(key);
            }
        }
        // Unlike drawDeckPicture, this moves the yome only when one is set.
        if (getYome() != null && !getYome().equals("")) {
            keys.remove(getYome());
            /* 嫁を最も先頭に持ってくる。 */
            keys.addFirst(getYome());
        }
        int deckCount = 0;
        Context context = UToolApplication.getInstance();
        // Refreshes the totals without a view; only mCount is used here, to size the result.
        updateDeckInfo(context, null);
        // The array has mCount slots. Entries stay null if mCardData holds fewer copies than
        // mCount, and the loop limits drop any copies beyond it. Jungle copies are listed like
        // normal ones because they are part of each card's total.
        CardListInfo[] cardList = new CardListInfo[mCount];
        for (int i = 0; deckCount < mCount && i < keys.size(); i++) {
            String key = keys.get(i);
            Integer intCount = mCardData.get(key);
            if ((intCount == null) || (intCount == 0)) {
                continue;
            }
            int count = intCount.intValue();
            for (int j = 0; j < count; j++) {
                CardListInfo info = new CardListInfo();
                info.card_no = key;
                cardList[deckCount] = info;
                deckCount++;
                if (deckCount >= mCount) {
                    break;
                }
            }
        }
        return cardList;
    }

    @Override
    public String getDeckKeyWord() {
        // No deck keyword is provided; returns null.
        return null;
    }

    @Override
    public String getDeckRecipeText(Context context) {
        // No recipe text is provided; returns null.
        return null;
    }
}
