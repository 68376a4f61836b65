/*
 * Draws the frame background: a backdrop image at _backPos every frame, plus either two scrolling
 * strips of a bitmap along the top and bottom edges or a static frame bitmap. Which one is chosen
 * depends on mVisibleNaruto, which the NarutoOn and NarutoOff events toggle. Each image is drawn
 * only once Load has set it. The strip scroll offset is static and shared by all instances.
 */
package evrevan.shmusume.Objects;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import jp.co.evrevan.shmusume_g.R;

import pelreren.android.display.BitmapCache;
import pelreren.android.display.Point;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.Sys;

import evrevan.shmusume.G;

public class NarutoBack extends GameObject 
{
	Bitmap _bitmap;
	Paint _paint;
	/**
	 * Shared strip offset, kept in [0, 128) by the wrap in Event.
	 */
	static int _xofs=0;
	int _priority=0;
	Rect _rect;
	Bitmap _backDrop;
	Bitmap mFrame;
	Point _backPos;

	private boolean mVisibleNaruto;

	public NarutoBack(Layer parent)
	{
		super(parent);

		_rect=new Rect(0,0,Sys._view.GetRenderWidth(),Sys._view.GetRenderHeight());
		_backPos=new Point(0, 0);
		_parent.AddEventReceiver(4096,this);
		_parent.AddEventReceiver(G.Event.NarutoOn, this);
		_parent.AddEventReceiver(G.Event.NarutoOff, this);
		mFrame = null;

		mVisibleNaruto = true;
	}

	public void Load(BitmapCache cache)
	{
		this._bitmap=cache.Load(R.drawable.naruto);
		_paint=new Paint();
		_paint.setStyle(Paint.Style.FILL);
		_paint.setColor(Color.rgb(0xfd,0xbd, 0xd5));
		_backDrop=cache.Load(R.drawable.bg);
		mFrame=cache.Load(R.drawable.bgframe);
	}

	public boolean Event(EventDesc event)
	{
		int pri=0;
		switch(event.eventID)
		{
		case G.Event.NarutoOn:
			mVisibleNaruto = true;
			break;
		case G.Event.NarutoOff:
			mVisibleNaruto = false;
			break;
		case 4096:
			if(mVisibleNaruto)
			{
				if(this._bitmap!=null)
				{
					// Strip tiles get distinct priorities counting up from 0xff00, the same value
					// the frame bitmap uses in the other branch.
					pri+=0xff00;
					// The top strip starts at -_xofs and the bottom one at _xofs-128, so they
					// scroll in opposite directions. With _xofs 10 the top strip starts at -10 and
					// the bottom strip at -118, 32 pixels above the bottom edge.
					int xu=-_xofs;	//上部
					int xl=_xofs-128;   //下部

					int bw = _bitmap.getWidth();

					while(xu<Sys._view.GetDefaultRenderWidth())
					{
						Sys.AddDrawBitmap(pri++,_bitmap,xu,0);

						xu+=bw;
					}
					while(xl<Sys._view.GetDefaultRenderWidth())
					{
						Sys.AddDrawBitmap(pri++,_bitmap,xl,Sys._view.GetDefaultRenderHeight()-32);

						xl+=bw;
					}
					_xofs++;
					// The wrap point is fixed at 128, not taken from the bitmap width.
					if(_xofs>=128) _xofs=0;
				}
			}
			else
			{
				// フレーム描画
				if(mFrame != null)
				{
					Sys.AddDrawBitmap(0xff00, mFrame, _backPos._x, _backPos._y);
				}
			}
			// The backdrop is queued in both branches, at the priority set by SetPriority (0 by
			// default).
			if(_backDrop!=null)
			{
				Sys.AddDrawBitmap(_priority,_backDrop,_backPos._x,_backPos._y);
			}
			break;
		}
		return true;
	}

	/**
	 * Affects only the backdrop draw; the strips and the frame keep their fixed priorities.
	 */
	public void SetPriority(int pri){_priority=pri;}

	public void Dispose()
	{
		this._bitmap=null;

		_backDrop.recycle();
		_backDrop=null;
	}
}
