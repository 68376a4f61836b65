/*
 * Shows the difficulty menu: a caption and three buttons whose events set G.SDS.Difficulty to 1, 2
 * or 3 and then switch to the character-select layer. OnEnter also queues a push of the
 * back-button layer and sends NarutoOff. The control object additionally listens for
 * G.Event.SelectBack, which leads to the title menu. Each handled choice queues a pop-all followed
 * by a push of its target layer, and any other event leaves jumplayer null so no switch is queued.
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

//
//		難易度選択.
//		
public class DifficultyLayer extends Layer {
	public DifficultyLayer(String instance) {
		super(instance);
	}

	public void OnEnter() {
		// 広告表示設定
		G._adMobBanner.setVisible(false);

		// ボタン個数をリセット
		Button.Reset();

		// 画像キャッシュ
		BitmapCache bcache = GetBitmapCache();

		// キャプション作成
		ImageLabel cptn = new ImageLabel(this);
		cptn.SetBitmap(bcache.Load(R.drawable.caption));
		cptn.SetPosition(100, 42);
		cptn.SetPriority(33008);
		cptn.SetCaption(G._resources
				.getString(R.string.btnoption_mode));
		cptn.SetEvent();

		// 難易度ボタン作成 - かんたんモード
		TextButton btn = new TextButton(this);
		// One variable is reused for all three buttons, since each button keeps its own event id
		// and no later code needs the reference. The buttons step 160 in y (240, 400, 560), and
		// their priorities step by 16 from 32784.
		btn.SetBitmap(bcache.Load(R.drawable.btnbase_l_size));
		btn.SetPosition(100, 240);
		btn.SetPriority(32784);
		btn.SetTextFromResource(R.string.btndef_easy);
		btn.SetEvent(G.Event.SelectEasy);

		// 難易度ボタン作成 - ふつうモード
		btn = new TextButton(this);
		btn.SetBitmap(bcache.Load(R.drawable.btnbase_l_size));
		btn.SetPosition(100, 400);
		btn.SetPriority(32800);
		btn.SetTextFromResource(R.string.btndef_normal);
		btn.SetEvent(G.Event.SelectNormal);
		
		// 難易度ボタン作成 - むずかしいモード
		btn = new TextButton(this);
		btn.SetBitmap(bcache.Load(R.drawable.btnbase_l_size));
		btn.SetPosition(100, 560);
		btn.SetPriority(32816);
		btn.SetTextFromResource(R.string.btndef_hard);
		btn.SetEvent(G.Event.SelectHard);

		// ナルトバック作成
		NarutoBack nruto = new NarutoBack(this);
		nruto.Load(bcache);

		// 戻るボタンレイヤ作成
		Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.BackButton);

		// コントロール
		CtrlObject ctrl = new CtrlObject(this);
		ctrl.SetEvent();

		// 共通コマンド
		Sys.PushCommonEvent(G.Event.NarutoOff, null);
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
			AddEventReceiver(G.Event.SelectEasy, this);
			AddEventReceiver(G.Event.SelectNormal, this);
			AddEventReceiver(G.Event.SelectHard, this);

			AddEventReceiver(G.Event.SelectBack, this);

			return;
		}

		@Override
		public boolean Event(EventDesc evt) {
			String jumplayer = null;
			switch (evt.eventID) {
			case G.Event.SelectEasy: {
				// The difficulty is stored before the layer commands are queued, so the value is
				// already set when the switch is issued.
				G.SDS.Difficulty = 1;
				jumplayer = G.LayerID.CharSelect;
				break;
			}
			case G.Event.SelectNormal: {
				G.SDS.Difficulty = 2;
				jumplayer = G.LayerID.CharSelect;
				break;
			}
			
			case G.Event.SelectHard: {
					G.SDS.Difficulty = 3;
					jumplayer = G.LayerID.CharSelect;
					break;
				}

			case G.Event.SelectBack: {
				jumplayer = G.LayerID.TitleMenu;
				break;
			}
			}

			// レイヤ遷移
			if (jumplayer != null) {
				// Pop all and then push switch to the chosen layer; no switch happens when
				// jumplayer stays null.
				Sys.AddLayerCommand(LayerManager.CommandPopAll, null);
				Sys.AddLayerCommand(LayerManager.CommandPush, jumplayer);
			}

			// Returns true for every id, whether or not a case matched.
			return true;
		}
	}
}
