/*
 * Builds the character select screen, where each selectable girl gets one row with an icon, an
 * info frame, a three-line profile text and a touch rectangle. Rows 1 and 2 are created only when
 * G.SDS.ClearGirls is above 0 and above 1. OnEnter fills the per-row arrays, and the inner
 * CtrlObject later moves those same objects. CtrlObject slides the rows in after
 * G.Event.CharSelect and blinks a frame around the touched row after G.Event.SelectGirl. It then
 * queues a switch to PartSelect, or to PlaySeriesSelect on G.Event.SelectBack.
 */
package evrevan.shmusume.Layers;

import android.graphics.Bitmap;
import android.graphics.Color;

import jp.co.evrevan.shmusume_g.R;

import pelreren.android.display.BitmapCache;
import pelreren.android.display.gui.Button;
import pelreren.android.display.gui.ImageLabel;
import pelreren.android.display.gui.TextLabel;
import pelreren.android.display.gui.TouchRect;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.LayerManager;
import pelreren.core.Sys;

import evrevan.shmusume.G;
import evrevan.shmusume.Package;
import evrevan.shmusume.Package.PackageFileIdxDefine;
import evrevan.shmusume.Objects.NarutoBack;

public class CharSelectLayer extends Layer 
{
	public CharSelectLayer(String layerID)
	{
		super(layerID);
	}

	@Override
	public void OnEnter()
	{
		// AdMobバナーの表示
		G._adMobBanner.setVisible(true);
		// ボタンオブジェクトIDをリセット
		Button.Reset();
		
		// 表示オブジェクトの配置
		_charIcon = new ImageLabel[3];
		_charInfo = new ImageLabel[3];
		_charText = new TextLabel[3];
		_charRect = new TouchRect[3];
		
		BitmapCache cache = GetBitmapCache();

		// _frame is not placed as an object; CtrlObject draws it directly over the chosen row
		// while blinking.
		_frame = (cache.Load(R.drawable.charselectframe));
		{
			_charIcon[0] = new ImageLabel(this);
			String sPackageFileName = PackageFileIdxDefine.getFileName(PackageFileIdxDefine.PNG_CHARICON1);
			_charIcon[0].SetBitmap(cache.Load(sPackageFileName,G._context));
			_charIcon[0].SetPosition(-360, 170);
			// Each row uses its own block of priorities: 32768 + 16 × row for the icon, +1 for the
			// info frame and +2 for the text.
			_charIcon[0].SetPriority(32768);
			_charIcon[0].SetEvent();
			
			_charInfo[0] = new ImageLabel(this);
			_charInfo[0].SetBitmap(cache.Load(R.drawable.charinfoframe));
			_charInfo[0].SetPosition(616, 176);
			_charInfo[0].SetPriority(32769);
			_charInfo[0].SetEvent();

			Package _package = G.getPackage();
			// テキスト類を書き込む
			_charText[0] = new TextLabel(this);
			{
				_charText[0].SetPosition(600, 188);
				_charText[0].SetPriority(32770);
				_charText[0].SetFontSize(G.FontSizeHk);
				_charText[0].SetVerticalStep(36);
				_charText[0].SetColor(Color.RED, Color.WHITE);

				String sText;
				sText = _package.getProfileName(0);
				_charText[0].AddText(sText);
				sText = _package.getProfileAge(0);
				_charText[0].AddText(sText);
				sText = _package.getProfileBwh(0);
				_charText[0].AddText(sText);
				_charText[0].SetEvent();
			}
			
			_charRect[0] = new TouchRect(this);
			// Touch rectangles are 560×160 at x 40, one every 200 pixels down from y 170. The row
			// index travels as the event parameter and becomes G.PDS.SelectGirl.
			_charRect[0].SetRect(40, 170, 560, 160);
			_charRect[0].SetEvent(G.Event.SelectGirl, 0, 0);

			if (G.SDS.ClearGirls > 0)
			{
				_charIcon[1] = new ImageLabel(this);
				sPackageFileName = PackageFileIdxDefine.getFileName(PackageFileIdxDefine.PNG_CHARICON2);
				_charIcon[1].SetBitmap(cache.Load(sPackageFileName,G._context));
				_charIcon[1].SetPosition(1040, 370);
				_charIcon[1].SetPriority(32784);
				_charIcon[1].SetEvent();
				
				_charInfo[1] = new ImageLabel(this);
				_charInfo[1].SetBitmap(cache.Load(R.drawable.charinfoframe));
				_charInfo[1].SetPosition(-560, 370);
				_charInfo[1].SetPriority(32785);
				_charInfo[1].SetEvent();
				
				_charText[1] = new TextLabel(this);
				{
					_charText[1].SetPosition(-560+16, 370+24);
					_charText[1].SetPriority(32786);
					_charText[1].SetFontSize(G.FontSizeHk);
					_charText[1].SetVerticalStep(36);
					_charText[1].SetColor(Color.RED, Color.WHITE);
	
					String sText;
					sText = _package.getProfileName(1);
					_charText[1].AddText(sText);
					sText = _package.getProfileAge(1);
					_charText[1].AddText(sText);
					sText = _package.getProfileBwh(1);
					_charText[1].AddText(sText);
					_charText[1].SetEvent();
				}
				
				_charRect[1] = new TouchRect(this);
				_charRect[1].SetRect(40, 370, 560, 160);
				_charRect[1].SetEvent(G.Event.SelectGirl, 0, new Integer(1));
		
				if (G.SDS.ClearGirls > 1)
				{
					_charIcon[2] = new ImageLabel(this);
					sPackageFileName = PackageFileIdxDefine.getFileName(PackageFileIdxDefine.PNG_CHARICON3);
					_charIcon[2].SetBitmap(cache.Load(sPackageFileName,G._context));
					_charIcon[2].SetPosition(-760, 570);
					_charIcon[2].SetPriority(32800);
					_charIcon[2].SetEvent();
					
					_charInfo[2] = new ImageLabel(this);
					_charInfo[2].SetBitmap(cache.Load(R.drawable.charinfoframe));
					_charInfo[2].SetPosition(1000, 570);
					_charInfo[2].SetPriority(32801);
					_charInfo[2].SetEvent();
					
					_charText[2] = new TextLabel(this);
					{
						_charText[2].SetPosition(1000, 570+24);
						_charText[2].SetPriority(32802);
						_charText[2].SetFontSize(G.FontSizeHk);
						_charText[2].SetVerticalStep(36);
						_charText[2].SetColor(Color.RED, Color.WHITE);
		
						String sText;
						sText = _package.getProfileName(2);
						_charText[2].AddText(sText);
						sText = _package.getProfileAge(2);
						_charText[2].AddText(sText);
						sText = _package.getProfileBwh(2);
						_charText[2].AddText(sText);
						_charText[2].SetEvent();
					}
					
					_charRect[2] = new TouchRect(this);
					_charRect[2].SetRect(40, 570, 560, 160);
					_charRect[2].SetEvent(G.Event.SelectGirl, 0, new Integer(2));
				}
			}
		}

		{
			ImageLabel title = new ImageLabel(this);
			String sPackageFileName = PackageFileIdxDefine.getFileName(PackageFileIdxDefine.PNG_SUBTITLE_JP);
			title.SetBitmap(cache.Load(sPackageFileName,G._context));
			title.SetPosition(80, 42);
			title.SetPriority(32816);
			title.SetEvent();
		}

		// _blink 0 means nothing is selected yet; CtrlObject sets it to 1 on a touch.
		_blink = 0;
		
		{
			NarutoBack _narutoBack = new NarutoBack(this);
			_narutoBack.Load(cache);
		}
		{
			CtrlObject ctrl = new CtrlObject(this);
			ctrl.SetEvent();
		}

		// Pushes the BackButton layer on top of this one.
		Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.BackButton);

		// The G.Event.CharSelect event starts the BGM and the slide-in offsets in CtrlObject.
		Sys.PushCommonEvent(G.Event.CharSelect, null);
		Sys.PushCommonEvent(G.Event.NarutoOff, null);
	}
	
	@Override
	public void OnLower(){}
	@Override
	public void OnTop(){}
	
	@Override
	public void OnExit()
	{
		// The row arrays exist only between OnEnter and OnExit, and CtrlObject's setGirlsPos
		// relies on them being filled.
		_charIcon = null;
		_charInfo = null;
		_charText = null;
		_charRect = null;
	}
	
	class CtrlObject extends GameObject
	{
		/**
		 * Holds each row's remaining slide-in distance in pixels, counted down to 0 by the update
		 * event.
		 */
		int[] _move;
		
		public CtrlObject(Layer parentLayer)
		{
			super(parentLayer);
			_move = new int[3];
		}
		
		public void SetEvent()
		{
			AddEventReceiver(G.Event.SelectGirl, this);	
			AddEventReceiver(G.Event.CharSelect, this);	
			// 4096 is the update event that drives the sliding and blinking below.
			AddEventReceiver(4096, this);
			AddEventReceiver(G.Event.SelectBack, this);
		}
		
		@Override
		public boolean Event(EventDesc event)
		{
			boolean done = true;
			do
			{
				// 点滅中は更新イベントのみ処理する
				if (_blink>              0  && event.eventID != 4096) break;
				
				String nextLayer = null;
				switch (event.eventID)
				{
				case 4096:
					{
						// 選択女の表示を切り替え
						for (int idx=0; idx<3; ++idx)
						{
							// Each update removes a fifth of the remaining distance, capped at
							// MaxMove and at least 1 while any distance remains, so the value
							// lands exactly on 0. Example: row 0 starts at 400 and loses 50 per
							// update down to 200, then 40 (to 160), then 32, and so on until the
							// last steps remove 1 each.
							int m = _move[idx] / 5;
							if (m>MaxMove)m=MaxMove;
							else if (m<1 && _move[idx]>0) m=1;
							_move[idx] -= m;
						}
						setGirlsPos();
						// 点滅中の処理
						if (_blink > 0)
						{
							// The frame is drawn only while _blink % 4 is 2 or 3, so counting from
							// _blink 1 it shows on the 2nd, 3rd, 6th and 7th updates. The 7th
							// update raises _blink to 8 and queues PartSelect. Rows are 200 pixels
							// apart, so row 2 puts the frame at y 562.
							if (((_blink)%4) > 1)
							{
								Sys.AddDrawBitmap(24576, _frame, 32, 162+200*G.PDS.SelectGirl);
							}
							_blink ++;
							if (_blink >= 8)
							{
								nextLayer = G.LayerID.PartSelect;
							}
						}
					}
					break;
				case G.Event.SelectGirl:
					// Zeroing every slide distance snaps the rows to their final places before the
					// blink, even if the slide-in was still running.
					G.PDS.SelectGirl = (Integer)event.paramObject;
					_move[0] = 0;
					_move[1] = 0;
					_move[2] = 0;
					setGirlsPos();
					_blink = 1;
					Sys.PlaySE(G.SoundID.SeTouch);
					break;
				case G.Event.CharSelect:
					Sys.PlayBGM(G.SoundID.BgmSelect, true);
					// Rows start 400, 600 and 800 pixels out, so lower rows arrive later.
					_move[0] = MaxMove*8;
					_move[1] = MaxMove*12;
					_move[2] = MaxMove*16;
					break;
				case G.Event.SelectBack:
					nextLayer = G.LayerID.PlaySeriesSelect;
					break;
				}

				if (nextLayer != null)
				{
					// Queues a pop-all followed by a push of the next screen.
					Sys.AddLayerCommand(LayerManager.CommandPopAll, null);
					Sys.AddLayerCommand(LayerManager.CommandPush, nextLayer);
				}
				done = true;
			} while (false);
			return done;
		}
		
		private void setGirlsPos()
		{
			// Rows 0 and 2 bring the icon in from the left at half speed, while the info frame and
			// text come from the right; row 1 mirrors this. At _move 0 the icon sits at x 40 (440
			// for row 1) and the frame at x 200 (40 for row 1), with the text 16 right of and 24
			// below the frame.
			_charIcon[0].SetPosition(40-_move[0]/2, 170);
			_charInfo[0].SetPosition(_move[0]+200, 170);
			_charText[0].SetPosition(_move[0]+200+16, 170+24);
			if (G.SDS.ClearGirls > 0)
			{
				_charIcon[1].SetPosition(_move[1]/2+440, 370);
				_charInfo[1].SetPosition(40-_move[1], 370);
				_charText[1].SetPosition(40-_move[1]+16, 370+24);
				if (G.SDS.ClearGirls > 1)
				{
					_charIcon[2].SetPosition(40-_move[2]/2, 570);
					_charInfo[2].SetPosition(_move[2]+200, 570);
					_charText[2].SetPosition(_move[2]+200+16, 570+24);
				}
			}
		}
	}
	
	private ImageLabel[] _charIcon = null;
	private ImageLabel[] _charInfo = null;
	private TextLabel[] _charText = null;
	private TouchRect[] _charRect = null;
	
	private Bitmap _frame;
	private int _blink;
	
	/**
	 * Caps the per-update slide step and scales the starting distances set on G.Event.CharSelect.
	 */
	private final static int MaxMove = 50; 
}
