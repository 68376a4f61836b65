/*
 * Runs the ending screen's review prompt. OnEnter posts the building of a non-cancelable
 * AlertDialog to the main thread, and when G.Event.StaffRollEnd arrives the control object posts a
 * request to show it. Both dialog buttons call mOnClickListener, which opens the review URL on yes
 * and in both cases clears the layer stack and pushes the series-select layer. OnExit posts
 * dismissal and release of the dialog. All dialog work goes through mHandler on the main looper,
 * which runs posted tasks in order, so the dialog is created before any show or dismiss posted
 * after OnEnter.
 */
package evrevan.shmusume.Layers;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import jp.co.evrevan.shmusume_g.R;

import pelreren.core.EventDesc;
import pelreren.core.GameObject;
import pelreren.core.Layer;
import pelreren.core.LayerManager;
import pelreren.core.Sys;

import evrevan.shmusume.G;

//
//		エンディングレイヤ.
//
public class EndingLayer extends Layer {
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * mDialog is null until the task posted in OnEnter runs, and it becomes null again after the
	 * task posted in OnExit runs.
	 */
	@SuppressWarnings("deprecation")
	private AlertDialog mDialog;

	public EndingLayer(String instance) {
		super(instance);
	}

	public void OnEnter() {
		// 広告表示設定
		G._adMobBanner.setVisible(false);
		
		// アプリ評価ダイアログ生成
		mHandler.post(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(G._activity);
				builder.setTitle(R.string.review_message_caption);
				builder.setMessage(R.string.review_message_text);
				builder.setPositiveButton(R.string.review_message_yes, mOnClickListener);
				builder.setNegativeButton(R.string.review_message_no, mOnClickListener);
				// The dialog is not cancelable, so it closes only through its two buttons, and
				// each button switches layers.
				builder.setCancelable(false);
				mDialog = builder.create();
			}
		});
		
		// コントロール作成
		CtrlObject ctrl = new CtrlObject(this);
		ctrl.SetEvent();
	}

	public void OnLower() {
		return;
	}

	public void OnTop() {
		return;
	}

	public void OnExit() {
		mHandler.post(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				// Dismisses only if the dialog is showing, because the staff-roll event may never
				// have arrived.
				if(mDialog.isShowing()){
					mDialog.dismiss();
				}
				mDialog = null;
			}
		});
		return;
	}
	
	//
	// コントロールオブジェクト.
	//
	class CtrlObject extends GameObject {
		public CtrlObject(Layer instance) {
			super(instance);
		}

		public void SetEvent() {
			AddEventReceiver(G.Event.StaffRollEnd, this);

			return;
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean Event(EventDesc evt) {
			switch (evt.eventID) {
			case G.Event.StaffRollEnd: {
				// アプリ評価ダイアログを表示
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The isShowing check keeps a repeated G.Event.StaffRollEnd from calling show
						// twice.
						if(!mDialog.isShowing()){
							mDialog.show();
						}
					}
				});
				break;
			}
			default: {
				break;
			}
			}

			return true;
		}
	}
	
	private DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface paramDialogInterface, int paramInt) {
			// Only the positive button opens the review page. If no activity can handle the
			// intent, the ActivityNotFoundException is caught so that the layer switch below still
			// runs.
			if (DialogInterface.BUTTON_POSITIVE == paramInt) {
              try {
                  String url = G._resources.getString(R.string.reviewurl);
                  Intent l_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                  G._context.startActivity(l_intent);
               } catch (ActivityNotFoundException e) {
               }
			}
			
			// レイヤ遷移
		    Sys.AddLayerCommand(LayerManager.CommandPopAll, null);
			Sys.AddLayerCommand(LayerManager.CommandPush, G.LayerID.PlaySeriesSelect);
		}
	};
}
