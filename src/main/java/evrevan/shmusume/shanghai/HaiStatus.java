/*
 * One tile's record: X, Y and Z position, two shorts identifying the tile, and a Dead byte. It is
 * serialized inside PlayDataStruct.HS.
 */
package evrevan.shmusume.shanghai;

import java.io.Serializable;

//==========================================
// 牌データ構造体
//==========================================
public class HaiStatus implements Serializable
{
	private static final long serialVersionUID = 1L;

	//──────────────────────────────────────────
	// 座標
	//──────────────────────────────────────────
	public short Xpos;			//X
	public short Ypos;			//Y
	public byte  Zpos;			//Z

	public short HaiA;			//牌種類
	public short HaiB;			//牌番号
	public byte  Dead;			//処理済牌かどうか
}
