/*
 * Lets the player pick background music and switch sound on or off, then returns to Options.
 * OnEnter builds a caption, five music buttons, a RightArrow marker and an ON/OFF button, and
 * pushes the BackButton layer. It sets the marker and highlight from G.CDS.BgmType and the
 * buttons' enabled state from bit 0 of G.CDS.SoundONOFF, then starts or stops music to match. A
 * single CtrlObject receives the button events and updates G.CDS, the highlight and the marker
 * together, playing or stopping music at once. BgmType 0 is the random choice and plays nothing
 * here; types 1 to 4 play G.SoundID.PlayBgm[0] to [3].
 */
package evrevan.shmusume.Layers;

import jp.co.evrevan.shmusume_g.R;

import pelreren.android.display.BitmapCache;
import pelreren.android.display.gui.Button;
import pelreren.android.display.gui.ImageLabel;
import pelreren.android.display.gui.TextButton;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.LayerManager;
import pelreren.core.Sys;

import evrevan.shmusume.G;
import evrevan.shmusume.Objects.NarutoBack;
import evrevan.shmusume.Objects.RightArrow;

public class SoundSelectLayer extends Layer {

	static final int EVENT_SOUND_RANDOM		= G.Event.BgmRandom;
	static final int EVENT_SOUND_1			= G.Event.Bgm1;
	static final int EVENT_SOUND_2			= G.Event.Bgm2;
	static final int EVENT_SOUND_3			= G.Event.Bgm3;
	static final int EVENT_SOUND_4			= G.Event.Bgm4;
	static final int EVENT_BACK				= G.Event.SelectBack;
	static final int EVENT_SNDON_BUTTON		= G.Event.SoundON;
	static final int EVENT_SNDOFF_BUTTON	= G.Event.SoundOFF;
	
	public SoundSelectLayer(String name) {
		super(name);
		
	}

	@Override
	public void OnEnter() {
		G._adMobBanner.setVisible(true);
		BitmapCache	cache = GetBitmapCache();
		
		Button.Reset();
		ImageLabel 	caption;
		
		// サウンド
		caption = new ImageLabel(this);
		caption.SetBitmap(cache.Load(R.drawable.caption));
		caption.SetPosition(100, 42);
		caption.SetPriority(33008);
		caption.SetCaption(G._resources.getString(R.string.btnoption_sound));	
		caption.SetEvent();
		
		// The five music buttons stand 96 apart, from y 266 to 650, in the order of the BgmType
		// values 0 to 4 they select.
		_btnBgmRandom = new TextButton(this);
		_btnBgmRandom.SetBitmap(cache.Load(R.drawable.btnbase_l_size));
		_btnBgmRandom.SetPosition(100, 266);
		_btnBgmRandom.SetPriority(32768);
		_btnBgmRandom.SetTextFromResource(R.string.btnpai_random);
		_btnBgmRandom.SetEvent(EVENT_SOUND_RANDOM);
		
		_btnBgm1 = new TextButton(this);
		_btnBgm1.SetBitmap(cache.Load(R.drawable.btnbase_l_size));
		_btnBgm1.SetPosition(100, 362);
		_btnBgm1.SetPriority(32784);
		_btnBgm1.SetTextFromResource(R.string.btnbgm1);
		_btnBgm1.SetEvent(EVENT_SOUND_1);
		
		_btnBgm2 = new TextButton(this);
		_btnBgm2.SetBitmap(cache.Load(R.drawable.btnbase_l_size));
		_btnBgm2.SetPosition(100, 458);
		_btnBgm2.SetPriority(32800);
		_btnBgm2.SetTextFromResource(R.string.btnbgm2);
		_btnBgm2.SetEvent(EVENT_SOUND_2);

		_btnBgm3 = new TextButton(this);
		_btnBgm3.SetBitmap(cache.Load(R.drawable.btnbase_l_size));
		_btnBgm3.SetPosition(100, 554);
		_btnBgm3.SetPriority(32816);
		_btnBgm3.SetTextFromResource(R.string.btnbgm3);
		_btnBgm3.SetEvent(EVENT_SOUND_3);

		_btnBgm4 = new TextButton(this);
		_btnBgm4.SetBitmap(cache.Load(R.drawable.btnbase_l_size));
		_btnBgm4.SetPosition(100, 650);
		_btnBgm4.SetPriority(32832);
		_btnBgm4.SetTextFromResource(R.string.btnbgm4);
		_btnBgm4.SetEvent(EVENT_SOUND_4);
		
	    // ナルト
	    NarutoBack	nbk = new NarutoBack(this);
	    nbk.Load(cache);

	    Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.BackButton);
	    
	    // 選択された所に印をつける
	    _arrow = new RightArrow(this, 1);
	    _arrow.LoadBitmap(cache);
	    _arrow.SetFocus(G.CDS.BgmType);
	    _arrow.SetEvent();
	    // Only BgmType values 0 to 4 highlight a button. Any other value leaves all five
	    // unhighlighted, while the arrow still receives that value.
	    switch(G.CDS.BgmType)
	    {	    
		    case 0: _btnBgmRandom.SetHightlight(true); break;
		    case 1: _btnBgm1.SetHightlight(true); break;
		    case 2: _btnBgm2.SetHightlight(true); break;
		    case 3: _btnBgm3.SetHightlight(true); break;
		    case 4: _btnBgm4.SetHightlight(true); break;
		    default: break;
	    }
	    
		// サウンドON/OFFボタン
		_btnON = new TextButton(this);
		_btnON.SetBitmap(cache.Load(R.drawable.btnbase_l_size));
		_btnON.SetPosition(100, 170);
		_btnON.SetPriority(32848);
		// With bit 0 set, the label is SOUND_ON, every music button is disabled and the arrow gets
		// focus 100, outside the 0 to 4 range the buttons use. The toggle in CtrlObject applies
		// these same settings.
		if((G.CDS.SoundONOFF & 1) != 0)
		{
			_btnON.SetTextFromResource(R.string.SOUND_ON);
			_btnBgmRandom.SetEnable(false);
			_btnBgm1.SetEnable(false);
			_btnBgm2.SetEnable(false);
			_btnBgm3.SetEnable(false);
			_btnBgm4.SetEnable(false);
			_arrow.SetFocus(100);
		} else
		{
			_btnON.SetTextFromResource(R.string.SOUND_OFF);
		}
		// The ON/OFF button sends EVENT_SNDON_BUTTON in both states, and CtrlObject picks the
		// direction from bit 0.
		_btnON.SetEvent(EVENT_SNDON_BUTTON);	
		
		// ボタン
	    CtrlObject	ctrl = new CtrlObject(this);
		ctrl.SetEvent();		
		
	    // Subtracting 1 converts BgmType to a PlayBgm index, e.g. type 3 plays PlayBgm[2]. While
	    // bit 0 is set, Sys.PlayBGM plays nothing.
	    if(G.CDS.BgmType != 0)
	    	Sys.PlayBGM(G.SoundID.PlayBgm[G.CDS.BgmType-1], true);
	    else
	    	Sys.StopBGM();
	   
	    Sys.PushCommonEvent(G.Event.NarutoOff, null);
	}

	@Override
	public void OnLower() {
	}

	@Override
	public void OnTop() {
		
	}

	@Override
	public void OnExit() {
		// Only widget references are dropped here. Changes to G.CDS stay in memory whether or not
		// Back saved them.
		_arrow = null;
		_btnBgmRandom	= null;
		_btnBgm1 = null;
		_btnBgm2 = null;
		_btnBgm3 = null;
		_btnBgm4 = null;
		_btnON = null;
	}
	
	RightArrow		_arrow;
	TextButton		_btnBgmRandom;
	TextButton		_btnBgm1;
	TextButton		_btnBgm2;
	TextButton		_btnBgm3;
	TextButton		_btnBgm4;
	
	TextButton		_btnON;
	

	class CtrlObject extends GameObject {

		public CtrlObject(Layer layer) {
			super(layer);
		}

		@Override
		public boolean Event(EventDesc desc) {
			String	token = null;
			switch (desc.eventID)
			{
				case EVENT_BACK:
					// Settings are saved only when leaving through Back; other exits
					// here don't save.
					G.CDS.Save();
					token = G.LayerID.Options;
					break;
				// Random stops the music rather than choosing a track. Every selection case sets
				// BgmType, the arrow and all five highlights, so exactly one button is lit
				// afterwards.
				case EVENT_SOUND_RANDOM:
			    	G.CDS.BgmType = 0;
					_arrow.SetFocus(0);
			    	_btnBgmRandom.SetHightlight(true);
			    	_btnBgm1.SetHightlight(false);
			    	_btnBgm2.SetHightlight(false);
			    	_btnBgm3.SetHightlight(false);
			    	_btnBgm4.SetHightlight(false);		    	
			    	Sys.StopBGM();
					break;
				// Each numbered case follows one pattern: BgmType n, arrow focus n, highlight on
				// button n only, and PlayBGM with PlayBgm[n-1]. For example, EVENT_SOUND_2 plays
				// PlayBgm[1].
				case EVENT_SOUND_1:
					G.CDS.BgmType = 1;				
					_arrow.SetFocus(1);
			    	_btnBgmRandom.SetHightlight(false);
			    	_btnBgm1.SetHightlight(true);
			    	_btnBgm2.SetHightlight(false);
			    	_btnBgm3.SetHightlight(false);
			    	_btnBgm4.SetHightlight(false);	
			    	Sys.PlayBGM(G.SoundID.PlayBgm[0], true);
					break;
				case EVENT_SOUND_2:
					G.CDS.BgmType = 2;					
					_arrow.SetFocus(2);
			    	_btnBgmRandom.SetHightlight(false);
			    	_btnBgm1.SetHightlight(false);
			    	_btnBgm2.SetHightlight(true);
			    	_btnBgm3.SetHightlight(false);
			    	_btnBgm4.SetHightlight(false);		    	
			    	Sys.PlayBGM(G.SoundID.PlayBgm[1], true);
					break;
				case EVENT_SOUND_3:
				{
					G.CDS.BgmType = 3;
					_arrow.SetFocus(3);
			    	_btnBgmRandom.SetHightlight(false);
			    	_btnBgm1.SetHightlight(false);
			    	_btnBgm2.SetHightlight(false);
			    	_btnBgm3.SetHightlight(true);
			    	_btnBgm4.SetHightlight(false);		    	
			    	Sys.PlayBGM(G.SoundID.PlayBgm[2], true);
					break;
				}
				case EVENT_SOUND_4:
				{
					G.CDS.BgmType = 4;				
					_arrow.SetFocus(4);
			    	_btnBgmRandom.SetHightlight(false);
			    	_btnBgm1.SetHightlight(false);
			    	_btnBgm2.SetHightlight(false);
			    	_btnBgm3.SetHightlight(false);
			    	_btnBgm4.SetHightlight(true);		    	
			    	Sys.PlayBGM(G.SoundID.PlayBgm[3], true);
					break;
				}
				case EVENT_SNDON_BUTTON:
					// Only bit 0 is flipped, with &= ~1 and |= 1, so bit 1 of SoundONOFF keeps the
					// value SoundOnOffLayer stored.
					if((G.CDS.SoundONOFF & 1) != 0)
					{
						G.CDS.SoundONOFF &= ~1;
						_btnON.SetTextFromResource(R.string.SOUND_OFF);
						
						_btnBgmRandom.SetEnable(true);
						_btnBgm1.SetEnable(true);
						_btnBgm2.SetEnable(true);
						_btnBgm3.SetEnable(true);
						_btnBgm4.SetEnable(true);
						// With BgmType 0 no PlayBGM call is made. For 1 to 4 the stored track
						// restarts; for example, type 4 plays PlayBgm[3].
						if( G.CDS.BgmType > 0)
							Sys.PlayBGM(G.SoundID.PlayBgm[G.CDS.BgmType-1], true);
						_arrow.SetFocus(G.CDS.BgmType);
					} else
					{
						G.CDS.SoundONOFF |= 1;
						_btnON.SetTextFromResource(R.string.SOUND_ON);
						
						_btnBgmRandom.SetEnable(false);
						_btnBgm1.SetEnable(false);
						_btnBgm2.SetEnable(false);
						_btnBgm3.SetEnable(false);
						_btnBgm4.SetEnable(false);
						// Focus 100 is the same value OnEnter uses when bit 0 is set, so both
						// paths leave the arrow in the same state.
						_arrow.SetFocus(100);
						Sys.StopBGM();
					}
					break;
				default:
					break;
			}		
			
			
			// Only Back sets token. All layers are removed and then the Options
			// layer is added.
			if(token != null) 
			{
				Sys.AddLayerCommand(LayerManager.CommandPopAll, null);
				Sys.AddLayerCommand(LayerManager.CommandPush, token);
			}
			return false;		
		}

		public void SetEvent() {
			SoundSelectLayer.this.AddEventReceiver(EVENT_SOUND_RANDOM, this);
			SoundSelectLayer.this.AddEventReceiver(EVENT_SOUND_1, this);
			SoundSelectLayer.this.AddEventReceiver(EVENT_SOUND_2, this);
			SoundSelectLayer.this.AddEventReceiver(EVENT_SOUND_3, this);
			SoundSelectLayer.this.AddEventReceiver(EVENT_SOUND_4, this);
			SoundSelectLayer.this.AddEventReceiver(EVENT_BACK, this);
			SoundSelectLayer.this.AddEventReceiver(EVENT_SNDON_BUTTON, this);
			SoundSelectLayer.this.AddEventReceiver(EVENT_SNDOFF_BUTTON, this);
		}
	}
}
