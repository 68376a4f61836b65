/*
 * Runs a game as one full-screen Android activity whose surface view drives a fixed-step game loop
 * on its own thread. Touch, gesture and key input are turned into numbered events pushed through
 * Sys, and each loop frame drains that queue, draws through Sys.Draw and then waits out the rest
 * of the frame. The activity and the loop share state through static fields on G: _active pauses
 * the loop, _terminate ends it, and onDestroy joins the thread. onCreate also fills G with ad,
 * licence, locale, installed-app and catalogue data before the loop starts.
 */
package evrevan.debugmodego;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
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

/**
 * Holds the game thread and the lifecycle hooks that flip G._active and G._terminate, which the
 * loop polls once per frame.
 */
public class MainActivity extends Activity {

	/**
	 * The game thread, or null when none is running; surfaceCreated starts one only while this is
	 * null, and onDestroy nulls it after joining.
	 */
	Thread mainLoop = null;
	/**
	 * Created by the view constructor and handed to Sys.Draw on every frame.
	 */
	Paint paint = null;
	int count = 0;

	static Point _viewSize = new Point(0,0);

	private FrameLayout mLayout;

	/**
	 * Supplies the drawing surface, turns touches and gestures into events, and is itself the
	 * Runnable run by mainLoop.
	 */
	class DrawSurfaceView extends SurfaceView implements SurfaceHolder.Callback,
			GestureDetector.OnGestureListener, Runnable {

		private SurfaceHolder _holder;
		private GestureDetector _gestureDetector;
		private int _canvasWidth;
		private int _canvasHeight;
		/**
		 * Set by the game thread once every layer is registered; until then onTouchEvent drops all
		 * input.
		 */
		private boolean _initialized = false;
		/**
		 * Shortest sleep in milliseconds worth asking for, measured in surfaceCreated.
		 */
		private long _sleepMin;
		/**
		 * Reused buffer for mapping one touch point from screen space to game space, shared by
		 * onTouchEvent and the gesture callbacks it triggers.
		 */
		private float[] _pointBuf;

		public DrawSurfaceView(Context context) {
			super(context);

			G._context = context;
			_holder = getHolder();
			_holder.addCallback(this);

			_holder.setFixedSize(getWidth(), getHeight());

			// ジェスチャ
			_gestureDetector = new GestureDetector(context, this);

			paint = new Paint();
			paint.setColor(Color.BLUE);
			paint.setAntiAlias(true);
			paint.setTextSize(24);

			_pointBuf = new float[2];
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Clears the new surface and records its size, which Sys.Init later uses as the canvas
			// dimensions.
			Canvas canvas = holder.lockCanvas();
			canvas.drawColor(Color.BLACK);
			_canvasWidth = canvas.getWidth();
			_canvasHeight = canvas.getHeight();
			holder.unlockCanvasAndPost(canvas);

			// sleep時間計測
			long start = System.currentTimeMillis();
			try{ Thread.sleep(1); } catch (Exception ex) { }
			// A 1 ms sleep often lasts longer; the measured time, raised to at least 2 ms, sets
			// how short a wait the loop will still sleep for.
			_sleepMin = System.currentTimeMillis() - start;
			if (_sleepMin < 2)_sleepMin = 2;

			// Recreating the surface while a thread is still alive does not start a second loop.
			if (mainLoop == null) {
				G._terminate = false;
				mainLoop = new Thread(this);
				mainLoop.start();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@SuppressWarnings("deprecation")
		@Override public boolean onTouchEvent(MotionEvent event) {

			// An action other than the four below keeps id 0 and is still pushed with its point.
			if (_initialized) {
				int id = 0;
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						id = 4097;
						break;
					case MotionEvent.ACTION_MOVE:
						id = 4098;
						break;
					case MotionEvent.ACTION_UP:
						id = 4099;
						break;
					case MotionEvent.ACTION_CANCEL:
						id = 4100;
						break;
				}

				_pointBuf[0] = event.getX();
				_pointBuf[1] = event.getY();
				// Maps the point in place through the view's touch matrix, so layers receive game
				// coordinates rather than screen pixels.
				Sys._view.GetTouchMatrix().mapPoints(_pointBuf);

				Sys.PushCommonEvent(id, new Point((int)_pointBuf[0], (int)_pointBuf[1]));

				// ジェスチャ
				_gestureDetector.onTouchEvent(event);
			}

			return true;
		}

		@Override
		public void run() {

			if (_initialized == false) {

				G._resources = getResources();
				// The sizes come from surfaceCreated, which has already run because it is what
				// started this thread.
				Sys.Init(getContext(), _canvasWidth, _canvasHeight);
				TextButton.SetDefaultFontColor(Color.rgb(0xff,0xff,0xff), Color.rgb(0x97, 0x00, 0x3c));

				// Kept in a local as well as being registered, because the loop asks it each frame
				// whether garbage collection may run.
				PlayLayer pPlayLayer = new PlayLayer(G.LayerID.GamePlay);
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
				Sys.AddLayer(pPlayLayer);
				Sys.AddLayer(new OptionsLayer(G.LayerID.Options));
				Sys.AddLayer(new PaiSelectLayer(G.LayerID.OptPaiSelect));
				Sys.AddLayer(new SoundSelectLayer(G.LayerID.OptBgmSelect));
				Sys.AddLayer(new DeadEndLayer(G.LayerID.DeadEnd));
				Sys.AddLayer(new PlayMenuLayer(G.LayerID.PlayingMenu));	// プレイ中メニュー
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
				// Set only after every layer exists, so touch events cannot reach a half-built
				// layer list.
				_initialized = true;

				// メインループ
				long basetime = System.currentTimeMillis();
				// Frame period in milliseconds, so the target is 20 frames per second.
				long TFrame = 50;
				// Update passes to run before the next draw: 1 normally, 2 when the previous frame
				// ran late.
				int iCountInFrame = 1;
				int gc = 0;
				
				while (G._terminate == false) {

					// While inactive, the loop skips updating and drawing and only sleeps one
					// period.
					if (G._active)
					{

					for (int iW00 = 0; iW00 < iCountInFrame; iW00++)
					{
						// A second pass gets the same cleanup and frame-count step that follows a
						// drawn frame, so each update begins from the same state.
						if (iW00 > 0) {
							Sys.RenderCleanup();
							Sys.RemoveKilledGameObject(); // ヌケOBJ削除。
							G._frameCount++;
						}

						////////////////////////////////////////////////////////////////////
						// フレーム制御 補助
						////////////////////////////////////////////////////////////////////

						// 0. Layerレベルでの更新。
						Sys.LayerCommandExec();

						// 1. 更新イベントを送り、イベントキューを処理する。
						Sys.PushCommonEvent(4096,null);
						// Events pushed during dispatch are handled in the same drain, since the
						// loop only stops once QueuePeek returns null.
						Sys.QueueFlip();
						while (true)
						{
								EventDesc pEv = Sys.QueuePeek();
								if(pEv != null)
								{
									Sys.DoEvent(pEv);

									Sys.PopEvent();
								}
								else break;
						}
					}

					// 2:描画
					Canvas canvas = getHolder().lockCanvas();
					// lockCanvas can return null, for example when the surface is gone, and the
					// frame is then updated without being drawn.
					if (canvas != null) {
						canvas.drawColor(Color.BLACK);
						Sys.Draw(canvas, MainActivity.this.paint);
						getHolder().unlockCanvasAndPost(canvas);
					}

					Sys.RenderCleanup();
					Sys.RemoveKilledGameObject();

					// 3:ガベコレ。
					if(!pPlayLayer.IsEffecting())
					{
						// gc starts at 0 and is checked before it is incremented, so the first
						// collection runs on the 52nd counted frame and later ones every 51st;
						// frames where the play layer is effecting are not counted.
						if (gc > 50) {
							System.gc();
							gc = 0;
						}
						gc++;
					}

					// 4:スレ待ち。
					// 負荷計算。
					long now = System.currentTimeMillis();
					// diff is the time left in this frame. With basetime 1000 and now 1030, diff
					// is 20 and the thread sleeps 20 ms. With now 1080, diff is -30, below -25
					// (-TFrame/2), so the next frame runs two update passes; at -20 it stays at
					// one.
					long diff = (basetime + TFrame) - now ;

					// Waits shorter than _sleepMin are skipped and left to the spin below.
					if (diff >= _sleepMin) {
						try {
							Thread.sleep(diff);
						} catch (Exception ex) {
						}
					}

					// フレームダンピング。
					// 次フレームは、2フレーム必要。
					if(diff < -TFrame / 2)
						iCountInFrame = 2;
					else
						iCountInFrame = 1;

					//////////////////////
					// 次フレーム用の時間を取得する。
					while(true)
					{
						// Spins until the deadline has passed, so a frame never ends early even if
						// the sleep was skipped or returned early.
						now = System.currentTimeMillis();
						if(now >= basetime + TFrame)
							break;
					}
					// Restarting from the current time rather than basetime + TFrame means
					// lateness is not carried forward as a backlog.
					basetime = System.currentTimeMillis();

					//////////////////
					// フレーム数のカウント
					G._frameCount++;

					}
					else
					{
						// basetime is not advanced here, so the first frame after resuming finds a
						// large negative diff and the frame after it runs two updates.
						try {
							Thread.sleep(TFrame);
						} catch (Exception ex) {
						}
					}
				}

				// Reached only after onDestroy sets G._terminate.
				Sys.StopBGM();	// BGM停止。
				Sys.SoundShutdown();

				// UIスレッドでActivityを終了する。
				G._activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// finish must run on the UI thread, so it is posted there through
							// G._activity.
							finish();
						} catch (Exception ex) {
						}
					}
				});
			}
		}

		@Override
		public boolean onDown(MotionEvent e) {

			// Runs synchronously inside onTouchEvent, so reusing _pointBuf there does not clash.
			_pointBuf[0] = e.getX();
			_pointBuf[1] = e.getY();
			Sys._view.GetTouchMatrix().mapPoints(_pointBuf);

			Sys.PushCommonEvent(4112,
					new Point((int)_pointBuf[0], (int)_pointBuf[1]));
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

			// Carries no point; only the fact of the long press is reported.
			Sys.PushCommonEvent(4113, null);

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			// Scroll distances are relative, so they are divided by the view scale instead of
			// going through the touch matrix, which would also apply its translation.
			int sx = (int)(distanceX / Sys._view.GetScale());
			int sy = (int)(distanceY / Sys._view.GetScale());

			Sys.PushCommonEvent(4114,
					new Point(sx, sy));

			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			// Mapped to game coordinates in the same way as onDown.
			_pointBuf[0] = e.getX();
			_pointBuf[1] = e.getY();
			Sys._view.GetTouchMatrix().mapPoints(_pointBuf);

			Sys.PushCommonEvent(4115,
					new Point((int)_pointBuf[0], (int)_pointBuf[1]));

			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			// Fling velocity is passed in raw screen pixels per second, without scaling.
			Sys.PushCommonEvent(4116,
					new Point((int)velocityX, (int)velocityY));

			return false;
		}

	}

	public void LogHeap(String sComm)
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Waits 300 ms before any activity setup starts.
		try{ Thread.sleep(300); } catch (Exception ex) { }

		super.onCreate(savedInstanceState);

		// 通知バーを非表示にする
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// タイトルバーを非表示にする
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		G._activity = this;
		// FrameLayoutのインスタンスを生成
		mLayout = new FrameLayout(this);
		
		// ゲーム用のDrawSurfaceViewを作成し、FrameLayoutに追加
        mLayout.addView(new DrawSurfaceView(this));
		
         // The window flags and requestWindowFeature above must come before this call, because
         // Android rejects feature requests once content is set.
         setContentView(mLayout);

		// AdMobの動作開始
		G._adMobBanner = new AdMobBanner();
		// Sets up the ad banner; onDestroy tears it down through G._adMobBanner.
		G._adMobBanner.init(this);

		// DMGBAか否かを調べる
		G.bDMGBA = false;
		// Sets G.bDMGBA when any running task has this class as its base activity.
		ActivityManager mActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> RTIList = mActivityManager.getRunningTasks(Integer.MAX_VALUE);

		int iSize = RTIList.size();
		for(int iW00 = 0; iW00 < iSize; iW00++)
		{
			ActivityManager.RunningTaskInfo RTI = RTIList.get(iW00);
			// Null entries are skipped; baseActivity is used without a null check.
			if(RTI == null) continue;

			ComponentName CN = RTI.baseActivity;
			if(CN.getClassName().equals("evrevan.debugmodego.MainActivity") == true)
			{
				G.bDMGBA = true;
			}
		}

		{
			
			// Licence checking runs only when the resource string is not "off" and bDMGBA is
			// false; otherwise it is disabled and no ALMLClient is created.
			if(!getResources().getString(R.string.CHANTOKATTAKA).equals("off") && G.bDMGBA == false)
			{
				G.bLisenceCheck = true;
				G.iLmode = -1;

				G.mAlmlClient = new ALMLClient();
			}
			else
			{
				G.bLisenceCheck = false;
				G.iLmode = 100;
				G.mAlmlClient = null;
			}
		}
		
		G.mChecker = null;
		G.GETPACKAGENAME = getPackageName();

		// True only when the default locale equals Locale.JAPAN exactly, language and country
		// both.
		G.isLocaleJapanese = Locale.JAPAN.equals(Locale.getDefault());
		PackageManager _pkManager = this.getPackageManager();
		{	//	Intent を作成
			Intent _launcherIntent = new Intent(Intent.ACTION_MAIN,null);
				//	カテゴリを指定	
			_launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Lists the activities that show in the launcher, so a package with several of them
			// appears several times in appListBuf.
			List<ResolveInfo> _infos = _pkManager.queryIntentActivities(_launcherIntent,0);
			G.appListBuf = new ArrayList<ResolveInfo>();				
			for(ResolveInfo  _pkinfo : _infos)
			{
				// Keeps only apps without the system flag, and leaves out this app's own package.
				if((_pkinfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) // SYSTEM APPS を取り除きたい場合は flag チェックします
				{
					if(_pkinfo.activityInfo.packageName.equals(this.getPackageName()) == false)
					{
						G.appListBuf.add(_pkinfo);
					}
				}
			}
		}
		
		// コンテントカタログを読み込んでおく
		G.loadCatalog();

		G.startSetupIab(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.setReportLocation(false);
	    // The Flurry session spans onStart to onStop and is closed by onEndSession.
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The game thread reads this flag once per frame, so updating stops within one frame
		// period.
		G._active = false;
		Sys.PauseBgm();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets the loop run again and resumes the background music.
		G._active = true;Sys.ResumeBgm();
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}


	@Override
	public void onDestroy() {

		{
			// G.mChecker is set to null in onCreate, so this only calls onDestroy when other code
			// has assigned it.
			if(G.mChecker != null)
				G.mChecker.onDestroy();
		}

		G.disposeIab();
		
		
		// AdMob外部ライブラリの終了処理
		G._adMobBanner.destoroy();

		// Tells the loop to exit, then blocks until the thread has stopped the sound.
		G._terminate = true;
		try {
			// If no thread was ever started, mainLoop is null and the exception from join is
			// swallowed by this catch.
			mainLoop.join();
		} catch (Exception ex) {
		}
		mainLoop = null;

		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	// 戻る・メニュー・検索キーをイベントとして送出する
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;

		switch(event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// Back, menu and search become events 4352 to 4354 for the layers, and super.onKeyDown
			// is not called for them.
			Sys.PushCommonEvent(4352, null);
			break;
		case KeyEvent.KEYCODE_MENU:
			Sys.PushCommonEvent(4353, null);
			break;
		case KeyEvent.KEYCODE_SEARCH:
			Sys.PushCommonEvent(4354, null);
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}

		// false for the three keys above; for any other key, whatever super.onKeyDown returned.
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		// super.onActivityResult runs only when the billing helper reports true for the result.
		if(G.handleActivityResultIab(requestCode, resultCode, data) == true)	{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
