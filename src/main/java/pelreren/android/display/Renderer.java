/*
 * Builds each frame as drawing commands that are queued by priority and replayed later onto a
 * fixed-size offscreen bitmap, which is then scaled and centred onto the device canvas. The Add
 * methods take packets from a preallocated pool, fill them and store them in a TreeMap keyed by
 * priority, so Draw runs them in ascending priority order whatever order they were added in. Draw
 * executes and resets every packet, copies the surface out and clears the tree, but leaves the
 * pool index alone. Text colours, font metrics and alpha set by commands persist across frames in
 * the renderer's fields.
 */
package pelreren.android.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;

import java.util.TreeMap;

import pelreren.core.Sys;

/**
 * @class Renderer
 */
public class Renderer {

	/**
	 * Reads Sys._view once here: the output matrix and translation are copied at construction, so
	 * a later Init of the view does not reach the final copy-out.
	 */
	public Renderer() {
		_commandTree=new TreeMap<Integer, RenderCommandPacket>();
		//レンダリングコマンドパケットのプールを作っておく
		_commandPool=new RenderCommandPacket[CommandPoolSize];
		for(int i=0;i<CommandPoolSize;i++) {
			_commandPool[i]=new RenderCommandPacket();
		}
		_commandPoolCount=0;

		_tempPaint=new Paint();
		_tempPaint.setStyle(Style.STROKE);
		_tempPaint.setColor(Color.BLUE);
		_textPaint=new Paint();
		_textPaint.setStyle(Style.STROKE);
		_textPaint.setColor(Color.BLUE);
		_tempRect=new Rect();

		_textColor1=Color.WHITE;
		_textColor2=Color.RED;
		_fontSize=24;

		// The surface always has the default render size, not the device size; scaling to the
		// device happens only when it is copied out in Draw.
		int rw=Sys._view.GetDefaultRenderWidth();
		int rh=Sys._view.GetDefaultRenderHeight();
		//RGB565のオフスクリーンキャンバスを作る
		_surface=Bitmap.createBitmap(rw,rh,Bitmap.Config.RGB_565);
		_canvas=new Canvas(_surface);
		//描画設定をする
		_paint=new Paint();
		// Antialiasing is turned on for every scale type except HVGA and WVGA.
		if(	(Sys._view.GetScaleType()!=Sys._view.ScaleType_HVGA)	&&
			(Sys._view.GetScaleType()!=Sys._view.ScaleType_WVGA))
		{
			_paint.setAntiAlias(true);
		}
		// _paint2 starts as a copy of _paint with bitmap filtering and is used only for the final
		// copy of the surface.
		_paint2=new Paint(_paint);
		_paint2.setFilterBitmap(true);
		//そのまま表示する用のマトリックスも作っておく
		_matIdentity=new Matrix();
		_matIdentity.reset();
		// Copied so that the translation added next does not change the view's shared matrix,
		// which Draw still uses for ScalingOn.
		_renderMatrix=new Matrix(Sys._view.GetRendermatrix());
		_renderMatrix.postTranslate(Sys._view.GetTranslateX(),Sys._view.GetTranslateY());
		//クリッピングを設定しておく
		_canvas.clipRect(0,0,Sys._view.GetDefaultRenderWidth(),Sys._view.GetDefaultRenderHeight());
	}

	public void AddDrawBitmap(int pri,Bitmap bitmap,int posX,int posY) {
		//コマンドをツリーに挿入
		final RenderCommandPacket packet=GetCommandPacket();
		packet.SetDrawBitmap(pri, bitmap, posX, posY);
		// TreeMap.put replaces any packet already stored under the same priority, so each priority
		// holds at most one command per frame; the replaced packet still uses up a pool slot.
		_commandTree.put(pri, packet);
	}

	public void AddDrawBitmap(int pri, Bitmap bitmap, int posX, int posY,int alpha) {
		//コマンドをツリーに挿入
		final RenderCommandPacket packet = GetCommandPacket();
		packet.SetDrawBitmap(pri, bitmap, posX, posY,alpha);
		_commandTree.put(pri, packet);
	}

	public void AddDrawBitmapRect(int pri, Bitmap bitmap, int posX, int posY, Rect rect) {
		//コマンドをツリーに挿入
		final RenderCommandPacket packet = GetCommandPacket();
		// The destination keeps the source size, so the bitmap is drawn unscaled: a 32x16 source
		// rect at (100,50) gives a destination of (100,50,132,66).
		final Rect dis = new Rect(posX, posY, rect.width() + posX, rect.height() + posY);
		packet.SetDrawBitmapRect(pri, bitmap, dis, rect);
		_commandTree.put(pri, packet);
	}

	public void AddDrawBitmapNoScale(int pri,Bitmap bitmap,int posX,int posY) {
		//コマンドをツリーに挿入
		final RenderCommandPacket packet=GetCommandPacket();
		packet.SetDrawBitmapNoScale(pri, bitmap, posX, posY);
		_commandTree.put(pri, packet);
	}

	public void AddDrawText(int pri,String text,int posX,int posY) {
		//コマンドをツリーに挿入
		final RenderCommandPacket packet=GetCommandPacket();
		packet.SetDrawText(pri, text, posX, posY);
		_commandTree.put(pri, packet);
	}

	public void AddDrawTextCenter(int pri,String text,int posX,int posY) {
		//コマンドをツリーに挿入
		final RenderCommandPacket packet=GetCommandPacket();
		packet.SetDrawTextCenter(pri, text, posX, posY);
		_commandTree.put(pri, packet);
	}

	public void AddSetFont(int pri,int color1,int color2,int size) {
		//コマンドをツリーに挿入
		final RenderCommandPacket packet=GetCommandPacket();
		// The two colours and the size are carried in _disX, _disY and _value, which Draw reads
		// back for SetFont.
		packet.SetSetFont(color1, color2, size);
		_commandTree.put(pri, packet);
	}

	public void AddFillRect(int pri,Rect rect,int color) {
		//コマンドをツリーに挿入
		final RenderCommandPacket packet=GetCommandPacket();
		packet.SetFillRect(pri, rect, color);
		_commandTree.put(pri, packet);
	}

	public void AddCallback(int pri,IRenderCallBack obj) {
		//コマンドをツリーに挿入
		final RenderCommandPacket packet=GetCommandPacket();
		packet.SetCallBack(obj);
		_commandTree.put(pri, packet);
	}

	public void AddScalingOff(int pri) {
		//コマンドをツリーに挿入
		final RenderCommandPacket packet=GetCommandPacket();
		packet.SetScalingOff();
		_commandTree.put(pri, packet);
	}

	public void AddScalingOn(int pri) {
		//コマンドをツリーに挿入
		final RenderCommandPacket packet=GetCommandPacket();
		packet.SetScalingOn();
		_commandTree.put(pri, packet);
	}

	public void AddSetAlpha(int pri,int alpha) {
		//コマンドをツリーに挿入
		final RenderCommandPacket packet=GetCommandPacket();
		packet.SetAlpha(alpha);
		_commandTree.put(pri, packet);
	}

	public void AddResetAlpha(int pri) {
		//コマンドをツリーに挿入
		final RenderCommandPacket packet=GetCommandPacket();
		packet.ResetAlpha();
		_commandTree.put(pri, packet);
	}

	public void AddDrawRect(int pri,Rect rect) {
		//コマンドを定義
		final RenderCommandPacket packet=GetCommandPacket();
		packet._command=CommandID.DrawRect;

		// Copied so the caller's rect is untouched; coordinates are doubled and the vertical ones
		// shifted down by 160, so (10,20,30,40) becomes (20,200,60,240).
		final Rect rn=new Rect(rect);
		rn.left*=2;
		rn.top*=2;
		rn.top+=160;
		rn.right*=2;
		rn.bottom*=2;
		rn.bottom+=160;
		packet._disRect=rn;

		//コマンドをツリーに挿入
		_commandTree.put(pri, packet);
	}

	/**
	 * Hands out pool slots in order; only PoolReset sets the index back to zero, so at most 400
	 * commands can be added between resets.
	 */
	private RenderCommandPacket GetCommandPacket() {
		assert _commandPoolCount<CommandPoolSize;
		return _commandPool[_commandPoolCount++];
	}

	/**
	 * Every command draws on the offscreen _canvas; the canvas and paint passed in are used only
	 * to copy the finished surface out.
	 */
	public void Draw(Canvas canvas, Paint paint) {
		//ツリーをなぞる
		for(Integer key : _commandTree.keySet()) {
			final RenderCommandPacket cmd=_commandTree.get(key);
			//コマンドの種類で分岐
			switch(cmd._command) {
			case DrawBitmap:
				// Recycled bitmaps, such as those released by BitmapCache.Dispose, are skipped
				// instead of drawn.
				if(!cmd._bitmap.isRecycled()) {
					_canvas.drawBitmap(cmd._bitmap, cmd._disX, cmd._disY, _paint);
				}
				break;
			case DrawBitmapAlpha:
				if(!cmd._bitmap.isRecycled()) {
					// The paint's previous alpha is restored afterwards so this per-bitmap alpha
					// does not affect later commands.
					int alpha=_paint.getAlpha();
					_paint.setAlpha(cmd._value);
					_canvas.drawBitmap(cmd._bitmap, cmd._disX, cmd._disY, _paint);
					_paint.setAlpha(alpha);
				}
				break;
			case DrawBitmapRect:
				if(!cmd._bitmap.isRecycled()) {
					_canvas.drawBitmap(cmd._bitmap, cmd._srcRect, cmd._disRect, _paint);
				}
				break;
			case DrawBitmapNoScale:
				//使用済みでなければ描画
				if(!cmd._bitmap.isRecycled()) {
					//マトリックスを戻してから描画
					_canvas.setMatrix(_matIdentity);
					_canvas.drawBitmap(cmd._bitmap, cmd._disX, cmd._disY, _paint);
					// Afterwards the view's render matrix is put back, whether or not a ScalingOff
					// was in effect before this command.
					_canvas.setMatrix(Sys._view.GetRendermatrix());
				}
				break;
			case DrawRect:
			{
				_tempPaint.setStyle(Style.STROKE);
				_tempPaint.setColor(Color.BLUE);
				_canvas.drawRect(cmd._disRect, _tempPaint);
			}
				break;
			case DrawText:
				// Adding |fontTop| moves the baseline down so posY marks the top of the text
				// rather than its baseline; the metrics come from the last SetFont command, which
				// may belong to an earlier frame.
				DrawText(canvas,cmd._disX,cmd._disY + Math.abs(_fontTop),cmd._text);
				break;
			case DrawTextCenter:
			{
				// Centres on (posX, posY) using the width measured with the current text paint and
				// half of ascent plus descent.
				int x=cmd._disX - (int)(_textPaint.measureText(cmd._text) / 2);
				int y=cmd._disY - (_fontHeight / 2);
				DrawText(canvas,x,y,cmd._text);
			}
				break;
			case SetFont:
				_textColor1=cmd._disX;
				_textColor2=cmd._disY;
				_fontSize=cmd._value;

				_textPaint.setStyle(Style.FILL);
				_textPaint.setColor(_textColor2);
				_textPaint.setTextSize(_fontSize);

				final Paint.FontMetrics fontMetrics=_textPaint.getFontMetrics();
				// Ascent is negative, so with ascent -22 and descent 6 this gives -16, and
				// DrawTextCenter then moves y down by 8.
				_fontHeight=(int)(fontMetrics.ascent+fontMetrics.descent);
				_fontTop=(int)fontMetrics.top;
				break;
			case FillRect:
				_tempPaint.setStyle(Style.FILL);
				_tempPaint.setColor(cmd._value);
				_canvas.drawRect(cmd._disRect,_tempPaint);
				break;
			case CallBack:
				// The callback draws onto the offscreen canvas with the shared paint, so any alpha
				// set earlier applies to it too.
				cmd._obj.Render(_canvas, _paint);
				break;
			case ScalingOff:
				_canvas.setMatrix(_matIdentity);
				break;
			case ScalingOn:
				_canvas.setMatrix(Sys._view.GetRendermatrix());
				break;
			case SetAlpha:
				_paint.setAlpha(cmd._value);
				_textPaint.setAlpha(cmd._value);
				break;
			case ResetAlpha:
				_paint.setAlpha(255);
				_textPaint.setAlpha(255);
				break;
			}
			// Clearing each packet after use drops its references to bitmaps, text and callbacks
			// so the pool does not keep them alive.
			cmd.Reset();
		}

		//オフスクリーンキャンバスの内容を転送
		_paint2.set(paint);
		_paint2.setFilterBitmap(true);
		canvas.drawBitmap(_surface, _renderMatrix, _paint2);

		_commandTree.clear();
	}

	private void DrawText(Canvas canvas,int x,int y,String text) {

		//センタリングの場合（仮
		if(x==-1) {
			// An x of -1 centres the text horizontally in the default render width: text 200 wide
			// gives x = (640 - 200) / 2 = 220.
			int txWidth=(int)_textPaint.measureText(text);
			x=(Sys._view.GetDefaultRenderWidth()-txWidth)/2;
		}

		//周囲を描画
		_textPaint.setColor(_textColor2);
		// Draws the outline by stamping the text at all 24 offsets of a 5x5 square around the
		// centre in the second colour; the first colour is then drawn once in the middle.
		for(int ox=-2;ox<3;ox++) {
			for(int oy=-2;oy<3;oy++) {
				if(ox==0 && oy==0) {
					continue;
				}
				_canvas.drawText(text, x+ox, y+oy, _textPaint);
			}
		}
		//中央を描画
		_textPaint.setColor(_textColor1);
		_canvas.drawText(text, x, y, _textPaint);
	}

	/**
	 * Must run between frames, after Draw, because slots handed out again while their packets are
	 * still queued in the tree would overwrite those commands.
	 */
	public void PoolReset() {
		_commandPoolCount=0;
	}

	/**
	 * RenderCommandPacket
	 */
	class RenderCommandPacket {
		public RenderCommandPacket() {
		}

		public RenderCommandPacket(Bitmap bitmap,int posX,int posY) {
			_command=CommandID.None;
			_bitmap=bitmap;
			_disX=posX;
			_disY=posY;
			_srcRect=null;
		}

		public void Reset() {
			_command=CommandID.None;
			_bitmap=null;
			_text=null;
			_disX=0;
			_disY=0;
			_srcRect=null;
			_disRect=null;
			_value=0;
			_obj=null;
		}

		public void SetDrawBitmap(int pri, Bitmap bitmap, int posX, int posY) {
			_command = CommandID.DrawBitmap;
			_bitmap = bitmap;
			_disX = posX;
			_disY = posY;
			_srcRect = null;
			_disRect = null;
		}

		public void SetDrawBitmap(int pri, Bitmap bitmap, int posX, int posY, int alpha) {
			_command = CommandID.DrawBitmapAlpha;
			_bitmap = bitmap;
			_disX = posX;
			_disY = posY;
			_srcRect = null;
			_disRect = null;
			_value=alpha;
		}

		public void SetDrawBitmapRect(int pri, Bitmap bitmap, Rect dis,Rect src) {
			_command = CommandID.DrawBitmapRect;
			_bitmap = bitmap;
			_srcRect = src;
			_disRect = dis;
		}

		public void SetDrawBitmapNoScale(int pri,Bitmap bitmap,int posX,int posY) {
			_command=CommandID.DrawBitmapNoScale;
			_bitmap=bitmap;
			_disX=posX;
			_disY=posY;
		}

		public void SetDrawText(int pri,String text,int posX,int posY) {
			_command=CommandID.DrawText;
			_text=text;
			_disX=posX;
			_disY=posY;
			_srcRect=null;
			_disRect=null;
		}

		public void SetDrawTextCenter(int pri,String text,int posX,int posY) {
			_command=CommandID.DrawTextCenter;
			_text=text;
			_disX=posX;
			_disY=posY;
			_srcRect=null;
			_disRect=null;
		}

		public void SetSetFont(int color1,int color2,int size) {
			_command=CommandID.SetFont;
			_disX=color1;
			_disY=color2;
			_value=size;
		}

		public void SetFillRect(int pri,Rect rect,int color) {
			_command=CommandID.FillRect;
			_disRect=rect;
			_value=color;
		}

		public void SetCallBack(IRenderCallBack obj) {
			_command=CommandID.CallBack;
			_obj=obj;
		}

		public void SetScalingOff() {
			 _command=CommandID.ScalingOff;
		}

		public void SetScalingOn() {
			_command=CommandID.ScalingOn;
		}

		public void SetAlpha(int alpha) {
			_command=CommandID.SetAlpha;
			_value=alpha;
		}

		public void ResetAlpha() {
			_command=CommandID.ResetAlpha;
		}

		public CommandID _command;
		public Bitmap _bitmap;
		public String _text;
		/**
		 * For SetFont, _disX and _disY hold the two colours instead of a position and _value holds
		 * the size; for other commands _value is an alpha or a fill colour.
		 */
		public int _disX;
		public int _disY;
		public Rect _srcRect;
		public Rect _disRect;
		public int _value;
		public IRenderCallBack _obj;
	}

	/**
	 * CommandID
	 */
	enum CommandID {
		None,
		DrawBitmap,
		DrawBitmapAlpha,
		DrawBitmapRect,
		DrawBitmapNoScale,
		DrawRect,
		DrawText,
		DrawTextCenter,
		SetFont,
		FillRect,
		CallBack,
		ScalingOff,
		ScalingOn,
		SetAlpha,
		ResetAlpha
	}

	private final int CommandPoolSize=400;
	RenderCommandPacket[] _commandPool;
	int _commandPoolCount;
	private TreeMap<Integer, RenderCommandPacket> _commandTree;

	private Paint _paint;
	private Paint _paint2;
	private Paint _tempPaint;
	private Paint _textPaint;
	private Rect _tempRect;
	private Canvas _canvas;
	private Matrix _matIdentity;
	private Matrix _renderMatrix;
	private Bitmap _surface;

	private int _textColor1;
	private int _textColor2;
	private int _fontSize;
	private int _fontHeight;
	private int _fontTop;
}
