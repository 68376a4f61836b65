/*
 * Implements a bitmap push button that draws itself on the parent layer's draw event and turns a
 * press and release inside its hit rectangle into a common event carrying the configured ID and
 * parameter. SetEvent registers the button with its parent for five event IDs, and Event then runs
 * a small state machine on _status. Focus is a static field shared by every Button, so only one
 * Button is pressed at a time; Reset, SetVisible and SetEnable clear it.
 */
package pelreren.android.display.gui;

import android.graphics.Bitmap;
import android.graphics.Rect;

import pelreren.android.display.Point;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.Sys;

public class Button extends GameObject {
	/**
	 * Button currently holding the press, or null when none does; shared by all Button instances
	 * and separate from TextButton's focus.
	 */
	static Button _focus;
	int 	_sendEvent = 0;
	Object _sendParam = null;
	Point 	_pos = new Point(0,0);
	int 	_width, _height;
	int 	_priority = 32768; 
	Bitmap  _bitmap = null;
	Rect	_hitRect = new Rect();
	Rect	_srcRect = new Rect();
	enum Status {
		Up, Down, Selected
	}
	Status		_status = Status.Up;
	boolean		_visible =true;
	boolean		_enabled = true;
	public enum ButtonType {
		None, PictureButton
	}
	ButtonType	_buttonType = ButtonType.None;
	Bitmap		_shadow = null;
	public Button(Layer parent) {
		super(parent);
	}
	
	public static void Reset(){ _focus = null;}
	public void SetEvent(int sendEvent) {	SetEvent(sendEvent, null); } 
	public void SetEvent(int sendEvent, Object eventParam) {
		_sendEvent = sendEvent;
		_sendParam = eventParam;
		_parent.AddEventReceiver(4096, this);
		_parent.AddEventReceiver(4097, this);
		_parent.AddEventReceiver(4098, this);
		_parent.AddEventReceiver(4099, this);
		_parent.AddEventReceiver(4100, this);
	}
	
	public void RemoveEvent(){
		_sendParam = null;
		_parent.RemoveEventReceiver(4096, this);
		_parent.RemoveEventReceiver(4097, this);
		_parent.RemoveEventReceiver(4098, this);
		_parent.RemoveEventReceiver(4099, this);
		_parent.RemoveEventReceiver(4100, this);
	}

	@Override public boolean Event(EventDesc event) {
		// Hidden buttons return false for every event; disabled ones still draw but ignore
		// touches. Otherwise the result is false only when the button claims a touch.
		if(_visible && (_enabled || event.eventID == 4096)){
			boolean eventRtn = true;
			switch (event.eventID) {
			case 4096: // draw
				// If focus was taken away elsewhere, for example by Reset, the button would stay
				// Down; this puts it back Up on the next frame.
				if (_focus != this  && _status == Status.Down) _status = Status.Up;
				if( _bitmap!= null ){
					switch (_buttonType) {
					case None:
						switch (_status) {
						case Up:
							// The bitmap stacks two frames, Up on top and Down below it; with
							// _height 40 the Down frame covers rows 40 to 80.
							_srcRect.set(0, 0, _width, _height);
							break;
						case Down:
							_srcRect.set(0, _height , _width, _height*2);
							break;
						}
						Sys.AddDrawBitmapRect(_priority, _bitmap, _pos._x, _pos._y, _srcRect);
						break;
					case PictureButton:
						_srcRect.set(0, 0, _width, _height);
						int w = 0;
						if( _shadow != null )
							Sys.AddDrawBitmapRect(_priority, _shadow, _pos._x, _pos._y, _srcRect);
						switch (_status) {
						// When pressed, the picture shifts 2 px right and down relative to the
						// shadow, which is drawn one priority lower.
						case Down: w=2; break;
						default: break;
						}
						Sys.AddDrawBitmapRect(_priority+1, _bitmap, _pos._x+w, _pos._y+w, _srcRect);
						break;
					}
				}
				break;
			case 4097: // touch down
				Point p2 = (Point)event.paramObject;
				// A press starts only when no Button has focus, so overlapping buttons cannot both
				// take it.
				if (_focus == null && _status == Status.Up){
					if (_hitRect.contains(p2._x, p2._y)) {
						_focus = this;
						_status = Status.Down;
						eventRtn = false;
					}
				}
				break;
			case 4098: // touch move
				Point p = (Point)event.paramObject;
				if (_focus == this) {
					if(_hitRect.contains(p._x, p._y)){
						_status = Status.Down;
						eventRtn = false;
					}else{
						// Sliding off cancels the press for good, because re-entering does nothing
						// once focus has been dropped.
						_status = Status.Up;
						_focus = null;
					}
				}
				break;
			case 4099: // touch up
				if (_focus == this) {
					if (_status == Status.Down) {
						Sys.PushCommonEvent(_sendEvent, _sendParam);
					}
					_status = Status.Up;
					_focus = null;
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
	public void SetBitmap(Bitmap bm, int w, int h) {
		_bitmap = bm;
		_width=w; _height=h;
		_hitRect.right = _hitRect.left + w;
		_hitRect.bottom = _hitRect.top + h;
	}
	public void SetBitmap(Bitmap bm, int w, int h, Bitmap _sbm) {
		SetBitmap(bm, w, h);
		_shadow = _sbm;
		_buttonType = ButtonType.PictureButton;
	}
	public void SetPriority(int pri) { _priority = pri;	}
	public void SetPosition(int x, int y) {
		_pos._x=x; _pos._y=y;
		// width() and height() are read before left and top change, so the size is kept:
		// (0,0,100,40) moved to (10,20) becomes (10,20,110,60).
		_hitRect.right = _hitRect.width() + x;
		_hitRect.bottom = _hitRect.height() + y;
		_hitRect.left = x;
		_hitRect.top = y;
	}
	public void SetPosition(Point pos) {
		_hitRect.right = _hitRect.width() + pos._x;
		_hitRect.bottom = _hitRect.height() + pos._y;
		_hitRect.left = pos._x;
		_hitRect.top = pos._y;
		_pos._x=pos._x; _pos._y=pos._y;
	}
	public Point GetPosition(){
		// Returns the live position object; changing it moves the drawing but not _hitRect.
		return _pos;
	}
	public void SetVisible(boolean flag) {
		_visible = flag;
		// Hiding or disabling a pressed button also frees the shared focus so other buttons can be
		// pressed; a button that another holds keeps it.
		if( !_visible ) { _status = Status.Up; if( _focus == this ) _focus = null; }
	}
	public void SetEnable(boolean flag) {
		_enabled = flag;
		if( !_enabled ) { _status = Status.Up; if( _focus == this ) _focus = null; }
	}
}
