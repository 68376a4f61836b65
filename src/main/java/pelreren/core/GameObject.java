/*
 * Base receiver for layer events, with a four-state life cycle.
 */
package pelreren.core;

public class GameObject {
	private short _status;
	protected Layer _parent;
	
	public final static short Standby = 0;
	public final static short Active  = 1;
	public final static short Dead    = 2;
	public final static short Waiting = 3;	// KILL予約されている状態
	
	public GameObject(Layer parent) {
		_parent = parent;
		_status = Standby;
	}
	
	public boolean Event(EventDesc event) {
		return true;
	}
	
	public final short GetStatus() {
		return _status;
	}
	
	public final Layer GetParent() {
		return _parent;
	}
	
	public final void Activate() {
		if(_status == Standby)
			_status = Active;
	}
	
	public final void Kill() {
		if(_status == Active)
			_status = Dead;
	}
	
	/**
	 * Advances the kill cycle by one step per call: Dead becomes Waiting, then Waiting becomes
	 * Standby. A killed object therefore needs two calls and then Activate before it is Active
	 * again.
	 */
	public final void StatusUpdate() {
		switch(_status)
		{
		case Standby:
			break;
		case Active:
			break;
		case Waiting:
			_status = Standby;
			break;
		case Dead:
			_status = Waiting;
			break;
		}
	}
}
