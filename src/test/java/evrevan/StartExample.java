package evrevan;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts an activity as a player would and plays the taps given (README): each step is "X,Y" (a
 * tap, then a second), "X,Y>X,Y" (a drag), "back", "menu" or "wN" (N frames); a picture of the
 * screen goes to target/pictures/ after each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	@SuppressWarnings("unchecked")
	public void run() throws Exception {
		// The -Dactivity property picks the activity; without it, MainActivity of series 01.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
				System.getProperty("activity", "evrevan.shmusume01.MainActivity"));
		Host host = new Host(type).begin();
		host.frames(20);
		host.picture("step00");
		int n = 0;
		// An empty taps property splits into one empty step, which the next line skips.
		for (String step : System.getProperty("taps", "").trim().split("\\s+")) {
			if (step.isEmpty()) continue;
			if (step.startsWith("w")) {
				host.frames(Integer.parseInt(step.substring(1)));
			} else if (step.equals("back")) {
				host.key(KeyEvent.KEYCODE_BACK);
			} else if (step.equals("menu")) {
				host.key(KeyEvent.KEYCODE_MENU);
			} else {
				// "X,Y" splits into 2 parts and "X,Y>X,Y" into 4. Other shapes fail on parsing.
				String[] p = step.split("[,>]");
				if (p.length == 4) {
					host.drag(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]), 8);
				} else {
					host.tap(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
				}
				// Only taps and drags are followed by 20 frames, one second of the host's clock.
				host.frames(20);
			}
			// The start's picture is step00, so steps are numbered from step01.
			host.picture(String.format("step%02d", ++n));
		}
		host.finish();
	}
}
