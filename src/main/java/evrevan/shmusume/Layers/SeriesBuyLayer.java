/*
 * Shows the store page for one item. OnEnter builds the labels, buttons, a loading animation and
 * an event handler, then waits for event 37748992, which carries an item ID, before filling them
 * in. initProduct fills in the title, description and price from the item's ProductInfo and picks
 * the sell, restore or not-for-sale look. It then loads a cached thumbnail or starts a background
 * Downloader that reports back through a common event. The buy button either requests an in-app
 * purchase, whose listener answers with a completion or error event, or in restore mode hands the
 * stored Purchase straight to the PackageDL layer.
 */
package evrevan.shmusume.Layers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.evrevan.shmusume_g.R;

import pelreren.android.display.BitmapCache;
import pelreren.android.display.gui.ImageLabel;
import pelreren.android.display.gui.TextButton;
import pelreren.android.display.gui.TextLabel;
import pelreren.android.inappbilling.IabResult;
import pelreren.android.inappbilling.InAppBilling;
import pelreren.android.inappbilling.Purchase;
import pelreren.android.net.HttpConnection;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.Sys;

import evrevan.shmusume.CatalogData;
import evrevan.shmusume.G;
import evrevan.shmusume.ProductInfo;

public class SeriesBuyLayer extends Layer
{
	/**
	 * Set from the product state on each item request; it decides whether the buy button purchases
	 * or restores and which error text is shown.
	 */
	public enum Mode
	{
		ModeSell,
		ModeReload,
	};
	
	// UI
	private TextLabel						mTitle;			// タイトル
	private TextLabel						mDesc;			// 説明文
	private TextLabel						mPrice;			// 価格
	private TextLabel						mSystemState;	// システム状態メッセージ(通信中,エラーとか)
	private TextLabel						mReloadInfo1;	// 復元ボタン用
	private TextLabel						mReloadInfo2;	// 復元ボタン用
	
	private ImageLabel						mThumb;
	
	private TextButton						mBtnBuy;
	private TextButton						mBtnBack;
	
	/**
	 * Shown only while a thumbnail download is pending; the download result events hide it again.
	 */
	private WaitLoop						mWaitLoop;
	
	// アクセス用
	final Handler							mHandler = new Handler(Looper.getMainLooper());
	
	private Downloader						mDownloader = null;		// 画像ダウンロード用
	/**
	 * Lock object; every Downloader runs its whole fetch inside it, so two downloads never write
	 * files at the same time.
	 */
	private Object							objLink = new Object();
	
	private final String THUMB_NAME_FORMAT = "%s@2x.png";
	private String				mItemID;			// リクエストされたアイテムID
	
	private Mode				mMode;				// 復元モードか?
	private ProductInfo 		m_productInfo;		// 商品情報
	
	public SeriesBuyLayer(String id)
	{
		super(id);
		mMode = Mode.ModeSell;
		
		// ダウンロードチェック
		if(null != mDownloader && mDownloader.isCancelled() != true)
		{
			// キャンセル実行
			mDownloader.cancel(true);
		}
	}

	// --------------------------------------------
	// ダウンローダ
	class Downloader extends AsyncTask<String, String, Integer>
	{
		Context mContext;
		public Downloader(Context _context)
		{
			mContext = _context;
		}
		@Override
		protected Integer doInBackground(String... arg0)
		{
			// Expects exactly two arguments: the URL first, then the private file name to save to.
			String url = arg0[0];
			String path = arg0[1];
			HttpConnection connect = null;
			InputStream inputStream = null;
			ByteArrayOutputStream byteArrayOutputStream = null;
			boolean isSuccess = false;
			
			// The result is 37749505 for a non-200 response, an empty body, cancellation or any
			// write or IO error, and 37749504 only once the file has been written.
			synchronized(objLink){
				try
				{
					connect = new HttpConnection();
					byte[] work = new byte[1024];
					int readBuf = 0;
					connect.Connect(url);
					int responseCode = connect.getResponseCode();
					if(responseCode != 200)
					{
						return 37749505;
					}
					
					inputStream = connect.GetStrem();
					byteArrayOutputStream = new ByteArrayOutputStream();
					
					// Reads in 1024-byte chunks until read returns zero or less or the task is
					// cancelled; a cancelled download is never written to disk.
					while(!isCancelled())
					{
						readBuf = inputStream.read(work);
						if(0 >= readBuf)
						{
							break;
						}
						byteArrayOutputStream.write(work, 0, readBuf);
					}
					
					byte[] data = byteArrayOutputStream.toByteArray();
					if(data.length > 0 && !isCancelled())
					{
						// Any earlier copy is deleted first, so a stale thumbnail is replaced
						// rather than kept.
						File f = mContext.getFileStreamPath(path);
						if(f.exists())
						{
							f.delete();
						}
						FileOutputStream fos = null;
						try
						{
							fos = G._context.openFileOutput(path, Context.MODE_PRIVATE);
							fos.write(data);
							fos.close();
							isSuccess = true;
						}
						catch(Exception e)
						{
							e.printStackTrace();
							// On a failed write the stream is closed quietly and isSuccess stays
							// false, so the failure code is returned.
							try { if(fos != null) fos.close(); } catch(Exception e2) {}
						}
					}
					
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
				finally
				{
					try
					{
						if(byteArrayOutputStream != null)
						{
							byteArrayOutputStream.close();
						}
						if(inputStream != null)
						{
							inputStream.close();
							inputStream = null;
						}
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
					if(connect != null)
					{
						connect.DisConnect();
						connect = null;
					}
				}
			}
			// 完了: 37749504 / 失敗: 37749505
			return isSuccess ? 37749504 : 37749505;
		}
		
		
		@Override
		protected void onPostExecute(Integer result)
		{
			// Both branches forward the code unchanged, so CtrlObject decides what success and
			// failure mean.
			if(result == 37749504)
			{
				Sys.PushCommonEvent(result, null);
			}
			else
			{
				// HACK:エラーが出た場合どうしようか
				Sys.PushCommonEvent(result, null);
			}
		}
		
		@Override
		protected void onCancelled()
		{
			// A cancelled task reports the same failure code, so CtrlObject hides the loading
			// animation either way.
			Sys.PushCommonEvent(37749505, null);			
		}
	};
	
	
	@Override
	public void OnEnter()
	{
		// Every entry starts in sell mode; the item request event may switch it to restore.
		mMode = Mode.ModeSell;
		
		
		// テクスチャ読み込み
		BitmapCache cache = GetBitmapCache();
		
		ImageLabel back = new ImageLabel(this);
		back.SetBitmap(cache.Load(R.drawable.back));
		back.SetPosition(0, 0);
		back.SetPriority(57599);
		back.SetEvent();
		
		ImageLabel base = new ImageLabel(this);
		base.SetBitmap(cache.Load(R.drawable.menubase1));
		base.SetPosition(64, 120);
		base.SetPriority(57600);
		base.SetEvent();
		
		// タイトル
		mTitle = new TextLabel(this);
		mTitle.SetFontSize(G.FontSize32);
		mTitle.SetPosition(0, 140);
		mTitle.SetPriority(57616);
		mTitle.SetColor(Color.BLACK, Color.WHITE);
		mTitle.SetAlign(TextLabel.Align.Center);
		mTitle.SetEvent();
		
		// テキスト
		mDesc = new TextLabel(this);
		mDesc.SetFontSize(G.FontSize30);
		mDesc.SetVerticalStep(G.FontSize30);
		mDesc.SetPosition(110, 502);
		mDesc.SetPriority(57618);
		mDesc.SetColor(Color.RED, Color.WHITE);
		mDesc.SetAlign(TextLabel.Align.Left);
		mDesc.SetEvent();
		
		// 価格
		mPrice = new TextLabel(this);
		mPrice.SetFontSize(G.FontSize32);
		mPrice.SetPosition(0, 668);
		mPrice.SetPriority(57632);
		mPrice.SetColor(Color.BLACK, Color.WHITE);
		mPrice.SetAlign(TextLabel.Align.Center);
		mPrice.SetEvent();
		
		// 状態メッセージ
		mSystemState = new TextLabel(this);
		mSystemState.SetFontSize(G.FontSize32);
		mSystemState.SetPosition(0, 510);
		mSystemState.SetPriority(57696);
		mSystemState.SetColor(Color.RED, Color.WHITE);
		mSystemState.SetAlign(TextLabel.Align.Center);
		mSystemState.AddText("");
		mSystemState.SetEvent();
		mSystemState.SetVisible(false);
		
		// 復元用に追加(1)
		mReloadInfo1 = new TextLabel(this);
		mReloadInfo1.SetFontSize(G.FontSize30);
		mReloadInfo1.SetVerticalStep(G.FontSize30);
		mReloadInfo1.SetPosition(0, 484);
		mReloadInfo1.SetPriority(57728);
		mReloadInfo1.SetColor(Color.RED, Color.WHITE);
		mReloadInfo1.SetAlign(TextLabel.Align.Center);
		mReloadInfo1.SetVisible(false);
		mReloadInfo1.AddTextRes(R.string.reloadinfo01);
		mReloadInfo1.SetEvent();

		// 復元用に追加(2)
		int[] reloadinfo = {
				R.string.reloadinfo02,
				R.string.reloadinfo03,
				R.string.reloadinfo04,
				R.string.reloadinfo05,
				R.string.reloadinfo06
		};
		mReloadInfo2 = new TextLabel(this);
		mReloadInfo2.SetFontSize(G.FontSize30);
		mReloadInfo2.SetVerticalStep(G.FontSize30);
		mReloadInfo2.SetPosition(110, 510);
		mReloadInfo2.SetPriority(57640);
		mReloadInfo2.SetColor(Color.RED, Color.WHITE);
		mReloadInfo2.SetAlign(TextLabel.Align.Left);
		mReloadInfo2.SetVisible(false);
		// Adds the five restore-help strings as consecutive lines, one vertical step apart.
		for(int n : reloadinfo)
		{
			mReloadInfo2.AddTextRes(n);
		}
		mReloadInfo2.SetEvent();
		
		mThumb = null;
		
		// ボタン類
		mBtnBuy = new TextButton(this);
		mBtnBuy.SetBitmap(cache.Load(R.drawable.btnbase_m_size));
		mBtnBuy.SetPosition(96, 736);
		mBtnBuy.SetPriority(57664);
		mBtnBuy.SetTextFromResource(R.string.store_getdata);
		mBtnBuy.SetEvent(37748994);
		// Stays disabled until initProduct finds a sellable or restorable product.
		mBtnBuy.SetEnable(false);
		
		mBtnBack = new TextButton(this);
		mBtnBack.SetBitmap(cache.Load(R.drawable.btnbase_m_size));
		mBtnBack.SetPosition(344, 736);
		mBtnBack.SetPriority(57680);
		mBtnBack.SetText("戻る");
		mBtnBack.SetTextFromResource(R.string.btnback);
		mBtnBack.SetEvent(37748993);
		
		// ローディング描画
		mWaitLoop = new WaitLoop(this);
		mWaitLoop.LoadBitmap(cache);
		mWaitLoop.SetEvent();
		
		// このレイヤ独自のイベント
		CtrlObject ctrl = new CtrlObject(this);
		ctrl.SetEvent();
	}
	
	/**
	 * Relies on mItemID already being set by the item request event, because the thumbnail name is
	 * built from that field rather than from the parameter.
	 */
	private void initProduct(String _item_id, ProductInfo _info)
	{
		// Titleをセット
		mTitle.ClearText();
		
		// シリーズのタイトルだけ作成
		String title = "";
		// Cuts the title at the first '(', e.g. "Pack (Vol.1)" becomes "Pack " with its trailing
		// space kept; a '(' at index 0 is not > 0, so the whole title is used.
		if(_info.getTitle().indexOf('(') > 0)
		{
			String itemname = _info.getTitle().substring(0, _info.getTitle().indexOf('('));
			title = itemname;
			mTitle.AddText(title);
		}
		else
		{
			title = _info.getTitle();
			mTitle.AddText(title);
		}

		// 説明文4行
		String[] desc = _info.getDesc().split("\n");
		// For example, a two-line description gives two lines plus two empty ones from the padding
		// loop below, while a five-line description keeps all five lines.
		mDesc.ClearText();
		for(int i = 0; i < desc.length; i++)
		{
			mDesc.AddText(desc[i]);
		}
		//これでlengthが4未満でも4行表示になる
		for(int i=desc.length; i<4; i++){
			mDesc.AddText("");
		}
		
		mPrice.ClearText();
		ProductInfo.PIState state = _info.getState();
		switch (state)
		{
			case PISell:						// アイテムなし、セットできる(購買)
				mPrice.AddText(_info.getPrice());
				mBtnBuy.SetTextFromResource(R.string.store_sell);
				mBtnBuy.SetEnable(true);
			break;
			case PIReload:						// アイテムあり、リロード実行(復元)
				// Restore mode replaces the description with the two restore-info labels and shows
				// no price.
				mDesc.ClearText();
				mReloadInfo1.SetVisible(true);
				mReloadInfo2.SetVisible(true);
				mBtnBuy.SetTextFromResource(R.string.btnreload);
				mBtnBuy.SetEnable(true);
			break;
			// The button text changes but it stays disabled, so not-for-sale items cannot be
			// bought.
			case PINotSell:						// セットできない
				// ボタンの名前変えるだけ
				mBtnBuy.SetTextFromResource(R.string.store_notsell);
			break;
			default:
			break;
		}

		//DL画像をサムネとしてセット
		final String savepath = String.format(THUMB_NAME_FORMAT, mItemID);
		mThumb = new ImageLabel(this);
		if(!mThumb.LoadBitmapFromFile(savepath, G._context))
		{
			// The animation is drawn at the thumbnail's position until the download result
			// arrives.
			mWaitLoop.isVisibel = true;

			final String thumburl = G._resources.getString(R.string.thumburl) + savepath;
			// The task is started through the main-looper handler, so the AsyncTask is created and
			// executed on the UI thread.
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					mDownloader = new Downloader(G._context);
					mDownloader.execute(thumburl, savepath);
				}
			});
		}
		mThumb.SetPosition(128, 212);
		mThumb.SetPriority(57648);
		mThumb.SetEvent();
	}
	
	
	// --------------------------------------------
	// 購入完了時のリスナ
	private InAppBilling.OnIabPurchaseFinishedListener mPurchaseFinishListener =
	new InAppBilling.OnIabPurchaseFinishedListener()
	{
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info)
		{
			// Both a failed result and a SKU that differs from the current product re-enable the
			// buttons and push the purchase-error event; only a matching SKU pushes 37748995 with
			// the Purchase.
			if(result.isFailure())
			{
				// リクエストに失敗したのでもどってください
				setEnableButton(true);
				Sys.PushCommonEvent(37748996, null);
				return;
			}
			// 成功したら正しくでるか確認してからダウンロード
			if(info.getSku().equals(m_productInfo.getProductId()))
			{
				// 成功
				Sys.PushCommonEvent(37748995, info);
			}
			else
			{
				// 失敗
				// リクエストに失敗したのでもどってください
				setEnableButton(true);
				Sys.PushCommonEvent(37748996, null);
			}
		}
	};
	// --------------------------------------------

	public void setEnableButton(boolean _enable)
	{
		// Toggles buy and back together, so the user cannot leave the page while a request is in
		// progress.
		mBtnBuy.SetEnable(_enable);
		mBtnBack.SetEnable(_enable);
	}

	// --------------------------------------------
	// イベント取得
	class CtrlObject extends GameObject
	{
		public CtrlObject(Layer parent)
		{
			super(parent);
		}
		
		@Override
		public boolean Event(EventDesc event)
		{
			switch(event.eventID)
			{
			// --------------------------------
			case 37748992:		// アイテム情報リクエスト
				{
					// The event's paramObject must be a String item ID; the catalog maps it to a
					// product ID, which then selects the entry in G.productList.
					mItemID = (String)event.paramObject;
					// アイテム情報判別
					CatalogData catalog = G.getCatalog();
					String productID = catalog.getProductID(mItemID);

					m_productInfo = G.productList.get(productID);
					if(m_productInfo.getState() == ProductInfo.PIState.PIReload)
					{
						// 復元モード
						mMode = Mode.ModeReload;
					}
					else
					{
						mMode = Mode.ModeSell;
					}
					
					// 表示更新
					initProduct(mItemID, m_productInfo);
				}
				break;
				
			case 37748994:		// 購入/復元ボタン
				{
					// Swaps the price for the status line and locks both buttons until an error, a
					// system state update or a page change.
					mPrice.SetVisible(false);
					mSystemState.SetVisible(true);
					mBtnBuy.SetEnable(false);
					mBtnBack.SetEnable(false);
					
					if(mMode == Mode.ModeSell)
					{
						// 購入するボタンが押された
						G.requestPurchaseIab(m_productInfo.getProductId(), mPurchaseFinishListener);
					}
					else
					{
						// 復元
						Purchase info = G.getPurchase(mItemID);
						// DL画面にもっていく
						Sys.AddLayerCommand(0, "PackageDL");
						// In restore mode no purchase request is sent; the saved Purchase for this
						// item goes straight to the download layer.
						Sys.PushCommonEvent(37749248, info);
						
						//TODO:ほんとにこれでいいの確認必要
					}
				}
				break;
				
			case 33619712:
			case 37748993:		// 戻るボタン
				// キャンセル
				Sys.AddLayerCommand(1, null);
				// When 33619712 arrives it is re-pushed as 37748993, so other receivers see a
				// normal back event; this object first unregisters from 37748993 and so does not
				// handle it a second time.
				if(event.eventID == 33619712)
				{
					Sys.PushCommonEvent(37748993, null);
				}
				// Only the back event is unregistered, so the remaining receivers stay active.
				SeriesBuyLayer.this.RemoveEventReceiver(37748993, this);
				return true;
				
			case 37748995:		// 購入完了
				{
					Purchase info = (Purchase)event.paramObject;
					// アンロック
					G.Unlock(info);
					// Unlock runs before the download layer is queued; this event gets the same
					// Purchase that the restore path sends.
					Sys.PushCommonEvent(37749248, info);
					Sys.AddLayerCommand(0, "PackageDL");	
				}
				break;
				
			case 37748996:		// 購入エラー
				{
					String msg = "";
					if(mMode == Mode.ModeSell)
						msg = G._resources.getString(R.string.purchase2);
					else
						msg = G._resources.getString(R.string.purchase2A);
					final String s = msg;
					// The toast is built and the buttons re-enabled on the main looper, because
					// Android shows toasts only from a looper thread.
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(G._activity, s, Toast.LENGTH_LONG).show();
							// 購入失敗したから戻ります
							setEnableButton(true);
						}
					});
				}
				break;
				
			case 37749504:		// サムネイルダウンロード完了
				{
					// ダウンロード完了
					mDownloader = null;
					
					// Rebuilds the same file name the download used; the animation is hidden only
					// if the file loads, so a load failure leaves it running.
					String savepath = String.format(THUMB_NAME_FORMAT, mItemID);
					if(mThumb.LoadBitmapFromFile(savepath, G._context))
					{
						// いたしたがどうでもいいか
						mWaitLoop.isVisibel = false;
					}
				}
				break;
				
			case 37749505:		// サムネイルダウンロード失敗
				// 何もせず来たとおり戻る
				mDownloader = null;
				mWaitLoop.isVisibel = false;
				break;
		
				
			case 37749249:		// システムメッセージ
				mSystemState.SetText(0, (String)event.paramObject);
				break;
				
			case 37749252:		// システム状態更新
				setEnableButton(true);
				break;
				
			case 37749251:		// エラーダイアログ終了
				// Queues layer command 1, then pushes 37879825 with the current item ID.
				Sys.AddLayerCommand(1, null);
				// HOME画面に戻ったから更新
				Sys.PushCommonEvent(37879825, mItemID);
				break;
			}
			return false;
		}
		
		public void SetEvent()
		{
			// Registers every event handled in Event; an event that is not registered here never
			// reaches this object.
			SeriesBuyLayer.this.AddEventReceiver(37748992, this);
			
			SeriesBuyLayer.this.AddEventReceiver(37748994, this);
			SeriesBuyLayer.this.AddEventReceiver(37748993, this);
			
			SeriesBuyLayer.this.AddEventReceiver(37748995, this);
			SeriesBuyLayer.this.AddEventReceiver(37748996, this);
					
			SeriesBuyLayer.this.AddEventReceiver(37749504, this);
			SeriesBuyLayer.this.AddEventReceiver(37749505, this);
			
			SeriesBuyLayer.this.AddEventReceiver(37749249, this); 		// システム側のメッセージ
			SeriesBuyLayer.this.AddEventReceiver(37749252, this);	// システムからの状態更新
			
			SeriesBuyLayer.this.AddEventReceiver(37749251,this);	//サーバからエラー返したときに受信するイベント
			
			SeriesBuyLayer.this.AddEventReceiver(33619712, this);
		}
	}
	// --------------------------------------------	
	
	// アイドル表示
	class WaitLoop extends GameObject
	{
		Bitmap mBitmap;
		/**
		 * One animation frame is 384x256; the frames are stacked vertically in the bitmap.
		 */
		Rect mDrawRect = new Rect(0, 0, 384, 256);
		public boolean isVisibel = false;
		
		/**
		 * Advances by one per drawn tick; the frame index is the count divided by 4.
		 */
		int mCount;
		public WaitLoop(Layer parent)
		{
			super(parent);
		}
		
		public void LoadBitmap(BitmapCache cache)
		{
			mBitmap = cache.Load(R.drawable.waitloop);
		}
		
		public void SetEvent()
		{
			SeriesBuyLayer.this.AddEventReceiver(4096, this);
		}
		
		@Override
		public boolean Event(EventDesc event)
		{
			switch(event.eventID)
			{
				case 4096:		// 毎フレーム描画
				{
					if(mBitmap != null && isVisibel)
					{
						// Trace: counts 0 to 3 draw rows 0 to 256, counts 4 to 7 draw rows 256 to
						// 512, and count 8 draws rows 512 to 768 once before the count resets to
						// 0.
						int no = mCount / 4;
						mDrawRect.set(0, (no) * 256, 384, (no + 1) * 256);
						// The draw priority is one above the thumbnail's 57648, at the same
						// position as the thumbnail.
						Sys.AddDrawBitmapRect(57649, mBitmap, 128, 212, mDrawRect);
						mCount++;
						if(no >= 2)
							mCount = 0;
					}
				}
				break;
			}
			return true;
		}
	}
}
