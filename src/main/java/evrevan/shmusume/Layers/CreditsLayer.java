/*
 * Waits for the staff roll to end and then returns to the title menu. Its one object handles
 * G.Event.StaffRollEnd by queuing a pop-all followed by a push of TitleMenu.
 */
package evrevan.shmusume.Layers;

import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.LayerManager;
import pelreren.core.Sys;

import evrevan.shmusume.G;

public class CreditsLayer extends Layer
{
	public CreditsLayer(String layerID)
	{
		super(layerID);
	}
	
	@Override
	public void OnEnter()
	{
		CtrlObject ctrl = new CtrlObject(this);
		ctrl.SetEvent();
	}
	@Override
	public void OnLower(){}
	@Override
	public void OnTop(){}
	@Override
	public void OnExit(){}
	
	class CtrlObject extends GameObject
	{
		public CtrlObject(Layer parentLayer)
		{
			super(parentLayer);
		}
		
		public void SetEvent()
		{
			// The only event here is G.Event.StaffRollEnd, which leads back to the title menu.
			AddEventReceiver(G.Event.StaffRollEnd, this);	
		}
		
		@Override
		public boolean Event(EventDesc event)
		{
			boolean done = true;
			do
			{
				String nextLayer = null;
				switch (event.eventID)
				{
				case G.Event.StaffRollEnd:
					nextLayer = G.LayerID.TitleMenu;
					break;
				}
				if (nextLayer != null)
				{
					// The pop-all is queued before the push, so TitleMenu goes onto the emptied
					// stack.
					Sys.AddLayerCommand(LayerManager.CommandPopAll, null);
					Sys.AddLayerCommand(LayerManager.CommandPush, nextLayer);
				}
				done = true;
			} while(false);
			return done;
		}
	}
}
