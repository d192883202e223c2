/*
 * Fills an already-inflated card detail layout with the record for one card number. setCardData
 * stores the number and calls InitializeView, which fetches the ChaosDetailInfo through
 * CardDetailInfoMap, shows the card image from local storage if the file exists, and writes each
 * field into the child view with the matching id, skipping ids the layout lacks. getCardName and
 * getCardType return values captured during the last fill.
 */
package net.dorrevio.archangel.android.utool.chaos.view.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import net.dorrevio.archangel.android.utool.chaos.R;
import net.dorrevio.archangel.android.utool.chaos.data.ChaosDetailInfo;
import net.dorrevio.archangel.android.utool.library.control.CardGameInfo;
import net.dorrevio.archangel.android.utool.library.data.CardDetailInfoMap;
import net.dorrevio.archangel.android.utool.library.data.CardInfoTable;

public class ChaosSingleCardView extends LinearLayout {
    private static final boolean DEBUG = true; // デバグ用フラグ
    private static final String TAG = "ChaosTCGDetailCardView";

    /**
     * Stored by setCardData but not read by any code in this class.
     */
    private CardInfoTable.RegulationList.Regulation mRegulation;
    private String mCardNo;
    private String mCardName;
    private String mCardType;

    public ChaosSingleCardView(Context context) {
        super(context);
    }

    public ChaosSingleCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChaosSingleCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public String getCardType() {
        return mCardType;
    }

    public String getCardName() {
        return mCardName;
    }

    /**
     * card_on is the card number used as the lookup key. mCardType is reset to an empty string
     * first, so if InitializeView returns early because the number is empty, getCardType returns
     * "" while getCardName keeps whatever it held before.
     */
    public void setCardData(CardInfoTable.RegulationList.Regulation regulation, String card_on) {
        mRegulation = regulation;
        mCardNo = card_on;
        mCardType = "";
        InitializeView();
    }

    protected void InitializeView() {
        // With a null or empty number, no lookup happens and every child view keeps its current
        // content.
        if (mCardNo == null || mCardNo.equals("")) {
            return;
        }

        // The lookup result is cast to ChaosDetailInfo and its fields are read below without a
        // null check, so the number must map to a record.
        ChaosDetailInfo data = (ChaosDetailInfo) CardDetailInfoMap.get(this.getContext(), mCardNo);
        // findViewById searches this view's own children, so the layout must already be added
        // under this view before setCardData is called.
        ImageView imv = (ImageView) findViewById(R.id.imv_cardimage);
        String target = CardGameInfo.getCardFilePath(mCardNo);
        // The image is decoded at full size only when the file exists; otherwise the ImageView
        // keeps whatever it showed before.
        if (new File(target).exists() && imv != null) {
            imv.setImageBitmap(BitmapFactory.decodeFile(target));
        }

        TextView txv = (TextView) findViewById(R.id.txv_cardname);
        if (txv != null) {
            // The name and its kana reading are joined with an HTML line break so Html.fromHtml
            // renders them on two lines.
            txv.setText(Html.fromHtml(data.card_name + "<br />" + data.cardname_kana));
        }
        // These fields are captured even when the name TextView is missing, so the getters work
        // with any layout.
        mCardName = data.card_name;
        mCardType = data.type;

        txv = (TextView) findViewById(R.id.txv_cardid);
        if (txv != null) {
            txv.setText(data.card_no);
        }

        txv = (TextView) findViewById(R.id.txv_rarety);
        if (txv != null) {
            txv.setText(data.rarety);
        }

        txv = (TextView) findViewById(R.id.txv_sex);
        if (txv != null) {
            txv.setText(data.sex);
        }

        txv = (TextView) findViewById(R.id.txv_type);
        if (txv != null) {
            txv.setText(data.type);
        }

        txv = (TextView) findViewById(R.id.txv_zokusei);
        if (txv != null) {
            txv.setText(data.zokusei);
        }

        txv = (TextView) findViewById(R.id.txv_atk);
        if (txv != null) {
            txv.setText(data.atk);
        }

        txv = (TextView) findViewById(R.id.txv_def);
        if (txv != null) {
            txv.setText(data.def);
        }

        txv = (TextView) findViewById(R.id.txv_atk_hosei);
        if (txv != null) {
            txv.setText(data.atk_hosei);
        }

        txv = (TextView) findViewById(R.id.txv_def_hosei);
        if (txv != null) {
            txv.setText(data.def_hosei);
        }

        txv = (TextView) findViewById(R.id.txv_expantion);
        if (txv != null) {
            txv.setText(data.expantion);
        }

        txv = (TextView) findViewById(R.id.txv_sakuhin);
        if (txv != null) {
            txv.setText(data.sakuhin);
        }

        txv = (TextView) findViewById(R.id.txv_skill);
        if (txv != null) {
            // Only the name, skill and text fields are parsed as HTML; the other fields are set as
            // plain text.
            txv.setText(Html.fromHtml(data.skill));
        }

        txv = (TextView) findViewById(R.id.txv_text);
        if (txv != null) {
            txv.setText(Html.fromHtml(data.text));
        }
    }
}
