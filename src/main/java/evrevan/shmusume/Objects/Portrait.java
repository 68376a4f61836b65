/*
 * Draws a girl's portrait as five horizontal bands 192 pixels high. A band comes from the full
 * image when its clear bit in G.SDS.ClearLevelFlag is set and from the mask image otherwise. Load
 * fetches both images by girl number through G.GirlResID and G.GirlMaskResID, and nothing is drawn
 * until both are present. Neighbouring bands with the same clear state are merged into one draw
 * call.
 */
package evrevan.shmusume.Objects;

import android.graphics.Bitmap;
import android.graphics.Rect;

import pelreren.android.display.BitmapCache;
import pelreren.android.display.Point;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.Sys;

import evrevan.shmusume.G;

public class Portrait extends GameObject 
{
	Bitmap _mask;
	Bitmap _girl;
	int _girlNo;
	Point _pos;

	public Portrait(Layer parent)
	{
		super(parent);

		_pos=new Point(0,0);
		_mask=null;
		_girl=null;
		_parent.AddEventReceiver(4096,this);
	}

	public void Load(int girlNo,BitmapCache cache)
	{
		_girlNo=girlNo;
		String fileName = evrevan.shmusume.Package.PackageFileIdxDefine.getFileName(G.GirlResID[_girlNo]);
		_girl=cache.Load(fileName,G._context);
		fileName = evrevan.shmusume.Package.PackageFileIdxDefine.getFileName(G.GirlMaskResID[_girlNo]);
		_mask=cache.Load(fileName,G._context);
	}

	public boolean Event(EventDesc event)
	{
		switch(event.eventID)
		{
		case 4096:
			if(_girl!=null&&_mask!=null)
			{
				// Each girl owns five consecutive flag bits: girl 2 gives p = 1<<10, so bands 0 to
				// 4 test bits 10 to 14.
				int p=1<<(_girlNo*5);
				for(int iW00=0; iW00<5; iW00++)
				{
					int iW01;

					int iSizeX=640;
					int iSizeY=192;

					// クリア状態が同じ段をまとめて描画
					for(iW01=iW00;
						(((G.SDS.ClearLevelFlag&(p<<iW00))==0 && (G.SDS.ClearLevelFlag&(p<<iW01))==0) ||
						((G.SDS.ClearLevelFlag&(p<<iW00))!=0 && (G.SDS.ClearLevelFlag&(p<<iW01))!=0))&&iW01<5;
						iW01++);

					// The rectangle spans bands iW00 to iW01-1. If bands 0 and 1 are cleared and
					// band 2 is not, iW01 stops at 2 and rows 0 to 384 come from _girl in one
					// call.
					Rect rct=new Rect(0, iW00*iSizeY, iSizeX, iW01*iSizeY);
					if((G.SDS.ClearLevelFlag & (p<<iW00))!=0)
						Sys.AddDrawBitmapRect(0x2001 + iW00, _girl, 0, iW00*iSizeY, rct);
					else
						Sys.AddDrawBitmapRect(0x2001 + iW00, _mask, 0, iW00*iSizeY, rct);

					// The loop's own increment then moves iW00 to iW01, the first band not yet
					// drawn.
					iW00=iW01 - 1;
				}
			}
			break;
		}
		return true;
	}
	
	public void Dispose()
	{
		if(_girl!=null)
		{
			_girl.recycle();
			_girl=null;
		}
		if(_mask!=null)
		{
			_mask.recycle();
			_mask=null;
		}
	}
}
