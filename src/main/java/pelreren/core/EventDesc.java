/*
 * Record for one queued event: its type, its id, a payload, and an optional target object or layer
 * id.
 */
package pelreren.core;

public class EventDesc {
	public short eventType;
	public int eventID;
	public Object paramObject;
	public GameObject gameObject;
	public String screenID;
	
	public static final short Common  = 0;
	public static final short Private = 1;
}
