package pelreren.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import pelreren.android.display.IRenderCallBack;
import pelreren.android.display.Renderer;
import pelreren.android.display.View;
import pelreren.android.sound.SoundManager;

import evrevan.shmusume.G;

/**
 * The engine's static facade: Init sets up the view, renderer, layer manager, event queue and
 * sound manager, and each call is handed on to the part that does the work.
 */
public final class Sys {
	/**
	 * Unlike the renderer and the sound manager, the view exists before Init, so it can be
	 * referenced early.
	 */
	public static View _view = new View();

	private static Renderer _renderer;
	private static final LayerManager _layerManager = new LayerManager();
	private static final EventQueue _eventQueue = new EventQueue();
	private static SoundManager _soundManager;
	private static final List<GameObject> _killList = new ArrayList<GameObject>();

	static {
		// Keys and touches may be pushed before Init.
		_eventQueue.Init();
	}

	/**
	 * Draw and sound calls need Init first, because _renderer and _soundManager stay null until
	 * then. A second Init replaces both and empties the kill list.
	 */
	public static void Init(Context context, int width, int height) {
		// The renderer reads the view's size when it is built.
		_view.Init(width, height);
		_renderer = new Renderer();
		// AddLayerCommand comes from the UI thread, so every change to the layer manager takes its
		// lock.
		synchronized(_layerManager) {
			_layerManager.Init();
		}
		_eventQueue.Init();
		synchronized(_killList) {
			_killList.clear();
		}
		_soundManager = new SoundManager();
		_soundManager.Init(context);
	}

	//------------------------------------------
	// Layers
	//------------------------------------------
	public static boolean AddLayer(Layer layer) {
		synchronized(_layerManager) {
			return _layerManager.AddLayer(layer);
		}
	}

	/**
	 * 0 push, 1 pop, 2 pop all; also called from the UI thread.
	 */
	public static void AddLayerCommand(int command, String id) {
		synchronized(_layerManager) {
			_layerManager.AddCommand(command, id);
		}
	}

	public static void LayerCommandExec() {
		synchronized(_layerManager) {
			_layerManager.CommandExec();
		}
	}

	/**
	 * This lookup and DoEvent's dispatch run without the layer manager's lock.
	 */
	public static Layer GetLayerFromID(String id) {
		return _layerManager.GetLayerFromID(id);
	}

	//------------------------------------------
	// Events
	//------------------------------------------
	public static void PushCommonEvent(int eventID, Object param) {
		_eventQueue.PushCommonEvent(eventID, param);
	}

	public static void PushPrivateEvent(int eventID, Object param, GameObject gobj, String id) {
		_eventQueue.PushPrivateEvent(eventID, param, gobj, id);
	}

	public static void PushLayerEvent(int eventID, Object param, String id) {
		_eventQueue.PushLayerEvent(eventID, param, id);
	}

	public static void ClearWaitQueue() {
		_eventQueue.ClearWaitQueue();
	}

	public static void QueueFlip() {
		_eventQueue.Flip();
	}

	public static EventDesc QueuePeek() {
		return _eventQueue.Peek();
	}

	public static void PopEvent() {
		_eventQueue.PopEvent();
	}

	public static void DoEvent(EventDesc event) {
		_layerManager.Event(event);
	}

	/**
	 * The object gets no more events once RemoveKilledGameObject has run after this frame.
	 */
	public static void AddKillList(GameObject obj) {
		synchronized(_killList) {
			_killList.add(obj);
		}
	}

	public static void RemoveKilledGameObject() {
		synchronized(_killList) {
			// Each object is removed from its parent's receivers here, after the frame's events,
			// not when it is killed.
			for(GameObject obj : _killList) {
				// A layer popped in the same frame has already dropped its receivers.
				if(obj.GetParent().GetDispatcher() != null) obj.GetParent().RemoveEventReceiverAll(obj);
			}
			// Clearing the list means each kill is handled in one frame only.
			_killList.clear();
		}
	}

	//------------------------------------------
	// Drawing
	//------------------------------------------
	public static void AddDrawBitmap(int pri, Bitmap bitmap, int posX, int posY) {
		_renderer.AddDrawBitmap(pri, bitmap, posX, posY);
	}

	public static void AddDrawBitmap(int pri, Bitmap bitmap, int posX, int posY, int alpha) {
		_renderer.AddDrawBitmap(pri, bitmap, posX, posY, alpha);
	}

	public static void AddDrawBitmapRect(int pri, Bitmap bitmap, int posX, int posY, Rect rect) {
		_renderer.AddDrawBitmapRect(pri, bitmap, posX, posY, rect);
	}

	public static void AddDrawText(int pri, String text, int posX, int posY) {
		_renderer.AddDrawText(pri, text, posX, posY);
	}

	public static void AddDrawTextCenter(int pri, String text, int posX, int posY) {
		_renderer.AddDrawTextCenter(pri, text, posX, posY);
	}

	public static void AddSetFont(int pri, int color1, int color2, int size) {
		_renderer.AddSetFont(pri, color1, color2, size);
	}

	public static void AddFillRect(int pri, Rect rect, int color) {
		_renderer.AddFillRect(pri, rect, color);
	}

	public static void AddCallBack(int pri, IRenderCallBack obj) {
		_renderer.AddCallback(pri, obj);
	}

	public static void Draw(Canvas canvas, Paint paint) {
		_renderer.Draw(canvas, paint);
	}

	public static void RenderCleanup() {
		_renderer.PoolReset();
	}

	//------------------------------------------
	// Sound: bit 0 of G.CDS.SoundONOFF turns every sound off.
	//------------------------------------------
	private static boolean IsSoundOff() {
		// Bit 0 set means off. For example, 3 & 1 = 1 is off and 2 & 1 = 0 is on; the other bits
		// are ignored here.
		return (G.CDS.SoundONOFF & 1) != 0;
	}

	public static void PlaySE(int se) {
		// With sound off an effect ends at once, so a layer waiting for 12288 still goes on.
		if(IsSoundOff()) PushCommonEvent(12288, se);
		else _soundManager.PlaySE(se);
	}

	public static void PlaySE(int se, int channel) {
		if(IsSoundOff()) PushCommonEvent(12288, se);
		else _soundManager.PlaySE(se, channel);
	}

	public static void PlayBGM(int bgm, boolean loop) {
		// While sound is off no music starts. StopBGM and PauseBgm still reach the manager.
		if(!IsSoundOff()) _soundManager.PlayBgm(bgm, loop);
	}

	public static void StopBGM() {
		_soundManager.StopBgm();
	}

	public static void PauseBgm() {
		// onPause may come before the loop thread has run Init.
		if(_soundManager != null) _soundManager.PauseBgm();
	}

	public static void ResumeBgm() {
		// Resuming is skipped while sound is off, so music paused before sound was turned off
		// stays paused.
		if(_soundManager != null && !IsSoundOff()) _soundManager.ResumeBgm();
	}

	public static boolean IsPlaying(int channel) {
		// This needs Init, because _soundManager is null until then.
		return _soundManager.IsPlaying(channel);
	}

	public static void SoundShutdown() {
		_soundManager.dispose();
	}
}
