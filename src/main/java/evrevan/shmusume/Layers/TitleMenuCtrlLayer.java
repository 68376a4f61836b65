/*
 * Places two event-eating touch rectangles that raise TitleMenuUp and TitleMenuDown, one near the
 * top of the title menu and one near its bottom, and drops them on exit.
 */
package evrevan.shmusume.Layers;

import pelreren.android.display.gui.TouchRect;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;

import evrevan.shmusume.G;

public class TitleMenuCtrlLayer extends Layer
{
	TouchRect _upper;
	TouchRect _lower;
	TouchRect _window;

	public TitleMenuCtrlLayer( String inInstanceID )
	{
		super( inInstanceID );
	}

	@Override
	public void OnEnter()
	{
		_upper = new TouchRect(this);
		_upper.SetRect( 64,256, 352,96 );
		_upper.SetEventEater( true );
		_upper.SetEvent( G.Event.TitleMenuUp, 0, null );

		_lower = new TouchRect(this);
		_lower.SetRect( 64,702, 352,96 );
		_lower.SetEventEater( true );
		_lower.SetEvent( G.Event.TitleMenuDown, 0, null );
	}

	@Override
	public void OnLower()
	{
	}

	@Override
	public void OnTop()
	{
	}

	@Override
	public void OnExit()
	{
		// Clears the references so the next OnEnter creates fresh rectangles.
		_upper = null;
		_lower = null;
		_window = null;
	}


	class CtrlObject extends GameObject{

		public CtrlObject( Layer inLayer )
		{
			super( inLayer );
		}

		@Override
		public boolean Event( EventDesc inEvent )
		{
			return true;
		}
	}
}
