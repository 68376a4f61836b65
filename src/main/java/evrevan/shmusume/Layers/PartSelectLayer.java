/*
 * Shows the five parts of the selected girl as a vertical list, lets the player drag or tap to
 * move a highlight frame between them, and starts play on a second tap of the part already under
 * the frame. OnEnter builds three cooperating objects. CtrlObject handles input and moves the
 * frame position, then pushes that position into PartFrame, which is drawn while moving, and
 * PartInfo, which is drawn at rest with stars, counts and best time. They share the outer _blink
 * counter: CtrlObject starts it on confirmation and PartInfo reads it to alternate its base
 * bitmap. The G.Event.StartLayer event queued at the end of OnEnter sets the first position, so
 * CtrlObject must already hold both partners when it arrives.
 */
package evrevan.shmusume.Layers;

import android.graphics.Bitmap;
import android.graphics.Rect;

import jp.co.evrevan.shmusume_g.R;

import pelreren.android.display.BitmapCache;
import pelreren.android.display.Point;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.LayerManager;
import pelreren.core.Sys;

import evrevan.shmusume.G;
import evrevan.shmusume.Objects.LogoBackwall;
import evrevan.shmusume.Objects.Portrait;

public class PartSelectLayer extends Layer {
    /**
     * Source rectangles in the partselectfont bitmap, indexed by the FONT_ constants below plus a
     * digit. Entries 0–9 are 28×36 small digits laid side by side from x=152, and 10–19 are 40×58
     * large digits from x=0. The two stars and the hyphen follow. For example, FONT_NUM_0_S + 7
     * picks the rectangle starting at x = 152 + 7*28 = 348.
     */
    final Rect[] Fonts = {
            new Rect( 0+152, 0, 28+152, 36), // '0' small
            new Rect( 0+180, 0, 28+180, 36), // '1' small
            new Rect( 0+208, 0, 28+208, 36), // '2' small
            new Rect( 0+236, 0, 28+236, 36), // '3' small
            new Rect( 0+264, 0, 28+264, 36), // '4' small
            new Rect( 0+292, 0, 28+292, 36), // '5' small
            new Rect( 0+320, 0, 28+320, 36), // '6' small
            new Rect( 0+348, 0, 28+348, 36), // '7' small
            new Rect( 0+376, 0, 28+376, 36), // '8' small
            new Rect( 0+404, 0, 28+404, 36), // '9' small

            new Rect( 0+  0, 62, 40+  0, 120), // '0' large
            new Rect( 0+ 40, 62, 40+ 40, 120), // '1' large
            new Rect( 0+ 80, 62, 40+ 80, 120), // '2' large
            new Rect( 0+120, 62, 40+120, 120), // '3' large
            new Rect( 0+160, 62, 40+160, 120), // '4' large
            new Rect( 0+200, 62, 40+200, 120), // '5' large
            new Rect( 0+240, 62, 40+240, 120), // '6' large
            new Rect( 0+280, 62, 40+280, 120), // '7' large
            new Rect( 0+320, 62, 40+320, 120), // '8' large
            new Rect( 0+360, 62, 40+360, 120), // '9' large

            new Rect( 0, 0, 62, 60), // star
            new Rect(62, 0, 124, 60), // star (white)

            new Rect(124, 42, 166, 64), // '-' S
    };

    /**
     * Base offsets into Fonts; adding a digit 0–9 to an _S or _L offset selects that digit's
     * glyph.
     */
    final byte
            FONT_NUM_0_S = 0, FONT_NUM_0_L = 10,
            FONT_STAR_B = 20, FONT_STAR_W = 21, FONT_HYPHEN = 22;

    /**
     * Shared by CtrlObject and PartInfo. It is 0 while the player is choosing. After a confirming
     * tap it counts up from 1 on each event 4096, and once it passes 8 the layer switches to
     * GamePlay.
     */
    int _blink;

    /**
     * Frame position units between neighbouring parts. Positions run from 0 to 4*FRAME_STEP = 384,
     * and the on-screen y is twice the position, so each part row is 192 pixels tall.
     */
    final int FRAME_STEP = 96;

    public PartSelectLayer(String layerID) { super(layerID); }

    Portrait _portrait;

    enum CursorState { Stay, MoveUp, MoveDown }

    CursorState _cursorState;

    @Override
    public void OnEnter() {
        G._adMobBanner.setVisible(false);

        BitmapCache cache = GetBitmapCache();

        // A new portrait is created on each entry and released in OnExit.
        _portrait = new Portrait(this);
        _portrait.Load(G.PDS.SelectGirl, cache);

        _cursorState = CursorState.Stay;

        PartInfo partInfo = new PartInfo(this);
        partInfo.LoadBitmap(cache);
        partInfo.SetEvent();

        PartFrame partFrame = new PartFrame(this);
        partFrame.LoadBitmap(cache);
        partFrame.SetEvent();

        // CtrlObject keeps references to both display objects and drives their position and
        // visibility, so they are created and loaded before it.
        CtrlObject commandObject = new CtrlObject(this);
        commandObject.SetInfo(partInfo);
        commandObject.SetFrame(partFrame);
        commandObject.SetEvent();

        LogoBackwall logo = new LogoBackwall(this);
        logo.Load(cache);

        // Pushes the back button layer; CtrlObject repositions that button on every event 4096.
        Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.BackButton);

        // Triggers the initial setup in CtrlObject
        Sys.PushPrivateEvent(G.Event.StartLayer, null, null, GetID());
    }

    @Override
    public void OnLower() {
    }

    @Override
    public void OnTop() {
    }

    @Override
    public void OnExit() {
        // Disposes the portrait loaded in OnEnter; the next OnEnter creates a fresh one.
        _portrait.Dispose();
        _portrait = null;
    }

    /**
     * Input and movement controller. _framePos is the current frame position and _frameTarget the
     * position it eases toward, both within 0..384. _scrolling is true from a drag until the next
     * release or tap. _tapDelta carries drag distance not yet applied.
     */
    class CtrlObject extends GameObject {
        PartFrame _frame;
        PartInfo _info;
        int _tapDelta;

        int _framePos = 0;
        int _frameTarget = 0;

        boolean _scrolling = false;

        public CtrlObject(Layer layer) {
            super(layer);
            // Resets the shared blink counter so that a re-entered layer starts out accepting
            // input.
            _blink = 0;
        }

        public void SetEvent() {
            _parent.AddEventReceiver(G.Event.StartLayer, this);
            _parent.AddEventReceiver(G.Event.SelectBack, this);
            _parent.AddEventReceiver(4096, this);
            _parent.AddEventReceiver(4352, this);

            _parent.AddEventReceiver(4115, this);
            _parent.AddEventReceiver(4114, this);
            _parent.AddEventReceiver(4099, this);
        }

        public void SetInfo(PartInfo info) { _info = info; }
        public void SetFrame(PartFrame frame) { _frame = frame; }

        public boolean Event(EventDesc ev) {
            String nextLayerID = null;

            // While a confirmation blink runs (_blink above 0), every event except 4096 is
            // ignored, so taps, drags and back cannot interrupt the switch to GamePlay.
            if (_blink <= 0 || ev.eventID == 4096) {
                switch (ev.eventID) {
                    case G.Event.StartLayer: {
                        G.PDS.ResumeFlag = false;
                        Sys.PlayBGM(G.SoundID.BgmSelect, true);

                        // Start at the first part not cleared yet
                        int clvFlag = 1 << (G.PDS.SelectGirl * 5);
                        int part;
                        // ClearLevelFlag holds five bits per girl, one per part, starting at bit
                        // SelectGirl*5; for girl 2 the loop tests bits 10 to 14. The first clear
                        // bit picks the starting part. If all five bits are set, _framePos keeps
                        // its existing value, which is 0 on a new object.
                        for (part = 0; part < 5; part++) {
                            if ((G.SDS.ClearLevelFlag & clvFlag) == 0) {
                                _frameTarget = _framePos = part * FRAME_STEP;
                                break;
                            }

                            clvFlag <<= 1;
                        }
                        // Both objects start at rest: the info is shown for that part, the frame
                        // is hidden, and the frame is placed at y = position*2.
                        _info.SetPart(_framePos / FRAME_STEP);
                        _info.SetVisible(true);
                        _frame.SetVisible(false);
                        _frame.SetPosY(_framePos * 2);
                        _tapDelta = 0;
                    } break;

                    // Handled even during the blink. It ends by placing the back button at (408,
                    // 812) while the frame y is at most 576 (position 288 or less, parts 0–3), and
                    // at (408, 64) otherwise.
                    case 4096:
                    {
                        if (_blink == 0) {
                            if (!_scrolling) {
                                // Eases _framePos toward _frameTarget by half the remaining gap,
                                // capped at 20 and at least 1. A gap of 192 moves in steps of 20.
                                // A gap of 3 moves 1 (3/2), then 1 (2/2), then 1, forced because
                                // 1/2 is 0. Easing is skipped while a drag is in progress.
                                int diff = Math.abs(_frameTarget - _framePos);
                                int step = diff / 2;
                                if (step > 20) step = 20;
                                if (step == 0 && diff > 0) step = 1;

                                if (_frameTarget > _framePos)
                                    _framePos += step;
                                else if (_frameTarget < _framePos)
                                    _framePos -= step;

                                _frame.SetPosY(_framePos * 2 );
                                _info.SetPart(_framePos / FRAME_STEP);

                                // The info is shown only once the frame has settled exactly on its
                                // target; the plain frame is drawn during movement.
                                if (_framePos == _frameTarget) {
                                    _info.SetVisible(true);
                                    _frame.SetVisible(false);
                                } else {
                                    _info.SetVisible(false);
                                    _frame.SetVisible(true);
                                }
                            }
                        } else {
                            // Confirmation blink: the counter takes 2..9 on successive 4096
                            // events, and at 9 the layer stack is replaced with GamePlay. The
                            // frame does not move during this time.
                            _blink ++;
                            if (_blink > 8)
                                nextLayerID = G.LayerID.GamePlay;
                        }

                        // Place the back button depending on the frame position
                        if (_frame.GetPosY() <= 288*2)
                            ((BackButtonLayer)Sys.GetLayerFromID(G.LayerID.BackButton)).SetButtonPosition(408, 812);
                        else
                            ((BackButtonLayer)Sys.GetLayerFromID(G.LayerID.BackButton)).SetButtonPosition(408, 32 * 2);
                    } break;

                    case 4115:
                    {
                        // A tap that ends a drag only clears _scrolling. Otherwise the tapped row
                        // is y / 192, so y=400 gives part 2, and rows 5 and beyond are ignored.
                        // Tapping the part already under the frame confirms it and starts the
                        // blink. Tapping another part makes it the target for the easing in 4096.
                        if (!_scrolling) {
                            Sys.PlaySE(G.SoundID.SeTouch);

                            int part = ((Point) ev.paramObject)._y / (96 * 2);

                            if (part < 5) {
                                _frameTarget = part * FRAME_STEP;
                                if (_framePos == _frameTarget) {
                                    G.PDS.SelectPart = _framePos / FRAME_STEP;
                                    // Uses five stages per girl, the same index PartInfo draws
                                    // from; girl 1, part 3 is stage 8.
                                    G.PDS.Stage = G.PDS.SelectGirl * 5 + G.PDS.SelectPart;
                                    _blink = 1;
                                } else {
                                    _info.SetVisible(false);
                                    _frame.SetVisible(true);
                                }
                            }
                        }
                        _scrolling = false;
                    } break;

                    case 4114:
                    {
                        // The paramObject y is subtracted from _tapDelta, and half of the running
                        // total moves the frame, clamped to 0..384. The remainder of the halving
                        // is kept for the next drag event: a y of 5 gives _tapDelta -5, moves the
                        // position by -5/2 = -2 and leaves -5%2 = -1.
                        _tapDelta -= ((Point)ev.paramObject)._y;
                        int pos = _framePos + _tapDelta / 2;
                        if (pos > 384) pos = 384;
                        if (pos < 0) pos = 0;
                        _framePos = pos;
                        _frame.SetPosY(_framePos * 2);
                        _tapDelta %= 2;
                        // Marks a drag, so 4096 stops easing and the next 4099 snaps to a part.
                        _scrolling = true;

                        _info.SetVisible(false);
                        _frame.SetVisible(true);
                    } break;

                    case 4099:
                    {
                        // Snap to the nearest part
                        if (_scrolling) {
                            // Rounds down to a part unless the position is 48 or more past it. For
                            // example, 130 gives (130+48)/96*96 = 96, and 150 gives 192. The
                            // result is capped at 384, and the easing in 4096 then carries the
                            // frame there.
                            _frameTarget = (_framePos + 24*2) / FRAME_STEP * FRAME_STEP;
                            if (_frameTarget > 384)
                                _frameTarget = 384;
                            _scrolling = false;
                        }
                    } break;

                    // Both events return to CharSelect through the stack replacement below.
                    case G.Event.SelectBack:
                    case 4352:
                        nextLayerID = G.LayerID.CharSelect;
                        break;
                }

                // Any change of screen empties the whole layer stack and then pushes the new layer
                // alone.
                if (nextLayerID != null) {
                    Sys.AddLayerCommand(LayerManager.CommandPopAll, null);
                    Sys.AddLayerCommand(LayerManager.CommandPush, nextLayerID);
                }
            }
            // Returns true for every event, including ignored ones.
            return true;
        }
    }

    /**
     * Draws the at-rest details for one part: a base, the frame, five stars for its level, the
     * play and clear counts, and the best time. It has no input handling of its own; CtrlObject
     * sets its part and visibility.
     */
    class PartInfo extends GameObject {
        Bitmap _frame, _font;
        Bitmap[] _base;
        Point _pos;
        int _part;
        boolean _visible;

        public PartInfo(Layer layer) {
            super(layer);
            _pos = new Point(0, 0);
            _part = 0;
            _visible = false;
        }

        public void LoadBitmap(BitmapCache cache) {
            _frame = cache.Load(R.drawable.partselectinfo);
            _font = cache.Load(R.drawable.partselectfont);
            _base = new Bitmap[2];
            _base[0] = cache.Load(R.drawable.partselectbase1);
            _base[1] = cache.Load(R.drawable.partselectbase2);
        }

        public void SetEvent() {
            _parent.AddEventReceiver(4096, this);
        }

        /**
         * Moves the drawing origin to the part's row at 192 pixels per part, matching PartFrame's
         * y for a settled position (part*96, doubled).
         */
        public void SetPart(int part) {
            _part = part;
            _pos._y = _part * 96 * 2;
        }

        public void SetVisible(boolean visble) { _visible = visble; }

        public boolean Event(EventDesc ev) {
            switch (ev.eventID) {
                case 4096:
                    if (_frame != null && _visible) {
                        DrawInfo();
                    }
                    break;
            }

            return true;
        }

        /**
         * The base image alternates with _blink: _blink % 4 / 2 is 0 for 0, 1, 4, 5 and 8, and 1
         * for 2, 3, 6 and 7. The two base bitmaps therefore swap every two counts during the
         * confirmation blink, and at _blink 0 the first is always used.
         */
        private void DrawInfo() {
            int level;
            // Same five-stages-per-girl index that CtrlObject stores in G.PDS.Stage.
            int stage = G.PDS.SelectGirl * 5 + _part;

            // Base
            Sys.AddDrawBitmap(32768, _base[_blink % 4 / 2], _pos._x, _pos._y);

            // Frame
            Sys.AddDrawBitmap(32776, _frame, _pos._x, _pos._y);

            level = G.getPackage().getLevel(stage);
            for (int idx = 0; idx < 5; idx++) {
                // Stars up to and including the level use the white rectangle and the rest the
                // other one; level 2 lights stars 0, 1 and 2. Stars sit 61 pixels apart from
                // x=304.
                if (idx <= level) {
                    Sys.AddDrawBitmapRect(32784+idx, _font, 76*4+idx*61, _part*96*2+6, Fonts[FONT_STAR_W]);
                } else {
                    Sys.AddDrawBitmapRect(32784+idx, _font, 76*4+idx*61, _part*96*2+6, Fonts[FONT_STAR_B]);
                }
            }

            // Play Count
            level = G.SDS.PlayCount[stage];
            // Counts are drawn as two small digits, so anything from 100 up shows as 99; 57 draws
            // 5 and then 7.
            if (level >= 100) level = 99;

            int num = level / 10;
            Sys.AddDrawBitmapRect(32800, _font, 126*2, _part*96*2+148, Fonts[FONT_NUM_0_S + num]);
            num = level % 10;
            Sys.AddDrawBitmapRect(32801, _font, 143*2, _part*96*2+148, Fonts[FONT_NUM_0_S + num]);

            // Clear Count
            level = G.SDS.ClearCount[stage];
            // The clear count gets the same two-digit clamp and is drawn further right.
            if (level >= 100) level = 99;

            num = level / 10;
            Sys.AddDrawBitmapRect(32816, _font, 126*4, _part*96*2+148, Fonts[FONT_NUM_0_S + num]);
            num = level % 10;
            Sys.AddDrawBitmapRect(32817, _font, 126*4+17*2, _part*96*2+148, Fonts[FONT_NUM_0_S + num]);

            // Best Time
            level = G.SDS.BestTime[stage];
            // A best time of 0 draws five hyphens in place of the digits, 20 pixels lower than the
            // digits would sit.
            if (level == 0) {
                Rect hyphen = Fonts[FONT_HYPHEN];
                Sys.AddDrawBitmapRect(32832, _font, 82*4, _part*96*2+100, hyphen);
                Sys.AddDrawBitmapRect(32833, _font, 98*4, _part*96*2+100, hyphen);
                Sys.AddDrawBitmapRect(32834, _font, 110*4, _part*96*2+100, hyphen);
                Sys.AddDrawBitmapRect(32835, _font, 126*4, _part*96*2+100, hyphen);
                Sys.AddDrawBitmapRect(32836, _font, 138*4, _part*96*2+100, hyphen);
            } else {
                // Splits the value as h:mm:ss with a single hour digit, reusing level for the
                // remainder at each step. For example, 3725 gives 1, 0, 2, 0 and 5, drawn as 1 02
                // 05.
                int h = level / 3600;
                int min10 = (level = level % 3600) / 600;
                int min1 = (level = level % 600) / 60;
                int sec10= (level =level % 60) / 10;
                level %= 10;

                Sys.AddDrawBitmapRect(32832, _font, 82*4, _part*96*2+80, Fonts[FONT_NUM_0_L + h]);
                Sys.AddDrawBitmapRect(32833, _font, 98*4, _part*96*2+80, Fonts[FONT_NUM_0_L + min10]);
                Sys.AddDrawBitmapRect(32834, _font, 110*4, _part*96*2+80, Fonts[FONT_NUM_0_L + min1]);
                Sys.AddDrawBitmapRect(32835, _font, 126*4, _part*96*2+80, Fonts[FONT_NUM_0_L + sec10]);
                Sys.AddDrawBitmapRect(32836, _font, 138*4, _part*96*2+80, Fonts[FONT_NUM_0_L + level]);
            }
        }
    }

    /**
     * The plain highlight drawn while the frame is moving or being dragged: base and frame at
     * _pos, whose y CtrlObject sets to twice the frame position. CtrlObject reads GetPosY to place
     * the back button.
     */
    class PartFrame extends GameObject {
        Bitmap _frame, _base;
        boolean _visible;
        Point _pos;

        public PartFrame(Layer layer) {
            super(layer);
            _visible = false;
            _pos = new Point(0, 0);
        }

        public void LoadBitmap(BitmapCache cache) {
            _frame = cache.Load(R.drawable.partselectframe);
            // Uses the same first base bitmap as PartInfo, without the blink alternation.
            _base = cache.Load(R.drawable.partselectbase1);
        }

        public void SetVisible(boolean visible) { _visible = visible; }

        public void SetEvent() { _parent.AddEventReceiver(4096, this); }

        public void SetPosY(int y) { _pos._y = y; }
        public int GetPosY() { return _pos._y; }

        public boolean Event(EventDesc ev) {
            // Draws on every event it receives; SetEvent registers only 4096, so no event ID check
            // is made.
            if (_frame != null && _visible) {

                // Base
                Sys.AddDrawBitmap(32768, _base, _pos._x, _pos._y);

                // Frame
                Sys.AddDrawBitmap(32784, _frame, _pos._x, _pos._y);
            }
            return true;
        }
    }
}
