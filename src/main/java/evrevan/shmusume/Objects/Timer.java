/*
 * Measures elapsed milliseconds through the states Ready, Running and Pause. Any event it receives
 * calls Update, which adds the time since _prev to _time, so GetTime is current as of the last
 * event. Pause and Resume leave the paused span uncounted. GetTimeString formats the total as
 * H:MM:SS.
 */
package evrevan.shmusume.Objects;

import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;

public class Timer extends GameObject
{
	long _time;
	long _prev;
	TimerState _state;
	enum TimerState
	{
		Ready,
		Running,
		Pause,
	};
	
	public Timer(Layer parent)
	{
		super(parent);
		_state=TimerState.Ready;
		_parent.AddEventReceiver(4096,this);
	}
	
	/**
	 * The event ID is not checked, so every delivered event triggers an update.
	 */
	public boolean Event(EventDesc event)
	{
		Update();
		return true;
	}
	
	public void Start()
	{
		_time=0;
		_state=TimerState.Running;
		_prev=System.currentTimeMillis();
	}
	
	public void Stop()
	{
		// Like Pause, this adds the elapsed time only while the timer is running.
		if(_state==TimerState.Running)
			_time+=System.currentTimeMillis()-_prev;
		_state=TimerState.Ready;
	}
	
	public void Update()
	{
		if(_state==TimerState.Running)
		{
			_time+=System.currentTimeMillis()-_prev;
			_prev=System.currentTimeMillis();
		}
	}
	
	public void Pause()
	{
		if(_state==TimerState.Running)
		{
			// _prev is not updated here; Resume resets it, so the paused interval is never added.
			_time+=System.currentTimeMillis()-_prev;
			_state=TimerState.Pause;
		}
	}
	
	public void Resume()
	{
		if(_state==TimerState.Pause)
		{
			_prev=System.currentTimeMillis();
			_state=TimerState.Running;
		}
	}
	
	/**
	 * Unlike Start, this continues from a given total, for example one restored from saved play
	 * data.
	 */
	public void ReStart(long time)
	{
		_time=time;
		_state=TimerState.Running;
		_prev=System.currentTimeMillis();
	}
	
	public long GetTime()
	{
		return _time;
	}
	
	public String GetTimeString()
	{
		int sec=(int)(_time/1000);
		int iH, iM, iS;
		
		// Example: 3725000 ms gives 3725 s, so H=1, M=2, S=5, and the result is "1:02:05". Hours
		// are not zero-padded.
		iH = sec/3600;
		iM = (sec-iH*3600)/60;
		iS = sec%60;
		
		return iH + ":" + num2str(iM) + ":" + num2str(iS);
	}
	
	private String num2str(int i)
	{
		String str = Integer.toString(i);
		
		if(str.length() < 2)
		{
			str = "0" + str;
		}
		
		return str;
	}
}
