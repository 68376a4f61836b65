/*
 * Shows the package-selection screen: the package buttons of the current tab page are laid out in
 * columns of four, and pages with more than four scroll sideways by one screen width. OnEnter
 * fills the page tables and a fixed pool of 8 buttons and 16 labels in initPage, builds the tab
 * art and arrows, then calls tabPageSetup, which places the current page's buttons and icons.
 * CtrlObject turns touch and 4096 events into m_tabItemScrollSpeed; the 4096 handler clamps that
 * speed, moves every pooled item by it and slows it by 2 each time. While mOpenDialogItemID is
 * non-empty, touch, drag and back events are ignored.
 */
package evrevan.shmusume.Layers;

import android.graphics.Bitmap;
import android.graphics.Rect;

import jp.co.evrevan.shmusume_g.R;

import pelreren.android.display.BitmapCache;
import pelreren.android.display.Point;
import pelreren.android.display.gui.Button;
import pelreren.android.display.gui.ImageLabel;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.LayerManager;
import pelreren.core.Sys;

import evrevan.shmusume.G;

public class SeriesSelectLayer extends Layer {
	public enum SeriesSelectMode {SeriesSelectPlay,SeriesSelectAlbum};
	private static final int DLC_DISTRIBUTE_PHASE = 4;
	
		/**
		 * TAB_ITEM_AREA_SY and TAB_ITEM_AREA_HEIGHT give the band y 148..747 where a touch starts
		 * a drag. TAB_ITEM_MAX (8) must be at least the longest page in m_seriesIDSet, because the
		 * pooled arrays are that size.
		 */
		private final int
		TAB_ITEM_ONE_PAGE_MAX	= 4,						// パッケ表示の基準数設定
		TAB_ITEM_PAGE_MAX		= 2,						// タブページ表示の基準数設定
		TAB_ITEM_MAX			= 8,						// パッケの表示最大数

		TAB_ITEM_AREA_SX		= 64,	// パッケ領域のX開始座標
		TAB_SCROLL_SPEED_MAX	= 40,	// パッケ領域のスクロール速度の最大値

		TAB_ITEM_AREA_SY     = 42+106 		,	// パッケ領域のY開始座標
		TAB_ITEM_AREA_HEIGHT = 600 			// パッケ領域の高さ
		;

	private Button		m_tabItemButtons[];			// パッケ画像のボタン
	/**
	 * Two slots per button: index i*2 holds the lock or reload icon, and i*2+1 holds the NEW icon
	 * or the clear star.
	 */
	private ImageLabel	m_tabItemLabels[];			// パッケ画像に付属するラベル
	/**
	 * Offset in pixels, kept between 0 and the page's scrollTarget by the clamp in the 4096
	 * handler.
	 */
	private int			m_tabItemScroll;			// パケッ画像領域のスクロール
	private int			m_tabItemScrollSpeed;		// パッケ画像領域のスクロール速度
	private boolean		m_isTabItemScroll;			// パッケ画像領域をスクロールさせているか
	private Rect		m_admobRect;

	/**
	 * Set to true while tabPageSetup rewrites item positions, so that the 4096 handler does not
	 * shift items as they are being placed.
	 */
	private boolean		m_isUpdateTab;
	private SeriesSelectMode m_seriesSelectMode;
	private ArrowsLabel		m_tabArrows;
	private ImageLabel		m_tabImage;					// パッケ種類表示画像
	private String[]		m_tabImages;
	/**
	 * Outer index is the tab page. The inner strings are two-digit IDs, and "shmusume" is prefixed
	 * to them to form catalog item IDs.
	 */
	private String[][]		m_seriesIDSet;				// パッケID一覧
	private int				m_tabPage;					// タブページ
	private int				m_tabTopY;					// タブ表示位置
	private Rect			m_TabTouches[];				// タブの表示領域
	
	public SeriesSelectLayer(String layerID) {
		super(layerID);

		m_isUpdateTab = false;
		// Starts as the empty string, which getActiveBuyDialog reads as no dialog open;
		// isActiveBuyDialogItemID calls equals on this field, so it has to be non-null.
		mOpenDialogItemID = "";
	}

	class CtrlObject extends GameObject {
		public CtrlObject(Layer parent) {
			super(parent);
		}

		public void SetEvent() {
			AddEventReceiver(G.Event.EventSeriesSelectInit, this);
			AddEventReceiver(G.Event.SelectBack, this);

			AddEventReceiver(4112, this);
			AddEventReceiver(4114, this);
			AddEventReceiver(4099, this);
			AddEventReceiver(4096, this);
		}

		/**
		 * Always returns false. Only SelectBack sets next_layer; the other cases change scroll
		 * state or the tab page in place.
		 */
		public boolean Event(EventDesc ev) {
			String next_layer = null;
			Point	point;

			switch (ev.eventID) {

			// 最初に開始されるイベント
			case G.Event.EventSeriesSelectInit:
				((BackButtonLayer)Sys.GetLayerFromID(G.LayerID.BackButton)).SetButtonPosition(40, 784);
				break;

			// 毎フレーム呼ばれる更新イベント
			case 4096:
				{
					String list[] = m_seriesIDSet[m_tabPage];
					// A page with more than four packages has a second column one screen width to
					// the right. For example, 7 IDs give scrollTarget equal to the render width,
					// while 4 IDs give 0, which makes the clamp below pin the scroll at 0.
					int numberToSmallLayout = list.length > TAB_ITEM_ONE_PAGE_MAX ? 1 : 0;
					int scrollTarget = Sys._view.GetDefaultRenderWidth() * numberToSmallLayout;

					if ( numberToSmallLayout > 0 && !m_isTabItemScroll) {
						// スクロール位置の調整
						int scroll = m_tabItemScroll % scrollTarget;
						if (scroll != 0) {
							// スクロールをきりの良い位置に
							int now_speed = m_tabItemScrollSpeed;
							if (Math.abs(scroll) > Sys._view.GetDefaultRenderWidth()) {
								m_tabItemScrollSpeed = Sys._view.GetDefaultRenderWidth() / 8;
							} else {
								m_tabItemScrollSpeed = Sys._view.GetDefaultRenderWidth() / 10;
							}
							if (now_speed < 0) {
								m_tabItemScrollSpeed *= -1;
							}
						}else{
							// 表示用の矢印の制御
							m_tabArrows.isVisibleRight = ( m_tabItemScroll <= 0 );
							m_tabArrows.isVisibleLeft = ( m_tabItemScroll >= scrollTarget );
						}
					} else if( m_tabItemScrollSpeed != 0 ) {
						// 表示用の矢印の制御
						m_tabArrows.isVisibleRight = false;
						m_tabArrows.isVisibleLeft = false;
					}

					{
						// スクロール位置の調整
						int prev_scroll = m_tabItemScroll;
						int work_scroll = m_tabItemScroll + m_tabItemScrollSpeed;
						// Work out the step that would leave the range and replace it with one
						// that lands exactly on the edge, at most TAB_SCROLL_SPEED_MAX (40) per
						// frame. Example: scroll 10 and speed -60 give -50 < 0, so the speed
						// becomes -10 and the scroll ends at 0.
						if (work_scroll < 0 || work_scroll > scrollTarget) {
							m_tabItemScrollSpeed = 0;

							// スクロールの範囲を超えた
							if (work_scroll < 0) {
								m_tabItemScrollSpeed = prev_scroll > TAB_SCROLL_SPEED_MAX ? -TAB_SCROLL_SPEED_MAX : -prev_scroll;
							} else if (work_scroll > scrollTarget) {
								m_tabItemScrollSpeed =
									((scrollTarget - TAB_SCROLL_SPEED_MAX) > prev_scroll) ?
										TAB_SCROLL_SPEED_MAX : (scrollTarget - prev_scroll);
							}
							if (Math.abs(m_tabItemScrollSpeed) > TAB_SCROLL_SPEED_MAX) {
								m_tabItemScrollSpeed /= 4;
							}
						}
						m_tabItemScroll += m_tabItemScrollSpeed;
					}
					Point pos;

					// 画像の移動
					for (int idx = 0; idx < m_tabItemButtons.length && !m_isUpdateTab; idx++) {
						pos = m_tabItemButtons[idx].GetPosition();
						m_tabItemButtons[idx].SetPosition(pos._x - m_tabItemScrollSpeed, pos._y);
					}

					// ラベルの移動
					for (int idx = 0; idx < m_tabItemLabels.length && !m_isUpdateTab; idx++) {
						pos = m_tabItemLabels[idx].GetPosition();
						m_tabItemLabels[idx].SetPosition(pos._x - m_tabItemScrollSpeed, pos._y);
					}

					// スクロールスピードを落とす.
					if( m_tabItemScrollSpeed >= 2)
					{
						// Friction of 2 px per call toward zero, with |speed| below 2 snapping to
						// 0. For example, a speed of 7 goes 5, 3, 1, 0.
						m_tabItemScrollSpeed -= 2;
					}
					else if( m_tabItemScrollSpeed <= -2)
					{
						m_tabItemScrollSpeed += 2;
					}
					else
					{
						m_tabItemScrollSpeed = 0;
					}
					
					// Queued on every 4096 event so that the black band over the bottom 68 px is
					// redrawn each time.
					if( m_admobRect != null)
						Sys.AddFillRect(1, m_admobRect, 0xFF000000);
				}
				break;

			// 指を離した時のイベント
			case 4099:
					// Ending the drag lets the next 4096 event run the snap-to-edge branch.
					m_isTabItemScroll = false;
				break;

			// タッチした瞬間の座標
			case 4112:
					if( getActiveBuyDialog() ){
						return false;
					}
					point = (Point)ev.paramObject;

					// A touch inside the package band stops any momentum and starts a drag. The
					// tab rectangles are tested separately, and the first one hit selects that
					// page and rebuilds it.
					if( point._y >= TAB_ITEM_AREA_SY && point._y < TAB_ITEM_AREA_SY + TAB_ITEM_AREA_HEIGHT) {
						m_tabItemScrollSpeed = 0;
						m_isTabItemScroll = true;
					}
					for( int i=0; i<m_TabTouches.length; ++i)
					{
						Rect r = m_TabTouches[i];
						if( r.contains(point._x, point._y))
						{
							m_tabPage = i;
							tabPageSetup();
							break;
						}
					}
				break;

			// 指を動かした時のイベント
			case 4114:
				{
					if( getActiveBuyDialog() ){
						return false;
					}

					if( m_isTabItemScroll) {
						// The x of the event's point is added to the speed, so successive move
						// events build up momentum.
						m_tabItemScrollSpeed += ((Point)ev.paramObject)._x;
					}
				}
				break;

			// タイトルメニューへ戻る
			case G.Event.SelectBack:
				if (!getActiveBuyDialog()) {	// ダイアログが開いている場合は無視
					next_layer = G.LayerID.TitleMenu;
				}
				break;
			}

			// 次に飛ばす
			if (next_layer != null) {
				// Leaving for the title menu: pop all, then push.
				Sys.AddLayerCommand(LayerManager.CommandPopAll, null);
				Sys.AddLayerCommand(LayerManager.CommandPush,next_layer);
			}
			return false;
		}
	}

	/**
	 * The order matters. initPage must run before tabPageSetup, which reads the ID table, tab
	 * image names and pooled items. m_tabTopY and m_tabArrows must also be set before it, and the
	 * NEW-icon loop reads the m_TabTouches that tabPageSetup fills.
	 */
	public void OnEnter() {
		// 各種変数の初期化
		m_tabItemScroll = 0;
		m_tabItemScrollSpeed = 0;
		m_isTabItemScroll = false;
		m_isUpdateTab = false;
		mOpenDialogItemID = "";
		m_tabPage = 0;
		m_admobRect = null;

		// ボタンカウンターのリセット
		Button.Reset();

		// ページデータの設定
		initPage();

		// バックグランド
		final BitmapCache cache = GetBitmapCache();
		int         screenW = Sys._view.GetDefaultRenderWidth();
		int         screenH = Sys._view.GetDefaultRenderHeight();
		ImageLabel  background;
		Bitmap      bitmap;
		ImageLabel  obj;

		// タブ
		obj = new ImageLabel(this);
		bitmap = loadImagePath("SeriesTabBase.png");
		// The tab strip's bottom edge sits 68 px above the screen bottom, the same height as the
		// black band made later.
		m_tabTopY = screenH - bitmap.getHeight();
		m_tabTopY -= 68;
		obj.SetBitmap(bitmap);
		obj.SetPosition(0, m_tabTopY);
		obj.SetPriority(36864);
		obj.SetEvent();

		// タブ左
		obj = new ImageLabel(this);
		bitmap = loadImagePath("SeriesTabBaseL.png");
		obj.SetBitmap(bitmap);
		obj.SetPosition(0, m_tabTopY);
		obj.SetPriority(37376);
		obj.SetEvent();

		// タブ右
		obj = new ImageLabel(this);
		bitmap = loadImagePath("SeriesTabBaseR.png");
		obj.SetBitmap(bitmap);
		obj.SetPosition(screenW - bitmap.getWidth(), m_tabTopY);
		obj.SetPriority(37377);
		obj.SetEvent();

		// バックグランド
		background = new ImageLabel(this);
		bitmap = cache.Load(R.drawable.bg);
		background.SetBitmap(bitmap);
		background.SetPosition(0, 0);
		background.SetPriority(0);
		background.SetEvent();

		// Arrows
		m_tabArrows = new ArrowsLabel(this);
		m_tabArrows.SetBitmap(
				loadImagePath("navi.png"),
				loadImagePath("navi2.png"));
		m_tabArrows.SetBitmapText(
				loadImagePath("navi_text1.png"),
				loadImagePath("navi_text2.png"));
		m_tabArrows.SetEvent();

		// 広告表示のための黒い帯
		m_admobRect = new Rect( 0, Sys._view.GetDefaultRenderHeight()-68,	Sys._view.GetDefaultRenderWidth(), Sys._view.GetDefaultRenderHeight() );

		// タブページの設定
		tabPageSetup();

		// NEWの表示
		int tabNum = m_seriesIDSet.length;
		// For each tab, a locked package whose catalog status is 1 puts a NEW icon at the tab's
		// top-right corner, half above its top edge.
		for (int i = 0; i < tabNum; ++i) {
			String[] ids = m_seriesIDSet[i];
			boolean is_new = false;

			for( int j=0;j<ids.length; ++j)
			{
				String item_id = String.format("shmusume%s", ids[j]);
	            if (G.getCatalog().getStatus(item_id) == 1 && G.isUnlocked(item_id) == G.PkgStatus.PkgLocked) {
	            	is_new = true;
	            }

	            if ( is_new ) {
					bitmap = loadImagePath("newIcon.png");
					Rect r = m_TabTouches[i];

					int x = r.left +r.width()  - bitmap.getWidth();
					int y = r.top  - bitmap.getHeight()/2;

					ImageLabel item;
					item = new ImageLabel(this);
					item.SetBitmap(bitmap);
					item.SetPosition(x, y);
					item.SetPriority( 37120 + i );
					item.SetEvent();
				}
	        }
		}

		// イベントの設定
		Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.BackButton);
		// CtrlObject is registered only after the layer is built, and EventSeriesSelectInit is pushed
		// last so the back button positioning sees the BackButton layer already added.
		new CtrlObject(this).SetEvent();
		Sys.PushCommonEvent(G.Event.EventSeriesSelectInit, null);

		// BGMの再生
		Sys.PlayBGM(G.SoundID.BgmSelect, true);

	}

	public void OnLower() {
	}
	public void OnTop() {
	}
	/**
	 * resetTabItem(true) detaches the pooled items' events before the arrays holding them are
	 * dropped.
	 */
	public void OnExit() {
		// タブアイテムボタンの削除
		resetTabItem(true);

		if (m_tabImage != null) {
			m_tabImage = null;
		}

		if (m_tabImages != null) {
			for (int i = 0; i < m_tabImages.length; ++i)	m_tabImages[i] = null;
			m_tabImages = null;
		}

		if (m_TabTouches != null) {
			for (int i = 0; i < m_TabTouches.length; ++i)	m_TabTouches[i] = null;
			m_TabTouches = null;
		}

		if (m_seriesIDSet != null) {
			for (int i = 0; i < m_seriesIDSet.length; ++i)	m_seriesIDSet[i] = null;
			m_seriesIDSet = null;
		}

		if (m_tabItemButtons != null) {
			for (int i = 0; i < m_tabItemButtons.length; ++i)	m_tabItemButtons[i] = null;
			m_tabItemButtons = null;
		}

		if (m_tabItemLabels != null) {
			for (int i = 0; i < m_tabItemLabels.length; ++i)	m_tabItemLabels[i] = null;
			m_tabItemLabels = null;
		}

		if( m_tabArrows != null )
		{
			m_tabArrows.Dispose();
			m_tabArrows = null;
		}
	}

	/**
	 * Because DLC_DISTRIBUTE_PHASE is the constant 4, the case 4 table is used: four pages of 7,
	 * 6, 4 and 4 IDs. The tab image set is then chosen by page count, and m_TabTouches is sized to
	 * it but filled later, in updateTabTouchRect.
	 */
	private void initPage() {
		// シリーズ選択のパケの配置
		// ※表示順の変更を行う場合は、下記の値を設定すればいい
		//   0:通常選択　1:DLC1 ・・・・
		switch (DLC_DISTRIBUTE_PHASE) {
		case 0: // 通常状態
				m_seriesIDSet = new String[][]{
						{ "02", "07", "04", "05" },
				};
				break;
		case 1:	m_seriesIDSet = new String[][]{
					{ "02", "13", "10", "11", "07", "04", "05" },
					{ "14" },
				};
				break;
		case 2: m_seriesIDSet = new String[][]{
					{ "02", "13", "10", "11", "07", "04", "05" },
					{ "01", "03", "06", "08" },
					{ "14", "15" },
				};
				break;
		case 3: m_seriesIDSet = new String[][]{
						{ "02", "13", "10", "11", "07", "04", "05" },
						{ "01", "03", "06", "08" },
						{ "17", "20", "21", "22" },
						{ "14", "15", "18" },
				};
				break;
		case 4: m_seriesIDSet = new String[][]{
						{ "02", "13", "10", "11", "07", "04", "05" },
						{ "01", "03", "06", "08", "12", "16" },
						{ "17", "20", "21", "22" },
						{ "14", "15", "18" , "19" },
				};
				break;
		default:
			assert false;
		}

		//  タブ画像の設定
		switch (m_seriesIDSet.length) {
		case 1:	m_tabImages = new String[]{
					"SeriesTab1_1.png",
				};
				break;
		case 2:
			m_tabImages = new String[]{
					"SeriesTab12_1.png",
					"SeriesTab12_2.png",
			};
			break;
		case 3:
			m_tabImages = new String[]{
					"SeriesTab123_1.png",
					"SeriesTab123_2.png",
					"SeriesTab123_3.png",
				};
				break;
		case 4:	m_tabImages = new String[]{
					"SeriesTab1234_1.png",
					"SeriesTab1234_2.png",
					"SeriesTab1234_3.png",
					"SeriesTab1234_4.png",
				};
				break;
		default:
			assert false;
		}
		m_TabTouches = new Rect[m_tabImages.length];

		// ボタンの作成
		// ※作成は最大数で行う
		m_tabItemButtons = new Button[TAB_ITEM_MAX];
		// Twice the button count, matching the two label slots per package.
		m_tabItemLabels = new ImageLabel[TAB_ITEM_MAX * 2];
		for (int i = 0; i < TAB_ITEM_MAX; ++i) {
			m_tabItemButtons[i] = new Button(this);

			m_tabItemLabels[(i * 2) + 0] = new ImageLabel(this);
			m_tabItemLabels[(i * 2) + 1] = new ImageLabel(this);
		}


		G.requestPurchaseItemIab( m_seriesIDSet );
	}

	/// タブカイテムの矩形更新
	private void updateTabTouchRect(int _width, int _height)
	{
		// The width is split evenly. With four tabs, tabPageSetup passes 640/4 = 160, so tab i
		// spans x 160i to 160i+160 and y 64 to 64 plus the height.
		for (int i = 0; i < m_tabImages.length; ++i) {
			int x = (i * _width);
			m_TabTouches[i] = new Rect( x, 64, x+_width, _height+64);
		}
	}

	/// 指定パケのラベルを非表示にする
	public void updateTabPage(String _item_id)
	{
		// Only the current page is searched, and the loop stops at the first match. The second
		// slot is hidden only when the catalog status is 1, the case where tabPageSetup put a NEW
		// icon there.
		String list[] = m_seriesIDSet[m_tabPage];
		int total_count = list.length;
		String no;

		for (int i = 0; i < total_count; ++i) {
			no = list[i];

			// パケのIDを取得
			String item_id = String.format("shmusume%s", no);

			// 対象IDと一致しなかった、次
			if (item_id.compareTo(_item_id) != 0) {
				continue;
			}

			// ラベルを非表示にする.
			m_tabItemLabels[(i * 2) + 0].SetVisible(false);

			// 新作ラベルを非表示にする.
			if (G.getCatalog().getStatus(item_id) == 1) {
				m_tabItemLabels[(i * 2) + 1].SetVisible(false);
			}
			break;
		}
	}

	/// タブページの設定
	private void tabPageSetup() {
		// An out-of-range page is ignored. Otherwise the scroll restarts at 0, all pooled items
		// are detached, and only the slots this page uses are registered again, so leftover slots
		// from a longer page are not shown.
		if( m_tabPage < 0 || m_tabPage >= m_seriesIDSet.length ) return;
		m_isUpdateTab = true;
		m_tabItemScroll = 0;
		m_tabItemScrollSpeed = 0;
		resetTabItem(false);

		String[] list = m_seriesIDSet[m_tabPage];
		int total_count = list.length;
		String no;

		// タブ画像
		if (m_tabImage == null) {
			m_tabImage = new ImageLabel(this);
		}
		Bitmap bitmap = loadImagePath(m_tabImages[m_tabPage]);
		m_tabImage.SetBitmap(bitmap);
		m_tabImage.SetPosition(0, m_tabTopY - bitmap.getHeight());
		m_tabImage.SetPriority(36912);
		m_tabImage.SetEvent();

		// ステータス
		final Bitmap b_lock      = loadImagePath("lock.png");
		final Bitmap b_star      = loadImagePath("clearIcon.png");
		final Bitmap b_reload    = loadImagePath("reload.png");
		final Bitmap b_new       = loadImagePath("newIcon.png");

		int pos_y_base = 0;
		int pos_y = pos_y_base+TAB_ITEM_AREA_SY;
		int item_y = 120;								// パケの高さ
		int grayout_h = TAB_ITEM_AREA_HEIGHT-pos_y_base;// グレーアウトの高さ

		// Y座標をスペースも含めて割り振る
		int space = (grayout_h - (total_count*item_y)) / (total_count+1);
		pos_y += space;

		//座標の設定
		int pos_x = TAB_ITEM_AREA_SX;

		for (int i = 0; i < total_count; ++i) {
			// ４つ以上のパケをX方向にスクロール表示
			if (i == 0) {
				if( total_count < TAB_ITEM_ONE_PAGE_MAX) {
					// 4未満はエリア化を確実に行う.
					space = (grayout_h - (total_count*item_y)) / (total_count+1);
				}
				else {
					space = (grayout_h - (TAB_ITEM_ONE_PAGE_MAX*item_y)) / (TAB_ITEM_ONE_PAGE_MAX+1);
				}
				pos_x = TAB_ITEM_AREA_SX;
				pos_y = space + TAB_ITEM_AREA_SY;
			} else if(i==TAB_ITEM_ONE_PAGE_MAX) {
				space = (grayout_h - ((total_count-TAB_ITEM_ONE_PAGE_MAX)*item_y)) / ((total_count-TAB_ITEM_ONE_PAGE_MAX)+1);
				pos_x = TAB_ITEM_AREA_SX + Sys._view.GetDefaultRenderWidth();
				pos_y = space + TAB_ITEM_AREA_SY;
			}
			// Priorities are 6 apart per item; the item's icons use +2 and +3 so they draw above
			// its button.
			int priority = 36928 + 6*i;
			no = list[i];

			// パケを取得
			String item_id = String.format("shmusume%s", no);

			// ボタンを設定
			String fname = String.format("SeriesButton%s.png", no);
			Bitmap buttonBitmap = loadImagePath(fname);
			m_tabItemButtons[i].SetBitmap(buttonBitmap, buttonBitmap.getWidth(), buttonBitmap.getHeight(), loadImagePath("SeriesButtonShadow.png"));
			m_tabItemButtons[i].SetPosition(pos_x, pos_y);
			m_tabItemButtons[i].SetPriority(priority);
			m_tabItemButtons[i].SetEvent(G.Event.PackageSelect, item_id);

			// ロックアイコン/購入ボタンを作成
			G.PkgStatus i_state = G.isUnlocked(item_id);
			ImageLabel item;
			if (i_state == G.PkgStatus.PkgLocked) {
				item = m_tabItemLabels[(i * 2) + 0];
				item.SetBitmap(b_lock);
				item.SetPosition((pos_x+buttonBitmap.getWidth())-52, pos_y+48);
				item.SetPriority(priority+2);
				item.SetEvent();

				// NEWの表示
	            if (G.getCatalog().getStatus(item_id) == 1) {
					item = m_tabItemLabels[(i * 2) + 1];
					item.SetBitmap(b_new);
					item.SetPosition(pos_x-48, pos_y-28);
					item.SetPriority(priority+3);
					item.SetEvent();
	            }
			}
			else
			{
				if(i_state == G.PkgStatus.PkgReload) {
					item = m_tabItemLabels[(i * 2) + 0];
					item.SetBitmap(b_reload);
					item.SetPosition((pos_x+buttonBitmap.getWidth())-52, pos_y+48);
					item.SetPriority(priority+2);
					item.SetEvent();
				}

				// ★マークを付ける(既に購入して全クリしていたら)
				String pid = G.PDS.PackageID;
				G.PDS.PackageID = item_id;
				if(G.loadOnlySDS() && G.SDS.ClearGirls == 3)	// 全クリ済みチェック
				{
					item = m_tabItemLabels[(i * 2) + 1];
					item.SetBitmap(b_star);
					item.SetPosition((pos_x)-48, pos_y+48);
					item.SetPriority(priority+3);
					item.SetEvent();
				}
				G.PDS.PackageID = pid;
			}
			// 座標の調整
			pos_y += item_y + space;
		}

		// 表示用の矢印の制御
		if ( total_count > TAB_ITEM_ONE_PAGE_MAX ) {
			m_tabArrows.isVisibleRight = true;
			m_tabArrows.isVisibleLeft = false;
		} else {
			m_tabArrows.isVisibleRight = false;
			m_tabArrows.isVisibleLeft = false;
		}

		// タブ画像のボタン設定
		updateTabTouchRect(640/m_tabImages.length, bitmap.getHeight());

		m_isUpdateTab = false;
	}

	/// タブアイテムを削除する
	private void resetTabItem(boolean _is_release) {
		// With _is_release false, the items stay in the pool for reuse and only lose their events;
		// with true, the slots are also cleared.
		if (m_tabItemButtons != null) {
			for( int i=0; i<m_tabItemButtons.length; ++i)
			{
				Button b = m_tabItemButtons[i];
				if (b != null) {
					b.RemoveEvent();
					if( _is_release) m_tabItemButtons[i] = null;
				}
			}
		}

		if (m_tabItemLabels != null) {
			for( int i=0; i<m_tabItemLabels.length; ++i)
			{
				ImageLabel l = m_tabItemLabels[i];
				if (l != null) {
					l.RemoveEvent();
					if( _is_release) m_tabItemLabels[i] = null;
				}
			}
		}
	}

	/// セレクトモード設定
	public void setSelectMode(SeriesSelectMode _mode)
	{
		m_seriesSelectMode = _mode;
	}

	/// ダイアログ操作を行うシリーズ
	private String mOpenDialogItemID;
	/**
	 * Any non-empty ID marks a dialog as open and disables the back button; passing "" closes it
	 * and enables the button again.
	 */
	public void setActiveBuyDialogItemID(String item_id) {
		final boolean is_active = ( !"".equals(item_id) );
		mOpenDialogItemID = item_id;

		((BackButtonLayer)Sys.GetLayerFromID(G.LayerID.BackButton)).SetButtonEnable( !is_active );
	}

	public boolean isActiveBuyDialogItemID(String item_id) {
		return mOpenDialogItemID.equals(item_id);
	}

	/// ダイアログ操作を行っているか
	public boolean getActiveBuyDialog() {
		return !"".equals(mOpenDialogItemID);
	}

	/// パッケが移動しているか
	public boolean isPackageItemMove() {
		return !(m_tabItemScrollSpeed == 0);
	}

	private Bitmap loadImagePath(String _fname) {

		String[] notLocalizeImageNames = {
			"SeriesButtonShadow",
			"SeriesTabBase",
			"SeriesTabBaseL",
			"SeriesTabBaseR",
			"clearIcon",
			"lock",
			"newIcon",
			"navi2",
			"navi",
			"reload",
		};

		String[] albumImageNames = {
			"SeriesTab1_1",
			"SeriesTab1_1",
			"SeriesTab12_1",
			"SeriesTab12_1",
			"SeriesTab12_2",
			"SeriesTab12_2",
			"SeriesTab123_1",
			"SeriesTab123_1",
			"SeriesTab123_2",
			"SeriesTab123_2",
			"SeriesTab123_3",
			"SeriesTab123_3",
			"SeriesTab1234_1",
			"SeriesTab1234_1",
			"SeriesTab1234_2",
			"SeriesTab1234_2",
			"SeriesTab1234_3",
			"SeriesTab1234_3",
			"SeriesTab1234_4",
			"SeriesTab1234_4",
			"SeriesTabBase",
			"SeriesTabBaseL",
			"SeriesTabBaseR",
		};



		String lang = "";
		String fname = _fname;
		String ext = "png";
		boolean isLocalize = true;

		// A name with no dot keeps the whole name and uses the default extension "png".
		int point = fname.lastIndexOf(".");
		if( point != -1 )
		{
			fname = fname.substring( 0, point );
			ext = _fname.substring( point+1 );
		}

		for( int i=0;i< notLocalizeImageNames.length; ++i) {
			if( notLocalizeImageNames[i].compareTo( fname) == 0 )
				{isLocalize = false; break;}
		}

		//アルバムモードの場合はファイル変更
		if(m_seriesSelectMode == SeriesSelectMode.SeriesSelectAlbum) {
			for (int i = 0; i < albumImageNames.length; ++i) {
				if (albumImageNames[i].compareTo( fname) == 0 ) {
					fname = fname + "_albam";
					break;
				}
			}
		}

		if( isLocalize )
		{
			// 言語に応じたフォルダを使用
			if( G.isLocaleJapanese)
			{
				lang = "ja.lproj/";
			}
			else
			{
				lang = "en.lproj/";
			}
		}

		/// パスを作成
		// -1 は低解像度のスケール
		if (Sys._view.GetScaleType() != -1) {
			fname += "@2x";
		}
		final String path = "Images/SeriesTab/" + lang + fname + "." + ext;

		final BitmapCache cache = GetBitmapCache();
		return cache.LoadAssets(path, G._context);

	}

	/**
	 * Draws the scroll arrows and their hint text directly on each 4096 event instead of through
	 * labels; the layer switches them on and off through the two public flags.
	 */
	class ArrowsLabel extends GameObject {
		private Bitmap m_bmpRight;
		private Bitmap m_bmpLeft;
		private Bitmap m_bmpTextRight;
		private Bitmap m_bmpTextLeft;

		private final int rightPosX = 572;
		private final int leftPosX  = 6;
		private Point m_pointRight;
		private Point m_pointLeft;
		private Point m_pointTextRight;
		private Point m_pointTextLeft;

		private int m_moveFrame;
		public boolean isVisibleRight;
		public boolean isVisibleLeft;

		public ArrowsLabel(Layer parent) {
			super(parent);
			m_pointRight = new Point(rightPosX, 370);
			m_pointLeft =  new Point(leftPosX, 370);
			m_pointTextRight = new Point(280, 760);
			m_pointTextLeft  = new Point(280, 760);
			m_moveFrame = 0;
			isVisibleRight = false;
			isVisibleLeft = false;
 		}

		public void SetBitmap(Bitmap right, Bitmap left) {
			m_bmpRight = right;
			m_bmpLeft = left;
		}

		public void SetBitmapText(Bitmap right, Bitmap left) {
			m_bmpTextRight = right;
			m_bmpTextLeft = left;
		}

		public void SetEvent() {
			AddEventReceiver(4096, this);
		}

		public boolean Event(EventDesc ev) {
			switch (ev.eventID) {
			case 4096:
				// The counter wraps at 720. m_moveFrame/2 is integer division, so the sine steps
				// every 2 frames and the arrows bob by -2..2 px.
				m_moveFrame = (m_moveFrame+1) % 720;
				int drawModePlus = (int)( Math.sin( m_moveFrame/2 )*3 );

				if( isVisibleRight && m_bmpRight != null) {
					// The right arrow shifts right by the offset and the left arrow the opposite
					// way, while the text images move vertically.
					Sys.AddDrawBitmap( 37632,  m_bmpRight, m_pointRight._x + drawModePlus, m_pointRight._y );
					if( m_bmpTextRight != null) {
						Sys.AddDrawBitmap( 37634,  m_bmpTextRight, m_pointTextRight._x, m_pointTextRight._y + drawModePlus );
					}
				}
				if( isVisibleLeft && m_bmpLeft != null) {
					Sys.AddDrawBitmap( 37633,  m_bmpLeft, m_pointLeft._x - drawModePlus, m_pointLeft._y );
					if( m_bmpTextLeft != null) {
						Sys.AddDrawBitmap( 37635,  m_bmpTextLeft,  m_pointTextLeft._x, m_pointTextLeft._y + drawModePlus );
					}
				}
 				break;
			}
			return false;
		}

		/**
		 * Only the points are cleared; the bitmaps and the event registration are left as they
		 * are.
		 */
		public void Dispose() {
			m_pointRight = null;
			m_pointLeft = null;
			m_pointTextRight = null;
			m_pointTextLeft = null;
		}
	}
}
