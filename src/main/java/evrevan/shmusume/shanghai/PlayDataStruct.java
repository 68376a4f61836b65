/*
 * Holds the in-progress game state: 144 tile records, view arrays, selection and undo slots,
 * progress flags, the chosen girl and part, and a package ID. Load replaces the global G.PDS with
 * the contents of G.ResumeFileName, Save writes G.PDS to that file, and Remove deletes it. The
 * constructor creates every tile record and then calls InitPlayData, which resets selection and
 * progress fields but leaves the tile records untouched.
 */
package evrevan.shmusume.shanghai;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import evrevan.shmusume.G;

//=============================================
// プレイ中データ構造体
//=============================================
public class PlayDataStruct implements Serializable
{
	/**
	 * Kept fixed so earlier resume files still deserialize; a mismatch makes Load fail and leave
	 * G.PDS as it was.
	 */
	private static final long serialVersionUID = 1L;

	//────────────────────────────────────────
	//　牌データ
	//────────────────────────────────────────
	public HaiStatus[/*144*/] HS = new HaiStatus[144];

	//────────────────────────────────────────
	//　見え方配列
	//────────────────────────────────────────
	public short[/*144*/]   y_Ht=new short[144];
	public short			y_Hnum;

	//────────────────────────────────────────
	//　その他進行状態
	//────────────────────────────────────────
	public long				Time;
	public int[/*2*/]		SelectedHai=new int[2];
	public int				UF;
	public int				hp;
	public int[/*20*/]		hN=new int[20];
	public int				hindex;
	public int				hF;
	public int[/*2*/]		Undo=new int[2];

	//────────────────────────────────────────
	//　その他進行記録用
	//────────────────────────────────────────
	public int				Hai;	// 牌パターン
	public int				Hai2;	//牌パターン２
	public boolean			ResumeFlag;

	public int				SelectGirl;	//モデル情報
	public int				SelectPart;	//ゲームモード-部門-ステージ番号用
	public int				Stage;

	public boolean		FirstClearGirl;  	//最初の女の子クリア
	public boolean		FirstClearStage; 	//最初のステージクリア

	public boolean		AllClear;	//ゲームクリアフラグ
	
	public int 	Hai3;	//牌パターン3

	public String		PackageID;

	//────────────────────────────────────────
	//　コンストラクタ　兼　初期化
	//────────────────────────────────────────
	public PlayDataStruct()
	{
		// Array slots start as null, so each HaiStatus must be created here before anything reads
		// HS.
		for(int i=0;i<HS.length;i++) HS[i]=new HaiStatus();

		// Set before InitPlayData and not reset by it.
		PackageID=G.DefaultPackageID;

		InitPlayData();
	}

	//────────────────────────────────────────
	//　ゲーム進行中達の初期化
	//────────────────────────────────────────
	public void InitPlayData()
	{
		// Only these fields are reset. HS, y_Hnum, Time, UF, hp, hindex, hF, Hai, Hai2, Hai3,
		// ResumeFlag, Stage and PackageID keep their values.
		for (int i = 0; i < y_Ht.length; i++)
		{
			y_Ht[i] = 0;
		}

		SelectedHai[0] = 0;
		SelectedHai[1] = 0;

		Undo[0] = 0;
		Undo[1] = 0;

		for (int i = 0; i < hN.length; i++)
		{
			hN[i] = 0;
		}
		SelectGirl=0;
		SelectPart=0;

		FirstClearGirl=false;
		FirstClearStage=false;
		AllClear=false;
	}

	//────────────────────────────────────────
	//　ロード
	//────────────────────────────────────────
	public void Load()
	{
		FileInputStream fin = null;
		ObjectInputStream inObject = null;
		try
		{
			fin = G._context.openFileInput(G.ResumeFileName);
			inObject = new ObjectInputStream(fin);

			// The result replaces G.PDS. On any failure, such as a missing resume file, G.PDS is
			// unchanged and the caller gets no signal.
			G.PDS = (PlayDataStruct) inObject.readObject();

			fin.close();
			inObject.close();
		} catch (Exception e)
		{
			try
			{
				if (inObject != null) inObject.close();
				if (fin != null) fin.close();
			} catch (Exception e1)
			{
			}
		}
	}

	//────────────────────────────────────────
	//　セーブ
	//────────────────────────────────────────
	public boolean Save()
	{
		boolean result=true;

		/*────────────────────────────────────────
		　セーブデータ書き込み
		────────────────────────────────────────*/
		FileOutputStream outFile=null;
		ObjectOutputStream outObject=null;
		try
		{
			// MODE_PRIVATE replaces any existing resume file. The method returns false when
			// opening or writing throws.
			outFile=G._context.openFileOutput(G.ResumeFileName,Context.MODE_PRIVATE);
			outObject=new ObjectOutputStream(outFile);

			outObject.writeObject(G.PDS);

			outObject.close();
			outFile.close();
		}
		catch(Exception e)
		{
			try
			{
				if(outObject!=null)outObject.close();
				if(outFile!=null)outFile.close();
			} catch (IOException e1){}
			result=false;
		}

		return result;
	}

	//────────────────────────────────────────
	//　リムーブ
	//────────────────────────────────────────
	public void Remove()
	{
		// The path points into the app's private files directory. File.delete returns false
		// instead of throwing when the file is missing, so Remove does nothing when no resume file
		// exists.
		File file=G._context.getFileStreamPath(G.ResumeFileName);
		try
		{
			file.delete();
		}
		catch(Exception e){}
	}

}
