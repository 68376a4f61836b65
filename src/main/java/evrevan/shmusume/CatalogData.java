/*
 * Loads a product catalog from a locale-specific XML asset and answers lookups by item ID, by list
 * position or by store product ID. initFromFile is the only way to build one: it creates an ID
 * list and an ID-to-item table, then parse fills both in document order. Every accessor reads
 * these two collections. mIDList keeps file order and any duplicates, while the table keeps one
 * item per ID.
 */
package evrevan.shmusume;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CatalogData {

    /**
     * Keyed by the item's id attribute; a repeated id replaces the earlier item here.
     */
    private Hashtable<String, CatalogItem> mItemList    = null;
    /**
     * Holds IDs in the order their item elements close, so a repeated id appears twice and count()
     * can then be smaller than this list's size.
     */
    public  ArrayList<String>              mIDList      = null;

    /** カタログアイテム **/
    public class CatalogItem {
        /**
         * The st attribute is parsed into mStatus and compared with these values; activeCount
         * treats every status other than STATE_CLOSE as active.
         */
        public  static final int    STATE_CLOSE         = 0;
        public  static final int    STATE_NEW           = 1;
        public  static final int    STATE_SALE          = 2;
        public  static final int    STATE_STOP          = 3;

        private String  mID;            // product_id と紐づく ID
        private String  mName;          // アイテム名
        private String  mProductID;     // app store で登録する ID
        private int     mStatus;        // アイテム状態
        public  String  mInfoText;      // アイテム説明

        private CatalogItem() { }

        // コピーコンストラクタ
        private CatalogItem(CatalogItem _item) {
            // parse reuses one working item for every element, so each finished item is stored as
            // this copy and later edits to the working item do not reach it.
            mID         = _item.mID;
            mName       = _item.mName;
            mProductID  = _item.mProductID;
            mStatus     = _item.mStatus;
            mInfoText   = _item.mInfoText;
        }
    }

    private CatalogData() { }

    public int count() {
        return mItemList.size();
    }

    /**
     * Walks the whole table, so an ID listed twice in the file is counted once.
     */
    public int activeCount() {
        int result = 0;
        Enumeration<String> keys = mItemList.keys();
        while( keys.hasMoreElements() ) {
            String key = keys.nextElement();
            CatalogItem item = mItemList.get(key);
            if (item.mStatus != CatalogItem.STATE_CLOSE) {
                result ++;
            }
        }
        return result;
    }

    /**
     * With assertions off, an unknown ID makes get return null and the field read throws
     * NullPointerException; the getters below behave the same way.
     */
    public int getStatus(String _id) {
        assert(mItemList.containsKey(_id));
        return mItemList.get(_id).mStatus;
    }

    public String getTitle(String _id) {
        assert(mItemList.containsKey(_id));
        return mItemList.get(_id).mName;
    }

    public String getProductID(String _id) {
        assert(mItemList.containsKey(_id));
        return mItemList.get(_id).mProductID;
    }

    public String getInfoText(String _id) {
        assert(mItemList.containsKey(_id));
        return mItemList.get(_id).mInfoText;
    }

    /**
     * Position follows file order; an index below 0, or at or past the list size, gives null
     * instead of throwing.
     */
    public String getID( int _no ) {
        String result = null;
        if( _no >= 0 && _no < mIDList.size() ) {
            result = mIDList.get(_no);
        }
        return result;
    }

    /**
     * Linear scan comparing store product IDs; returns null when none match. Hashtable enumeration
     * order is unspecified, so when two items share a product ID, which ID comes back is also
     * unspecified.
     */
    public String getProductIdToItemId(String _product_id) {
        String result = null;
        Enumeration<String> keys = mItemList.keys();
        while( keys.hasMoreElements() ) {
            String key = keys.nextElement();
            CatalogItem item = mItemList.get(key);
            if (item.mProductID.equals(_product_id)) {
                result = key;
                break;
            }
        }
        return result;
    }


    /**
     * Streams the asset with a pull parser. Attributes of each item start tag go into the working
     * item, text inside a text element is gathered in strBuild, and the item end tag commits a
     * copy to both collections.
     */
    private void parse( String _fname ) {
        CatalogItem parseItem   = null;
        StringBuilder strBuild  = null;
        InputStream is          = null;

        try {
            AssetManager am = G._context.getAssets();
            is = am.open(_fname);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(is, "UTF-8");

            parseItem = new CatalogItem();
            strBuild = new StringBuilder();

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        // 要素下の属性値の解析
                        String name = parser.getName();
                        // item
                        if ("item".equals(name)) {
                            int size = parser.getAttributeCount();
                            for (int i = 0; i < size; i++) {
                                String attrName  = parser.getAttributeName(i);
                                String attrValue = parser.getAttributeValue(i);
                                if( "id".equals(attrName) ) {
                                    parseItem.mID = attrValue;
                                } else if( "title".equals(attrName) ) {
                                    parseItem.mName = attrValue;
                                } else if( "as".equals(attrName) ) {
                                    parseItem.mProductID = attrValue;
                                } else if( "st".equals(attrName) ) {
                                    // A non-numeric st throws NumberFormatException, which neither
                                    // catch below handles, so it escapes parse and initFromFile.
                                    parseItem.mStatus = Integer.parseInt(attrValue);
                                }
                            }
                        } else if( "text".equals(name) ) {
                            // Clearing at the text start tag drops whitespace and content
                            // collected since the previous text element ended.
                            strBuild.delete(0, strBuild.length());
                        }
                        break;
                    }
                    case XmlPullParser.TEXT: {
                        // Every text event is appended, including whitespace between tags; only
                        // what follows the text start tag reaches mInfoText.
                        strBuild.append(parser.getText());
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        // 要素の終了タグ
                        String name = parser.getName();
                        if ("br".equals(name)) {
                            // A br element becomes a line break, so a text element holding a, an
                            // empty br and b yields a, a newline, then b.
                            strBuild.append("\n");
                        } else if( "text".equals(name) ) {
                            parseItem.mInfoText = strBuild.toString();
                        } else if( "item".equals(name) ) {
                            mIDList.add(parseItem.mID);
                            mItemList.put(parseItem.mID, new CatalogItem(parseItem));
                        }
                        break;
                    }
                }
                eventType = parser.next();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static CatalogData initFromFile() {
        CatalogData result = new CatalogData();
        // Picks the Japanese or the English catalog asset by G.isLocaleJapanese. Both collections
        // must exist before parse runs, because parse adds to them.
        String fileName = (G.isLocaleJapanese? "catalog/ja.lproj/catalog.xml" : "catalog/en.lproj/catalog.xml");
        result.mIDList   = new ArrayList<String>();
        result.mItemList = new Hashtable<String, CatalogItem>();
        result.parse(fileName);
        return result;
    }
};
