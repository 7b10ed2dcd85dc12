public class Rect {
	public int left, top, right, bottom;

	public Rect(int l, int t, int r, int b) {
		left = l;
		top = t;
		right = r;
		bottom = b;
	}

	//true when this rectangle and lc overlap
	public boolean intersects(Rect other) {
		// Edges that only touch do not count, because every comparison is strict.
		if (bottom > other.top && top < other.bottom && right > other.left && left < other.right)
			return true;
		return false;
	}
}
