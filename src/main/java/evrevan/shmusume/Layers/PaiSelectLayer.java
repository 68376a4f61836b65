/*
 * Lets the player choose the tile style kept in G.CDS.PaiType, with one text button for each value
 * from 0 to 3. OnEnter loads three preview bitmaps, builds the buttons, points the arrow at the
 * current choice and highlights the matching button. Each button event then updates PaiType, the
 * arrow and the highlights together. On event 4096 the control object draws a three-part preview
 * for types 1 to 3 and nothing for 0. The back event saves CDS and returns to the options layer.
 */
package evrevan.shmusume.Layers;

import android.graphics.Bitmap;
import android.graphics.Rect;

import jp.co.evrevan.shmusume_g.R;

import pelreren.android.display.BitmapCache;
import pelreren.android.display.Point;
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

public class PaiSelectLayer extends Layer{
	/**
	 * Indexed by PaiType minus 1: h_p for type 1, h_c for 2 and h_s for 3.
	 */
	Bitmap[] _paiImage=new Bitmap[3];
	/**
	 * The three positions are 192 units apart on one row, matching the 192-wide source rectangles
	 * so the slices sit side by side.
	 */
	Point[] _pos=new Point[3];
	Rect[] _rect;
	TextButton _btnPaiRandom,_btnPaiPop,_btnPaiClassic,_btnPaiSunsoft;
	RightArrow _arrow;
	
	public PaiSelectLayer(String id){
		super(id);
		_pos[0]=new Point(30,644);
		_pos[1]=new Point(222,644);
		_pos[2]=new Point(414,644);
		// Each rectangle selects a 92-high band of a preview bitmap, covering rows 0-92, 92-184
		// and 184-276. Slice n is drawn at _pos[n], so bands stacked in the source appear side by
		// side on screen.
		_rect=new Rect[3];
		_rect[0]=new Rect(0,0,192,92);
		_rect[1]=new Rect(0,92,192,184);
		_rect[2]=new Rect(0,184,192,276);
	}

	@Override
	public void OnEnter() {
		//補完用バナー表示
		G._adMobBanner.setVisible(true);
		
		BitmapCache bcache=GetBitmapCache();
		
		//画像のロード
		_paiImage[0]=bcache.Load(R.drawable.h_p);
		_paiImage[1]=bcache.Load(R.drawable.h_c);
		_paiImage[2]=bcache.Load(R.drawable.h_s);
		
		Button.Reset();
		
		//キャプション
		ImageLabel caption=new ImageLabel(this);
		caption.SetBitmap(bcache.Load(R.drawable.caption));
		caption.SetPosition(100,42);
		caption.SetPriority(33008);
		caption.SetCaption(G._resources.getString(R.string.btnoption_pai));
		caption.SetEvent();

		//ボタン
		{
			_btnPaiRandom=new TextButton(this);
			_btnPaiRandom.SetBitmap(bcache.Load(R.drawable.btnbase_l_size));
			_btnPaiRandom.SetPosition(100,170);
			_btnPaiRandom.SetPriority(32768);
			_btnPaiRandom.SetTextFromResource(R.string.btnpai_random);
			_btnPaiRandom.SetEvent(G.Event.PaiRandom);
			
			
			_btnPaiPop=new TextButton(this);
			_btnPaiPop.SetBitmap(bcache.Load(R.drawable.btnbase_l_size));
			_btnPaiPop.SetPosition(100,300);
			_btnPaiPop.SetPriority(32784);
			_btnPaiPop.SetTextFromResource(R.string.btnpai_pop);
			_btnPaiPop.SetEvent(G.Event.PaiPop);
			
			_btnPaiClassic=new TextButton(this);
			_btnPaiClassic.SetBitmap(bcache.Load(R.drawable.btnbase_l_size));
			_btnPaiClassic.SetPosition(100,430);
			_btnPaiClassic.SetPriority(32800);
			_btnPaiClassic.SetTextFromResource(R.string.btnpai_classic);
			_btnPaiClassic.SetEvent(G.Event.PaiClassic);
			
			_btnPaiSunsoft=new TextButton(this);
			_btnPaiSunsoft.SetBitmap(bcache.Load(R.drawable.btnbase_l_size));
			_btnPaiSunsoft.SetPosition(100,560);
			_btnPaiSunsoft.SetPriority(32816);
			_btnPaiSunsoft.SetTextFromResource(R.string.btnpai_sunsoft);
			_btnPaiSunsoft.SetEvent(G.Event.PaiSunsoft);
		}
		
		//背景
		NarutoBack naruto=new NarutoBack(this);
		naruto.Load(bcache);
		
		//戻るボタンを出力
		Sys.AddLayerCommand(LayerManager.CommandPush,G.LayerID.BackButton);
		
		//矢印の処理
		_arrow=new RightArrow(this,0);
		_arrow.LoadBitmap(bcache);
		// The arrow's focus index uses the same value as PaiType, so it starts on the saved
		// choice.
		_arrow.SetFocus(G.CDS.PaiType);
		_arrow.SetEvent();

		// A value outside 0 to 3 leaves every button unhighlighted.
		switch(G.CDS.PaiType){
		case 0:
			_btnPaiRandom.SetHightlight(true);
			break;
		case 1: 
			_btnPaiPop.SetHightlight(true);
			break;
		case 2: 
			_btnPaiClassic.SetHightlight(true);
			break;
		case 3: 
			_btnPaiSunsoft.SetHightlight(true);
			break;
		default:
			break;
		}
		
		//操作オブジェクトをセットする
		CtrlObject ctrl=new CtrlObject(this);
		ctrl.SetEvent();

		Sys.PushCommonEvent(G.Event.NarutoOff,null);
	}
	
	@Override public void OnLower() {}
	@Override public void OnTop() {}	
	
	@Override
	public void OnExit() {
		//破棄
		_paiImage[0]=null;
		_paiImage[1]=null;
		_paiImage[2]=null;
		_arrow=null;
		_btnPaiRandom=null;
	}
	
	class CtrlObject extends GameObject{
		public CtrlObject(Layer layer) {
			super(layer);
		}  
		
		public void SetEvent(){
			PaiSelectLayer.this.AddEventReceiver(G.Event.PaiRandom, this);
			PaiSelectLayer.this.AddEventReceiver(G.Event.PaiPop, this);
			PaiSelectLayer.this.AddEventReceiver(G.Event.PaiClassic, this);
			PaiSelectLayer.this.AddEventReceiver(G.Event.PaiSunsoft, this);
			PaiSelectLayer.this.AddEventReceiver(G.Event.SelectBack, this);
			PaiSelectLayer.this.AddEventReceiver(4096, this);
		}
		/**
		 * nextMenu stays null for every event except SelectBack, so only that event triggers the
		 * pop-all and push at the end. False is returned for every event.
		 */
		@Override public boolean Event(EventDesc event) {
			String nextMenu=null;
			switch(event.eventID){
			case G.Event.SelectBack:
				nextMenu=G.LayerID.Options;
				// Called before leaving, after any PaiType changes made on this screen.
				G.saveCDS();
				break;
				
			case G.Event.PaiRandom:
				// Each selection case writes PaiType, moves the arrow to that same index and
				// highlights exactly one button, keeping all three in step.
				G.CDS.PaiType=0;
				_arrow.SetFocus(G.CDS.PaiType);
				_btnPaiRandom.SetHightlight(true);
				_btnPaiPop.SetHightlight(false);
				_btnPaiClassic.SetHightlight(false);
				_btnPaiSunsoft.SetHightlight(false);
				break;
			case G.Event.PaiPop:
				G.CDS.PaiType=1;
				_arrow.SetFocus(G.CDS.PaiType);
				_btnPaiRandom.SetHightlight(false);
				_btnPaiPop.SetHightlight(true);
				_btnPaiClassic.SetHightlight(false);
				_btnPaiSunsoft.SetHightlight(false);
				break;
			case G.Event.PaiClassic:
				G.CDS.PaiType=2;
				_arrow.SetFocus(G.CDS.PaiType);
				_btnPaiRandom.SetHightlight(false);
				_btnPaiPop.SetHightlight(false);
				_btnPaiClassic.SetHightlight(true);
				_btnPaiSunsoft.SetHightlight(false);
				break;
			case G.Event.PaiSunsoft:
				G.CDS.PaiType=3;
				_arrow.SetFocus(G.CDS.PaiType);
				_btnPaiRandom.SetHightlight(false);
				_btnPaiPop.SetHightlight(false);
				_btnPaiClassic.SetHightlight(false);
				_btnPaiSunsoft.SetHightlight(true);
				break;
				
			case 4096:
				if(G.CDS.PaiType!=0){
					// For example, PaiType 2 gives index 1, so _paiImage[1] is drawn three times
					// using slices _rect[0] to _rect[2]. The slices land at x 30, 222 and 414, y
					// 644, under priorities 36864 to 36866.
					int index=G.CDS.PaiType-1;
					
					Sys.AddDrawBitmapRect(36864,_paiImage[index],PaiSelectLayer.this._pos[0]._x, PaiSelectLayer.this._pos[0]._y, PaiSelectLayer.this._rect[0]);
					Sys.AddDrawBitmapRect(36865,_paiImage[index],PaiSelectLayer.this._pos[1]._x, PaiSelectLayer.this._pos[1]._y, PaiSelectLayer.this._rect[1]);
					Sys.AddDrawBitmapRect(36866,_paiImage[index],PaiSelectLayer.this._pos[2]._x, PaiSelectLayer.this._pos[2]._y, PaiSelectLayer.this._rect[2]);
				}
				break;
			}
			
			if(nextMenu!=null){
				Sys.AddLayerCommand(LayerManager.CommandPopAll,null);
				Sys.AddLayerCommand(LayerManager.CommandPush,nextMenu);
			}
			
			return false;
		}
	}
}
