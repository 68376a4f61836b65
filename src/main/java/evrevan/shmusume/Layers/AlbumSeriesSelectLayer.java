/*
 * Runs the series picker in album mode and decides where a picked package leads. On entry the
 * layer registers its control object, switches the shared SeriesSelect layer to album mode and
 * pushes it on top. An unlocked package is loaded with its save data, or fresh play data, and the
 * stack is replaced by the album menu. A locked package opens the SeriesBuy dialog for that ID.
 * BuyDone then sends the player to character select or difficulty select, depending on whether
 * save data exists.
 */
package evrevan.shmusume.Layers;

import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.LayerManager;
import pelreren.core.Sys;

import evrevan.shmusume.G;

public class AlbumSeriesSelectLayer extends Layer {

	public AlbumSeriesSelectLayer(String layerID) {
		super(layerID);
	}

	@Override
	public void OnEnter() {
		G._adMobBanner.setVisible(true);

		CtrlObject ctrl = new CtrlObject(this);
		ctrl.SetEvent();

		// シリーズを選択させる
		SeriesSelectLayer selectSeries = (SeriesSelectLayer)Sys.GetLayerFromID(G.LayerID.SeriesSelect);
		// The mode is set on the instance registered under SeriesSelect before its push is queued.
		selectSeries.setSelectMode(SeriesSelectLayer.SeriesSelectMode.SeriesSelectAlbum);
		Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.SeriesSelect);
	}

	class CtrlObject extends GameObject {
		/**
		 * Cleared after the first unlocked selection queues the switch to the album menu, so
		 * repeated PackageSelect events cannot queue another PopAll and Push. Only
		 * SeriesBuySelectBack sets it back to true.
		 */
		private boolean mCmdEnabled = true;

		public CtrlObject(Layer layer) {
			super(layer);
		}

		public void SetEvent() {
			AddEventReceiver(G.Event.PackageSelect, this);
			AddEventReceiver(G.Event.BuyDone, this);
			AddEventReceiver(G.Event.SeriesBuySelectBack, this);
		}

		@Override
		public boolean Event(EventDesc e) {
            SeriesSelectLayer selectSeries = null;
            G.PkgStatus status;
			String pkgID;
			switch (e.eventID) {
			case G.Event.PackageSelect:
				// 作品選択
                selectSeries = (SeriesSelectLayer)Sys.GetLayerFromID(G.LayerID.SeriesSelect);
                if (selectSeries.isPackageItemMove()) break;

                pkgID = (String)e.paramObject;
				// While a buy dialog is open, only the package that opened it gets through. If
				// that package is still locked, the check below finds the dialog active and does
				// not push a second one.
				if (selectSeries.getActiveBuyDialog()) {
					// ダイアログ出ているときは、同じ作品以外ボタン押下無効
					if (!selectSeries.isActiveBuyDialogItemID(pkgID)) {
						break;
					}
				}

				status = G.isUnlocked(pkgID);
				// 購入済み
				if (status == G.PkgStatus.PkgUnlocked) {
					if (mCmdEnabled) {
						// 有効なパッケージID
						G.PDS.PackageID = pkgID;
						// データをロードする
						G.loadPackage(pkgID);
						// Unlike the BuyDone path, this path does not call G.PDS.InitPlayData.
						if (G.isExistSDS()) {
							// セーブデータあり
							G.loadSDS();
						} else {
							// セーブデータなし・新規プレイデータ初期化
							G.SDS.InitPlayData();
						}

						Sys.AddLayerCommand(LayerManager.CommandPopAll, null);
						Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.AlbumMenu);
						mCmdEnabled = false;
					}
				} else {
					// 未購入
					if (!selectSeries.getActiveBuyDialog()) {
						// 購入ダイアログ表示
						selectSeries.setActiveBuyDialogItemID(pkgID);
						Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.SeriesBuy);
						// 購入ダイアログへ作品IDを通知
						Sys.PushCommonEvent(G.Event.SeriesBuyBuyConfirm, pkgID);
					}
				}
				break;

			// BuyDone checks neither mCmdEnabled nor isPackageItemMove. It re-reads the unlock
			// status itself, because the event carries only the package ID.
			case G.Event.BuyDone:
				// プレイ開始
				pkgID = (String)e.paramObject;
				status = G.isUnlocked(pkgID);
				if (status == G.PkgStatus.PkgUnlocked) {
					G.PDS.PackageID = pkgID;
					G.loadPackage(pkgID);
					// Existing save data leads to CharSelect. A new save is initialised and leads
					// to Difficulty first.
					if (G.isExistSDS()) {
						// セーブデータあり
						G.PDS.InitPlayData();
						G.loadSDS();
						Sys.AddLayerCommand(LayerManager.CommandPopAll, null);
						Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.CharSelect);
					} else {
						// セーブデータなし
						G.PDS.InitPlayData();
						G.SDS.InitPlayData();
						Sys.AddLayerCommand(LayerManager.CommandPopAll, null);
						Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.Difficulty);
					}
				} else {
					// 未購入
					selectSeries = (SeriesSelectLayer)Sys.GetLayerFromID(G.LayerID.SeriesSelect);
					if (!selectSeries.getActiveBuyDialog()) {
						selectSeries.setActiveBuyDialogItemID(pkgID);
						Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.SeriesBuy);
						Sys.PushCommonEvent(G.Event.SeriesBuyBuyConfirm, pkgID);
					}
				}
				break;
			// Closing the buy dialog re-enables selections and clears the dialog's item ID, so the
			// item filter in PackageSelect stops applying.
			case G.Event.SeriesBuySelectBack:
				// 再開
				mCmdEnabled = true;
				selectSeries = (SeriesSelectLayer) Sys.GetLayerFromID(G.LayerID.SeriesSelect);
				selectSeries.setActiveBuyDialogItemID("");
				break;
			}

			return false;
		}

	}

}
