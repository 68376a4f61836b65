/*
 * Builds a layout for a stage and answers play-time queries on the shared board in G.PDS. Init
 * reads the stage's tile count and position bytes, then Yama deals kinds by repeatedly taking two
 * free tiles of the full board, giving them one kind and removing them, so the removal order is
 * itself a way to clear the board. Which tiles are free comes from the neighbour tables G.r_h_u,
 * r_h_d, r_h_l and r_h_r, which make_r_h builds and check_r_h trims as tiles go. CheckTedumari,
 * Undo, Retry and GetTakeableList read the same tables and Dead flags. Init must run first because
 * it creates the random source.
 */
package evrevan.shmusume.shanghai;

import java.util.ArrayList;
import java.util.Random;

import evrevan.shmusume.G;
import evrevan.shmusume.PackageInfo;

public class Shanghai {
	/**
	 * Stage given to Init; the tile count and level lookups read it, while yamadat looks up layout
	 * bytes by G.PDS.Stage instead.
	 */
	private int _stage;
	/**
	 * Null until Init runs, so r_nextInt must not be called earlier.
	 */
	private Random rand;
	
	/**
	 * Resets the counters before dealing: Hai2 starts at Hai / 2, the value Undo increments and
	 * Retry restores, and UF at 0 so no Undo is pending. yamadat may then replace Hai and Hai2
	 * when the stage data carries its own count.
	 */
	public void Init(int stage) {
		_stage = stage;
		
		rand = new Random();
	
		G.PDS.Hai = ChangeStage2HaiNumber(_stage);
		G.PDS.Hai2 = (short) (G.PDS.Hai / 2);
		G.PDS.Hai3 = 0;
		G.PDS.UF = 0;
		yamadat(G.PDS.Hai);
	}
	
	/**
	 * ステージの牌の数を取得する（iLevelは使わない）
	 */
	int ChangeLevel2HaiNumber( int iLevel ) {
		// The argument is ignored and the count comes from _stage, so ChangeStage2HaiNumber gives
		// the same result whatever level it passes.
		return G.getPackage().getHaiCount(_stage);
	}

	/**
	 * Stageから牌の数に変換する
	 */
	int ChangeStage2HaiNumber( int iStage ) {
		return ChangeLevel2HaiNumber( ChangeStage2Level( iStage ) );
	}

	/**
	 * Stageからレベルに変換する
	 */
	int ChangeStage2Level( int iStage ) {
		// The level indexes Yama's kind tables, which have five entries.
		return G.getPackage().getLevel(iStage);
	}

	
	/**
	 * Loads positions, deals kinds through Yama, records the tiles with nothing on top, and leaves
	 * every tile with Dead set to 1, the same state Retry restores. The old format holds three
	 * bytes per tile for Init's count; the other starts with an unsigned count byte (0x90 gives
	 * 144), which overrides Hai and Hai2.
	 */
	void yamadat(int hai){
		G.PDS.Hai2 = (short) (hai/2);
		int i, iQVGApos, dataPos = 0;
		// 牌の種類ごとの残り枚数を初期化
		for(i=0;i<=35;i++)
			G.HN[i] = 4;

			// Data is looked up by G.PDS.Stage, while the old format's tile count came from
			// _stage.
			byte[] work = G.getPackage().getYamaData(G.PDS.Stage);
			int yamaType = G.getPackage().getYamaType(G.PDS.Stage);
			if (yamaType == PackageInfo.YAMA_TYPE_OLD){
				for(i=0;i<hai;i++){
				  	G.PDS.HS[i].Dead = 0;
				  	// iQVGApos is x divided by 11, rounded toward negative infinity; the negative
				  	// branch corrects Java's truncation, so x = -12 gives (-11) / 11 - 1 = -2
				  	// instead of -1.
				  	if(work[dataPos] >= 0)
				  		iQVGApos = work[dataPos] / 11;
				  	else
				  		iQVGApos = (work[dataPos] + 1) / 11 - 1;
				  	// Each step of x is 2 pixels, less 2 for every full 11 steps: x = 22 gives (22
				  	// + 60) * 2 - 2 * 2 = 160; y = 10 gives (10 + 52) * 2 + 8 = 132.
				  	G.PDS.HS[i].Xpos = (short) ((work[dataPos] + 60) * 2 - (iQVGApos * 2));
				  	G.PDS.HS[i].Ypos = (short) ((work[dataPos + 1] + 52) * 2 + 8);
				  	G.PDS.HS[i].Zpos = work[dataPos + 2];
				  	dataPos += 3;
				}
			} else {
				// 先頭バイトは牌の数（符号なし）
			  	hai = work[dataPos++] & 0xff;
				// The count from the data replaces the package's, so the loops below and Yama use
				// it.
				G.PDS.Hai = hai;
				G.PDS.Hai2 = hai/2;
			for (i = 0; i < hai; i++) {
				G.PDS.HS[i].Dead = 0;
			  	if(work[dataPos] >= 0)
			  		iQVGApos = work[dataPos] / 11;
			  	else
			  		iQVGApos = (work[dataPos] + 1) / 11 - 1;
			  	G.PDS.HS[i].Xpos = (short) ((work[dataPos] + 60) * 2 - (iQVGApos * 2));
			  	G.PDS.HS[i].Ypos = (short) ((work[dataPos + 1] + 52) * 2 + 8);
			  	G.PDS.HS[i].Zpos = work[dataPos + 2];
			  	dataPos += 3;
			}
		}
		// Both selection slots take 0x86, the value Undo and Retry also restore.
		G.PDS.SelectedHai[1] = G.PDS.SelectedHai[0] = 0x86;

	
		// make_r_h links only tiles with Dead == 0, so every tile must be live before dealing.
		for (i = hai - 1; i >= 0; i--)
			G.PDS.HS[i].Dead = 0;

		Yama(G.PDS.Hai2);
		// Yama leaves each dealt tile with Dead = 1; revive them so CheckUP sees the full stack.
		for (i = hai; i > 0;) {
			i--;
			G.PDS.HS[i].Dead = 0;
		}
		G.PDS.y_Hnum = 0;
		// y_Ht lists, highest index first, every tile with no live tile one layer above it on the
		// full board; y_Hnum is its length.
		for (i = hai; i > 0;) {
			i--;
			if (CheckUP(i) == 0) {
				G.PDS.y_Ht[G.PDS.y_Hnum] = (short) i;
				G.PDS.y_Hnum++;
			}
		}
	
		for (i = hai; i > 0;) {
			i--;
			G.PDS.HS[i].Dead = 1;
		}
	}

	/**
	 * Deals kinds to tiles 0 to num * 2 - 1 by simulating play until num pairs are gone. Any dead
	 * end (a lone free tile, reserved kinds that clash, a last pair on different layers) restarts
	 * the whole deal with the same chosen kinds, so the loop runs until one pass succeeds.
	 */
	void Yama(int num)
	{
		int i, j;
		int level = ChangeStage2Level( _stage );
		// For level L, H_syu[L] kinds are used and H_syuNum[L] of them get four tiles, the rest
		// two; level 1 gives 12 * 4 + 2 * 2 = 52 tiles.
		final short[] H_syu = { 10, 14, 20, 29, 34 };
		final short[] H_syuNum = { 5, 12, 20, 28, 33 };
		int syu_4 = H_syuNum[ level ];
		int[] syu = new int[34];
		int syu_num = 0;
		// syu_get counts reservations: tiles given a kind ahead of time, each holding two copies
		// of it, that are not yet removed.
		int syu_get = 0;
		byte flag = 0;
		int w, w2 = 0, w_syu = 0;
		int[] nRspace = new int[4];
		int[] nLspace = new int[4];
		int h_num = 0;
		int y = 0;
		// h_yam holds the indices of the free live tiles, h_num of them, with 0x90 = 144 slots.
		int[] h_yam = new int[0x90];

		// 牌の種類を決める
		for (; syu_num < H_syu[level]; syu_num++) {
			flag = 0;
			while (flag == 0) {
				w_syu = (r_nextInt() >> 1) % 34;
				if (G.HN[w_syu] > 0) {
					flag = 1;
				}
			}
			syu[syu_num] = w_syu;
			G.HN[w_syu] = 0;
		}
		// 牌を4個、2個の条件にセットしなおし
		for (i = syu_num - 1; i >= 0; i--) {
			if (syu_4 > 0) {
				G.HN[syu[i]] = 4;
				syu_4--;
			} else {
				G.HN[syu[i]] = 2;
			}
		}
		// Built while every tile is live, so the tables describe the full board.
		make_r_h();
	
		// Only the first num * 2 tiles are dealt; HaiA and HaiB start at -1, meaning no kind yet.
		for (i = num * 2 - 1; i >= 0; i--) {
			if (G.PDS.HS[i].Dead == 0) {
				if (CheckUpSide(i) == 0) {
					h_yam[h_num] = i;
					h_num++;
				}
			}
			G.PDS.HS[i].HaiA = -1;
			G.PDS.HS[i].HaiB = -1;
		}

		syu_get = 0;
		// y is the number of pairs still to remove; every restart sets it back to num.
		y = num;
		while (0 < y) {
			flag = 0;

			// Chooses w2 by scanning cyclically from a random start: the first free tile that
			// already holds a reserved kind wins, so reservations are paired off before new kinds
			// start; with none, w2 is random.
			w = (r_nextInt() >> 1) % h_num;
			for (i = 0; i < h_num; i++) {
				if (G.PDS.HS[h_yam[w]].HaiA != -1) {
					w2 = w;
					break;
				}
				w++;
				if (w >= h_num) {
					w = 0;
				}
			}
			if (i >= h_num) {
				w2 = (r_nextInt() >> 1) % h_num;
			}

			w = (r_nextInt() >> 1) % h_num;
			// Picking the same free tile twice is rejected and both are drawn again.
			if (w2 == w) {
				continue;
			}

			// Two reserved tiles of different kinds cannot pair; if every free tile is reserved no
			// pair can form, so restart, otherwise draw again.
			if (G.PDS.HS[h_yam[w2]].HaiA != -1 && G.PDS.HS[h_yam[w]].HaiA != -1 && G.PDS.HS[h_yam[w2]].HaiA != G.PDS.HS[h_yam[w]].HaiA) {
				for (i = h_num; i > 0 && G.PDS.HS[h_yam[i - 1]].HaiA != -1; i--);
				if (i == 0) {
					y = num;
					syu_get = 0;
					for (i = (num) * 2 - 1; i >= 0; i--) {
						G.PDS.HS[i].Dead = 0;
						G.PDS.HS[i].HaiA = -1;
						G.PDS.HS[i].HaiB = -1;
					}
					syu_4 = H_syuNum[level];
					for (i = syu_num - 1; i >= 0; i--) {
						if (syu_4 > 0) {
							G.HN[syu[i]] = 4;
							syu_4--;
						} else {
							G.HN[syu[i]] = 2;
						}
					}
					make_r_h();
					h_num = 0;
					for (i = (num) * 2 - 1; i >= 0; i--) {
						if (G.PDS.HS[i].Dead == 0) {
							if (CheckUpSide(i) == 0) {
								h_yam[h_num] = i;
								h_num++;
							}
						}
					}
				}
				continue;
			} else if (syu_get == y && G.PDS.HS[h_yam[w2]].HaiA == -1 && G.PDS.HS[h_yam[w]].HaiA == -1) {
				// Starting a new kind when reservations already equal the pairs left would strand
				// a reserved tile; if no free tile is reserved, restart.
				for (i = h_num; i > 0 && G.PDS.HS[h_yam[i - 1]].HaiA == -1; i--);
				if (i == 0) {
					y = num;
					syu_get = 0;
					for (i = (num) * 2 - 1; i >= 0; i--) {
						G.PDS.HS[i].Dead = 0;
						G.PDS.HS[i].HaiA = -1;
						G.PDS.HS[i].HaiB = -1;
					}
					syu_4 = H_syuNum[level];
					for (i = syu_num - 1; i >= 0; i--) {
						if (syu_4 > 0) {
							G.HN[syu[i]] = 4;
							syu_4--;
						} else {
							G.HN[syu[i]] = 2;
						}
					}
					make_r_h();
					h_num = 0;
					for (i = (num) * 2 - 1; i >= 0; i--) {
						if (G.PDS.HS[i].Dead == 0) {
							if (CheckUpSide(i) == 0) {
								h_yam[h_num] = i;
								h_num++;
							}
						}
					}
				}
				continue;
			} else if (y == 1 && (G.PDS.HS[h_yam[w2]].Zpos != G.PDS.HS[h_yam[w]].Zpos || (G.PDS.HS[h_yam[w2]].HaiA != -1 && G.PDS.HS[h_yam[w]].HaiA != -1 && G.PDS.HS[h_yam[w2]].HaiA != G.PDS.HS[h_yam[w]].HaiA))) {
				y = num;
				syu_get = 0;
				for (i = (num) * 2 - 1; i >= 0; i--) {
					G.PDS.HS[i].Dead = 0;
					G.PDS.HS[i].HaiA = -1;
					G.PDS.HS[i].HaiB = -1;
				}
				syu_4 = H_syuNum[level];
				for (i = syu_num - 1; i >= 0; i--) {
					if (syu_4 > 0) {
						G.HN[syu[i]] = 4;
						syu_4--;
					} else {
						G.HN[syu[i]] = 2;
					}
				}
				make_r_h();
				h_num = 0;
				for (i = (num) * 2 - 1; i >= 0; i--) {
					if (G.PDS.HS[i].Dead == 0) {
						if (CheckUpSide(i) == 0) {
							h_yam[h_num] = i;
							h_num++;
						}
					}
				}
				continue;
			} else if (G.PDS.HS[h_yam[w2]].HaiA != -1) {
				// Pairing two reserved tiles of one kind spends one pair where two were set aside,
				// so two copies return to the stock and one more reservation is cleared.
				if (G.PDS.HS[h_yam[w2]].HaiA == G.PDS.HS[h_yam[w]].HaiA) {
					G.HN[G.PDS.HS[h_yam[w2]].HaiA] += 2;
					syu_get--;
				}
				G.PDS.HS[h_yam[w]].HaiA = G.PDS.HS[h_yam[w2]].HaiA;
				G.PDS.HS[h_yam[w]].HaiB = G.PDS.HS[h_yam[w2]].HaiB;
				syu_get--;
			} else if (G.PDS.HS[h_yam[w]].HaiA != -1) {
				// w2 is unreserved here, so it takes w's kind.
				G.PDS.HS[h_yam[w2]].HaiA = G.PDS.HS[h_yam[w]].HaiA;
				G.PDS.HS[h_yam[w2]].HaiB = G.PDS.HS[h_yam[w]].HaiB;
				syu_get--;
			} else {
				flag = 0;
				// Neither tile is reserved: draw a chosen kind with stock left and spend two of
				// its copies on this pair.
				while (flag == 0) {
					w_syu = (r_nextInt() >> 1) % H_syu[level];
					if (G.HN[syu[w_syu]] > 0) {
						flag = 1;
					}
				}
				G.PDS.HS[h_yam[w]].HaiA = G.PDS.HS[h_yam[w2]].HaiA = (short) syu[w_syu];
				G.PDS.HS[h_yam[w]].HaiB = G.PDS.HS[h_yam[w2]].HaiB = (short) syu[w_syu];
				G.HN[syu[w_syu]] -= 2;

				// 乱数を一つ消費する（結果は使わない）
				r_nextInt();
				
				// Makes Difficulty * 2 tries, each picking one of four cases; cases 2 and 3 do
				// nothing.
				for (i = 0; i < G.SDS.Difficulty * 2; i++) {
					switch ((r_nextInt() >> 1) % 4) {
					case 0: //対面牌
						// Only when the kind's last two copies remain: reserve them on a live
						// unassigned tile one layer directly under w2 (Xpos within 20, Ypos within
						// 30), which adds one reservation.
						if (G.PDS.HS[h_yam[w2]].Zpos > 0 && G.HN[G.PDS.HS[h_yam[w2]].HaiA] == 2) {
							for (j = G.PDS.Hai; j > 0;) {
								j--;
								if (h_yam[w2] != j) {
									if (G.PDS.HS[h_yam[w2]].Xpos - 20 < G.PDS.HS[j].Xpos && G.PDS.HS[h_yam[w2]].Xpos + 20 > G.PDS.HS[j].Xpos && G.PDS.HS[h_yam[w2]].Ypos - 30 < G.PDS.HS[j].Ypos && G.PDS.HS[h_yam[w2]].Ypos + 30 > G.PDS.HS[j].Ypos) {
										if (G.PDS.HS[h_yam[w2]].Zpos - 1 == G.PDS.HS[j].Zpos) {
											if (G.PDS.HS[j].Dead == 0 && G.PDS.HS[j].HaiA == -1) {
												G.PDS.HS[j].HaiA = G.PDS.HS[h_yam[w2]].HaiA;
												G.PDS.HS[j].HaiB = G.PDS.HS[h_yam[w2]].HaiA;
												G.HN[G.PDS.HS[h_yam[w2]].HaiA] -= 2;
												syu_get++;
												break;
											}
										}
									}
								}
							}
						}
						break;
					case 1: //中張牌
						// Also only with two copies left: count unassigned live tiles on w2's
						// layer exactly 20, 40 and 60 to the right, and to the left, with Ypos
						// within 9.
						if (G.HN[G.PDS.HS[h_yam[w2]].HaiA] == 2) {
							nRspace[0] = nLspace[0] = 0;
							for (j = G.PDS.Hai; j > 0;) {
								j--;
								if (h_yam[w2] != j) {
									if (G.PDS.HS[j].Dead == 0 && G.PDS.HS[j].HaiA == -1) {
										if (G.PDS.HS[h_yam[w2]].Xpos + 20 == G.PDS.HS[j].Xpos && G.PDS.HS[h_yam[w2]].Ypos - 9 < G.PDS.HS[j].Ypos && G.PDS.HS[h_yam[w2]].Ypos + 9 > G.PDS.HS[j].Ypos && G.PDS.HS[h_yam[w2]].Zpos == G.PDS.HS[j].Zpos) {
											nRspace[0]++;
											nRspace[1] = j;
										}
										if (G.PDS.HS[h_yam[w2]].Xpos + 40 == G.PDS.HS[j].Xpos && G.PDS.HS[h_yam[w2]].Ypos - 9 < G.PDS.HS[j].Ypos && G.PDS.HS[h_yam[w2]].Ypos + 9 > G.PDS.HS[j].Ypos && G.PDS.HS[h_yam[w2]].Zpos == G.PDS.HS[j].Zpos) {
											nRspace[0]++;
											nRspace[2] = j;
										}
										if (G.PDS.HS[h_yam[w2]].Xpos + 60 == G.PDS.HS[j].Xpos && G.PDS.HS[h_yam[w2]].Ypos - 9 < G.PDS.HS[j].Ypos && G.PDS.HS[h_yam[w2]].Ypos + 9 > G.PDS.HS[j].Ypos && G.PDS.HS[h_yam[w2]].Zpos == G.PDS.HS[j].Zpos) {
											nRspace[0]++;
											nRspace[3] = j;
										}
										if (G.PDS.HS[h_yam[w2]].Xpos - 20 == G.PDS.HS[j].Xpos && G.PDS.HS[h_yam[w2]].Ypos - 9 < G.PDS.HS[j].Ypos && G.PDS.HS[h_yam[w2]].Ypos + 9 > G.PDS.HS[j].Ypos && G.PDS.HS[h_yam[w2]].Zpos == G.PDS.HS[j].Zpos) {
											nLspace[0]++;
											nLspace[1] = j;
										}
										if (G.PDS.HS[h_yam[w2]].Xpos - 40 == G.PDS.HS[j].Xpos && G.PDS.HS[h_yam[w2]].Ypos - 9 < G.PDS.HS[j].Ypos && G.PDS.HS[h_yam[w2]].Ypos + 9 > G.PDS.HS[j].Ypos && G.PDS.HS[h_yam[w2]].Zpos == G.PDS.HS[j].Zpos) {
											nLspace[0]++;
											nLspace[2] = j;
										}
										if (G.PDS.HS[h_yam[w2]].Xpos - 60 == G.PDS.HS[j].Xpos && G.PDS.HS[h_yam[w2]].Ypos - 9 < G.PDS.HS[j].Ypos && G.PDS.HS[h_yam[w2]].Ypos + 9 > G.PDS.HS[j].Ypos && G.PDS.HS[h_yam[w2]].Zpos == G.PDS.HS[j].Zpos) {
											nLspace[0]++;
											nLspace[3] = j;
										}
									}
								}
							}
							// With a count of 3 on a side, the middle tile takes w2's kind (its
							// last two copies) and the outer two take a kind still holding four
							// copies, reserving both its pairs, for three reservations. The right
							// side is tried before the left.
							if (nRspace[0] == 3) {
								for (j = 0; j < H_syu[level]; j++) {
									if (G.HN[syu[j]] == 4) {
										break;
									}
								}
								if (j < H_syu[level]) {
									G.PDS.HS[nRspace[2]].HaiA = G.PDS.HS[h_yam[w2]].HaiA;
									G.PDS.HS[nRspace[2]].HaiB = G.PDS.HS[h_yam[w2]].HaiA;
									G.HN[G.PDS.HS[h_yam[w2]].HaiA] -= 2;
									G.PDS.HS[nRspace[1]].HaiA = (short) syu[j];
									G.PDS.HS[nRspace[1]].HaiB = (short) syu[j];
									G.PDS.HS[nRspace[3]].HaiA = (short) syu[j];
									G.PDS.HS[nRspace[3]].HaiB = (short) syu[j];
									G.HN[syu[j]] -= 4;
									syu_get += 3;
								}
							} else if (nLspace[0] == 3) {
								for (j = 0; j < H_syu[level]; j++) {
									if (G.HN[syu[j]] == 4) {
										break;
									}
								}
								if (j < H_syu[level]) {
									G.PDS.HS[nLspace[2]].HaiA = G.PDS.HS[h_yam[w2]].HaiA;
									G.PDS.HS[nLspace[2]].HaiB = G.PDS.HS[h_yam[w2]].HaiA;
									G.HN[G.PDS.HS[h_yam[w2]].HaiA] -= 2;
									G.PDS.HS[nLspace[1]].HaiA = (short) syu[j];
									G.PDS.HS[nLspace[1]].HaiB = (short) syu[j];
									G.PDS.HS[nLspace[3]].HaiA = (short) syu[j];
									G.PDS.HS[nLspace[3]].HaiB = (short) syu[j];
									G.HN[syu[j]] -= 4;
									syu_get += 3;
								}
							}
						}
						break;
					}
				}
			}
	
			// Removes the pair from the simulated board, then updates the tables and rebuilds the
			// free list from them.
			G.PDS.HS[h_yam[w]].Dead = 1;
			G.PDS.HS[h_yam[w2]].Dead = 1;
	
			check_r_h(h_yam[w2], h_yam[w]);
	
			h_num = 0;
			for (i = (num) * 2 - 1; i >= 0; i--) {
				if (G.PDS.HS[i].Dead == 0) {
					if (CheckUpSide(i) == 0) {
						h_yam[h_num] = i;
						h_num++;
					}
				}
			}
			// A single free tile can never be paired, so restart.
			if (h_num == 1) {
				y = num;
				syu_get = 0;
				for (i = (num) * 2 - 1; i >= 0; i--) {
					G.PDS.HS[i].Dead = 0;
					G.PDS.HS[i].HaiA = -1;
					G.PDS.HS[i].HaiB = -1;
				}
				syu_4 = H_syuNum[level];
				for (i = syu_num - 1; i >= 0; i--) {
					if (syu_4 > 0) {
						G.HN[syu[i]] = 4;
						syu_4--;
					} else {
						G.HN[syu[i]] = 2;
					}
				}
				make_r_h();
				h_num = 0;
				for (i = (num) * 2 - 1; i >= 0; i--) {
					if (G.PDS.HS[i].Dead == 0) {
						if (CheckUpSide(i) == 0) {
							h_yam[h_num] = i;
							h_num++;
						}
					}
				}
				continue;
			}
			// Only a successful round counts toward num.
			y--;
		}
	}



	//--------------------------------------------
	// 上に牌が乗っているかをチェック
	//--------------------------------------------
	byte CheckUP(int i) {
		int j;


		// Returns 1 when any other live tile is exactly one layer higher with Xpos within 20 and
		// Ypos within 30, both bounds exclusive, so a tile offset by exactly 20 does not count.
		for (j = G.PDS.Hai; j > 0;) {
			j--;
			if (G.PDS.HS[j].Dead == 0) {
				if (i != j) {
					if (G.PDS.HS[i].Zpos + 1 == G.PDS.HS[j].Zpos) {
						if (G.PDS.HS[i].Xpos - 20 < G.PDS.HS[j].Xpos && G.PDS.HS[i].Xpos + 20 > G.PDS.HS[j].Xpos && G.PDS.HS[i].Ypos - 30 < G.PDS.HS[j].Ypos && G.PDS.HS[i].Ypos + 30 > G.PDS.HS[j].Ypos) {
							return 1;
						}
					}
				}
			}
		}
		return 0;
	}

	//-----------------------------------------------------
	// 上下左右の隣接牌テーブルを作成
	//-----------------------------------------------------
	public void make_r_h()
	{
		// Each tile's four lists keep a count in slot 0 and neighbour indices from slot 1. Only
		// live tiles are linked: same-layer tiles with Xpos exactly 20 apart and Ypos less than 30
		// apart are side neighbours, overlapping tiles one layer apart are up/down neighbours, and
		// every link is written on both tiles.
		int i, j;

		// Counts are reset for every tile, so dead tiles end with empty lists.
		for (i = 0; i < G.PDS.Hai; i++) {
			G.r_h_u[i][0] = 0;
			G.r_h_d[i][0] = 0;
			G.r_h_l[i][0] = 0;
			G.r_h_r[i][0] = 0;
		}
		for (i = 0; i < G.PDS.Hai - 1; i++) {
			if (G.PDS.HS[i].Dead == 0) {
				for (j = i + 1; j < G.PDS.Hai; j++) {
					if (G.PDS.HS[j].Dead == 0) {
						if (G.PDS.HS[i].Zpos == G.PDS.HS[j].Zpos) {
							// j at an Xpos 20 less than i is i's left neighbour, and i is j's
							// right neighbour.
							if (G.PDS.HS[i].Xpos - 20 == G.PDS.HS[j].Xpos && G.PDS.HS[i].Ypos - 30 < G.PDS.HS[j].Ypos && G.PDS.HS[i].Ypos + 30 > G.PDS.HS[j].Ypos) {
								G.r_h_l[i][0]++;
								G.r_h_l[i][G.r_h_l[i][0]] = (short) j;
								G.r_h_r[j][0]++;
								G.r_h_r[j][G.r_h_r[j][0]] = (short) i;
							} else if (G.PDS.HS[i].Xpos + 20 == G.PDS.HS[j].Xpos && G.PDS.HS[i].Ypos - 30 < G.PDS.HS[j].Ypos && G.PDS.HS[i].Ypos + 30 > G.PDS.HS[j].Ypos) {
								G.r_h_r[i][0]++;
								G.r_h_r[i][G.r_h_r[i][0]] = (short) j;
								G.r_h_l[j][0]++;
								G.r_h_l[j][G.r_h_l[j][0]] = (short) i;
							}
						} else if (G.PDS.HS[i].Zpos + 1 == G.PDS.HS[j].Zpos) {
							if (G.PDS.HS[i].Xpos - 20 < G.PDS.HS[j].Xpos && G.PDS.HS[i].Xpos + 20 > G.PDS.HS[j].Xpos && G.PDS.HS[i].Ypos - 30 < G.PDS.HS[j].Ypos && G.PDS.HS[i].Ypos + 30 > G.PDS.HS[j].Ypos) {
								G.r_h_u[i][0]++;
								G.r_h_u[i][G.r_h_u[i][0]] = (short) j;
								G.r_h_d[j][0]++;
								G.r_h_d[j][G.r_h_d[j][0]] = (short) i;
							}
						} else if (G.PDS.HS[i].Zpos == G.PDS.HS[j].Zpos + 1) {
							if (G.PDS.HS[i].Xpos - 20 < G.PDS.HS[j].Xpos && G.PDS.HS[i].Xpos + 20 > G.PDS.HS[j].Xpos && G.PDS.HS[i].Ypos - 30 < G.PDS.HS[j].Ypos && G.PDS.HS[i].Ypos + 30 > G.PDS.HS[j].Ypos) {
								G.r_h_d[i][0]++;
								G.r_h_d[i][G.r_h_d[i][0]] = (short) j;
								G.r_h_u[j][0]++;
								G.r_h_u[j][G.r_h_u[j][0]] = (short) i;
							}
						}
					}
				}
			}
		}
	}

	//-----------------------------------------
	// 牌の隣スペースのチェック
	//-----------------------------------------
	byte CheckUpSide(int i)
	{
		// Blocked (1) if anything is on top or there are neighbours on both sides; one open side
		// is enough. check_r_h sets a removed tile's counts to -1, so such a tile also reads as
		// blocked.
		if (G.r_h_u[i][0] != 0 || (G.r_h_r[i][0] != 0 && G.r_h_l[i][0] != 0)) {
			return 1;
		}
		return 0;
	}

	//----------------------------------------------------------------
	// 隣接牌テーブルを更新（二枚取ったあと）
	//----------------------------------------------------------------
	public void check_r_h(int a, int b)
	{
		int i, j, l;

		// For each neighbour of a, finds a in the matching opposite list and shifts later entries
		// down one slot, zeroing the last: removing 7 from [3, 5, 7, 9] gives [2, 5, 9, 0]. Then
		// a's own count for that list becomes -1.
		G.r_h_u[a][0] = -1;
		for (i = 0; i < G.r_h_d[a][0]; i++) {
			l = 0;
			for (j = 0; j < G.r_h_u[(G.r_h_d[a][i + 1])][0]; j++) {
				if ((G.r_h_u[(G.r_h_d[a][i + 1])][j + 1] == a) || l == 1) {
					if ((j + 1) == G.r_h_u[(G.r_h_d[a][i + 1])][0]) {
						G.r_h_u[(G.r_h_d[a][i + 1])][j + 1] = 0;
					} else {
						G.r_h_u[(G.r_h_d[a][i + 1])][j + 1] = G.r_h_u[(G.r_h_d[a][i + 1])][j + 2];
					}
					l = 1;
				}
			}
			G.r_h_u[(G.r_h_d[a][i + 1])][0]--;
		}
		G.r_h_d[a][0] = -1;
		for (i = 0; i < G.r_h_l[a][0]; i++) {
			l = 0;
			for (j = 0; j < G.r_h_r[(G.r_h_l[a][i + 1])][0]; j++) {
				if ((G.r_h_r[(G.r_h_l[a][i + 1])][j + 1] == a) || l == 1) {
					if ((j + 1) == G.r_h_r[(G.r_h_l[a][i + 1])][0]) {
						G.r_h_r[(G.r_h_l[a][i + 1])][j + 1] = 0;
					} else {
						G.r_h_r[(G.r_h_l[a][i + 1])][j + 1] = G.r_h_r[(G.r_h_l[a][i + 1])][j + 2];
					}
					l = 1;
				}
			}
			G.r_h_r[(G.r_h_l[a][i + 1])][0]--;
		}
		G.r_h_l[a][0] = -1;
		for (i = 0; i < G.r_h_r[a][0]; i++) {
			l = 0;
			for (j = 0; j < G.r_h_l[(G.r_h_r[a][i + 1])][0]; j++) {
				if ((G.r_h_l[(G.r_h_r[a][i + 1])][j + 1] == a) || l == 1) {
					if ((j + 1) == G.r_h_l[(G.r_h_r[a][i + 1])][0]) {
						G.r_h_l[(G.r_h_r[a][i + 1])][j + 1] = 0;
					} else {
						G.r_h_l[(G.r_h_r[a][i + 1])][j + 1] = G.r_h_l[(G.r_h_r[a][i + 1])][j + 2];
					}
					l = 1;
				}
			}
			G.r_h_l[(G.r_h_r[a][i + 1])][0]--;
		}
		G.r_h_r[a][0] = -1;

		// The same four steps for b; if b neighbours a, a was already taken out of b's lists
		// above, so b's loops do not reach a.
		G.r_h_u[b][0] = -1;
		for (i = 0; i < G.r_h_d[b][0]; i++) {
			l = 0;
			for (j = 0; j < G.r_h_u[(G.r_h_d[b][i + 1])][0]; j++) {
				if ((G.r_h_u[(G.r_h_d[b][i + 1])][j + 1] == b) || l == 1) {
					if ((j + 1) == G.r_h_u[(G.r_h_d[b][i + 1])][0]) {
						G.r_h_u[(G.r_h_d[b][i + 1])][j + 1] = 0;
					} else {
						G.r_h_u[(G.r_h_d[b][i + 1])][j + 1] = G.r_h_u[(G.r_h_d[b][i + 1])][j + 2];
					}
					l = 1;
				}
			}
			G.r_h_u[(G.r_h_d[b][i + 1])][0]--;
		}
		G.r_h_d[b][0] = -1;
		for (i = 0; i < G.r_h_l[b][0]; i++) {
			l = 0;
			for (j = 0; j < G.r_h_r[(G.r_h_l[b][i + 1])][0]; j++) {
				if ((G.r_h_r[(G.r_h_l[b][i + 1])][j + 1] == b) || l == 1) {
					if ((j + 1) == G.r_h_r[(G.r_h_l[b][i + 1])][0]) {
						G.r_h_r[(G.r_h_l[b][i + 1])][j + 1] = 0;
					} else {
						G.r_h_r[(G.r_h_l[b][i + 1])][j + 1] = G.r_h_r[(G.r_h_l[b][i + 1])][j + 2];
					}
					l = 1;
				}
			}
			G.r_h_r[(G.r_h_l[b][i + 1])][0]--;
		}
		G.r_h_l[b][0] = -1;
		for (i = 0; i < G.r_h_r[b][0]; i++) {
			l = 0;
			for (j = 0; j < G.r_h_l[(G.r_h_r[b][i + 1])][0]; j++) {
				if ((G.r_h_l[(G.r_h_r[b][i + 1])][j + 1] == b) || l == 1) {
					if ((j + 1) == G.r_h_l[(G.r_h_r[b][i + 1])][0]) {
						G.r_h_l[(G.r_h_r[b][i + 1])][j + 1] = 0;
					} else {
						G.r_h_l[(G.r_h_r[b][i + 1])][j + 1] = G.r_h_l[(G.r_h_r[b][i + 1])][j + 2];
					}
					l = 1;
				}
			}
			G.r_h_l[(G.r_h_r[b][i + 1])][0]--;
		}
		G.r_h_r[b][0] = -1;
	}


	//------------------------------------
	// 手詰まり（取れるペアがない）かをチェック
	//------------------------------------
	public boolean CheckTedumari()
	{
		int i, j;

		// Returns false as soon as two different live free tiles share a HaiB, true when none do;
		// it relies on the neighbour tables being current for the live tiles.
		for (i = G.PDS.Hai;i > 0;) {
			i--;
			if (G.PDS.HS[i].Dead == 0) {
				if (CheckUpSide(i) == 0) {
					for (j = G.PDS.Hai;j > 0;) {
						j--;
						if (i != j) {
							if (G.PDS.HS[j].Dead == 0) {
								if (CheckUpSide(j) == 0) {
									if (G.PDS.HS[i].HaiB == G.PDS.HS[j].HaiB) {
										return false;
									}
								}
							}
						}
					}
				}
			}
		}
		return true;
	}

	//------------------------------------------------
	// UNDOの動作処理
	//------------------------------------------------
	public void Undo()
	{
		// Only one step can be undone, since UF is cleared here; the two tiles in G.PDS.Undo are
		// revived and Hai2 gains one back. The tables are rebuilt from scratch because check_r_h
		// left -1 counts it cannot restore.
		if (G.PDS.UF != 0) {
			G.PDS.HS[G.PDS.Undo[0]].Dead = 0;
			G.PDS.HS[G.PDS.Undo[1]].Dead = 0;
			G.PDS.UF = 0;
			G.PDS.SelectedHai[0] = 0x86;
			G.PDS.SelectedHai[1] = 0x86;
			G.PDS.Hai2++;
			make_r_h();
		}
	}

	//-------------------------------------------------------------------
	// 最初からやり直し
	//-------------------------------------------------------------------
	public void Retry()
	{
		int i;

		// Puts the counters, selections and Dead flags back to what Init leaves; kinds and
		// positions are kept, so the same deal replays, and the neighbour tables are not rebuilt
		// here.
		G.PDS.UF = 0;
		G.PDS.SelectedHai[0] = 0x86;
		G.PDS.SelectedHai[1] = 0x86;
		for (i = G.PDS.Hai;i > 0;) {
			i--;
			G.PDS.HS[i].Dead = 1;
		}
		G.PDS.Hai2 = (short) (G.PDS.Hai / 2);
		G.PDS.Hai3 = 0;
	}
	
	//-----------------------------------------------------
	// 取れる可能性のある配列リストの取得
	public ArrayList<Integer> GetTakeableList() {
		// Holds indices of live tiles with CheckUpSide 0, highest first; it is empty when no tile
		// is free.
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = G.PDS.Hai; i > 0; ) {
			i--;
			if (G.PDS.HS[i].Dead == 0) {
				if (CheckUpSide(i) == 0) {
					list.add(i);
				}
			}
		}
		return list;
	}

	/**
	 * Clearing the sign bit gives 0 to 2^31 - 1; callers then shift right by one and take a
	 * remainder, so (r >> 1) % 34 lies in 0 to 33.
	 */
	public int r_nextInt() {
		return rand.nextInt() & 0x7FFFFFFF; 
	}
	
}
