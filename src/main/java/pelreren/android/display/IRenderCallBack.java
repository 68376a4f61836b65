/*
 * Lets callers draw directly onto the renderer's offscreen canvas during Draw.
 */
package pelreren.android.display;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * @interface IRenderCallBack
 */
public interface IRenderCallBack {
	void Render(Canvas canvas,Paint paint);
}
