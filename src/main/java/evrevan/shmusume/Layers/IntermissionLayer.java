/*
 * Shows an advertisement screen with an image, a caption chosen by the selected heroine and two
 * buttons. The image comes from a named file if the bitmap cache can load it, otherwise from a
 * bundled drawable. Yes tries to open the configured URL in an outside viewer and keeps this
 * screen. No clears the layer stack and pushes the next screen based on the saved progress flags,
 * and it may record the first completion before pushing the ending.
 */
package evrevan.shmusume.Layers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import jp.co.evrevan.shmusume_g.R;

import pelreren.android.display.BitmapCache;
import pelreren.android.display.gui.ImageLabel;
import pelreren.android.display.gui.TextButton;
import pelreren.android.display.gui.TextLabel;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.LayerManager;
import pelreren.core.Sys;

import evrevan.shmusume.G;
import evrevan.shmusume.Objects.NarutoBack;

public class IntermissionLayer extends Layer
{
	
	///////////////////////////////////////////////////////////////////////
	// ゲーム用変数
	
	// CMイメージ
	private ImageLabel	mCmImage;

	// テキスト
	private TextLabel mText;

	// CMサイトへ飛ぶ
	private TextButton mBtnJump;

	// ジャンプしないで次へ
	private TextButton mBtnNoJump;



	///////////////////////////////////////////////////////////////////////
	// コンストラクタ
	//
	public IntermissionLayer( String layer_name )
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
		
		//
		BitmapCache	bcache = GetBitmapCache();

		
		// CMイメージをロード（無ければ同梱の画像）
		mCmImage = new ImageLabel(this);	
		// Load returns null when the named file cannot be read, which selects the bundled drawable
		// below.
		Bitmap image = bcache.Load(G.CMImageFileName, G._context);
		if( image == null )
		{
			image = bcache.Load(R.drawable.cmimage);	
		}
		// The image is centred across a width of 640, so a 400-pixel-wide image gets x =
		// (640-400)/2 = 120.
		mCmImage.SetBitmap( image );

		// センタリング
		mCmImage.SetPosition( (640-image.getWidth())/2, 42 );
		mCmImage.SetPriority( 32784 );	
		mCmImage.SetEvent();
		
		// サイトへ移動
		mBtnJump = new TextButton(this);
		mBtnJump.SetBitmap(bcache.Load(R.drawable.btnbase_m_size));
		mBtnJump.SetPosition(32, 744);
		mBtnJump.SetPriority(32800);
		mBtnJump.SetTextFromResource(R.string.SITE_JUMP);
		mBtnJump.SetEvent( G.Event.SelectYes );
		
		// 次へ
		mBtnNoJump = new TextButton(this);
		mBtnNoJump.SetBitmap(bcache.Load(R.drawable.btnbase_m_size));
		mBtnNoJump.SetPosition(408, 744);
		mBtnNoJump.SetPriority(32816);
		mBtnNoJump.SetTextFromResource(R.string.SITE_NOJUMP);
		mBtnNoJump.SetEvent( G.Event.SelectNo );

		// 中央寄せ
		mText = new TextLabel(this);
		mText.SetAlign(TextLabel.Align.Center);
		mText.SetPosition(0, 564);
		mText.SetColor(0xFF000000, 0xFFFFFFFF);
		mText.SetVerticalStep( 42 );
		mText.SetEvent();
		
		// Japanese text is drawn at size 40 and other locales at 32.
		if( G.isLocaleJapanese ){
			mText.SetFontSize(40);			
		}
		else{
			mText.SetFontSize(32);			
		}
		
		// 選択ヒロインに合わせたテキスト
		switch( G.PDS.SelectGirl ){
		// Only heroine values 0, 1 and 2 add text, four lines each; any other value leaves the
		// caption empty.
		case 0:
			// かりん
			for( int i=0; i < 4; i++ )
				mText.AddText(G.CDS.CMText_karin[i]);
			break;
		case 1:
			// 莉々愛
			for( int i=0; i < 4; i++ )
				mText.AddText(G.CDS.CMText_rira[i]);
			break;
		case 2:
			// 芙佑
			for( int i=0; i < 4; i++ )
				mText.AddText(G.CDS.CMText_fuyo[i]);
			break;
		}		
		
		// 背景
		NarutoBack narutoBack = new NarutoBack( this );
		narutoBack.Load(bcache);
		
		//
		CtrlObject ctrObj = new CtrlObject( this );
		ctrObj.SetEvent();
		
		// ここから、共通処理（すべてのレイヤで）
		Sys.PushCommonEvent(G.Event.NarutoOff, null);
	}
	
	
	///////////////////////////////////////////////////////////////////////////////
	// サイトジャンプのUI操作
	//
	class CtrlObject extends GameObject
	{

		public CtrlObject( Layer parent )
		{
			super(parent);
		}

		///////////////////////////////////////////////
		// イベントを設定します
		//
		public void SetEvent()
		{
			IntermissionLayer.this.AddEventReceiver( G.Event.SelectYes, this );	// サイトへ移動
			IntermissionLayer.this.AddEventReceiver( G.Event.SelectNo, this );	// 次へ
		}


		///////////////////////////////////////////////
		// イベントを処理します
		//
		@Override
		public boolean Event( EventDesc e )
		{
			switch( e.eventID )
			{
			case G.Event.SelectYes:
				try{
					// The URL opens only when it is longer than one character, so an empty URL
					// does nothing.
					if( G.CDS.CMAppUrl.length() > 1 ){
						Intent	it =
	                        new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(G.CDS.CMAppUrl));
						// If no app can handle the intent, the exception is swallowed and the
						// screen stays as it is.
						G._context.startActivity(it);
					}
				}
				catch( ActivityNotFoundException ex ){
					// 開けるアプリが無ければ何もしない
				}
				break;
			case G.Event.SelectNo:
				// ここから、共通処理（すべてのレイヤで）
				Sys.AddLayerCommand(LayerManager.CommandPopAll, null );	// スタックのクリア
				// With not all cleared, FirstClearGirl leads to CharSelect and otherwise to
				// PartSelect. With all cleared, Completed 0 leads to Ending and StaffRoll, and any
				// other value leads to CharSelect.
				if( !G.PDS.AllClear ){
					// 最初クリア前→キャラ選択
					if( G.PDS.FirstClearGirl ){
						Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.CharSelect );
					} else {
						// 再クリア前→選択
						Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.PartSelect );
					}
				}
				else {
					// 全クリア後
					// 一回目の結末なら開始
					if( G.SDS.Completed == 0 )
					{
						// クリア済みを記録
						G.SDS.Completed = 1;
						// The completion flag is set and saved before the ending is pushed, so
						// later passes through here skip straight to CharSelect.
						G.saveSDS();

						// 直接エンディング
						Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.Ending );
						Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.StaffRoll );
					}
					else{
						// 二回目以降はキャラ選択へ
						Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.CharSelect );
					}
				}
				break;
			}
			// The result comes from the base GameObject handler for every event.
			return super.Event( e );
		}
		
	}
}
