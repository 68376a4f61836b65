/*
 * Builds the album menu when the layer is entered. It shows a button for each heroine the player
 * has cleared, up to three, or a notice when none are cleared. It also adds the naruto background,
 * pushes the back-button layer and registers a control object. The control object turns a button
 * press into a girl index in G._albumGirl. It then replaces the whole layer stack with the album
 * layer, or with the album series select layer when Back is pressed.
 */
package evrevan.shmusume.Layers;

import jp.co.evrevan.shmusume_g.R;

import pelreren.android.display.BitmapCache;
import pelreren.android.display.gui.Button;
import pelreren.android.display.gui.ImageLabel;
import pelreren.android.display.gui.TextButton;
import pelreren.android.display.gui.TextLabel;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.LayerManager;
import pelreren.core.Sys;

import evrevan.shmusume.G;
import evrevan.shmusume.Objects.NarutoBack;

public class AlbumMenuLayer extends Layer {

	public AlbumMenuLayer(String layerID) {
		super(layerID);
	}

	@Override
	public void OnEnter() {
		G._adMobBanner.setVisible(true);

		BitmapCache bitmapCache = GetBitmapCache();

		// ボタン重複防止
		Button.Reset();

		ImageLabel imgCaption = new ImageLabel(this);
		imgCaption.SetBitmap(bitmapCache.Load(R.drawable.caption));
		imgCaption.SetPosition(100, 42);
		// Priorities in this layer rise by 16 per widget: 32768 for the caption, then 32784, 32800
		// and 32816 for the buttons, and 32832 for the label.
		imgCaption.SetPriority(32768);
		imgCaption.SetCaption(G._resources.getString(R.string.album));
		imgCaption.SetEvent();

		// Titles are looked up by index 0 to 2 from the package currently loaded in G.
		// AlbumSeriesSelectLayer calls G.loadPackage before it pushes this menu.
		evrevan.shmusume.Package pack = G.getPackage();

		// ClearGirls gates each button: 1 shows only the first, 3 or more shows all three. Each
		// event ID is G.Event.AlbumAyame plus the girl index.
		if (G.SDS.ClearGirls > 0)
		{
			// 綾女
			TextButton btnAyame = new TextButton(this);
			btnAyame.SetBitmap(bitmapCache.Load(R.drawable.btnbase_l_size));
			btnAyame.SetPosition(100, 240);
			btnAyame.SetPriority(32784);
			btnAyame.SetText(pack.getAlbumTitle(0));
			btnAyame.SetEvent(G.Event.AlbumAyame);
		}

		if (G.SDS.ClearGirls > 1)
		{
			// 桜子
			TextButton btnSakura = new TextButton(this);
			btnSakura.SetBitmap(bitmapCache.Load(R.drawable.btnbase_l_size));
			btnSakura.SetPosition(100, 400);
			btnSakura.SetPriority(32800);
			btnSakura.SetText(pack.getAlbumTitle(1));
			btnSakura.SetEvent(G.Event.AlbumSakura);
		}

		if (G.SDS.ClearGirls > 2)
		{
			// 白蓮
			TextButton btnByakuren = new TextButton(this);
			btnByakuren.SetBitmap(bitmapCache.Load(R.drawable.btnbase_l_size));
			btnByakuren.SetPosition(100, 560);
			btnByakuren.SetPriority(32816);
			btnByakuren.SetText(pack.getAlbumTitle(2));
			btnByakuren.SetEvent(G.Event.AlbumByakuren);
		}

		// This label and the buttons are shown in turn by disjoint conditions. With ClearGirls at
		// 0 only the label appears, and with 2 only the first two buttons appear.
		if (G.SDS.ClearGirls == 0) {
			TextLabel label = new TextLabel(this);
			label.AddTextRes(R.string.noclear);
			label.SetPosition(0, 452);
			label.SetColor(0xFFFFFFFF, 0xFF000000);
			label.SetFontSize(G.FontSize32);
			label.SetAlign(TextLabel.Align.Center);
			label.SetPriority(32832);
			label.SetEvent();
		}

		// なると背景
		NarutoBack narutoImg = new NarutoBack(this);
		narutoImg.Load(bitmapCache);

		// 戻るボタン
		Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.BackButton);

		// コントロールオブジェクト
		CtrlObject ctrl = new CtrlObject(this);
		ctrl.SetEvent();

		// NarutoOff is posted once, after the background object exists, so a receiver of that
		// event can find it.
		Sys.PushCommonEvent(G.Event.NarutoOff, null);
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

	/**
	 * Receives the three album button events and Back, and does nothing for any other event
	 * because toLayerID stays null.
	 */
	class CtrlObject extends GameObject {

		public CtrlObject(Layer layer) {
			super(layer);
		}

		public void SetEvent() {
			AddEventReceiver(G.Event.AlbumAyame, this);
			AddEventReceiver(G.Event.AlbumSakura, this);
			AddEventReceiver(G.Event.AlbumByakuren, this);
			AddEventReceiver(G.Event.SelectBack, this);
		}

		@Override
		public boolean Event(EventDesc e) {
			String toLayerID = null;
			switch (e.eventID) {
			case G.Event.SelectBack:
				// 戻る
				toLayerID = G.LayerID.AlbumSeriesSelect;
				break;
			// The index written to G._albumGirl matches the one passed to getAlbumTitle for the
			// same button. For example, Sakura is 1 in both places.
			case G.Event.AlbumAyame:
				// 綾女
				G._albumGirl = 0;
				toLayerID = G.LayerID.Album;
				break;
			case G.Event.AlbumSakura:
				// 桜子
				G._albumGirl = 1;
				toLayerID = G.LayerID.Album;
				break;
			case G.Event.AlbumByakuren:
				// 白蓮
				G._albumGirl = 2;
				toLayerID = G.LayerID.Album;
				break;
			}

			if (toLayerID != null)
			{
				// PopAll is queued before Push, so the target ends up alone on the stack. The
				// back-button layer this menu pushed is removed along with it.
				Sys.AddLayerCommand(LayerManager.CommandPopAll, null);
				Sys.AddLayerCommand(LayerManager.CommandPush, toLayerID);
			}

			return false;
		}
	}
}
