/*
 * Shows a logo screen. OnEnter hides the banner, places the logo image over a full-screen white
 * fill, and pushes the Starting event so the control object plays a logo voice. After event 4096
 * has reached the control object 30 times, it clears the layer stack and pushes the loading layer.
 */
package evrevan.shmusume.Layers;

import android.graphics.Rect;

import jp.co.evrevan.shmusume_g.R;

import pelreren.android.display.BitmapCache;
import pelreren.android.display.gui.ImageLabel;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.LayerManager;
import pelreren.core.Sys;

import evrevan.shmusume.G;

/**
 * Logoレイヤー
 */
public class LogoLayer extends Layer{
	
	public LogoLayer(String id){
		super(id);
	}

	@Override public void OnEnter() {
		
		//補完用バナー非表示
		G._adMobBanner.setVisible(false);
				
		BitmapCache bcash=GetBitmapCache();
		
		ImageLabel logo=new ImageLabel(this);
		logo.SetBitmap(bcash.Load(R.drawable.sunsoft));
		logo.SetPosition(0,382);
		logo.SetPriority(32784);
		logo.SetEvent();
		
		CtrlObject ctrl=new CtrlObject(this);
		ctrl.SetEvent();

		//フォントのチェック
		G.CheckFontSize();
		
		Sys.PushCommonEvent(G.Event.Starting,null);
	}
	
	@Override public void OnLower() {}
	@Override public void OnTop() {}
	@Override public void OnExit() {}

	class CtrlObject extends GameObject{
		int _count=0;
		/**
		 * Covers the whole default render area at priority 32768, below the logo's priority value
		 * of 32784.
		 */
		Rect _rect=new Rect(0,0,Sys._view.GetDefaultRenderWidth(),Sys._view.GetDefaultRenderHeight());
		
		public CtrlObject(Layer layer) {
			super(layer);
		}  
		
		public void SetEvent(){
			LogoLayer.this.AddEventReceiver(4096, this);
			LogoLayer.this.AddEventReceiver(G.Event.Starting, this);
		}
		@Override public boolean Event(EventDesc event) {

			switch(event.eventID){
			case 4096:
				Sys.AddFillRect(32768, _rect, 0xFFFFFFFF);

				_count++;
				// Counting starts at zero, so the switch is first queued on the 30th delivery of
				// event 4096.
				if(_count>=30){
					Sys.AddLayerCommand(LayerManager.CommandPopAll,null);
					Sys.AddLayerCommand(LayerManager.CommandPush,G.LayerID.Loading);
				}
				break;
			case G.Event.Starting:
				Sys.PlaySE(G.LogoVoice[G.Rand(3)]);
				break;
			}
			
			return true;
		}
	}
}
