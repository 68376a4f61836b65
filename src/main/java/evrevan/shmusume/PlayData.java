/*
 * Holds a part number and a character index as public fields.
 */
package evrevan.shmusume;

public class PlayData {
    public int _part;                   // パート
    public int _girl;                   // キャラクタ
}
