/*
 * Draws an arrow cursor beside a vertical list and nudges it right by up to 7 pixels over a
 * 16-frame cycle. iType 1 gives a top offset of 96 and a pitch of 96; any other value gives 0 and
 * 130. Call LoadBitmap and then SetEvent, since only SetEvent registers the arrow for drawing.
 */
package evrevan.shmusume.Objects;

import android.graphics.Bitmap;

import jp.co.evrevan.shmusume_g.R;

import pelreren.android.display.BitmapCache;
import pelreren.android.display.Point;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.Sys;

public class RightArrow extends GameObject 
{
	int _step=0;
	int _focus=0;
	int iTopPos;
	int iPitch;
	
	Bitmap _bitmap;
	Point _pos;
	
	public RightArrow(Layer parent, int iType)
	{
		super(parent);
		
		switch(iType)
		{
		case 1:
			iTopPos = 96;
			iPitch = 96;
			break;
			
		default:
			iTopPos = 0;
			iPitch = 130;
			break;
		}
		
		_pos=new Point(42,186 + iTopPos);
	}
	
	public void LoadBitmap(BitmapCache cache)
	{
		_bitmap=cache.Load(R.drawable.arrowright);
	}
	
	public void SetEvent()
	{
		_parent.AddEventReceiver(4096,this);
	}
	
	public void SetFocus(int focus)
	{
		_focus=focus;
		// Changing the focus restarts the nudge cycle, so the arrow starts at its leftmost
		// position on the new row.
		_step=0;
	}
	
	public boolean Event(EventDesc event)
	{
		switch(event.eventID)
		{
		case 4096:
			_step++;
			if(_step>=16) _step=0;
			// With the default type and focus 2, y = 186 + 0 + 2*130 = 446 and x runs from 42 to
			// 49.
			Sys.AddDrawBitmap(0x9100, _bitmap, _pos._x+_step/2, this._pos._y+_focus*iPitch);
			break;
		}
		return true;
	}
}
