/*
 * Tiles one bitmap across the whole default render area and scrolls it diagonally by one pixel per
 * frame. Load picks the bitmap by passing an entry of _table, chosen by G.PDS.SelectGirl or by an
 * explicit index, to PackageFileIdxDefine.getFileName. The constructor registers for event 4096,
 * on which Event queues one draw per tile. The offsets are static, so every instance shares them.
 */
package evrevan.shmusume.Objects;

import android.graphics.Bitmap;

import pelreren.android.display.BitmapCache;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.Sys;

import evrevan.shmusume.G;

public class LogoBackwall extends GameObject 
{
	Bitmap _bitmap;
	static int _xofs=0;
	static int _yofs=0;
	
	/**
	 * Valid indexes are 0 to 2, so SelectGirl or back outside that range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static int _table[]=
	{
		23,				//No.1 ステージ背景
		25,				//No.2 ステージ背景
		27				//No.3 ステージ背景
	};

	
	public LogoBackwall(Layer parent)
	{
		super(parent);

		_parent.AddEventReceiver(4096,this);	 //レンダリングイベント登録
	}

	public void Load(BitmapCache cache)
	{
		_bitmap=cache.Load(
				evrevan.shmusume.Package.PackageFileIdxDefine.getFileName(_table[G.PDS.SelectGirl]),G._context);
	}

	public void Load(BitmapCache cache,int back)
	{
		_bitmap=cache.Load(		
				evrevan.shmusume.Package.PackageFileIdxDefine.getFileName(_table[back]),G._context);
	}

	public boolean Event(EventDesc event)
	{
		switch(event.eventID)
		{
		case 4096:
			if(_bitmap!=null)
			{
				int width=_bitmap.getWidth();
				int height=_bitmap.getHeight();
				// Each tile gets its own priority, counting up from 0.
				int pri=0;
				// 画面全体を敷き詰めて斜めにスクロール
				for(int y=_yofs-height;y<Sys._view.GetDefaultRenderHeight();y+=height)
				{
					for(int x=-_xofs;x<Sys._view.GetDefaultRenderWidth();x+=width,pri++)
					Sys.AddDrawBitmap(pri,_bitmap,x,y);
				}
				_xofs++;
				// Wrapping at the tile size keeps each offset in [0, size), so the tiled pattern
				// repeats without a jump.
				if(_xofs>=width) _xofs=0;
				_yofs++;
				if(_yofs>=height) _yofs=0;
			}
			break;
		}
		return true;
	}
	
	public void Dispose()
	{
		_bitmap=null;
	}
}
