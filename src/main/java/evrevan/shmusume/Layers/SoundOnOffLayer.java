/*
 * Shows a sound ON/OFF choice screen with a checkbox. OnEnter reloads the saved settings, builds
 * the labels and buttons, and registers one CtrlObject that handles every event the layer
 * receives. Pressing ON or OFF writes G.CDS.SoundONOFF, disables the other button and starts a
 * countdown driven by event 4096. After eight such events the settings are saved, all layers are
 * popped and LogoDisp is pushed. Bit 0 of SoundONOFF holds the choice (0 or 1), and bit 1 is set
 * when the checkbox was ticked. A loaded value that already has bit 1 set sends the layer on to
 * LogoDisp at the first event CtrlObject receives.
 */
package evrevan.shmusume.Layers;

import android.graphics.Color;
import android.graphics.Rect;

import jp.co.evrevan.shmusume_g.R;

import pelreren.android.display.BitmapCache;
import pelreren.android.display.gui.Button;
import pelreren.android.display.gui.ImageLabel;
import pelreren.android.display.gui.TextButton;
import pelreren.android.display.gui.TextLabel;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.LayerManager;
import pelreren.core.Sys;

import evrevan.shmusume.G;

public class SoundOnOffLayer extends Layer {
	
	public SoundOnOffLayer(String name) {
		super(name);
	}

	@Override
	public void OnEnter() {
		G._adMobBanner.setVisible(false);
		// Reloaded before any widget or CtrlObject exists, so the bit 1 test at the top of
		// CtrlObject.Event works on the stored settings.
		G.loadCDS();
		BitmapCache	cache = GetBitmapCache();
		
		// 説明のウインドウを作成
		_window = new ImageLabel(this);		
		_window.SetBitmap(cache.Load(R.drawable.dot));
		_window.SetPosition(315, 448);
		_window.SetPriority(32784);
		_window.SetEvent();
		
		Button.Reset();
		
		_topText = new TextLabel(this);
		_topText.SetPosition(240, 380);
		_topText.SetPriority(32800);
		_topText.SetFontSize(G.FontSize32);
		_topText.SetVerticalStep(42);
		_topText.SetColor(0xFFFF0074,0xFFFFFFFF);
		_topText.SetAlign(TextLabel.Align.Center);		
		_topText.AddTextRes(R.string.SOUND_TOP1);
		_topText.SetEvent();
		
		// サウンドON/OFFボタン
		_btnON = new TextButton(this);
		_btnON.SetBitmap(cache.Load(R.drawable.btnbase_p_color));
		_btnON.SetPosition(160, 433);
		_btnON.SetPriority(32816);
		_btnON.SetFontSize(G.FontSize24);
		_btnON.SetColor(Color.rgb(255, 0, 116), Color.WHITE, Color.rgb(255, 225, 231));
		_btnON.SetTextFromResource(R.string.SOUND_BUTTON_ON);
		_btnON.SetEvent(SND_BTN_ON);

		_btnOFF = new TextButton(this);
		_btnOFF.SetBitmap(cache.Load(R.drawable.btnbase_p_color));
		_btnOFF.SetPosition(340, 433);
		_btnOFF.SetPriority(32832);
		_btnOFF.SetFontSize(G.FontSize24);
		_btnOFF.SetColor(Color.rgb(255, 0, 116), Color.WHITE, Color.rgb(255, 225, 231));
		_btnOFF.SetTextFromResource(R.string.SOUND_BUTTON_OFF);
		_btnOFF.SetEvent(SND_BTN_OFF);
		
		// チェックボックス
		_btnCheck = new Button(this);
		// Both checkbox buttons get the same position and send SND_CHECK. Only _btnChecked's
		// visibility ever changes, so the ticked image shows exactly while bCheck is true.
		_btnCheck.SetBitmap(cache.Load(R.drawable.checkbox), 34, 34);
		_btnCheck.SetPosition(106, 506);
		_btnCheck.SetPriority(32848);
		_btnCheck.SetEvent(SND_CHECK);
			
		// チェック済みの表示（押した場合も同じイベントを送る）
		_btnChecked = new Button(this);
		_btnChecked.SetBitmap(cache.Load(R.drawable.checkedbox), 34, 34);
		_btnChecked.SetPosition(106, 506);
		_btnChecked.SetPriority(32864);
		_btnChecked.SetEvent(SND_CHECK);
		// Hidden at start to match bCheck, which the CtrlObject constructor resets to false on
		// every OnEnter.
		_btnChecked.SetVisible(false);

		
		_toiText = new TextLabel(this);
		_toiText.SetPosition(143, 504);
		_toiText.SetPriority(32880);
		_toiText.SetFontSize(G.FontSize24);
		_toiText.SetVerticalStep(42);
		_toiText.SetColor(0xFFFF0074,0xFFFFFFFF);
		_toiText.SetAlign(TextLabel.Align.Left);		
		_toiText.AddTextRes(R.string.SOUND_TOI1);		
		_toiText.SetEvent();
		// コントロール用オブジェクト
		CtrlObject ctrl = new CtrlObject(this);
		ctrl.SetEvent();
		
		G.CheckFontSize();
		// CtrlObject is registered for SND_BGM just above, and its handler answers this push by
		// looping G.SoundID.SeSilence.
		Sys.PushCommonEvent(SND_BGM, null);
	}

	@Override
	public void OnLower() {
	}

	@Override
	public void OnTop() {
	}

	@Override
	public void OnExit() {
		_window 	= null;
		_topText	= null;

		_btnON		= null;
		_btnOFF		= null;
		_btnCheck	= null;
		_btnChecked	= null;
		_toiText	= null;		
	}

	static final int	SND_BTN_ON 	= G.Event.SoundON;
	static final int	SND_BTN_OFF	= G.Event.SoundOFF;
	static final int	SND_CHECK	= G.Event.CHECK;
	static final int	SND_BGM		= G.Event.SoundONOFFstart;
	
	TextLabel		_topText;
	ImageLabel		_window;
	TextButton		_btnON;
	TextButton		_btnOFF;
	Button			_btnCheck;
	Button			_btnChecked;
	TextLabel		_toiText;
	
	/**
	 * Checkbox state shared with CtrlObject. If it is true when the countdown finishes, bit 1 of
	 * G.CDS.SoundONOFF is set before saving.
	 */
	boolean	bCheck;	
	class CtrlObject extends GameObject {

		public CtrlObject(Layer layer) {
			super(layer);
			bCheck = false;		
			_rect = new Rect(0, 0, 640, 960);
		}
		public void SetEvent() {
			SoundOnOffLayer.this.AddEventReceiver(SND_BTN_ON, this);
			SoundOnOffLayer.this.AddEventReceiver(SND_BTN_OFF, this);
			SoundOnOffLayer.this.AddEventReceiver(SND_CHECK, this);
			SoundOnOffLayer.this.AddEventReceiver(SND_BGM, this);
			SoundOnOffLayer.this.AddEventReceiver(4096, this);
		}
		/**
		 * _count grows by _addCount on each 4096 event. _addCount stays 0 until ON or OFF is
		 * pressed, so the countdown cannot start before a choice is made.
		 */
		int				_count = 0;
		int				_addCount = 0;
		Rect			_rect;
		@Override
		public boolean Event(EventDesc desc) {
			// 以前「次回から表示しない」が選ばれていればロゴ表示へ進む
			if( (G.CDS.SoundONOFF & 2) != 0) {
				// This test runs before the switch for every received event ID, and the switch
				// below still runs afterwards.
				Sys.AddFillRect(33280, _rect, 0xFFFFFFFF);
				G.saveCDS();
				Sys.AddLayerCommand(LayerManager.CommandPopAll, null);
				Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.LogoDisp);		
			}
			switch (desc.eventID)
			{
				case 4096:
					Sys.AddFillRect(32768, _rect, 0xFFFFFFFF);
					_count +=_addCount;					
					// Example: after ON is pressed, _count becomes 1, 2, ... on successive 4096
					// events, and the exit runs on the eighth, when _count reaches 8.
					if(_count > 7) {
						Sys.AddFillRect(33280, _rect, 0xFFFFFFFF);
						if(bCheck) {
							G.CDS.SoundONOFF |= 2;
						}
						G.saveCDS();
						Sys.AddLayerCommand(LayerManager.CommandPopAll, null);
						Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.LogoDisp);					
					}
					break;
				case SND_CHECK:
				{
					// The checkbox is locked once _count has left 0, so the tick that is saved
					// cannot change during the countdown.
					if(_count == 0) {
						if(bCheck) {
							bCheck = false;
						} else {
							bCheck = true;
						}
						_btnChecked.SetVisible(bCheck);
					}
					break;
				}
				case SND_BGM:
					Sys.PlayBGM(G.SoundID.SeSilence, true);
					break;
				case SND_BTN_ON:
					// Assigning the whole value clears bit 1, so a tick can only come from bCheck
					// when the countdown ends.
					G.CDS.SoundONOFF = 0;
					_btnOFF.SetEnable(false);
					_addCount = 1;
					break;
				case SND_BTN_OFF:
					G.CDS.SoundONOFF = 1;
					_btnON.SetEnable(false);
					_addCount = 1;
					break;
				default:
					break;
			}			
			return false;
		}
		
	}
	

}
