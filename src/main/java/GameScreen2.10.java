import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class GameScreen2 extends GameScreen {
	public GameScreen2 parent;
	public static int frames;
	public int mode2;
	public static int dirtyFlags;
	public static int inputFlags;
	public static int gameFlags;
	public static int hiScore;
	public int anchorX;
	public int cursorIndex;
	public int mapHeight;
	public int mapWidth;
	public int mapHeight2;
	public byte[][] tileData;
	public int[][] entities;
	public int[] playerPos;
	public int[][] backgroundLayers;
	public int[][] frontLayers;
	public int[][] effectSprites;
	public static int coins;
	public static int choiceA;
	public static int choiceB;
	public static int boostIndex;
	public static int choiceD;
	public static int[] ammo;
	public static int[][] levelData;
	public static int completedLevels;
	public static int levelIndex;
	public static int characterIndex;
	public static int score;
	public static int cameraX;
	public static int maxPower;
	public int[] savedState = new int[18];
	public static int lockTimer;
	public int scrollX;
	public int scrollY;
	public static Image[] sprites;
	public static boolean gameOver;
	public static boolean confirmed;
	public static int mode;
	public static final int[][] weaponIds;
	public static final int[] itemValues;
	public static final short[][] spriteFrames;
	public static final int[][] frameTable;
	public String[] messages;

	// Integrity keys; every method returns early unless its key matches CheckTable.keys.
	public static int guard0 = 37221;
	public static int guard1 = 3178;
	public static int guard2 = 8759;
	public static int guard3 = 10079;
	public static int guard4 = 11820;
	public static int guard6 = 55536;
	public static int guard7 = 656;

	private boolean updateActor(int[] actor, int[] target) {
		if (guard4 != CheckTable.keys[4]) {
			return false;
		}
		if (actor == null) {
			return true;
		}
		// An actor can only be collected once it has lived 30 ticks. On collection the method
		// returns false so the caller drops it.
		if (actor[10] >= 30 && rectsOverlap(target, interpolateBox(getScreenBounds(actor)))) {
			switch (actor[8]) {
				case 60:
				case 61:
				case 65:
					if (mode2 != 20) {
						addToAccumulator(completedLevels + 4);
					} else {
						int reward = 0;
						if (actor[14] != -1 && entities[actor[14]][4] == 7) {
							short[] sprite = spriteFrames[entities[actor[14]][5]];
							reward = actor[8] == 61
								? (5 + sprite[3] / 100 + randomBelow(sprite[0]))
								: sprite[0] + randomBelow(4);
						} else {
							reward = completedLevels + randomBelow(5);
							if (actor[8] == 61) {
								reward += 9;
							}
						}
						if ((gameFlags & 48) == 0) {
							// With neither bit of 48 set the reward grows by half, plus a random
							// rounding: 10 becomes 15.
							reward = (reward * 3 + randomBelow(2)) / 2;
						}
						showText(new StringBuffer("获得").append(reward).append(messages[60]).toString());
						addToAccumulator(reward);
					}
					addScore(20);
					break;
				case 62:
				case 66:
					addEnergy(256);
					break;
				case 63:
				case 67:
					hiScore = 4799;
					break;
				case 64:
					setFlag(3, 1);
					break;
				case 68:
					setState(8);
					break;
				case 69:
					setFlag(0, 2);
					showText(messages[63]);
					break;
				case 70:
					setFlag(1, 5);
					showText(messages[64]);
					break;
				case 71:
					setFlag(2, 16);
					showText(messages[65]);
					break;
				case 72:
					setFlag(4, 1);
					break;
				case 73:
					lockTimer = 600;
					showText(messages[66]);
					break;
				case 74:
					grantItem(0, 5);
					break;
				case 75:
					grantItem(1, 3);
					break;
				case 76:
					grantItem(2, 3);
					break;
				case 77:
					grantItem(3, 1);
					break;
				case 78:
				case 79:
				case 80:
				case 81:
				case 82:
					showText(messages[62]);
					// choiceA gets a value from 0 to 4, and applyDamage later uses it as a row of
					// weaponIds.
					choiceA = actor[8] - 78;
					break;
				case 83:
				case 84:
				case 85:
				case 86:
				case 87:
				case 88:
					addScore(itemValues[actor[8] - 83]);
					showText(new StringBuffer("获得").append(itemValues[actor[8] - 83]).append(messages[61]).toString());
					break;
				default:
					break;
			}
			dirtyFlags |= 2;
			return false;
		}
		int reach = 360;
		accelerate(actor);
		actor[10]++;
		if (actor[10] < 32) {
			// During the first 32 ticks this eases actor[7] out from 256 using two lookup samples;
			// actor[6] is then set so that 384 - actor[6] stays half of actor[7].
			actor[7] = 256 + (256 - getLookup(actor[10] * 64 / 32)) * getLookup(actor[10] * 512 / 32 - 64) / 256;
			actor[6] = 384 - actor[7] / 2;
		}
		switch (actor[8]) {
			case 60:
				reach = 600;
				if (actor[10] == 1) {
					actor[5] = -1280;
				}
				if (actor[10] == 420) {
					actor[4] /= 2;
				}
				if (actor[10] == 480) {
					actor[4] = 0;
				}
				if (actor[10] < 480) {
					actor[9] = actor[10] / 4 % 4;
				} else if (actor[10] < 570) {
					actor[9] = 5 + actor[10] / 4 % 2;
				} else {
					actor[9] = 7;
				}
				applyVelocity(actor);
				if (snapToLedge(actor, false)) {
					// Landing faster than 256 bounces back at 5/8 of the speed, so 512 becomes
					// -320; anything slower stops dead.
					actor[5] = actor[5] > 256 ? -actor[5] * 5 / 8 : 0;
					if (actor[4] == 0 && actor[10] < 480) {
						actor[4] = playerPos[0] > actor[0] ? -128 : 128;
					}
				}
				if (snapToEdge(actor)) {
					actor[4] = -actor[4];
				}
				break;
			case 61:
				if (actor[10] == 1) {
					actor[5] = -1024;
				}
				applyVelocity(actor);
				if (snapToLedge(actor, true)) {
					actor[9] = 1;
					actor[4] = 0;
				}
				if (snapToEdge(actor)) {
					actor[4] = -actor[4];
				}
				break;
			case 62:
				// The horizontal speed sweeps in a triangle between 256 and -256 with a 256-tick
				// period: tick 0 gives 256, tick 64 gives 0, tick 128 gives -256.
				actor[4] = (Math.abs((actor[10] & 255) - 128) - 64) * 4;
				actor[5] = -64;
				break;
			case 63:
				if (actor[10] == 1) {
					actor[1] -= 48;
				}
				break;
			case 64:
			case 78:
			case 79:
			case 80:
			case 81:
			case 82:
				// A reach of 0 means no lifetime limit. These cases deliberately fall through to
				// default to share its movement.
				reach = 0;
			default:
				applyVelocity(actor);
				snapToLedge(actor, true);
				if (actor[10] == 1) {
					actor[5] = -640;
				}
				break;
			case 65:
				if (actor[10] == 1) {
					actor[5] = -960;
				}
				if (actor[10] == 180) {
					actor[4] /= 2;
				}
				if (actor[10] == 240) {
					actor[4] = 0;
				}
				if (actor[10] < 240) {
					actor[9] = actor[10] / 4 % 4;
				} else if (actor[10] < 330) {
					actor[9] = 5 + actor[10] / 4 % 2;
				} else {
					actor[9] = 7;
				}
				applyVelocity(actor);
				if (snapToLedge(actor, false)) {
					actor[5] = actor[5] > 256 ? -actor[5] * 5 / 8 : 0;
				}
				if (snapToEdge(actor)) {
					actor[4] = -actor[4];
				}
				break;
		}
		// During the last 60 ticks of its lifetime the actor gets actor[12] set to 60.
		if (reach != 0 && actor[10] >= reach - 60) {
			actor[12] = 60;
		}
		// True keeps the actor alive. A limited actor expires once actor[10] reaches reach.
		return reach == 0 || actor[10] < reach;
	}

	private int[] getHitBox(int[] actor) {
		if (guard0 != CheckTable.keys[0]) {
			return null;
		}
		int[] bounds = getScreenBounds(actor);
		// Below 172 the box is trimmed by an eighth of the size on each side, so 0..64 becomes
		// 8..56. Other types use interpolateBox and then the per-type overrides below.
		if (actor[8] < 172) {
			return new int[] {
				(bounds[0] * 7 + bounds[2]) >> 3,
				(bounds[1] * 7 + bounds[3]) >> 3,
				(bounds[0] + bounds[2] * 7) >> 3,
				(bounds[1] + bounds[3] * 7) >> 3
			};
		}
		int[] box = interpolateBox(bounds);
		switch (actor[8]) {
			case 175:
				box[0] = actor[0] + actor[15] * 16 - 24;
				box[2] = actor[0] + actor[15] * 16 + 24;
				box[1] = bounds[1];
				box[3] = (bounds[1] + bounds[3]) / 2;
				break;
			case 177:
				box[0] = actor[0] - 16;
				box[2] = actor[0] + 16;
				box[3] = (bounds[1] + bounds[3] * 7) / 8;
				break;
			case 178:
			case 179:
			case 180:
			case 181:
			case 182:
			case 183:
				box[3] = (bounds[1] + bounds[3] * 7) / 8;
				break;
			case 184:
				box[1] = bounds[1];
				box[3] = (bounds[1] + bounds[3]) / 2;
				break;
			case 185:
				box[0] = actor[0] - 16;
				box[2] = actor[0] + 16;
				break;
		}
		return box;
	}

	/**
	 * Trims a quarter of the size from each side, so 0..64 becomes 16..48. The shifts round toward
	 * negative infinity.
	 */
	private static int[] interpolateBox(int[] rect) {
		if (guard6 != CheckTable.keys[6]) {
			return null;
		}
		return new int[] {
			(rect[0] * 3 + rect[2]) >> 2,
			(rect[1] * 3 + rect[3]) >> 2,
			(rect[0] + rect[2] * 3) >> 2,
			(rect[1] + rect[3] * 3) >> 2
		};
	}

	private boolean applyDamage(int[] actor, boolean blocked) {
		if (guard6 != CheckTable.keys[6]) {
			return false;
		}
		// A hit only counts if actor[12] is 0, the actor still has health left and it is not in
		// state 2, 3 or 4.
		if (actor[12] == 0 && actor[13] != 0 && actor[9] != 2 && actor[9] != 3 && actor[9] != 4) {
			switch (actor[8]) {
				case 175:
					if (actor[9] == 5) {
						return false;
					}
					break;
				case 152:
				case 153:
					if (!blocked && (actor[9] == 0 || actor[9] == 1)) {
						return false;
					}
					break;
			}
			// With no weapon chosen (-1) the base damage is 0. Each of the two doublings below
			// applies on its own.
			int damage = choiceA != -1 ? weaponIds[choiceA][0] : 0;
			// ammo[1] is -1 while unused. Each unblocked hit uses one, and when it reaches 0 flag
			// 1 is reset.
			if (ammo[1] != -1 && !blocked) {
				damage *= 2;
				ammo[1]--;
				if (ammo[1] == 0) {
					showText(messages[81]);
					setFlag(1, -1);
				}
			}
			if ((gameFlags & 48) == 0) {
				damage *= 2;
			}
			actor[13] -= damage;
			// While this flag bit is set, any hit that gets this far kills outright.
			if ((gameFlags & 262144) != 0) {
				actor[13] = 0;
			}
			if (actor[8] == 184 && ammo[5] == 10) {
				actor[13] -= 56;
				showText(messages[71]);
				setState(15);
			}
			if (actor[13] <= 0) {
				if (actor[8] == 177) {
					for (int i = 0; i < frontLayers.length; i++) {
						frontLayers[i] = null;
					}
				}
				if (actor[8] >= 172 && mode2 != 20) {
					addEnergy(256);
					for (int i = 0; i < backgroundLayers.length; i++) {
						int[] layer = backgroundLayers[i];
						if (layer != null) {
							layer[4] = 0;
							layer[5] = 0;
							layer[9] = 2;
							layer[10] = 0;
						}
					}
					for (int i = 0; i < entities.length; i++) {
						if (entities[i][4] == 7) {
							entities[i][9] = -1;
						}
					}
					for (int i = 0; i < frontLayers.length; i++) {
						frontLayers[i] = null;
					}
				}
				// spriteFrames is indexed from type 140, so only types 140 and up may reach this
				// line.
				addScore(spriteFrames[actor[8] - 140][3]);
				actor[4] = 0;
				actor[5] = 0;
				actor[9] = 2;
				actor[10] = 0;
			} else {
				switch (actor[8]) {
					case 158:
					case 159:
					case 160:
					case 161:
						actor[4] = 0;
						actor[5] = 0;
						actor[10] = 0;
						actor[9] = 4;
						break;
					case 152:
					case 153:
						actor[4] = 0;
						actor[5] = 0;
						actor[10] = 0;
						actor[9] = 4;
						break;
					case 176:
						break;
					default:
						actor[4] = playerPos[0] < actor[0] ? 512 : -512;
						actor[5] = 0;
						actor[10] = 0;
						actor[9] = 4;
						break;
				}
				// After a non-lethal hit the actor is immune for 24 ticks, by the actor[12] check
				// above.
				actor[12] = 24;
			}
			return true;
		}
		return false;
	}

	private static boolean rectsOverlap(int[] a, int[] b) {
		if (guard0 != CheckTable.keys[0]) {
			return false;
		}
		return a[0] <= b[2] && a[2] >= b[0] && a[1] <= b[3] && a[3] >= b[1];
	}

	private void followTarget(int groupIndex, boolean exactMatch) {
		if (guard3 != CheckTable.keys[3]) {
			return;
		}
		int best = -1;
		// An exact group match wins at once. Otherwise, unless exactMatch is set, the candidate
		// with the lowest group is kept.
		for (int i = 0; i < entities.length; i++) {
			int[] entity = entities[i];
			if (entity[4] == 1 && entity[5] == 0) {
				if (entity[6] == groupIndex) {
					best = i;
					break;
				}
				if (!exactMatch && (best == -1 || entity[6] < entities[best][6])) {
					best = i;
				}
			}
		}
		if (best != -1) {
			int[] entity = entities[best];
			playerPos[0] = entity[0] + entity[2] / 2;
			playerPos[1] = entity[1] + entity[3];
			playerPos[15] = playerPos[0] <= cursorIndex * 8 ? 1 : -1;
			// A target on the bottom tile row gets an upward velocity.
			if (playerPos[1] >= mapHeight * 16 - 16) {
				playerPos[5] = -1536;
			}
		}
		// The camera is clamped even when no target was found.
		clampCamera(playerPos);
	}

	private boolean bounceOff(int[] actor, boolean onGround, boolean hitWall, boolean turnToFace) {
		if (guard6 != CheckTable.keys[6]) {
			return false;
		}
		if (!onGround || actor[4] == 0) {
			return false;
		}
		boolean flipped = hitWall;
		// The actor also turns when neither tile one step ahead, at its height or 16 below, is
		// blocking.
		flipped = flipped | (!isBlockingTile(actor[0] + actor[15] * 8, actor[1]) && !isBlockingTile(actor[0] + actor[15] * 8, actor[1] + 16));
		// Multiplying both sides by the facing sign tests whether the player lies on the side the
		// actor faces.
		flipped |= turnToFace && playerPos[0] * actor[15] > actor[0] * actor[15];
		if (flipped) {
			actor[15] = -actor[15];
			actor[4] = -actor[4];
		}
		return flipped;
	}

	private void faceTarget(int[] actor) {
		if (guard4 != CheckTable.keys[4]) {
			return;
		}
		actor[15] = playerPos[0] < actor[0] ? -1 : 1;
	}

	private void wanderDirection(int[] actor) {
		if (guard4 != CheckTable.keys[4]) {
			return;
		}
		actor[15] = randomBelow(2) * 2 - 1;
		if (actor[14] != -1) {
			int[] entity = entities[actor[14]];
			// The random direction is overridden so the actor stays within 120 of its anchor
			// entity.
			if (actor[0] < entity[0] - 120) {
				actor[15] = 1;
			} else if (actor[0] > entity[0] + 120) {
				actor[15] = -1;
			}
		}
	}

	private void animateActor(int[] actor) {
		if (guard1 != CheckTable.keys[1]) {
			return;
		}
		if (actor == null) {
			return;
		}
		accelerate(actor);
		actor[10]++;
		switch (actor[8]) {
			case 90:
			case 91:
				// The velocity is the step between two successive lookup samples, so the position
				// traces the lookup curve.
				actor[5] = (getLookup((actor[10] + 1) * 7 / 4) - getLookup(actor[10] * 7 / 4)) * 32;
				break;
			case 92:
			case 93:
				actor[4] = (getLookup((actor[10] + 1) * 7 / 4) - getLookup(actor[10] * 7 / 4)) * 32;
				break;
			case 94:
			case 95:
				// The actor rises with capped acceleration until it reaches the anchor's y, then
				// snaps to it and stops.
				if (actor[1] > entities[actor[14]][1]) {
					actor[5] = Math.max(actor[5] - 20, -256);
				} else {
					actor[5] = 0;
					actor[1] = entities[actor[14]][1];
				}
				break;
			case 96:
				if (actor[1] > entities[actor[14]][1]) {
					actor[5] = Math.max(actor[5] - 40, -1024);
				} else {
					actor[5] = 0;
					actor[1] = entities[actor[14]][1];
				}
				break;
		}
	}

	private void clampCamera(int[] actor) {
		if (guard1 != CheckTable.keys[1]) {
			return;
		}
		// This keeps the actor at least 112 px from either side of the 240-wide view, and between
		// 100 below the top and 48 above the bottom of the 200-high view.
		if (scrollX > actor[0] - 112) {
			scrollX = actor[0] - 112;
		}
		if (scrollX < actor[0] - 240 + 112) {
			scrollX = actor[0] - 240 + 112;
		}
		// The map bounds are applied last, so they override the follow margins.
		if (scrollX < 0) {
			scrollX = 0;
		}
		if (scrollX > mapWidth - 240) {
			scrollX = mapWidth - 240;
		}
		if (scrollY > actor[1] - 100) {
			scrollY = actor[1] - 100;
		}
		if (scrollY < actor[1] - 200 + 48) {
			scrollY = actor[1] - 200 + 48;
		}
		if (scrollY < 0) {
			scrollY = 0;
		}
		if (scrollY > mapHeight2 - 200) {
			scrollY = mapHeight2 - 200;
		}
	}

	private void startStage(boolean restore) {
		if (guard7 != CheckTable.keys[7]) {
			return;
		}
		confirmed = true;
		gameOver = false;
		mode = 1;
		maxPower = 1280;
		cameraX = 1024;
		score = 0;
		characterIndex = randomBelow(4);
		initGameMusic();
		savedState = loadGame();
		if (!restore) {
			coins = 0;
			choiceA = -1;
			choiceB = -1;
			boostIndex = -1;
			choiceD = -1;
			completedLevels = 1;
			levelIndex = 0;
			for (int i = 0; i < ammo.length; i++) {
				ammo[i] = -1;
			}
			levelData[0][1] = 0;
		}
		// A missing save, or one with savedState[1] of 1 or less, falls back to a fresh start.
		if (restore) {
			if (savedState == null) {
				startStage(false);
			} else if (savedState[1] > 1) {
				coins = savedState[0];
				choiceA = savedState[2];
				choiceB = savedState[3];
				boostIndex = savedState[4];
				choiceD = savedState[5];
				completedLevels = savedState[1];
				levelIndex = 0;
				for (int i = 0; i < ammo.length; i++) {
					// The save layout is coins at 0, completedLevels at 1, choices at 2 to 5, and
					// ammo from 6 on. That limits ammo to 12 slots within the 18 entries.
					ammo[i] = savedState[i + 6];
				}
				levelData[0][1] = 0;
			} else {
				startStage(false);
			}
		}
		switchScene(new GameScreen2(null, 20, 0));
	}

	private static void ensureImage(int index) {
		if (guard3 != CheckTable.keys[3]) {
			return;
		}
		// Images load lazily. A failed load leaves null, so it is retried on the next call, and
		// drawClipped skips it.
		if (sprites[index] == null) {
			sprites[index] = loadImageFile(index);
		}
	}

	private static Image loadImageFile(int index) {
		if (guard2 != CheckTable.keys[2]) {
			return null;
		}
		Image image = null;
		try {
			// Any load failure gives null instead of an exception.
			image = Image.createImage(new StringBuffer("/pic/").append(index).append(".png").toString());
		} catch (Exception e) {}
		if (image != null) {
			return image;
		}
		return null;
	}

	private static void releaseImages() {
		if (guard0 != CheckTable.keys[0]) {
			return;
		}
		int length;
		for (length = 0; length < sprites.length; length++) {
			sprites[length] = null;
		}
		System.gc();
	}

	private static void drawFrame(Graphics g, int x, int y, int group, int index) {
		if (guard6 != CheckTable.keys[6]) {
			return;
		}
		// Each frame takes 7 ints: image, source x, source y, width, height, and the anchor x and
		// y subtracted from the draw position.
		index *= 7;
		ensureImage(frameTable[group][index]);
		drawClipped(g, sprites[frameTable[group][index]], x - frameTable[group][index + 5],
				y - frameTable[group][index + 6], frameTable[group][index + 1], frameTable[group][index + 2],
				frameTable[group][index + 3], frameTable[group][index + 4]);
	}

	// Draws a frame of the given group, always taken from image 1.
	private static void drawCommonFrame(Graphics g, int x, int y, int group, int index) {
		if (guard0 != CheckTable.keys[0]) {
			return;
		}
		index *= 7;
		ensureImage(1);
		drawClipped(g, sprites[1], x - frameTable[group][index + 5], y - frameTable[group][index + 6],
				frameTable[group][index + 1], frameTable[group][index + 2], frameTable[group][index + 3],
				frameTable[group][index + 4]);
	}

	private static void drawPowerBar(Graphics g, int x, int y) {
		if (guard3 != CheckTable.keys[3]) {
			return;
		}
		x += 184;
		drawFrame(g, x, y, 21, maxPower <= 1280 ? 5 : 6);
		// There is one cell per 256 of maxPower, five to a row. Each cell shows 0 to 4 quarters of
		// cameraX: 600 gives 4, 4 and 1.
		for (int i = 0; 256 * i < maxPower; i++) {
			drawFrame(g, x + 8 + i % 5 * 9, y + 3 + i / 5 * 8, 21,
					Math.min(Math.max(cameraX - 256 * i, 0) * 4 / 256, 4));
		}
	}

	private static void drawClipped(Graphics g, Image image, int x, int y, int clipX, int clipY, int clipW, int clipH) {
		if (guard6 != CheckTable.keys[6]) {
			return;
		}
		if (image != null) {
			g.setClip(x, y, clipW, clipH);
			// Anchor 20 is top-left. The full-screen clip is restored afterwards so later draws
			// are not cut.
			g.drawImage(image, x - clipX, y - clipY, 20);
			g.setClip(0, 0, GameScreen.width, GameScreen.height);
		}
	}

	private static void drawClippedBelow(Graphics g, Image image, int x, int y, int clipX, int clipY, int clipW, int clipH) {
		if (guard4 != CheckTable.keys[4]) {
			return;
		}
		if (image != null) {
			// Same as drawClipped, but 80 px lower.
			g.setClip(x, y + 80, clipW, clipH);
			g.drawImage(image, x - clipX, y - clipY + 80, 20);
			g.setClip(0, 0, GameScreen.width, GameScreen.height);
		}
	}

	private static void drawNumber(Graphics g, int x, int y, int group, int value, int digits) {
		if (guard7 != CheckTable.keys[7]) {
			return;
		}
		ensureImage(frameTable[group][0]);
		// Digits are drawn right to left, zero-padded to at least digits places, so 42 with 4
		// digits shows 0042. Value 0 with 0 digits draws nothing.
		for (int i = 0; i < digits || value != 0; value /= 10) {
			i++;
			int frameIndex = value % 10 * 7;
			// Every digit advances by the width of frame 0.
			x -= frameTable[group][3];
			drawClipped(g, sprites[frameTable[group][0]], x - frameTable[group][frameIndex + 5],
					y - frameTable[group][frameIndex + 6], frameTable[group][frameIndex + 1],
					frameTable[group][frameIndex + 2], frameTable[group][frameIndex + 3], frameTable[group][frameIndex + 4]);
		}
	}
}
