/*
 * Runs the frame loop of Sys directly, with no activity: layer commands, the event queue,
 * dispatch, drawing and the kill list. setUp starts Sys afresh at 640 by 960 for each test.
 * frame() always runs the same steps in the same order: layer commands, a 4096 event, the queue
 * flip, dispatch until the queue is empty, drawing, render cleanup and finally removal of killed
 * objects. Recorder is the probe: it registers with its layer for the given ids and logs each id
 * it receives. Each test pushes events or layer commands, runs frames and compares the logs.
 */
package pelreren.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import pelreren.android.display.Point;
import pelreren.android.display.View;
import pelreren.android.display.gui.Button;
import pelreren.android.display.gui.TextButton;

import evrevan.shmusume.G;
import evrevan.shmusume.Layers.BackButtonLayer;

@RunWith(RobolectricTestRunner.class)
public class SysTest {

	/** Records the events it receives. */
	static class Recorder extends GameObject {
		final List<Integer> got = new ArrayList<Integer>();
		boolean killOnFirst;

		/**
		 * Registers with the layer once for each id given, so one Recorder can hear several
		 * events.
		 */
		Recorder(Layer parent, int... ids) {
			super(parent);
			for (int id : ids) parent.AddEventReceiver(id, this);
		}

		@Override
		public boolean Event(EventDesc event) {
			got.add(event.eventID);
			// Queues its own kill on the first event only; the rest of that frame must still reach
			// it.
			if (killOnFirst && got.size() == 1) Sys.AddKillList(this);
			return true;
		}
	}

	/**
	 * The same size as the Sys.Init call, so drawing covers the whole screen.
	 */
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(640, 960, Bitmap.Config.ARGB_8888));

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		G._context = app;
		G._resources = app.getResources();
		// Reset for every test, because the sound test sets it to 1 to silence playback.
		G.CDS.SoundONOFF = 0;
		Sys.Init(app, 640, 960);
	}

	/** One pass of MainActivity's loop. */
	private void frame() {
		Sys.LayerCommandExec();
		// Pushed before the flip, so it is dispatched in this same frame, after events pushed
		// before frame(): a 55 pushed first gives the log 55, 4096.
		Sys.PushCommonEvent(4096, null);
		Sys.QueueFlip();
		for (EventDesc event; (event = Sys.QueuePeek()) != null;) {
			Sys.DoEvent(event);
			Sys.PopEvent();
		}
		Sys.Draw(canvas, new Paint());
		Sys.RenderCleanup();
		// Runs last, so an object killed during dispatch still gets the rest of that frame.
		Sys.RemoveKilledGameObject();
	}

	@Test
	public void layerCommandsPushAndPopLayers() {
		Layer a = new Layer("A");
		Layer b = new Layer("B");
		Sys.AddLayer(a);
		Sys.AddLayer(b);
		// A listens for 8192 and 8193; pushing B over A must bring it the first and popping B the
		// second, and each is checked only after a second frame.
		Recorder lowered = new Recorder(a, 8192, 8193);
		// A layer that is added but not yet pushed has no dispatcher.
		assertNull(b.GetDispatcher());

		Sys.AddLayerCommand(LayerManager.CommandPush, "B");
		frame();
		assertNotNull(b.GetDispatcher());
		frame();
		assertEquals(List.of(8192), lowered.got);

		Sys.AddLayerCommand(LayerManager.CommandPop, null);
		frame();
		assertNull(b.GetDispatcher());
		frame();
		assertEquals(List.of(8192, 8193), lowered.got);
		// Popping disposes B's dispatcher, but B can still be found by its id.
		assertTrue(Sys.GetLayerFromID("B") == b);
	}

	@Test
	public void popAllDisposesEveryLayer() {
		Layer a = new Layer("A");
		Layer b = new Layer("B");
		Sys.AddLayer(a);
		Sys.AddLayer(b);
		Sys.AddLayerCommand(LayerManager.CommandPush, "B");
		// Both commands are queued before one frame, so they run in order in a single
		// LayerCommandExec and PopAll also disposes the B just pushed.
		Sys.AddLayerCommand(LayerManager.CommandPopAll, null);
		frame();
		assertNull(a.GetDispatcher());
		assertNull(b.GetDispatcher());
	}

	@Test
	public void layerCommandFromAnotherThreadIsRunByTheLoop() throws Exception {
		Sys.AddLayer(new Layer("A"));
		Layer b = new Layer("B");
		Sys.AddLayer(b);
		Thread ui = new Thread(() -> Sys.AddLayerCommand(LayerManager.CommandPush, "B"));
		ui.start();
		// join makes sure the command is queued before the loop runs its frame.
		ui.join();
		frame();
		assertNotNull(b.GetDispatcher());
	}

	/** Taps at x,y over the Back button's layer; returns what its event brought back. */
	private List<Integer> tapOverBackButton(int x, int y) {
		Layer base = new Layer("Base");
		Sys.AddLayer(base);
		// Listens on the base layer for the id the test expects the Back button's tap to send.
		Recorder back = new Recorder(base, 33619712);
		Sys.AddLayer(new BackButtonLayer("BackButton"));
		Sys.AddLayerCommand(LayerManager.CommandPush, "BackButton");
		frame();

		// A 4112 and then a 4115 at the same point, one frame apart, make the tap; the ten frames
		// that follow must pass before the log is read.
		Sys.PushCommonEvent(4112, new Point(x, y));
		frame();
		Sys.PushCommonEvent(4115, new Point(x, y));
		for (int i = 0; i < 10; ++i) frame();
		return back.got;
	}

	@Test
	public void tapOnTextButtonSendsItsEventBack() {
		// 420,760 lies on the Back button; 100,100 in the next test lies beside it.
		assertEquals(List.of(33619712), tapOverBackButton(420, 760));
	}

	@Test
	public void tapBesideTextButtonSendsNothing() {
		assertTrue(tapOverBackButton(100, 100).isEmpty());
	}

	@Test
	public void privateEventReachesOnlyItsLayer() {
		Layer a = new Layer("A");
		Layer b = new Layer("B");
		Sys.AddLayer(a);
		Sys.AddLayer(b);
		Sys.AddLayerCommand(LayerManager.CommandPush, "B");
		frame();
		// The Recorders are added after B is pushed, so all three sends below reach layers that
		// are both active.
		Recorder inA = new Recorder(a, 77);
		Recorder inB = new Recorder(b, 77);

		Sys.PushLayerEvent(77, null, "A");
		frame();
		assertEquals(List.of(77), inA.got);
		assertTrue(inB.got.isEmpty());

		// Goes to inB alone, although A also listens for 77.
		Sys.PushPrivateEvent(77, null, inB, null);
		frame();
		assertEquals(List.of(77), inA.got);
		assertEquals(List.of(77), inB.got);

		Sys.PushCommonEvent(77, null);
		frame();
		assertEquals(List.of(77, 77), inA.got);
		assertEquals(List.of(77, 77), inB.got);

		// the same id for two layers in one frame reaches both
		Sys.PushLayerEvent(77, null, "A");
		Sys.PushLayerEvent(77, null, "B");
		frame();
		assertEquals(List.of(77, 77, 77), inA.got);
		assertEquals(List.of(77, 77, 77), inB.got);
	}

	@Test
	public void hidingOneButtonLeavesAnotherHeldButtonItsTap() {
		Layer a = new Layer("A");
		Sys.AddLayer(a);
		Recorder got = new Recorder(a, 501, 502);
		Button held = new Button(a);
		// A null bitmap with an explicit 100 by 100 size still gives the button an area that can
		// be hit.
		held.SetBitmap(null, 100, 100);
		held.SetEvent(501);
		Button other = new Button(a);
		other.SetBitmap(null, 100, 100);
		other.SetPosition(200, 0);
		TextButton heldText = new TextButton(a);
		heldText.SetBitmap(Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888));
		heldText.SetPosition(0, 200);
		heldText.SetText("held");
		heldText.SetEvent(502);
		TextButton otherText = new TextButton(a);
		otherText.SetBitmap(Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888));
		otherText.SetPosition(200, 200);
		otherText.SetText("other");

		// The presses land only on held and heldText; the other two are hidden or disabled before
		// the release, and both held buttons must still send their events.
		Sys.PushCommonEvent(4097, new Point(50, 50));
		Sys.PushCommonEvent(4112, new Point(50, 250));
		frame();
		other.SetVisible(false);
		otherText.SetEnable(false);
		Sys.PushCommonEvent(4099, new Point(50, 50));
		Sys.PushCommonEvent(4115, new Point(50, 250));
		for (int i = 0; i < 10; ++i) frame();
		assertEquals(List.of(501, 502), got.got);
	}

	@Test
	public void screenSizeGivesTheScaleType() {
		View view = new View();
		view.Init(320, 480);
		assertEquals(view.ScaleType_HVGA, view.GetScaleType());
		// The same View is set up again, so the second Init must replace the first scale type.
		view.Init(240, 320);
		assertEquals(view.ScaleType_QVGA, view.GetScaleType());
	}

	@Test
	public void killedObjectGetsNoEventsFromTheNextFrame() {
		Layer a = new Layer("A");
		Sys.AddLayer(a);
		Recorder doomed = new Recorder(a, 4096, 55);
		doomed.killOnFirst = true;
		Recorder other = new Recorder(a, 4096);

		// killed while the layer dispatches: the frame still runs to its end
		Sys.PushCommonEvent(55, null);
		frame();
		// After one frame the log holds 55 and then 4096; the kill takes effect at the end of that
		// frame, so the next two frames add nothing to doomed while other gets one 4096 per frame,
		// three in all.
		assertEquals(List.of(55, 4096), doomed.got);
		frame();
		frame();
		assertEquals(2, doomed.got.size());
		assertEquals(3, other.got.size());
	}

	@Test
	public void soundOffSilencesPlayButEffectStillEnds() {
		// Every source is given a 500 ms length under the shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		Layer a = new Layer("A");
		Sys.AddLayer(a);
		Recorder ended = new Recorder(a, 12288);

		Sys.PlaySE(24, 1);
		// IsPlaying takes the same number that was passed as PlaySE's second argument.
		assertTrue(Sys.IsPlaying(1));

		G.CDS.SoundONOFF = 1;
		Sys.PlaySE(30, 2);
		Sys.PlayBGM(34, true);
		assertFalse(Sys.IsPlaying(2));
		// Slot 0 is the one checked after PlayBGM.
		assertFalse(Sys.IsPlaying(0));
		frame();
		// The audible effect on slot 1 lasts 500 ms, so the single 12288 after one frame is
		// expected to come from the silenced effect, which must still end.
		assertEquals(List.of(12288), ended.got);
	}
}
