/*
 * Scrolls the staff text from G.getPackage().getStaff() upward, followed by a credit line and a
 * logo, while BgmEnd plays once. OnEnter splits the text into lines and builds the labels,
 * background strips and a CtrlObject. It then pushes StaffRoll, which CtrlObject answers by
 * starting the music. CtrlObject moves the labels on every 4096 event and doubles the step between
 * 4097 and 4099. It pushes StaffRollEnd on 4097 once scrolling has finished, or on 4352 at any
 * time.
 */
package evrevan.shmusume.Layers;

import jp.co.evrevan.shmusume_g.R;

import pelreren.android.display.BitmapCache;
import pelreren.android.display.gui.ImageLabel;
import pelreren.android.display.gui.TextLabel;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.Sys;

import evrevan.shmusume.G;
import evrevan.shmusume.Objects.NarutoBack;

public class StaffRollLayer extends Layer {

	public StaffRollLayer(String name) {
		super(name);
	}

	@Override
	public void OnEnter() {
		G._adMobBanner.setVisible(false);
		int y;
		String[] strArray = G.getPackage().getStaff().split("\n");
		// _length must be set before CtrlObject is built below, because its field initializer for
		// _ycredit reads it.
		_length = strArray.length;
		
		BitmapCache	cache = GetBitmapCache();
		
		_text = new TextLabel(this);
		_text.SetPosition(0, 900);
		_text.SetPriority(32768);
		_text.SetFontSize(G.FontSize36);
		_text.SetVerticalStep(40);
		_text.SetColor(0xFF000000, 0xFFFFFFFF);
		_text.SetAlign(TextLabel.Align.Center);
		for(y = 0 ; y < _length ; y ++) {
			// Tabs are stripped from each line. An empty staff string still gives one line, since
			// split returns a single empty element.
			_text.AddText(strArray[y].replace("\t", ""));
		}
		_text.SetEvent();
		
		_credit = new TextLabel(this);
		_credit.SetPosition(0, 900);
		_credit.SetPriority(33024);
		_credit.SetFontSize(G.FontSize36);
		_credit.SetVerticalStep(40);
		_credit.SetColor(0xFF000000, 0xFFFFFFFF);
		_credit.SetAlign(TextLabel.Align.Center);			
		_credit.AddText(G._resources.getString(R.string.staffroll_ex));
		_credit.SetEvent();
		
		_logo = new ImageLabel(this);	
		_logo.SetBitmap(cache.Load(R.drawable.sunsoft));
		// This position is temporary: the first phase-0 tick in CtrlObject places the logo 80
		// below the credit.
		_logo.SetPosition(0, _length * 39);
		_logo.SetPriority(33280);
		_logo.SetEvent();
		
		// ナルト
		NarutoBack	nbk = new NarutoBack(this);
		nbk.Load(cache);
		
		// 上の背景
		ImageLabel	bgtop;
		bgtop = new ImageLabel(this);		
		bgtop.SetBitmap(cache.Load(R.drawable.bgtop));
		bgtop.SetPosition(0, 0);
		bgtop.SetPriority(34816);
		bgtop.SetEvent();
		
		ImageLabel	bgbottom;
		bgbottom = new ImageLabel(this);		
		bgbottom.SetBitmap(cache.Load(R.drawable.bgbottom));
		bgbottom.SetPosition(0, 896);
		bgbottom.SetPriority(34832);		
		bgbottom.SetEvent();
		
		CtrlObject	ctrl = new CtrlObject(this);
		ctrl.SetEvent();		

		Sys.PushCommonEvent(G.Event.StaffRoll, null);
	}

	@Override
	public void OnLower() {
	}

	@Override
	public void OnTop() {
	}

	@Override
	public void OnExit() {
		// The end music started for G.Event.StaffRoll is stopped whenever the layer exits.
		Sys.StopBGM();
		_text = null;
		_credit = null;
		_logo = null;
	}

	private int	_length;
	
	TextLabel	_presented;
	
	TextLabel	_text = null;
	
	TextLabel	_credit = null;
	
	ImageLabel	_logo = null;
	
	class CtrlObject extends GameObject {
		// 座標は1/100単位
		int		_ypos = 84800;		
		int		_ycredit = _ypos + _length * 4000;
		int		_phase = 0;
		int		_fast = 1;
		int		_speed = G.getPackage().getStaffSpeed();
		boolean	_end = false;
		public CtrlObject(Layer layer) {
			super(layer);
		}

		@Override
		public boolean Event(EventDesc desc) {
			switch (desc.eventID)
			{
				case 4096:
					if( _phase < 2 )
					{
						_ypos -= _speed * _fast;
						_text.SetPosition(0, _ypos/100);
						// Scrolling ends once _ypos reaches -4200 * _length. For example, with 10
						// lines and a _speed of 200, the text moves 126800 units from 84800 to
						// -42000, taking 634 ticks, or 317 while doubled.
						if( _ypos < (-4200 * _length + 1)) {
							_phase = 2;
							_end = true;
						}
						if( _phase == 0 ) {
							// The credit follows (_length + 4) * 3800 units below the text top
							// until it reaches y 300 (30000). Phase 1 then leaves the credit and
							// logo fixed while the text keeps moving.
							_ycredit = _ypos + (_length + 4) * 3800;
							_credit.SetPosition(0, _ycredit/100);
							_logo.SetPosition(0, _ycredit/100 + 80);
							if( _ycredit <= 30000 ) {
								_phase = 1;
							}
						}
					}
					break;
				case 4097:
					// Before the end, 4097 only doubles the step until 4099 resets it. After the
					// end, the same event pushes StaffRollEnd.
					if( _end ) {
						Sys.PushCommonEvent(G.Event.StaffRollEnd, null);
					} else {
						// 押している間は早送り
						_fast = 2;
					}
					break;
				case 4099:
					_fast = 1;
					break;
				case 4352:
					Sys.PushCommonEvent(G.Event.StaffRollEnd, null);
					break;
				case G.Event.StaffRoll:
					Sys.PlayBGM(G.SoundID.BgmEnd, false);
					break;
				default:
					break;
			}
			
			// Returning true here, unlike the sound layers, passes the event on to the layers below.
			return true;
		}

		public void SetEvent() {
			StaffRollLayer.this.AddEventReceiver(G.Event.StaffRoll, this);
			StaffRollLayer.this.AddEventReceiver(4096, this);
			StaffRollLayer.this.AddEventReceiver(4352, this);
			StaffRollLayer.this.AddEventReceiver(4097, this);
			StaffRollLayer.this.AddEventReceiver(4099, this);
			StaffRollLayer.this.AddEventReceiver(12288, this);
		}
		
	}
}
