/*
 * A pair of public, mutable int coordinates set by construction.
 */
package pelreren.android.display;

/**
 * @class Point
 */
public class Point {
	public int _x;
	public int _y;

	public Point(int x, int y) {
		_x = x;
		_y = y;
	}
}
