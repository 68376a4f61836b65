package evrevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import jp.co.evrevan.shmusume_g.R;

import pelreren.core.Layer;
import pelreren.core.Sys;

import evrevan.shmusume.G;
import evrevan.shmusume.shanghai.ConfDataStruct;
import evrevan.shmusume.shanghai.PlayDataStruct;
import evrevan.shmusume.shanghai.SaveDataStruct;

/**
 * Does the host's part for the game's activities under Robolectric, and no more: starts the
 * activity, gives its DrawSurfaceView a 640x960 surface, lets the activity's own loop thread run
 * (one frame each 50 ms of the host's clock), delivers taps as touch MotionEvents, lets sounds
 * play out and end as a device's would, keeps the main looper running and writes what the surface
 * shows to PNG files in target/pictures/.
 */
public class Host {
	/**
	 * The surface is the game's own size, so taps and pixels need no scaling.
	 */
	public static final int Width = 640;
	public static final int Height = 960;
	/** Each sound effect plays this long before it ends; music lasts an hour. */
	static final int SoundMillis = 300;
	/**
	 * At 50 ms a frame, an effect ends after 6 frames. Music lasts an hour and never ends inside a
	 * test.
	 */
	static final int MusicMillis = 3600000;

	/** SurfaceView's holder under Robolectric: the game's surface. */
	@Implements(SurfaceView.class)
	public static class GameSurface extends ShadowSurfaceView {
		/**
		 * Every SurfaceView gets the same static holder, the one the latest Host made.
		 */
		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	/**
	 * This is volatile because the loop thread reads it while each new Host replaces it.
	 */
	static volatile Holder holder = new Holder();

	static class Holder implements SurfaceHolder {
		final Bitmap surface = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
		/**
		 * The loop draws into surface, and each post copies it here. pixel and picture read only
		 * this copy, under the holder's lock, so they never see a half-drawn frame.
		 */
		final Bitmap shown = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
		final List<Callback> callbacks = new CopyOnWriteArrayList<Callback>();
		/**
		 * This counts posted frames and is guarded by the holder's lock.
		 */
		int posted;

		public void addCallback(Callback callback) { callbacks.add(callback); }
		public void removeCallback(Callback callback) { callbacks.remove(callback); }
		public boolean isCreating() { return false; }
		public void setType(int type) {}
		public void setFixedSize(int width, int height) {}
		public void setSizeFromLayout() {}
		public void setFormat(int format) {}
		public void setKeepScreenOn(boolean screenOn) {}
		/**
		 * Each lock hands out a new Canvas over the same bitmap, so the last frame's pixels remain
		 * until drawn over.
		 */
		public Canvas lockCanvas() { return new Canvas(surface); }
		public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
		public Rect getSurfaceFrame() { return new Rect(0, 0, Width, Height); }
		public Surface getSurface() { return null; }

		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			new Canvas(shown).drawBitmap(surface, 0, 0, null);
			posted++;
			notifyAll();
		}

		/**
		 * This re-checks every 50 ms of wall time. With after = 7 it returns true once the 8th
		 * frame is posted, and false if none comes in time.
		 */
		synchronized boolean awaitPost(int after, long millis) throws InterruptedException {
			long end = System.currentTimeMillis() + millis;
			while (posted <= after && System.currentTimeMillis() < end) wait(50);
			return posted > after;
		}
	}

	public final ActivityController<? extends Activity> controller;
	public final Activity activity;
	private final Looper main = Looper.getMainLooper();
	private int pictures;

	/**
	 * Creates and resumes the activity on a fresh install's state; its surface comes with begin().
	 */
	public Host(Class<? extends Activity> type) throws Exception {
		// A new holder means callbacks left by an earlier test's view are never called.
		holder = new Holder();
		G.CDS = new ConfDataStruct();
		G.PDS = new PlayDataStruct();
		G.SDS = new SaveDataStruct();
		G._terminate = false;
		Set<DataSource> music = new HashSet<DataSource>();
		for (Field f : R.raw.class.getFields()) {
			// Resources named from "m", and se_silence, get the music length; every other resource
			// is an effect.
			if (f.getName().startsWith("m") || f.getName().equals("se_silence")) {
				music.add(DataSource.toDataSource("android.resource://jp.co.evrevan.shmusume_g/" + f.getInt(null)));
			}
		}
		ShadowMediaPlayer.setMediaInfoProvider(
				source -> new ShadowMediaPlayer.MediaInfo(music.contains(source) ? MusicMillis : SoundMillis, 0));
		// setup runs create, start and resume. The loop waits for surfaceCreated.
		controller = Robolectric.buildActivity(type).setup();
		activity = controller.get();
	}

	/** Creates the surface, as a device does once the view is shown: the game loop starts. */
	public Host begin() throws InterruptedException {
		surface();
		frames(1);
		return this;
	}

	/** Only creates the surface: the loop thread starts and runs its setup. */
	public void surface() {
		// The list is copy-on-write, so a callback may add or remove callbacks while this runs.
		for (SurfaceHolder.Callback callback : holder.callbacks) callback.surfaceCreated(holder);
	}

	/** Runs the host for n frames; false when the loop posted no frame for a while. */
	public boolean frames(int n) throws InterruptedException {
		for (int i = 0; i < n; ++i) {
			int posted;
			// posted is read before the clock moves, so a post made during idleFor still counts as
			// this frame's.
			synchronized (holder) { posted = holder.posted; }
			// The loop waits out each frame on the host's clock, so moving it 50 ms releases one
			// frame.
			shadowOf(main).idleFor(Duration.ofMillis(50));
			// This allows one second of wall time for the loop thread to post.
			if (!holder.awaitPost(posted, 1000)) return false;
		}
		return true;
	}

	/** Runs the host until done holds, for at most max frames. */
	public boolean until(BooleanSupplier done, int max) throws InterruptedException {
		// done is checked before each frame. A frame that posts nothing does not stop the wait.
		for (int i = 0; i < max && !done.getAsBoolean(); ++i) frames(1);
		return done.getAsBoolean();
	}

	/** A layer is on the stack while it has its dispatcher (from Init to Dispose). */
	public static boolean active(String layerID) {
		Layer layer = Sys.GetLayerFromID(layerID);
		return layer != null && layer.GetDispatcher() != null;
	}

	private void touch(int action, int x, int y, long downTime) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view().dispatchTouchEvent(event);
		event.recycle();
	}

	/** A tap at game coordinates (the surface is 640x960, so they are the view's own). */
	public void tap(int x, int y) throws InterruptedException {
		long down = SystemClock.uptimeMillis();
		// A frame runs between down and up, so the game sees them in separate frames.
		touch(MotionEvent.ACTION_DOWN, x, y, down);
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y, down);
		frames(1);
	}

	/** A drag from one point to another in steps, one frame each. */
	public void drag(int x1, int y1, int x2, int y2, int steps) throws InterruptedException {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x1, y1, down);
		frames(1);
		for (int i = 1; i <= steps; ++i) {
			// Integer division: from 0 to 100 in 8 steps gives 12, 25, 37, …, 100, and the last
			// step lands on the end point.
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps, down);
			frames(1);
		}
		touch(MotionEvent.ACTION_UP, x2, y2, down);
		frames(1);
	}

	public void key(int keyCode) throws InterruptedException {
		// Only the key's down is delivered, never its up.
		activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		frames(1);
	}

	/** The colour the surface shows at a point. */
	public int pixel(int x, int y) {
		synchronized (holder) {
			return holder.shown.getPixel(x, y);
		}
	}

	/** Writes what the surface shows to target/pictures/NAME.png. */
	public File picture(String name) throws Exception {
		File file = new File("target/pictures", name + ".png");
		file.getParentFile().mkdirs();
		synchronized (holder) {
			try (FileOutputStream out = new FileOutputStream(file)) {
				holder.shown.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		return file;
	}

	/** The game's DrawSurfaceView, the first view of the activity's layout. */
	private android.view.View view() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// This relies on the layout's first child holding the DrawSurfaceView as its own first
		// child.
		return ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	/** Ends the game loop, then the activity as the system does. */
	public void finish() throws InterruptedException {
		// Once the loop sees _terminate it finishes the activity. This allows up to 100 rounds,
		// about 5 s of the host's clock.
		G._terminate = true;
		// the loop waits out each frame on the host's clock
		for (int i = 0; i < 100 && !activity.isFinishing(); ++i) {
			shadowOf(main).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		controller.pause().stop().destroy();
		// Runs whatever the lifecycle calls posted to the main looper.
		shadowOf(main).idle();
	}
}
