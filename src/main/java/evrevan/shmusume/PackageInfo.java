/*
 * Loads per-package text and tile data from an XML file in app storage and serves it in the chosen
 * language. initFromFile fills in defaults, runs parse, then sets mLanguage to "ja" or "en", so
 * the getters work only after that call. parse walks the pull-parser events once and collects text
 * into a buffer. Each closing ja or en tag stores the buffer under that tag name, in the table of
 * the section opened last. Each closing prof, album or stage tag appends a copy of its table to a
 * list, so list indexes follow file order, and a getter returns null when the file gave no text
 * for the active language.
 */
package evrevan.shmusume;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PackageInfo {

	/**
	 * Values kept in mYamaType; 0 is also what an unset int slot holds.
	 */
	public static final int YAMA_TYPE_OLD = 0;
	public static final int YAMA_TYPE_NEW = 1;
	public static final int PROF_NAME_IDX = 0;
	public static final int PROF_AGE_IDX = 1;
	public static final int PROF_BWH_IDX = 2;
	
	/**
	 * Size of mLevel and mYamaType, so only the first 15 stage tags can have their lv and tp
	 * attributes stored.
	 */
	private static final int LEVEL_MAX = 15;
	/**
	 * Number of tile counts: defaults come from pai_set in initFromFile, and up to this many lv
	 * tags inside pai replace them in order.
	 */
	private static final int PAI_NUM = 5;
	
	// メンバ変数
	private String mVersion;
	// 言語設定
	private String mLanguage;
	// サブタイトル
	private Hashtable<String, String> mSubTitle;
	// アルバムタイトル
	private ArrayList<Hashtable<String,String>> mAlbumTitle;
	// プロフィール
	private ArrayList<Hashtable<String,String>> mProf;
	// スタッフロール（テキスト）
	private Hashtable<String, String> mStaff;
	private int mStaffSpeed;
	// ステージテキスト
	private ArrayList<Hashtable<String,String>> mStage;
	// 山データ
	private int[] mLevel;
	private int[] mYamaType;
	private int[] mPaiNum;
	
	public enum Status {
		PIStatusNone,
		PIStatusSubtitle,
		PIStatusAlbum,
		PIStatusPai,
		PIStatusStaff,
		PIStatusProf,
		PIStatusStage,
	};
	
	/**
	 * Private, so instances come only from initFromFile.
	 */
	private PackageInfo() {}
	
	// サブタイトル取得
	public String getSubtitle() {
    	return mSubTitle.get(this.mLanguage);
    }
	
	// プロフィール取得
	public String getProfText(int _girl) {
    	// _girl counts prof elements in file order, starting at 0.
    	return mProf.get(_girl).get(this.mLanguage);
    }
	
	public String getAlbumTitle(int _girl) {
    	return mAlbumTitle.get(_girl).get(this.mLanguage);
    }
	
	/**
	 * _stage counts stage elements from 0; AlbumLayer reads entry girl * 5 + line here.
	 */
	public String getStageText(int _stage) {
    	return mStage.get(_stage).get(this.mLanguage);
    }
	
	public int getStageLevel(int _stage) {
    	return mLevel[_stage];
    }
	
	public int getYamatype(int _stage) {
    	return mYamaType[_stage];
    }
	
	public String getStaff() {
    	return mStaff.get(this.mLanguage);
    }
	
	public int getStaffSpeed() {
    	return mStaffSpeed;
    }
	
	/**
	 * _level must be 0 to 4.
	 */
	public int getHaiNum(int _level) {
    	return mPaiNum[_level];
    }
	
	// 現状Singletonにしてないが、それでよいか？
    // デフォルト値のセットした後にinitから設定
    public static PackageInfo initFromFile(String _fname) {
    	PackageInfo ret = new PackageInfo();
    	// Default tile counts used for any slot that the pai section does not override.
    	int[] pai_set = {30, 50, 80, 112, 134};

    	// デフォルト値の設定
    	ret.mVersion = "001";
    	ret.mSubTitle = new Hashtable<String, String>();
    	ret.mProf = new ArrayList<Hashtable<String,String>>();
    	ret.mAlbumTitle = new ArrayList<Hashtable<String,String>>();
    	ret.mStaff = new Hashtable<String, String>();
    	ret.mStaffSpeed = 400;
    	ret.mStage = new ArrayList<Hashtable<String,String>>();
    	ret.mLevel = new int[LEVEL_MAX];
    	ret.mYamaType = new int[LEVEL_MAX];
    	ret.mPaiNum = new int[PAI_NUM];
    	
    	// Sets only the first PAI_NUM stage types here; every slot is YAMA_TYPE_OLD either way,
    	// since a new int array is zero-filled.
    	for(int idx = 0; idx < PAI_NUM; idx++) {
    		ret.mPaiNum[idx] = pai_set[idx];
    		ret.mYamaType[idx] = YAMA_TYPE_OLD;
    	}

    	// ファイルパースして、値をセット
    	ret.parse(_fname);
    	
    	// 言語に従って値をセット
    	ret.mLanguage = G.isLocaleJapanese ? "ja" : "en";

    	return ret;
    }

    
    private void parse(String _fname) {

    	FileInputStream fin = null;
    	try {
    		fin = G._context.openFileInput(_fname);
    		
    		// XmlPullParserによる解析
    		try {
    			XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
    			xppf.setNamespaceAware(true);

    			XmlPullParser parser = xppf.newPullParser();
    			parser.setInput(fin, "UTF-8");

    			// 現在解析中のタグ
    			Status current = Status.PIStatusNone;
    			// pai_set counts lv tags in the current pai section; stage_idx counts closed stage
    			// tags and indexes mLevel and mYamaType.
    			int pai_set = 0;
    			int stage_idx = 0;
    			
    			Hashtable<String,String> albumTitleTemp = new Hashtable<String, String>();
    			Hashtable<String,String> stageTemp = new Hashtable<String, String>();
    			Hashtable<String,String> profTemp = new Hashtable<String, String>();
    			
    			StringBuilder tmpString = new StringBuilder();
    			
    			int evtype = parser.getEventType();
    			while(evtype != XmlPullParser.END_DOCUMENT){
    				switch(evtype) {
    				// 開始タグ
    				case XmlPullParser.START_TAG:
    					{
    						String name = parser.getName();
    						if("package".equals(name)) {
    							int attrCount = parser.getAttributeCount();
    							for(int i = 0; i < attrCount; i++) {
    								String attrName = parser.getAttributeName(i);
    								if("ver".equals(attrName)) {
    									mVersion = parser.getAttributeValue(i);
    								}
    							}
    						} else if("subtitle".equals(name)) {
    							current = Status.PIStatusSubtitle;
    						} else if("prof".equals(name)) {
    							profTemp.clear();
    							current = Status.PIStatusProf;
    						} else if("album".equals(name)) {
    							albumTitleTemp.clear();
    							current = Status.PIStatusAlbum;
    						} else if("pai".equals(name)) {
    							pai_set = 0;
    							current = Status.PIStatusPai;
    						} else if("staff".equals(name)) {
    							current = Status.PIStatusStaff;
    						} else if("stage".equals(name)) {
    							int attrCount = parser.getAttributeCount();
    							for(int i = 0; i < attrCount; i++) {
    								String attrName = parser.getAttributeName(i);
    								String attrVal = parser.getAttributeValue(i);
    								if("lv".equals(attrName)) {
    									// Attribute values are trimmed and parsed as integers; a
    									// non-number throws and ends parsing in the outer catch.
    									mLevel[stage_idx] = Integer.parseInt(attrVal.trim());
    								} else if("tp".equals(attrName)) {
    									mYamaType[stage_idx] = Integer.parseInt(attrVal.trim());
    								}
    							}
    							current = Status.PIStatusStage;
    						} else if("lv".equals(name)) {
    							// Clearing at each ja, en or lv start drops any text seen between
    							// elements, so the buffer holds only this element's content.
    							tmpString.delete(0, tmpString.length());
    						} else if("ja".equals(name)) {
    							tmpString.delete(0, tmpString.length());
    						} else if("en".equals(name)) {
    							tmpString.delete(0, tmpString.length());
    						}
    					}	
    					break;
    					
    				// 終了タグ
    				case XmlPullParser.END_TAG:
    					{
    						String string = tmpString.toString();
    						String name = parser.getName();
    						
    						if("br".equals(name)) {
    							// A br tag becomes a newline within the text being collected: ja
    							// text "A", then br, then "B" is stored as "A\nB".
    							tmpString.append("\n");
    						}
    						else if("ja".equals(name) || "en".equals(name)) {
    							
    							// Subtitle and staff have no end-tag handling, so current keeps
    							// their state until another section starts.
    							switch(current) {
    							case PIStatusSubtitle:
    								{
    									mSubTitle.put(name, string);
    								}
    								break;
    							case PIStatusAlbum:
    								{
    									albumTitleTemp.put(name, string);
    								}
    								break;
    							case PIStatusStaff:
    								{
    									mStaff.put(name, string);
    								}
    								break;
    							case PIStatusProf:
    	    						{
    	    							profTemp.put(name, string);
    	    						}
    	    						break;
    	    					case PIStatusStage:
    								{
    									stageTemp.put(name, string);
    								}
    								break;
    							case PIStatusNone:
    							default:
    								break;
    							}
    						}
    						else if("lv".equals(name)) {
    							// 牌数
    							int num = Integer.parseInt(string.trim());
    							// Counts after the fifth lv are parsed but not stored.
    							if(pai_set < PAI_NUM) {
    								mPaiNum[pai_set++] = num;
    							}
    						}
    						else if("prof".equals(name)) {
    							// A copy is added because profTemp is cleared and reused for the
    							// next prof.
    							mProf.add(new Hashtable<String, String>(profTemp));
    							profTemp.clear();
    						}
    						else if("album".equals(name)) {
    							mAlbumTitle.add(new Hashtable<String,String>(albumTitleTemp));
    							albumTitleTemp.clear();
    						}
    						else if("stage".equals(name)) {
    							mStage.add(new Hashtable<String,String>(stageTemp));
    							// Advances after the stage closes, so the next stage tag's
    							// attributes fill the next slot.
    							stage_idx++;
    							stageTemp.clear();
    						}
    					}
    					break;
    					
    				// テキストの取得
    				case XmlPullParser.TEXT:
    					{
    						tmpString.append(parser.getText());
    					}
    					break;
    					
    				// その他のイベント
    				default:
    					break;
    				}
    				evtype = parser.next();
    			}
    			
    			tmpString.delete(0, tmpString.length());
    		}
    		catch(XmlPullParserException e) {
    			// Malformed XML is printed and parsing stops, keeping whatever was stored so far;
    			// the stream is closed below.
    			e.printStackTrace();
    		}

    		fin.close();
    	}
    	catch(Exception e) {
    		try {
    			// Any other failure, such as a missing file or a bad number, is printed, and the
    			// stream is closed if it was opened; defaults and any partial data remain.
    			e.printStackTrace();
    			if(fin != null) {
    				fin.close();
    			}
    		}
    		catch(Exception e2) {
    			e2.printStackTrace();
    		}
    	}
    }
    
}
