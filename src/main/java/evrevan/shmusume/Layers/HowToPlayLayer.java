/*
 * Shows the game's instructions as pages that the player turns one at a time. OnEnter reads the
 * page count from a string resource and builds one hidden nine-line text label per page from the
 * HowToPlay table, then shows page 0 and adds previous and next buttons. A nested CtrlObject
 * handles the page, back and swipe events; a swipe only posts a page event back to this layer, so
 * buttons and swipes share one paging path. `_page`, `_pageNum`, the labels and the buttons are
 * shared between OnEnter and the handler, so OnEnter must run before any event is handled.
 */
package evrevan.shmusume.Layers;

import jp.co.evrevan.shmusume_g.R;

import pelreren.android.display.BitmapCache;
import pelreren.android.display.Point;
import pelreren.android.display.gui.TextButton;
import pelreren.android.display.gui.TextLabel;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.LayerManager;
import pelreren.core.Sys;

import evrevan.shmusume.G;
import evrevan.shmusume.Objects.NarutoBack;

///////////////////////////////////////////////////////////////////////
// HowToPlayレイヤ
//

public class HowToPlayLayer extends Layer
{

	///////////////////////////////////////////////////////
	// ゲーム説明
	// 未設定のところは使わないこと。
	public static final int HowToPlay[][] =
	{
		{
			R.string.howto1_1,
			R.string.howto1_2,
			R.string.howto1_3,
			R.string.howto1_4,
			R.string.howto1_5,
			R.string.howto1_6,
			R.string.howto1_7,
			R.string.howto1_8,
			R.string.howto1_9,
		},		
		{
			R.string.howto2_1,
			R.string.howto2_2,
			R.string.howto2_3,
			R.string.howto2_4,
			R.string.howto2_5,
			R.string.howto2_6,
			R.string.howto2_7,
			R.string.howto2_8,
			R.string.howto2_9,
		},		
		{
			R.string.howto3_1,
			R.string.howto3_2,
			R.string.howto3_3,
			R.string.howto3_4,
			R.string.howto3_5,
			R.string.howto3_6,
			R.string.howto3_7,
			R.string.howto3_8,
			R.string.howto3_9,
		},		
		{
			R.string.howto4_1,
			R.string.howto4_2,
			R.string.howto4_3,
			R.string.howto4_4,
			R.string.howto4_5,
			R.string.howto4_6,
			R.string.howto4_7,
			R.string.howto4_8,
			R.string.howto4_9,
		},		
		{
			R.string.howto5_1,
			R.string.howto5_2,
			R.string.howto5_3,
			R.string.howto5_4,
			R.string.howto5_5,
			R.string.howto5_6,
			R.string.howto5_7,
			R.string.howto5_8,
			R.string.howto5_9,
		},		
		{
			R.string.howto6_1,
			R.string.howto6_2,
			R.string.howto6_3,
			R.string.howto6_4,
			R.string.howto6_5,
			R.string.howto6_6,
			R.string.howto6_7,
			R.string.howto6_8,
			R.string.howto6_9,
		},

	};


	///////////////////////////////////////////////////////
	// ゲーム用変数

	// テキスト
	TextLabel _text[];

	// 現在のページ
	int _page;

	// ページ　存在するページ数
	int _pageNum;


	// 前ページボタン
	private TextButton _btnPrev;
	// 次ページボタン
	private TextButton _btnNext;





	///////////////////////////////////////////////////////////////////////
	// コンストラクタ
	//
	public HowToPlayLayer( String layer_name )
	{
		super( layer_name );

	}


	///////////////////////////////////////////////////////////////////////
	// レイヤ起動
	//
	@Override
	public void OnEnter()
	{
		G._adMobBanner.setVisible(true);
		
		// The page count comes from a string resource, and Integer.parseInt throws
		// NumberFormatException if that text is not a plain integer; each page index up to
		// `_pageNum`-1 reads its own row of HowToPlay.
		_pageNum = Integer.parseInt( G._resources.getString(R.string.howtopage) );
		
		// 表示するテキストの確保
		_text = new TextLabel[_pageNum];
		
		for( int i=0; i<_pageNum; i++ )
		{
			// 文字の設定
			_text[i] = new TextLabel(this);
			_text[i].SetPosition(74,138);
			_text[i].SetPriority( 32768 );
			_text[i].SetFontSize( G.FontSize36 );
			_text[i].SetVerticalStep( 40 );
			_text[i].SetColor( G.FontColor1, G.FontColor2 );
			_text[i].SetAlign( TextLabel.Align.Left );
			// Each page takes exactly nine lines, one for each entry in its HowToPlay row.
			for( int j=0; j<9; j++ )
			{
				_text[i].AddText(G._resources.getString(HowToPlay[i][j]));
			}
			// Every page starts hidden, and only the current page is made visible afterwards, so
			// at most one page shows at a time.
			_text[i].SetVisible( false );
			_text[i].SetEvent();
		}		
		
		// 初期ページの設定
		_page = 0;
		
		// 初期ページの表示
		_text[_page].SetVisible( true );

		// ビットマップキャッシュ
		BitmapCache	bcache = GetBitmapCache();
		
		// 前ページボタン（最初のページでは非表示）
		_btnPrev = new TextButton(this);
		// Both buttons load the same base bitmap through the layer's bitmap cache.
		_btnPrev.SetBitmap(bcache.Load(R.drawable.btnbase_s_size));
		_btnPrev.SetPosition(32, 646);
		_btnPrev.SetPriority( 33056 );
		_btnPrev.SetTextFromResource(R.string.btnprev);
		_btnPrev.SetEvent( G.Event.PagePrev );
		// The first page has nothing before it, so the previous button starts hidden.
		_btnPrev.SetVisible(false);

		// 次ページボタン
		_btnNext = new TextButton(this);
		_btnNext.SetBitmap(bcache.Load(R.drawable.btnbase_s_size));
		_btnNext.SetPosition(480, 646);
		_btnNext.SetPriority( 33072 );
		_btnNext.SetTextFromResource(R.string.btnnext);
		_btnNext.SetEvent( G.Event.PageNext );
		_btnNext.SetVisible(true);

		NarutoBack narutoBack = new NarutoBack( this );
		narutoBack.Load(bcache);

		CtrlObject ctrlObj = new CtrlObject(this);
		ctrlObj.SetEvent();		
		
		// ここから、共通処理（すべてのレイヤで）
		Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.BackButton );
		Sys.PushCommonEvent(G.Event.NarutoOff, null);
	}

	@Override
	public void OnTop() {
	}	

	@Override
	public void OnLower() {
	}
	

	@Override
	public void OnExit()
	{
		// Dropping these references after exit means the handler's page cases would throw if they
		// ran on this layer again before OnEnter rebuilt them.
		_text = null;
		_btnNext = null;
		_btnPrev = null;
	}



	///////////////////////////////////////////////////////////////////////
	// HowToPlayのUI操作
	//
	class CtrlObject extends GameObject
	{

		public CtrlObject( Layer parent )
		{
			super(parent);
		}

		public void SetEvent()
		{
			HowToPlayLayer.this.AddEventReceiver( G.Event.PagePrev, this );	// 前ページ
			HowToPlayLayer.this.AddEventReceiver( G.Event.PageNext, this );	// 次ページ
			HowToPlayLayer.this.AddEventReceiver( G.Event.SelectBack, this );	// 戻る
			HowToPlayLayer.this.AddEventReceiver( 4116, this );		// ドラッグ終了
		}


		@Override
		public boolean Event( EventDesc e )
		{
			switch( e.eventID )
			{
			// タイトルへ戻る
			case G.Event.SelectBack:
				// The whole layer stack is cleared first, so only the title menu remains
				// afterwards.
				Sys.AddLayerCommand(LayerManager.CommandPopAll, null );	// スタックのクリア
				Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.TitleMenu );
				break;

			// 次ページ
			case G.Event.PageNext:
				_text[_page].SetVisible( false );
				// The current page is hidden before the bounds check and shown again after it, so
				// a press on the last page leaves the same page visible. With `_pageNum` 6 and
				// `_page` 4, `_page` becomes 5; `5 < 5` is false, so the next button hides.
				if( _page < _pageNum-1 )
				{
					// 次へ
					_page += 1;
					_btnPrev.SetVisible( true );
					_btnNext.SetVisible( _page < (_pageNum-1) );
				}
				_text[_page].SetVisible( true );
				break;
			// 前ページ
			case G.Event.PagePrev:
				_text[_page].SetVisible( false );
				// This mirrors the next case. With `_page` 1, `_page` becomes 0 and the previous
				// button hides because `0 > 0` is false; at page 0 nothing changes.
				if( _page > 0 )
				{
					// 前へ
					_page -= 1;
					_btnPrev.SetVisible( _page > 0 );
					_btnNext.SetVisible( true );
				}
				_text[_page].SetVisible( true );
				break;

			// スワイプでページ送り
			case 4116:
				{
					// The event's paramObject must be a Point, and only the sign of `_x` is used.
					// For example, `_x` = -30 posts PageNext and `_x` = 25 posts PagePrev, while 0
					// posts nothing.
					Point p = (Point)e.paramObject;
					
					// Posting to this layer's own ID reuses the button cases above, including
					// their bounds checks.
					if( p._x < 0 )
					{
						// 次ページ
						Sys.PushLayerEvent(G.Event.PageNext, null, _parent.GetID() );
					}
					if( p._x > 0 )
					{
						// 前ページ
						Sys.PushLayerEvent(G.Event.PagePrev, null, _parent.GetID() );
					}
				}
				break;
				
			}
			// Every event goes on to the layers below.
			return true;
		}

	}

}
