package pelreren.android.display;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * @class BitmapCache
 */
public class BitmapCache {

	public void Init(Resources resources) {
		_resources=resources;
		_cacheTable=new HashMap<Integer, Bitmap>();
		_cacheTable2=new HashMap<String, Bitmap>();
		_cacheTable3=new HashMap<String, Bitmap>();
	}

	/**
	 * A cache miss decodes once and stores the result, so later calls return the same Bitmap
	 * instance.
	 */
	public Bitmap Load(int resID) {
		Bitmap ret=_cacheTable.get(resID);
		if(ret==null) {
			ret=BitmapFactory.decodeResource(_resources, resID);
			_cacheTable.put(resID, ret);
		}
		return ret;
	}

	public Bitmap Load(String _pathName,Context context) {
		Bitmap ret;
		ret=_cacheTable2.get(_pathName);
		if(ret==null) {
			InputStream in=null;
			// On any failure the exception is swallowed, nothing is cached and null is returned,
			// so the next call retries the read.
			try {
				in = context.openFileInput(_pathName);
				ret = BitmapFactory.decodeStream(in);
				_cacheTable2.put(_pathName, ret);
			} catch (Exception e) {
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {}
				}
			}
		}
		return ret;
	}

	public Bitmap LoadAssets(String _pathName, Context _context) {
		Bitmap ret = _cacheTable3.get(_pathName);
		if (ret == null) {
			InputStream in = null;
			try {
				AssetManager amng=_context.getAssets();
				in=amng.open(_pathName);
				// A null decode result is stored too, but the null check above treats it as a
				// miss, so the next call decodes again.
				ret = BitmapFactory.decodeStream(in);
				_cacheTable3.put(_pathName, ret);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {}
				}
			}
		}
		return ret;
	}

	/**
	 * Recycles every cached bitmap (a cached null from a failed decode is skipped), so any caller
	 * still holding one must not draw it afterwards.
	 * The maps are left empty and ready for reuse.
	 */
	public void Dispose() {
		assert _cacheTable != null;
		assert _cacheTable2 != null;
		assert _cacheTable3 != null;

		for(Integer key : _cacheTable.keySet()) {
			if(_cacheTable.get(key) != null) _cacheTable.get(key).recycle();
		}
		_cacheTable.clear();

		for(String key : _cacheTable2.keySet()) {
			if(_cacheTable2.get(key) != null) _cacheTable2.get(key).recycle();
		}
		_cacheTable2.clear();

		for(String key : _cacheTable3.keySet()) {
			if(_cacheTable3.get(key) != null) _cacheTable3.get(key).recycle();
		}
		_cacheTable3.clear();
	}

	private Resources _resources;
	private Map<Integer, Bitmap> _cacheTable;
	private Map<String, Bitmap> _cacheTable2;
	private Map<String, Bitmap> _cacheTable3;
}
