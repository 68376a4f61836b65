/*
 * Draws a list of text lines spaced _vStep apart on the parent's draw event, once SetEvent has
 * registered it. All lines share one font set at _priority, and each line gets the next priority
 * up.
 */
package pelreren.android.display.gui;

import android.graphics.Color;

import java.util.ArrayList;

import pelreren.android.display.Point;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.Sys;

import evrevan.shmusume.G;

public class TextLabel extends GameObject {
	ArrayList<String> _textList = new ArrayList<String>();
	/**
	 * These stay 0 until set, so every line lands on the same row until SetVerticalStep is called.
	 */
	int _fontSize, _vStep;
	int _priority;
	Point _pos = new Point(0,0);
	int _color1 = Color.WHITE;
	int _color2 = Color.RED;
	public enum Align{
		Left,
		Center
	}
	Align _align = Align.Left;
	boolean _visible =true;

	public  TextLabel(Layer parent) {	super(parent);	}
	public void SetEvent() {
		_parent.AddEventReceiver(4096, this);
	}

	@Override public boolean Event(EventDesc event) {
		switch (event.eventID) {
		case 4096: // draw
			if(_visible){
				int x = _pos._x;
				if(_align == Align.Center) 
					x = -1;
				Sys.AddSetFont(_priority, _color1, _color2, _fontSize);
				for (int i=0; i<_textList.size(); i++){
					// skip lines outside the visible area
					if (_pos._y + _vStep*i >= -_vStep && _pos._y + _vStep*i < Sys._view.GetDefaultRenderHeight()) {
					Sys.AddDrawText(_priority + i + 1, _textList.get(i), x,
							_pos._y + _vStep * i);
					}
				}
			}
		}
		return true;
	}
	public void SetPriority(int pri) { _priority = pri;	}
	public void SetPosition(int x, int y) {
		_pos._x = x; _pos._y = y;
	}
	public void SetPosition(Point pos) {
		_pos._x=pos._x; _pos._y=pos._y;
	}
	public void SetVisible(boolean visible){
		_visible = visible;
	}	
	public void AddText(String text){ 	_textList.add(text);	}  	
	public void AddTextRes(int res) { _textList.add(G._resources.getString(res)); }
	public void ClearText(){ _textList.clear(); }
	public void SetText(int index, String text){ _textList.set(index, text); }
	public void SetColor(int color1, int color2){
		_color1 = color1; _color2 = color2;
	}
	public void SetFontSize(int size){
		_fontSize = size;
	}
	public void SetVerticalStep(int step){ _vStep = step; }
	public void SetAlign(Align align){ _align = align; }
}
