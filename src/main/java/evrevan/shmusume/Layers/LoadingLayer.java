/*
 * Shows a loading screen with an ad image, ad text and a progress bar while a background thread
 * runs a license check state machine kept in G.iLmode and then fetches an XML feed of ad text,
 * links and launcher menu data. OnEnter builds the display objects and posts the event that starts
 * the Downloader thread and resets the ProgressBar. The thread and the screen objects share state
 * through G and the _downloadComplete flag. The bar stops at set points until the license state
 * and the download move forward, then posts the completion event, which CtrlObject answers by
 * saving data and switching to the TitelMenu layer.
 */
package evrevan.shmusume.Layers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.Settings;
import android.util.Xml;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.kddi.market.alml.lib.ALMLClient;
import com.kddi.market.alml.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.co.evrevan.shmusume_g.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import pelreren.android.display.BitmapCache;
import pelreren.android.display.Point;
import pelreren.android.display.gui.ImageLabel;
import pelreren.android.display.gui.TextLabel;
import pelreren.android.display.gui.TouchRect;
import pelreren.android.net.HttpConnection;
import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.Sys;

import evrevan.shmusume.G;
import evrevan.shmusume.Objects.NarutoBack;

public class LoadingLayer extends Layer {
	
	public LoadingLayer(String id) {
		super(id);
	}

	
	TextLabel	_loading;
	TextLabel	_CM_Disp;
	/**
	 * Set only by the Downloader thread once the feed and image step ends; read by the progress
	 * bar, the completion handler and the ad touch handler.
	 */
	boolean		_downloadComplete;
	
	private void LoadData() {
		G.loadPDS();
		G.loadPDS();

	}

	@Override
	public void OnEnter() {
		G._adMobBanner.setVisible(true);

		// Reset before the thread is started so a re-entered layer waits for a fresh download.
		_downloadComplete = false;

		BitmapCache		cache = GetBitmapCache();
		Bitmap			bmp;
		
		LoadData();

		ImageLabel		image = new ImageLabel(this);
			// Prefers the ad image saved by an earlier download and falls back to the bundled
			// drawable when no saved file loads.
			bmp = cache.Load(G.CMImageFileName, G._context);
			if( bmp == null )
				bmp = cache.Load(R.drawable.cmimage);
		image.SetBitmap(bmp);
		// Centres the image on a 640-wide screen, e.g. a 400-wide bitmap is placed at x =
		// (640-400)/2 = 120.
		image.SetPosition((640-bmp.getWidth())/2, 42);
		image.SetPriority(0x8000);
		image.SetEvent();
		
		TouchRect		touch = new TouchRect(this);
		touch.SetRect(80, 80, 480, 480);
		// A touch inside this square posts 0x10000102, which CtrlObject handles by opening the ad
		// link or ending the app.
		touch.SetEvent(0x10000102, 0, null);
			
		
			
		ProgressBar		prog = new ProgressBar(this);
		prog.Init(cache);

		//	おすすめ
		_CM_Disp = new TextLabel(this);
		_CM_Disp.SetPosition(0, 564);
		_CM_Disp.SetPriority(0x8200);
		_CM_Disp.SetFontSize(G.FontSize36);
		_CM_Disp.SetVerticalStep(42);
		_CM_Disp.SetColor(0xFF000000, 0xFFFFFFFF);
		_CM_Disp.SetAlign(TextLabel.Align.Center);
		// Shows the ad lines stored from the last successful feed; new lines fetched now are only
		// saved for the next visit.
		for( String s : G.CDS.CMText )
			_CM_Disp.AddText(s);
		_CM_Disp.SetEvent();
		
		_loading = new TextLabel(this);
		_loading.SetPosition(0, 712);
		_loading.SetPriority(0x8300);
		_loading.SetFontSize(G.FontSize36);
		_loading.SetVerticalStep(42);
		_loading.SetColor(0xFFFF0000, 0xFFFFFFFF);
		_loading.SetAlign(TextLabel.Align.Center);
		_loading.AddText("Loading...");
		_loading.SetEvent();

		NarutoBack		naruto = new NarutoBack(this);
		naruto.Load(cache);
		
		
		// 処理
		CtrlObject		ctrl = new CtrlObject(this);
		ctrl.SetEvent();
		
		
		// Both CtrlObject and ProgressBar listen for 0x20000000, so this one event starts the
		// download thread and resets the bar.
		Sys.PushCommonEvent(0x20000000, null);	// ダウンロード開始
		Sys.PushCommonEvent(0x02700010, null);

	}

	@Override
	public void OnTop() {
	}

	@Override
	public void OnLower() {
	}

	@Override
	public void OnExit() {
		_loading = null;
	}
	
	/**
	 * Number of starts that may pass without a new license check once a check has succeeded; see
	 * state 0 in run.
	 */
	private final int iLC_MaxCount = 10;	//ライセンスチェック繰り返し最大数
	
	class CtrlObject extends GameObject {
		public CtrlObject(Layer parent) {
			super(parent);
		}

		public void SetEvent() {
			// Registers for every event the Event switch below handles.
			LoadingLayer.this.AddEventReceiver(0x10004001, this);
			LoadingLayer.this.AddEventReceiver(0x20000000, this);
			LoadingLayer.this.AddEventReceiver(0x10000101, this);
			LoadingLayer.this.AddEventReceiver(0x10000102, this);
		}

		@Override
		public boolean Event(EventDesc event) {
			switch( event.eventID ){
			case 0x10000101:	// ダウンロード完了
				// The bar can only pass its 9000 stop after the download finishes, so this is
				// normally true; otherwise the event is posted again and checked on a later
				// dispatch.
				if( _downloadComplete ) {
					G.saveCDS();
					G.loadPackage(G.PDS.PackageID);
					G.loadCatalog();
					Sys.AddLayerCommand(2, null);
					Sys.AddLayerCommand(0, "TitelMenu");
				}
				else
					Sys.PushCommonEvent(0x10000101, null);
				break;
			case 0x10000102:	// CMタッチ
				// State 99 means the license check failed and the failure text is shown, so a
				// touch ends the app instead of opening the link.
				if( G.iLmode == 99){
					G._terminate = true;
				}else if( G.CDS.CMAppUrl.length() > 0 && _downloadComplete ) {
					// If no app can open the URL the exception is swallowed and the touch does
					// nothing.
					try {
						Intent 	intent = new Intent(Intent.ACTION_VIEW, Uri.parse(G.CDS.CMAppUrl));
						G._context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
				    }
				}				
				break;
			case 0x10004001:
				Sys.AddLayerCommand(2, null);
				Sys.AddLayerCommand(0, "TitelMenu");
				break;
			case 0x20000000:	// ダウンロード開始
				{
					DownloadData();
				}
				break;
			}
			return true;
		}

		private void DownloadData() {
			// A new Downloader is made for each 0x20000000 event, so each such event starts its
			// own thread.
			Downloader		dl = new Downloader();
			dl.Start();
		}

	}

	class Downloader implements Runnable {
		Thread	_thread;

		public Downloader() {
			_thread = null;
		}

		public void Start() {
			// Guards against starting the same instance twice.
			if( _thread == null ) {
				_thread = new Thread(this);
				_thread.start();
			}
		}
		
		private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
			
			@Override
			public void allow(int policyReason) {
		        // If the activity is finishing the state stays at 10, so the run loop keeps
		        // waiting.
		        if (G._activity.isFinishing()) {
		            // Don't update UI if Activity is finishing.
		        	return;
		        }
		        //正式ライセンス取得
		        G.iLmode = 11;	
				return;
			}
			
			@Override
			public void dontAllow(int policyReason) {
		        if (G._activity.isFinishing()) {
		            // Don't update UI if Activity is finishing.
		        	return;
		        }
		        //ライセンスチェックNG
		        G.iLmode = 12;	
				return;
			}

			@Override
			public void applicationError(int errorCode) {
		        if (G._activity.isFinishing()) {
		            // Don't update UI if Activity is finishing.
		        	return;
		        }
		        //ライセンスチェックNG
		        G.iLmode = 12;	
			}

		}
		
		private void LisenceCheck_google() {
		    //------------------------------Googleライセンスチェック-------------------------------------
			{
				String deviceId = Settings.Secure.getString(G._context.getContentResolver(), Settings.Secure.ANDROID_ID);
				mLicenseCheckerCallback = new MyLicenseCheckerCallback();
				
				G.mChecker = new LicenseChecker( G._context,
						new ServerManagedPolicy(G._context,
								new AESObfuscator(G.SALT, G.GETPACKAGENAME, deviceId)), LICENSES_KEY);
				// The answer arrives later through MyLicenseCheckerCallback, which sets G.iLmode
				// to 11 or 12 while the run loop waits in state 10.
				G.mChecker.checkAccess(mLicenseCheckerCallback);
			}
			//------------------------------Googleライセンスチェック終了-------------------------------------
				
		}
			
		private void LisenceCheck_auone() {
			//------------------------------AUライセンスチェック-------------------------------------
			int	ret;
			ret = G.mAlmlClient.bind(G._context);
		    // Only a return of 0 starts the request; -1 and -2 mark failure, and any other value
		    // leaves the state at 20.
		    if (ret == 0) {
		    	G.mAlmlClient.authorizeLicense(G.GETPACKAGENAME, mAlmlCallback, SEED);
		    } else if (-1 == ret) {
		    	//ライセンス取得NG
		        G.iLmode = 22;	
		    } else if (-2 == ret) {
		    	//ライセンス取得NG
		        G.iLmode = 22;	
		    }
			//------------------------------AUライセンスチェック終了-------------------------------------
		}

	    private static final String SEED = "SEED";
	    private ALMLClient.IALMLClientCallback mAlmlCallback =  new ALMLClient.IALMLClientCallback(){
	        // Accepts the license only when the response is 0 and the signed content,
	        // Base64-decoded and decrypted with the RSA public key, equals the signature followed
	        // by the seed; any missing input or crypto failure sets state 22.
	        public void onAuthorizeLicenseResult(int response, String signedContent, String signature, Map<String, Object> optional){

	            String seed  = SEED;
	            // Each step below runs only while bOK is still true, so the first failure skips
	            // the rest and falls through to state 22.
	            boolean bOK = true;

	            //------------------------------ライセンスチェックOK-------------------------------------
	            if( response == 0 ) {
	                if( signedContent != null) {
	            		PublicKey mPublicKey = null;
	            		String keyStr = "YOUR_AU_LICENSE_PUBLIC_KEY";
	            		byte[] decodePublicKey = Base64.decode(keyStr, 2);

	            		if( bOK ) {
		            		KeyFactory keyFactory = null;
		            		try {
		            			keyFactory = KeyFactory.getInstance("RSA");
		            			EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(decodePublicKey);
		            			mPublicKey = keyFactory.generatePublic(publicKeySpec);
		            		} catch (NoSuchAlgorithmException e) {
		            			bOK = false;
		            		} catch (InvalidKeySpecException e) {
		            			bOK = false;
			            	}
	            		}
	            		
	            		byte[] encPass = null;
	            		if( bOK ) {
	            			encPass = Base64.decode(signedContent, 2);
	            		}
	            		
	            		Cipher cipher = null;
	            		if( bOK ) {
		            		try {
		            			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		            		} catch (NoSuchAlgorithmException e) {
		            			bOK = false;
		            		} catch (NoSuchPaddingException e) {
		            			bOK = false;
		            		}
	            		}

	            		if( bOK ) {
		            		try {
		            			cipher.init(Cipher.DECRYPT_MODE, mPublicKey);
		            		} catch (InvalidKeyException e) {
		            			bOK = false;
		            		}
	            		}
	            		
	            		byte[] bytPass = null;
	            		if( bOK ) {
		            		try {
		            			bytPass = cipher.doFinal(encPass);
		            		} catch (IllegalBlockSizeException e) {
		            			bOK = false;
		            		} catch (BadPaddingException e) {
		            			bOK = false;
		            		}
	            		}
	            		
	            		if( bOK ) {
		            		String plainPass = new String(bytPass);
		            	    // The plaintext must equal the signature with SEED appended, the same
		            	    // seed passed to authorizeLicense.
		            	    if (plainPass.equals(signature + seed)) {
		            	        //	正しく解除できました。シードとシグネチャがあってます。
		            	    	G.iLmode = 21;	//正式ライセンス確認
		            	    }
		            	    else {
		            	    	bOK = false;
		            		}
	            			
	            		}
	            		
	            		if( bOK == false ) {
	            			//ライセンスチェックNG
	            			G.iLmode = 22;
	            		}
	            	}else{
        	    		//ライセンスチェックNG
        	    		G.iLmode = 22;
	            	}
            	}else{
    	    		//ライセンスチェックNG
    	    		G.iLmode = 22;
            	}
	        }
        }; 

        /**
         * Runs the license state machine, polling every 50 ms, then downloads and parses the ad
         * feed, saves any changed data and marks the download complete.
         */
        @Override
		public void run() {
        	//ライセンス確認
        	while(G.bLisenceCheck){
        		//----ライセンス認証処理----
        		if(G.iLmode == -1){
        			G.iLmode = 0;
        		}else if(G.iLmode == 0){
        			boolean bExec = false;		//ライセンスチェック実行
        			// Caps the stored skip counter at iLC_MaxCount so a larger saved value cannot
        			// delay the check longer.
        			if(G.CDS.LC_Count > iLC_MaxCount) G.CDS.LC_Count = iLC_MaxCount;
        			if((G.CDS.LC_GoogleOrAu > 0) && (G.CDS.LC_Count > 0))G.CDS.LC_Count--;
        			// A check runs when no provider has passed yet (0) or the counter is used up.
        			// Example: provider 1 with count 3 becomes 2 and goes to 100 without a check;
        			// with count 1 it becomes 0 and the check runs.
        			if((G.CDS.LC_GoogleOrAu == 0) || (G.CDS.LC_Count <= 0))bExec = true;
        			if(bExec){
        				G.iLmode = 1;
        			}else{
        				//ライセンスリトライ回数が残っていたら正式起動
        				G.iLmode = 100;
        			}
        		}else if(G.iLmode == 1){
        			// Provider 2 checks with ALML first; 0, 1 or any other value starts with the
        			// Google check.
        			switch(G.CDS.LC_GoogleOrAu){
        				case 2:
        					G.iLmode = 20;
        					LisenceCheck_auone();
        					break;
        				case 1:
        				default:
        					G.iLmode = 10;		//Googleライセンスチェック
        					LisenceCheck_google();
        					break;
        			}
        		}else if(G.iLmode == 10){
        			//Googleライセンスチェック処理
        		}else if(G.iLmode == 11){
        			//Googleのライセンスチェック正式起動
        			G.CDS.LC_GoogleOrAu = (G.iLmode / 10);
        			G.CDS.LC_Count = iLC_MaxCount;
        			G.iLmode = 100;
        		}else if(G.iLmode == 12){
        			//GoogleのライセンスチェックNG
        			if(G.CDS.LC_GoogleOrAu != 1){
        				G.iLmode = 20;
        				LisenceCheck_auone();
        			}else{
        				G.iLmode = 99;
        			}
        		}else if(G.iLmode == 20){
        			//AUライセンスチェック待ち
        		}else if(G.iLmode == 21){
        			//AUのライセンスチェック正式起動
            		G.mAlmlClient.unbind();
        			// 21 / 10 gives 2, storing ALML as the provider that passed.
        			G.CDS.LC_GoogleOrAu = (G.iLmode / 10);
        			G.CDS.LC_Count = iLC_MaxCount;
        			G.iLmode = 100;
        		}else if(G.iLmode == 22){
        			//AUのライセンスチェックNG
            		G.mAlmlClient.unbind();
        			G.iLmode = 99;
        		}else if(G.iLmode == 99){
        			// State 99 does not end the loop; the failure text is cleared and rebuilt on
        			// each pass.
        			_loading.ClearText();
        			_CM_Disp.ClearText();
        			_CM_Disp.SetPosition(16, 464);
        			_CM_Disp.AddText(G._context.getResources().getString(R.string.CHANTOKATTAKA_NG1));
        			_CM_Disp.AddText(G._context.getResources().getString(R.string.CHANTOKATTAKA_NG2));
        			_CM_Disp.AddText(G._context.getResources().getString(R.string.CHANTOKATTAKA_NG3));
        			_CM_Disp.AddText(G._context.getResources().getString(R.string.CHANTOKATTAKA_NG4));
        		}else if(G.iLmode >= 100){
        			//ライセンス確認ループ終了
        			G.bLisenceCheck = false;
        		}

        		try {
        			Thread.sleep(50);
        		} catch (Exception e) {
        		}
        	}
        	
    		HttpConnection	con = new HttpConnection();

    		// The app ID sent to the server is the package name from its eleventh character
    		// onward.
    		String			sAppliID = G.GETPACKAGENAME.substring(10);
    		// Sends 0 when no feed has been stored yet, otherwise 1.
    		int iRunPrm=1;
    		if(G.CDS.CMLastUpdate.length()==0) iRunPrm=0;
    		con.Connect(G._resources.getString(R.string.cmxml)+"?apid="+sAppliID+"_"+iRunPrm);
    	
    		String			lastupdate = "";
    		String			imageurl = null;
    		String			appurl = null;
    		String			siteurl = null;
    		String[]		text = new String[3];
    		int				txtptr = 0;
    		
    		String[]		KarinText = new String[4];
    		int				KarinPtr = 0;
    		String[]		RiraText = new String[4];
    		int				RiraPtr = 0;
    		String[]		FuyoText = new String[4];
    		int				FuyoPtr = 0;
    		//メニュー
    		String[]		launcherMenuName = null;
    		String[][][]	launcherMenu = null;
    		
    		int				menu_gyo;
    		int				menu_retu;
    		int				mode = 0;
    		
    		{
    			// Fills each slot with an empty string so unfilled lines are empty rather than
    			// null; text has three slots, the others four.
    			for( int i = 0; i < 4; i++ ) {
    				if( i < 3 )text[i] = "";
    				KarinText[i] = "";
    				RiraText[i] = "";
    				FuyoText[i] = "";
    			}
    		}
    		
    		XmlPullParser	parser = Xml.newPullParser();
    		
    		try {
    			String 		_tag;
    			int			ev;
    			menu_gyo = -1;
    			menu_retu = -1;
    			InputStream		in = con.GetStrem();
    			InputStreamReader	inr = new InputStreamReader(in);
    			parser.setInput(inr);
    			ev = parser.getEventType();
    			while( ev != XmlPullParser.END_DOCUMENT) {
    				// Modes below 100 read the top-level tags; mode 99 switches to 100 for the
    				// menu section, and the parser never returns to the lower modes after that.
    				if (mode < 100) {
    					_tag = parser.getName();
    					if( mode == 0 ) {
        					if( ev == XmlPullParser.START_TAG ) {
        						if( _tag.equals("data") ) {
        							// Attribute 0 of data is taken as the feed's last-update
        							// stamp, which decides below whether anything is saved.
        							lastupdate = parser.getAttributeValue(0);
        						}
        						if( _tag.equals("imageurl") )
        							mode = 1;
        						if( _tag.equals("text") )
        							mode = 2;
        						if( _tag.equals("appurl") )
        							mode = 3;
        						if( _tag.equals("siteurl") )
        							mode = 4;
        						if( _tag.equals("karin") )
        							mode = 5;
        						if( _tag.equals("rira") )
        							mode = 6;
        						if( _tag.equals("fuyo") )
        							mode = 7;
        						if( _tag.equals("mc_num") )
        							mode = 99;
        					}
        				}
        				else {
        					// In modes 1 to 99 the text right after the opening tag is taken, and
        					// its end tag returns to mode 0 (or 100 after mc_num).
        					if( ev == XmlPullParser.TEXT ) {
        						switch( mode ) {
        						case 1:
        							imageurl = parser.getText();
        							break;
        						case 2:
        							// Lines past the third text element, or past the fourth for
        							// each character, are dropped.
        							if( txtptr < 3 )
        								text[txtptr++] = parser.getText();
        							break;
        						case 3:
        							appurl = parser.getText();
        							break;
        						case 4:
        							siteurl = parser.getText();
        							break;
        						case 5:
        							if( KarinPtr < 4 )
        								KarinText[KarinPtr++] = parser.getText();
        							break;
        						case 6:
        							if( RiraPtr < 4 )
        								RiraText[RiraPtr++] = parser.getText();
        							break;
        						case 7:
        							if( FuyoPtr < 4 )
        								FuyoText[FuyoPtr++] = parser.getText();
        							break;
        						case 99:
        							{
        								menu_gyo=-1;
        								// mc_num gives the group count and sizes both menu arrays,
        								// so it must come before any mc element.
        								int maxgrp = Integer.parseInt(parser.getText());
        								launcherMenu = new String[maxgrp][][];
        								launcherMenuName = new String[maxgrp];
        							}
        						}
        					}
        					else {
        						if( ev == XmlPullParser.END_TAG ) {
        							if( mode == 99 )
        								mode = 100;
        							else
        								mode = 0;
        						}
        					}
        				}
    				} else {
    					_tag = parser.getName();
    					if( mode == 100 ) {
    						if( ev == XmlPullParser.START_TAG ) {
           						if( _tag.equals("mc") ) {
        							// Each mc starts a new group row, and ttl moves to the next
        							// entry in that group; menu_retu is -1 until the first ttl.
        							menu_gyo++;
        							menu_retu=-1;
        						}
        						if( _tag.equals("ttl") ) {
        							menu_retu++;
        						}
        						if( _tag.equals("num") )
        							mode = 101;
        						if( _tag.equals("name") )
        							mode = 102;
        						if( _tag.equals("pname") )
        							mode = 103;
        						if( _tag.equals("cmnt") )
        							mode = 104;
    						}
        				}
        				else {
        					if( ev == XmlPullParser.TEXT ) {
        						switch( mode ) {
        						case 101:{
        							int maxnum = Integer.parseInt(parser.getText());
        							// num gives the entry count for the current group and fills
        							// each entry's three columns with empty strings; it must come
        							// before that group's ttl entries.
        							launcherMenu[menu_gyo] = new String[maxnum][];
        							for (int i = 0; i < maxnum; i++) {
        								launcherMenu[menu_gyo][i] = new String[3];
        								launcherMenu[menu_gyo][i][0] = "";
        								launcherMenu[menu_gyo][i][1] = "";
        								launcherMenu[menu_gyo][i][2] = "";
        							}
        							}break;
        						case 102:
        							// A name before any ttl is the group name; after one, it is
        							// column 0 of the current entry.
        							if(menu_retu<0){
        								launcherMenuName[menu_gyo] = parser.getText();break;
        							}else{
        								launcherMenu[menu_gyo][menu_retu][0] = parser.getText();break;
        							}
        						case 103:
        							launcherMenu[menu_gyo][menu_retu][1] = parser.getText();break;
        						case 104:
        							launcherMenu[menu_gyo][menu_retu][2] = parser.getText();break;
        						}
        						}
        					else {
        						if( ev == XmlPullParser.END_TAG ) {
        							// Any end tag returns to the menu scanning mode, so stray text
        							// between elements is ignored.
        							mode=100;
        						}
        					}
    					}
    					
    				}
            		ev = parser.next(); // 次のイベントを調べる
    			}
    			in.close();
    		} catch (XmlPullParserException e) {		
    			// On any parse or connection failure the stored stamp is reused, so the compare
    			// below skips saving a partial feed.
    			lastupdate = G.CDS.CMLastUpdate;
    		} catch (Exception e) {
    			lastupdate = G.CDS.CMLastUpdate;
    		}
    		con.DisConnect();
    		

    		// Data is replaced only when the server stamp differs from the stored one.
    		if( !G.CDS.CMLastUpdate.equals(lastupdate) ) {
    			G.CDS.CMLastUpdate = lastupdate;
    			if( text != null )
    				G.CDS.CMText_karin = KarinText;
    			if( text != null )
    				G.CDS.CMText_rira = RiraText;
    			if( text != null )
    				G.CDS.CMText_fuyo = FuyoText;
    			if( launcherMenuName != null )
    				G.CDS.LauncherMenuName = launcherMenuName;
    			if( launcherMenu != null )
    				G.CDS.LauncherMenu = launcherMenu;
    			if( text != null )
    				G.CDS.CMText = text;
    			if( appurl != null )
    				G.CDS.CMAppUrl = appurl;
    			if( siteurl != null )
    				G.CDS.CMSiteUrl = siteurl;
    			if( imageurl != null ) {
    				byte[] 				work = new byte[1024];
    				FileOutputStream	os = null;
    				try {
    					ByteArrayOutputStream	out;
    					InputStream stream;
    					con.Connect(imageurl);
    					stream = con.GetStrem();
    					out = new ByteArrayOutputStream();

    					// Reads the image in 1024-byte chunks until read returns 0 or less.
    					while (true) {
    						int len = con.GetStrem().read(work);
    						if (len > 0)
    							out.write(work, 0, len);
    						else
    							break;
    					}
    					out.close();
    					stream.close();
    					con.DisConnect();
    					byte[] data = out.toByteArray();
    					// An empty download leaves both the saved image file and CMImageURL
    					// unchanged.
    					if (data.length > 0) {
    						os = G._context	.openFileOutput(G.CMImageFileName, Context.MODE_PRIVATE);
    						os.write(data);
    						os.close();
    						G.CDS.CMImageURL = imageurl;
    					}
    				} catch (Exception e) {
    					// Any failure during the image download is dropped after closing the file,
    					// leaving the other fields already set.
    					try { if (os != null) os.close(); } catch (Exception e1) {}
    				}
    			}
    		}		
    		// Once set, the progress bar may pass 9000 and the completion handler may switch
    		// layers.
    		_downloadComplete = true;	// ダウンロード完了
    		

    		G.saveCDS();
    		// Below 100 means the license loop ended without a pass, so the app is flagged to end.
    		if( G.iLmode < 100 ) {
    			G._terminate = true;
    		}
    	}

		private final String LICENSES_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";


        private LicenseCheckerCallback mLicenseCheckerCallback;

	}

	/**
	 * Draws a bar filled in proportion to _now over 0–10000 and pulses the Loading text colour on
	 * each 0x1000 event.
	 */
	class ProgressBar extends GameObject {
		Bitmap		_base;
		Bitmap		_bar;
		Point		_pos;
		Point		_posBase;
		Rect		_rect;
		
		public ProgressBar(Layer parent) {
			super(parent);
		}

		public void Init(BitmapCache cache) {
			_base = cache.Load(R.drawable.progbarbase);
			_bar = cache.Load(R.drawable.progbar);
			_pos = new Point(101, 772);
			_posBase = new Point( 94, 765);
			_rect = new Rect(0, 0, 1, 38);
			LoadingLayer.this.AddEventReceiver(0x1000, this);
			LoadingLayer.this.AddEventReceiver(0x20000000, this);
		}

		int		_now;
		int		_speed;
		boolean	_complete;

		
		@Override
		public boolean Event(EventDesc event) {
			switch( event.eventID ){
			case 0x20000000:
				_now = 0;
				// Each 0x1000 event adds 70, so an unblocked run from 0 to 10000 takes about 143
				// events.
				_speed = 70;
				_complete = false;
				break;
			case 0x1000:
				_now += _speed;
				// Makes a triangle wave: 0–999 rises, 1000–1999 falls, then scaled to 128–255.
				// Example: _now 1400 gives 600, then 600*255/1000/2+128 = 204.
				int		col = _now % 2000;
				if( col >= 1000 )
					col = 2000 - col;
				col = col * 0xFF / 1000 / 2 + 128;
				LoadingLayer.this._loading.SetColor(
						0xFFFF0000 | (col<<8) | col, 0xFFFFFFFF);
				// Holds at 3000 while the Google check is still pending (below 20) and at 6000
				// while the ALML check is pending (below 30).
				if( _now > 3000 && G.iLmode < 20 )
					_now = 3000;
				if( _now > 6000 && G.iLmode < 30 )
					_now = 6000;
				if( _now > 9000 && !LoadingLayer.this._downloadComplete )
					_now = 9000;
				// _complete makes the completion event post only once.
				if( _now > 10000 && ! _complete) {
					_complete = true;
					Sys.PushCommonEvent(0x10000101, null);	// ダウンロード完了
				}
				// Maps 0–10000 onto a 422-pixel bar, e.g. 3000 gives 126 pixels.
				_rect.right = _now * 422 / 10000;
				Sys.AddDrawBitmap(0x8010, _base, _posBase._x, _posBase._y);
				Sys.AddDrawBitmapRect(0x8011, _bar, _pos._x, _pos._y, _rect);
				break;
			}
			return true;
		}
		
	}
}
