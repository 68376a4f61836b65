/*
 * Waits for a touch anywhere in a 640x960 area, then replaces every layer with TitleMenu. The
 * TouchRect sends G.Event.TouchScreen, which the CtrlObject registered in OnEnter receives.
 */
package evrevan.shmusume.Layers;

import pelreren.android.display.gui.TouchRect;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.LayerManager;
import pelreren.core.Sys;

import evrevan.shmusume.G;

public class StartingLayer extends Layer {

	public StartingLayer(String name) {
		super(name);
	}

	@Override
	public void OnEnter() {
		
		// 画面全体のタッチ領域
		TouchRect touchRect = new TouchRect(this);
		touchRect.SetRect(0, 0, 640, 960);
		// This event ID must match the single ID that CtrlObject.SetEvent registers, or the touch
		// would go unanswered.
		touchRect.SetEvent(G.Event.TouchScreen, 0, null);	
		
		CtrlObject	ctrl = new CtrlObject(this);
		ctrl.SetEvent();
		
		Sys.PushCommonEvent(G.Event.Starting, null);		
	}

	@Override
	public void OnLower() {
	}

	@Override
	public void OnTop() {
	}

	@Override
	public void OnExit() {
	}


	class CtrlObject extends GameObject {

		public CtrlObject(Layer layer) {
			super(layer);
		}

		@Override
		public boolean Event(EventDesc desc) {
			
			switch (desc.eventID)
			{
				case G.Event.TouchScreen:
					// All layers are removed before the title menu is added.
					Sys.AddLayerCommand(LayerManager.CommandPopAll, null);
					Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.TitleMenu);
					break;
				default:
					break;
			}
			
			return true;
		}

		public void SetEvent() {
			StartingLayer.this.AddEventReceiver(G.Event.TouchScreen, this);
		}
		
	}
}
