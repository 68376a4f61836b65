/*
 * Keeps a registry of layers by id, a stack of active layers, and a queue of deferred push and pop
 * commands. Commands added with AddCommand take effect only when CommandExec runs. CommandExec
 * calls the lifecycle hooks in order and queues event 8192 for a layer being covered and 8193 for
 * a layer uncovered. Events are offered to the active layers from the top of the stack down.
 */
package pelreren.core;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;

import pelreren.android.display.gui.Button;
import pelreren.android.display.gui.TextButton;

public class LayerManager {

	public static final int CommandPush = 0;
	public static final int CommandPop  = 1;
	public static final int CommandPopAll = 2;
	
	private Map<String, Layer> _layerList = new HashMap<String, Layer>();
	
	private Stack<Layer> _layerStack = new Stack<Layer>();
	private boolean _changed;
	
	class SMCommand {
		public int _command;
		public String _layerID;
		public SMCommand(int cmd, String id) {
			_command = cmd;
			_layerID = id;
		}
	}
	
	private Queue<SMCommand> _commandQueue = new LinkedList<SMCommand>();
	
	public void Init() {
		_changed = false;
		_layerList.clear();
		_layerStack.clear();
		_commandQueue.clear();
	}
	
	public boolean AddLayer(Layer obj) {
		Layer layer = _layerList.get(obj.GetID());
		
		if(layer != null) {
			return false;
		} else {
			_layerList.put(obj.GetID(), obj);
			// The first layer ever registered is pushed and entered at once, without any command.
			if(_layerList.size() == 1) {
				_layerStack.push(obj);
				Layer scrn = _layerStack.peek();
				scrn.Init();
				scrn.OnEnter();
				
				Button.Reset();
				TextButton.Reset();
			}
			return true;
		}
	}
	
	public void AddCommand(int command, String id) {
		_commandQueue.add(new SMCommand(command, id));
	}
	
	public void Event(EventDesc event) {
		// A private event with a screen id goes only to the layer with that id. Delivery stops at
		// the first layer whose Event returns false.
		for(int i = _layerStack.size() - 1; i >= 0; -- i) {
			Layer scrn = _layerStack.elementAt(i);
			if(event.eventType == EventDesc.Private && event.screenID != null) {
				if(!scrn.GetID().equals(event.screenID)) continue;
			}
			if(!scrn.Event(event)) {
				// StateMachineのEventを無効にするようなイベントを受信
				break;
			}
		}
	}
	
	public int GetLayerCount() {
		return _layerList.size();
	}
	
	public Layer GetLayerFromID(String id) {
		return _layerList.get(id);
	}
	
	public int GetActiveLayerCount() {
		return _layerStack.size();
	}
	
	public String GetActiveLayerID(int index) {
		if(index >= 0 && index < _layerStack.size())
			return _layerStack.elementAt(index).GetID();
		else
			return null;
	}
	
	public Layer GetActiveLayer() {
		if(_layerStack.isEmpty())
			return null;
		else
			return _layerStack.peek();
	}

	public int GetCommandQueueCount() {
		return _commandQueue.size();
	}
	
	public boolean IsLayerChanged() {
		return _changed;
	}
	
	public void CommandExec() {
		SMCommand cmd;
		Layer scrn;
		_changed = false;
		
		while(!_commandQueue.isEmpty()) {
			// The command is peeked rather than removed, so it stays at the head while its hooks
			// run. Commands those hooks add are appended and handled in this same loop.
			cmd = _commandQueue.peek();
			
			switch(cmd._command) {
			case CommandPush:
				_changed = true;
				if(_layerStack.size() > 0) {
					scrn = _layerStack.peek();
					scrn.OnLower();
					Sys.PushLayerEvent(8192,null,scrn.GetID());
				}
				// cmd._layerID must already be registered with AddLayer. Init runs on every push
				// and builds a fresh cache and dispatcher.
				_layerStack.push(GetLayerFromID(cmd._layerID));
				scrn = _layerStack.peek();
				scrn.Init();
				scrn.OnEnter();
				Button.Reset();
				TextButton.Reset();
				break;
			case CommandPop:
				_changed = true;
				if(_layerStack.size() > 0) {
					scrn = _layerStack.peek();
					scrn.OnExit();
					Button.Reset();
					TextButton.Reset();
					scrn.Dispose();
					System.gc();
					_layerStack.pop();
					if(_layerStack.size() > 0) {
						scrn = _layerStack.peek();
						scrn.OnTop();
						Sys.PushLayerEvent(8193, null, scrn.GetID());
					}
				}
				break;
			case CommandPopAll:
				_changed = true;
				// Clearing the waiting events first keeps them from being delivered after every
				// layer has been disposed.
				Sys.ClearWaitQueue();
				while(!_layerStack.isEmpty()) {
					if(_layerStack.size() > 0) {
						scrn = _layerStack.peek();
						scrn.OnExit();
						scrn.Dispose();
						_layerStack.pop();
						if(_layerStack.size() > 0) {
							scrn = _layerStack.peek();
							scrn.OnTop();
						}
					}
				}
				System.gc();
				break;
			}
			
			if(!_commandQueue.isEmpty()) _commandQueue.remove();
		}
	}
}
