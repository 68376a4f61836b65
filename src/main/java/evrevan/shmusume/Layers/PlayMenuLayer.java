/*
 * Builds the pause menu as a background image and seven text buttons, each sending its own G.Event
 * when pressed, plus a CtrlObject that answers those events by changing the layer stack. The ad
 * banner is shown while the layer is active and hidden again in OnExit. Undo, retry and reset only
 * close the menu here, while back-to-select and back-to-title replace the whole stack.
 * Save-and-exit sets G._terminate only after both save calls succeed.
 */
package evrevan.shmusume.Layers;

import jp.co.evrevan.shmusume_g.R;

import pelreren.android.display.BitmapCache;
import pelreren.android.display.gui.Button;
import pelreren.android.display.gui.ImageLabel;
import pelreren.android.display.gui.TextButton;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.LayerManager;
import pelreren.core.Sys;

import evrevan.shmusume.G;

/**
 * In-game pause menu: undo, retry, reset, back to part select or title, save and exit, close.
 */
public class PlayMenuLayer extends Layer {
    public PlayMenuLayer(String layerID) { super(layerID); }

    @Override
    public void OnEnter() {
        G._adMobBanner.setVisible(true);
        Button.Reset();

        BitmapCache cache = GetBitmapCache();

        ImageLabel imageLabel = new ImageLabel(this);
        imageLabel.SetBitmap(cache.Load(R.drawable.menubase1));
        imageLabel.SetPosition(16*4, 16*4);
        imageLabel.SetPriority(55296);
        imageLabel.SetEvent();

        // Buttons are stacked at x=100, 112 pixels apart from y=96, and the last row puts
        // save-and-exit and close side by side at y=672. Their priorities rise by 16 from the
        // background's 55296 in the same order.
        TextButton pmbUndo = new TextButton(this);
        pmbUndo.SetBitmap(cache.Load(R.drawable.btnbase_l_size));
        pmbUndo.SetPosition(100, 96);
        pmbUndo.SetPriority(55296+16);
        pmbUndo.SetTextFromResource(R.string.btnplay_undo);
        pmbUndo.SetEvent(G.Event.SelectUndo);
        if (G.PDS.UF == 0)
            pmbUndo.SetEnable(false);

        TextButton pmbRetry = new TextButton(this);
        pmbRetry.SetBitmap(cache.Load(R.drawable.btnbase_l_size));
        pmbRetry.SetPosition(100, 208);
        pmbRetry.SetPriority(55296+32);
        pmbRetry.SetTextFromResource(R.string.btnplay_retry);
        pmbRetry.SetEvent(G.Event.SelectRetry);

        TextButton pmbReset = new TextButton(this);
        pmbReset.SetBitmap(cache.Load(R.drawable.btnbase_l_size));
        pmbReset.SetPosition(100, 320);
        pmbReset.SetPriority(55296+48);
        pmbReset.SetTextFromResource(R.string.btnplay_reset);
        pmbReset.SetEvent(G.Event.SelectReset);

        TextButton pmbBack = new TextButton(this);
        pmbBack.SetBitmap(cache.Load(R.drawable.btnbase_l_size));
        pmbBack.SetPosition(100, 432);
        pmbBack.SetPriority(55296+64);
        pmbBack.SetTextFromResource(R.string.btnplay_backselect);
        pmbBack.SetEvent(G.Event.SelectBackToSelect);

        TextButton pmbBack2 = new TextButton(this);
        pmbBack2.SetBitmap(cache.Load(R.drawable.btnbase_l_size));
        pmbBack2.SetPosition(100, 544);
        pmbBack2.SetPriority(55296+80);
        pmbBack2.SetTextFromResource(R.string.btnplay_backtitle);
        pmbBack2.SetEvent(G.Event.SelectBackToTitle);

        TextButton pmbSaveExit = new TextButton(this);
        pmbSaveExit.SetBitmap(cache.Load(R.drawable.btnbase_m_size));
        pmbSaveExit.SetPosition(100, 672);
        pmbSaveExit.SetPriority(55296+96);
        pmbSaveExit.SetTextFromResource(R.string.btnplay_saveexit);
        pmbSaveExit.SetEvent(G.Event.SelectSaveExit);

        TextButton menuBack = new TextButton(this);
        menuBack.SetBitmap(cache.Load(R.drawable.btnbase_m_size));
        menuBack.SetPosition(340, 672);
        menuBack.SetPriority(55296+112);
        menuBack.SetTextFromResource(R.string.btnback);
        menuBack.SetEvent(G.Event.SelectBack);

        CtrlObject commandObject = new CtrlObject(this);
        commandObject.SetEvent();
    }

    @Override
    public void OnLower() {}

    @Override
    public void OnTop() {}

    @Override
    public void OnExit() {
        G._adMobBanner.setVisible(false);
    }

    /**
     * Event returns false for numeric events 4097–4100, 4353 and 4354 and for closing the menu,
     * and true for every other event it receives.
     */
    class CtrlObject extends GameObject {
        public CtrlObject(Layer layer) { super(layer); }

        public void SetEvent() {
            _parent.AddEventReceiver(4097, this);
            _parent.AddEventReceiver(4098, this);
            _parent.AddEventReceiver(4099, this);
            _parent.AddEventReceiver(4100, this);

            _parent.AddEventReceiver(G.Event.SelectUndo, this);
            _parent.AddEventReceiver(G.Event.SelectRetry, this);
            _parent.AddEventReceiver(G.Event.SelectReset, this);
            _parent.AddEventReceiver(G.Event.SelectBackToTitle, this);
            _parent.AddEventReceiver(G.Event.SelectBackToSelect, this);

            _parent.AddEventReceiver(G.Event.SelectSaveExit, this);

            _parent.AddEventReceiver(4352, this);
            _parent.AddEventReceiver(G.Event.SelectBack, this);
            _parent.AddEventReceiver(4353, this);
            _parent.AddEventReceiver(4354, this);
        }

        public boolean Event(EventDesc event) {
            boolean result = true;

            switch (event.eventID) {
                case 4097:
                case 4098:
                case 4099:
                case 4100:
                    // These numeric events get no action but still return false while the menu is
                    // open.
                    result = false;
                    break;

                // Close the menu
                case 4352:
                case G.Event.SelectBack:
                    // Pops only this menu, returning to the layer beneath it.
                    Sys.AddLayerCommand(LayerManager.CommandPop, null);
                    result = false;
                    break;

                case 4353:
                case 4354:
                    result = false;
                    break;

                // Save and terminate
                case G.Event.SelectSaveExit:
                    // G._terminate is set only when both saves succeed. On failure no layer
                    // command is issued, so the menu stays as it is.
                    if (SavePlayData())
                        G._terminate = true;
                    break;

                // Undo, retry, reset
                case G.Event.SelectUndo:
                case G.Event.SelectRetry:
                case G.Event.SelectReset:
                    // These events only close the menu; the handler does nothing else with them,
                    // and result stays true.
                    Sys.AddLayerCommand(LayerManager.CommandPop, null);
                    break;

                case G.Event.SelectBackToSelect:
                    // Empties the stack before pushing, so no play layer remains under PartSelect.
                    Sys.AddLayerCommand(LayerManager.CommandPopAll, null);
                    Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.PartSelect);
                    break;

                case G.Event.SelectBackToTitle:
                    Sys.AddLayerCommand(LayerManager.CommandPopAll, null);
                    Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.TitleMenu);
                    break;
            }
            return result;
        }

        /**
         * ResumeFlag is true only for the duration of savePDS and is set back to false whatever
         * that call returns. CDS is saved only if the PDS save returned true, so the result is
         * true only when both calls returned true.
         */
        private boolean SavePlayData() {
            boolean result;

            G.PDS.ResumeFlag = true;
            result = G.savePDS();
            G.PDS.ResumeFlag = false;

            if (result)
                result = G.saveCDS();

            return result;
        }
    }
}
