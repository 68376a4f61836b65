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
		btnPaiSelect.SetPosition(100,170);
		btnPaiSelect.SetPriority(32768);
		btnPaiSelect.SetTextFromResource(R.string.btnoption_pai);
		btnPaiSelect.SetEvent(34603008);
		
		//サウンド選択ボタン
		TextButton btnSound=new TextButton(this);
		btnSound.SetBitmap(bcache.Load(R.drawable.btnbase_l_size));
		btnSound.SetPosition(100,280);
		btnSound.SetPriority(32784);
		btnSound.SetTextFromResource(R.string.btnoption_sound);
		btnSound.SetEvent(34603009);
		
		//難易度選択ボタン
		TextButton btnDifficulty=new TextButton(this);
		btnDifficulty.SetBitmap(bcache.Load(R.drawable.btnbase_l_size));
		btnDifficulty.SetPosition(100,390);
		btnDifficulty.SetPriority(32800);
		btnDifficulty.SetTextFromResource(R.string.btnoption_mode);
		btnDifficulty.SetEvent(34603010);
		
		//クレジットボタン
		TextButton btnCredit=new TextButton(this);
		btnCredit.SetBitmap(bcache.Load(R.drawable.btnbase_l_size));
		btnCredit.SetPosition(100,500);
		btnCredit.SetPriority(32816);
		btnCredit.SetTextFromResource(R.string.btnoption_credit);
		btnCredit.SetEvent(34603011);
		
		//サイトボタン
		TextButton btnSite=new TextButton(this);
		btnSite.SetBitmap(bcache.Load(R.drawable.btnbase_l_size));
		btnSite.SetPosition(100,610);
		btnSite.SetPriority(32832);
		btnSite.SetTextFromResource(R.string.btnoption_site);
		btnSite.SetEvent(34603012);
		
		//背景
		NarutoBack naruto=new NarutoBack(this);
		naruto.Load(bcache);
		
		//戻るボタンを出力
		Sys.AddLayerCommand(0,"BackButton");
		
		//操作オブジェクトをセットする
		CtrlObject ctrl=new CtrlObject(this);
		ctrl.SetEvent();
		
		Sys.PushPrivateEvent(536870912,null,null,GetID());
		Sys.PushCommonEvent(40894480,null);
	}
	
	@Override public void OnLower() {}
	@Override public void OnTop() {}
	@Override public void OnExit() {}
	
	class CtrlObject extends GameObject{
	
		public CtrlObject(Layer layer) {
			super(layer);
		}  
		
		public void SetEvent(){
			OptionsLayer.this.AddEventReceiver(34603008, this);
			OptionsLayer.this.AddEventReceiver(34603009, this);
			OptionsLayer.this.AddEventReceiver(34603010, this);
			OptionsLayer.this.AddEventReceiver(34603011, this);
			OptionsLayer.this.AddEventReceiver(34603012, this);
			OptionsLayer.this.AddEventReceiver(33619712, this);
			OptionsLayer.this.AddEventReceiver(536870912, this);
		}
		@Override public boolean Event(EventDesc event) {

			switch(event.eventID){
			case 33619712:
				Sys.AddLayerCommand(2,null);
				Sys.AddLayerCommand(0,"TitelMenu");
				break;
			case 34603008:
				//牌選択
				Sys.AddLayerCommand(2,null);
				Sys.AddLayerCommand(0,"OptPaiSelect");
				break;
			case 34603009:
				//サウンド選択
				Sys.AddLayerCommand(2,null);
				Sys.AddLayerCommand(0,"OptBgmSelect");
				break;
			case 34603010:
				//難易度選択
				Sys.AddLayerCommand(2,null);
				Sys.AddLayerCommand(0,"ChangeDiff");
				break;
			case 34603011:
				//クレジット
				Sys.AddLayerCommand(2,null);
				Sys.AddLayerCommand(0,"Credits");
				
				Sys.AddLayerCommand(0,"StaffRoll");
				break;
			case 34603012:
				//対象サイト
				if(G.CDS.CMSiteUrl!=null){
					try {
						Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse(G.CDS.CMSiteUrl));
						G._context.startActivity(i);
					} catch (ActivityNotFoundException e) {
					}
				}
				break;
			case 536870912:
				//BGMの再生
				Sys.PlayBGM(34,true);
				break;
			}
			
			return false;
		}
	}
}
