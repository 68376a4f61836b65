/*
 * Owns the shared Back button that other menu layers push on top of themselves. The button is
 * created on entry and posts G.Event.SelectBack when pressed. The public setters let other layers
 * hide, disable or move it, and they do nothing while the button does not exist. A control object
 * re-posts event 4352 as SelectBack, so a receiver of SelectBack handles both in the same way.
 */
package evrevan.shmusume.Layers;

import jp.co.evrevan.shmusume_g.R;

import pelreren.android.display.BitmapCache;
import pelreren.android.display.gui.TextButton;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.Sys;

import evrevan.shmusume.G;

/**
 * 戻るボタンのレイヤー。
 *
 */
public class BackButtonLayer extends Layer {

	/**
	 * Null before OnEnter and again after OnExit, which is why each setter checks it first.
	 */
	TextButton _btnBack;

	public BackButtonLayer(String layerID) {
		super(layerID);
	}

	public void SetButtonVisible(boolean visible)
	{
		if (_btnBack != null)
		{
			_btnBack.SetVisible(visible);
		}
	}
	public void SetButtonEnable(boolean enable)
	{
		if (_btnBack != null)
		{
			_btnBack.SetEnable(enable);
		}
	}
	public void SetButtonPosition(int x, int y)
	{
		if (_btnBack != null)
		{
			_btnBack.SetPosition(x, y);
		}
	}

	@Override
	public void OnEnter() {
		BitmapCache bitmapCache = GetBitmapCache();

		_btnBack = new TextButton(this);
		_btnBack.SetBitmap(bitmapCache.Load(R.drawable.btnbase_m_size));
		_btnBack.SetPosition(408, 744);
		// 57344 is above every priority used by the menu layers here, whose values start at 32768.
		_btnBack.SetPriority(57344);
		_btnBack.SetTextFromResource(R.string.btnback);
		_btnBack.SetEvent(G.Event.SelectBack);

		// コントロールオブジェクト
		CtrlObject ctrl = new CtrlObject(this);
		ctrl.SetEvent();
	}

	@Override
	public void OnLower() {

	}

	@Override
	public void OnTop() {

	}

	@Override
	public void OnExit() {
		_btnBack = null;
	}

	class CtrlObject extends GameObject {

		public CtrlObject(Layer layer) {
			super(layer);
		}

		public void SetEvent() {
			AddEventReceiver(4352, this);
		}

		@Override
		public boolean Event(EventDesc e) {
			switch (e.eventID) {
			case 4352:
				// バックキーを戻るボタンとして扱う
				Sys.PushCommonEvent(G.Event.SelectBack, null);
                return false;
			}

			return true;
		}
	}

}
