/*
 * Double-buffers events between producers and a consumer. Pushes go to the waiting queue, and Flip
 * swaps the two queues so that waiting events become the sending queue. Peek and PopEvent then
 * drain the sending queue. All access goes through _lock. Init must run first, because it sets the
 * two queue references.
 */
package pelreren.core;

import java.util.LinkedList;
import java.util.Queue;

public class EventQueue {
	Queue<EventDesc> _queue1 = new LinkedList<EventDesc>();
	Queue<EventDesc> _queue2 = new LinkedList<EventDesc>();
	
	Queue<EventDesc> _waitQueue;	// 受信キューへの参照
	Queue<EventDesc> _sendQueue;	// イベント送信キューへの参照
	int _flip;
	
	private Object _lock = new Object();
	
	public void Init() {
		synchronized(_lock) {
			_flip = 0;
			_queue1.clear();
			_queue2.clear();
			SetQueueRef();
		}
	}
	
	public Queue<EventDesc> GetWaitingQueue() {
		synchronized(_lock) {
			return _waitQueue;
		}
	}
	
	public Queue<EventDesc> GetSendingQueue() {
		synchronized(_lock) {
			return _sendQueue;
		}
	}

	public void PushCommonEvent(int eventID, Object param) {
		PushEvent(EventDesc.Common, eventID, param, null, null);
	}
	
	public void PushPrivateEvent(int eventID, Object param, GameObject gobj, String id) {
		PushEvent(EventDesc.Private, eventID, param, gobj, id);
	}
	
	public void PushLayerEvent(int eventID, Object param, String id) {
		assert(id != null);
		PushEvent(EventDesc.Private, eventID, param, null, id);
	}
	
	private void PushEvent(short eventType, int eventID, Object param, GameObject gobj, String id) {
		synchronized(_lock) {
			EventDesc event = new EventDesc();
			event.eventType = eventType;
			event.eventID = eventID;
			event.paramObject = param;
			event.gameObject = gobj;
			event.screenID = id;
			
			boolean isContain = false;
			// An id already waiting for the same target is not queued again, so repeated pushes in
			// one frame collapse to the first and its param wins.
			for(int i = 0; i < _waitQueue.size(); ++ i) {
				// The cast holds because both queues are LinkedLists. Only the waiting queue is
				// searched, so an event that has already been flipped to sending can be queued
				// again.
				EventDesc e = ((LinkedList<EventDesc>)_waitQueue).get(i);
				if(e.eventID == eventID && e.gameObject == gobj
						&& (id == null ? e.screenID == null : id.equals(e.screenID))) {
					isContain = true;
					break;
				}
			}
			
			if(!isContain) _waitQueue.add(event);
		}
	}
	
	public void Flip() {
		synchronized(_lock) {
			// Flip clears nothing. Events left unpopped in the sending queue become the head of
			// the new waiting queue, and they are sent again after the next Flip, ahead of newer
			// pushes.
			_flip ^= 1;
			SetQueueRef();
		}
	}
	
	private void SetQueueRef() {
		if(_flip == 0) {
			_waitQueue = _queue1;
			_sendQueue = _queue2;
		} else {
			_waitQueue = _queue2;
			_sendQueue = _queue1;
		}
	}
	
	public EventDesc Peek() {
		synchronized(_lock) {
			EventDesc result = null;
			if(!_sendQueue.isEmpty()) result = _sendQueue.peek();
			
			return result;
		}
	}
	
	public void PopEvent() {
		synchronized(_lock) {
			if(!_sendQueue.isEmpty()) _sendQueue.remove();
		}
	}
	
	public void ClearWaitQueue() {
		synchronized(_lock) {
			_waitQueue.clear();
		}
	}
}
