/*
 * Implements a text button over a three-frame bitmap. A release inside its hit rectangle, or a
 * registered hot key, plays a touch sound and starts a blink, and the common event is pushed only
 * when the blink ends. Event drives _status and the blink counter, and the draw event both paints
 * the button and advances the blink. A static focus shared by all TextButton instances allows one
 * press at a time and stays held through the blink.
 */
package pelreren.android.display.gui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import pelreren.android.display.Point;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.Sys;

import evrevan.shmusume.G;

public class TextButton extends GameObject {
	static TextButton _focus;
	boolean _highlight = false;
	int 	_sendEvent = 0;
	Point 	_pos = new Point(0,0);
	Point 	_textPos = new Point(0,0);
	int 	_width, _height;
	int 	_priority = 32768; 
	Bitmap  _bitmapA = null;
	Rect	_hitRect = new Rect();
	Rect	_srcRect = new Rect();
	enum Status {
		Up, Down, Selected
	}
	Status		_status = Status.Up;
	boolean		_visible =true;
	boolean		_enabled = true;
	String		_text = null;
	boolean		_autoDraw = true;
	int 		_blink = 0;
	private static int _defaultFontColor1;
	private static int _defaultFontColor2;
	public static void SetDefaultFontColor(int color1, int color2){
		_defaultFontColor1 = color1;
		_defaultFontColor2 = color2;
	}
	/**
	 * Copied from the static defaults at construction, so SetDefaultFontColor only affects buttons
	 * built afterwards.
	 */
	int _fontColor1 = _defaultFontColor1;
	int _fontColor2 = _defaultFontColor2;
	int _fontColor3 = Color.GRAY;
	int _fontSize = G.FontSize36;
	public void SetHightlight(boolean value){
		_highlight = value;
	}
	public void SetColor(int color1, int color2, int color3){
		_fontColor1 = color1;
		_fontColor2 = color2;
		_fontColor3 = color3;
	}
	public void SetFontSize(int size){
		_fontSize = size;
	}
	public TextButton(Layer parent) { 	super(parent); }
	public static void Reset(){ _focus = null;}
	
	/**
	 * Unlike _enabled, clearing this only blocks new presses; the button still draws its normal
	 * frame.
	 */
	boolean _buttonEnable = true;
	public void SetButtonEnable(boolean flag){ _buttonEnable = flag; }
	
	public void SetEvent(int sendEvent) {
		_sendEvent = sendEvent;
		_parent.AddEventReceiver(4096, this);
		_parent.AddEventReceiver(4097, this);
		_parent.AddEventReceiver(4098, this);
		_parent.AddEventReceiver(4099, this);
		_parent.AddEventReceiver(4100, this);
		
		_parent.AddEventReceiver(4112, this);
		_parent.AddEventReceiver(4115, this);
	}
	public void SetHotKeyMenu(){ _parent.AddEventReceiver(4353, this); }
	public void SetHotKeySearch(){ _parent.AddEventReceiver(4354, this); }
	
	
	@Override public boolean Event(EventDesc event) {
		// While a blink runs, only the draw event is handled, so touches and hot keys are ignored
		// until the event has fired.
		if(_visible && (_enabled || event.eventID == 4096) && (_blink<=0 || event.eventID == 4096)) {
			boolean eventRtn = true;
			switch (event.eventID) {
			case 4096: // draw
				if(_autoDraw)
					Draw();
				if (_blink > 0) {
					// Counts draw frames: starting from 1, the event is pushed on the seventh
					// draw, when the count reaches 8, and focus is released at that point.
					_blink++;
					if (_blink >= 8) {
						_blink = 0;
						_focus = null;
						Sys.PushCommonEvent(_sendEvent, null);
					}
				}
				if (_focus != this  && _status == Status.Down) _status = Status.Up;
				break;
			case 4353: // menu hot key
			case 4354: // search hot key
				Sys.PlaySE(G.SoundID.SeTouch, 1);
				_blink = 1;
				_focus = null;
				eventRtn = false;
				break;
			case 4112: // touch down
				Point p2 = (Point)event.paramObject;
				if (_focus == null && _status == Status.Up){
					if (_hitRect.contains(p2._x, p2._y) && _buttonEnable) {
						_focus = this;
						_status = Status.Down;
						eventRtn = false;
					}
				}
				break;
			case 4098: // touch move
				Point p = (Point)event.paramObject;
				if (_focus == this) {
					// Leaving the rectangle cancels the press; the button cannot return to Down
					// without a new touch.
					if(!_hitRect.contains(p._x, p._y)){
						_status = Status.Up;
						_focus = null;
					}
				}
				break;
			case 4115: // touch up, starts the blink before the event is sent
				if (_focus == this) {
					// Focus is kept here rather than cleared, so no other TextButton can be
					// pressed until the blink ends.
					if (_status == Status.Down && _blink == 0) {
						_blink = 1;
						Sys.PlaySE(G.SoundID.SeTouch, 1);
					}
					_status = Status.Up;
					eventRtn = false;
				}
				break;
			case 4100: // release focus without firing
				if (_focus == this) {
					_status = Status.Up;
					_focus = null;
					eventRtn = false;
				}
				break;
			default:
				break;
			}
			return eventRtn;
		}else return false;
			
	}
	public void Draw(){ 
		if( _bitmapA!= null ){
			int n;
			if(_enabled){
				// Frames are 0 normal, 1 lit and 2 disabled. Blink counts 2, 3, 6 and 7 show the
				// lit frame, which gives the flash; _highlight lights the button only when it is
				// not blinking.
				n = (_blink > 0 && _blink % 4 > 1)? 1:0;
				if( _blink == 0 && _highlight ) n = 1;
			}else
				n = 2;
			// With a 120x150 bitmap each frame is 50 high, so the disabled frame is
			// (0,100,120,150).
			Rect rct = new Rect(0, _height*n, _width, (n+1)*_height);
			Sys.AddDrawBitmapRect(_priority, _bitmapA, _pos._x, _pos._y, rct);
			
			if(_enabled) 
				Sys.AddSetFont(_priority + 1, _fontColor1, _fontColor2, _fontSize);
			else
				Sys.AddSetFont(_priority + 1, _fontColor3, _fontColor2, _fontSize);

			Sys.AddDrawTextCenter(_priority+2, _text, _textPos._x, _textPos._y);
		}
	}
	public void SetAutoDraw(boolean flag) {
		_autoDraw = flag;
	}
	public void SetBitmap(Bitmap bm) {
		int w = bm.getWidth();
		// The bitmap holds three equal frames stacked vertically, and integer division drops any
		// remainder rows.
		int h = bm.getHeight()/3;
		_bitmapA = bm;
		_width=w; _height=h;
		_hitRect.right = _hitRect.left + w;
		_hitRect.bottom = _hitRect.top + h;
	}
	public void SetPriority(int pri) { _priority = pri;	}
	public void SetText(String text){
		_text = text;
		// The text centre comes from the current hit rectangle, so calling SetBitmap afterwards
		// leaves it stale until SetText or SetPosition runs again.
		_textPos._x = _pos._x + _hitRect.width()/2;
		_textPos._y = _pos._y + _hitRect.height()/2;
	}
	public void SetTextFromResource(int id){ SetText(G._resources.getString(id)); }
	public void SetPosition(int x, int y) {
		_pos._x = x; _pos._y = y;
		// Size is kept by reading width() and height() before left and top move, and the text
		// centre is then recomputed from the new rectangle.
		_hitRect.right = _hitRect.width() + x;
		_hitRect.bottom = _hitRect.height() + y;
		_hitRect.left = x;
		_hitRect.top = y;
		_textPos._x = _pos._x + _hitRect.width()/2;
		_textPos._y = _pos._y + _hitRect.height()/2;
	}
	public void SetPosition(Point pos) {
		_hitRect.right = _hitRect.width() + pos._x;
		_hitRect.bottom = _hitRect.height() + pos._y;
		_hitRect.left = pos._x;
		_hitRect.top = pos._y;
		_pos._x=pos._x; _pos._y=pos._y;
		_textPos._x = _pos._x + _hitRect.width()/2;
		_textPos._y = _pos._y + _hitRect.height()/2;
	}
	public void SetVisible(boolean flag) {
		_visible = flag;
		if( !_visible ) { _status = Status.Up; if( _focus == this ) _focus = null; }
	}
	public void SetEnable(boolean flag) {
		_enabled = flag;
		if( !_enabled ) { _status = Status.Up; if( _focus == this ) _focus = null; }
	}
}
