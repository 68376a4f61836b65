/*
 * Builds the options menu: a caption, five text buttons each bound to its own event, the
 * background, and the back-button layer. The inner control object maps each button event to a
 * layer change, queued as pop-all then push, so the chosen screen replaces the menu instead of
 * stacking on it. A private StartLayer event addressed to this layer starts the title music once
 * the receivers are registered, and NarutoOff is broadcast.
 */
package evrevan.shmusume.Layers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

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

/**
 * Optionsレイヤー
 */
public class OptionsLayer extends Layer{
	
	public OptionsLayer(String id){
		super(id);
	}

	@Override public void OnEnter() {
		
		//補完用バナー表示
		G._adMobBanner.setVisible(true);
		
		BitmapCache bcache=GetBitmapCache();
		Button.Reset();
		
		//キャプション
		ImageLabel caption=new ImageLabel(this);
		caption.SetBitmap(bcache.Load(R.drawable.caption));
		caption.SetPosition(100,42);
		caption.SetPriority(33008);
		caption.SetCaption(G._resources.getString(R.string.btntitle_options));
		caption.SetEvent();
		
		//牌選択ボタン
		TextButton btnPaiSelect=new TextButton(this);
		btnPaiSelect.SetBitmap(bcache.Load(R.drawable.btnbase_l_size));
		// All buttons sit at x 100, stacked 110 units apart from y 170 to 610, each with its own
		// priority value rising by 16 from 32768.
		btnPaiSelect.SetPosition(100,170);
		btnPaiSelect.SetPriority(32768);
		btnPaiSelect.SetTextFromResource(R.string.btnoption_pai);
		btnPaiSelect.SetEvent(G.Event.OptionPai);
		
		//サウンド選択ボタン
		TextButton btnSound=new TextButton(this);
		btnSound.SetBitmap(bcache.Load(R.drawable.btnbase_l_size));
		btnSound.SetPosition(100,280);
		btnSound.SetPriority(32784);
		btnSound.SetTextFromResource(R.string.btnoption_sound);
		btnSound.SetEvent(G.Event.OptionSound);
		
		//難易度選択ボタン
		TextButton btnDifficulty=new TextButton(this);
		btnDifficulty.SetBitmap(bcache.Load(R.drawable.btnbase_l_size));
		btnDifficulty.SetPosition(100,390);
		btnDifficulty.SetPriority(32800);
		btnDifficulty.SetTextFromResource(R.string.btnoption_mode);
		btnDifficulty.SetEvent(G.Event.OptionDifficulty);
		
		//クレジットボタン
		TextButton btnCredit=new TextButton(this);
		btnCredit.SetBitmap(bcache.Load(R.drawable.btnbase_l_size));
		btnCredit.SetPosition(100,500);
		btnCredit.SetPriority(32816);
		btnCredit.SetTextFromResource(R.string.btnoption_credit);
		btnCredit.SetEvent(G.Event.OptionCredit);
		
		//サイトボタン
		TextButton btnSite=new TextButton(this);
		btnSite.SetBitmap(bcache.Load(R.drawable.btnbase_l_size));
		btnSite.SetPosition(100,610);
		btnSite.SetPriority(32832);
		btnSite.SetTextFromResource(R.string.btnoption_site);
		btnSite.SetEvent(G.Event.OptionWeb);
		
		//背景
		NarutoBack naruto=new NarutoBack(this);
		naruto.Load(bcache);
		
		//戻るボタンを出力
		Sys.AddLayerCommand(LayerManager.CommandPush,G.LayerID.BackButton);
		
		//操作オブジェクトをセットする
		CtrlObject ctrl=new CtrlObject(this);
		ctrl.SetEvent();
		
		// Addressed to this layer's own ID and sent after ctrl.SetEvent, so the StartLayer
		// receiver is already in place.
		Sys.PushPrivateEvent(G.Event.StartLayer,null,null,GetID());
		Sys.PushCommonEvent(G.Event.NarutoOff,null);
	}
	
	@Override public void OnLower() {}
	@Override public void OnTop() {}
	@Override public void OnExit() {}
	
	class CtrlObject extends GameObject{
	
		public CtrlObject(Layer layer) {
			super(layer);
		}  
		
		public void SetEvent(){
			OptionsLayer.this.AddEventReceiver(G.Event.OptionPai, this);
			OptionsLayer.this.AddEventReceiver(G.Event.OptionSound, this);
			OptionsLayer.this.AddEventReceiver(G.Event.OptionDifficulty, this);
			OptionsLayer.this.AddEventReceiver(G.Event.OptionCredit, this);
			OptionsLayer.this.AddEventReceiver(G.Event.OptionWeb, this);
			OptionsLayer.this.AddEventReceiver(G.Event.SelectBack, this);
			OptionsLayer.this.AddEventReceiver(G.Event.StartLayer, this);
		}
		/**
		 * Every handled event ends in the same pattern: pop-all followed by push, so the target
		 * becomes the only screen rather than sitting above the options menu. False is returned
		 * for every event.
		 */
		@Override public boolean Event(EventDesc event) {

			switch(event.eventID){
			case G.Event.SelectBack:
				Sys.AddLayerCommand(LayerManager.CommandPopAll,null);
				Sys.AddLayerCommand(LayerManager.CommandPush,G.LayerID.TitleMenu);
				break;
			case G.Event.OptionPai:
				//牌選択
				Sys.AddLayerCommand(LayerManager.CommandPopAll,null);
				Sys.AddLayerCommand(LayerManager.CommandPush,G.LayerID.OptPaiSelect);
				break;
			case G.Event.OptionSound:
				//サウンド選択
				Sys.AddLayerCommand(LayerManager.CommandPopAll,null);
				Sys.AddLayerCommand(LayerManager.CommandPush,G.LayerID.OptBgmSelect);
				break;
			case G.Event.OptionDifficulty:
				//難易度選択
				Sys.AddLayerCommand(LayerManager.CommandPopAll,null);
				Sys.AddLayerCommand(LayerManager.CommandPush,G.LayerID.ChangeDiff);
				break;
			case G.Event.OptionCredit:
				//クレジット
				Sys.AddLayerCommand(LayerManager.CommandPopAll,null);
				Sys.AddLayerCommand(LayerManager.CommandPush,G.LayerID.Credits);
				
				// Pushed after Credits, so on the fresh stack the staff roll layer ends up above
				// the credits layer.
				Sys.AddLayerCommand(LayerManager.CommandPush,G.LayerID.StaffRoll);
				break;
			case G.Event.OptionWeb:
				//対象サイト
				if(G.CDS.CMSiteUrl!=null){
					try {
						Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse(G.CDS.CMSiteUrl));
						G._context.startActivity(i);
					} catch (ActivityNotFoundException e) {
					}
				}
				break;
			case G.Event.StartLayer:
				//BGMの再生
				Sys.PlayBGM(G.SoundID.BgmTitle,true);
				break;
			}
			
			return false;
		}
	}
}
