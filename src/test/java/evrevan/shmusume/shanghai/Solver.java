package evrevan.shmusume.shanghai;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Finds the pairs to take on a dealt board, for tests that play a stage by taps. */
public class Solver {
	/**
	 * Pairs to take, in order, from the first n tiles of hs as they stand: ones that clear the
	 * board, or (deadEnd) ones that leave tiles but no pair to take; null when there are none.
	 * A tile can be taken when no tile lies on it and one of its sides is open.
	 */
	public static List<int[]> search(HaiStatus[] hs, int n, boolean deadEnd) {
		List<List<Integer>> above = new ArrayList<List<Integer>>(), left = new ArrayList<List<Integer>>(),
				right = new ArrayList<List<Integer>>();
		BitSet gone = new BitSet();
		for (int i = 0; i < n; i++) {
			above.add(new ArrayList<Integer>());
			left.add(new ArrayList<Integer>());
			right.add(new ArrayList<Integer>());
			if (hs[i].Dead != 0) gone.set(i);
			for (int j = 0; j < n; j++) {
				int dx = hs[j].Xpos - hs[i].Xpos;
				if (j == i || Math.abs(hs[j].Ypos - hs[i].Ypos) >= 30) continue;
				if (hs[j].Zpos == hs[i].Zpos + 1 && Math.abs(dx) < 20) above.get(i).add(j);
				if (hs[j].Zpos == hs[i].Zpos && dx == -20) left.get(i).add(j);
				if (hs[j].Zpos == hs[i].Zpos && dx == 20) right.get(i).add(j);
			}
		}
		List<int[]> path = new ArrayList<int[]>();
		Search s = new Search(hs, n, deadEnd, above, left, right);
		for (int i = 0; i < n; i++) s.over(i);
		return s.run(gone, path) ? path : null;
	}

	private static class Search {
		final HaiStatus[] hs;
		final int n;
		final boolean deadEnd;
		final List<List<Integer>> above, left, right;
		final Set<BitSet> seen = new HashSet<BitSet>();
		final BitSet[] over;

		Search(HaiStatus[] hs, int n, boolean deadEnd, List<List<Integer>> above, List<List<Integer>> left, List<List<Integer>> right) {
			this.hs = hs;
			this.n = n;
			this.deadEnd = deadEnd;
			this.above = above;
			this.left = left;
			this.right = right;
			over = new BitSet[n];
		}

		/** The tiles that must go before tile i can: those on it, and those on them. */
		BitSet over(int i) {
			if (over[i] == null) {
				over[i] = new BitSet();
				for (int j : above.get(i)) {
					over[i].set(j);
					over[i].or(over(j));
				}
			}
			return over[i];
		}

		boolean apart(int a, int b) {
			return !over[a].get(b) && !over[b].get(a);
		}

		/** Each face's tiles left can still be paired with no tile of a pair under the other. */
		boolean pairable(BitSet gone) {
			int[][] faces = new int[64][4];
			int[] count = new int[64];
			for (int i = gone.nextClearBit(0); i < n; i = gone.nextClearBit(i + 1)) faces[hs[i].HaiB][count[hs[i].HaiB]++] = i;
			for (int f = 0; f < 64; f++) {
				int[] t = faces[f];
				if (count[f] == 2 && !apart(t[0], t[1])) return false;
				if (count[f] == 4 && !(apart(t[0], t[1]) && apart(t[2], t[3]) || apart(t[0], t[2]) && apart(t[1], t[3])
						|| apart(t[0], t[3]) && apart(t[1], t[2]))) return false;
			}
			return true;
		}

		boolean none(List<Integer> tiles, BitSet gone) {
			for (int j : tiles) if (!gone.get(j)) return false;
			return true;
		}

		boolean free(int i, BitSet gone) {
			return !gone.get(i) && none(above.get(i), gone) && (none(left.get(i), gone) || none(right.get(i), gone));
		}

		boolean run(BitSet gone, List<int[]> path) {
			int mark = path.size();
			BitSet start = (BitSet) gone.clone();
			List<int[]> pairs = new ArrayList<int[]>();
			for (boolean safe = true; safe;) {
				// a face whose tiles left are all free goes at once: no choice is lost
				safe = false;
				pairs.clear();
				int[] left = new int[64], free = new int[64];
				for (int a = 0; a < n; a++) {
					if (gone.get(a)) continue;
					left[hs[a].HaiB]++;
					if (!free(a, gone)) continue;
					free[hs[a].HaiB]++;
					for (int b = a + 1; b < n; b++) if (hs[a].HaiB == hs[b].HaiB && free(b, gone)) pairs.add(new int[] { a, b });
				}
				for (int[] p : pairs) {
					int face = hs[p[0]].HaiB;
					if (left[face] == free[face] && !gone.get(p[0]) && !gone.get(p[1])) {
						gone.set(p[0]);
						gone.set(p[1]);
						path.add(p);
						safe = true;
					}
				}
			}
			if (seen.add((BitSet) gone.clone()) && pairable(gone)) {
				if (pairs.isEmpty() && deadEnd == gone.cardinality() < n) return true;
				// higher tiles first: they hold up the most
				pairs.sort((p, q) -> hs[q[0]].Zpos + hs[q[1]].Zpos - hs[p[0]].Zpos - hs[p[1]].Zpos);
				for (int[] p : pairs) {
					gone.set(p[0]);
					gone.set(p[1]);
					path.add(p);
					if (run(gone, path)) return true;
					gone.clear(p[0]);
					gone.clear(p[1]);
					path.remove(path.size() - 1);
				}
			}
			gone.clear();
			gone.or(start);
			while (path.size() > mark) path.remove(path.size() - 1);
			return false;
		}
	}
}
