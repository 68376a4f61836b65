/*
 * Downloads a purchased package. Event 37749248 carries the Purchase, and its SKU is mapped
 * through the catalog to an item ID; startDownload then runs an AsyncTask via the main looper. The
 * task posts the purchase JSON, signature and item ID to the package URL. It encrypts the response
 * body with the key from G.getCryptKey and stores it in a private file named after the item. The
 * outcome returns as common event 37749251 or 37749252, which the control object answers by
 * queuing layer command 1 and re-broadcasting that event.
 */
package evrevan.shmusume.Layers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import jp.co.evrevan.shmusume_g.R;

import pelreren.android.inappbilling.Purchase;
import pelreren.android.net.HttpConnection;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.Sys;
import pelreren.core.Utils;

import evrevan.shmusume.G;

public class PackageDLLayer extends Layer{
    /**
     * Posts the dialog, the toast and the task start onto the main thread.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper());
    private Purchase mPurchaseInfo = null;
    private String mItemID;
    
	public PackageDLLayer(String id){
		super(id);
	}
	@Override public void OnEnter() {
		//操作オブジェクトをセットする
		CtrlObject ctrl=new CtrlObject(this);
		ctrl.SetEvent();
	}
	
	@Override public void OnExit() {}
	
	class CtrlObject extends GameObject{
		public CtrlObject(Layer layer) {
			super(layer);
		}
		public void SetEvent(){
			PackageDLLayer.this.AddEventReceiver(37749248, this);
			PackageDLLayer.this.AddEventReceiver(37749251, this);
			PackageDLLayer.this.AddEventReceiver(37749252, this);
		}
		@Override public boolean Event(EventDesc event) {
			switch(event.eventID){
			case 37749248:
				// Both fields must be set before startDownload, because the background task reads
				// them when building the request.
				mPurchaseInfo = (Purchase)event.paramObject;
				String productID = mPurchaseInfo.getSku();
				mItemID = G.getCatalog().getProductIdToItemId(productID);
				startDownload();
				break;
			case 37749251:
				Sys.AddLayerCommand(1,null);
				Sys.PushCommonEvent(37749251,null);
				break;
			case 37749252:
				Sys.AddLayerCommand(1,null);
				Sys.PushCommonEvent(37749252,null);
				break;
			default:
				break;
			}
			return false;
		}
	}
	
	//-----------------------------------------------------------------------------------
	//ダウンロード処理
	//-----------------------------------------------------------------------------------
	class Downloader extends AsyncTask<String, String, Integer> {
		Context mContext;
		ProgressDialog mProgressDialog;
		public Downloader(Context context) {
			mContext = context;
		}
		@Override
		protected void onPreExecute() {

			mHandler.post(new Runnable(){
                @Override
                public void run() {
                	String title = G._context.getResources().getString(R.string.purchase7);
        	        mProgressDialog = new ProgressDialog(G._activity);
        	        mProgressDialog.setTitle(title); 
        	        mProgressDialog.setMessage(title);
        	        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
        	        mProgressDialog.setCancelable(false);
        	        mProgressDialog.show();
                }
            });
		}
		@Override
		protected Integer doInBackground(String... params) {
			boolean result = false;
			
	        // Index 0 must hold the URL and index 1 the file name, in the order startDownload
	        // passes them.
	        String url = params[0];
	        String fileName = params[1];
	        
	        HttpConnection con =null;
			InputStream is = null;
			ByteArrayOutputStream output = null;
			try{
				con = new HttpConnection("POST");
				byte [] buff = new byte[1024];
				
			    String sig = URLEncoder.encode(mPurchaseInfo.getSignature(),"UTF-8");
			    String json = URLEncoder.encode(mPurchaseInfo.getOriginalJson(), "UTF-8");
			    String itemID = URLEncoder.encode(mItemID, "UTF-8");
				// Each value is URL-encoded as UTF-8 before formatting. For example, an item ID of
				// "a b" is sent as itemid=a+b.
				String postData = String.format("signedData=%s&signature=%s&itemid=%s", json,sig,itemID);
				
				//サーバーに接続してデータを取得
				con.Connect(url,postData.getBytes());
				int res=con.getResponseCode();
				// Any status other than 200 leaves result false, so the task reports 37749252
				// without reading a body.
				if(res==200){
					//データを取得
					is= con.GetStrem();
					
					int offset=0;
					output = new ByteArrayOutputStream();
					while(true){
						offset = (offset+1) % 4;
						int size = is.read(buff);
						// read returns -1 at the end of the stream, so any count of zero or below
						// ends the loop.
						if(size<=0) break;
						output.write(buff, 0, size);
					}
					byte[] byteArray = output.toByteArray();
					// An empty body also reports 37749252; only a non-empty body is encrypted and
					// written.
					if(byteArray.length >0){
						byte[] encToken = Utils.encryptAES256(G.getCryptKey(),byteArray);
						//暗号化したデータをファイルに書き込む
						File file=mContext.getFileStreamPath(fileName);
						// An existing file of the same name is deleted first, so a repeat download
						// replaces the earlier data.
						if(file.exists()){
							file.delete();
						}
						//データの保存
						FileOutputStream fileOutputStream = null;
						try {
							fileOutputStream = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
							fileOutputStream.write(encToken);
							fileOutputStream.close();
						} catch (Exception e) {
							e.printStackTrace();
							try { if(fileOutputStream != null) fileOutputStream.close(); } catch (Exception e1) {}
						}
						result = true;						
					}
				}
			}catch(IOException e){
				e.printStackTrace();
			}finally{
				try{
					if(output != null) output.close();
					if(is != null) is.close();
				}catch(IOException e){
					e.printStackTrace();
				}
				// Runs in finally, so the connection is closed on both the normal path and the
				// IOException path.
				if(con!=null) con.DisConnect();
			}
			return result ? 37749251 : 37749252;
			
		}
		@Override
		protected void onProgressUpdate(String... progress) {
			
		}
		@Override
		protected void onPostExecute(final Integer result) {

			mHandler.post(new Runnable(){
                @Override
                public void run() {
        			//プログレスダイアログ
        			if(mProgressDialog.isShowing()){
        				mProgressDialog.dismiss();
        			}
        			mProgressDialog=null;
        			
        			String resultText;
        			// The result picks the toast text, and the same value is pushed as a common
        			// event for the control object to act on.
        			if(result == 37749251){
        				resultText = G._context.getResources().getString(R.string.purchase6A);
        			}else{
        				resultText = G._context.getResources().getString(R.string.purchase2A);
        			}
        			Toast.makeText(G._activity, resultText, Toast.LENGTH_LONG).show();
        			Sys.PushCommonEvent(result, null);
                }
            });
		}
	}
	
	
	private void startDownload(){
		//ダウンロードのサイト
    	final String url = G._resources.getString(R.string.packgeurl);
    	// For example, an item ID of pack01 is stored as pack01.dat among the app's private files.
    	final String fileName = String.format("%s.dat",mItemID);
    	
    	mHandler.post(new Runnable(){
            @Override
            public void run() {
    	    	Downloader downloader = new Downloader(G._context);
    	    	downloader.execute(url,fileName);
            }
        });
	}
}
