/*
 * Shows one character's album page: portrait, backdrop, a centred speech label, voice, previous,
 * next and back buttons. OnEnter builds every object, then creates a CtrlObject that receives the
 * button events and several numeric events and handles them all in one switch. The current
 * character lives in the shared G._albumGirl, so paging changes it for the rest of the program,
 * and paging keeps it within 0 to G.SDS.ClearGirls - 1. A small state machine slides the buttons
 * off screen and back in steps. The voice button is disabled while a line plays and is enabled
 * again once sound channel 2 stops.
 */
package evrevan.shmusume.Layers;

import android.graphics.Color;

import jp.co.evrevan.shmusume_g.R;

import pelreren.android.display.BitmapCache;
import pelreren.android.display.Point;
import pelreren.android.display.gui.Button;
import pelreren.android.display.gui.TextButton;
import pelreren.android.display.gui.TextLabel;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.LayerManager;
import pelreren.core.Sys;

import evrevan.shmusume.G;
import evrevan.shmusume.Objects.LogoBackwall;
import evrevan.shmusume.Objects.Portrait;

// アルバムレイヤ
public class AlbumLayer extends Layer {
	private TextButton _btnBack = null;
	private TextButton _btnVoice = null;
	private TextButton _btnPrev = null;
	private TextButton _btnNext = null;

	Portrait _portrait;
	LogoBackwall _backDrop;
    
    TextLabel _talkText;
    /**
     * Index 0 to 4 of the next line to play for the current character; the line used is
     * G._albumGirl * 5 + _talkNo.
     */
    private int _talkNo;
    /**
     * Sound ID of the last voice started, or -1 before any has played since OnEnter.
     */
    int _talking;
    
	MenuStatus _menuStatus;
	/**
	 * Slide step of the buttons: 0 when fully shown, 8 when fully hidden, and each step moves them
	 * 16 pixels.
	 */
	int _menuHide;
	
	/**
	 * Show and Hide are resting states; Up and Down are in motion and advance one step per event
	 * 4096.
	 */
	enum  MenuStatus {
		Hide,
		Up,
		Show,
		Down
	}
	
	public AlbumLayer(String id)  {
		super(id);
	}
	
	public void OnEnter() {
		G._adMobBanner.setVisible(false);
		
	    BitmapCache bc = GetBitmapCache();

	    // Start at rest with the buttons fully on screen, which matches _menuHide 0, so the
	    // positions set below are their resting ones.
	    _menuStatus = MenuStatus.Show;
	    _menuHide = 0;
	    
	    // ボタンリセット
	    _btnPrev = null;
	    _btnNext = null;
		Button.Reset();
    	
		// 立ち絵
	    _portrait = new Portrait(this);
	    _portrait.Load(G._albumGirl, bc);
	    
	    // 背景
	    _backDrop = new LogoBackwall(this);
	    _backDrop.Load(bc, G._albumGirl);

	    // ボイス再生ボタン表示
	    {
	        _btnVoice = new TextButton(this);
	        _btnVoice.SetBitmap(bc.Load(R.drawable.btnbase_m_size));
	        _btnVoice.SetPosition(32, 848);
	        _btnVoice.SetPriority(0x8110);
	        _btnVoice.SetTextFromResource(R.string.btnvoice);
	        _btnVoice.SetEvent(G.Event.AlbumVoice);
	        
	        // 前ボタン表示
	        _btnPrev = new TextButton(this);
	        _btnPrev.SetBitmap(bc.Load(R.drawable.btnbase_s_size));
	        _btnPrev.SetPosition(32, 750);
	        _btnPrev.SetPriority(0x8120);
	        _btnPrev.SetTextFromResource(R.string.btnprev);
	        _btnPrev.SetEvent(G.Event.PagePrev);
	        
	        // 次ボタン表示
	        _btnNext = new TextButton(this);
	        _btnNext.SetBitmap(bc.Load(R.drawable.btnbase_s_size));
	        _btnNext.SetPosition(480, 750);
	        _btnNext.SetPriority(0x8130);
	        _btnNext.SetTextFromResource(R.string.btnnext);
	        _btnNext.SetEvent(G.Event.PageNext);

	        // ページ状況設定
	        _btnPrev.SetVisible(G._albumGirl > 0);
	        _btnNext.SetVisible(G._albumGirl < G.SDS.ClearGirls - 1);
	    }

	    // セリフ表示
        _talkText = new TextLabel(this);
        _talkText.SetPosition(32, 366);
        _talkText.SetPriority(0x2800);
        _talkText.SetFontSize(G.FontSize32);
        _talkText.SetVerticalStep(38);
        _talkText.SetColor(Color.rgb(0xff, 0, 0xb6), Color.WHITE);
        _talkText.SetAlign(TextLabel.Align.Center);
        _talkText.SetVisible(true);
        _talkText.SetEvent();

        _talking = -1;
	    
	    // 戻りボタン表示
	    {
	        _btnBack = new TextButton(this);
	        _btnBack.SetBitmap(bc.Load(R.drawable.btnbase_m_size));
	        _btnBack.SetPosition(408, 848);
	        _btnBack.SetPriority(0xe000);
	        _btnBack.SetTextFromResource(R.string.btnback);
	        _btnBack.SetEvent(G.Event.SelectBack);
	    }

		// その他めにゅーのイベント処理
	    CtrlObject obj = new CtrlObject(this);
	    obj.SetEvent();
		
	}
	
	public void OnLower() {
	}

	public void OnTop() {
	}

	/**
	 * Releases the portrait and drops the references; G._albumGirl is left unchanged, so entering
	 * again reopens the same character.
	 */
	public void OnExit() {
    	_portrait.Dispose();
    	_portrait = null;
    	_backDrop = null;
    	
    	_btnVoice = null;
        _btnPrev = null;
        _btnNext = null;
	}
	
	//----------------------------------------------------------------------------
	// クラス：GameObject
	//----------------------------------------------------------------------------
	// （描画そのものに関わらない）システムの制御を行うオブジェクト
    class CtrlObject extends GameObject {
        public CtrlObject(Layer parent) {
            super(parent);
            _talkNo = 0;
        }
        /**
         * Registers for the four button events plus events 4352, 4096, 4353 and 4116, each handled
         * in Event below.
         */
        public void SetEvent() {
        	AlbumLayer.this.AddEventReceiver(G.Event.AlbumVoice, this);
        	AlbumLayer.this.AddEventReceiver(G.Event.PagePrev, this);
        	AlbumLayer.this.AddEventReceiver(G.Event.PageNext, this);
        	AlbumLayer.this.AddEventReceiver(G.Event.SelectBack, this);

        	AlbumLayer.this.AddEventReceiver(4352, this);
        	AlbumLayer.this.AddEventReceiver(4096, this);
        	AlbumLayer.this.AddEventReceiver(4353, this);


        	AlbumLayer.this.AddEventReceiver(4116, this);
        }
        @Override
        public boolean Event(EventDesc event) {
        	String next = null;
        	switch(event.eventID) {
        	case G.Event.AlbumVoice:
        		{
        	  		// ボイス再生
        		    _talking = G.TalkVoice[G._albumGirl * 5 + _talkNo];
        		    _talkText.ClearText();
        		    // The text is split on ':' and each piece is added as a separate label line.
        		    String talkTemp[] = G.getPackage().getStageText(G._albumGirl * 5 + _talkNo).split(":");
        		    for (int i = 0; i < talkTemp.length; i++) {
        		        _talkText.AddText(talkTemp[i]);
        		    }
        		    Sys.PlaySE(_talking, 2);
        		    // Stays disabled until the 4096 case finds channel 2 idle, so a line cannot be
        		    // restarted while it plays.
        		    _btnVoice.SetEnable(false);
        		    
        		    // 次の発言へ
        		    _talkNo++;
        		    _talkNo = _talkNo >= 5 ? 0 : _talkNo;
        		}
        		break;
        	case G.Event.PagePrev:
        		{
        	        // Also guards events pushed by the 4116 case when already on the first
        	        // character.
        	        if (G._albumGirl <= 0) break;
        	        
        	        G._albumGirl--;
        	        _portrait.Load(G._albumGirl, AlbumLayer.this.GetBitmapCache());
        	        _backDrop.Load(AlbumLayer.this.GetBitmapCache(), G._albumGirl);

        	        _btnPrev.SetVisible(G._albumGirl > 0);
        	        _btnNext.SetVisible(G._albumGirl < G.SDS.ClearGirls - 1);

        	        _talkNo = 0;
        	        _talkText.ClearText();
        		}
        		break;
        	case G.Event.PageNext:
        		{
        	        // Upper bound is ClearGirls - 1, the same value that hides the Next button.
        	        if (G._albumGirl >= G.SDS.ClearGirls - 1) break;
        	        
        	        G._albumGirl++;
        	        _portrait.Load(G._albumGirl, AlbumLayer.this.GetBitmapCache());
        	        _backDrop.Load(AlbumLayer.this.GetBitmapCache(), G._albumGirl);

        	        _btnPrev.SetVisible(G._albumGirl > 0);
        	        _btnNext.SetVisible(G._albumGirl < G.SDS.ClearGirls - 1);

        	        _talkNo = 0;
        	        _talkText.ClearText();

        		}
        		break;
        	case G.Event.SelectBack:
        		// アルバムメニュー
        		next = G.LayerID.AlbumSeriesSelect;
       			break;
        		
        			
        	case 4353:
        		{
        			// ボタンの表示・非表示
 		            switch (_menuStatus) {
		            // Only the resting states react; a press while the buttons slide (Up or Down)
		            // is ignored.
		            case Show:	_menuStatus = MenuStatus.Down;	break;
		            case Hide:	_menuStatus = MenuStatus.Up;	break;
		            default: break;
		            }
        		}
        		break;
        		
        	case 4352:
        		// アルバムメニュー
        		next = G.LayerID.AlbumSeriesSelect;
       			break;

        	case 4096:
        		{
        			if(!pelreren.core.Sys.IsPlaying(2)){
        				AlbumLayer.this._btnVoice.SetEnable(true);
        			}
			        switch (_menuStatus) {
			        case Up:
			            // Up counts _menuHide down to 0 and then rests at Show; Down counts it up
			            // to 8 and then rests at Hide, so a full slide takes eight 4096 events.
			            _menuHide--;
			            if (_menuHide == 0) {
			                _menuStatus = MenuStatus.Show;
			            }
			            break;
			        case Down:
			            _menuHide++;
			            if (_menuHide == 8) {
			                _menuStatus = MenuStatus.Hide;
			            }
			            break;
			        default:
			            break;
			        }
					
					// Each step moves the bottom buttons down and the side buttons outward by 16
					// pixels; at step 8 the voice button sits at y 976, Prev at x -96 and Next at
					// x 608.
					_btnVoice.SetPosition(32, 848 + _menuHide * 16);
		            _btnBack.SetPosition(408, 848 + _menuHide * 16);
		            _btnPrev.SetPosition(32 - _menuHide * 16, 750);
		            _btnNext.SetPosition(480 + _menuHide * 16, 750);
        		}
        		break;
        	case 4116:
        		{
			        // A negative x pushes PageNext and a positive x pushes PagePrev to this layer,
			        // and 0 does nothing; the bounds are checked when those events arrive.
			        Point pos = (Point)event.paramObject;
			        if (pos._x < 0) {
			            Sys.PushLayerEvent(G.Event.PageNext, null, _parent.GetID());
			        }
			        if (pos._x > 0) {
			            Sys.PushLayerEvent(G.Event.PagePrev, null, _parent.GetID());
			        }
        		}
        		break;
        	}
        	// レイヤ切り替え
        	if (next != null) {
        		Sys.AddLayerCommand(LayerManager.CommandPopAll, null);
        		Sys.AddLayerCommand(LayerManager.CommandPush, next);
        	}
        	
            return false;
       }
    };

}
