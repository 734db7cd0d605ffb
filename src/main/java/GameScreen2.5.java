import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameScreen2 extends GameScreen {

	public static int currentScreen;// -1: no screen change pending
	public GameScreen2 parent;
	public static int pendingTicks;
	public int game2Machine;
	public static int dirtyFlags;
	public static int auxState;
	public static int gameFlags;
	public static int stageTimer;
	public int loadState;
	public int mapWidth;// in tiles
	public int mapHeight;// in tiles
	public int mapPixelWidth;
	public int mapPixelHeight;
	public byte[][] accel;// four tile layers
	public byte[] mapOverlay;
	public int[][] entities;
	public int[] playerPos;
	public int[][] backgroundMap;
	public int[][] mapBG; // 背景
	public int[][] mapFNT; // 前景
	public int[][] mapEfc;
	public int[][] mapOBJ;
	public int[][] mapHead;
	public static int coins;// 金币
	public static int choiceA;
	public static int[] ammo;
	public static int[][] levelData;
	public static int score;// 当前得分
	public static int[] bestScores;
	public int scrollX;
	public int scrollY;
	public int elapsed;
	public static Image[] sprites;
	public Image bgImage;
	public static int level;// 0: music off, 1: music on
	public Image tempImage = null;
	public static int hiScore;// 高分
	public static Player titleMusic;
	public static Player gameMusic;
	public int[] codeTable;
	public static int lives;// row length of codeTable
	public int[] slots;
	public static boolean gameOver;
	public static int menuIndex2;
	public static Image scratchImage;
	/**
	 * Each method returns at once unless its checkSeal value equals the matching CheckTable.seals
	 * entry.
	 */
	public static int checkSeal0 = 37221;
	public static int checkSeal1 = 3178;
	public static int checkSeal2 = 8759;
	public static int checkSeal3 = 10079;
	public static int checkSeal4 = 11820;
	public static int checkSeal5 = 49655;
	public static int checkSeal6 = 55536;
	public static int checkSeal7 = 656;

	/**
	 * titleMusic is assigned before realize, so a failure there leaves an unprepared player in the
	 * field; a missing resource leaves the field unchanged.
	 */
	private static void initTitleMusic() {
		if (checkSeal5 != CheckTable.seals[5])
			return;
		Player mp = null;
		String file = "/music/title.mid";
		InputStream is = null;
		if ((is = "".getClass().getResourceAsStream(file)) != null) {
			try {
				titleMusic = mp = Manager.createPlayer(is, "audio/midi");
				mp.realize();
				mp.prefetch();
				is.close();

			} catch (Exception ex) {
			}
		}

	}

	private static void initGameMusic() {
		if (checkSeal3 != CheckTable.seals[3])
			return;
		Player mp = null;
		String file = "/music/game.mid";
		InputStream is = null;
		if ((is = "".getClass().getResourceAsStream(file)) != null) {
			try {
				gameMusic = mp = Manager.createPlayer(is, "audio/midi");
				mp.realize();
				mp.prefetch();
				is.close();

			} catch (Exception ex) {
			}
		}
	}

	/**
	 * level 0 stops and 1 starts the title music; other values leave it as it is. The catches also
	 * absorb calls made when no player exists.
	 */
	private static void updateTitleMusic() {
		if (checkSeal0 != CheckTable.seals[0])
			return;
		if (Action.paused) {
			try {
				titleMusic.stop();
			} catch (Exception e) {
			}
			return;
		}
		// 停止主菜单音乐
		if (level == 0) {
			try {
				titleMusic.stop();
			} catch (Exception e) {
			}
		}

		// 音乐播放
		if (level == 1) {
			try {
				if (titleMusic != null) {
					titleMusic.start();
				}
			} catch (Exception e) {
			}
		}
	}

	private static void updateGameMusic() {
		if (checkSeal4 != CheckTable.seals[4])
			return;
		if (Action.paused) {
			try {
				gameMusic.stop();
			} catch (Exception e) {
			}
			return;
		}

		// 音乐播放
		try {
			if (level == 1) {
				if (gameMusic != null) {
					gameMusic.start();
				}

			} else if (level == 0) {
				if (gameMusic != null) {
					gameMusic.stop();
				}

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stops, deallocates and closes in that order, then drops the reference so update calls find
	 * no player.
	 */
	private static void releaseTitleMusic() {
		if (checkSeal6 != CheckTable.seals[6])
			return;
		try {
			if (titleMusic != null) {
				titleMusic.stop();
				titleMusic.deallocate();
				titleMusic.close();
				titleMusic = null;
				System.gc();
			}
		} catch (Exception e) {
		}
	}

	private static void releaseGameMusic() {
		if (checkSeal1 != CheckTable.seals[1])
			return;
		try {
			if (gameMusic != null) {
				gameMusic.stop();
				gameMusic.deallocate();
				gameMusic.close();
				gameMusic = null;
				System.gc();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Unpacks map arg and reads stage aid from it. Any read failure ends the load silently,
	 * keeping the fields set so far.
	 */
	private void loadStage(int arg, int aid) {
		if (checkSeal2 != CheckTable.seals[2])
			return;
		DataInputStream dis = openMapStream(arg);

		try {
			// The file starts with a table of 4-byte offsets. After reading entry aid, aid * 4 + 4
			// bytes are consumed, so the second skip lands on the offset itself: aid 2 with offset
			// 100 skips 8, reads bytes 8 to 11, then skips 88.
			dis.skipBytes(aid * 4);
			dis.skipBytes(dis.readInt() - aid * 4 - 4);
			// With drawHud's formula, 4799 selects frame 0 of set 23.
			stageTimer = 4799;
			loadState = 1;
			dis.readShort();
			backgroundMap = new int[dis.readShort()][];

			mapBG = new int[16][];
			mapFNT = new int[8][];
			mapEfc = new int[10][];
			mapOBJ = new int[2][];
			mapHead = new int[16][];
			playerPos = buildTileLayout();
			playerPos[8] = (0);

			dis.readInt();
			dis.readInt();
			dis.readInt();
			mapWidth = dis.readInt();
			mapHeight = dis.readInt();
			mapPixelWidth = mapWidth * 16;
			mapPixelHeight = mapHeight * 16;
			// Each layer holds one byte per tile, row by row, indexed x + y * mapWidth.
			accel = new byte[4][mapWidth * mapHeight];
			for (int i = 0; i < accel.length; i++) {

				dis.read(accel[i]);
			}
			mapOverlay = new byte[mapWidth * mapHeight];
			dis.read(mapOverlay);
			entities = new int[dis.readInt()][];

			for (int i = 0; i < entities.length; i++) {
				// Each entity takes 12 bytes. The first four are tile units scaled to pixels; as
				// signed bytes they range from -2048 to 2032. The last four are skipped.
				final int[] t = entities[i] = new int[12];
				t[0] = dis.readByte() * 16;
				t[1] = dis.readByte() * 16;
				t[2] = dis.readByte() * 16;
				t[3] = dis.readByte() * 16;
				t[4] = dis.readByte();
				t[5] = dis.readByte();
				t[6] = dis.readByte();
				t[7] = dis.readByte();
				dis.readByte();
				dis.readByte();
				dis.readByte();
				dis.readByte();

				// t[10] comes from type t[4] and subtype t[5]; type 7 with t[6] zero gets 100 only
				// when game2Machine is 20.
				switch (t[4]) {
				case 3:
					switch (t[5]) {
					case 1:
						t[10] = (short) 3;
						break;
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
						t[10] = (short) 2;
						break;
					default:
						t[10] = (short) 1;
						break;
					}
					break;
				case 5:
					t[10] = (short) Math.max(1, t[6]);
					break;
				case 7:
					if (t[6] != 0) {
						t[10] = (short) (t[6]);
					} else if (game2Machine != 20) {
						t[10] = (short) 1;
					} else {
						t[10] = (short) 100;
					}
					break;
				default:
					t[10] = (short) 1;
					break;
				}
				// A type 4, subtype 1 entity moves the right map edge to 96 pixels past its x; the
				// last such entity wins.
				if (t[4] == 4 && t[5] == 1) {
					mapPixelWidth = t[0] + (6 << 4);
				}
				t[8] = 0;

			}
			dis.close();

		} catch (Exception e) {
		}
	}

	// Opens a map resource and unpacks its LZ-compressed contents
	private DataInputStream openMapStream(int j) {
		if (checkSeal6 != CheckTable.seals[6])
			return null;
		DataInputStream dis = null;
		int[] mId = findMapEntry(j);
		InputStream in;
		if ((in = getClass().getResourceAsStream("/map/" + j + ".map")) != null) {
			dis = new DataInputStream(in);
		}

		int i = 0;
		int f = 2;
		// mId[1] is the unpacked size; decoding stops once that many bytes exist.
		byte[] dst = new byte[mId[1]];
		try {
			while (i < dst.length) {
				if (((f >>= 1) == 1)) {
					// The bit shifted in above each flag byte reaches 1 after eight shifts, which
					// is when the next flag byte is read; starting f at 2 forces a read on the
					// first pass.
					f = (0x100 | dis.read());
				}
				// A set flag bit copies one literal byte; a clear bit reads a two-byte
				// back-reference.
				if ((f & 1) != 0) {
					dst[i++] = dis.readByte();
				} else {
					int b1 = dis.read();
					// The high nibble of b1 gives bits 8 to 11 of the distance and the next byte
					// its low 8 bits; the low nibble plus 3 is the length, 3 to 18. For b1 0x25
					// and next byte 0x10, 8 bytes are copied from 528 bytes back.
					int offset = b1 & 0xf0;
					offset <<= 4;
					offset = (i - offset) - dis.read();
					int length = b1 & 0xf;
					length += 3;
					// Copying one byte at a time lets a run overlap its own output, so a distance
					// shorter than the length repeats a pattern.
					while (length-- > 0) {
						dst[i++] = dst[offset++];
					}
				}

			}
			in.close();
			dis = new DataInputStream(new ByteArrayInputStream(dst));
		} catch (Exception ex) {
			// Any read or index failure, including a missing resource, returns null.
			dis = null;
		}
		return dis;
	}

	/**
	 * Finds the codeTable row whose first entry is index, rows being lives ints long, and copies
	 * its first three entries into slots. The shared slots array is returned, so the next call
	 * overwrites it.
	 */
	private int[] findMapEntry(int index) {
		if (checkSeal7 != CheckTable.seals[7])
			return null;
		int row = 0;
		int c = lives;
		for (; row < codeTable.length / c && codeTable[0 + row * c] != index; row++)
			;
		for (int i = 0; i < 3; i++) {
			slots[i] = codeTable[row * c + i];

		}

		return slots;
	}

	/**
	 * Draws the HUD strip from y 200 and, once control.png has loaded, the control panel at y 240.
	 * Clears the 2 bit of dirtyFlags when done.
	 */
	private void drawHud(Graphics gp) {
		if (checkSeal1 != CheckTable.seals[1])
			return;

		drawHudFrame(gp, 0, 200, 22, 0);
		// score: draw at (232, 207)
		drawNumber(gp, 0xE8, 0xCF, 20, score, 1);
		// coins: draw at (232, 221)
		drawNumber(gp, 0xE8, 0xDD, 20, coins, 1);

		// Retried on every call until the image loads.
		if (bgImage == null) {
			try {
				bgImage = Image.createImage("/pic/control.png");
			} catch (Exception ex) {
			}
		}
		if (bgImage != null) {
			gp.setFont(Font.getFont(0, 0, 0));
			int w = 320;
			int h = 100;
			gp.setColor(65, 105, 225);
			gp.fillRect(0, 240, w, h);
			gp.drawImage(bgImage, 0, 240, 20);
			gp.setColor(255, 255, 255); // 白色
			gp.drawString("菜单", w - 112, 300, 17);
		}

		// 绘制武器图标和等级
		if (levelData[0][1] != 0) {
			drawHudFrame(gp, 37, 205, 25, levelData[0][0]);
			drawNumber(gp, 0x50, 0xDE, 20, levelData[0][1], 1);
		} else {
			if (choiceA != -1)
				drawHudFrame(gp, 0x25, 0xCD, 24, choiceA);
		}

		// 绘制辅助武器 slot
		for (int i = 0; i < 6; ++i) {
			if (ammo[i] != -1) {
				// Six slots in a 3 by 2 grid of 16-pixel cells: slot 4 sits at (104, 220). Slot 5
				// shows the frame held in ammo[5]; the others show their own index.
				int x = 88 + (i % 3) * 16;
				int y = 204 + 0 + (i / 3) * 16;
				drawHudFrame(gp, x, y, 26, (i == 5) ? ammo[i] : i);
			}
		}

		// stageTimer 0 to 4799 gives 7 down to 0, one step per 600. From 4800 it gives 11 and
		// drops one per 18, so 4854 to 4871 give 8.
		int hiLevel = stageTimer < 4800 ? (7 - stageTimer / 600) : 11 - (stageTimer - 4800) / 18;

		drawHudFrame(gp, 0, 200, 22, 1);
		drawHudFrame(gp, 8, 200 + 6, 23, hiLevel);

		gp.translate(0, 0);
		dirtyFlags &= ~2;
	}

	/**
	 * Title menu over a slowly scrolling map. Entries 0 to 5: start (false), start (true), screens
	 * 1, 113 and 110, then save and quit. Input acts only while currentScreen is -1.
	 */
	private void drawMainMenu(Graphics gp) {
		if (checkSeal4 != CheckTable.seals[4])
			return;
		gameOver = true;
		// The old scroll is kept so the overlay redraws only the columns that came into view.
		int oldscrollX = scrollX;
		int oldscrollY = scrollY;

		elapsed += pendingTicks;
		// Scroll along the longer side of the map
		if (mapPixelWidth >= mapPixelHeight) {
			// Half a pixel per tick, stopping 240 pixels short of the far edge: elapsed 300
			// scrolls 150 pixels.
			scrollX = Math.min(elapsed / 2, mapPixelWidth - 240);
		} else {
			scrollY = Math.min(elapsed / 2, mapPixelHeight - 200 - 40);
		}

		// Only x is translated; the translate after restores screen coordinates for the menu
		// frames.
		gp.translate(0 - scrollX, 0);
		drawMapOverlay(gp, scrollX, scrollY, oldscrollX, oldscrollY, 240, 240);
		gp.translate(0 + scrollX, 0);

		if (tempImage == null) {// 标题主界面
			try {
				tempImage = Image.createImage("/pic/wall.png");
			} catch (Exception ex) {
			}
		}
		if (tempImage != null) {
			gp.setClip(0, 0, 240, 85);
			gp.drawImage(tempImage, 0, 0, 20);
		}

		drawFrame(gp, 0, 0, 30, 0);

		if ((pointerAction == 11 || GameScreen.isLeftHeld()) && menuIndex2 > 0 && currentScreen == -1) {
			menuIndex2--;
		}
		if ((pointerAction == 14 || GameScreen.isRightHeld()) && menuIndex2 < 5 && currentScreen == -1) {
			menuIndex2++;
		}

		drawFrame(gp, 120, 136, 32, menuIndex2);

		if (menuIndex2 > 0) {
			drawFrame(gp, 48, 136, 31, 0);
		}
		if (menuIndex2 < 5) {
			drawFrame(gp, 192, 136, 31, 1);
		}

		// (gameFlags & 0x30) >> 4 is 0 to 3, so bestScores needs four entries.
		drawFrame(gp, 120, 180, 36, (gameFlags & 0x30) >> 4);

		drawFrame(gp, 20, 226, 33, 0);

		drawNumber(gp, 220, 226, 34,
				bestScores[(gameFlags & 0x30) >> 4] > hiScore ? bestScores[(gameFlags & 0x30) >> 4] : hiScore, 8);

		drawFrame(gp, 120, 290, 35, 0);

		// 进入游戏
		if ((isFireHeld() || pointerAction == 13) && menuIndex2 == 0 && currentScreen == -1) {
			releaseTitleMusic();
			startStage(false);
		}
		if ((pointerAction == 13 || isFireHeld()) && menuIndex2 == 1 && currentScreen == -1) {
			releaseTitleMusic();
			startStage(true);
		}
		if ((isFireHeld() || pointerAction == 13) && menuIndex2 == 2 && currentScreen == -1) {
			setScreen(1);
		}
		if ((isFireHeld() || pointerAction == 13) && menuIndex2 == 3 && currentScreen == -1) {
			setScreen(113);
		}
		if ((isFireHeld() || pointerAction == 13) && menuIndex2 == 4 && currentScreen == -1) {
			setScreen(110);
		}
		// 退出
		if ((isFireHeld() || pointerAction == 13) && menuIndex2 == 5 && currentScreen == -1) {
			saveBestScore(false);
			saveGame(false);
			GameScreen.action.quit();
		}

		// Keys are cleared only after every entry has been tested, so all tests see the same
		// input.
		clearKeys();

	}

	/**
	 * Same as drawMainMenu with five entries: there is no start (true), so entries 1 to 4 lead to
	 * screens 1, 113, 110 and quit.
	 */
	private void drawSubMenu(Graphics gp) {
		if (checkSeal6 != CheckTable.seals[6])
			return;
		gameOver = true;
		int oldscrollX = scrollX;
		int oldscrollY = scrollY;
		elapsed += pendingTicks;
		// Scroll along the longer side of the map
		if (mapPixelWidth >= mapPixelHeight) {
			scrollX = Math.min(elapsed / 2, mapPixelWidth - 240);
		} else {
			scrollY = Math.min(elapsed / 2, mapPixelHeight - 200 - 40);
		}

		gp.translate(0 - scrollX, 0);
		drawMapOverlay(gp, scrollX, scrollY, oldscrollX, oldscrollY, 240, 240);
		gp.translate(0 + scrollX, 0);

		if (tempImage == null) {// 标题主界面
			try {
				tempImage = Image.createImage("/pic/wall.png");
			} catch (Exception ex) {
			}
		}
		if (tempImage != null) {
			gp.setClip(0, 0, 240, 85);
			gp.drawImage(tempImage, 0, 0, 20);
		}

		drawFrame(gp, 0, 0, 30, 0);

		int world = 4;
		if ((pointerAction == 11 || GameScreen.isLeftHeld()) && menuIndex2 > 0 && currentScreen == -1) {
			menuIndex2--;
		}

		if ((pointerAction == 14 || GameScreen.isRightHeld()) && menuIndex2 < world && currentScreen == -1) {
			menuIndex2++;
		}

		// this menu has no second start entry, so skip its frame
		drawFrame(gp, 120, 136, 32, menuIndex2 > 0 ? menuIndex2 + 1 : menuIndex2);
		if (menuIndex2 > 0) {
			drawFrame(gp, 48, 136, 31, 0);
		}
		if (menuIndex2 < world) {
			drawFrame(gp, 192, 136, 31, 1);
		}

		drawFrame(gp, 120, 180, 36, (gameFlags & 0x30) >> 4);

		drawFrame(gp, 20, 226, 33, 0);

		drawNumber(gp, 220, 226, 34,
				bestScores[(gameFlags & 0x30) >> 4] > hiScore ? bestScores[(gameFlags & 0x30) >> 4] : hiScore, 8);

		drawFrame(gp, 120, 290, 35, 0);

		if ((isFireHeld() || pointerAction == 13) && menuIndex2 == 0 && currentScreen == -1) {
			releaseTitleMusic();
			startStage(false);
		}
		if ((isFireHeld() || pointerAction == 13) && menuIndex2 == 1 && currentScreen == -1) {
			setScreen(1);
		}
		if ((isFireHeld() || pointerAction == 13) && menuIndex2 == 2 && currentScreen == -1) {
			setScreen(113);
		}
		if ((isFireHeld() || pointerAction == 13) && menuIndex2 == 3 && currentScreen == -1) {
			setScreen(110);
		}
		// 退出
		if ((isFireHeld() || pointerAction == 13) && menuIndex2 == 4 && currentScreen == -1) {
			saveBestScore(false);
			saveGame(false);
			GameScreen.action.quit();
		}

		clearKeys();

	}

	/**
	 * Draws layers 0 to 3 through scratchImage, a 256 by 256 back buffer used as a ring: map tile
	 * (x, y) lives in slot (x & 15, y & 15), so scrolling redraws only the slots that came into
	 * view. minX and minY must cover at most 16 tile columns and rows, which 240 always does.
	 */
	private void drawMapLayers(Graphics gp, int scrollX, int scrollY, int oldscrollX, int oldscrollY, int minX,
			int minY) {
		if (checkSeal6 != CheckTable.seals[6])
			return;
		// Mark the tiles of the back buffer that need redrawing
		boolean[][] dirty = new boolean[16][16];
		// Bit 0x20000 of dirtyFlags forces every slot to be redrawn.
		if ((dirtyFlags & 0x20000) != 0) {
			for (int j = 0; j < 16; ++j) {
				for (int i = 0; i < 16; ++i) {
					dirty[i][j] = true;
				}
			}
		} else {
			// Only columns exposed by the scroll are marked. Scrolling right from 0 to 20 with
			// minX 240 marks columns 15 and 16; column 16 reuses slot 0.
			int dx = oldscrollX - scrollX;
			int dy = oldscrollY - scrollY;
			if (dx != 0) {
				int d = dx > 0 ? scrollX : oldscrollX + minX + 15;
				int x1 = d >> 4;
				d = dx > 0 ? oldscrollX : scrollX + minX + 15;
				int x2 = d >> 4;
				for (int j = 0; j < 16; ++j) {
					for (int i = x1; i < x2; ++i) {
						dirty[i & 15][j] = true;
					}
				}
			}
			if (dy != 0) {
				int d = dy > 0 ? scrollY : oldscrollY + minY + 15;
				int y1 = d >> 4;
				d = dy > 0 ? oldscrollY : scrollY + minY + 15;
				int y2 = d >> 4;
				for (int j = 0; j < 16; ++j) {
					for (int i = y1; i < y2; ++i) {
						dirty[j][i & 15] = true;
					}
				}
			}
		}
		Graphics g;
		{
			g = scratchImage.getGraphics();
		}
		int x1 = scrollX >> 4;
		int x2 = (scrollX + minX + 15) >> 4;
		int y1 = scrollY >> 4;
		int y2 = (scrollY + minY + 15) >> 4;
		for (int y = y1; y < y2; ++y) {
			for (int x = x1; x < x2; ++x) {
				if (dirty[x & 15][y & 15]) {
					int c = x + y * mapWidth;
					if (accel[0][c] != 0 || accel[1][c] != 0) {
						// accel[1] picks the sheet sprites[60 + n]; accel[0] holds the source
						// column in its low nibble and the source row in its high nibble, so 0x23
						// reads from (48, 32). Layers 2 and 3 use the same scheme and draw on top.
						drawClipped(g, sprites[60 + accel[1][c]], (x & 15) << 4, (y & 15) << 4,
								(accel[0][c] & 15) << 4, ((accel[0][c] >> 4) & 15) << 4, 16, 16);
					}
					if (accel[2][c] != 0 || accel[3][c] != 0) {
						drawClipped(g, sprites[60 + accel[3][c]], (x & 15) << 4, (y & 15) << 4,
								(accel[2][c] & 15) << 4, ((accel[2][c] >> 4) & 15) << 4, 16, 16);
					}
				}
			}
		}
		// Copies the window to the screen in up to four pieces split at 256-pixel boundaries,
		// where the ring wraps. With scrollX 200 and minX 240 the pieces are 56 pixels from buffer
		// x 200 and 184 from buffer x 0.
		for (int y = scrollY & -256; y < scrollY + minY; y += 256) {
			for (int x = scrollX & -256; x < scrollX + minX; x += 256) {
				int x1_8 = Math.max(x, scrollX);
				int x2_8 = Math.min(x + 256, scrollX + minX);
				int y1_8 = Math.max(y, scrollY);
				int y2_8 = Math.min(y + 256, scrollY + minY);
				drawClipped(gp, scratchImage, x1_8, y1_8, x1_8 & 255, y1_8 & 255, x2_8 - x1_8, y2_8 - y1_8);
			}
		}
	}

	/**
	 * Same ring-buffer scheme as drawMapLayers, but only layers 2 and 3 are drawn into dirty
	 * slots, and the result is copied with drawClippedBelow.
	 */
	private void drawMapOverlay(Graphics gp, int scrollX, int scrollY, int oldscrollX, int oldscrollY, int minX,
			int minY) {

		if (checkSeal6 != CheckTable.seals[6])
			return;
		// Mark the tiles of the back buffer that need redrawing
		boolean[][] dirty = new boolean[16][16];
		if ((dirtyFlags & 0x20000) != 0) {
			for (int j = 0; j < 16; ++j) {
				for (int i = 0; i < 16; ++i) {
					dirty[i][j] = true;
				}
			}
		} else {
			int dx = oldscrollX - scrollX;
			int dy = oldscrollY - scrollY;
			if (dx != 0) {
				int d = dx > 0 ? scrollX : oldscrollX + minX + 15;
				int x1 = d >> 4;
				d = dx > 0 ? oldscrollX : scrollX + minX + 15;
				int x2 = d >> 4;
				for (int j = 0; j < 16; ++j) {
					for (int i = x1; i < x2; ++i) {
						dirty[i & 15][j] = true;
					}
				}
			}
			if (dy != 0) {
				int d = dy > 0 ? scrollY : oldscrollY + minY + 15;
				int y1 = d >> 4;
				d = dy > 0 ? oldscrollY : scrollY + minY + 15;
				int y2 = d >> 4;
				for (int j = 0; j < 16; ++j) {
					for (int i = y1; i < y2; ++i) {
						dirty[j][i & 15] = true;
					}
				}
			}
		}
		Graphics g;
		{
			g = scratchImage.getGraphics();
		}
		int x1 = scrollX >> 4;
		int x2 = (scrollX + minX + 15) >> 4;
		int y1 = scrollY >> 4;
		int y2 = (scrollY + minY + 15) >> 4;
		for (int y = y1; y < y2; ++y) {
			for (int x = x1; x < x2; ++x) {
				if (dirty[x & 15][y & 15]) {
					int c = x + y * mapWidth;
					if (accel[2][c] != 0 || accel[3][c] != 0) {
						drawClipped(g, sprites[60 + accel[3][c]], (x & 15) << 4, (y & 15) << 4,
								(accel[2][c] & 15) << 4, ((accel[2][c] >> 4) & 15) << 4, 16, 16);
					}
				}
			}
		}
		for (int y = scrollY & -256; y < scrollY + minY; y += 256) {
			for (int x = scrollX & -256; x < scrollX + minX; x += 256) {
				int x1_8 = Math.max(x, scrollX);
				int x2_8 = Math.min(x + 256, scrollX + minX);
				int y1_8 = Math.max(y, scrollY);
				int y2_8 = Math.min(y + 256, scrollY + minY);
				drawClippedBelow(gp, scratchImage, x1_8, y1_8, x1_8 & 255, y1_8 & 255, x2_8 - x1_8, y2_8 - y1_8);
			}
		}
	}

}
