/*
 * Routes events to GameObjects registered per event id, keeping one receiver list for each id in
 * _dispatchMap. Common events reach every receiver of the id. Private events reach only
 * event.gameObject when it is set, and every receiver otherwise. Layer owns one instance and
 * forwards its events here.
 */
package pelreren.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class EventDispatcher {
	
	// value : List<GameObject>
	Map<Integer, List<GameObject>> _dispatchMap = new HashMap<Integer, List<GameObject>>();

	public void Clear() {
		_dispatchMap.clear();
	}
	
	public boolean AddEventReceiver(int eventID, GameObject object) {

		Integer key = new Integer(eventID);
		List<GameObject> list = _dispatchMap.get(key);
		
		if(list != null) {
			if(list.contains(object)) {
				// objectは既に登録されている。
				return false;
			} else {
				// list内にobjectを追加。
				list.add(object);
			}
		} else {
			// キーにまだ登録されていないのでlistを生成。
			// 生成したlist内にobjectを追加。
			list = new LinkedList<GameObject>();
			list.add(object);
			_dispatchMap.put(key, list);
		}
		
		return true;
	}
	
	public void RemoveEventReceiver(int eventID, GameObject object) {
		List<GameObject> list = _dispatchMap.get(new Integer(eventID));
		
		// An emptied list stays in the map, so GetEventTypeCount keeps counting that id until
		// RemoveEventReceiverAll drops it.
		if(list != null) list.remove(object);
	}
	
	public void RemoveEventReceiverAll(GameObject object) {
		Set<Integer> keys = _dispatchMap.keySet();
		Iterator<Integer> itkey = keys.iterator();
		
		while(itkey.hasNext()) {
			Integer key = itkey.next();
			List<GameObject> list = _dispatchMap.get(key);
			
			list.remove(object);
			// remove through the iterator to keep iterating safely
			if(list.size() == 0) itkey.remove();
		}
	}
	
	public int GetEventTypeCount() {
		return _dispatchMap.size();
	}
	
	/**
	 * Returns the live list, so changes made by the caller change dispatch. Returns null when the
	 * id was never registered or its list was dropped.
	 */
	public List<GameObject> GetReceiverList(int eventID) {
		return _dispatchMap.get(new Integer(eventID));
	}
	
	public boolean Event(EventDesc event) {
		// Every matching receiver is still called after one returns false. The result is true only
		// if all of them return true, and it is also true when none are registered.
		boolean result = true;
		Set<Integer> keys = _dispatchMap.keySet();
		Iterator<Integer> itkey = keys.iterator();
		
		if(event.eventType == EventDesc.Common) {
			while(itkey.hasNext()) {
				Integer key = itkey.next();
				if(key.intValue() == event.eventID) {
					List<GameObject> list = _dispatchMap.get(key);
					ListIterator<GameObject> itobj = list.listIterator();
					while(itobj.hasNext()) {
						GameObject obj = itobj.next();
						if(!obj.Event(event)) result = false;
					}
				}
			}
		}
		else {
			while(itkey.hasNext()) {
				Integer key = itkey.next();
				if(key.intValue() == event.eventID) {
					List<GameObject> list = _dispatchMap.get(key);
					ListIterator<GameObject> itobj = list.listIterator();
					while(itobj.hasNext()) {
						GameObject obj = itobj.next();
						if(event.gameObject == null || event.gameObject == obj) {
							if(!obj.Event(event)) result = false;
						}
					}
				}
			}
			
		}
		
		return result;
	}
}
