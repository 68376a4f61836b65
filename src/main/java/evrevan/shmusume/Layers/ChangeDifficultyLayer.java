/*
 * Lets the player pick the difficulty, stored in G.SDS.Difficulty as 1 for easy, 2 for normal and
 * 3 for hard. On entry the layer records the current value, builds the three buttons and a pointer
 * arrow, and marks the current choice. Each press writes the new value at once and moves the arrow
 * and the highlight. Saving happens only when the player leaves with Back and the value differs
 * from the one recorded on entry. The stack is then replaced by the options layer.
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

public class ChangeDifficultyLayer extends Layer {

	RightArrow _arrow;
	TextButton _bntEasy;
	TextButton _btnNormal;
	TextButton _btnHard;

    /**
     * Taken in OnEnter. It is compared with the current value when leaving, to avoid a needless
     * save.
     */
    private int mPrevDifficulty;

	public ChangeDifficultyLayer(String layerID) {
		super(layerID);
	}

	@Override
	public void OnEnter() {
		G._adMobBanner.setVisible(true);

        mPrevDifficulty = G.SDS.Difficulty;

        // ボタン重複防止
		Button.Reset();

		BitmapCache bitmapCache = GetBitmapCache();

		ImageLabel imgCaption = new ImageLabel(this);
		imgCaption.SetBitmap(bitmapCache.Load(R.drawable.caption));
		imgCaption.SetPosition(100, 42);
		imgCaption.SetPriority(33008);
		imgCaption.SetCaption(G._resources.getString(R.string.btnoption_mode));
		imgCaption.SetEvent();

		_bntEasy = new TextButton(this);
		_bntEasy.SetBitmap(bitmapCache.Load(R.drawable.btnbase_l_size));
		_bntEasy.SetPosition(100, 170);
		_bntEasy.SetPriority(32784);
		_bntEasy.SetTextFromResource(R.string.btndef_easy);
		_bntEasy.SetEvent(G.Event.SelectEasy);

		_btnNormal = new TextButton(this);
		_btnNormal.SetBitmap(bitmapCache.Load(R.drawable.btnbase_l_size));
		_btnNormal.SetPosition(100, 300);
		_btnNormal.SetPriority(32800);
		_btnNormal.SetTextFromResource(R.string.btndef_normal);
		_btnNormal.SetEvent(G.Event.SelectNormal);

		_btnHard = new TextButton(this);
		_btnHard.SetBitmap(bitmapCache.Load(R.drawable.btnbase_l_size));
		_btnHard.SetPosition(100, 430);
		_btnHard.SetPriority(32816);
		_btnHard.SetTextFromResource(R.string.btndef_hard);
		_btnHard.SetEvent(G.Event.SelectHard);

		// 戻るボタン
		Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.BackButton);

        // なると背景
        NarutoBack narutoImg = new NarutoBack(this);
        narutoImg.Load(bitmapCache);

		_arrow = new RightArrow(this, 0);
		_arrow.LoadBitmap(bitmapCache);
		// The arrow index is the difficulty minus 1, so normal (2) points at index 1, which is the
		// second button. The selection handlers use the same mapping.
		_arrow.SetFocus(G.SDS.Difficulty-1);
		_arrow.SetEvent();

		// A difficulty outside 1 to 3 highlights no button.
		switch (G.SDS.Difficulty) {
		case 1:
			_bntEasy.SetHightlight(true);
			break;
		case 2:
			_btnNormal.SetHightlight(true);
			break;
		case 3:
			_btnHard.SetHightlight(true);
			break;
		}

		CtrlObject ctrl = new CtrlObject(this);
		ctrl.SetEvent();

		Sys.PushCommonEvent(G.Event.NarutoOff, null);
	}

	@Override
	public void OnLower() {

	}

	@Override
	public void OnTop() {

	}

	/**
	 * Drops the widget references made in OnEnter. The next entry creates them again.
	 */
	@Override
	public void OnExit() {
		_arrow = null;
		_bntEasy = null;
		_btnNormal = null;
		_btnHard = null;
	}

	class CtrlObject extends GameObject {
		
		public CtrlObject(Layer parent) {
			super(parent);
		}
		
		public void SetEvent() {
			AddEventReceiver(G.Event.SelectEasy, this);
			AddEventReceiver(G.Event.SelectNormal, this);
			AddEventReceiver(G.Event.SelectHard, this);
			AddEventReceiver(G.Event.SelectBack, this);
		}

		@Override
		public boolean Event(EventDesc e) {
			String toLayerID = null;
			switch (e.eventID) {
			case G.Event.SelectBack:
				// 戻る
				toLayerID = G.LayerID.Options;
				break;
			// Each case sets exactly one highlight on and the other two off, so only one button is
			// ever marked.
			case G.Event.SelectEasy:
				// イージー
				G.SDS.Difficulty = 1;
				_arrow.SetFocus(0);
				_bntEasy.SetHightlight(true);
				_btnNormal.SetHightlight(false);
				_btnHard.SetHightlight(false);
				break;
			case G.Event.SelectNormal:
				// ノーマル
				G.SDS.Difficulty = 2;
				_arrow.SetFocus(1);
				_bntEasy.SetHightlight(false);
				_btnNormal.SetHightlight(true);
				_btnHard.SetHightlight(false);
				break;
			case G.Event.SelectHard:
				// ハード
				G.SDS.Difficulty = 3;
				_arrow.SetFocus(2);
				_bntEasy.SetHightlight(false);
				_btnNormal.SetHightlight(false);
				_btnHard.SetHightlight(true);
				break;				
			}
			
			// Only Back sets a target. Example: enter with 2, press Hard, then Normal, then Back.
			// The value is 2 again, so nothing is saved. Entering with 2 and leaving with 3 calls
			// G.saveSDS before the stack is replaced.
			if(toLayerID != null)
			{
                // 難易度をセーブする
                if (mPrevDifficulty != G.SDS.Difficulty) G.saveSDS();

				Sys.AddLayerCommand(LayerManager.CommandPopAll, null);
				Sys.AddLayerCommand(LayerManager.CommandPush, toLayerID);
			}
			
			return true;
		}

	}

}
