/*
 * Turns touches inside a rectangle into common events: a touch down pushes the down event and a
 * touch up pushes the up event, each only when its ID is nonzero. Down and up are tested
 * separately and no focus is kept, so an up inside fires even if the touch began outside.
 */
package pelreren.android.display.gui;

import android.graphics.Rect;

import pelreren.android.display.Point;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.Sys;

public class TouchRect extends GameObject {
	Rect	_hitRect = new Rect();
	int _downEvent = 0;
	int _upEvent = 0;
	Object _param;
	boolean _eater = false;
	public TouchRect(Layer parent) {
		super(parent);
	}

	public void SetEvent(int downEvent, int upEvent, Object param){
		_downEvent = downEvent;
		_upEvent = upEvent;
		_param = param;
		_parent.AddEventReceiver(4099, this);
		_parent.AddEventReceiver(4112, this);
	}
	
	public void SetRect(int l, int t, int w, int h){
		// Takes a width and height rather than right and bottom: (10,20,100,50) becomes
		// (10,20,110,70).
		_hitRect.set(l, t, l+w, t+h);
	}
	
	public void SetEventEater(boolean eater){ _eater = eater; }

	@Override
	public boolean Event(EventDesc event) {
		boolean eventRtn = true;
		switch (event.eventID) {
		case 4112: // touch down
			Point p2 = (Point) event.paramObject;
			if (_hitRect.contains(p2._x, p2._y)){
				if( _downEvent!=0 ){
					Sys.PushCommonEvent(_downEvent, _param);
					// With the eater on, a touch that pushed an event returns false.
					if( _eater ) eventRtn = false;
				}
			}
			break;
		case 4099: // touch up
			Point p = (Point) event.paramObject;
			if (_hitRect.contains(p._x, p._y) && _upEvent != 0) {
				Sys.PushCommonEvent(_upEvent, _param);
				if( _eater ) eventRtn = false;
			}
			break;
		}
		return eventRtn;
	}
}
