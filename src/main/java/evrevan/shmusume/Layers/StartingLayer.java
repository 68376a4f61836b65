package evrevan.shmusume.Layers;

import pelreren.android.display.gui.TouchRect;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.Sys;

/**
 * First screen. Any touch moves on to the title menu.
 */
public class StartingLayer extends Layer {

	public StartingLayer(String name) {
		super(name);
	}

	@Override
	public void OnEnter() {
		
		// 画面全体のタッチ領域
		TouchRect touchRect = new TouchRect(this);
		touchRect.SetRect(0, 0, 640, 960);
		touchRect.SetEvent(268451841, 0, null);	
		
		CtrlObject	ctrl = new CtrlObject(this);
		ctrl.SetEvent();
		
		Sys.PushCommonEvent(268435456, null);		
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
				case 268451841:
					// The current layer is removed before "TitelMenu" is added, and the name is
					// spelled as registered.
					Sys.AddLayerCommand(2, null);
					Sys.AddLayerCommand(0, "TitelMenu");
					break;
				default:
					break;
			}
			
			return true;
		}

		public void SetEvent() {
			StartingLayer.this.AddEventReceiver(268451841, this);
		}
		
	}
}
