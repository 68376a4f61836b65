/*
 * Builds the game-over menu: a frame, a caption and five text buttons, each tied to a G.Event id,
 * plus a control object that turns those events into layer-stack commands. OnEnter hides the ad
 * banner and creates the widgets. It registers the control object before pushing G.Event.DeadEnd,
 * and that object answers the event by playing the selected girl's game-over voice. Undo, retry
 * and reset queue a pop of this layer, while the two back buttons queue a pop-all followed by a
 * push of the part-select or title layer.
 */
package evrevan.shmusume.Layers;

import android.graphics.Color;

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

//
//		ゲームオーバーレイヤ.
//		
public class DeadEndLayer extends Layer {
	public DeadEndLayer(String instance) {
		super(instance);
	}

	public void OnEnter() {
		// 広告表示設定
		G._adMobBanner.setVisible(false);

		// ボタン個数をリセット
		Button.Reset();

		// 画像キャッシュ
		BitmapCache bcache = GetBitmapCache();

		// メニューフレーム作成
		{
			// The frame lives only inside this block because nothing later refers to it. Its
			// priority 53248 is below the caption's 53249 and the buttons' 53280 and up.
			ImageLabel frame = new ImageLabel(this);
			frame.SetBitmap(bcache.Load(R.drawable.menubase1));
			frame.SetPosition(64, 64);
			frame.SetPriority(53248);
			frame.SetEvent();
		}

		// ゲームオーバー文字作成
		TextLabel dtxt = new TextLabel(this);
		dtxt.SetPosition(100, 96);
		dtxt.SetPriority(53249);
		dtxt.SetFontSize(36);
		dtxt.SetColor(Color.WHITE, Color.rgb(151, 0, 60));
		dtxt.SetAlign(TextLabel.Align.Center);
		dtxt.AddText(G._resources.getString(R.string.deadEnd));
		dtxt.SetEvent();

		// やり直しボタン作成
		TextButton undobtn = new TextButton(this);
		undobtn.SetBitmap(bcache.Load(R.drawable.btnbase_l_size));
		// All buttons share x = 100 and step 112 down the screen (180, 292, 404, 516, 628), and
		// their priorities step by 16 from 53280 to 53344.
		undobtn.SetPosition(100, 180);
		undobtn.SetPriority(53280);
		undobtn.SetTextFromResource(R.string.btnplay_undo);
		// Each button's event ID must match a case in CtrlObject.Event.
		undobtn.SetEvent(G.Event.SelectUndo);

		// リトライボタン作成
		TextButton rtrbtn = new TextButton(this);
		rtrbtn.SetBitmap(bcache.Load(R.drawable.btnbase_l_size));
		rtrbtn.SetPosition(100, 292);
		rtrbtn.SetPriority(53296);
		rtrbtn.SetTextFromResource(R.string.btnplay_retry);
		rtrbtn.SetEvent(G.Event.SelectRetry);

		// リセットボタン作成
		TextButton rstbtn = new TextButton(this);
		rstbtn.SetBitmap(bcache.Load(R.drawable.btnbase_l_size));
		rstbtn.SetPosition(100, 404);
		rstbtn.SetPriority(53312);
		rstbtn.SetTextFromResource(R.string.btnplay_reset);
		rstbtn.SetEvent(G.Event.SelectReset);
		
		// パート選択に戻るボタン作成
		TextButton slctbtn = new TextButton(this);
		slctbtn.SetBitmap(bcache.Load(R.drawable.btnbase_l_size));
		slctbtn.SetPosition(100, 516);
		slctbtn.SetPriority(53328);
		slctbtn.SetTextFromResource(R.string.btnplay_backselect);
		slctbtn.SetEvent(G.Event.SelectBackToSelect);
		
		//タイトルに戻るボタン作成
		TextButton titlebtn = new TextButton(this);
		titlebtn.SetBitmap(bcache.Load(R.drawable.btnbase_l_size));
		titlebtn.SetPosition(100, 628);
		titlebtn.SetPriority(53344);
		titlebtn.SetTextFromResource(R.string.btnplay_backtitle);
		titlebtn.SetEvent(G.Event.SelectBackToTitle);

		// コントロール
		CtrlObject ctrl = new CtrlObject(this);
		ctrl.SetEvent();

		// 共通コマンド
		Sys.PushCommonEvent(G.Event.DeadEnd, null);
		// BGM is stopped as the menu opens; the undo path below restarts it through PlayLayer.
		Sys.StopBGM();
	}

	public void OnLower() {
		return;
	}

	public void OnTop() {
		return;
	}

	public void OnExit() {
		return;
	}

	//
	// コントロールオブジェクト.
	//
	class CtrlObject extends GameObject {
		public CtrlObject(Layer instance) {
			super(instance);
		}

		public void SetEvent() {
			// These four ids and 4352 to 4354 are registered only so that Event returns false for
			// them.
			AddEventReceiver(4097, this);
			AddEventReceiver(4098, this);
			AddEventReceiver(4099, this);
			AddEventReceiver(4100, this);

			AddEventReceiver(G.Event.SelectUndo, this);
			AddEventReceiver(G.Event.SelectRetry, this);
			AddEventReceiver(G.Event.SelectReset, this);
			AddEventReceiver(G.Event.SelectBackToTitle, this);
			AddEventReceiver(G.Event.SelectBackToSelect, this);
			AddEventReceiver(G.Event.DeadEnd, this);

			AddEventReceiver(4352, this);
			AddEventReceiver(4353, this);
			AddEventReceiver(4354, this);

			return;
		}

		@Override
		public boolean Event(EventDesc evt) {
			switch (evt.eventID) {
			case 4097:
			case 4098:
			case 4099:
			case 4100: {
				return false;
			}

			case 4352:
			case 4353:
			case 4354: {
				return false;
			}

			case G.Event.SelectUndo: {
				// ボタンSEオン
				Sys.PushCommonEvent(G.Event.PlaySoundResume, null);

				// ゲームレイヤを取り消す（リトライするため、やり直し処理）
				Sys.AddLayerCommand(LayerManager.CommandPop, null);
				break;
			}
			// Retry and reset run identical code in this handler: stop BGM, then queue a pop.
			case G.Event.SelectRetry:
			case G.Event.SelectReset: {
				// ゲーム再開のためBGM停止
				Sys.StopBGM();

				// ゲームレイヤを取り消す
				Sys.AddLayerCommand(LayerManager.CommandPop, null);
				break;
			}
			case G.Event.SelectBackToSelect: {
				// パート選択レイヤに遷移
				Sys.AddLayerCommand(LayerManager.CommandPopAll, null);
				Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.PartSelect);
				break;
			}
			case G.Event.SelectBackToTitle: {
				//タイトルメニューに戻る
				Sys.AddLayerCommand(LayerManager.CommandPopAll, null);
				Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.TitleMenu);
				
				break;
			}

			case G.Event.DeadEnd: {
				// ボイス再生
				Sys.PlaySE(G.GameOverVoice[G.PDS.SelectGirl]);
				break;
			}

			default: {
				break;
			}
			}

			// Every id returns true here, including ids that only reach default, except the seven
			// ids that return false above.
			return true;
		}
	}
}
