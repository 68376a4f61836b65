/*
 * Opens the series list in play mode and turns a package pick into the start of play. An unlocked
 * package is loaded, and the stack is replaced with CharSelect when saved stage data exists, or
 * with Difficulty when it does not; a locked package opens the buy dialog instead. OnEnter sets
 * the SeriesSelect layer's mode before pushing it, and CtrlObject reads that layer's state on each
 * event. Once a package has been opened, further unlocked picks do nothing until the buy dialog's
 * back event arrives.
 */
package evrevan.shmusume.Layers;

import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.LayerManager;
import pelreren.core.Sys;

import evrevan.shmusume.G;

public class PlaySeriesSelectLayer extends Layer {
    public PlaySeriesSelectLayer(String layerID) {
        super(layerID);
    }

    @Override
    public void OnEnter() {
        G._adMobBanner.setVisible(true);
        CtrlObject commandObject = new CtrlObject(this);
        commandObject.SetEvent();

        SeriesSelectLayer ssl = (SeriesSelectLayer) Sys.GetLayerFromID(G.LayerID.SeriesSelect);
        // The mode is set on the existing layer object before the push command is queued.
        ssl.setSelectMode(SeriesSelectLayer.SeriesSelectMode.SeriesSelectPlay);
        Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.SeriesSelect);
    }

    class CtrlObject extends GameObject {
        /**
         * Blocks repeated selection after a package has been opened until G.Event.SeriesBuySelectBack re-enables it.
         */
        private boolean mCmdEnabled;
        public CtrlObject(Layer layer) { super(layer); }

        public void SetEvent() {
            // mCmdEnabled first becomes true here, so SetEvent must run before any event arrives;
            // OnEnter calls it right after construction.
            mCmdEnabled = true;

            _parent.AddEventReceiver(G.Event.PackageSelect, this);
            _parent.AddEventReceiver(G.Event.BuyDone, this);
            _parent.AddEventReceiver(G.Event.SeriesBuySelectBack, this);
        }

        public boolean Event(EventDesc ev) {
            switch (ev.eventID) {
                // Both events are handled alike, with paramObject cast to the package item ID
                // string.
                case G.Event.PackageSelect:
                case G.Event.BuyDone:
                {
                    SeriesSelectLayer ssl = (SeriesSelectLayer) Sys.GetLayerFromID(G.LayerID.SeriesSelect);

                    if (!ssl.isPackageItemMove()) {
                        String itemID = (String) ev.paramObject;
                        boolean buyDlg = ssl.getActiveBuyDialog();

                        // While a buy dialog is open, only events for that dialog's recorded item
                        // pass; events for any other item are dropped.
                        if (buyDlg && !ssl.isActiveBuyDialogItemID(itemID)) break;

                        if (G.isUnlocked(itemID) == G.PkgStatus.PkgUnlocked) {
                            // An unlocked package opens at most once: after a pick mCmdEnabled is
                            // false, and later unlocked picks fall through with no action.
                            if (mCmdEnabled) {
                                G.PDS.PackageID = itemID;
                                G.loadPackage(itemID);

                                // With saved stage data, the player goes to CharSelect after it is
                                // loaded. Without it, both data sets are initialised and
                                // Difficulty comes first.
                                if (G.isExistSDS()) {
                                    G.PDS.InitPlayData();
                                    G.loadSDS();
                                    Sys.AddLayerCommand(LayerManager.CommandPopAll, null);
                                    Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.CharSelect);
                                } else {
                                    G.PDS.InitPlayData();
                                    G.SDS.InitPlayData();
                                    Sys.AddLayerCommand(LayerManager.CommandPopAll, null);
                                    Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.Difficulty);
                                }
                                mCmdEnabled = false;
                            }

                        } else if (!buyDlg){
                            // A locked package opens the buy dialog only when none is open,
                            // recording its item so the filter above matches later events. A
                            // locked pick while a dialog is already open does nothing.
                            ssl.setActiveBuyDialogItemID(itemID);
                            Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.SeriesBuy);
                            // Queued after the push command, carrying the same item ID.
                            Sys.PushCommonEvent(G.Event.SeriesBuyBuyConfirm, itemID);
                        }
                    }
                }
                break;

                // Clear the active buy dialog item and re-enable selection
                case G.Event.SeriesBuySelectBack: {
                    mCmdEnabled = true;
                    SeriesSelectLayer ssl = (SeriesSelectLayer) Sys.GetLayerFromID(G.LayerID.SeriesSelect);
                    ssl.setActiveBuyDialogItemID("");
                    break;
                }

            }

            // Always false, so no event goes on to the layers below.
            return false;
        }
    }
}
