/*
 * Builds the title screen: on entry it reloads save data, hides the banner and places a title
 * image, credits, a mask and a column of menu buttons, then pushes the TitleStart event. A
 * continue button is added only after a stage clear or when resume data exists, so the list holds
 * six or seven buttons. Because that is more than five, an arrow object is added and the
 * TitleMenuCtrl layer is pushed. The inner control object turns menu selections into layer changes
 * or actions, and on event 0x1000 draws the buttons itself as a wrapping, scrolled list whose
 * state (mScroll, mSpeed, mIsScroll) its drag handlers update.
 */
package evrevan.shmusume.Layers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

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

public class TitleLayer extends Layer
{
	/**
	 * Menu buttons in display order; the control object positions and draws them from this list.
	 */
	List<TextButton>	_buttonList;
	int					_buttonNo;
	int					_buttonBase;
	int					_buttonCount;
	int					_tapDelta;
	/**
	 * Set while a new-game request or its confirm layer is pending; drags on event 0x1012 are
	 * ignored while it is set, and TitleStart, SelectNo and SelectDoNewGame clear it.
	 */
	boolean				mOpenNewGame;
	
	final int BOTTON_HEIGHT		= 90;
	final int BOTTON_VIEW_MAX	= 5;
	/**
	 * 450 pixels, the height of five 90-pixel rows.
	 */
	final int BOTTON_VIEW_HEIGHT= (BOTTON_HEIGHT * BOTTON_VIEW_MAX);
	/**
	 * Offset in pixels added to every button row; the layout code reduces it modulo 540 and, while
	 * no drag is active, rounds it to a multiple of 90.
	 */
	private int mScroll;		// スクロール
	private boolean mIsScroll;	// スクロール中フラグ
	/**
	 * Pixels added to mScroll per layout pass; drags subtract the touch delta from it and each
	 * pass divides it by 3 until its magnitude is below 2, when it becomes 0.
	 */
	private int mSpeed;			// 移動スピード

	public TitleLayer( String inInstanceID )
	{
		super( inInstanceID );
	}

	public void OnEnter()
	{
		// Save data is reloaded before the buttons are built because the continue check reads
		// G.PDS.ResumeFlag.
		G._adMobBanner.setVisible(false);
		G.loadPDS();
		G.loadSDS();
		_buttonList = new ArrayList<TextButton>();
		BitmapCache bc = GetBitmapCache();
		Button.Reset();
		// タイトルロゴ（背景）
		ImageLabel stitle = new ImageLabel( this );
		stitle.SetBitmap( bc.Load( R.drawable.title ) );
		stitle.SetPosition( 0, 60 );
		stitle.SetPriority( 0x9000 );
		stitle.SetEvent();
		// クレジット表示
		ImageLabel credits = new ImageLabel( this );
		credits.SetBitmap( bc.Load( R.drawable.credits ) );
		credits.SetPosition( 104, 864 );
		credits.SetPriority( 0x9020 );
		credits.SetEvent();
		// ボタン
		int pos_y = 388;
		_buttonNo = 0;
		_buttonBase = 0;
		_tapDelta = 0;
		// Without a stage clear or resume data there is no continue button and new game comes
		// first.
		if ( G.CDS.IsSomestageClear || G.PDS.ResumeFlag ) {
			TextButton btn = new TextButton( this );
			btn.SetBitmap( bc.Load( R.drawable.btnbase_l_size ) );
			btn.SetPosition( 100, pos_y);
			btn.SetPriority( 0x8020 );
			btn.SetTextFromResource( R.string.btntitle_continue );
			btn.SetEvent( G.Event.SelectContinue );
			// With auto drawing off, the buttons appear only through the Draw calls in CtrlObject.
			btn.SetAutoDraw(false);
			pos_y += BOTTON_HEIGHT;
			_buttonList.add( btn );
		}
		{
			TextButton btn = new TextButton( this );
			btn.SetBitmap( bc.Load( R.drawable.btnbase_l_size ) );
			btn.SetPosition( 100, pos_y);
			btn.SetPriority( 0x8010 );
			btn.SetTextFromResource( R.string.btntitle_newgame );
			btn.SetEvent( G.Event.SelectNewGame );
			btn.SetAutoDraw(false);
			pos_y += BOTTON_HEIGHT;
			_buttonList.add( btn );
		}
		{
			TextButton btn = new TextButton( this );
			btn.SetBitmap( bc.Load( R.drawable.btnbase_l_size ) );
			btn.SetPosition( 100, pos_y);
			btn.SetPriority( 0x8030 );
			btn.SetTextFromResource( R.string.btntitle_options );
			btn.SetEvent( G.Event.SelectOptions );
			btn.SetAutoDraw(false);
			pos_y += BOTTON_HEIGHT;
			_buttonList.add( btn );
		}
		{
			TextButton btn = new TextButton( this );
			btn.SetBitmap( bc.Load( R.drawable.btnbase_l_size ) );
			btn.SetPosition( 100, pos_y);
			btn.SetPriority( 0x8040 );
			btn.SetTextFromResource( R.string.btntitle_howtoplay );
			btn.SetEvent( G.Event.SelectHowtoplay );
			btn.SetAutoDraw(false);
			pos_y += BOTTON_HEIGHT;
			_buttonList.add( btn );
		}
		{
			TextButton btn = new TextButton( this );
			btn.SetBitmap( bc.Load( R.drawable.btnbase_l_size ) );
			btn.SetPosition( 100, pos_y);
			btn.SetPriority( 0x8050 );
			btn.SetTextFromResource( R.string.btntitle_album );
			btn.SetEvent( G.Event.SelectAlbum );
			btn.SetAutoDraw(false);
			pos_y += BOTTON_HEIGHT;
			_buttonList.add( btn );
		}
		{
			TextButton btn = new TextButton( this );
			btn.SetBitmap( bc.Load( R.drawable.btnbase_l_size ) );
			btn.SetPosition( 100, pos_y);
			btn.SetPriority( 0x8060 );
			btn.SetTextFromResource( R.string.btntitle_app );
			btn.SetEvent( G.Event.SelectApp );
			btn.SetAutoDraw(false);
			pos_y += BOTTON_HEIGHT;
			_buttonList.add( btn );
		}

		{
			TextButton btn = new TextButton( this );
			btn.SetBitmap( bc.Load( R.drawable.btnbase_l_size ) );
			btn.SetPosition( 100, pos_y);
			btn.SetPriority( 0x8070 );
			btn.SetTextFromResource( R.string.btntitle_exit );
			btn.SetEvent( G.Event.SelectSaveExit );
			btn.SetAutoDraw(false);
			_buttonList.add( btn );
		}
		
		// Six or seven, depending on the continue check.
		_buttonCount = _buttonList.size();
		
		// マスク
		ImageLabel mask = new ImageLabel(this);
		mask.SetBitmap(bc.Load( R.drawable.titlemenumask ) );
		mask.SetPosition(0,292);
		mask.SetPriority(0x8100);
		mask.SetEvent();
		
		if(_buttonCount > BOTTON_VIEW_MAX) {
			// 矢印
			ArrowObject ao = new ArrowObject(this);
			ao.LoadBitmap(bc);
			ao.SetEvent();
		}

		NarutoBack naruto = new NarutoBack( this );
		naruto.Load( bc );
		
		// CtrlObject is the receiver of TitleStart, which plays the BGM, so it is registered
		// before that event is pushed at the end of OnEnter.
		CtrlObject co = new CtrlObject(this);
		co.SetEvent();

		if(_buttonCount > BOTTON_VIEW_MAX) {
			Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.TitleMenuCtrl);
		}
		// タイトルBGM 再生
		Sys.PushCommonEvent( G.Event.TitleStart, null);
	}

	public void OnLower()
	{
	}

	public void OnTop()
	{
	}

	public void OnExit()
	{
		// OnEnter builds a new list each time the layer is entered.
		_buttonList.clear();
		_buttonList = null;
	}
	
	/**
	 * Draws the up and down arrows on event 0x1000, moving them one pixel further apart per event
	 * and snapping back after twelve steps; at step 5 the up arrow is at y=347 and the down arrow
	 * at y=825.
	 */
	class ArrowObject extends GameObject
	{
		Bitmap _up;
		Bitmap _down;
		int _upY = 352;
		int _downY = 820;
		int _step = 0;
		Point _upPos = new Point(298,_upY);
		Point _downPos = new Point(298,_downY);

		public ArrowObject(Layer inLayer)
		{
			super(inLayer);
		}
		
		public void LoadBitmap( BitmapCache inBC )
		{
			_up = inBC.Load( R.drawable.arrowup );
	        _down = inBC.Load( R.drawable.arrowdown );
		}

		public void SetEvent()
		{
	        AddEventReceiver( 0x1000, this);
		}

		@Override
		public boolean Event(EventDesc inEvent)
		{
		    switch ( inEvent.eventID ){
		    case 0x1000:
		    	_upPos._y =_upY-_step;
		    	_downPos._y =_downY+_step;
		    	_step++;
		    	if(_step >= 12) {
		    		_step = 0;
		    	}
	            Sys.AddDrawBitmap( 0x9100, _up, _upPos._x, _upPos._y);
	            Sys.AddDrawBitmap( 0x9110, _down, _downPos._x, _downPos._y);
				break;
			}
			return true;
		}
	}


	/**
	 * Handles menu selections and the 0x10xx events, picking a destination layer or action and
	 * laying out the buttons; it returns false for every event.
	 */
	class CtrlObject extends GameObject
	{

		public CtrlObject( Layer inLayer )
		{
			super( inLayer );
		}

		public void SetEvent()
		{
			AddEventReceiver( G.Event.SelectNewGame, this );
			AddEventReceiver( G.Event.SelectContinue, this );
			AddEventReceiver( G.Event.SelectOptions, this );
			AddEventReceiver( G.Event.SelectHowtoplay, this );
			AddEventReceiver( G.Event.SelectAlbum, this );
			AddEventReceiver( G.Event.SelectApp, this );
			AddEventReceiver( G.Event.SelectSaveExit, this );
			AddEventReceiver( G.Event.TitleStart, this );
			AddEventReceiver( G.Event.SelectDoNewGame, this);
			AddEventReceiver( G.Event.SelectNo, this );

			AddEventReceiver( 0x1000, this);
			AddEventReceiver( 0x1010, this);
			AddEventReceiver( 0x1012, this);
			AddEventReceiver( 0x1003, this);
		}

		@Override
		public boolean Event( EventDesc inEvent )
		{
		    String layerID = null;
		    Point dpos;
		    
		    switch ( inEvent.eventID ){
		    case G.Event.SelectNewGame:
		    	mOpenNewGame = true; // 開く処理に入ります
				// With nothing to lose (no stage clear, no resume data) a new game starts at once;
				// otherwise the buttons are disabled and a Confirm layer is pushed, and SelectNo
				// below enables them again.
				if((!G.CDS.IsSomestageClear) && (!G.PDS.ResumeFlag)) {
					Sys.PushCommonEvent(  G.Event.SelectDoNewGame, null );
				} else {
					//[スクロール対応]
					for(TextButton b : _buttonList) {
						b.SetEnable(false);
					}
					Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.Confirm );
				}
		    	break;
			case G.Event.SelectDoNewGame:
				// Wipes the save file and clear flags, then saves SDS and CDS so the reset
				// persists before series select opens.
				G.removePDSFile();
				G.removeAllSDS();
				G.PDS.AllClear = false;
				G.PDS.ResumeFlag = false;
				G.SDS.InitPlayData();
				G.CDS.IsSomebodyClear = false;
				G.CDS.IsSomestageClear = false;
				G.saveSDS();
				G.saveCDS();
		    	mOpenNewGame = false;
				layerID = G.LayerID.PlaySeriesSelect;
				break;
			case G.Event.SelectContinue:
				// Pending resume data goes through ResumeConf; a player with only cleared stages
				// goes straight to series select.
				if( G.PDS.ResumeFlag ){
					layerID = G.LayerID.ResumeConf;
				} else {
					layerID = G.LayerID.PlaySeriesSelect;
				}
				break;
			case G.Event.SelectOptions:
				layerID = G.LayerID.Options;
				break;
			case G.Event.SelectHowtoplay:
				layerID = G.LayerID.HowToPlay;
				break;
			case G.Event.SelectAlbum:
				layerID = G.LayerID.AlbumSeriesSelect;
				break;
			case G.Event.SelectApp:
				// 外部アプリのページを開く
				if( G.CDS.CMAppUrl != null ){
					try {
						Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( G.CDS.CMAppUrl ) );
						G._context.startActivity( intent );
					} catch ( ActivityNotFoundException e ) {
					}
				}
				break;
			case G.Event.SelectSaveExit:
				// Only sets the terminate flag; no layer change follows.
				G._terminate = true;
				break;
			case G.Event.SelectNo:
				// Cancels the new-game confirm: hides the banner, raises NarutoOn, enables the
				// buttons and allows dragging again.
				G._adMobBanner.setVisible(false);
				Sys.PushCommonEvent(G.Event.NarutoOn, null);
				for(TextButton b : _buttonList ) {
					b.SetEnable(true);
				}
				mOpenNewGame = false;
				break;
			case G.Event.TitleStart:
				Sys.PlayBGM(G.SoundID.BgmTitle, true );
				Sys.PlaySE( G.TitleVoice[ G.Rand( 3 ) ] );
				// The list starts at rest with no pending drag.
				mIsScroll = false;	// スクロールフラグ
				mSpeed = 0;			// スクロールスピード
				mOpenNewGame = false; // 開くを閉じます
				break;
			case 0x1000:
				// Five or fewer buttons are drawn at fixed rows, 388 + 90*i.
				if(_buttonCount <= BOTTON_VIEW_MAX) {
					// スクロール不要
					for(int i=0;i<_buttonCount;i++) {
						TextButton btn = _buttonList.get(i);
						btn.SetVisible( true );
						btn.SetPosition( 100, 388 +BOTTON_HEIGHT*i );
						btn.Draw();
					}
				} else {
					// Java's remainder keeps the sign, so mScroll lies between -539 and 539 after
					// this.
					mScroll += mSpeed;
					mScroll = mScroll%(BOTTON_HEIGHT*(BOTTON_VIEW_MAX+1));

					for(int i=0;i<_buttonCount;i++) {
						// Rows leaving the window are shifted by the whole list height; with seven
						// buttons (630 px) and mScroll -200, button 0 at y=-200 moves to 430.
						int y = BOTTON_HEIGHT*i+mScroll;
						if(y <= -(BOTTON_HEIGHT))
						{
							y += BOTTON_HEIGHT*_buttonCount;
						}
						if(y > BOTTON_VIEW_HEIGHT)
						{
							y -= BOTTON_HEIGHT*_buttonCount;
						}
						TextButton btn = _buttonList.get(i);
						btn.SetVisible( true );
						btn.SetPosition( 100, 388+y );
						// Buttons whose row starts at or below the window bottom (y >= 450) get
						// false, the rest true.
						btn.SetButtonEnable(y < BOTTON_VIEW_HEIGHT);
						btn.Draw();
					}
					// With no drag active, snap to the nearest 90-pixel row: 130 has remainder 40
					// and becomes 90, while -50 has remainder -50 and becomes -90.
					if(mIsScroll == false) {
						if(mScroll >= 0) {
							if((mScroll%BOTTON_HEIGHT) >= BOTTON_HEIGHT/2) {
								mScroll = (mScroll/BOTTON_HEIGHT)*BOTTON_HEIGHT+BOTTON_HEIGHT;
							} else {
								mScroll = (mScroll/BOTTON_HEIGHT)*BOTTON_HEIGHT;
							}
						} else {
							if((mScroll%BOTTON_HEIGHT) < -(BOTTON_HEIGHT/2)) {
								mScroll = (mScroll/BOTTON_HEIGHT)*BOTTON_HEIGHT-BOTTON_HEIGHT;
							} else {
								mScroll = (mScroll/BOTTON_HEIGHT)*BOTTON_HEIGHT;
							}
						}
					}
					// Speed 20 decays to 6, then 2, then 0 on later passes.
					if(Math.abs(mSpeed) >= 2) {
						mSpeed /= 3;
					} else {
						mSpeed = 0;
					}
				}
				break;
			case 0x1010:
				// Event 0x1010 stops any coasting speed.
				mSpeed = 0;
				break;
			case 0x1012:
				// paramObject is cast to a Point and its y is taken from the speed.
				if(!mOpenNewGame) { 
					mIsScroll = true;
					dpos = (Point)inEvent.paramObject;
					// The scroll distance is the last point less the new one, so dragging up
					// (positive y) lowers the speed and the buttons follow the finger up.
					mSpeed -= dpos._y;
				}
				break;
			case 0x1003:
				// Ending the drag lets the next layout pass snap mScroll to a row.
				mIsScroll = false;
				break;
			}

			// Any chosen destination first pops all layers and then opens the new layer, in that
			// order.
			if( layerID != null ){
				Sys.AddLayerCommand(LayerManager.CommandPopAll, null );
				Sys.AddLayerCommand(LayerManager.CommandPush, layerID );
			}
			return false;
		}
	}
}
