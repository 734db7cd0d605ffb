import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen2 extends GameScreen {
	public static int currentScreen;
	public GameScreen2 parent;
	public static int dirtyFlags;
	public static int screenFlags;
	public static int inputFlags;
	public static int gameFlags;
	public int anchorX;
	public int cursorIndex;
	public int mapWidth;
	public byte[][] tileData;
	public int[] playerPos;
	public static int checkSeal1 = 3178;
	public static int checkSeal2 = 8759;
	public static int checkSeal3 = 10079;
	public static int checkSeal4 = 11820;
	public static int checkSlot5 = 49655;
	public static int checkSeal6 = 55536;
	public static int checkSeal7 = 656;
	public static int coins;
	public static int savedStat2;
	public static int savedStat3;
	public static int savedStat4;
	public static int savedStat5;
	
	public static int[] ammo;
	public static int[][] levelData;
	public static int completedLevels;
	public static int options;
	public static int[] bestScores;
	public static int savedStat12;
	public static int savedStat13;
	public static int savedStat14;
	public static int savedStat15;

	public int elapsed;
	public static Image[] sprites;
	public static int baseCost;
	public static boolean hasSaved;

	public static int[][] frameTable;
	public String[] messages;
	
	public static int messageTimer;
	public static String messageText; // current scrolling text source
	public static int messageY;
	public static int lineTotal;
	public int cursor;
	public int menuIndex = 0;
	public int scrollX;
	public int scrollY;

	private void drawIntro(final Graphics g)
	{	
		if (checkSeal4 != CheckTable.checks[4]) { return; } // guard
		// 显示开场动画，结束后切换场景.
		int pageCount = 0;
		// Intro pages start at messages[370] and run until the first empty string.
		while (!messages[370 + pageCount].equals(""))
		{
			pageCount++;
		}
		
		// Each page lasts 270 ticks plus 120 spare; with 3 pages this is 930, over which the
		// walker moves from x=-16 to x=24.
		final int duration = pageCount * 270 + 120;
		while (dirtyFlags > 0)
		{
			elapsed++;
			messageTimer++;
			// For the first 60 ticks the page timer is held at 0, so no page advances.
			if (elapsed < 60)
			{
				messageTimer = 0;
			}
			else
			{
				if (menuIndex < pageCount)
				{
					// Pressing this input between ticks 10 and 259 of a page jumps its timer to
					// 270, so the page ends in this same tick.
					if ((inputFlags & 0x100020) != 0
							 && messageTimer >= 10 && messageTimer < 260)
					{
						messageTimer = 270;
					}
					// This input skips every remaining page; the scene then switches 60 ticks
					// later.
					if ((inputFlags & 0x200000) != 0)
					{
						messageTimer = 0;
						menuIndex = pageCount;
					}
					else
					{
						if (messageTimer == 270)
						{
							messageTimer = 0;
							menuIndex++;
						}
					}
				}
				else
				{
					if (messageTimer == 60)
					{
						switchScene(new GameScreen2(null, 12, 0));
					}
				}
			}
			// Input is cleared each tick so one press acts only once.
			inputFlags = 0;
			dirtyFlags--;
		}

		g.setColor(0);
		g.fillRect(0, 0, 240, 320);

		final int walkFrame = 51;

		int x = 40 * elapsed / duration - 16;
		int y = 24;

		drawFrame(g, x - 8, y, walkFrame, 0);
		// (elapsed / 16) & 3 cycles through frames 0-3, changing every 16 ticks.
		drawFrame(g, 120, 24, walkFrame + 1, (elapsed / 16) & 3);

		final int roar = elapsed % 500;
		// The extra frame shows for ticks 0-9, 80-89 and 300-309 of every 500-tick cycle.
		if (roar < 10 || (roar >= 80 && roar < 90) || (roar >= 300 && roar < 310))
		{
			drawFrame(g, 120, 24, walkFrame + 2, (elapsed / 16) & 3);
		}

		if (elapsed >= 60 && menuIndex < pageCount)
		{
			final String s = messages[370 + menuIndex];
			y = 181;
			g.setColor(255, 255, 255);
			int lastPos = 0;
			// lines are separated by tabs and revealed one character per tick
			while (lastPos <= s.length() && lastPos < elapsed)
			{
				int end = lastPos;
				while (end < s.length() && end < elapsed
						&& s.charAt(end) != '\t')
				{
					++end;
				}

				final String line = s.substring(lastPos, end);

				lastPos = end + 1;
				g.drawString(line, 120, y, 17);
				y += 24;
			}
		}
	}

	private void drawEntity(final Graphics g, final int[] essence, final boolean isPlayer,
			final boolean enemy, final boolean onGround)
	{	
		if (checkSeal3 != CheckTable.checks[3]) { return; } // guard
		if (essence == null)
			return;

		final int[] dstRect = getScreenBounds(essence);
		// Culls against the 240x200 view at scrollX, scrollY.
		if (dstRect[2] <= scrollX || dstRect[0] >= scrollX + 240
				|| dstRect[3] <= scrollY || dstRect[1] >= scrollY + 200)
		{
			return;
		}
		// With index 12 set, the object is hidden only while option bit 0x4 is clear, cursor is 0
		// and currentScreen is -1.
		if (essence[12] != 0 && (options & 0x4) == 0 && cursor == 0 && currentScreen == -1)
		{
			return;
		}

		//essence[0], essence[1] = position
		//essence[6], essence[7] = scale (256 = unscaled)
		//essence[8] = frame table index
		//essence[9] = frame index
		//essence[15] < 0 = mirrored
		drawSpriteFrame(g, essence[0], essence[1], essence[6], essence[7],
				essence[8], essence[9], essence[15] < 0);
	}

	private void drawObject(final Graphics g, final int[] object)
	{
		if (checkSeal4 != CheckTable.checks[4]) { return; } // guard
		if (object == null)
			return;

		final int[] dstRect = getScreenBounds(object);
		if (dstRect[2] <= scrollX || dstRect[0] >= scrollX + 240
				|| dstRect[3] <= scrollY || dstRect[1] >= scrollY + 200)
		{
			return;
		}
		if (object[12] != 0 && (options & 0x4) == 0 && cursor == 0 && currentScreen == -1)
		{
			return;
		}

		drawSpriteFrame(g, object[0], object[1], object[6], object[7],
				object[8], object[9], object[15] < 0);
	}

	private static int[] getScreenBounds(final int[] state)
	{
		if (checkSlot5 != CheckTable.checks[5]) { return null; }
		return computeSpriteRect(state[0], state[1], state[6], state[7],
				state[8], state[9], state[15] < 0);
	}

	private static int[] computeSpriteRect(final int x, final int y, final int scaleX,
			final int scaleY, final int skelIndex, final int animIndex, final boolean flip)
	{
		if (checkSeal4 != CheckTable.checks[4]) { return null; }
		final int[] fdef = frameTable[skelIndex];
		final int flb = 7 * animIndex;
		// Filled as {left, top, right, bottom} in screen space, before scroll is applied.
		final int[] r = new int[4];
		// Each frame takes 7 ints in its frameTable row: image index, source x, source y, width,
		// height, anchor x, anchor y. Scale is 8.8 fixed point, so 256 is 1:1; with width 32,
		// anchor x 10 and scaleX 512 unflipped, left is x-20 and right is x+44.
		r[0] = x + ((flip ? fdef[flb + 5] - fdef[flb + 3] : -fdef[flb + 5]) * scaleX >> 8);
		r[1] = y + (-fdef[flb + 6] * scaleY >> 8);
		r[2] = x + ((flip ? fdef[flb + 5] : fdef[flb + 3] - fdef[flb + 5]) * scaleX >> 8);
		r[3] = y + ((fdef[flb + 4] - fdef[flb + 6]) * scaleY >> 8);
		return r;
	}

	private static void drawSpriteFrame(final Graphics g, final int x, final int y,
			final int scaleX, final int scaleY, final int skelIndex, final int animIndex,
			final boolean flip)
	{
		if (checkSeal2 != CheckTable.checks[2]) { return; }
		// 根据帧表数据绘制精灵片段.
		final int flb = 7 * animIndex;
		final int[] fdef = frameTable[skelIndex];
		ensureImage(fdef[flb]);
		if (scaleX == 256 && scaleY == 256)
		{
			if (flip)
			{
				// The clip limits drawing to the frame's rectangle; transform 2 mirrors the region
				// horizontally and anchor 20 is top-left.
				g.setClip(x + fdef[flb + 5] - fdef[flb + 3], y
						- fdef[flb + 6], fdef[flb + 3], fdef[flb + 4]);
				g.drawRegion(sprites[fdef[flb]], fdef[flb + 1], fdef[flb + 2],
						fdef[flb + 3], fdef[flb + 4], 2, x + fdef[flb + 5]
								- fdef[flb + 3], y - fdef[flb + 6], 20);
			}
			else
			{
				drawClipped(g, sprites[fdef[flb]], x - fdef[flb + 5], y
						- fdef[flb + 6], fdef[flb + 1], fdef[flb + 2],
						fdef[flb + 3], fdef[flb + 4]);
			}
			return;
		}
		final int x1 = x + ((flip ? fdef[flb + 5] - fdef[flb + 3] : -fdef[flb + 5]) * scaleX >> 8);
		final int y1 = y + (-fdef[flb + 6] * scaleY >> 8);
		final int x2 = x + ((flip ? fdef[flb + 5] : fdef[flb + 3] - fdef[flb + 5]) * scaleX >> 8);
		final int y2 = y + ((fdef[flb + 4] - fdef[flb + 6]) * scaleY >> 8);
		// Frames that scale to 1 pixel or less in either axis are not drawn.
		if (x2 - x1 <= 1 || y2 - y1 <= 1) { return; }
		if (flip)
		{
			g.setClip(x + fdef[flb + 5] - fdef[flb + 3], y - fdef[flb + 6],
					fdef[flb + 3], fdef[flb + 4]);
			g.drawRegion(sprites[fdef[flb]], fdef[flb + 1], fdef[flb + 2], fdef[flb + 3], fdef[flb + 4], 2, x + fdef[flb + 5]
					- fdef[flb + 3], y - fdef[flb + 6], 20);
			return;
		}
		drawClipped(g, sprites[fdef[flb]], x - fdef[flb + 5], y - fdef[flb + 6], fdef[flb + 1],
				fdef[flb + 2], fdef[flb + 3], fdef[flb + 4]);
	}

	private void drawTextBox(final Graphics g, int x, int y, int numLines, String text, int frame,
			boolean skipSubUi, boolean showArrow)
	{
		if (checkSeal7 != CheckTable.checks[7]) { return; }
		// 绘制对话框.
		if (showArrow)
		{
			if (!hasSaved)
			{
				if (cursor == 14) {
					numLines = 1;
				}
				// Height is 24 per line plus 3; cursor 14 forces a single-line box.
				drawGradientPanel(g, x, y, 11 * 17, 24 * numLines + 8 - 5);
			}
			else
			{
				drawGradientPanel(g, x, y, 240, 4 + 23);
			}
		}
		if (text == null)
		{
			return;
		}
		// The arrow blinks on bit 3 of frame and shows only once frame has reached the text
		// length.
		if (skipSubUi && (frame & 0x8) != 0 && frame >= text.length())
		{
			drawFrame(g, 240 + 10, y + 24 + 4, 42, 0);
		}

		x += 8;
		y += 5;
		g.setColor(255, 255, 255);
		g.setFont(Font.getFont(0, 0, 8));
		if (hasSaved)
			g.drawString(text, x + 110 * 1, y, 17);
		else
			g.drawString(text, x + 70, y, 17);
	}

	private static void drawTextPanel(final Graphics g, int x, int y, final String text, int frame,
			boolean skipSubUi, boolean showArrow)
	{
		if (checkSeal2 != CheckTable.checks[2]) { return; }
		if (showArrow)
		{
			drawGradientPanel(g, x, y, 240, 4 + 23);
		}
		if (text == null)
		{
			return;
		}
		if (skipSubUi && (frame & 0x8) != 0 && frame >= text.length())
		{
			drawFrame(g, 240 + 10, y + 24 + 4, 42, 0);
		}

		x += 8;
		y += 5;
		g.setColor(255, 255, 255);
		g.setFont(Font.getFont(0, 0, 8));
		g.drawString(text, x + 110, y, 17);
	}

	private static void drawGradientPanel(final Graphics g, final int x, final int y, final int w,
			final int h)
	{
		if (checkSeal4 != CheckTable.checks[4]) { return; }
		// blue vertical gradient in 16 bands, then a white frame with a dark bottom edge
		for (int i = 0; i < 15 + 1; i++)
		{
			// Colours step from (0,0,128) down to (120,120,248).
			g.setColor(i * 8, i * 8, 128 + i * 8);
			// Each band's height is the next band's top minus its own, so the 16 bands always fill
			// the h-4 interior with no gaps even when it does not divide by 16.
			g.fillRect(x + 2, y + 2 + i * (h - (2 * 2)) / (15 + 1),
					w - (2 * 2), (i + 1) * (h - (2 * 2)) / (15 + 1) - i * (h - (2 * 2)) / (15 + 1));
		}
		g.setColor(0, 0, 0);
		g.fillRect(x, y + h - 1, w, 2);

		g.setColor(255, 255, 255);
		g.fillRect(x + 1, y, w - 2, 2);
		g.fillRect(x + 1, y + h - 2, w - 2, 2);
		g.fillRect(x, y + 1, 2, h - 2);
		g.fillRect(x + w - 2, y + 1, 2, h - 2);
	}

	private static void setText(final String message, final int size, final int param)
	{
		if (checkSeal2 != CheckTable.checks[2]) { return; }
		messageText = message;
		messageTimer = 120;
		lineTotal = size;
		messageY = param;
		screenFlags |= 1 << 3;

		// a size of 0 means: count the tab-separated lines
		if (lineTotal == 0)
		{
			lineTotal = 1;
			for (int i = 0; i < message.length(); ++i)
			{
				if (message.charAt(i) == '\t')
				{
					++lineTotal;
				}
			}
		}
	}

	private void showText(final String message)
	{
		if (checkSeal4 != CheckTable.checks[4]) { return; }
		setText(message, 0, -1);
	}

	private static void saveBestScore(final boolean createNew)
	{
		if (checkSeal4 != CheckTable.checks[4]) { return; }
		try
		{
			final RecordStore store = RecordStore.openRecordStore("mao3", true);
			final ByteArrayOutputStream os = new ByteArrayOutputStream();
			final DataOutputStream ds = new DataOutputStream(os);

			// Bits 4-5 of gameFlags select one of 4 best scores; the larger of it and baseCost is
			// written.
			ds.writeInt(bestScores[(gameFlags & 0x30) >> 4] > baseCost ? bestScores[(gameFlags & 0x30) >> 4]
					: baseCost);

			final byte[] buf = os.toByteArray();
			if (createNew)
			{
				store.addRecord(buf, 0, buf.length);
			}
			else
			{
				// The store holds a single record, and record IDs begin at 1.
				store.setRecord(1, buf, 0, buf.length);
			}
			os.close();
			ds.close();
			store.closeRecordStore();
		}
		catch (final Exception ex)
		{
		}
	}

	private int loadBestScore()
	{
		if (checkSeal6 != CheckTable.checks[6]) { return 0; }
		try
		{
			final RecordStore store = RecordStore.openRecordStore("mao3", true);
			int score = 0;

			// An empty store gets its first record written and reads as 0; any exception gives -1.
			if (store.getNumRecords() == 0)
			{
				saveBestScore(true);
				store.closeRecordStore();
				return 0;
			}

			final byte[] buf = store.getRecord(1);
			final ByteArrayInputStream is = new ByteArrayInputStream(buf);
			final DataInputStream ds = new DataInputStream(is);

			score = ds.readInt();
			is.close();
			ds.close();
			store.closeRecordStore();
			return score;
		}
		catch (final Exception ex)
		{
		}

		return -1;
	}

	private static int saveGame(final boolean createNew)
	{
		if (checkSeal4 != CheckTable.checks[4]) { return 0; }
		// Seventeen ints, each saved as its own 4-byte record with IDs 1-17 in this order;
		// loadGame reads the same layout.
		final int[] params = new int[17];

		params[0] = coins;
		params[1] = completedLevels;
		params[2] = savedStat2;
		params[3] = savedStat3;
		params[4] = savedStat4;
		params[5] = savedStat5;
		// ammo fills slots 6-11, so only up to 6 entries keep their values, since slots 12-16 are
		// written next.
		for (int i = 0; i < ammo.length; ++i)
		{
			params[i + 6] = ammo[i];
		}
		params[12] = savedStat12;
		params[13] = savedStat13;
		params[14] = savedStat14;
		params[15] = savedStat15;
		params[16] = gameFlags;

		try
		{
			final RecordStore store = RecordStore.openRecordStore("ooo3", true);

			for (int i = 0; i < params.length; ++i)
			{
				final ByteArrayOutputStream os = new ByteArrayOutputStream();
				final DataOutputStream ds = new DataOutputStream(os);

				ds.writeInt(params[i]);

				final byte[] buf = os.toByteArray();
				// Appending assumes a new store, where the IDs come out as 1-17.
				if (createNew)
				{
					store.addRecord(buf, 0, buf.length);
				}
				else
				{
					store.setRecord(1 + i, buf, 0, buf.length);
				}
				os.close();
				ds.close();
			}

			store.closeRecordStore();
			// Returns 1 on success and -1 if any record store step throws.
			return 1;
		}
		catch (final Exception ex)
		{
		}

		return -1;
	}

	private int[] loadGame()
	{
		if (checkSeal1 != CheckTable.checks[1]) { return null; }
		try
		{
			final RecordStore store = RecordStore.openRecordStore("ooo3", true);

			// An empty store is filled with the current values and null is returned, so the caller
			// keeps its defaults.
			if (store.getNumRecords() == 0)
			{
				saveGame(true);
				return null;
			}

			final int[] params = new int[17];

			for (int i = 0; i < params.length; ++i)
			{
				final byte[] buf = store.getRecord(1 + i);
				final ByteArrayInputStream is = new ByteArrayInputStream(buf);
				final DataInputStream ds = new DataInputStream(is);

				params[i] = ds.readInt();
				is.close();
				ds.close();
			}

			store.closeRecordStore();
			return params;
		}
		catch (final Exception ex)
		{
		}

		return null;
	}

}
