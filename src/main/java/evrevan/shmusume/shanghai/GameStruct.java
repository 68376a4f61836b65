/*
 * Groups one SaveDataStruct, one PlayDataStruct and two small arrays. The constructor allocates
 * all four, giving a zeroed 40-byte HN and a two-element EraseID. Building it also runs
 * PlayDataStruct's constructor, which reads G.DefaultPackageID.
 */
package evrevan.shmusume.shanghai;

//=============================================
//　大構造体
//=============================================
public class GameStruct
{
	//────────────────────────────────────────
	//　セーブデータ
	//────────────────────────────────────────
	SaveDataStruct 			SDS;

	//────────────────────────────────────────
	//　プレイデータ
	//────────────────────────────────────────
	PlayDataStruct 			PDS;

	//────────────────────────────────────────
	//　その他
	//────────────────────────────────────────
	byte[/*40*/]			HN;
	int[]					EraseID;

	//────────────────────────────────────────
	//　コンストラクタ・初期化
	//────────────────────────────────────────
	public GameStruct()
	{
		SDS=new SaveDataStruct();
		PDS=new PlayDataStruct();
		HN=new byte[40];
		EraseID=new int[2];
	}
}
