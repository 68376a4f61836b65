/*
 * Asks whether to resume an interrupted game, with a message, Yes and No buttons and a background.
 * A nested CtrlObject receives the two button events: Yes clears every layer and pushes GamePlay,
 * while No first clears G.PDS.ResumeFlag and then clears every layer and pushes CharSelect.
 */
package evrevan.shmusume.Layers;

import android.graphics.Color;

import jp.co.evrevan.shmusume_g.R;

import pelreren.android.display.BitmapCache;
import pelreren.android.display.gui.Button;
import pelreren.android.display.gui.TextButton;
import pelreren.android.display.gui.TextLabel;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.LayerManager;
import pelreren.core.Sys;

import evrevan.shmusume.G;
import evrevan.shmusume.Objects.NarutoBack;

public class ResumeConfirm extends Layer{
	
	public ResumeConfirm(String id) {
		super(id);
	}

	@Override
	public void OnEnter() {
		// Reset before any buttons are created for this layer, so the new Yes/No buttons start
		// from a fresh Button state.
		Button.Reset();
		BitmapCache cache = GetBitmapCache();
		
		
		// メッセージ
		TextLabel conf = new TextLabel(this);
		conf.SetPosition(32, 256);
		conf.SetPriority(53248);
		conf.SetFontSize(G.FontSize36);
		conf.SetVerticalStep(40);
		conf.SetColor(Color.BLACK, Color.WHITE);
		conf.SetAlign(TextLabel.Align.Center);
		conf.AddText(G._resources.getString(R.string.confText_3));
		conf.AddText(G._resources.getString(R.string.confText_4));
		conf.SetEvent();
		
		// はいボタン
		TextButton btnY = new TextButton(this);
		btnY.SetBitmap(cache.Load(R.drawable.btnbase_m_size));
		btnY.SetPosition(64, 508);
		btnY.SetPriority(53264);
		btnY.SetTextFromResource(R.string.btnyes);
		btnY.SetEvent(G.Event.SelectYes);
		
		// いいえボタン
		TextButton btnN = new TextButton(this);
		btnN.SetBitmap(cache.Load(R.drawable.btnbase_m_size));
		
		btnN.SetPosition(376, 508);
		btnN.SetPriority(53280);
		btnN.SetTextFromResource(R.string.btnno);
		btnN.SetEvent(G.Event.SelectNo);
		
		// 背景
		NarutoBack back = new NarutoBack(this);
		back.Load(cache);
		back.SetPriority(53248);
		
		//イベント受信
		CtrlObject ctrl = new CtrlObject(this);
		ctrl.SetEvent();
		
	}

	@Override
	public void OnLower() {

	}

	@Override
	public void OnTop() {

	}

	@Override
	public void OnExit() {

	}
	
	class CtrlObject extends GameObject{
		
		public CtrlObject(Layer parent) {
			super(parent);
		}

		@Override
		public boolean Event(EventDesc event) {
			switch(event.eventID){
			case G.Event.SelectYes:	// はい: 中断データから再開
				// Pop-all is queued before the push so the stack is emptied first and the pushed
				// layer ends up alone on it.
				Sys.AddLayerCommand(LayerManager.CommandPopAll, null);
				Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.GamePlay);
				break;
			
			case G.Event.SelectNo:	// いいえ: 再開せずキャラ選択へ
				// Only this branch clears the flag; on Yes it stays set so GamePlay can resume
				// from the saved data.
				G.PDS.ResumeFlag = false;
				Sys.AddLayerCommand(LayerManager.CommandPopAll, null);
				Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.CharSelect);
			
				break;
			default:
				break;
			}
			return true;
		}
		
		/**
		 * Must be called after construction, otherwise the layer never routes SelectYes or
		 * SelectNo to this object and the buttons do nothing.
		 */
		public void SetEvent(){
			ResumeConfirm.this.AddEventReceiver(G.Event.SelectYes, this);
			ResumeConfirm.this.AddEventReceiver(G.Event.SelectNo, this);
	
		}
	}



}
