/*
 * Holds player progress (clear counters and flag, difficulty, a completion value, and per-slot
 * play count, clear count and best time for 15 slots) and stores it by Java serialization in an
 * app-private file named by G. Load reads into G.SDS rather than into this instance, then calls
 * G.Convert_SDS and G.listHavingApplication whether or not the read succeeded. Save writes G.SDS.
 * Both return false after any exception, closing whatever streams were opened.
 */
package evrevan.shmusume.shanghai;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import evrevan.shmusume.G;

public class SaveDataStruct implements Serializable {

	/**
	 * Deserialization checks this id against the stored file, so changing it makes existing save
	 * files fail to load and Load return false.
	 */
	private static final long serialVersionUID = 1L;
	
	public int ClearGirls;
	public int ClearLevelCount;
	public int ClearLevelFlag;
	public int Difficulty;			//難易度
	
	/**
	 * Each array has 15 slots, indexed 0 to 14; InitPlayData walks exactly that range.
	 */
	public int[] PlayCount = new int[15];		//プレイ回数
	public int[] ClearCount = new int[15];		//クリア回数
	public int[] BestTime = new int[15];
	
	public int Completed;
	
	public SaveDataStruct(){
		InitPlayData();
	}
	
	/**
	 * Restores defaults: every counter and array entry becomes 0 and Difficulty becomes 1.
	 */
	public void InitPlayData(){
		ClearGirls = 0;
		ClearLevelCount = 0;
		ClearLevelFlag = 0;	
		Difficulty = 1;
		for(int i=0; i<15; i++){		
			ClearCount[i] = 0;
			PlayCount[i] = 0;
			BestTime[i] = 0;
			if(i<=4){
				ClearCount[i] = 0; 
				PlayCount[i] = 0;
				BestTime[i] = 0;            
			}
		}
		Completed = 0;
	}
	
	public boolean Load(){
		FileInputStream fin1 = null;
		ObjectInputStream inObject = null;
		boolean result = true;
		try{
			fin1 = G._context.openFileInput(G.getClearLogFileName());
			inObject = new ObjectInputStream(fin1);		
			// A file holding another type throws ClassCastException, which is caught like a read
			// error and leaves G.SDS unchanged.
			G.SDS = (SaveDataStruct)inObject.readObject();
			inObject.close();
			inObject=null;
			fin1.close();
			fin1=null;			
		}catch(Exception e){
			result = false;
			try{
				if(inObject!=null) inObject.close();
				if(fin1!=null) fin1.close();
				inObject=null;
				fin1=null;
			}catch(Exception e1){}
		}
		//G変数へコンバート
		G.Convert_SDS();
		//既にインストールしてるパッケージのリストを取得
		G.listHavingApplication();
		return result;
	}
	
	public boolean Save(){
		FileOutputStream outFile = null;
		ObjectOutputStream outObject = null;
		boolean result = true;
		try{
			// MODE_PRIVATE replaces any previous contents of the file.
			outFile = G._context.openFileOutput(G.getClearLogFileName(),Context.MODE_PRIVATE);
			outObject = new ObjectOutputStream(outFile);
			outObject.writeObject(G.SDS);
			outObject.close();
			outObject = null;
			outFile.close();
			outFile = null;
		}catch(Exception e){
			result = false;
			try{
				if(outObject!=null) outObject.close();
				if(outFile!=null) outFile.close();
				outObject = null;
				outFile = null;
			}catch(Exception e1){}
		}
		return result;
	}
}
