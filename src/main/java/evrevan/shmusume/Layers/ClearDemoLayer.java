/*
 * Plays the short scene after a stage is cleared. The chosen girl's portrait is shown under a mask
 * strip that is wiped away the first time the stage is cleared; then her voice line plays, the
 * stage text appears, and a touch moves on. The layer's _state field is advanced by the inner
 * CtrlObject's handler: G.Event.ClearDemo sets WaitTime, which leads to Wipe or straight to Talk,
 * and Talk leads to WaitTouchA. Leaving pops the stack and pushes PartSelect, CharSelect, or
 * Ending then StaffRoll, depending on the progress flags.
 */
package evrevan.shmusume.Layers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import pelreren.android.display.BitmapCache;
import pelreren.android.display.gui.TextLabel;
import pelreren.android.display.gui.TouchRect;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.LayerManager;
import pelreren.core.Sys;

import evrevan.shmusume.G;
import evrevan.shmusume.Package.PackageFileIdxDefine;
import evrevan.shmusume.Objects.LogoBackwall;
import evrevan.shmusume.Objects.Portrait;

public class ClearDemoLayer extends Layer
{
	public ClearDemoLayer(String layerID)
	{
		super(layerID);
	}

	@Override
	public void OnEnter()
	{
		_state = StateID.Standby;
		
		BitmapCache cache = GetBitmapCache();
		
		{
			_portrait = new Portrait(this);
			_portrait.Load(G.PDS.SelectGirl,cache);
		}
		{
			_touchRect = new TouchRect(this);
			// This 480×800 rectangle from the origin turns touches into G.Event.TouchScreen.
			_touchRect.SetRect(0,0,480,800);
			_touchRect.SetEvent(G.Event.TouchScreen,0,null);
		}
		{
			LogoBackwall backwall = new LogoBackwall(this);
			backwall.Load(cache);
		}

		{
			_talkText = new TextLabel(this);
			_talkText.SetPosition(32, 256+30);
			_talkText.SetPriority(12288);
			_talkText.SetFontSize(32);
			_talkText.SetVerticalStep(38);
			_talkText.SetColor(Color.rgb(255,0,182),Color.WHITE);
			_talkText.SetAlign(TextLabel.Align.Center);
			
			String stages = G.getPackage().getStageText(G.PDS.Stage);
			// The stage text uses ':' as a line separator, and each piece becomes one line of the
			// label. The label stays hidden until the Talk state.
			String[] texts = stages.split(":");
			for (int i=0; i<texts.length; ++i)
			{
				_talkText.AddText(texts[i]);
			}
			
			_talkText.SetVisible(false);
			_talkText.SetEvent();
		}
		
		CtrlObject ctrl = new CtrlObject(this);
		ctrl.SetEvent();
		ctrl.Load(G.PDS.SelectGirl,cache);
		
		Sys.PushCommonEvent(G.Event.ClearDemo, null);		
	}
	@Override
	public void OnLower(){}
	@Override
	public void OnTop(){}
	@Override
	public void OnExit()
	{
		// Disposes the portrait loaded in OnEnter.
		_portrait.Dispose();
		_portrait = null;
		_talkText = null;
	}
	
	enum StateID
	{
		Standby,
		WaitTime,
		Wipe,
		Talk,
		WaitTouchA,
		WaitTouchB,
	}
	private StateID _state = StateID.Standby;
	private Portrait _portrait;
	
	class CtrlObject extends GameObject
	{
		public CtrlObject(Layer parentLayer)
		{
			super(parentLayer);
			_waitCount = 10;
			_talk = -1;
			// A stage not yet in ClearLevelFlag starts with the mask fully on (_wipe 0). A cleared
			// stage starts at 100*100, where the remaining-mask percentage computed in Event is
			// already 0.
			if ((G.SDS.ClearLevelFlag & (1<<G.PDS.Stage)) != (1<<G.PDS.Stage))
			{
				_wipe = 0;
			}
			else
			{
				_wipe = 100*100;
			}
		}
		
		public void SetEvent()
		{
			AddEventReceiver(4096, this);	
			AddEventReceiver(G.Event.TouchScreen, this);	
			AddEventReceiver(G.Event.WipeEnd, this);	
			AddEventReceiver(G.Event.ClearDemo, this);	
			AddEventReceiver(12288, this);
			AddEventReceiver(4352, this);
			AddEventReceiver(G.Event.SelectYes, this);
			AddEventReceiver(G.Event.SelectNo, this);
		}
		
		public void Load(int girlNo, BitmapCache cache)
		{
			String sPackageFileName = PackageFileIdxDefine.getFileName(G.GirlMaskResID[girlNo]);
			Bitmap baseMask = cache.Load(sPackageFileName,G._context);
			// Cuts this stage's 640×192 strip out of the girl's mask sheet. The strips are stacked
			// vertically and repeat every five stages, so stage 7 takes the strip at y 384.
			_mask = Bitmap.createBitmap(baseMask, 0, (G.PDS.Stage%5)*192, 640, 192);
		}
		
		@Override
		public boolean Event(EventDesc event)
		{
			boolean done = true;
			do
			{
				boolean PushNext = false;
				switch (event.eventID)
				{
				case 4096:
					// 初回クリアステージは、マスクを解除する
					if (_state==StateID.WaitTime)
					{
						// Counts 10 updates after G.Event.ClearDemo. This branch runs once,
						// because both outcomes move the state out of WaitTime.
						_waitCount--;
						if (_waitCount <= 0)
						{
							if ((G.SDS.ClearLevelFlag & (1<<G.PDS.Stage)) != (1<<G.PDS.Stage))
							{
								// The stage is marked cleared before SaveData, so a later visit to
								// this stage skips the wipe.
								G.SDS.ClearLevelFlag |= (1<<G.PDS.Stage);
								_state = StateID.Wipe;
								if (G.PDS.FirstClearGirl == false)
								{
									Sys.PlaySE(G.SoundID.SeClear1);
								}
								else
								{
									Sys.PlaySE(G.SoundID.SeClear2);
								}
							}
							else
							{
								_talk = G.TalkVoice[G.PDS.Stage];
								Sys.PlaySE(_talk);
								_state = StateID.Talk;
							}
							SaveData();
						}
					}
					else if (_state==StateID.Wipe)
					{
						// Each update adds 280, so _w goes 98, 95, and so on, and reaches 0 after
						// 36 updates (36 × 280 = 10080).
						_wipe += 280;
					}
					if (_state == StateID.Standby || _state == StateID.WaitTime || _state == StateID.Wipe)
					{
						// _w is the percent of the mask still covering the portrait. At 0 or
						// below, G.Event.WipeEnd moves the state on to Talk.
						int _w = 100 - _wipe / 100;
						if(_w > 0)
						{
							// The strip is drawn at the selected part's row, with _w rescaled to
							// 0–256 (98 gives 250).
							Sys.AddDrawBitmap(8208, _mask, 0, G.PDS.SelectPart*192, _w*256/100);
						}
						else
						{
							Sys.PushCommonEvent(G.Event.WipeEnd, null);
						}
					}
					else if (_state == StateID.Talk || _state == StateID.WaitTouchA)
					{
						_talkText.SetVisible(true);
					}
					break;
				case G.Event.TouchScreen:
					if (_state == StateID.WaitTouchA)
					{
						PushNext = true;
					}
					break;
				case 4352:
					if (_state == StateID.WaitTouchB)
					{
						Sys.PushCommonEvent(G.Event.TouchScreen, null);
					}
					break;
				case G.Event.WipeEnd:
					_talk = G.TalkVoice[G.PDS.Stage];
					Sys.PlaySE(_talk);
					_state = StateID.Talk;
					break;
				case G.Event.SelectYes:
					// Opens CMAppUrl with an ACTION_VIEW intent only when the URL is longer than
					// one character. A missing activity is ignored, and the state is left
					// unchanged.
					if (G.CDS.CMAppUrl.length() > 1)
					{
						try 
						{
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(G.CDS.CMAppUrl));
							G._context.startActivity(i);
						}
						catch (ActivityNotFoundException e1)
						{
						}
					}
					break;
				// 12288 moves Talk on to WaitTouchA, the only state in which TouchScreen advances.
				case 12288:
					if (_state == StateID.Talk || _state == StateID.WaitTouchA)
					{
						_state = StateID.WaitTouchA;
					}
					break;
				case G.Event.ClearDemo:
					_state = StateID.WaitTime;
					break;
				case G.Event.SelectNo:
					PushNext = true;
					break;
				}
				// Without AllClear, the next layer is PartSelect if FirstClearGirl is false, else
				// CharSelect. With AllClear, the first time sets Completed to 1 and pushes Ending
				// before StaffRoll; later times go to CharSelect.
				if (PushNext)
				{
					Sys.AddLayerCommand(LayerManager.CommandPopAll, null);
					if (G.PDS.AllClear == false)
					{
						if (G.PDS.FirstClearGirl == false)
						{
							Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.PartSelect);
						}
						else
						{
							Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.CharSelect);
						}
					}
					else
					{
						if (G.SDS.Completed == 0)
						{
							G.SDS.Completed = 1;
						    Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.Ending);
						    Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.StaffRoll);
						}
						else
						{
							Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.CharSelect);
						}
					}
				}
				done = true;
			} while(false);
			return done;
		}
		
		private void SaveData()
		{
			G.saveSDS();
		}
		
		Bitmap _mask;
		int _waitCount;
		int _talk;
		int _wipe;
	}

	TextLabel _talkText;
	TouchRect _touchRect;
}
