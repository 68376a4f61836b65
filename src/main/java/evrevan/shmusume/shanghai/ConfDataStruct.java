/*
 * Holds configuration and advertising settings and saves them with Java object serialization to
 * the private app file G.ConfigDataFileName. The constructor fills in defaults through initCM.
 * Load and Save work on the global G.CDS, not on the instance they are called on: Load replaces
 * G.CDS with the object it reads, then rebuilds any array fields that are null in it. Save writes
 * G.CDS and reports success as a boolean.
 */
package evrevan.shmusume.shanghai;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import evrevan.shmusume.G;

public class ConfDataStruct implements Serializable
{
	/**
	 * The fixed version ID lets files written earlier deserialize; changing it makes readObject
	 * throw InvalidClassException, which Load catches.
	 */
	private static final long serialVersionUID = 1L;

	//────────────────────────────────────────
	//　セーブデータ（ロードデータはG.CDSへ格納することに注意）
	//────────────────────────────────────────
	public String[/*4*/]		CMText_karin;
	public String[/*4*/]		CMText_rira;
	public String[/*4*/]		CMText_fuyo;

	public String[/*1*/]		LauncherMenuName;	//メニュー項目名
	/**
	 * initCM builds this as 1x1x1 with a null innermost entry; Load's fallback fills that entry
	 * with "".
	 */
	public String[/*1*/][/*1*/][/*1*/]	LauncherMenu;	 //メニュー設定

	public boolean 	IsSomebodyClear;	//誰かクリアしているかどうか
	public boolean 	IsSomestageClear;	//ステージをクリアしているかどうか
	public int		PaiType;			//牌種類
	public int		BgmType;			//BGM種類
	public int		SoundONOFF;			//SE・BGMのON/OFF
	public int		CurPaiType;			//有効牌種類

	public String	CMImageURL;		//ＣＭイメージURL
	public String[/*3*/]	CMText;			//ＣＭテキスト
	public String	CMAppUrl;		//ＣＭアプリURL
	public String	CMSiteUrl;		//ＣＭサイトURL
	public String	CMLastUpdate;	//最終更新日時
	public String	Language;		//言語
	public int		LC_GoogleOrAu;	//GooglePlay起動ｏｒＡｕ起動
	public int		LC_Count;		//ランチャー起動カウント

	//────────────────────────────────────────
	//　コンストラクタ
	//────────────────────────────────────────
	public ConfDataStruct()
	{
		initCM();
	}

	//────────────────────────────────────────
	//　初期化
	//────────────────────────────────────────
	public void initCM()
	{	
		// The old elements are nulled before the arrays are replaced, so any other holder of the
		// same array references also sees them cleared.
		if(CMText_karin!=null) for(int i=0;i<CMText_karin.length;i++) CMText_karin[i]=null;
		if(CMText_rira!=null) for(int i=0;i<CMText_rira.length;i++) CMText_rira[i]=null;
		if(CMText_fuyo!=null) for(int i=0;i<CMText_fuyo.length;i++) CMText_fuyo[i]=null;
		if(CMText!=null) for(int i=0;i<CMText.length;i++) CMText[i]=null;
		if(LauncherMenuName!=null) for(int i=0;i<LauncherMenuName.length;i++) LauncherMenuName[i]=null;

		CMImageURL="";
		CMText=new String[3];
		CMText[0]=""; CMText[1]=""; CMText[2]="";
		CMAppUrl="";
		CMSiteUrl="";
		CMLastUpdate="";
		LC_GoogleOrAu=0;
		LC_Count=0;

		CMText_karin=new String[4];
		CMText_karin[0]=""; CMText_karin[1]=""; CMText_karin[2]=""; CMText_karin[3]="";
		CMText_rira=new String[4];
		CMText_rira[0]=""; CMText_rira[1]=""; CMText_rira[2]=""; CMText_rira[3]="";
		CMText_fuyo=new String[4];
		CMText_fuyo[0]=""; CMText_fuyo[1]=""; CMText_fuyo[2]=""; CMText_fuyo[3]="";

		// LauncherMenuName[0] stays null here, while Load's fallback sets it to "".
		LauncherMenuName=new String[1];
		LauncherMenu=new String[1][][];
		LauncherMenu[0]=new String[1][];
		LauncherMenu[0][0]=new String[1];

		// Re-evaluated on every initCM call, so a reset follows the current G.isLocaleJapanese
		// value.
		Language = (G.isLocaleJapanese) ? "ja" :"en";	// 日本語設定の場合のみ日本語、それ以外の場合は英語表記
	}

	//────────────────────────────────────────
	//　ロード
	//────────────────────────────────────────
	public void Load()
	{
		FileInputStream fin=null;
		ObjectInputStream inObject=null;
		try
		{
			/*────────────────────────────────────────
			　ObjectInputStreamオブジェクト生成
			────────────────────────────────────────*/
			fin=G._context.openFileInput(G.ConfigDataFileName);
			inObject=new ObjectInputStream(fin);

			// The result replaces G.CDS, not this instance. If anything fails (no file yet,
			// unreadable data, wrong class), G.CDS keeps its previous object and only a stack
			// trace is printed.
			G.CDS=(ConfDataStruct)inObject.readObject();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The object stream is closed before the file stream it wraps.
			try
			{
				if(inObject!=null)inObject.close();
				if(fin!=null)fin.close();
			}
			catch(IOException e){e.printStackTrace();}
		}

		// Fills in arrays that are null in the object just read, for example when the saved data
		// lacks them, so callers can index the arrays without null checks.
		if(G.CDS.CMText_karin==null)
		{
			G.CDS.CMText_karin=new String[4];
			G.CDS.CMText_karin[0]=""; G.CDS.CMText_karin[1]=""; G.CDS.CMText_karin[2]=""; G.CDS.CMText_karin[3]="";
		}
		if(G.CDS.CMText_rira==null)
		{
			G.CDS.CMText_rira=new String[4];
			G.CDS.CMText_rira[0]=""; G.CDS.CMText_rira[1]=""; G.CDS.CMText_rira[2]=""; G.CDS.CMText_rira[3]="";
		}
		if(G.CDS.CMText_fuyo==null)
		{
			G.CDS.CMText_fuyo=new String[4];
			G.CDS.CMText_fuyo[0]=""; G.CDS.CMText_fuyo[1]=""; G.CDS.CMText_fuyo[2]=""; G.CDS.CMText_fuyo[3]="";
		}
		if(G.CDS.LauncherMenuName==null)
		{
			G.CDS.LauncherMenuName=new String[1];
			G.CDS.LauncherMenuName[0]="";
		}
		if(G.CDS.LauncherMenu==null)
		{
			G.CDS.LauncherMenu=new String[1][][];
			G.CDS.LauncherMenu[0]=new String[1][];
			G.CDS.LauncherMenu[0][0]=new String[1];
			G.CDS.LauncherMenu[0][0][0]="";
		}
	}

	//────────────────────────────────────────
	//　セーブ
	//────────────────────────────────────────
	public boolean Save()
	{
		// Stays true unless opening or writing fails. Errors while closing are ignored and do not
		// change it.
		boolean result=true;
		FileOutputStream outFile=null;
		ObjectOutputStream outObject=null;

		try
		{
    		outFile=G._context.openFileOutput(G.ConfigDataFileName, Context.MODE_PRIVATE);
			outObject=new ObjectOutputStream(outFile);

			// Writes the global G.CDS whichever instance Save was called on.
			outObject.writeObject(G.CDS);
		}
		catch(Exception e)
		{
			result=false;
		}
		finally
		{
			try
			{
				if(outObject!=null) outObject.close();
				if(outFile!=null) outFile.close();
			}catch(Exception e){}
		}
		return result;
	}

}
