package evrevan.shmusume.shanghai;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Finds pairs to take, in order, on a copy of a board by the game's rules: a tile can be taken
 * when no tile lies on it and one of its sides in its row is open.
 */
public class Solver {
	private final int n;
	private final short[] face;
	private final BitSet dead = new BitSet();
	private final List<List<Integer>> above = new ArrayList<>(), left = new ArrayList<>(), right = new ArrayList<>(),
			same = new ArrayList<>();
	/**
	 * A fixed seed, so the same board gives the same search on every run.
	 */
	private final Random random = new Random(7);
	private long budget;

	/** The first n tiles of hs as they stand now. */
	public Solver(HaiStatus[] hs, int n) {
		this.n = n;
		face = new short[n];
		// Faces index these lists, so a face must be under 64.
		for (int f = 0; f < 64; f++) same.add(new ArrayList<>());
		for (int i = 0; i < n; i++) {
			face[i] = hs[i].HaiB;
			same.get(face[i]).add(i);
			if (hs[i].Dead != 0) dead.set(i);
			above.add(new ArrayList<>());
			left.add(new ArrayList<>());
			right.add(new ArrayList<>());
			for (int j = 0; j < n; j++) {
				int dx = hs[j].Xpos - hs[i].Xpos;
				// Tiles 30 or more apart in Y are in other rows and neither cover nor block.
				if (j == i || Math.abs(hs[j].Ypos - hs[i].Ypos) >= 30) continue;
				// One level up and overlapping: dx under 20, a tile's width, so a half-offset tile
				// also covers.
				if (hs[j].Zpos == hs[i].Zpos + 1 && Math.abs(dx) < 20) above.get(i).add(j);
				// A side neighbour is on the same level exactly one width away; a half-offset one
				// does not block.
				if (hs[j].Zpos == hs[i].Zpos && dx == -20) left.get(i).add(j);
				if (hs[j].Zpos == hs[i].Zpos && dx == 20) right.get(i).add(j);
			}
		}
	}

	private static boolean none(List<Integer> tiles, BitSet gone) {
		for (int j : tiles) if (!gone.get(j)) return false;
		return true;
	}

	public boolean free(int i, BitSet gone) {
		return !gone.get(i) && none(above.get(i), gone) && (none(left.get(i), gone) || none(right.get(i), gone));
	}

	/** Pairs that clear the board, or null. */
	public List<int[]> clear() {
		List<int[]> path = new ArrayList<>();
		int[] mate = new int[n];
		// a search that runs long is given up and begun afresh on other choices
		for (int round = 0; round < 1000; round++) {
			// The budget grows 50 a round: round 0 allows 200 calls of settle, round 999 allows
			// 50150; the random stream carries on, so each round picks other branches.
			budget = 200 + round * 50;
			Arrays.fill(mate, -1);
			// From a clone of dead, so each round starts from the board as given.
			if (settle((BitSet) dead.clone(), mate, path)) return path;
		}
		return null;
	}

	/** Pairs that leave tiles with no pair to take, or null. */
	public List<int[]> deadEnd() {
		List<int[]> path = new ArrayList<>();
		// seen holds every board reached, whatever the order of takes, so each one is tried once
		// across all branches.
		return stray((BitSet) dead.clone(), path, new HashSet<BitSet>()) ? path : null;
	}

	private List<int[]> pairs(BitSet gone) {
		List<int[]> pairs = new ArrayList<>();
		for (int a = 0; a < n; a++) for (int b : same.get(face[a])) if (a < b && free(a, gone) && free(b, gone)) pairs.add(new int[] { a, b });
		return pairs;
	}

	private boolean stray(BitSet gone, List<int[]> path, Set<BitSet> seen) {
		if (!seen.add((BitSet) gone.clone())) return false;
		List<int[]> pairs = pairs(gone);
		// Having no pair left is a dead end only with tiles still on; a cleared board is not one.
		if (pairs.isEmpty()) return gone.cardinality() < n;
		for (int[] p : pairs) {
			gone.set(p[0]);
			gone.set(p[1]);
			path.add(p);
			if (stray(gone, path, seen)) return true;
			gone.clear(p[0]);
			gone.clear(p[1]);
			path.remove(path.size() - 1);
		}
		return false;
	}

	/**
	 * Whether every tile left could go, were a tile not yet given a mate (mate -1) free to go with
	 * any free tile of its face.
	 */
	private boolean possible(BitSet gone, int[] mate) {
		// An optimistic test: false shows the mates given cannot all go, while true does not prove
		// a clear.
		BitSet g = (BitSet) gone.clone();
		for (boolean more = true; more;) {
			more = false;
			for (int i = g.nextClearBit(0); i < n; i = g.nextClearBit(i + 1)) {
				if (!free(i, g)) continue;
				int j = mate[i];
				if (j >= 0) {
					if (free(j, g)) {
						g.set(i);
						g.set(j);
						more = true;
					}
				} else for (int k : same.get(face[i])) {
					// A partner already taken in this pass, or free now, lets an unmated tile go;
					// k must still be on the real board.
					if (k != i && mate[k] < 0 && !gone.get(k) && (g.get(k) || free(k, g))) {
						g.set(i);
						more = true;
						break;
					}
				}
			}
		}
		return g.cardinality() == n;
	}

	private static void pair(int[] mate, int a, int b) {
		mate[a] = b;
		mate[b] = a;
	}

	/** The ways to pair a face's four tiles left (in t) that keep the board possible. */
	private List<int[]> ways(int[] t, BitSet gone, int[] mate) {
		List<int[]> ways = new ArrayList<>();
		// The three ways to split four tiles into two pairs.
		for (int[] w : new int[][] { { t[0], t[1], t[2], t[3] }, { t[0], t[2], t[1], t[3] }, { t[0], t[3], t[1], t[2] } }) {
			pair(mate, w[0], w[1]);
			pair(mate, w[2], w[3]);
			if (possible(gone, mate)) ways.add(w);
			// Mates are reset after each trial, so mate is returned as it came.
			for (int i : w) mate[i] = -1;
		}
		return ways;
	}

	/**
	 * Gives tiles their mates (mate[i], -1 while open) and takes pairs as they come free; once
	 * mates are given, the order pairs go in loses nothing. Branches on a face's pairing only when
	 * it must.
	 */
	private boolean settle(BitSet gone, int[] mate, List<int[]> path) {
		// Each call spends one; at zero the round gives up.
		if (--budget < 0) return false;
		int mark = path.size();
		BitSet start = (BitSet) gone.clone();
		int[] before = mate.clone();
		List<int[]> branch = null;
		boolean ok = true;
		for (boolean more = true; more && ok;) {
			more = false;
			// Four slots a face: a face is never left more than four times.
			int[][] tiles = new int[64][4];
			int[] count = new int[64];
			for (int i = gone.nextClearBit(0); i < n; i = gone.nextClearBit(i + 1)) tiles[face[i]][count[face[i]]++] = i;
			// A face with only two tiles left can pair them only with each other.
			for (int f = 0; f < 64; f++) if (count[f] == 2 && mate[tiles[f][0]] < 0) pair(mate, tiles[f][0], tiles[f][1]);
			ok = possible(gone, mate);
			branch = null;
			for (int f = 0; f < 64 && ok; f++) {
				if (count[f] != 4 || mate[tiles[f][0]] >= 0) continue;
				List<int[]> ways = ways(tiles[f], gone, mate);
				int free = 0;
				for (int i : tiles[f]) if (free(i, gone)) free++;
				if (ways.isEmpty()) ok = false;
				else if (ways.size() == 1) {
					pair(mate, ways.get(0)[0], ways.get(0)[1]);
					pair(mate, ways.get(0)[2], ways.get(0)[3]);
					more = true;
				} else if (free >= 2 && (branch == null || ways.size() < branch.size() || ways.size() == branch.size() && random.nextBoolean())) {
					branch = ways;
				}
			}
			for (int i = gone.nextClearBit(0); i < n && ok; i = gone.nextClearBit(i + 1)) {
				int j = mate[i];
				if (j > i && free(i, gone) && free(j, gone)) {
					gone.set(i);
					gone.set(j);
					path.add(new int[] { i, j });
					more = true;
				}
			}
		}
		// No pass made progress; if the board is not cleared, each way of the chosen face is tried
		// in turn.
		if (ok && gone.cardinality() == n) return true;
		if (ok && branch != null) {
			Collections.shuffle(branch, random);
			for (int[] w : branch) {
				pair(mate, w[0], w[1]);
				pair(mate, w[2], w[3]);
				if (settle(gone, mate, path)) return true;
				for (int i : w) mate[i] = -1;
			}
		}
		// On failure gone, mate and path go back to how they came, so the caller's next try starts
		// from them unchanged.
		gone.clear();
		gone.or(start);
		System.arraycopy(before, 0, mate, 0, n);
		while (path.size() > mark) path.remove(path.size() - 1);
		return false;
	}
}
