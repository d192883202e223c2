package net.dorrevio.archangel.android.utool.library.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Xml;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.dorrevio.archangel.android.utool.library.R;
import net.dorrevio.archangel.android.utool.library.control.CardGameInfo;
import net.dorrevio.archangel.android.utool.library.control.UToolApplication;
import net.dorrevio.archangel.android.utool.library.control.UtoolLog;
import net.dorrevio.archangel.android.utool.library.data.CardInfoTable.RegulationList;
import net.dorrevio.archangel.android.utool.library.data.CardInfoTable.RegulationList.Regulation;
import net.dorrevio.archangel.android.utool.library.data.DeckTable.DECK_HISTORY.DeckHistoryInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base class of a card deck that is stored as an XML file.
 */
public abstract class Deck implements Parcelable {

    /** The Constant TAG. */
    private static final String TAG = "Deck";
    /** The Constant DEBUG. */
    private static final boolean DEBUG = true;

    /** The Constant INFORMATION_TAG. */
    public static final String INFORMATION_TAG = "Information";
    /** The Constant INFORMATION_DECK_TITLE. */
    public static final String INFORMATION_DECK_TITLE = "Title";
    /** The Constant INFORMATION_AUTHOR. */
    public static final String INFORMATION_AUTHOR = "Author";
    /** The Constant INFORMATION_REGULATION_TAG. */
    public static final String INFORMATION_REGULATION_TAG = "Regulation";

    /** The Constant CARD_LIST_TAG. */
    public static final String CARD_LIST_TAG = "CardList";
    /** The Constant CARD_TAG. */
    public static final String CARD_TAG = "Card";

    /** The m card data. */
    protected HashMap<String, Integer> mCardData = new HashMap<String, Integer>();
    /** The m card info. */
    protected HashMap<String, String> mCardInfo = new HashMap<String, String>();
    /** The m max count. */
    protected HashMap<String, Integer> mMaxCount = new HashMap<String, Integer>();
    /** The m neostan id. */
    protected HashMap<String, Integer> mNeostanId = new HashMap<String, Integer>();
    /** The m name count. */
    protected HashMap<String, Integer> mNameCount = new HashMap<String, Integer>();
    /** The m card name. */
    protected HashMap<String, String> mCardName = new HashMap<String, String>();
    /** The m deck name. */
    protected String mDeckName = "";
    /** The m deck full path. */
    protected String mDeckFullPath;
    /** The m author. */
    protected String mAuthor;
    /** The m regulation. */
    protected Regulation mRegulation;
    /** The m is edited. */
    protected boolean mIsEdited;
    /** The m is read only. */
    protected boolean mIsReadOnly = true;
    /** The m is information only. */
    protected boolean mIsInformationOnly = false;
    /** The m count. */
    protected int mCount = 0;

    /** The m picture width. */
    protected int mPictureWidth;
    /** The m picture height. */
    protected int mPictureHeight;

    /**
     * Gets the picture width.
     *
     * @return the picture width
     */
    public int getPictureWidth() {
        return mPictureWidth;
    }

    /**
     * Gets the picture height.
     *
     * @return the picture height
     */
    public int getPictureHeight() {
        return mPictureHeight;
    }

    /**
     * On save instance state.
     *
     * @param deck the deck
     * @param outState the out state
     */
    public static void onSaveInstanceState(Deck deck, Bundle outState) {
        if (deck != null) {
            if (outState != null) {
                outState.putParcelable("Deck", deck);
            }
        }
    }

    /**
     * On restore instance state.
     *
     * @param deck the deck
     * @param savedInstanceState the saved instance state
     */
    public static void onRestoreInstanceState(Deck deck, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("Deck")) {
                // A saved deck is installed as the edit deck only when no deck was passed in.
                // Otherwise the parcel is read and discarded.
                boolean noDeck = (deck == null ? true : false);
                Deck old = savedInstanceState.getParcelable("Deck");
                if (noDeck) {
                    // This restores the static edit deck, not the argument.
                    mInstance = old;
                }
            }
        }
    }

    /**
     * Gets the max count.
     *
     * @param cardno the cardno
     * @return the max count
     */
    public int getMaxCount(String cardno) {
        Integer mc = 0;
        mc = mMaxCount.get(cardno);
        if (mc == null) {
            // This is a single retry after getDeckData for this card. If the entry is still
            // absent, returning it fails when the null is unboxed to int.
            getDeckData(UToolApplication.getInstance(), cardno);
            mc = mMaxCount.get(cardno);
        }
        return mc;
    }

    /**
     * Gets the default max count.
     *
     * @return the default max count
     */
    public abstract int getDefaultMaxCount();

    /** The m instance. */
    protected static Deck mInstance;

    /**
     * Gets the edits the deck.
     *
     * @return the edits the deck
     */
    public static Deck getEditDeck() {
        return mInstance;
    }

    /**
     * Sets the edits the deck.
     *
     * @param deck the new edits the deck
     */
    public static void setEditDeck(Deck deck) {
        mInstance = deck;
    }

    /**
     * Finish edit deck.
     */
    public static void finishEditDeck() {
        mInstance = null;
    }

    /**
     * Start new edit deck.
     *
     * @param context the context
     * @param title the title
     * @param reg the reg
     */
    public static void startNewEditDeck(final Context context, final String title,
            final Regulation reg) {
        // A null context or regulation leaves the current edit deck untouched.
        if (context == null) {
            return;
        }
        if (reg == null) {
            return;
        }
        mInstance = CardGameInfo.createDeck();
        mInstance.mDeckName = title;
        mInstance.mRegulation = reg;
        mInstance.mIsEdited = false;
        mInstance.mIsReadOnly = false;
        // The path is the deck directory, the title, a dot and the game's extension. The title
        // "Foo" gives <deck path>Foo.<extension>.
        mInstance.mDeckFullPath = CardGameInfo.getDeckPath() + title + "."
                + CardGameInfo.getExtension();
    }

    /**
     * Start load deck.
     *
     * @param context the context
     * @param deck the deck
     */
    public static void startLoadDeck(final Context context, final Deck deck) {
        // Information-only decks carry no card list, so the full file is read again. This yields
        // null if the file has gone.
        if (deck.mIsInformationOnly) {
            mInstance = Deck.readDeckFile(context, deck.mDeckFullPath);
        } else {
            mInstance = deck;
        }
    }

    /**
     * Removes the deck.
     *
     * @param context the context
     * @param deck the deck
     */
    public static void removeDeck(final Context context, final Deck deck) {
        if (deck.mDeckFullPath != null) {
            File file = new File(deck.mDeckFullPath);
            if (file.exists()) {
                // The toast appears only when the delete succeeds. A missing file or failed delete
                // is silent.
                if (file.delete()) {
                    Toast.makeText(context, R.string.success_delete_deck, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Copy deck.
     *
     * @param context the context
     * @param deck the deck
     * @param path the path
     * @param rename the rename
     * @return the deck
     */
    public static Deck copyDeck(final Context context, final Deck deck, final File path,
            final String rename) {
        Deck dk = null;
        if (deck.mDeckFullPath != null) {
            File file = new File(deck.mDeckFullPath);
            if (file.exists()) {
                // An existing target is never overwritten, and null is returned in that case.
                if (!path.exists()) {
                    try {
                        FileInputStream fis = new FileInputStream(file);
                        FileChannel src = fis.getChannel();
                        FileOutputStream fos = new FileOutputStream(path);
                        FileChannel dst = fos.getChannel();
                        src.transferTo(0, src.size(), dst);
                        src.close();
                        dst.close();
                        // The copy is parsed back so the title can be replaced by the new name.
                        // Rewriting the file then updates its Title element and the history table.
                        dk = Deck.readDeckFile(context, path.getPath());
                        if (dk != null) {
                            dk.mDeckName = rename;
                            dk.mDeckFullPath = path.getPath();
                            dk.outputFile(dk);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return dk;
    }

    /**
     * Gets the card count.
     *
     * @param cardno the cardno
     * @return the card count
     */
    public int getCardCount(String cardno) {
        Integer n = mCardData.get(cardno);
        int count = (n == null ? 0 : n);
        String cardname = mCardName.get(cardno);
        // The name group count is added only for cards that have a known name.
        n = null;
        if (cardname != null) {
            n = mNameCount.get(cardno);
        }
        count += (n == null ? 0 : n);
        return count;
    }

    /**
     * Put card count.
     *
     * @param context the context
     * @param cardno the cardno
     * @param count the count
     */
    public void putCardCount(Context context, String cardno, int count) {
        if (context == null) {
            return;
        }
        if (cardno == null) {
            return;
        }
        // Counts change only while an edit deck is set, even when this method is called on a
        // different instance.
        if (mInstance == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("deck_count", count);
        int oldCount = getCardCount(cardno);
        // An unchanged count returns early, so mIsEdited stays as it was.
        if (oldCount == count) {
            return;
        }
        String cardname = mCardName.get(cardno);
        Integer nameTmp = null;
        if (cardname != null) {
            nameTmp = mNameCount.get(cardname);
        }
        int n = (nameTmp == null ? 0 : nameTmp);
        Integer maxTmp = mMaxCount.get(cardno);
        // Cards without a max count entry are limited to 4 copies across their name group.
        int nmax = (maxTmp == null ? 4 : maxTmp);
        if (oldCount > 0) {
            // If the new total for the name group would pass the limit, the count is clamped.
            // Example: n = 3, nmax = 4, oldCount = 1, count = 3 gives 3 + 3 - 1 = 5 > 4, so count
            // becomes 4 - 3 + 1 = 2 and mCount grows by 1.
            if ((count + n - oldCount) > nmax) {
                // When the group is already exactly full, the old count is kept and the request is
                // ignored apart from the toast.
                count = nmax - n + oldCount;
                mCount += count - oldCount;
                oldCount = count;
                // Setting n to nmax and oldCount to count makes the stored name total below come
                // out as exactly nmax.
                n = nmax;
                Toast.makeText(context, R.string.deck_name_over,
                        Toast.LENGTH_SHORT).show();
            } else {
                mCount += count - oldCount;
            }
        } else {
            // This runs only when the card is new to the deck. Its data is fetched once and
            // cached, and an empty or null result is not cached.
            String json = mCardInfo.get(cardno);
            if (json == null) {
                json = getDeckData(context, cardno);
                if (json == null || json.equals("")) {
                    json = "";
                } else {
                    mCardInfo.put(cardno, json);
                }
            }
            values.put("card_id", cardno);
            values.put("deck_data", json);

            if ((count + n - oldCount) > nmax) {
                count = (n == nmax) ? oldCount : (nmax - n);
                mCount += count - oldCount;
                oldCount = count;
                n = nmax;
                Toast.makeText(context, R.string.deck_name_over,
                        Toast.LENGTH_SHORT).show();
            } else {
                mCount += count;
            }
        }
        mIsEdited = true;
        // Keyed by card name, so every card number sharing a name adds to one total. A card with
        // no name is stored under a null key.
        mNameCount.put(cardname, n + count - oldCount);
        UtoolLog.LogE(TAG, "count=" + count + " oldCount=" + oldCount
                + " n=" + n + " mNames=" + (n+count-oldCount));
        mCardData.put(cardno, count);
    }

    /**
     * Gets the card data.
     *
     * @param cardno the cardno
     * @return the card data
     */
    public String getCardData(String cardno) {
        return mCardInfo.get(cardno);
    }

    /**
     * Gets the deck recipe text.
     *
     * @param context the context
     * @return the deck recipe text
     */
    public abstract String getDeckRecipeText(final Context context);

    /**
     * Output card text.
     *
     * @param sb the sb
     * @param width the width
     * @param height the height
     */
    protected void outputCardText(StringBuilder sb, int width, int height) {
        ArrayList<CardListInfo> infos = new ArrayList<CardListInfo>();
        for (String key : mCardData.keySet()) {
            int value = mCardData.get(key);
            if (value == 0) {
                continue;
            }
            Integer id = mNeostanId.get(key);
            if (id == null || id == 0) {
                getDeckData(UToolApplication.getInstance(), key);
            }
            int neostanId = mNeostanId.get(key);
        }
    }

    /**
     * Gets the card list.
     *
     * @return the card list
     */
    public String[] getCardList() {
        // The array is sized from mCount, so mCount must always equal the sum of the mCardData
        // values. A larger sum overflows the array, and a smaller one leaves trailing nulls.
        String cardlist[] = new String[mCount];
        String[] keys = new String[mCardData.size()];
        mCardData.keySet().toArray(keys);
        LinkedList<String> key_list = new LinkedList<String>();
        for (int i = 0; i < keys.length; i++) {
            key_list.add(keys[i]);
        }
        // Sorting the keys keeps the saved file stable. For example, {"B":1, "A":2} gives ["A",
        // "A", "B"].
        Collections.sort(key_list);
        int n = 0;
        for (String key : key_list) {
            int count = mCardData.get(key);
            for (int i = 0; i < count; i++) {
                cardlist[n++] = key;
            }
        }
        return cardlist;
    }

    /**
     * Output file.
     */
    public void outputFile() {
        outputFile(mInstance);
    }

    /**
     * Output file.
     *
     * @param deck the deck
     */
    public void outputFile(Deck deck) {
        if (DEBUG) UtoolLog.LogI(DEBUG, TAG, "start Deck outputFile");
        File fname = new File(mDeckFullPath);
        // Whether the file existed is captured before it is created. This choice decides between
        // inserting and updating the history row below.
        boolean isNewFile = !fname.exists();
        boolean isWritten = false;
        try {
            if (!fname.exists()) {
                File dir = new File(fname.getParent());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                fname.createNewFile();
            }
            // The content comes from the deck argument, but the path is this instance's
            // mDeckFullPath. Callers pass the same instance, or rely on mInstance in outputFile().
            Document document = deck.createXMLDocument();
            Transformer transform = TransformerFactory.newInstance().newTransformer();
            transform.setOutputProperty(OutputKeys.INDENT, "yes");
            transform.setOutputProperty(OutputKeys.METHOD, "xml");
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(document);
            transform.transform(source, result);
            FileOutputStream fos = new FileOutputStream(fname);
            // No charset is given, so the XML is written in the platform default encoding.
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            try {
                osw.write(sw.toString());
                osw.flush();
            } finally {
                osw.close();
            }
            // The edited flag and the history row change only after the file was fully written.
            // Any exception leaves both untouched.
            isWritten = true;
            mIsEdited = false;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        if (isWritten) {
            ContentValues values = new ContentValues();
            values.put("name", deck.getTitle());
            values.put("path", deck.getFilePath());
            values.put("is_deck", deck.isDeck() ? 1 : 0);
            // This needs a non-null regulation. Decks read without one are discarded by
            // readDeckFile.
            values.put("reguration", deck.getRegulation().name);
            // This is read after the write, so it holds the new modification time.
            values.put("last_update",
                    new File(deck.getFilePath()).lastModified());
            setDeckDB(values);
            if (isNewFile) {
                UToolApplication.getInstance().getContentResolver().insert(
                        DeckTable.DECK_HISTORY.CONTENT_URI, values);
            } else {
                UToolApplication.getInstance().getContentResolver().update(
                        DeckTable.DECK_HISTORY.CONTENT_URI, values, "path=?",
                        new String[] { deck.getFilePath() });
            }
        }
        if (DEBUG) UtoolLog.LogI(DEBUG, TAG, "end   Deck outputFile");
    }

    /**
     * Creates the xml document.
     *
     * @return the document
     */
    public Document createXMLDocument() {
        DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = dbfactory.newDocumentBuilder();
            Document document = db.newDocument();
            Element root = document.createElement(getRootTag());

            Element information = document.createElement(INFORMATION_TAG);

            Element title = document.createElement(INFORMATION_DECK_TITLE);
            Text title_text = document.createTextNode(mDeckName);
            title.appendChild(title_text);
            information.appendChild(title);

            Element regulation = document.createElement(INFORMATION_REGULATION_TAG);
            Text regulation_text = document.createTextNode(mRegulation.name);
            regulation.appendChild(regulation_text);
            information.appendChild(regulation);

            Element author = document.createElement(INFORMATION_AUTHOR);
            // The author is always the application's current author, not mAuthor read from the
            // file.
            Text author_text = document.createTextNode(UToolApplication.getAuthor());
            author.appendChild(author_text);
            information.appendChild(author);

            // Subclass entries follow Title, Regulation and Author inside the Information element.
            writeInformationTag(document, information);
            root.appendChild(information);

            Element list = document.createElement(CARD_LIST_TAG);
            String[] cardlist = getCardList();
            for (int i = 0; i < cardlist.length; i++) {
                Element key = document.createElement(CARD_TAG);
                Text key_text = document.createTextNode(cardlist[i]);
                key.appendChild(key_text);
                list.appendChild(key);
            }
            root.appendChild(list);

            document.appendChild(root);
            return document;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        // Returns null only when no DOM builder can be configured.
        return null;
    }

    /**
     * Write information tag.
     *
     * @param document the document
     * @param informationTag the information tag
     */
    protected abstract void writeInformationTag(Document document, Element informationTag);

    /**
     * Gets the root tag.
     *
     * @return the root tag
     */
    protected abstract String getRootTag();

    /**
     * Read deck file.
     *
     * @param context the context
     * @param path the path
     * @return the deck
     */
    static public Deck readDeckFile(final Context context, final String path) {
        return readDeckFile(context, path, false, true);
    }

    /**
     * Read deck file.
     *
     * @param context the context
     * @param path the path
     * @param is_only_information the is only information
     * @param toast_on whether invalid card numbers are reported by toast
     * @return the deck
     */
    static public Deck readDeckFile(final Context context, final String path,
            final boolean is_only_information, final boolean toast_on) {
        File file = new File(path);
        StringBuffer data = null;
        ArrayList<String> cardNoList = new ArrayList<String>();
        if (file.exists()) {
            try {
                FileReader fileReader = new FileReader(file);
                StringBuilder builder = new StringBuilder();
                BufferedReader in = new BufferedReader(fileReader);
                String line;
                try {
                    while ((line = in.readLine()) != null) {
                        // Lines are joined without separators. Whitespace between tags is lost, and
                        // so are line breaks inside text values.
                        builder.append(line);
                    }
                } finally {
                    in.close();
                }
                fileReader.close();
                data = new StringBuffer(builder.toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // A missing file yields null rather than an empty deck.
            return null;
        }
        Deck deck = null;
        if (data != null) {
            XmlPullParser parser = Xml.newPullParser();
            int eventType = 0;
            try {
                parser.setInput(new StringReader(data.toString()));
                eventType = parser.getEventType();
                deck = CardGameInfo.createDeck();
                deck.mDeckFullPath = path;
                deck.mIsInformationOnly = is_only_information;
                HashMap<String, Integer> deckData = new HashMap<String, Integer>();
                HashMap<String, String> deckJson = new HashMap<String, String>();
                HashMap<String, Integer> nameCount = new HashMap<String, Integer>();
                deck.mCount = 0;
                HashMap<String, String> error_card_no = new HashMap<String, String>();
                while (true) {
                    if (eventType == XmlPullParser.END_DOCUMENT) {
                        if (DEBUG) UtoolLog.LogD(DEBUG, TAG, "end   document");
                        break;
                    }
                    // The subclass sees every event first, so it can read its own tags before the
                    // shared ones are handled here.
                    deck.parseEvent(eventType, parser);
                    if (XmlPullParser.START_TAG == eventType) {
                        String tagName = parser.getName();
                        // Information and CardList only hold child elements, so they are not read
                        // as text.
                        if (!INFORMATION_TAG.equals(tagName) &&
                                !CARD_LIST_TAG.equals(tagName)) {
                            int type = parser.next();
                            // An empty element such as <Card/> jumps straight to END_TAG and is
                            // ignored.
                            if (XmlPullParser.END_TAG != type) {
                                // each branch also steps past the element's text
                                if (CARD_TAG.equals(tagName)) {
                                    if (!is_only_information) {
                                        cardNoList.add(parser.getText());
                                    }
                                    parser.next();
                                } else if (INFORMATION_DECK_TITLE.equals(tagName)) {
                                    deck.mDeckName = parser.getText();
                                    parser.next();
                                } else if (INFORMATION_REGULATION_TAG.equals(tagName)) {
                                    deck.mRegulation =
                                        RegulationList.getRegulationFromTitle(context,
                                                parser.getText());
                                    parser.next();
                                } else if (INFORMATION_AUTHOR.equals(tagName)) {
                                    deck.mAuthor = parser.getText();
                                    parser.next();
                                }
                            }
                        }
                    }
                    // After a text branch the parser is on the element's END_TAG, so this moves to
                    // the next element.
                    eventType = parser.next();
                }
                // Information-only reads skip the card list, leaving mCardData empty and mCount at
                // 0. startLoadDeck re-reads such decks in full.
                if (!is_only_information) {
                    List<String> foundCardNos = deck.getDeckDatas(context, cardNoList);
                    for (String cardno : cardNoList) {
                        Integer tmp = deckData.get(cardno);
                        int count = (tmp == null ? 0 : tmp);
                        if (!foundCardNos.contains(cardno)) {
                            // Each unknown card number is reported once, however often it appears
                            // in the file. It is still dropped on every occurrence.
                            if (error_card_no.get(cardno) == null) {
                                error_card_no.put(cardno, "error");
                                if (toast_on) {
                                    ErrorRunnable runnable = new ErrorRunnable();
                                    runnable.cardno = cardno;
                                    // The toast is posted through the application instead of being
                                    // shown from this parsing code.
                                    UToolApplication.postRunnable(runnable);
                                }
                            }
                            continue;
                        }
                        String cardname = deck.mCardName.get(cardno);
                        Integer nameTmp = nameCount.get(cardname);
                        int nameSum = (nameTmp == null ? 0 : nameTmp);
                        Integer maxCount = deck.mMaxCount.get(cardno);
                        // A card is skipped once its name group is full. The left side reduces to
                        // nameSum + 1, so with the default limit of 4 a fourth copy is taken (3 +
                        // 1 = 4) and a fifth is dropped (4 + 1 = 5 > 4). A missing max count falls
                        // back to 4.
                        if (count + nameSum - (count - 1) > (maxCount == null ? 4 : maxCount)) {
                            continue;
                        }
                        deckData.put(cardno, count + 1);
                        deck.mCount++;
                        // The stored value reduces to nameSum + 1, so each accepted copy raises
                        // its name group by exactly one.
                        nameCount.put(cardname, nameSum + (count + 1) - (count + 1 - 1));
                    }
                    deck.mCardData = deckData;
                    deck.mNameCount = nameCount;
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                deck = null;
            } catch (IOException e) {
                e.printStackTrace();
                deck = null;
            }
            // A deck without a resolvable regulation is rejected, and so is a file whose parsing
            // failed.
            if (deck != null) {
                if (deck.mRegulation == null) {
                    deck = null;
                }
            }
        }
        return deck;
    }

    /**
     * Writes the to parcel.
     *
     * @param dest the dest
     * @param flags the flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match createFromParcel field for field.
        dest.writeString(mDeckName);
        dest.writeString(mDeckFullPath);
        dest.writeString(mAuthor);
        dest.writeInt(mIsEdited ? 1 : 0);
        dest.writeInt(mIsReadOnly ? 1 : 0);
        dest.writeInt(mIsInformationOnly ? 1 : 0);
        dest.writeInt(mCount);
        // The regulation travels as its id and is looked up again on restore, so it must be
        // non-null here.
        dest.writeInt(mRegulation.id);
        int n;
        Set<String> ks;
        n = mCardData.size();
        dest.writeInt(n);
        ks = mCardData.keySet();
        for (String key : ks) {
            dest.writeString(key);
            dest.writeInt(mCardData.get(key));
        }
        n = mCardInfo.size();
        dest.writeInt(n);
        ks = mCardInfo.keySet();
        for (String key : ks) {
            dest.writeString(key);
            dest.writeString(mCardInfo.get(key));
        }
        n = mMaxCount.size();
        dest.writeInt(n);
        ks = mMaxCount.keySet();
        for (String key : ks) {
            dest.writeString(key);
            dest.writeInt(mMaxCount.get(key));
        }
        // mNameCount, mNeostanId and mCardName are not written, so a restored deck starts with
        // them empty.
        writeToDeckData(dest);
    }

    /**
     * Write the dataset to parcel.
     *
     * @param out the out
     */
    abstract protected void writeToDeckData(Parcel out);

    /**
     * Reads the data set from parcel.
     *
     * @param in the in
     */
    abstract protected void readToDeckData(Parcel in);

    /**
     * Describe contents.
     *
     * @return the int
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets the deck datas.
     *
     * @param context the context
     * @param cardno_list the cardno_list
     * @return the deck datas
     */
    abstract protected List<String> getDeckDatas(final Context context, 
            final List<String> cardno_list);

    /**
     * Gets the deck data.
     *
     * @param context the context
     * @param cardno the cardno
     * @return the deck data
     */
    abstract protected String getDeckData(final Context context, 
            final String cardno);

    /**
     * The Class ErrorRunnable.
     */
    static class ErrorRunnable implements Runnable {

        /** The cardno. */
        public String cardno = null;

        /**
         * Run.
         *
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            if (cardno != null) {
                // Cards are reported one at a time, so the number is shown with the message.
                Toast.makeText(UToolApplication.getInstance(),
                        cardno + "は無効なカードNoです。\nもう一度カードを追加して下さい。",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The Parcelable creator.
     */
    public static final Parcelable.Creator<Deck> CREATOR
                = new Parcelable.Creator<Deck>() {
         // The read order mirrors writeToParcel exactly.
         public Deck createFromParcel(Parcel source) {
             Deck deck = null;
             deck = CardGameInfo.createDeck();
             deck.mDeckName = source.readString();
             deck.mDeckFullPath = source.readString();
             deck.mAuthor = source.readString();
             deck.mIsEdited = source.readInt() == 1;
             deck.mIsReadOnly = source.readInt() == 1;
             deck.mIsInformationOnly = source.readInt() == 1;
             deck.mCount = source.readInt();
             deck.mRegulation =
                     RegulationList.getRegulation(UToolApplication.getInstance(),
                             source.readInt());
             int n, i;
             n = source.readInt();
             for (i = 0; i < n; i++) {
                 deck.mCardData.put(source.readString(), source.readInt());
             }
             n = source.readInt();
             for (i = 0; i < n; i++) {
                 deck.mCardInfo.put(source.readString(), source.readString());
             }
             n = source.readInt();
             for (i = 0; i < n; i++) {
                 deck.mMaxCount.put(source.readString(), source.readInt());
             }
             deck.readToDeckData(source);
             return deck;
         }

         public Deck[] newArray(int size) {
             Deck[] decks = new Deck[size];
             for (int i = 0; i < size; i++) {
                 // The array is filled with fresh decks rather than nulls.
                 decks[i] = CardGameInfo.createDeck();
             }
             return decks;
         }
    };

    /**
     * Start draw picture.
     */
    public void startDrawPicture() {
    }

    /**
     * Sets the deck db.
     *
     * @param values the new deck db
     */
    abstract public void setDeckDB(final ContentValues values);

    /**
     * Checks if is deck.
     *
     * @return true, if is deck
     */
    abstract public boolean isDeck();

    /**
     * Gets the update thumbnail.
     *
     * @return the update thumbnail
     */
    public String getThumbnail() {
        return null;
    }

    /**
     * Gets the DB data.
     *
     * @param cur the cur
     * @param info the info
     */
    abstract public void getDeckDB(final Cursor cur,
            final DeckHistoryInfo info);

    /**
     * Parses the event.
     *
     * @param eventType the event type
     * @param parser the parser
     * @return true, if successful
     */
    abstract protected boolean parseEvent(
            final int eventType,
            final XmlPullParser parser);

    /**
     * Shrinks the paint's text size until the string fits the rect width.
     *
     * @param textRect the text rect
     * @param str the str
     * @param paint the paint
     */
    protected void setPaint(RectF textRect, String str, Paint paint) {
        float width = textRect.right - textRect.left;
        float textWidth = paint.measureText(str);
        while (true) {
            // Each pass lowers the size by one unit. The loop ends only once the string fits the
            // rect width.
            if (textWidth > width) {
                paint.setTextSize(paint.getTextSize() - 1);
                textWidth = paint.measureText(str);
            } else {
                break;
            }
        }
    }

    /**
     * Canvas draw text.
     *
     * @param canvas the canvas
     * @param str the str
     * @param textRect the text rect
     * @param paint the paint
     * @param textSize the text size
     */
    protected void canvasDrawText(Canvas canvas, String str, RectF textRect, Paint paint, float textSize) {
        paint.setTextSize(textSize);
        setPaint(textRect, str, paint);
        // The rect's top is used as the baseline, so the glyphs are drawn above it.
        canvas.drawText(str, textRect.left, textRect.top, paint);
    }

    /**
     * Gets the last update.
     *
     * @return the last update
     */
    public long getLastUpdate() {
        File file = new File(mDeckFullPath);
        // Yields 0 when the file does not exist.
        return file.lastModified();
    }

    /**
     * Gets the analyze string.
     *
     * @return the analyze string
     */
    abstract public String getAnalyzeString();

    /**
     * Gets the sorted card list.
     *
     * @return the sorted card list
     */
    abstract public CardListInfo[] getSortedCardList();

    /**
     * Update deck info.
     *
     * @param context the context
     * @param title the title
     */
    abstract public void updateDeckInfo(final Context context, final TextView title);

    /**
     * Gets the tocage url.
     *
     * @param context the context
     * @return the tocage url
     */
    abstract public String getTocageUrl(final Context context);

    /**
     * Gets the deck title.
     *
     * @return the deck title
     */
    public String getTitle() {
        return mDeckName;
    }

    /**
     * Gets the deck regulation.
     *
     * @return the deck regulation
     */
    public Regulation getRegulation() {
        return mRegulation;
    }

    /**
     * Gets the deck full path.
     *
     * @return the deck full path
     */
    public String getFilePath() {
        return mDeckFullPath;
    }

    /**
     * Gets the deck data.
     *
     * @return the deck data
     */
    public Map<String, Integer> getDeckData() {
        return mCardData;
    }

    /**
     * Checks if is edits the deck.
     *
     * @return true, if is edits the deck
     */
    public boolean isEdited() {
        return mIsEdited;
    }

    /**
     * Checks if is deck read only.
     *
     * @return true, if is deck read only
     */
    public boolean isReadOnly() {
        return mIsReadOnly;
    }

    /**
     * Can print out.
     *
     * @return the print out string
     */
    abstract public String canPrintOut();

    /**
     * Gets the deck keyword.
     *
     * @return the deck keyword
     */
    abstract public String getDeckKeyWord();

    /**
     * Draw deck paper.
     *
     * @param context the context
     * @param canvas the canvas
     */
    abstract public void drawDeckPaper(final Context context, Canvas canvas);

    /**
     * Draw deck picture.
     *
     * @param context the context
     * @param canvas the canvas
     */
    abstract public void drawDeckPicture(final Context context, Canvas canvas);
}
