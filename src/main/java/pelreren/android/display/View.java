/*
 * Picks a uniform scale that fits the fixed 640x960 design resolution into the device screen and
 * classifies the result as a scale type. Init must run with the device size before the getters
 * mean anything. It fills in the render size, the centring offsets, a scale-only render matrix and
 * a touch matrix that maps device coordinates back into design coordinates.
 */
package pelreren.android.display;

import android.graphics.Matrix;

/**
 * @class View
 */
public class View {

	public View() {
		_renderMatrix = new Matrix();
		_touchMatrix = new Matrix();
		_scaling=false;
	}

	public void Init(int dw, int dh) {
		_deviceWidth = dw;
		_deviceHeight = dh;

		// Shrinks when either side is smaller, using the smaller ratio so the whole design fits:
		// 240x320 gives 0.375 and 0.333, so the scale is 0.333.
		if ((dw < _defaultWidth) || (dh < _defaultHeight)) {

			_scaling=true;

			float ws = (float) dw / (float) _defaultWidth;
			float hs = (float) dh / (float) _defaultHeight;
			if (ws < hs) {
				_scale = ws;

			} else {
				_scale = hs;
			}
			_renderWidth = (int) (_scale * _defaultWidth);
			_renderHeight = (int) (_scale * _defaultHeight);

			//縮小率でHVGAかQVGAかを判定
			if(_scale==0.5f) {
				_scaleType = ScaleType_HVGA;
			} else
				_scaleType = ScaleType_QVGA;

		} else if ((dw > _defaultWidth) && (dh > _defaultHeight)) {

			// Enlarges only when both sides are bigger: 720x1280 gives 1.125 and 1.333, so the
			// scale is 1.125 and the render size is 720x1080.
			_scaling=true;

			float ws = (float) dw / (float) _defaultWidth;
			float hs = (float) dh / (float) _defaultHeight;
			if (ws < hs) {
				_scale = ws;

			} else {
				_scale = hs;
			}
			_renderWidth = (int) (_scale * _defaultWidth);
			_renderHeight = (int) (_scale * _defaultHeight);
			_scaleType = ScaleType_LARGER;

		} else {

			// Reached when neither branch applies, such as a 640x1136 screen; drawing stays
			// unscaled.
			_scaling=false;

			_scale = 1.0f;
			_renderWidth = _defaultWidth;
			_renderHeight = _defaultHeight;
			_scaleType = ScaleType_WVGA;
		}

		// Centring offsets; with the 720x1280 example these are 0 and 100.
		_transX = (_deviceWidth - _renderWidth) / 2;
		_transY = (_deviceHeight - _renderHeight) / 2;

		_renderMatrix.reset();
		_renderMatrix.preScale(_scale, _scale);

		_touchMatrix.reset();
		// Inverts the render transform plus offset: a device point p maps to (p - trans) / scale,
		// so with scale 1.125 and transY 100 a touch at y 1180 maps to 960.
		_touchMatrix.preScale(1.0f / _scale, 1.0f / _scale);
		_touchMatrix.postTranslate(-_transX / _scale, -_transY / _scale);
	}

	public int GetDefaultRenderWidth() {
		return _defaultWidth;
	}

	public int GetDefaultRenderHeight() {
		return _defaultHeight;
	}

	public int GetRenderWidth() {
		return _renderWidth;
	}

	public int GetRenderHeight() {
		return _renderHeight;
	}

	public float GetScale() {
		return _scale;
	}

	public int GetScaleType() {
		return _scaleType;
	}

	public boolean IsScaling() {
		return _scaling;
	}

	public Matrix GetRendermatrix() {
		return _renderMatrix;
	}

	public int GetTranslateX() {
		return _transX;
	}

	public int GetTranslateY() {
		return _transY;
	}

	public Matrix GetTouchMatrix() {
		return _touchMatrix;
	}

	private final int _defaultWidth = 640;
	private final int _defaultHeight = 960;

	public final int ScaleType_QVGA = -2;
	public final int ScaleType_HVGA = -1;
	public final int ScaleType_WVGA = 0;
	public final int ScaleType_LARGER = 1;

	private int _deviceWidth = _defaultWidth;
	private int _deviceHeight = _defaultHeight;
	private int _renderWidth = _defaultWidth;
	private int _renderHeight = _defaultHeight;
	private float _scale = 1.0f;
	private int _scaleType = 0;
	private int _transX = 0;
	private int _transY = 0;

	private Matrix _renderMatrix;
	private Matrix _touchMatrix;
	private boolean _scaling;
}
