/*
 * Shows a yes/no confirmation over a backdrop: two lines of text from string resources, a Yes
 * button posting G.Event.SelectDoNewGame and a No button posting G.Event.SelectNo. The inner
 * CtrlObject acts only on No, by popping this single layer so the layers beneath are shown again.
 * For ids 4097 to 4100 its handler returns false.
 */
package evrevan.shmusume.Layers;

import android.graphics.Color;

import jp.co.evrevan.shmusume_g.R;

import pelreren.android.display.BitmapCache;
import pelreren.android.display.gui.TextButton;
import pelreren.android.display.gui.TextLabel;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.LayerManager;
import pelreren.core.Sys;

import evrevan.shmusume.G;
import evrevan.shmusume.Objects.NarutoBack;

public class ConfirmLayer extends Layer
{
	public ConfirmLayer(String layerID)
	{
		super(layerID);
	}

	@Override
	public void OnEnter()
	{
		G._adMobBanner.setVisible(true);
		
		BitmapCache cache = GetBitmapCache();
		
		{
			CtrlObject ctrl = new CtrlObject(this);
			ctrl.SetEvent();
		}
		{
			NarutoBack _narutoBack = new NarutoBack(this);
			_narutoBack.Load(cache);
			// Priorities here rise from 53248 in steps of 16: the backdrop, then the text, then
			// Yes, then No.
			_narutoBack.SetPriority(53248);
		}
		{
		 	TextLabel confirmText = new TextLabel(this);
	 		confirmText.SetPosition(32, 256);
	 		confirmText.SetPriority(53264);
	 		confirmText.SetFontSize(G.FontSize36);
	 		confirmText.SetVerticalStep(40);
	 		confirmText.SetColor(Color.BLACK,Color.WHITE);
	 		confirmText.SetAlign(TextLabel.Align.Center);
			
			String sText;
			sText = G._resources.getString(R.string.confText_1);
			confirmText.AddText(sText);
			sText = G._resources.getString(R.string.confText_2);
			confirmText.AddText(sText);
	 		confirmText.SetEvent();
		}
		{
	        TextButton yesButton = new TextButton(this);
			yesButton.SetBitmap(cache.Load(R.drawable.btnbase_m_size));
			yesButton.SetPosition(64, 508);
			yesButton.SetPriority(53280);
			yesButton.SetTextFromResource(R.string.btnyes);
			// This id is not received by CtrlObject, so the Yes action is left to other receivers
			// of G.Event.SelectDoNewGame.
			yesButton.SetEvent(G.Event.SelectDoNewGame);
		}
		{
	        TextButton noButton = new TextButton(this);
			noButton.SetBitmap(cache.Load(R.drawable.btnbase_m_size));
			noButton.SetPosition(376, 508);
			noButton.SetPriority(53296);
			noButton.SetTextFromResource(R.string.btnno);
			noButton.SetEvent(G.Event.SelectNo);
		}
		
		Sys.PushCommonEvent(G.Event.NarutoOff, null);		
	}
	
	@Override
	public void OnLower(){}
	@Override
	public void OnTop(){}
	
	@Override
	public void OnExit()
	{
	}
	
	class CtrlObject extends GameObject
	{
		public CtrlObject(Layer parentLayer)
		{
			super(parentLayer);
		}
		
		public void SetEvent()
		{
			AddEventReceiver(G.Event.SelectNo, this);	
			// Event returns false for each of these four ids.
			AddEventReceiver(4097, this);	
			AddEventReceiver(4098, this);	
			AddEventReceiver(4099, this);	
			AddEventReceiver(4100, this);
		}
		
		@Override
		public boolean Event(EventDesc event)
		{
			boolean done = true;
			do
			{
				// The No button drops this confirmation with a layer pop. Any other event stops
				// here and goes no further down.
				if (event.eventID == G.Event.SelectNo)
				{
					// Queues a single pop rather than a pop-all, so only this confirmation is
					// removed.
					Sys.AddLayerCommand(LayerManager.CommandPop, null);
				}
				else
				{
					done = false;
				}
			} while(false);
			return done;
		}
	}
}
