/*
 * Groups card entries into named categories, kept as two parallel arrays: CategoryList holds the
 * titles and CategoryData holds one card array per title. It also maps between flat list positions
 * and (category, child) pairs. The sort methods rebuild both arrays, and the count and lookup
 * methods only read them. When the deck-only flag is set, the count and lookup methods skip cards
 * whose count in Deck.getEditDeck() is zero, so their results follow that deck's state at call
 * time. The recycle methods give each non-empty category a header row before its cards.
 */
package net.dorrevio.archangel.android.utool.library.data;

import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

public class CardListSortInfo {
	public CardListInfo[] [] CategoryData;
	public String[] CategoryList;
	/**
	 * When true, counts and lookups see only cards held in the edit deck; CategoryData itself is
	 * never filtered.
	 */
	protected boolean mIsDeckOnly = false;
	public void setisDeckOnly(boolean is_deck_only) {
		mIsDeckOnly = is_deck_only;
	}
	/**
	 * Puts every card under one category with the given title, keeping the input order.
	 */
	public void noSort(CardListInfo[] data,String title) {
		this.CategoryList= new String[1];
		this.CategoryList[0]=title;
		this.CategoryData = new CardListInfo [1][];
		this.CategoryData[0]=data;
	}
	public int getChildCount(int i) {
		if (mIsDeckOnly){
			return getDeckCount(i);
		}else{
			return CategoryData[i].length;
		}
	}
	/**
	 * Counts the cards of category i whose edit-deck count is above zero; scanning backwards does
	 * not change the total.
	 */
	protected int getDeckCount(int i){
		int count=0;
		Deck mDeck =Deck.getEditDeck();
		for(int j=CategoryData[i].length-1;j>=0;j--){
			if(mDeck.getCardCount(CategoryData[i][j].card_no)>0){
				count++;
			}
		}
		return count;
	}
	/**
	 * Total card rows without headers. Before any sort fills the arrays, the NullPointerException
	 * is caught and 0 is returned.
	 */
	public int getCount() {
		int count =0;
		try{
			for(int i =0;i < this.CategoryList.length;i++){
				if(mIsDeckOnly){
					count=count+getDeckCount(i);
				}else{
					count=count+CategoryData[i].length;					
				}
			}
		}catch(NullPointerException  e){
			count=0;
		}
		return count;
	}
	public int getRecycleCount(){
		int count =0;
		int child_count;
		try{
			for(int i =0;i < this.CategoryList.length;i++){
				if(mIsDeckOnly){
					child_count= getDeckCount(i);
				}else{
					child_count=CategoryData[i].length;					
				}
				count=count+child_count;
				// A non-empty category adds one header row. Sizes 3, 0 and 2 give 3+1 + 0 + 2+1 =
				// 7.
				if(child_count>0) count++;
			}
		}catch(NullPointerException  e){
			count=0;
		}
		return count;		
	}
	/**
	 * Returns 10 for a header row and 20 for a card row.
	 */
	public int getRecycleCardType(int position){
		CardListInfo info=getRecycleCardItem(position);
		if(info.isCategory)
			return 10;
		else
			return 20;
	}
	/**
	 * Returns "group:child", where child -1 means the header. With sizes 3 and 2: position 0 gives
	 * "0:-1", 4 gives "1:-1" and 5 gives "1:0". Returns null past the end.
	 */
	public String getChildPosString(int position){
		int child_count;
		for(int i =0;i<this.CategoryList.length;i++){
			if(mIsDeckOnly){
				child_count=getDeckCount(i);
			}else{
				child_count=CategoryData[i].length;
			}
			// Steps over the header; empty categories have none.
			if(child_count>0)
				position--;
			if(child_count> position){
				return i+":"+position;
			}
			position=position-child_count;
		}
		return null;				
	}
	/**
	 * Uses the same walk as getChildPosString. A header position yields a new entry named after
	 * the category with isCategory set; a card position is resolved by getCardInfo(group, pos).
	 * Returns null past the end.
	 */
	public CardListInfo getRecycleCardItem(int position){
		int child_count;
		CardListInfo item=null;

		try{
			for(int i =0;i < this.CategoryList.length;i++){
				if(mIsDeckOnly){
					child_count=getDeckCount(i);
				}else{
					child_count=CategoryData[i].length;					
				}
				if(child_count>0){
					position--;
					if(position<=-1){
						item = new CardListInfo();
						item.card_name = CategoryList[i];
						item.isCategory = true;						
						return item;
					}
				}
				if(child_count>position){
					item= getCardInfo(i,position);
					break;
				}
				position=position-child_count;
			}
		}catch(NullPointerException  e){
			item=null;
		}
		return item;
	}
	/**
	 * Flat index without headers: the visible cards of earlier groups plus pos. With sizes 3 and
	 * 2, group 1 with pos 1 gives 4. In deck-only mode, if pos is beyond the group's deck cards,
	 * the result stops at the group's end.
	 */
	public int getPos(int group,int pos){
		int i;
		int no=0;
		for(i=0;i<group;i++){
			if(mIsDeckOnly){
				no=no+getDeckCount(i);
			}else{
				no=no+CategoryData[i].length;				
			}
		}
		if(mIsDeckOnly){
			Deck mDeck =Deck.getEditDeck();
			int count=0;
			for(i=0;i<CategoryData[group].length;i++){
				if(mDeck.getCardCount(CategoryData[group][i].card_no)>0){
					if(count == pos){
						break;
					}
					else{
						count++;
						no++;
					}
				}
			}
		}else{
			no=no+pos;			
		}
		return no;
	}
	public CardListInfo getCardInfo(int group,int pos){
		CardListInfo ret;
		// Returns the pos-th card held in the deck, or null if the group holds fewer.
		if(mIsDeckOnly){
			Deck mDeck =Deck.getEditDeck();
			int count=0;
			ret=null;
			for(int i=0;i<CategoryData[group].length;i++){
				if(mDeck.getCardCount(CategoryData[group][i].card_no)>0){
					if(count == pos){
						ret = CategoryData[group][i];
						break;
					}
					else{
						count++;
					}
				}
			}
		}else{
			// A direct index, so an out-of-range pos throws instead of returning null.
			ret = CategoryData[group][pos];			
		}
		return ret;
	}
	public CardListInfo getCardInfo(int position){
		int cnt=0;
		int add;
		CardListInfo cls = null;
		boolean isfind=false;
		for(int i =0;i < CategoryList.length;i++){
			if(!isfind){
				// In deck-only mode the test uses the full group length, so the walk can enter a
				// group too early. The scan below then adds that group's deck cards to cnt before
				// the next group is tried, which keeps the count right.
				if(position < (CategoryData[i].length + cnt)){
					if(mIsDeckOnly){
						Deck mDeck =Deck.getEditDeck();
						CardListInfo inf=null;
						for(int j=0;j<CategoryData[i].length;j++){
							if(mDeck.getCardCount(CategoryData[i][j].card_no) > 0){
								if (cnt==position){
									inf=CategoryData[i][j];
									isfind=true;
									break;
								}
								cnt++;
							}
						}
						// 見つからなければ次のカテゴリを探す
						cls=inf;
					}
					else{
						cls = CategoryData[i][(position-cnt)];
						isfind=true;
						break;
					}
				}else{
					if(mIsDeckOnly){
						add=getDeckCount(i);
					}else{
						add=CategoryData[i].length;
					}
					cnt=cnt+add;
				}
			}
		}
		return cls;
	}
	/**
	 * Gives every list entry the same title prefix.
	 */
	public void sortByTarget(CardListInfo[] cls,Object[] target,String category,Object[] list) {
		String[] prefixes = new String[list.length];
		for(int i=0;i<prefixes.length;i++){
			prefixes[i]=category;
		}
		sortByTarget(cls,target,prefixes,list);		
	}
	/**
	 * Groups cls by the parallel target values and orders the categories by list. Cards whose
	 * target is not in list are dropped, and cards keep their input order inside a group.
	 */
	public void sortByTarget(CardListInfo[] cls,Object[] target,String[] category,Object[] list) {
		HashMap<Object, ArrayList> map = new HashMap<Object, ArrayList>(list.length);
		ArrayList prefixes,cards;
		for (int i = 0; i < cls.length; i++) {
			cards = (ArrayList<CardListInfo>) map.get(target[i]);
			if (null == cards) {
				cards = new ArrayList<CardListInfo>();
				map.put(target[i], cards);
			}
			cards.add(cls[i]);
		}
		prefixes = new ArrayList<String>(category.length);
		for(String item:category){
			prefixes.add(item);
		}
		int j=0;
		// Entries with no cards lose their prefix, so prefixes stay aligned with the kept entries.
		// For list A, B, C with no B cards, index 1 is removed and two categories remain.
		for (Object object : list) {
			cards = (ArrayList<CardListInfo>) map.get(object);
			if (null != cards) {
				j++;
			} else {
				prefixes.remove(j);
			}
		}
		CategoryList = new String[j];
		CategoryData=new CardListInfo[j][];
		j=0;
		for (Object object : list) {
			cards = (ArrayList<CardListInfo>) map.get(object);
			if (null != cards) {
				// The title is the prefix followed by the value's toString().
				CategoryList[j] = prefixes.get(j) + object.toString();
				CategoryData[j]=new CardListInfo[cards.size()];
				cards.toArray(CategoryData[j]);
				j++;
			}					
		}
	}
	/**
	 * Groups with sort(). When is_nosort is set, groups keep first-seen order and their titles are
	 * the raw values cast to String, without the prefix. Otherwise a selection sort orders them by
	 * group size.
	 */
	public void sortByCount(CardListInfo[] cls,Object[] target,String category,boolean isSortDesc,boolean is_nosort) {
		ArrayList<Object> list=new ArrayList<Object>();
		ArrayList <ArrayList> cdata=new ArrayList<ArrayList>();
		sort(cls,target,list,cdata);
		
		ArrayList<CardListInfo> cards;
		
		// 件数順に表示
		int k=0;
		int cdatalist_count = 0;

		CategoryList = new String[list.size()];
		CategoryData = new CardListInfo[list.size()][];
		if(is_nosort){
			for(int i=0;i < CategoryList.length ;i++){
				CategoryList[i] = (String) list.get(i);
			}
			for(int j=0;j < list.size() ;j++){
				cards=(ArrayList<CardListInfo>) cdata.get(j);
				CategoryData[j] = new CardListInfo[cards.size()];
				for(int m=0;m<cards.size();m++){
					CategoryData[j][m] = cards.get(m);
				}
			}
		}else{
			if(!isSortDesc){
				k=0;
			}else{
				// Descending order fills the arrays from the back while still picking the smallest
				// group first.
				k=list.size()-1;
			}
			while(list.size() > 0){
				int count=Integer.MAX_VALUE;
				int pos = 0;
				for(int i=0;i<list.size();i++){
					cards=(ArrayList<CardListInfo>) cdata.get(i);
					cdatalist_count = cards.size();
					if(count>cdatalist_count){
						pos = i;
						count = cdatalist_count; 
					}else if(count==cdatalist_count){
						pos = i;
					}
				}
				cards=(ArrayList<CardListInfo>) cdata.get(pos);
				// 抽出
				CategoryList[k] = category+list.get(pos);
				
				CategoryData[k] = new CardListInfo[cards.size()];
				for(int m=0;m<cards.size();m++){
					CategoryData[k][m] = cards.get(m);
				}
				list.remove(pos);
				cdata.remove(pos);
				if(!isSortDesc){
					k++;
				}else{
					k--;
				}
			}
		}
	}
	
	/**
	 * Moves the first category whose title equals "" to the end, shifting the later categories up
	 * one slot.
	 */
	protected void noCategorytoLast(){
		for(int i=0;i < CategoryList.length;i++){
			if (CategoryList[i].equals("")){
				String tmpstr=CategoryList[i];
				CardListInfo[] tmpinfo=CategoryData[i];
				for(int j=i+1; j<CategoryList.length;j++){
					CategoryList[j-1]= CategoryList[j];
					CategoryData[j-1]= CategoryData[j];					
				}
				int last=CategoryList.length-1;
				CategoryList[last]= tmpstr;
				CategoryData[last]=tmpinfo;
				break;
			}
		}		
	}
	
	/**
	 * Targets must be Integer values. Each round picks the smallest remaining value, and the first
	 * one wins a tie. Values 5, 2 and 9 give 2, 5, 9 in ascending order, or 9, 5, 2 in descending
	 * order by filling from the back.
	 */
	public void sortByInt(CardListInfo[] cls,Object[] target,String category,boolean isSortAsc) {
		ArrayList<Object> list=new ArrayList<Object>();
		ArrayList <ArrayList> cdata=new ArrayList<ArrayList>();
		sort(cls,target,list,cdata);
		
		ArrayList<CardListInfo> cards;
		
		// 数値順に表示
		
		int k=0;
		int minCategory = 0;
		int minCount;
		CategoryList = new String[list.size()];
		CategoryData = new CardListInfo[list.size()][];
		if(isSortAsc){
			k=0;
		}else{
			k=list.size()-1;
		}
		while(list.size() > 0){
			minCount=Integer.MAX_VALUE;
			minCategory = 0;
			for(int i=0;i<list.size();i++){
				if(minCount>(Integer)list.get(i)){
						minCategory = i;
						minCount = (Integer)list.get(i); 
				}
			}
			cards=(ArrayList<CardListInfo>) cdata.get(minCategory);
			// 抽出
			CategoryList[k] = category+minCount;
			
			CategoryData[k] = new CardListInfo[cards.size()];
			for(int m=0;m<cards.size();m++){
				CategoryData[k][m] = cards.get(m);
			}
			list.remove(minCategory);
			cdata.remove(minCategory);

			if(isSortAsc){
				k++;
			}else{
				k--;
			}
		}
	}
	
	/**
	 * Appends each distinct non-null target to list in first-seen order, compared with equals. The
	 * card list at the same index in cdata collects the matching cls entries. Cards with a null
	 * target are dropped.
	 */
	public void sort(CardListInfo[] cls,Object[] target,ArrayList<Object> list,ArrayList<ArrayList> cdata){
		ArrayList<CardListInfo> cards;
		for(int i =0;i < target.length;i++){
			if (target[i] != null){
				int pos=list.indexOf(target[i]);
				if(pos==-1){
					cards= new ArrayList<CardListInfo>();
					cards.add(cls[i]);
					cdata.add(cards);
					list.add(target[i]);
				}else{
					cards=cdata.get(pos);
					cards.add(cls[i]);
				}
			}
		}		
	}
	/**
	 * カードリストから選択リスト(ポップアップ表示)し、カードにカーソルを合わせる
	 * @param elv	表示中のカードリスト
	 * @param card_id	選択カード
	 */
	public void setSelectedChild(ExpandableListView elv, String card_id) {
		CardListInfo[] listInfo;
		// The flat position counts one row for each category followed by its visible cards, which
		// is the layout of a fully expanded list. Nothing is selected if the card is not found.
		int position=0;
		for(int i=0; i < CategoryData.length ; i++){
			listInfo = CategoryData[i];
			position++;
			for(int j=0; j < listInfo.length; j++){
				// In deck-only mode, cards absent from the deck have no row.
				if (mIsDeckOnly && Deck.getEditDeck().getCardCount(listInfo[j].card_no) <= 0){
					continue;
				}
				if (listInfo[j].card_no.equals(card_id)){
					elv.setSelectionFromTop(position, 0);
					return;
				}
				position++;
			}				
		}
	}
}
