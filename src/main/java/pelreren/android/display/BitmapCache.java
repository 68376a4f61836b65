/*
 * Memoizes decoded bitmaps in three separate maps, keyed by resource ID, private-file name or
 * asset path, so each source is decoded once and the same Bitmap instance is returned afterwards.
 * Init must run first because it creates the maps and stores the Resources used for resource
 * decoding. Dispose recycles whatever the maps hold, which invalidates bitmaps already handed to
 * callers.
 */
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

	/**
	 * Calling Init again replaces the maps with empty ones without recycling what the old maps
	 * held.
	 */
	public void Init(Resources resources) {
		_resources=resources;
		_resCache=new HashMap<Integer, Bitmap>();
		_fileCache=new HashMap<String, Bitmap>();
		_assetCache=new HashMap<String, Bitmap>();
	}

	public Bitmap Load(int resID) {
		Bitmap ret=_resCache.get(resID);
		// A failed decode stores null, which the next get reads as a miss, so the decode is tried
		// again on every call.
		if(ret==null) {
			ret=BitmapFactory.decodeResource(_resources, resID);
			_resCache.put(resID, ret);
		}
		return ret;
	}

	public Bitmap Load(String _pathName,Context context) {
		Bitmap ret;
		ret=_fileCache.get(_pathName);
		if(ret==null) {
			InputStream in=null;
			try {
				in = context.openFileInput(_pathName);
				ret = BitmapFactory.decodeStream(in);
				_fileCache.put(_pathName, ret);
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
		Bitmap ret = _assetCache.get(_pathName);
		if (ret == null) {
			InputStream in = null;
			try {
				AssetManager amng=_context.getAssets();
				in=amng.open(_pathName);
				ret = BitmapFactory.decodeStream(in);
				_assetCache.put(_pathName, ret);
			} catch (Exception e) {
				// Unlike the file loader, asset failures are logged; the result is still null and
				// nothing is cached.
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
		assert _resCache != null;
		assert _fileCache != null;
		assert _assetCache != null;

		for(Integer key : _resCache.keySet()) {
			if(_resCache.get(key) != null) _resCache.get(key).recycle();
		}
		_resCache.clear();

		for(String key : _fileCache.keySet()) {
			if(_fileCache.get(key) != null) _fileCache.get(key).recycle();
		}
		_fileCache.clear();

		for(String key : _assetCache.keySet()) {
			if(_assetCache.get(key) != null) _assetCache.get(key).recycle();
		}
		_assetCache.clear();
	}

	private Resources _resources;
	private Map<Integer, Bitmap> _resCache;
	private Map<String, Bitmap> _fileCache;
	private Map<String, Bitmap> _assetCache;
}
