/*
 * Named screen that owns a bitmap cache and an EventDispatcher. Both are created by Init and
 * released by Dispose, which LayerManager calls on each push and pop, so a layer can be entered
 * again after it leaves.
 */
package pelreren.core;

import pelreren.android.display.BitmapCache;

import evrevan.shmusume.G;

public class Layer {
	private String _id;
	private BitmapCache _bitmapCache;

	private EventDispatcher _dispatcher = null;
	
	public Layer(String id) {
		_id = id;
		_bitmapCache = null;
	}

	public String GetID() {
		return _id;
	}
	
	public final void Init() {
		_bitmapCache = new BitmapCache();
		_bitmapCache.Init(G._resources);
		_dispatcher  = new EventDispatcher();
	}
	
	public final void Dispose() {
		if(_dispatcher != null) {
			_dispatcher.Clear();
			_dispatcher = null;
		}
		if(_bitmapCache != null) {
			_bitmapCache.Dispose();
			_bitmapCache = null;
		}
	}
	
	public final BitmapCache GetBitmapCache() {
		return _bitmapCache;
	}
	
	public void OnEnter() {
	}

	public void OnLower() {
	}
	
	public void OnTop() {
	}
	
	public void OnExit() {
	}
	
	public boolean Event(EventDesc event) {
		// With no dispatcher the result is false, which makes LayerManager.Event stop passing the
		// event to the layers below.
		boolean result = false;
		if(_dispatcher != null)
			result = _dispatcher.Event(event);
		return result;
	}
	
	/**
	 * The receiver methods need Init to have run, because _dispatcher is null before Init and
	 * after Dispose.
	 */
	public final boolean AddEventReceiver(int eventID, GameObject obj) {
		return _dispatcher.AddEventReceiver(eventID, obj);
	}
	
	public final void RemoveEventReceiver(int eventID, GameObject obj) {
		_dispatcher.RemoveEventReceiver(eventID, obj);
	}
	
	public final void RemoveEventReceiverAll(GameObject obj) {
		_dispatcher.RemoveEventReceiverAll(obj);
	}
	
	public final EventDispatcher GetDispatcher() {
		return _dispatcher;
	}
}
