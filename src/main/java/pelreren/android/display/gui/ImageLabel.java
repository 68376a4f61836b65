/*
 * Draws a bitmap, optionally with a centred caption, each time the parent layer sends the draw
 * event, once SetEvent has registered it. The source rectangle set by SetSize crops the bitmap
 * from its top-left corner, and the caption's centre is fixed at the moment SetCaption runs.
 */
package pelreren.android.display.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.InputStream;

import pelreren.android.display.Point;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.Sys;

import evrevan.shmusume.G;

public class ImageLabel extends GameObject {
	Point _pos = new Point(0,0);
	int _priority=32768; 
	int _alpha = 255;
	Bitmap _bitmap = null;
	Rect _srcRect = new Rect();
	public  ImageLabel(Layer parent) {	super(parent);	}
	public  void SetEvent() {
		_parent.AddEventReceiver(4096, this);
	}
	public  void RemoveEvent() {
		_parent.RemoveEventReceiver(4096, this);
	}
	@Override public boolean Event(EventDesc event) {
		// Returns false while hidden and true otherwise, whether or not anything was drawn.
		if(!_visible) return false;
		else {
			switch(event.eventID){
			case 4096 : // draw
				if( _bitmap!= null ){
					Sys.AddDrawBitmapRect(_priority, _bitmap, _pos._x, _pos._y, _srcRect);
					if( _caption != null ){
						// The font and the text take the next two priorities after the bitmap.
						Sys.AddSetFont(_priority+1, _fontColor1, _fontColor2, G.FontSize42);
						Sys.AddDrawTextCenter(_priority+2, _caption, _captionPos._x, _captionPos._y);
					}
				}
				break;
			}
			return true;
		}
	}
	public void SetBitmap(Bitmap bm) { SetBitmap(bm, bm.getWidth(), bm.getHeight());}
	public void SetBitmap(Bitmap bm, int width, int height) {
		_bitmap = bm;
		SetSize(width, height);
	}
	public void SetSize(int width, int height) {
		_srcRect.set(0, 0, width, height);
	}
	public boolean LoadBitmapFromFile(String strFilePath, Context context)
	{
		boolean bRet = false;
		InputStream is = null;
		try {
			is = context.openFileInput(strFilePath);
			try {
				// If decoding yields null, getWidth throws, the catch swallows it, and the method
				// returns false with _bitmap left null.
				_bitmap = BitmapFactory.decodeStream(is);
				SetSize(_bitmap.getWidth(), _bitmap.getHeight());
				bRet = true;
			}finally{			}
		}catch (Exception e) {
		}finally{
			try { if(is!=null) is.close(); }catch (Exception e2) { ;;}
		}
		return bRet;
	}
	public void SetPriority	(int pri) { _priority = pri; }
	public void SetPosition	(int x, int y) {	_pos._x=x; _pos._y=y; }
	public void SetPosition(Point pos){ _pos._x=pos._x; _pos._y=pos._y; }
	public Point GetPosition(){	return _pos; }	
	String _caption = null;
	Point _captionPos = new Point(0,0);
	private int _fontColor1 = Color.WHITE;
	private int _fontColor2 = Color.rgb(151, 0, 60);
	public void SetCaption(String caption) { 
		// Does nothing until a bitmap is set. The centre uses the current position and bitmap
		// size, so call this after SetPosition: a 200x80 bitmap at (10,20) puts the caption at
		// (110,60).
		if( _bitmap!= null ){
			_caption = caption; 
			_captionPos._x = _bitmap.getWidth()/2 + _pos._x;
			_captionPos._y = _bitmap.getHeight()/2 + _pos._y;
		}
	}
	public void SetFontColor(int color1, int color2){
		_fontColor1 = color1;
		_fontColor2 = color2;
	}
	boolean _visible =true;
	public void SetVisible(boolean flag) {	_visible = flag;}
}
