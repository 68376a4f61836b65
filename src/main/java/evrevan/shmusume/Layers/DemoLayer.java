/*
 * Plays a scripted talk scene driven by a mode number. Each 4096 event advances the animation in
 * modeUpdate and then draws the scene. Each 4097 tap moves the talk forward through modes 1–3,
 * 11–13 and 21–25. Modes 0, 10 and 20 are slide animations of the _musumeRira portrait, and taps
 * do not skip them. draw redraws the portraits on every call but rebuilds the talk text only when
 * the mode changes, and mode 25 reveals the yes/no buttons. Yes may open the review page, while no
 * or event 4352 clears the stack and pushes the title menu.
 */
package evrevan.shmusume.Layers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import jp.co.evrevan.shmusume_g.R;

import pelreren.android.display.BitmapCache;
import pelreren.android.display.gui.TextButton;
import pelreren.android.display.gui.TextLabel;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.LayerManager;
import pelreren.core.Sys;

import evrevan.shmusume.G;
import evrevan.shmusume.Objects.NarutoBack;

//
//		デモレイヤ.
//		
public class DemoLayer extends Layer {
	TextLabel								_talkText;
	/**
	 * _mode is the scene state, _x is the horizontal position of the _musumeRira portrait, _count
	 * is the step counter for the opening slide, and _textMode is the mode whose text is currently
	 * held in _talkText.
	 */
	int										_mode, _x, _count, _textMode;
	Bitmap									_musume01,_musume02,_musume03,_musumeRira,_musumeWaku;
	TextButton								_btnYes,_btnNo;
	public DemoLayer(String instance) {
		super(instance);
	}

	/**
	 * Starts the demo: loads the portraits, builds the talk text and the hidden yes/no buttons,
	 * and plays the title BGM in a loop.
	 */
	public void OnEnter() {
		
		// 画像キャッシュ
		BitmapCache bcache = GetBitmapCache();

		_musume01 = bcache.Load(R.drawable.musume_001);
		_musume02 = bcache.Load(R.drawable.musume_002);
		_musume03 = bcache.Load(R.drawable.musume_003);
		_musumeRira = bcache.Load(R.drawable.musume_rira);
		_musumeWaku = bcache.Load(R.drawable.musume_waku);
		
		// ナルトバック作成
		NarutoBack nruto = new NarutoBack(this);
		nruto.Load(bcache);

		// トークテキスト作成
		_talkText = new TextLabel(this);
		_talkText.SetPosition(16, 734);
		_talkText.SetPriority(20480);
		_talkText.SetFontSize(G.FontSize30);
		_talkText.SetVerticalStep(36);
		_talkText.SetColor(Color.rgb(255, 68, 157), Color.WHITE);
		_talkText.SetAlign(TextLabel.Align.Left);
		_talkText.SetVisible(true);
		_talkText.SetEvent();
		
		// はいボタン作成
		_btnYes = new TextButton(this);
		_btnYes.SetBitmap(bcache.Load(R.drawable.btnbase_m_size));
		_btnYes.SetPosition(64, 808);
		_btnYes.SetPriority(53280);
		_btnYes.SetTextFromResource(R.string.btnyes);
		_btnYes.SetEvent(G.Event.SelectYes);
		// The button stays hidden until draw first handles mode 25.
		_btnYes.SetVisible(false);

		// いいえボタン作成
		_btnNo = new TextButton(this);
		_btnNo.SetBitmap(bcache.Load(R.drawable.btnbase_m_size));
		_btnNo.SetPosition(376, 808);
		_btnNo.SetPriority(53296);
		_btnNo.SetTextFromResource(R.string.btnno);
		_btnNo.SetEvent(G.Event.SelectNo);
		_btnNo.SetVisible(false);

		// コントロール
		CtrlObject ctrl = new CtrlObject(this);
		ctrl.SetEvent();

		// BGM設定
		Sys.PlayBGM(G.SoundID.BgmTitle, true);

		
	}

	public void OnLower() {
	}

	public void OnTop() {
	}

	public void OnExit() {
		// Recycles the five portraits loaded in OnEnter and clears their fields along with
		// _talkText.
		_talkText = null;
		_musume01.recycle();  _musume01 = null;
		_musume02.recycle();  _musume02 = null;
		_musume03.recycle();  _musume03 = null;
		_musumeRira.recycle();  _musumeRira = null;
		_musumeWaku.recycle();  _musumeWaku = null;
	}

	//
	// コントロールオブジェクト.
	//
	class CtrlObject extends GameObject {
		public CtrlObject(Layer instance) {
			super(instance);
			_mode = 0;
			_textMode = -1;
			// _count starts at -33 so the slide-in in mode 0 runs 33 frames; _textMode at -1 differs
			// from every mode, so the first draw fills the text.
			_count = -33;
		}

		public void SetEvent() {
			AddEventReceiver(4097, this);
			AddEventReceiver(4096, this);
			AddEventReceiver(4352, this);
			
			AddEventReceiver(G.Event.SelectYes, this);
			AddEventReceiver(G.Event.SelectNo, this);
		}

		@Override
		public boolean Event(EventDesc evt) {
			String jumplayer = null;
			
			switch (evt.eventID) {
			case 4096: {
				// The update runs before draw, so draw uses the mode and _x that were just
				// computed.
				modeUpdate();
				draw();
				return false;
			}

			case 4352: {
				jumplayer = G.LayerID.TitleMenu;
				break;
			}

			case 4097: {
				// タップで会話を進める
				switch (_mode) {
				case 1:
				case 2:
					_mode++;
					return false;
				case 3:
					_mode = 10;
					return false;
				case 11:
				case 12:
					_mode++;
					return false;
				case 13:
					_mode = 20;
					return false;
				case 21:
				case 22:
				case 23:
					_mode++;
					return false;
				// Mode 24 sets 25 and falls through to default. In mode 25 further taps change
				// nothing, and only the yes/no events act.
				case 24:
					_mode = 25;
				default:
					return false;
				}
			}
			
			case G.Event.SelectYes:
				// Yes opens the page named by R.string.reviewurl only when G.CDS.CMAppUrl is
				// non-null. An ActivityNotFoundException is caught and ignored. jumplayer stays
				// null, so the demo stays on screen in either case.
				if (G.CDS.CMAppUrl != null) {
      			  try {
      			     String url = G._resources.getString(R.string.reviewurl);
      			     Intent l_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      			     G._context.startActivity(l_intent);
                  } catch (ActivityNotFoundException e) {
                  }
				}
				break;
			case G.Event.SelectNo:
				jumplayer = G.LayerID.TitleMenu;
				break;
			}
			if (jumplayer != null) {
				Sys.AddLayerCommand(LayerManager.CommandPopAll, null);
				Sys.AddLayerCommand(LayerManager.CommandPush, jumplayer);
			}
			return false;
		}

		
		private void modeUpdate() {
			switch (_mode) {
				case 0:
					_count++;
					// Computes x = -(count²/4) with integer division. For example, count -32 gives
					// -256, -3 gives -2 and 0 gives 0, so the portrait slows into place at x = 0
					// and mode 1 begins.
					_x = 0 - (_count *_count /4);
					if (_count >= 0)
						_mode =1;
					break;
				case 10:
					// Moves right by 8 per call. Starting from x = 0, it reaches 192 (48*4) after
					// 24 calls, and then mode 11 draws the first extra portrait.
					_x+=8;
					if (_x >= 48*4)
						_mode = 11;
					break;
				case 20:
					// Moves back left by 8 per call and reaches 0 from 192 after 24 calls. The <=
					// test also ends the slide if _x passes below zero.
					_x-=8;
					if (_x <= 0)
						_mode = 21;
					break;
			}
		}

		private void draw() {
			Sys.AddDrawBitmap(16384, _musumeRira, _x, 88);

			//		メニューフレーム描画
			Sys.AddDrawBitmap(8192, _musumeWaku, 0, 726);
			
			switch (_mode) {
				// Modes 11 to 13 each draw one of three portraits at the fixed point 128, 48. All
				// other modes draw only _musumeRira and the frame.
				case 11:
					Sys.AddDrawBitmap(12288, _musume01, 128, 48);
					break;
				case 12:
					Sys.AddDrawBitmap(12288, _musume02, 128, 48);
					break;
				case 13:
					Sys.AddDrawBitmap(12288, _musume03, 128, 48);
					break;
			}

			// テキスト更新
			if (_textMode != _mode) {
				_talkText.ClearText();
				switch (_mode) {
				case 1:// デモ１
					_talkText.AddTextRes(R.string.demo01_1);
					_talkText.AddTextRes(R.string.demo01_2);
					_talkText.AddTextRes(R.string.demo01_3);
					_talkText.AddTextRes(R.string.demo01_4);
					break;
					
				case 2:// デモ２
					_talkText.AddTextRes(R.string.demo02_1);
					_talkText.AddTextRes(R.string.demo02_2);
					_talkText.AddTextRes(R.string.demo02_3);
					_talkText.AddTextRes(R.string.demo02_4);
					break;
				case 3:// デモ３
					_talkText.AddTextRes(R.string.demo03_1);
					_talkText.AddTextRes(R.string.demo03_2);
					_talkText.AddTextRes(R.string.demo03_3);
					_talkText.AddTextRes(R.string.demo03_4);
					break;

				case 11:// デモ４
					_talkText.AddTextRes(R.string.demo04_1);
					_talkText.AddTextRes(R.string.demo04_2);
					_talkText.AddTextRes(R.string.demo04_3);
					_talkText.AddTextRes(R.string.demo04_4);
					break;
				case 12:// デモ５
					_talkText.AddTextRes(R.string.demo05_1);
					_talkText.AddTextRes(R.string.demo05_2);
					_talkText.AddTextRes(R.string.demo05_3);
					_talkText.AddTextRes(R.string.demo05_4);
					break;
				case 13:// デモ６
					_talkText.AddTextRes(R.string.demo06_1);
					_talkText.AddTextRes(R.string.demo06_2);
					_talkText.AddTextRes(R.string.demo06_3);
					_talkText.AddTextRes(R.string.demo06_4);
					break;

				case 21:// デモ７
					_talkText.AddTextRes(R.string.demo07_1);
					_talkText.AddTextRes(R.string.demo07_2);
					_talkText.AddTextRes(R.string.demo07_3);
					_talkText.AddTextRes(R.string.demo07_4);
					break;
				case 22:// デモ８
					_talkText.AddTextRes(R.string.demo08_1);
					_talkText.AddTextRes(R.string.demo08_2);
					_talkText.AddTextRes(R.string.demo08_3);
					_talkText.AddTextRes(R.string.demo08_4);
					break;
				case 23:// デモ９
					_talkText.AddTextRes(R.string.demo09_1);
					_talkText.AddTextRes(R.string.demo09_2);
					_talkText.AddTextRes(R.string.demo09_3);
					_talkText.AddTextRes(R.string.demo09_4);
					break;
				case 24:// デモ１０
					_talkText.AddTextRes(R.string.demo10_1);
					_talkText.AddTextRes(R.string.demo10_2);
					_talkText.AddTextRes(R.string.demo10_3);
					_talkText.AddTextRes(R.string.demo10_4);
					break;
				case 25:// デモ１１
					_talkText.AddTextRes(R.string.demo11_1);
					_talkText.AddTextRes(R.string.demo11_2);
					_talkText.AddTextRes(R.string.demo11_3);
					_talkText.AddTextRes(R.string.demo11_4);
					
					// はい・いいえボタン表示
					_btnYes.SetVisible(true);
					_btnNo.SetVisible(true);
					break;
				}
				// Storing the mode keeps the text from being cleared and re-added on every draw.
				_textMode = _mode;
			}
		}
	}
}
