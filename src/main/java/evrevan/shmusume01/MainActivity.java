/*
 * Sets up a full-screen drawing surface, ads, licence mode, a list of installed non-system
 * launcher apps and billing, and maps lifecycle changes onto the shared G flags. Once the surface
 * exists, DrawSurfaceView starts one game thread that initializes Sys with the canvas size,
 * registers every layer and loops at about 50 ms per frame: run layer commands, push a tick event,
 * flip and drain the event queue, draw, clean up. Keys, touches and gestures become numeric events
 * in Sys's queue. onPause and onResume toggle G._active, which the loop checks; onDestroy sets
 * G._terminate and waits for the thread to end.
 */
package evrevan.shmusume01;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAgent;
import com.kddi.market.alml.lib.ALMLClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.evrevan.shmusume_g.R;

import pelreren.android.display.Point;
import pelreren.android.display.gui.TextButton;
import pelreren.core.EventDesc;
import pelreren.core.Sys;

import evrevan.shmusume.AdMobBanner;
import evrevan.shmusume.G;
import evrevan.shmusume.Layers.AlbumLayer;
import evrevan.shmusume.Layers.AlbumMenuLayer;
import evrevan.shmusume.Layers.AlbumSeriesSelectLayer;
import evrevan.shmusume.Layers.BackButtonLayer;
import evrevan.shmusume.Layers.ChangeDifficultyLayer;
import evrevan.shmusume.Layers.CharSelectLayer;
import evrevan.shmusume.Layers.ClearDemoLayer;
import evrevan.shmusume.Layers.ConfirmLayer;
import evrevan.shmusume.Layers.CreditsLayer;
import evrevan.shmusume.Layers.DeadEndLayer;
import evrevan.shmusume.Layers.DemoLayer;
import evrevan.shmusume.Layers.DifficultyLayer;
import evrevan.shmusume.Layers.EndingLayer;
import evrevan.shmusume.Layers.HowToPlayLayer;
import evrevan.shmusume.Layers.IntermissionLayer;
import evrevan.shmusume.Layers.LoadingLayer;
import evrevan.shmusume.Layers.LogoLayer;
import evrevan.shmusume.Layers.OptionsLayer;
import evrevan.shmusume.Layers.PackageDLLayer;
import evrevan.shmusume.Layers.PaiSelectLayer;
import evrevan.shmusume.Layers.PartSelectLayer;
import evrevan.shmusume.Layers.PlayLayer;
import evrevan.shmusume.Layers.PlayMenuLayer;
import evrevan.shmusume.Layers.PlaySeriesSelectLayer;
import evrevan.shmusume.Layers.ResumeConfirm;
import evrevan.shmusume.Layers.SeriesBuyLayer;
import evrevan.shmusume.Layers.SeriesSelectLayer;
import evrevan.shmusume.Layers.SoundOnOffLayer;
import evrevan.shmusume.Layers.SoundSelectLayer;
import evrevan.shmusume.Layers.StaffRollLayer;
import evrevan.shmusume.Layers.StartingLayer;
import evrevan.shmusume.Layers.TitleLayer;
import evrevan.shmusume.Layers.TitleMenuCtrlLayer;

public class MainActivity extends Activity {
	private FrameLayout mLayout;

	Thread mainLoop = null;

	Paint paint = null;
	int count = 0;
	static Point _viewSize = new Point(0, 0);

	public void LogHeap(String sComm) {
	}

	/** 呼ばれた直後 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// Blocks the UI thread for 300 ms before any setup; an interruption is ignored.
			Thread.sleep(300);
		} catch (Exception e) {
		}
		super.onCreate(savedInstanceState);
		// 全画面で表示する
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The platform only accepts requestWindowFeature before setContentView, so it must stay
		// above that call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 呼んだアクティビティの　インスタンスをセーブしておく
		G._activity = this;
		// 画面構築
		this.mLayout = new FrameLayout(this);
		// Constructing the view stores the context in G._context, which Load and Save in
		// SaveDataStruct read.
		mLayout.addView(new DrawSurfaceView(this));
		setContentView(this.mLayout);

		// ad
		G._adMobBanner = new AdMobBanner();
		G._adMobBanner.init(this);

		// アクティビティの一覧を取得してデバッグGBAが起動中かチェック
		G.bDMGBA = false;
		// Walks every running task; if any base activity has the given class name, G.bDMGBA
		// becomes true and the licence check below is switched off.
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskList = am
				.getRunningTasks(Integer.MAX_VALUE);
		for (int ii = 0; ii < taskList.size(); ii++) {
			ActivityManager.RunningTaskInfo RTI = taskList.get(ii);
			if (RTI != null) {
				String sActName = RTI.baseActivity.getClassName();
				if (sActName.equals("evrevan.debugmodego.MainActivity")) {
					G.bDMGBA = true;
				}
			}
		}

		// With checking off, iLmode is 100 and there is no client; otherwise iLmode is -1 and a
		// fresh client is created.
		if (getResources().getString(R.string.CHANTOKATTAKA).equals("off")
				|| G.bDMGBA) {
			G.bLisenceCheck = false;
			G.iLmode = 100;
			G.mAlmlClient = null;
		} else {
			// lisence checker
			G.bLisenceCheck = true;
			G.iLmode = -1;
			G.mAlmlClient = new ALMLClient();
		}

		// lisence system
		G.mChecker = null;

		// パッケージネーム取得
		G.GETPACKAGENAME = this.getPackageName();

		// 言語を判定
		G.isLocaleJapanese = Locale.JAPAN.equals(Locale.getDefault());
		// 既にインストールしてるパッケージのリストを取得する
		final PackageManager packageManager = this.getPackageManager();
		// Matches every activity that can appear in the launcher.
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> appList = packageManager.queryIntentActivities(
				intent, 0);

		// 不要なものは除いておく
		G.appListBuf = new ArrayList<ResolveInfo>();
		for (ResolveInfo appInfo : appList) {
			// System apps are dropped; so is the app's own package.
			if (((appInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM)
					&& (!appInfo.activityInfo.packageName.equals(this
							.getPackageName()))) {
				G.appListBuf.add(appInfo);
			}
		}

		// iab load catalog
		G.loadCatalog();

		G.startSetupIab(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.setReportLocation(false);
		// Opens an analytics session here that onStop closes, one per start/stop pair.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onPause() {
		super.onPause();
		// With G._active false the game loop only sleeps 50 ms per pass: no updates, no drawing,
		// no frame count.
		G._active = false;
		Sys.PauseBgm();
	}

	@Override
	public void onResume() {
		super.onResume();
		G._active = true;
		Sys.ResumeBgm();
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onDestroy() {
		// licence reset!
		if (G.mChecker != null) {
			G.mChecker.onDestroy();
		}
		// iab destroy
		G.disposeIab();

		// ad
		G._adMobBanner.destoroy();

		// Makes the loop exit; join waits until the thread has stopped sound and posted finish. If
		// the thread was never started, mainLoop is null and the exception is swallowed.
		G._terminate = true;
		try {
			this.mainLoop.join();
		} catch (Exception e) {
		}
		this.mainLoop = null;
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back, menu and search go to the game queue as 4352, 4353 and 4354 and return false; all
		// other keys get default handling.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			Sys.PushCommonEvent(4352, null);
			break;
		case KeyEvent.KEYCODE_MENU:
			Sys.PushCommonEvent(4353, null);
			break;
		case KeyEvent.KEYCODE_SEARCH:
			Sys.PushCommonEvent(4354, null);
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	// iab
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The superclass sees the result only when G's billing handler returns true.
		if (G.handleActivityResultIab(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	class DrawSurfaceView extends SurfaceView implements
			SurfaceHolder.Callback, GestureDetector.OnGestureListener, Runnable {
		private SurfaceHolder _holder;

		private boolean _initialized = false;
		private GestureDetector _gestureDetector;

		private int _canvasWidth;
		private int _canvasHeight;

		private float[] _pointBuf;

		/**
		 * Shortest wait worth handing to Thread.sleep; anything shorter is covered by the spin
		 * loop in run.
		 */
		private long _sleepMin;

		public DrawSurfaceView(Context context) {
			super(context);

			G._context = context;

			this._holder = this.getHolder();
			this._holder.addCallback(this);
			this._holder.setFixedSize(this.getWidth(), this.getHeight());
			this._gestureDetector = new GestureDetector(context, this);

			paint = new Paint();
			paint.setColor(Color.BLUE);
			paint.setAntiAlias(true);
			paint.setTextSize(24);

			_pointBuf = new float[2];
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		public void surfaceCreated(SurfaceHolder holder) {
			// The canvas size read here is what run passes to Sys.Init.
			Canvas canvas = holder.lockCanvas();
			canvas.drawColor(Color.BLACK);
			this._canvasWidth = canvas.getWidth();
			this._canvasHeight = canvas.getHeight();
			holder.unlockCanvasAndPost(canvas);
			// Measures how long sleep(1) really takes, floored at 2. If it takes 16 ms, _sleepMin
			// is 16 and waits under 16 ms are spun instead.
			long start = System.currentTimeMillis();
			try {
				Thread.sleep(1);
			} catch (Exception e) {
			}
			this._sleepMin = System.currentTimeMillis() - start;
			if (_sleepMin < 2) {
				_sleepMin = 2;
			}

			// Starts the thread only while mainLoop is null, so a recreated surface does not spawn
			// a second loop; _terminate is cleared first so the loop can run.
			if (mainLoop == null) {
				G._terminate = false;
				mainLoop = new Thread(this);
				mainLoop.start();
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Touches are dropped until run has registered every layer; the event is reported as
			// handled either way.
			if (this._initialized) {
				int eventId = 0;
				// Actions other than these four leave eventId at 0, which is still pushed.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					eventId = 4097;
					break;
				case MotionEvent.ACTION_MOVE:
					eventId = 4098;
					break;
				case MotionEvent.ACTION_UP:
					eventId = 4099;
					break;
				case MotionEvent.ACTION_CANCEL:
					eventId = 4100;
					break;
				}
				_pointBuf[0] = event.getX();
				_pointBuf[1] = event.getY();
				// Screen coordinates are mapped into game coordinates by the view's touch matrix
				// and truncated to int.
				Sys._view.GetTouchMatrix().mapPoints(_pointBuf);
				Point pt = new Point((int) _pointBuf[0], (int) _pointBuf[1]);
				Sys.PushCommonEvent(eventId, pt);
				// Gesture callbacks run inside this call, so their events are queued after the raw
				// touch event.
				this._gestureDetector.onTouchEvent(event);
			}
			return true;
		}

		public void run() {
			// All setup and the whole loop sit in this block, so the thread ends when the loop
			// exits.
			if (!this._initialized) {
				G._resources = this.getResources();
				Sys.Init(this.getContext(), this._canvasWidth,
						this._canvasHeight);
				TextButton.SetDefaultFontColor(Color.rgb(0xFF, 0xFF, 0xFF),
						Color.rgb(0x97, 0x00, 0x3C));

				// Kept in a local because the loop asks it whether an effect is running before
				// forcing garbage collection.
				PlayLayer playLayer = new PlayLayer(G.LayerID.GamePlay);
				Sys.AddLayer(new SoundOnOffLayer(G.LayerID.SoundSelect));
				Sys.AddLayer(new LogoLayer(G.LayerID.LogoDisp));
				Sys.AddLayer(new LoadingLayer(G.LayerID.Loading));
				Sys.AddLayer(new StartingLayer(G.LayerID.Starting));
				Sys.AddLayer(new TitleLayer(G.LayerID.TitleMenu));
				Sys.AddLayer(new ConfirmLayer(G.LayerID.Confirm));
				Sys.AddLayer(new ResumeConfirm(G.LayerID.ResumeConf));
				Sys.AddLayer(new DifficultyLayer(G.LayerID.Difficulty));
				Sys.AddLayer(new CharSelectLayer(G.LayerID.CharSelect));
				Sys.AddLayer(new PartSelectLayer(G.LayerID.PartSelect));
				Sys.AddLayer(playLayer);
				Sys.AddLayer(new OptionsLayer(G.LayerID.Options));
				Sys.AddLayer(new PaiSelectLayer(G.LayerID.OptPaiSelect));
				Sys.AddLayer(new SoundSelectLayer(G.LayerID.OptBgmSelect));
				Sys.AddLayer(new DeadEndLayer(G.LayerID.DeadEnd));
				Sys.AddLayer(new PlayMenuLayer(G.LayerID.PlayingMenu));
				Sys.AddLayer(new ClearDemoLayer(G.LayerID.ClearDemo));
				Sys.AddLayer(new StaffRollLayer(G.LayerID.StaffRoll));
				Sys.AddLayer(new AlbumMenuLayer(G.LayerID.AlbumMenu));
				Sys.AddLayer(new AlbumLayer(G.LayerID.Album));
				Sys.AddLayer(new TitleMenuCtrlLayer(G.LayerID.TitleMenuCtrl));
				Sys.AddLayer(new HowToPlayLayer(G.LayerID.HowToPlay));
				Sys.AddLayer(new ChangeDifficultyLayer(G.LayerID.ChangeDiff));
				Sys.AddLayer(new CreditsLayer(G.LayerID.Credits));
				Sys.AddLayer(new EndingLayer(G.LayerID.Ending));
				Sys.AddLayer(new DemoLayer(G.LayerID.Demo));
				Sys.AddLayer(new BackButtonLayer(G.LayerID.BackButton));
				Sys.AddLayer(new SeriesSelectLayer(G.LayerID.SeriesSelect));
				Sys.AddLayer(new PlaySeriesSelectLayer(G.LayerID.PlaySeriesSelect));
				Sys.AddLayer(new AlbumSeriesSelectLayer(G.LayerID.AlbumSeriesSelect));
				Sys.AddLayer(new SeriesBuyLayer(G.LayerID.SeriesBuy));
				Sys.AddLayer(new PackageDLLayer(G.LayerID.PackageDL));
				Sys.AddLayer(new IntermissionLayer(G.LayerID.Intermission));
				G._frameCount = 0;
				// One update per drawn frame normally, two when the previous frame ran late.
				int iCountInFrame = 1;
				int iFrmTmp = iCountInFrame;
				long lTimeMin = 50; // mSec
				long lNextWaitTime = System.currentTimeMillis() + lTimeMin;
				// Set only after every layer is registered, so touch input reaches a complete
				// layer set.
				this._initialized = true;
				int GC_count = 0;
				while (!G._terminate) {
					if (!G._active)
						try {
							Thread.sleep(lTimeMin);
						} catch (Exception e) {
						}
					else {
						// An extra update has no draw before it, so it runs the end-of-frame
						// cleanup and advances the frame count itself.
						for (int ii = 0; ii < iCountInFrame; ii++) {
							if (ii > 0) {
								Sys.RenderCleanup();
								Sys.RemoveKilledGameObject();
								G._frameCount++;
							}
							Sys.LayerCommandExec();
							// Each update pushes tick event 4096, flips the queue, then dispatches
							// events until QueuePeek returns null, popping each after DoEvent.
							Sys.PushCommonEvent(4096, null);
							Sys.QueueFlip();
							for (EventDesc event; (event = Sys.QueuePeek()) != null;) {
								Sys.DoEvent(event);
								Sys.PopEvent();
							}
						}
						Canvas canvas = this.getHolder().lockCanvas();
						// lockCanvas returns null when the surface is not available; that frame is
						// updated but not drawn.
						if (canvas != null) {
							canvas.drawColor(Color.BLACK);
							Sys.Draw(canvas, paint);
							this.getHolder().unlockCanvasAndPost(canvas);
						}
						Sys.RenderCleanup();
						Sys.RemoveKilledGameObject();

						// GC処理のインターバル
						if (!playLayer.IsEffecting()) {
							if (GC_count > lTimeMin) {
								System.gc();
								GC_count = 0;
							}
							GC_count++;
						}

						long now = System.currentTimeMillis();
						// Example: with the target 30 ms away, sleep is 30 and the thread sleeps;
						// 30 ms past it, sleep is -30.
						long sleep = lNextWaitTime - now;
						if (sleep >= _sleepMin) {
							try {
								Thread.sleep(sleep);
							} catch (Exception e) {
							}
						}
						// 遅れているときは1フレームで2回更新する
						if (sleep < -lTimeMin / 2) {
							iCountInFrame = iFrmTmp + 1;
						} else {
							iCountInFrame = iFrmTmp;
						}
						// Busy-waits out the remainder when the sleep was skipped or woke early.
						while (System.currentTimeMillis() < lNextWaitTime) {
							// 何も無いけど周回遅れじゃなければ
						}
						// The next target counts from now, so lateness is not carried over and
						// frames stay at least 50 ms apart.
						lNextWaitTime = System.currentTimeMillis() + lTimeMin;

						G._frameCount++;
					}
				}

				// After the loop ends, sound is stopped and finish is posted to the UI thread.
				Sys.StopBGM(); // stop music
				Sys.SoundShutdown(); // shutdown music engine..

				// finish activity
				G._activity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							finish();
						} catch (Exception e) {
						}
					}
				});
			}
		}

		/**
		 * Pushes the mapped press point as 4112; returning false leaves the detector's handling
		 * unchanged.
		 */
		public boolean onDown(MotionEvent event) {
			_pointBuf[0] = event.getX();
			_pointBuf[1] = event.getY();
			Sys._view.GetTouchMatrix().mapPoints(_pointBuf);
			Point pt = new Point((int) _pointBuf[0], (int) _pointBuf[1]);
			Sys.PushCommonEvent(4112, pt);
			return false;
		}

		public void onLongPress(MotionEvent event) {
			// Long press is queued as 4113 with no point.
			Sys.PushCommonEvent(4113, null);
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Scroll distances are divided by the view scale into game units with no translation:
			// 30 px at scale 2 gives 15.
			int lx = (int) (distanceX / Sys._view.GetScale());
			int ly = (int) (distanceY / Sys._view.GetScale());
			Sys.PushCommonEvent(4114, new Point(lx, ly));
			return false;
		}

		public void onShowPress(MotionEvent event) {
		}

		public boolean onSingleTapUp(MotionEvent event) {
			_pointBuf[0] = event.getX();
			_pointBuf[1] = event.getY();
			Sys._view.GetTouchMatrix().mapPoints(_pointBuf);
			Point pt = new Point((int) _pointBuf[0], (int) _pointBuf[1]);
			// A single tap is queued as 4115 with the mapped point.
			Sys.PushCommonEvent(4115, pt);
			return false;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Fling velocity is pushed as 4116 in raw pixels per second, unscaled and truncated to
			// int.
			Point pt = new Point((int) velocityX, (int) velocityY);
			Sys.PushCommonEvent(4116, pt);
			return false;
		}
	}
}
