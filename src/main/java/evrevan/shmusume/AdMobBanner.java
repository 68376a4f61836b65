/*
 * Places a standard-size ad banner across the bottom of an activity's content and shows or hides
 * it. init must run first; until then setVisible does nothing and isVisible reports false.
 * setVisible does its view work on the main looper, requesting a fresh ad only when a hidden
 * banner is shown and stopping loading when it is hidden.
 */
package evrevan.shmusume;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdMobBanner {

    public static final int		BANNER_HEIGHT		= 68;
    public static final int		BANNER_OFFSET_Y		= 38;

    private final Handler       mHandler            = new Handler(Looper.getMainLooper());
    private AdView              mAdView             = null;
    private AdRequest           mAdRequest          = null;

    /**
     * The banner starts invisible, so no ad is requested until setVisible(true). When G.bDMGBA is
     * set, the request also registers the emulator and one device as test devices.
     */
    public void init(Activity _activity) {
        // 配信広告設定
        mAdView = new AdView(_activity, AdSize.BANNER, "YOUR_AD_UNIT_ID");
        mAdView.setBackgroundColor(Color.rgb(0, 0, 0));
        mAdRequest = new AdRequest();
        if (G.bDMGBA) {
            mAdRequest.addTestDevice(AdRequest.TEST_EMULATOR);
            mAdRequest.addTestDevice("YOUR_TEST_DEVICE_ID");
        }

        FrameLayout.LayoutParams mAdViewLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        mAdView.setVisibility(View.INVISIBLE);
        _activity.addContentView(mAdView, mAdViewLayout);
    }

    /**
     * The visibility check runs inside the posted runnable, so two quick calls with true load only
     * one ad: the second runnable finds the view already visible.
     */
    public void setVisible(boolean _visible) {
        if (mAdView != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (_visible == true) {
                        int visibleState = mAdView.getVisibility();
                        if (visibleState != View.VISIBLE) {
                            mAdView.loadAd(mAdRequest);
                        }
                    } else {
                        mAdView.stopLoading();
                    }
                    mAdView.setVisibility(_visible == true ? View.VISIBLE : View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Reads the view state directly, so it still reports the old state until a posted setVisible
     * runnable has run.
     */
    public boolean isVisible() {
        return (mAdView != null && mAdView.getVisibility() == View.VISIBLE);
    }

    public void destoroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
    }
};
