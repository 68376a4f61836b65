/*
 * Runs the play screen of a Shanghai tile-matching game. OnEnter loads the tile art, portrait,
 * buttons and info label, then queues either a fresh setup or a resume. CtrlObject is the state
 * machine (Deal, Play, DeadEnd, ClearDemo) that reacts to queued events: it deals tiles one per
 * event, builds the takeable and hint lists each turn, and handles touches, undo, retry, reset,
 * menu and clear bookkeeping. PaiRender draws the cached board bitmap _paiField and overlays the
 * selection and hint frames, and PaiEffect animates each removed pair. Shared state lives in
 * G.PDS, G.SDS and G.CDS, and updatePaiField must be rerun whenever tiles appear or disappear.
 */
package evrevan.shmusume.Layers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

import jp.co.evrevan.shmusume_g.R;

import pelreren.android.display.BitmapCache;
import pelreren.android.display.IRenderCallBack;
import pelreren.android.display.Point;
import pelreren.android.display.gui.TextButton;
import pelreren.android.display.gui.TextLabel;
import pelreren.android.display.gui.TouchRect;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.LayerManager;
import pelreren.core.Sys;

import evrevan.shmusume.G;
import evrevan.shmusume.Objects.LogoBackwall;
import evrevan.shmusume.Objects.Portrait;
import evrevan.shmusume.Objects.Timer;
import evrevan.shmusume.shanghai.HaiStatus;
import evrevan.shmusume.shanghai.Shanghai;

public class PlayLayer extends Layer {
	
	/**
	 * 牌描画更新用テンポラリ配列
	 */
	static int [] _line = new int[640];
	
	/**
	 * Toggled by TouchPlayInfo only while playing; PlayStart reapplies it to the label after
	 * dealing hides it.
	 */
	private boolean _infoVisible;
	
	/**
	 * 牌のスプライト画像
	 */
	private Bitmap _paiBitamp;
	
	/**
	 * 選択されたときの牌カバー用(青・赤)
	 */
	private Bitmap _paiCoverBlue,_paiCoverRed;
	
	/**
	 * そのときの牌フィールドの絵
	 */
	private Bitmap _paiField;
	
	/**
	 * 牌フィールドの描画用キャンバス
	 */
	private Canvas _paiFieldCanvas;
	
	/**
	 * 上海ロジック
	 */
	private Shanghai _shanghai;
	
	/**
	 * コントロールの管理(＝ゲーム全体の管理)
	 */
	private CtrlObject _ctrl; 
	
	/**
	 * 立ち絵
	 */
	private Portrait _portrait;
	
	/**
	 * 牌描画用
	 */
	private Paint _paiPaint;
	
	/**
	 * 牌描画用スプライト座標
	 */
	private Rect [] _paiSrcRect = new Rect[34];
	
	/**
	 * 牌描画
	 */
	private PaiRender _paiRender;
	
	Timer _timer;
	
	/**
	 * ボタン
	 */
	private TextButton _btnMenu,_btnHelp;
	
	/**
	 * インフォ
	 */
	private TextLabel _infoText;
	
	/**
	 * 現在牌タイプに切り替え可能？
	 */
	public boolean GetPaiTypeChangeOK(){
		// Sums the clear counts of the 15 stages, so this is true once any stage has been cleared
		// at least once; until then a random tile type is forced to type 1.
		int clearTotal = 0;
		for (int i = 0; i < 15; i++){
			clearTotal += G.SDS.ClearCount[i];
		}
		if (clearTotal > 0) return true;
		else return false;
	}
	
	/**
	 * Index into G.SoundID.PlayBgm picked at PlayStart and reused by PlaySoundResume to restart
	 * the same track.
	 */
	private int mBgmIdx;
	
	/**
	 * 今のタイプの牌のBitmapを読み込み
	 */
	private void LoadPaiBitmap(){
		// G.CDS.CurPaiType must be 0, 1 or 2, the indexes of ResIds.
		BitmapCache bc = GetBitmapCache();
		
		int ResIds[] = new int[3];
		ResIds[0] = R.drawable.h_p;
		ResIds[1] = R.drawable.h_c;
		ResIds[2] = R.drawable.h_s;
		
		_paiBitamp = bc.Load(ResIds[G.CDS.CurPaiType]);
	}
	
	public PlayLayer(String Id) {
		super(Id);
		
		// The sprite sheet is 9 cells of 64x92 per row, so tile i sits at column i%9, row i/9; for
		// example i = 10 gives Rect(64,92,128,184), and the 34 tiles fill four rows, the last
		// holding 7.
		for (int i = 0; i < 34; i++){
				int X = (i % 9)*64;
				int Y = (i / 9)*92;
				_paiSrcRect[i] = new Rect(X,Y,X + 64,Y + 92);
		}
	}

	@Override
	/**
	 * 初期化
	 */
	public void OnEnter() {
		/**
		* コントロールの初期化
		*/
		G._adMobBanner.setVisible(false);
		
		_shanghai = new Shanghai();
		
		BitmapCache bc = GetBitmapCache();
		
		/**
		* 牌タイプの設定
		*/
		// A resumed game keeps its tile set unless a fixed type (one-based) other than it is set.
		if (!G.PDS.ResumeFlag || (G.PDS.ResumeFlag && G.CDS.PaiType != 0 && G.CDS.CurPaiType != G.CDS.PaiType - 1)){
			// PaiType 0 means random, allowed only after a first clear, otherwise type 1; other
			// values are one-based, so PaiType 3 gives CurPaiType 2 and loads h_s.
			int paiType;
			
			if (G.CDS.PaiType == 0){
				if (!GetPaiTypeChangeOK()){
					paiType = 1;
				}else{
					paiType = G.Rand(3);
				}
			}else{
				paiType = G.CDS.PaiType - 1;
			}
			
			G.CDS.CurPaiType = paiType;
		}
		
		/**
		* 牌とカバーの画像読み込み
		*/
		LoadPaiBitmap();
		
		/**
		* 牌描画Paint
		*/
		_paiPaint = new Paint();
		
		_paiCoverBlue = bc.Load(R.drawable.paicover_blue);
		_paiCoverRed = bc.Load(R.drawable.paicover_red);
		
		/**
		* 立ち絵の作成
		*/
		_portrait = new Portrait(this);
		_portrait.Load(G.PDS.SelectGirl, bc);
		
		/**
		* コントロールクラスの作成
		*/
		_ctrl = new CtrlObject(this);
		_ctrl.SetEvent();
		
		/**
		* 牌描画
		*/
		_paiRender = new PaiRender(this);
		_paiRender.LoadBitmap(bc);
		// A scale type of -1 or less selects the _2 effect sheets here, and updatePaiField uses
		// ARGB_4444 instead of ARGB_8888 in the same case.
		if (Sys._view.GetScaleType() <= -1){
			_paiRender.SetEffectBitmap(0,bc.Load(R.drawable.bomb_2));
			_paiRender.SetEffectBitmap(1,bc.Load(R.drawable.bomp_2));
			_paiRender.SetEffectBitmap(2,bc.Load(R.drawable.frsg_2));
			_paiRender.SetEffectBitmap(3,bc.Load(R.drawable.frsp_2));
			_paiRender.SetEffectBitmap(4,bc.Load(R.drawable.strp_2));
			_paiRender.SetEffectBitmap(5,bc.Load(R.drawable.stry_2));
		}else{
			_paiRender.SetEffectBitmap(0,bc.Load(R.drawable.bomb));
			_paiRender.SetEffectBitmap(1,bc.Load(R.drawable.bomp));
			_paiRender.SetEffectBitmap(2,bc.Load(R.drawable.frsg));
			_paiRender.SetEffectBitmap(3,bc.Load(R.drawable.frsp));
			_paiRender.SetEffectBitmap(4,bc.Load(R.drawable.strp));
			_paiRender.SetEffectBitmap(5,bc.Load(R.drawable.stry));
		}
		
		_paiRender.SetEvent();
		
		/**
		* タイムクラスの作成
		*/
		_timer = new Timer(this);
		
		/**
		* 最上位にメニューボタン
		*/
		_btnMenu = new TextButton(this);
		_btnMenu.SetBitmap(bc.Load(R.drawable.btnbase_m_size));
		_btnMenu.SetPosition(20,860);
		_btnMenu.SetPriority(0x9000);
		_btnMenu.SetTextFromResource(R.string.btnmenu);
		_btnMenu.SetEvent(G.Event.SelectMenu);
		_btnMenu.SetHotKeyMenu();
		// The buttons start hidden; PlayStart and OnTop show them, and dealing, retry and reset
		// hide them again.
		_btnMenu.SetVisible(false);
		
		/**
		* ヘルプボタン
		*/
		_btnHelp = new TextButton(this);
		_btnHelp.SetBitmap(bc.Load(R.drawable.btnbase_m_size));
		_btnHelp.SetPosition(408,860);
		_btnHelp.SetPriority(0x9010);
		_btnHelp.SetTextFromResource(R.string.btnhelp);
		_btnHelp.SetEvent(G.Event.SelectHelp);
		_btnHelp.SetVisible(false);
		
		/**
		 * ロゴバックウォール
		 */
		LogoBackwall lb = new LogoBackwall(this);
		lb.Load(bc);
		
		/**
		 * インフォ
		 */
		_infoVisible = false;
		_infoText = new TextLabel(this);
		_infoText.SetPosition(0, 816);
		_infoText.SetPriority(0x9100);
		_infoText.SetFontSize(24);
		_infoText.SetVerticalStep(32);
		_infoText.SetColor(Color.WHITE, Color.RED);
		_infoText.SetAlign(TextLabel.Align.Center);
		_infoText.AddText("time:");
		_infoText.AddText(" ");
		_infoText.SetVisible(_infoVisible);
		_infoText.SetEvent();
		
		// A 192x128 touch area at (224,816) raises TouchPlayInfo, which CtrlObject uses to toggle
		// the time and remaining-count label.
		TouchRect touchInfoVisible = new TouchRect(this);
		touchInfoVisible.SetRect(224, 816, 192, 128);
		touchInfoVisible.SetEvent(G.Event.TouchPlayInfo, 0, null);
		
		/**
		* セーブデータからのコンティニューなのか
		*/
		if (G.PDS.ResumeFlag == false)
			Sys.PushCommonEvent(G.Event.PlaySetupPai, null);
		else
			Sys.PushCommonEvent(G.Event.PlayResume, null);
	}
	
	@Override
	public void OnLower(){
		// Pauses the timer and hides both buttons while the layer is not on top; OnTop reverses
		// both steps.
		_timer.Pause();
		_btnMenu.SetVisible(false);
		_btnHelp.SetVisible(false);
	}
	
	@Override
	public void OnTop(){
		_timer.Resume();
		_btnMenu.SetVisible(true);
		_btnHelp.SetVisible(true);
	}
	
	@Override
	public void OnExit(){
		// _paiField is the only bitmap recycled because it was created with Bitmap.createBitmap,
		// while the other bitmaps came from BitmapCache.Load.
		_portrait.Dispose();
		
		_ctrl = null;
		_paiRender = null;
		_shanghai = null;
		_portrait = null;
		_paiBitamp = null;
		_paiCoverRed = null;
		_paiCoverBlue = null;
		_paiFieldCanvas = null;
		if (_paiField != null){
			_paiField.recycle();
			_paiField = null;
		}
		_timer = null;
		_paiPaint = null;
		
		_btnMenu = null;
		_btnHelp = null;
		
		_infoText = null;
		
		System.gc();
	}

	
	/**
	 * エフェクト中？
	 */
	public boolean IsEffecting(){
		// Returns false before OnEnter or after OnExit, when _paiRender is null.
		boolean flag = false;
		if (_paiRender != null)
			flag = _paiRender.IsEffecting();
		
		return flag;
	}
	
	/**
	 * 牌の描画更新
	 */
	private void updatePaiField(){
		// The first call creates the 640x710 board bitmap and its canvas. Later calls wipe it row
		// by row, except while dealing, because dealing only adds tiles and redrawing over the old
		// image gives the same result.
		if (_paiField == null){
			if (Sys._view.GetScaleType() <= -1)
				_paiField = Bitmap.createBitmap(640, 710, Bitmap.Config.ARGB_4444);
			else
				_paiField = Bitmap.createBitmap(640, 710, Bitmap.Config.ARGB_8888);
			_paiFieldCanvas = new Canvas(_paiField);
		}else{
			/**
			 * 画面のリセット
			 * 配牌中はリセットしない
			 */
			if (_ctrl.GetGameStatus() != GameStatus.Deal){
				for (int j = 0; j < 710; j++){
					_paiField.setPixels(_line,0,640,0,j,640,1);
				}
			}
		}
		
		Rect dis = new Rect();
		// Only the first Hai3 tiles (those dealt so far) that are still alive are drawn, in index
		// order, so a higher index paints over any lower tile it overlaps.
		for (int i = 0; i < G.PDS.Hai3; i++){
			HaiStatus hs = G.PDS.HS[i];
			if (hs.Dead == 0){
				// Converts board units to pixels by ×2.6. Each Z level shifts the tile up by 4
				// units and left by 3. Example: Ypos 20, Zpos 1 gives (20-4)*260/100+38
				// = 79.
				int ypos = (hs.Ypos - hs.Zpos * 4) * 260 / 100 + 38;
				int xpos = (hs.Xpos - hs.Zpos * 3) * 260 / 100;
				
				// The destination is the same 64x92 size as a sprite cell, so tiles are copied
				// without scaling.
				dis.set(xpos,ypos,xpos + 64,ypos + 92);
				_paiFieldCanvas.drawBitmap(_paiBitamp,_paiSrcRect[hs.HaiA],dis,_paiPaint);
			}
		}
	}
	
	/**
	 * ゲームのステータス
	 */
	enum GameStatus{
		/**
		 * Setup is only the initial value of _status and is never assigned again; later code
		 * checks for Deal, Play and DeadEnd.
		 */
		Setup,
		Deal,
		Play,
		DeadEnd,
		ClearDemo,
	}
	
	/**
	 * コントロール部分
	 */
	class CtrlObject extends GameObject{
		/**
		 * _takeableRect holds the hit box of each takeable tile in board units, with the same
		 * index as _takeable; _takeableLargeRect holds the same boxes grown by 10 on each side and
		 * 15 on top and bottom, and _touchList collects the candidates of one touch.
		 */
		ArrayList<Rect> _takeableRect = new ArrayList<Rect>();
		ArrayList<Rect> _takeableLargeRect = new ArrayList<Rect>();
		ArrayList<Integer> _touchList = new ArrayList<Integer>();
		
		ArrayList<Integer> _takeable = null;
		GameStatus _status = GameStatus.Setup;
		
		public CtrlObject(Layer parent) {
			super(parent);
		}
		
		public GameStatus GetGameStatus(){
			return _status;
		}
		
		/**
		 * The numeric IDs 4096, 4097 and 4352 registered here are handled by the matching numeric
		 * cases in Event.
		 */
		public void SetEvent(){
			_parent.AddEventReceiver(G.Event.PlaySetupPai,this);
			_parent.AddEventReceiver(G.Event.PlayDeal,this);
			_parent.AddEventReceiver(G.Event.PlayStart,this);
			_parent.AddEventReceiver(G.Event.PlayResume,this);
			_parent.AddEventReceiver(G.Event.PlayTurnStart,this);
			_parent.AddEventReceiver(G.Event.PlayLevelClear,this);
			_parent.AddEventReceiver(G.Event.PlayDeadEnd,this);
			_parent.AddEventReceiver(G.Event.SelectMenu,this);
			_parent.AddEventReceiver(G.Event.SelectHelp,this);
			_parent.AddEventReceiver(G.Event.SelectUndo,this);
			_parent.AddEventReceiver(G.Event.SelectRetry,this);
			_parent.AddEventReceiver(G.Event.SelectReset,this);
			_parent.AddEventReceiver(4097,this);
			_parent.AddEventReceiver(4096,this);
			_parent.AddEventReceiver(4352,this);
			_parent.AddEventReceiver(G.Event.TouchPlayInfo,this);
			_parent.AddEventReceiver(G.Event.PlaySoundResume,this);
		}
		
		@Override
		public boolean Event(EventDesc eventData) {
			switch(eventData.eventID){
				// Resets hints, rebuilds the stage layout, redraws and enters Deal; the PlayDeal
				// event it queues starts the deal chain.
				case G.Event.PlaySetupPai:{
					Sys.StopBGM();
					
					G.PDS.hF = 0;
					_shanghai.Init(G.PDS.Stage);
					_btnMenu.SetVisible(false);
					_btnHelp.SetVisible(false);
					 
					updatePaiField();
					_status = GameStatus.Deal;
					Sys.PushCommonEvent(G.Event.PlayDeal,null);
					
					
					break;
				}
				// Each PlayDeal reveals tile Hai3, redraws and queues another PlayDeal until Hai3
				// reaches Hai, then queues PlayStart; the deal sound plays when Hai3 is 0, 6, 12
				// and so on, before the increment.
				case G.Event.PlayDeal:{
					_infoText.SetVisible(false);
					_btnMenu.SetVisible(false);
					_btnHelp.SetVisible(false);
					
					if (G.PDS.Hai3 == G.PDS.Hai){
						Sys.PushCommonEvent(G.Event.PlayStart,null);
					}else{
						if (G.PDS.Hai3 % 6 == 0)
							Sys.PlaySE(G.SoundID.SeDeal);
						
						G.PDS.HS[G.PDS.Hai3].Dead = 0;
						G.PDS.Hai3 ++;
						updatePaiField();
						Sys.PushCommonEvent(G.Event.PlayDeal,null);
					}
					break;
				}
				// ResumeFlag is still true here, so PlayStart skips Timer.Start and the play
				// count, keeping the time restored by ReStart.
				case G.Event.PlayResume:{
					updatePaiField();
					_timer.ReStart(G.PDS.Time);
					Sys.PushCommonEvent(G.Event.PlayStart,null);
					break;
				}
				// PlayStart clears ResumeFlag and deletes the save file, so a later resume needs a
				// new save. BgmType 0 picks one of four tracks at random; other values are
				// one-based, so 2 gives index 1.
				case G.Event.PlayStart:{
					if (!G.PDS.ResumeFlag){
						_timer.Start();
						G.SDS.PlayCount[G.PDS.Stage] ++;
					}
					
					G.PDS.ResumeFlag = false;
					//セーブデータを消す
					G.removePDSFile();
					
					_shanghai.make_r_h();
					int BgmType = G.CDS.BgmType;
					if (BgmType == 0){
						BgmType = G.Rand(4);
					}else{
						BgmType--;
					}
					
					mBgmIdx = BgmType;
					Sys.PlayBGM(G.SoundID.PlayBgm[mBgmIdx], true);
					
					_btnMenu.SetVisible(true);
					_btnHelp.SetVisible(true);
					_infoText.SetVisible(_infoVisible);
					
					_status = GameStatus.Play;
					Sys.PushCommonEvent(G.Event.PlayTurnStart,null);
					break;
				}
				// PlayTurnStart clears the selection and all hint state, then either declares a
				// dead end or rebuilds the takeable boxes and hint groups. hN has 20 slots used as
				// 5 groups of 4, with group g starting at g*4.
				case G.Event.PlayTurnStart:{
					G.PDS.SelectedHai[0] = -1;
					G.PDS.SelectedHai[1] = -1;
					G.PDS.hp = 0;
					G.PDS.hindex = 0;
					G.PDS.hF = 0;
					for (int i = 0; i < 20; i++)
						G.PDS.hN[i] = -1;
					
					// A dead end needs pairs still left; ClearWaitQueue runs before PlayDeadEnd is
					// queued.
					if (_shanghai.CheckTedumari() && G.PDS.Hai2 > 0){
						_status = GameStatus.DeadEnd;
						G.PDS.hF = 0;
						_btnMenu.SetVisible(false);
						_btnHelp.SetVisible(false);
						Sys.ClearWaitQueue();
						Sys.PushCommonEvent(G.Event.PlayDeadEnd,null);
					}else{
						_takeable = _shanghai.GetTakeableList();
						_takeableRect.clear();
						_takeableLargeRect.clear();
						
						for (int i = 0; i < _takeable.size(); i++){
							int hnum = _takeable.get(i);
							HaiStatus hs = G.PDS.HS[hnum];
							Rect r = new Rect();
							// The boxes use the same Z shift as updatePaiField, in board units, 21
							// wide and 30 tall.
							r.left = hs.Xpos - hs.Zpos * 3;
							r.right = r.left + 21;
							r.top = hs.Ypos - hs.Zpos * 4;
							r.bottom = r.top + 30;
							_takeableRect.add(r);
							
							Rect lr = new Rect(r);
							lr.top -= 15;
							lr.bottom += 15;
							lr.left -= 10;
							lr.right += 10;
							
							_takeableLargeRect.add(lr);
						}
						int MaxH = _takeable.size();
						
						// For each takeable tile, the later takeable tiles with the same HaiB are
						// counted. If there is at least one, and the tile is not already in an
						// earlier group, a group is written as that tile followed by its later
						// matches. Example: HaiB values A, A, A give one group [t0,t1,t2], and t1
						// is then skipped as done.
						for (int i = 0; i < MaxH - 1; i++){
							int hnum = _takeable.get(i);
							
							int mate = 1;
							for (int ii = i + 1; ii < MaxH; ii++){
								if (G.PDS.HS[_takeable.get(ii)].HaiB == G.PDS.HS[hnum].HaiB){
									mate ++;
								}
							}
							if (mate > 1){
								boolean done = false;
								
								for (int ii = 0; ii < 20; ii ++){
									if (G.PDS.hN[ii] == hnum){
										done = true;
										break;
									}
								}
								
								if (!done){
									int f_pntr = G.PDS.hp * 4;
									
									G.PDS.hN[f_pntr ++] = hnum;
									for (int ii = i + 1; ii < MaxH; ii++){
										int oNum = _takeable.get(ii);
										if (G.PDS.HS[oNum].HaiB == G.PDS.HS[hnum].HaiB){
											G.PDS.hN[f_pntr ++] = oNum;
										}
									}
									G.PDS.hp ++;
								}
									
								// Stops at 5 groups because hN has room for exactly 5 groups of 4.
								if (G.PDS.hp >= 5){
									break;
								}
							}
						}
					}
					
					break;
				}
				// The clear check runs only in Play and switches to ClearDemo before queuing
				// PlayLevelClear, so clearing fires once, after the last removal effect ends. The
				// label shows Hai2 * 2 as the number of remaining tiles.
				case 4096:{
					_timer.Update();
					
					if (G.PDS.Hai2 == 0 && !_paiRender.IsEffecting() && _status == GameStatus.Play){
						_status = GameStatus.ClearDemo;
						Sys.PushCommonEvent(G.Event.PlayLevelClear, null);
					}
					
					_infoText.SetText(0,"time:" + _timer.GetTimeString());
					_infoText.SetText(1,G._resources.getString(R.string.remain) + G.PDS.Hai2 * 2);
					break;
				}
				case G.Event.TouchPlayInfo:{
					if (_status == GameStatus.Play){
						_infoVisible = !_infoVisible;
						_infoText.SetVisible(_infoVisible);
					}
					break;
				}
				case G.Event.PlaySoundResume:
					Sys.PlayBGM(G.SoundID.PlayBgm[mBgmIdx], true);
					break;
				/**
				 * Undo要求
				 */
				case 4352:{
					// UF is set to 1 only after a pair is removed, so an undo request before any
					// removal is ignored.
					if (G.PDS.UF != 0){
						Sys.PushCommonEvent(G.Event.SelectUndo, null);
					} 
					break;
				}
				// hp is set to -1 until the queued PlayTurnStart rebuilds the hint groups for the
				// restored board; undo also leaves a dead end and returns to Play.
				case G.Event.SelectUndo:{
					G.PDS.hp = -1;
					if (_status == GameStatus.DeadEnd){
						_status = GameStatus.Play;
					}
					_shanghai.Undo();
					updatePaiField();
					Sys.PushCommonEvent(G.Event.PlayTurnStart,null);
					break;
				}
				
				/**
				 * Menuボタン
				 */
				case G.Event.SelectMenu:{
					// Ignored when the board is empty or in a dead end; otherwise the elapsed time
					// is saved into G.PDS.Time before the menu layer is pushed.
					if (G.PDS.Hai2 != 0 && _status != GameStatus.DeadEnd){
						G.PDS.hF = 0;
						G.PDS.Time = _timer.GetTime();
						Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.PlayingMenu);
					}
					break;
				}
				
				/**
				 * Hintボタン
				 */
				case G.Event.SelectHelp:{
					// Each press advances hindex and wraps it at hp. Because PlayTurnStart resets
					// hindex to 0, the first press shows group 1 when several groups exist; for
					// example, with hp 3 the presses show groups 1, 2, 0, 1 and so on.
					if (_status == GameStatus.Play){
						if (G.PDS.hp > 0){
							G.PDS.hF = 1;
							G.PDS.hindex ++;
							if (G.PDS.hindex >= G.PDS.hp)
								G.PDS.hindex = 0;
						}
					}
					break;
				}
				
				/**
				 * リトライボタン
				 */
				case G.Event.SelectRetry:{
					// Reloads the current tile bitmap without changing its type, restores the
					// stage through Retry, and deals again from the Deal state.
					G.PDS.hF = 0;
					G.PDS.hp = -1;
					_btnMenu.SetVisible(false);
					_btnHelp.SetVisible(false);
					Sys.StopBGM();
					
					LoadPaiBitmap();
					_shanghai.Retry();
					updatePaiField();
					_status = GameStatus.Deal;
					Sys.PushCommonEvent(G.Event.PlayDeal,null);
					break;
				}
				
				/**
				 * 牌タイプを変えるボタン
				 */
				case G.Event.SelectReset:{
					// A fixed PaiType keeps CurPaiType. Random mode forces type 1 until any stage
					// is cleared, and after that draws until the type differs from the current
					// one; for example, from 1 the result is 0 or 2. PlaySetupPai then rebuilds
					// the stage.
					G.PDS.hF = 0;
					G.PDS.hp = -1;
					_btnMenu.SetVisible(false);
					_btnHelp.SetVisible(false);
					//ランダムの場合
					if (G.CDS.PaiType == 0){
						if (!GetPaiTypeChangeOK()){
							G.CDS.CurPaiType = 1;
						}else{
							int i;
							int c = G.CDS.CurPaiType;
							do{
								i = G.Rand(3);
							}while(i == c);
							G.CDS.CurPaiType = i;
						}
					}
					LoadPaiBitmap();
					Sys.PushCommonEvent(G.Event.PlaySetupPai,null);
					break;
				}
				
				/**
				 * 牌のタッチ処理
				 */
				case 4097:{
					// Touching during the deal reveals every remaining tile at once; the PlayDeal
					// already queued then finds Hai3 equal to Hai and queues PlayStart.
					if (_status == GameStatus.Deal){
						/**
						 * 配牌中のタッチで残りの牌を全て配る
						 */
						for (int i = G.PDS.Hai3; i < G.PDS.Hai; i++)
							G.PDS.HS[i].Dead = 0;
						G.PDS.Hai3 = G.PDS.Hai;
						updatePaiField();
					}else{
						Point pt = (Point)eventData.paramObject;
						// Maps the screen point into board units by ×0.375 after removing a
						// 163-pixel top offset; for example, (400,563) becomes (150,150).
						int px = pt._x * 375 / 1000;
						int py = (pt._y - 163) * 375 / 1000;
						
						int hitPoint = -1;
						_touchList.clear();
						// Exact boxes are tried first and the first hit wins; only if none hits
						// are all enlarged boxes tested, which can give several candidates.
						for (int i = 0; i < _takeableRect.size(); i++){
							if (_takeableRect.get(i).contains(px, py)){
								hitPoint = _takeable.get(i);
								_touchList.add(_takeable.get(i));
								break;
							}
						}
						if (hitPoint == -1){
							for (int i = 0; i < _takeableLargeRect.size(); i++){
								if (_takeableLargeRect.get(i).contains(px,py)){
									hitPoint = _takeable.get(i);
									_touchList.add(_takeable.get(i));
								}
							}
						}
						
						// Among several candidates, one matching the selected tile's HaiB is
						// preferred. Otherwise the candidate whose box centre (offset 10,15 in
						// board units) is nearest by squared distance is chosen.
						if (_touchList.size() > 1){
							int h = hitPoint;
							if (G.PDS.SelectedHai[0] != -1){
								h = -1;
								for (int i = 0;i < _touchList.size(); i++){
									int n = _touchList.get(i);
									if (G.PDS.HS[G.PDS.SelectedHai[0]].HaiB == G.PDS.HS[n].HaiB){
										h = n;
										break;
									}
								}
							}
							
							if (h == -1){
								int lengcalc = 99999999;
								for (int i = 0; i < _touchList.size(); i++){
									HaiStatus hs = G.PDS.HS[_touchList.get(i)];
									int xx = hs.Xpos - hs.Zpos * 3 + 10; 
									int yy = hs.Ypos - hs.Zpos * 4 + 15;
									
									int ll = (px - xx) * (px - xx) + (py - yy) * (py - yy); 
									if (ll < lengcalc){
										lengcalc = ll;
										h = _touchList.get(i);
									}
								}
							}
							hitPoint = h;
						}
						
						if (hitPoint == -1){
							/**
							 * 選択無効時
							 */
							if (G.PDS.SelectedHai[0] != -1)
								Sys.PlaySE(G.SoundID.SeCancel);
							G.PDS.SelectedHai[0] = -1;
							G.PDS.SelectedHai[1] = -1;
						}else if (G.PDS.HS[hitPoint].Dead == 0 && hitPoint != G.PDS.SelectedHai[0]){
							/**
							 * 選択された牌があれば、ペア確認。
							 * 			ペアがあればエフエクトして削除
							 * 			なければ今選択した牌を選択中に
							 */
							if (G.PDS.SelectedHai[0] != -1){
								int h1 = G.PDS.SelectedHai[0];
								int h2 = hitPoint;
							
								// A match records the pair for undo, marks both tiles dead, clears
								// the selection, decrements the pair count Hai2, redraws, and
								// queues PlayTurnStart to rebuild the takeable and hint lists.
								if (G.PDS.HS[h1].HaiB == G.PDS.HS[h2].HaiB){
									G.PDS.SelectedHai[1] = (short)h2;
									_paiRender.SetEffect(G.PDS.SelectedHai[0],G.PDS.SelectedHai[1]);
									
									/**
									 * Undo用
									 */
									G.PDS.Undo[0] = G.PDS.SelectedHai[0]; 
									G.PDS.Undo[1] = G.PDS.SelectedHai[1]; 
									G.PDS.UF = 1;
									G.PDS.hF = 0;
									
									/**
									 * 消去
									 */
									G.PDS.HS[G.PDS.SelectedHai[0]].Dead =
									G.PDS.HS[G.PDS.SelectedHai[1]].Dead = 1;
									_shanghai.check_r_h(G.PDS.SelectedHai[0],G.PDS.SelectedHai[1]);
									G.PDS.SelectedHai[0] =
									G.PDS.SelectedHai[1] = -1;
									G.PDS.Hai2 --;
									
									/**
									 * インフォ
									 */
									if (_infoVisible && G.bDMGBA)
										G.PDS.Hai2 = 0;
									
									updatePaiField();
									
									Sys.PushCommonEvent(G.Event.PlayTurnStart,null);
								}else{
									/**
									 * 選択時
									 */
									Sys.PlaySE(G.SoundID.SeSelect);
									// A second tile of another kind replaces the selection rather
									// than adding to it.
									G.PDS.SelectedHai[0] = (short)hitPoint;
								}
							}else{
								Sys.PlaySE(G.SoundID.SeSelect);
								G.PDS.SelectedHai[0] = (short)hitPoint;
							}
						}						
					}
					break;
				}
				
				/**
				 * ゲームオーバイベントが返ってきたらレイヤー切り替え
				 */
				case G.Event.PlayDeadEnd:{
					// While a removal effect is still running, the event queues itself again, so
					// the dead-end layer appears only after the animation ends.
					G.PDS.hF = 0;
					if (!_paiRender.IsEffecting())
						Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.DeadEnd);
					else
						Sys.PushCommonEvent(G.Event.PlayDeadEnd,null);
					
					break;
				}
				
				/**
				 * クリア時の処理
				 */
				case G.Event.PlayLevelClear:{
					// Stops the timer and truncates its time by 1000 for the best-time records. A
					// first clear of a stage sets the best time and bumps ClearLevelCount; every
					// fifth first clear counts another girl, and the fifteenth sets AllClear.
					// Later clears only replace a slower best time. All layers are then popped and
					// the clear demo pushed.
					Sys.StopBGM();
					
					_timer.Stop();
					/** 秒の精度に落とす */
					int TimeInt = (int)(_timer.GetTime() / 1000);
					
					G.PDS.FirstClearGirl = false;
					G.PDS.FirstClearStage = false;
					
					//初回クリア時
					if (G.SDS.ClearCount[G.PDS.Stage] == 0){
						G.SDS.ClearLevelCount ++;
						G.SDS.BestTime[G.PDS.Stage] = TimeInt; 
						
						if (G.SDS.ClearLevelCount % 5 == 0){
							G.SDS.ClearGirls++;
							G.PDS.FirstClearGirl = true;
							//ヒロイン達を制覇したことを認識
							if (!G.CDS.IsSomebodyClear){
								G.CDS.IsSomebodyClear = true;
								G.saveCDS();
							}
							
							//全クリ
							if (G.SDS.ClearLevelCount == 15){
								G.PDS.AllClear = true;
							}
						}
					//ベストタイム時
					}else if(TimeInt < G.SDS.BestTime[G.PDS.Stage]){
						G.SDS.BestTime[G.PDS.Stage] = TimeInt;
					}
					
					//クリア回数インクリメント
					G.SDS.ClearCount[G.PDS.Stage]++;
					G.PDS.ResumeFlag = false;
					
					//ステージを制覇したことを認識
					if (!G.CDS.IsSomestageClear){
						G.CDS.IsSomestageClear = true;
						G.saveCDS();
					}
					
					G.savePDS();
					
					Sys.AddLayerCommand(LayerManager.CommandPopAll, null);
					Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.ClearDemo);
					break;
				}
			}
			return true;
		}
		
	}
	
	/**
	 * Plays one pair-removal animation and then removes itself. _effectCount is -1 when idle and
	 * counts up while playing.
	 */
	class PaiEffect extends GameObject{
		private int [] _effect;
		private int _effectCount;
		private Bitmap [] _effectBitmap;
		private int _effectType;
		private Point [] _pos;
		
		public PaiEffect(Layer parent) {
			super(parent);
			
			_effect = new int[2];
			_effect[0] = -1;	
			_effect[1] = -1;
			_effectCount = -1;
			
			_effectBitmap = new Bitmap[6];
			_pos = new Point[2];
			_pos[0] = new Point(0,0);
			_pos[1] = new Point(0,0);
		}
		
		public void SetEffectBitmap(Bitmap [] b){
			_effectBitmap = b;
		}
		
		public void SetEvent(){
			PlayLayer.this.AddEventReceiver(4096,this);
		}
		
		public void SetEffect(int h1,int h2){
			_effect[0] = h1;
			_effect[1] = h2;
			_effectCount = 0;
			// One of six effect sheets is chosen at random, and sheets 2n and 2n+1 share sound n.
			_effectType = G.Rand(6);

			/**
			 * 表示部分計算
			 */
			for (int i = 0; i < 2; i++){
				int z = G.PDS.HS[_effect[i]].Zpos;
				// Positions use the same board-to-pixel conversion as the tiles, shifted by -27 in
				// x and by 131 or 129 in y; for example, Xpos 20 at Z 0 gives x = 25.
				int xidx = (G.PDS.HS[_effect[i]].Xpos - z * 3) * 260 / 100 - 27;
				int yidx = (G.PDS.HS[_effect[i]].Ypos - z * 4) * 260 / 100 + (i == 0 ? 162 : 160) - 31;
				
				_pos[i]._x = xidx;	
				_pos[i]._y = yidx;
			}
			/**
			 * 音
			 */
			Sys.PlaySE(G.SoundID.SePaiEffect[_effectType / 2]);
		}
		
		@Override
		public boolean Event(EventDesc ed) {
			switch(ed.eventID){
			case 4096:{
				if (_effectCount >= 0){
					for (int i = 0; i < 2; i++){
						// Frame _effectCount/100 is taken from a sheet of 108x124 cells, 4 per
						// row; for example, count 1170 gives frame 11 at (324,248).
						int u = (_effectCount / 100) % 4 * 54 * 2;
						int v = (_effectCount / 100) / 4 * 62 * 2;
						
						Sys.AddDrawBitmapRect(51456 + i, _effectBitmap[_effectType], _pos[i]._x, _pos[i]._y, new Rect(u,v,u + 108,v + 124));
					}
					// Counts 0, 90, …, 1170 give 14 draws covering frames 0 to 11; the next step
					// reaches 1260, which posts PlayEffectEnd and kills the object.
					_effectCount += 90; 
					
					if (_effectCount >= 1200){
						_effectCount = -1;
						Sys.PushCommonEvent(G.Event.PlayEffectEnd, null);
						Sys.AddKillList(this);
					}
				}
				break;
			}
			}
			return true;
		}
	}
	
	/**
	 * 牌描画部分
	 */
	class PaiRender extends GameObject implements IRenderCallBack{
		
		/**
		 * 選択された際の牌エフエクトスプライト
		 */
		private Bitmap _hred,_hblue,_vred,_vblue;
		
		/**
		 * _effectBitmap holds the six effect sheets set in OnEnter and is passed to each new
		 * PaiEffect. _effectNum counts effects started and not yet ended; PlayEffectEnd decrements
		 * it.
		 */
		private Bitmap []_effectBitmap = new Bitmap[6];
		private int _effectNum = 0;
		
		private Rect [] _topRect = new Rect[21];
		private Rect [] _bottomRect = new Rect[21];
		private Rect [] _leftRect = new Rect[21];
		private Rect [] _rightRect = new Rect[21];
		
		public PaiRender(Layer parent) {
			super(parent);
			
			// Each of the 21 phases shifts the frame strips by 2 pixels: top and right move one
			// way and bottom and left the other. For example, phase 5 gives top Rect(30,0,82,6)
			// and bottom Rect(10,6,62,12).
			for (int i = 0; i < 21; i++){
				_topRect[i] = new Rect((20 - i) * 2,0,(20 - i) * 2 + 52,6);
				_bottomRect[i] = new Rect(i * 2,6,i * 2 + 52,12);
				_leftRect[i] = new Rect(0,i * 2,6,i * 2 + 76);
				_rightRect[i] = new Rect(6,(20 - i) * 2,12,(20 - i) * 2 + 76);
			}
		}

		public void LoadBitmap(BitmapCache bc){
			_hblue = bc.Load(R.drawable.paicur_h_blue);
			_vblue = bc.Load(R.drawable.paicur_v_blue);
			_hred = bc.Load(R.drawable.paicur_h_red);
			_vred = bc.Load(R.drawable.paicur_v_red);
		}
		
		public void SetEffectBitmap(int Id,Bitmap b){
			_effectBitmap[Id] = b;
		}
		
		public void SetEvent(){
			PlayLayer.this.AddEventReceiver(4096,this);
			PlayLayer.this.AddEventReceiver(G.Event.PlayEffectEnd,this);
		}

		@Override
		public boolean Event(EventDesc ed) {
			switch(ed.eventID){
			case 4096:{
				// Registers Render for drawing on every 4096 event, then queues the hint and
				// selection overlays.
				Sys.AddCallBack(49152,this);
				
				if (G.PDS.hF != 0){
					// G._frameCount % 21 picks the frame phase, so the frames animate as the count
					// advances.
					int idx = G._frameCount % 21;
					
					/**
					 * ヒント線を引く
					 */
					for (int i = 0; i < 4;i++){
						// Reads the four slots of the current hint group, skipping empty slots
						// (-1) and the tile already drawn as selected.
						int hntn = G.PDS.hN[G.PDS.hindex * 4 + i];
						if (hntn >= 0 && hntn != G.PDS.SelectedHai[0]){
							HaiStatus hs = G.PDS.HS[hntn];
							int z = hs.Zpos;
							int xs = (hs.Xpos - z * 3) * 260 / 100;
							int ys = (hs.Ypos - z * 4) * 260 / 100 + 162;
							Sys.AddDrawBitmap(51200 + i, _paiCoverBlue, xs, ys);
							Sys.AddDrawBitmapRect(51216 + i * 4, _hblue, xs, ys, _topRect[idx]);
							Sys.AddDrawBitmapRect(51217 + i * 4, _hblue, xs + 6, ys + 76, _bottomRect[idx]);
							Sys.AddDrawBitmapRect(51218 + i * 4, _vblue, xs, ys + 6, _leftRect[idx]);
							Sys.AddDrawBitmapRect(51219 + i * 4, _vblue, xs + 52, ys, _rightRect[idx]);
						}
					}
				}
				
				/**
				 * 選択中の牌の線を引く
				 */
				int sl = G.PDS.SelectedHai[0];
				// The selected tile gets a red cover and a red frame; -1 means no selection.
				if (sl >= 0 && sl < 134){
					HaiStatus hs = G.PDS.HS[sl];
					int z = hs.Zpos;
					int xs = (hs.Xpos - z * 3) * 260 / 100;
					int ys = (hs.Ypos - z * 4) * 260 / 100 + 162;
					Sys.AddDrawBitmap(51328, _paiCoverRed, xs, ys);
					
					int idx = G._frameCount % 21;
					Sys.AddDrawBitmapRect(51472, _hred, xs, ys, _topRect[idx]);
					Sys.AddDrawBitmapRect(51473, _hred, xs + 6, ys + 76, _bottomRect[idx]);
					Sys.AddDrawBitmapRect(51474, _vred, xs, ys + 6, _leftRect[idx]);
					Sys.AddDrawBitmapRect(51475, _vred, xs + 52, ys, _rightRect[idx]);
				}
				break;
			}
			case G.Event.PlayEffectEnd:{
				_effectNum--;
				break;
			}
			}
			return true;
		}
		
		/**
		 * 牌のエフェクトを追加する
		 */
		public void SetEffect(int h1,int h2){
			// Each pair gets its own PaiEffect, so several animations can overlap, and IsEffecting
			// stays true until every one has posted PlayEffectEnd.
			PaiEffect pe = new PaiEffect(_parent);
			pe.SetEffectBitmap(_effectBitmap);
			pe.SetEffect(h1, h2);
			pe.SetEvent();
			_effectNum ++;
		}

		@Override
		public void Render(Canvas c, Paint p) {
			// Draws the board 125 pixels down the screen; nothing is drawn until updatePaiField
			// first creates the bitmap.
			if (_paiField != null)
				c.drawBitmap(_paiField,0.0f,125.0f,p);
		}
		
		public boolean IsEffecting(){
			return _effectNum > 0;
		}
	}
}
