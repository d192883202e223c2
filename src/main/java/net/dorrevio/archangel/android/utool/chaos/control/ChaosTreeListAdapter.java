/*
 * Builds the rows of the expandable card list. Each child row shows one ChaosCardListInfo: its
 * picture, number, name, rarety, attack and defence with their hosei values, up to four search
 * badges, and, in edit mode, a count control wired to the list controller. Rows reuse recycled
 * views through a holder kept in the view tag, while group headers are plain TextViews made new on
 * each call. The list data, mIsEditable and mController come from the base adapter, built from the
 * bundle and controller given to the constructor.
 */
package net.dorrevio.archangel.android.utool.chaos.control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.dorrevio.archangel.android.utool.chaos.R;
import net.dorrevio.archangel.android.utool.chaos.data.ChaosCardListInfo;
import net.dorrevio.archangel.android.utool.library.control.CardGameListControllerFragment;
import net.dorrevio.archangel.android.utool.library.control.CardListExpandableListAdapter;
import net.dorrevio.archangel.android.utool.library.control.UtoolLog;
import net.dorrevio.archangel.android.utool.library.data.CardDetailInfoMap;
import net.dorrevio.archangel.android.utool.library.data.CardInfoTable;
import net.dorrevio.archangel.android.utool.library.view.CountImageView;

public class ChaosTreeListAdapter extends CardListExpandableListAdapter {
    private static final String TAG = "ChaosTreeListAdapter";
    private static final boolean DEBUG = false;

    public ChaosTreeListAdapter(Bundle data, CardGameListControllerFragment controller) {
        super(data ,controller);
    }

    /**
     * Caches a row's child views so that a recycled row skips the findViewById lookups; it is
     * stored as the row view's tag.
     */
    private static class ListItemViewHolder {
        ChaosCardListInfo info;
        ImageView picture;
        TextView cardno;
        TextView name;
        TextView rarety;
        TextView atk;
        TextView def;
        CountImageView count;
        TextView skill1;
        TextView skill2;
        TextView skill3;
        TextView skill4;
    }

    /**
     * This Function used by adapter.<br/>
     * This function can get ListView view data.<br/>
     * @param groupPosition [in] Number of list group.<br/>
     * @param childPosition [in] Number of list item in group.<br/>
     * @param isLastChild [in] if true this is last item of group.<br/>
     * @param convertView [in] it is recycle data.<br/>
     * @param parent [in] it is parent view.<br/>
     *
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
                             View convertView, final ViewGroup parent) {
        final ChaosCardListInfo item = (ChaosCardListInfo) getChild(groupPosition, childPosition);
        final ViewGroup v;
        final Object tag = (convertView != null) ? convertView.getTag() : null;
        final ListItemViewHolder holder;

        // A recycled view is reused only when its tag is this holder type; otherwise a new row is
        // inflated without being attached (false), so the list can add it itself.
        if (tag != null && tag instanceof ListItemViewHolder) {
            holder = (ListItemViewHolder) tag;
            v = (ViewGroup) convertView;
        } else {
            v = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.expandable_list_item, parent, false);
            holder = new ListItemViewHolder();
            holder.picture = (ImageView) v.findViewById(R.id.picture);
            holder.cardno = (TextView) v.findViewById(R.id.listView_card_no);
            holder.name = (TextView) v.findViewById(R.id.listView_name);
            holder.rarety = (TextView) v.findViewById(R.id.listView_rarety);
            holder.atk = (TextView) v.findViewById(R.id.listView_atk);
            holder.def = (TextView) v.findViewById(R.id.listView_def);
            holder.count = (CountImageView) v.findViewById(R.id.selectDeck);
            holder.skill1 = (TextView) v.findViewById(R.id.item1);
            holder.skill2 = (TextView) v.findViewById(R.id.item2);
            holder.skill3 = (TextView) v.findViewById(R.id.item3);
            holder.skill4 = (TextView) v.findViewById(R.id.item4);
            v.setTag(holder);
        }
        // Calls the detail-info prefetch for this card every time a row is bound, before its image
        // is set.
        CardDetailInfoMap.prefetchCardDetailInfo(parent.getContext(), item.card_no);
        holder.picture.setImageBitmap(ChaosTCGCardGameInfo.getCardImageBitmap(parent.getContext(), item.card_no));
        holder.cardno.setText(item.card_no);
        holder.name.setText(item.card_name);
        holder.rarety.setText(item.rarety);
        // Shows each value with its hosei in brackets, e.g. attack "3" and attack_hosei "1" give
        // "3 (1)".
        holder.atk.setText(item.attack + " (" + item.attack_hosei + ")");
        holder.def.setText(item.deffence + " (" + item.deffence_hosei + ")");

        // The count control is shown only in edit mode, where it gets the controller and the
        // card's number and name; otherwise GONE removes it from the layout.
        if (mIsEditable) {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setController(mController);
            holder.count.setCardNo( item.card_no);
            holder.count.setCardName( item.card_name);
        } else {
            holder.count.setVisibility(View.GONE);
        }


        final ArrayList<CardInfoTable.EasySearchList.EasySearch> searchInfo = CardInfoTable.EasySearchList.getSerchInfo(item.flag);

        // All four badges are hidden first because a recycled row may still show badges from the
        // card it showed before; INVISIBLE keeps their space in the row.
        holder.skill1.setVisibility(View.INVISIBLE);
        holder.skill2.setVisibility(View.INVISIBLE);
        holder.skill3.setVisibility(View.INVISIBLE);
        holder.skill4.setVisibility(View.INVISIBLE);

        // Each badge is filled from the matching search entry in order, so with two entries only
        // skill1 and skill2 show, and entries past the fourth are not shown.
        if (searchInfo.size() > 0) {
            CardInfoTable.EasySearchList.EasySearch search = searchInfo.get(0);
            holder.skill1.setVisibility(View.VISIBLE);
            holder.skill1.setText(search.name);
            holder.skill1.setBackgroundColor(search.backColor);
            holder.skill1.setTextColor(search.fontColor);
        }
        if (searchInfo.size() > 1) {
            CardInfoTable.EasySearchList.EasySearch search = searchInfo.get(1);
            holder.skill2.setVisibility(View.VISIBLE);
            holder.skill2.setText(search.name);
            holder.skill2.setBackgroundColor(search.backColor);
            holder.skill2.setTextColor(search.fontColor);
        }
        if (searchInfo.size() > 2) {
            CardInfoTable.EasySearchList.EasySearch search = searchInfo.get(2);
            holder.skill3.setVisibility(View.VISIBLE);
            holder.skill3.setText(search.name);
            holder.skill3.setBackgroundColor(search.backColor);
            holder.skill3.setTextColor(search.fontColor);
        }
        if (searchInfo.size() > 3) {
            CardInfoTable.EasySearchList.EasySearch search = searchInfo.get(3);
            holder.skill4.setVisibility(View.VISIBLE);
            holder.skill4.setText(search.name);
            holder.skill4.setBackgroundColor(search.backColor);
            holder.skill4.setTextColor(search.fontColor);
        }
        UtoolLog.LogI(DEBUG, TAG, "end getChildView ID=" + item.card_no + " V=" + v );
        return (v);
    }


    /**
     * This Function used by adapter.<br/>
     * each list view data have header,<br/>
     * this functtio prepare for header.<br/>
     * @param groupPosition [in] Number of list group.<br/>
     * @param isExpanded [in] true this list is expanded.<br/>
     * @param convertView [in] recycle data<br/>
     * @param parent [in] parent view.<br/>
     *
     */
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
                             final View convertView, final ViewGroup parent) {
        // Ignores convertView and builds a new header on every call, with 90 pixels of left
        // padding and text size 30 in scaled pixels; the group object must be a String.
        UtoolLog.LogI(DEBUG, TAG, "start getGroupView");
        // グループ見出し用のTextViewを生成します
        TextView view = new TextView(parent.getContext());
        view.setPadding(90,0,0,0);
        view.setTextSize(30);
        String group = (String) getGroup(groupPosition);
        view.setText(group);
        return (view);
    }


}
