import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scene switching is two-step: switchScene only queues nextScene, and renderScene makes it active
 * at the start of the next frame.
 */
public final class GameScreen2 extends GameScreen {

    public static int currentScreen;
    private static GameScreen2 nextScene;
    private static GameScreen2 activeScene;
    public GameScreen2 parent;
    public static int pendingTicks;
    public int mode2;
    public static int dirtyFlags;
    public static int inputFlags;
    /**
     * Bits 4 and 5 (mask 48) hold the difficulty index 0..3, which picks the bestScores slot; -49
     * is the complement of 48 and clears just those two bits.
     */
    public static int gameFlags;
    public static int gameFlags2;
    public int anchorX;
    public int cursorIndex2;
    public int mapWidth;
    public byte[][] tileData;
    public int col;
    public int[] playerPos;
    public int[] bullets;
    public int[][] backgroundLayers;
    public int[][] frontLayers;
    public int[][] gridX;
    public int[][] debrisSprites;
    public static int frameIndex2;
    public static int choiceB;
    public static int boostIndex;
    public static int choiceD;
    public static int[] ammo;
    public static int[][] levelData;
    public static int coins;
    public static int score;
    public static int[] bestScores;
    public static int cameraX;
    /**
     * Grows in steps of 256, so maxEnergy / 256 is the index into scoreThresholds for the next
     * raise.
     */
    public static int maxEnergy;
    public static boolean paused;
    public int[] savedState = new int[18];
    public Font fontLarge = Font.getFont(0, 0, 16);
    public Font fontSmall = Font.getFont(0, 0, 8);
    public static int movementMask;
    public static int messageTimer;
    public static int lockTimer;
    public Image bgImage;
    public static int menuIndex3;
    public Image splashImage;
    public static boolean isLoaded;
    public static String[] mainMenuItems;
    public static String[] optionLabels;
    public static String[] difficultyItems;
    public static String[] soundItems;
    public static int menuCursor;
    public static int helpScroll;
    public static int pendingAction;
    public static int armor;
    public static int frameCounter;
    public static int confirmIndex;
    public static int creditsScroll;
    public static Image upArrow;
    public static Image downArrow;
    public static int level;
    public Image tempImage = null;
    public static int baseCost;
    public static boolean confirmed;
    public static int mode;
    public static final int[] scoreThresholds;
    public static final int[][] animationSeq;
    public static final int[][] boostTable;
    public String[] messages;
    public static String[][] helpTexts;
    // Expected entries of CheckTable.values; each method returns early on a mismatch.
    public static int checkSeal0 = 37221;
    public static int checkSeal1 = 3178;
    public static int checkSeal2 = 8759;
    public static int checkSeal3 = 10079;
    public static int checkSeal4 = 11820;
    public static int checkSeal6 = 55536;

    /**
     * Keeps levelData newest-first. The top row is topped up only when its id matches and its
     * amount is nonzero; otherwise every row moves down one and the last row is dropped. With rows
     * {3,10},{1,5}: id 3, amount 4 gives {3,14},{1,5}, while id 2 gives {2,4},{3,10}. Each row
     * must be at least as long as the row above it.
     */
    private static void recordScore(int id, int amount) {
        if(CheckTable.values[4] != checkSeal4) {
            return;
        }

        if(levelData[0][1] == 0 || levelData[0][0] != id) {
            // Runs bottom-up so each row is copied before the row above overwrites it.
            for(int i = levelData.length - 2; i >= 0; --i) {
                for(int j = 0; j < levelData[i].length; ++j) {
                    levelData[i + 1][j] = levelData[i][j];
                }
            }

            levelData[0][0] = id;
            levelData[0][1] = amount;
        } else {
            levelData[0][1] += amount;
        }

        dirtyFlags |= 2;
    }

    private static void addEnergy(int amount) {
        if(CheckTable.values[4] != checkSeal4) {
            return;
        }

        // Clamps cameraX to 0..maxEnergy, so a negative amount never takes it below 0. With
        // maxEnergy 768, 700 + 256 gives 768.
        cameraX = Math.max(Math.min(cameraX + amount, maxEnergy), 0);
    }

    /**
     * While scoreThresholds has entries left, reaching the current threshold raises maxEnergy by
     * 256, at most one step per call. After that, crossing each multiple of 100000 adds 256
     * energy: 99900 + 200 = 100100 moves the quotient from 0 to 1.
     */
    private void addScore(int points) {
        if(CheckTable.values[3] != checkSeal3) {
            return;
        }

        if((gameFlags & 12713984) != 0) {
            return;
        }

        score += points;
        if(maxEnergy / 256 < scoreThresholds.length) {
            if(score >= scoreThresholds[maxEnergy / 256]) {
                maxEnergy += 256;
            }
        } else if(score / 100000 != (score - points) / 100000) {
            addEnergy(256);
        }

        // The value is 0..3, so bestScores needs four slots.
        int difficulty = (gameFlags & 48) >> 4;
        bestScores[difficulty] = Math.max(bestScores[difficulty], score);
        dirtyFlags |= 2;
    }

    /**
     * Returns false and changes nothing while playerPos[9] is 5 or playerPos[12] is nonzero. On
     * success it sets both, so later calls are rejected until playerPos[12] is back to 0.
     */
    private boolean tryStartAction(int amount, int sourceX, boolean skipModifiers, boolean boosted) {
        if(CheckTable.values[4] != checkSeal4) {
            return false;
        }

        if(this.playerPos[9] != 5 && this.playerPos[12] == 0) {
            if((gameFlags & 131072) != 0) {
                return false;
            }

            if(lockTimer != 0) {
                return false;
            }

            // playerPos[15] becomes -1 when the source is left of the player, else 1, and
            // playerPos[4] gets the opposite sign times 256. A source at the same x leaves both
            // unchanged.
            if(sourceX != this.playerPos[0]) {
                this.playerPos[15] = sourceX < this.playerPos[0] ? -1 : 1;
                this.playerPos[4] = this.playerPos[15] * -256;
            }

            this.playerPos[5] = -512;
            this.playerPos[9] = 5;
            this.playerPos[10] = 0;
            if(this.playerPos[12] == 0) {
                // Integer division rounds down at each step. Amount 30 with ammo[0] active gives
                // 15, and difficulty 0 then halves it to 7. A boosted 30 with a table value of 3
                // gives 30 * 2 / 3 = 20.
                if(!skipModifiers) {
                    if(!boosted && choiceB != -1) {
                        // animationSeq[choiceB][0] must be nonzero.
                        amount /= animationSeq[choiceB][0];
                    }

                    if(!boosted && ammo[0] != -1) {
                        amount /= 2;
                        // ammo[0] counts down uses; -1 means none left, so reaching 0 is turned
                        // into -1 and the message is shown once.
                        if(--ammo[0] == 0) {
                            ammo[0] = -1;
                            this.showText(this.messages[80]);
                            dirtyFlags |= 2;
                        }
                    }

                    if(boosted && boostIndex != -1) {
                        amount = amount * 2 / boostTable[boostIndex][0];
                    }
                }

                if((gameFlags & 48) == 0) {
                    amount /= 2;
                }

                cameraX -= amount;
                // Sets the hold counter that rejects the next call.
                this.playerPos[12] = 180;
            }

            return true;
        } else {
            return false;
        }
    }

    public static void startNewGame() {
        if(CheckTable.values[3] != checkSeal3) {
            return;
        }

        // -1 means no overlay, so the loading scene (mode2 11) runs without menu input.
        currentScreen = -1;
        switchScene(new GameScreen2(null, 11, 0));
    }

    private static void switchScene(GameScreen2 scene) {
        if(CheckTable.values[6] != checkSeal6) {
            return;
        }

        // pendingTicks is set to 1 with the queued scene; drawCurrentStage adds at most 2 of it to
        // coins per frame.
        nextScene = scene;
        pendingTicks = 1;
    }

    /**
     * When the queued scene differs from the active one, images are released, the low eight dirty
     * bits are set for a full redraw, and unloadStage loads the new scene's resources before its
     * first draw. A null scene draws nothing.
     */
    public static void renderScene(Graphics graphics) {
        if(CheckTable.values[2] != checkSeal2) {
            return;
        }

        if(activeScene != nextScene) {
            activeScene = nextScene;
            releaseImages();
            dirtyFlags |= 255;
            if(activeScene != null) {
                activeScene.unloadStage();
            }

            System.out.println(Runtime.getRuntime().freeMemory());
        }

        if(activeScene != null) {
            activeScene.drawCurrentStage(graphics);
        }

    }

    /**
     * Dispatches on mode2: 999 splash, 11 loading, 12 title, 13 intro, 0..6 quiz menu, 7..9 and 20
     * game layers.
     */
    private void drawCurrentStage(Graphics graphics) {
        if(CheckTable.values[1] != checkSeal1) {
            return;
        }

        if(this.mode2 == 999) {
            // A missing splash image is ignored and only the draw is skipped. The scene still
            // advances once menuIndex3 passes 70.
            try {
                if(this.splashImage == null) {
                    this.splashImage = Image.createImage("/pic/first.png");
                }
            } catch (Exception ignored) {
                ;
            }

            if(this.splashImage != null) {
                graphics.drawImage(this.splashImage, 0, 0, 20);
            }

            isLoaded = true;
            if(menuIndex3 > 70) {
                this.splashImage = null;
                switchScene(new GameScreen2(null, 12, 0));
                System.gc();
            }

        } else {
            // Menu input runs before drawing, so screen changes appear in the same frame.
            if(currentScreen != -1) {
                this.handleMenuInput();
            }

            // Returns before the overlay and before dirtyFlags is cleared; loadProgress has
            // already queued the next scene.
            if(this.mode2 == 11) {
                this.loadProgress();
                return;
            }

            if(this.mode2 == 12) {
                if(this.bgImage != null) {
                    this.bgImage = null;
                }

                updateTitleMusic();
                if(mode == 0) {
                    this.drawSubMenu(graphics);
                } else {
                    this.drawMainMenu(graphics);
                }

                isLoaded = false;
            } else if(this.mode2 == 13) {
                this.drawIntro(graphics);
            } else {
                updateGameMusic();
                // Any pause source opens the overlay on screen 2.
                if((inputFlags & 4194304) != 0 || GameScreen.isLeftSoftHeld() || GameScreen.pointerAction == 39 && !paused || Action.pauseRequested && !paused) {
                    paused = true;
                    setScreen(2);
                }

                // Adds at most 2 per frame, however large pendingTicks is.
                coins += Math.min(pendingTicks, 2);
                switch(this.mode2) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        this.drawQuizMenu(graphics);
                        break;
                    case 7:
                    case 8:
                    case 9:
                    case 20:
                        if(this.tempImage != null) {
                            this.tempImage = null;
                        }

                        this.drawGameLayers(graphics);
                }

                this.drawHud(graphics);
            }

            if(currentScreen != -1) {
                this.drawMenuOverlay(graphics);
            }

            // Cleared after drawing, so dirty bits set while handling input in this frame are
            // spent in the same frame.
            dirtyFlags = 0;
        }
    }

    /**
     * Draws the overlay for currentScreen. Screens 4 and 104 draw nothing. Anchor 17 is
     * HCENTER|TOP and 20 is TOP|LEFT.
     */
    private void drawMenuOverlay(Graphics graphics) {
        if(CheckTable.values[1] != checkSeal1) {
            return;
        }

        graphics.setFont(Font.getFont(0, 0, 0));
        if(currentScreen != 4 && currentScreen != 104) {
            if(currentScreen == 1) {
                drawGradientPanel(graphics, 0, 130, 240, 80);
                graphics.drawString("\u8bbe\u7f6e", 120, 140, 17);

                int i;
                for(i = 0; i < optionLabels.length; ++i) {
                    graphics.drawString(optionLabels[i], i * 85 + 35, 180, 17);
                }

                graphics.drawRect(pendingAction * 85 + 8, 180, 51, 20);
            } else if(currentScreen == 111) {
                drawGradientPanel(graphics, 30, 50, 180, 130);

                for(int i = 0; i < difficultyItems.length; ++i) {
                    graphics.drawString(difficultyItems[i], 125, i * 26 + 62, 17);
                }

                graphics.drawRect(70, armor * 26 + 62, 103, 22);
            } else if(currentScreen == 112) {
                drawGradientPanel(graphics, 0, 130, 240, 80);
                graphics.drawString("\u58f0\u97f3", 120, 140, 17);

                int i;
                for(i = 0; i < soundItems.length; ++i) {
                    graphics.drawString(soundItems[i], i * 85 + 35, 180, 17);
                }

                graphics.drawRect(menuCursor * 85 + 10, 180, 50, 20);
            } else if(currentScreen == 110) {
                drawGradientPanel(graphics, 0, 50, 240, 180);
                graphics.setFont(this.fontLarge);
                graphics.drawString("\u5173\u4e8e", 125, 52, 17);
                graphics.drawString("\u8fd4\u56de", 218, 205, 17);
                graphics.setFont(this.fontSmall);

                for(int i = 0; i < helpTexts[1].length; ++i) {
                    graphics.drawString(helpTexts[1][i], 7, i * 16 + 77, 20);
                }
            } else if(currentScreen == 113) {
                drawGradientPanel(graphics, 0, 50, 240, 227);
                if(upArrow == null) {
                    try {
                        upArrow = Image.createImage("/pic/uparrow.png");
                    } catch (Exception ignored) {
                        ;
                    }
                }

                if(downArrow == null) {
                    try {
                        downArrow = Image.createImage("/pic/downarrow.png");
                    } catch (Exception ignored) {
                        ;
                    }
                }

                graphics.setFont(this.fontLarge);
                graphics.drawString("\u5e2e\u52a9", 120, 50, 17);
                graphics.drawString("\u8fd4\u56de", 218, 254, 17);
                if(helpScroll + 10 > helpTexts[0].length) {
                    helpScroll = helpTexts[0].length - 10;
                }

                if(helpScroll < 0) {
                    helpScroll = 0;
                }

                if(upArrow != null && helpScroll != 0) {
                    graphics.drawImage(upArrow, 110, 75, 20);
                }

                if(downArrow != null && helpScroll < helpTexts[0].length - 10) {
                    graphics.drawImage(downArrow, 110, 257, 20);
                }

                graphics.setFont(this.fontSmall);

                // Stops at the last line when fewer than 10 remain.
                for(int i = 0; i < 10; ++i) {
                    if(helpScroll + i > helpTexts[0].length - 1) {
                        return;
                    }

                    graphics.drawString(helpTexts[0][helpScroll + i], 7, i * 16 + 89, 20);
                }
            } else if(currentScreen == 2) {
                drawGradientPanel(graphics, 30, 50, 180, 150);

                // Always draws exactly five entries, so mainMenuItems needs at least five;
                // frameCounter 0..4 picks the highlight.
                for(int i = 0; i < 5; ++i) {
                    graphics.drawString(mainMenuItems[i], 125, i * 26 + 62, 17);
                }

                graphics.drawRect(70, frameCounter * 26 + 62, 103, 22);
            } else if(currentScreen == 105) {
                drawGradientPanel(graphics, 0, 80, 240, 80);
                graphics.drawString("\u58f0\u97f3", 117, 90, 17);

                int i;
                for(i = 0; i < soundItems.length; ++i) {
                    graphics.drawString(soundItems[i], i * 85 + 35, 130, 17);
                }

                graphics.drawRect(menuCursor * 85 + 17, 130, 33, 20);
            } else if(currentScreen == 106) {
                drawGradientPanel(graphics, 0, 50, 240, 227);
                if(upArrow == null) {
                    try {
                        upArrow = Image.createImage("/pic/uparrow.png");
                    } catch (Exception ignored) {
                        ;
                    }
                }

                if(downArrow == null) {
                    try {
                        downArrow = Image.createImage("/pic/downarrow.png");
                    } catch (Exception ignored) {
                        ;
                    }
                }

                graphics.setFont(this.fontLarge);
                graphics.drawString("\u5e2e\u52a9", 120, 50, 17);
                graphics.drawString("\u8fd4\u56de", 218, 254, 17);
                if(creditsScroll + 10 > helpTexts[0].length) {
                    creditsScroll = helpTexts[0].length - 10;
                }

                if(creditsScroll < 0) {
                    creditsScroll = 0;
                }

                if(upArrow != null && creditsScroll != 0) {
                    graphics.drawImage(upArrow, 110, 75, 20);
                }

                if(downArrow != null && creditsScroll < helpTexts[0].length - 10) {
                    graphics.drawImage(downArrow, 110, 257, 20);
                }

                graphics.setFont(this.fontSmall);

                for(int i = 0; i < 10; ++i) {
                    if(creditsScroll + i > helpTexts[0].length - 1) {
                        return;
                    }

                    graphics.drawString(helpTexts[0][creditsScroll + i], 7, i * 16 + 89, 20);
                }
            } else if(currentScreen == 107) {
                drawGradientPanel(graphics, 0, 50, 240, 180);
                graphics.setFont(this.fontLarge);
                graphics.drawString("\u5173\u4e8e", 125, 52, 17);
                graphics.drawString("\u8fd4\u56de", 218, 205, 17);
                graphics.setFont(this.fontSmall);

                for(int i = 0; i < helpTexts[1].length; ++i) {
                    graphics.drawString(helpTexts[1][i], 7, i * 16 + 77, 20);
                }
            } else if(currentScreen == 100) {
                int i = 0;
                drawGradientPanel(graphics, 0, 80, 240, 80);
                graphics.drawString("\u8fd4\u56de\u4e3b\u83dc\u5355", 115, 97, 17);
                graphics.drawString("\u662f", 35, 130, 17);
                graphics.drawString("\u5426", 185, 130, 17);
                // Index 0 puts the 30-wide box at 20..50 and index 1 at 170..200, centred under
                // the labels at 35 and 185.
                graphics.drawRect(confirmIndex * 150 + 20, 130, 30, 20);
            }
        }

    }

    /**
     * Screen blocks are separate ifs, not else-if, so a screen set by one block can be acted on by
     * a later block in the same call. Keyboard and pointer codes are both checked in every block.
     */
    private void handleMenuInput() {
        if(CheckTable.values[3] != checkSeal3) {
            return;
        }

        if(currentScreen == 1) {
            if(GameScreen.isLeftHeld() && pendingAction > 0) {
                --pendingAction;
            }

            if(GameScreen.isRightHeld() && pendingAction < 2) {
                ++pendingAction;
            }

            switch(pendingAction) {
                case 0:
                    if(GameScreen.isFireHeld()) {
                        // setScreen(-1) first also clears paused, then the second call opens the
                        // sub-screen.
                        setScreen(-1);
                        setScreen(111);
                    }
                    break;
                case 1:
                    if(GameScreen.isFireHeld()) {
                        setScreen(-1);
                        setScreen(112);
                    }
                    break;
                case 2:
                    if(GameScreen.isFireHeld()) {
                        setScreen(-1);
                    }
            }

            switch(GameScreen.pointerAction) {
                case 500:
                    setScreen(111);
                    break;
                case 501:
                    setScreen(112);
                    break;
                case 502:
                    setScreen(-1);
            }

            GameScreen.clearKeys();
        }

        // armor is the cursor here: rows 0..2 pick a difficulty and row 3 goes back to screen 1.
        if(currentScreen == 111) {
            if(GameScreen.isUpHeld() && armor > 0) {
                --armor;
            }

            if(GameScreen.isDownHeld() && armor < 3) {
                ++armor;
            }

            if(GameScreen.isFireHeld() && armor < 3) {
                // Writes the row into bits 4..5: row 2 stores 32.
                gameFlags = gameFlags & -49 | armor << 4;
                setScreen(-1);
            }

            if(GameScreen.isFireHeld() && armor == 3) {
                // Each test is true only when bits 4..5 already hold that value, so going back
                // puts the cursor on the stored difficulty.
                if(gameFlags == (gameFlags & -49)) {
                    armor = 0;
                }

                if(gameFlags == (gameFlags & -49 | 16)) {
                    armor = 1;
                }

                if(gameFlags == (gameFlags & -49 | 32)) {
                    armor = 2;
                }

                setScreen(1);
            }

            switch(GameScreen.pointerAction) {
                case 503:
                    gameFlags &= -49;
                    armor = 0;
                    setScreen(-1);
                    break;
                case 504:
                    gameFlags = gameFlags & -49 | 16;
                    armor = 1;
                    setScreen(-1);
                    break;
                case 505:
                    gameFlags = gameFlags & -49 | 32;
                    armor = 2;
                    setScreen(-1);
                    break;
                case 5555:
                    if(gameFlags == (gameFlags & -49)) {
                        armor = 0;
                    }

                    if(gameFlags == (gameFlags & -49 | 16)) {
                        armor = 1;
                    }

                    if(gameFlags == (gameFlags & -49 | 32)) {
                        armor = 2;
                    }

                    setScreen(1);
            }
        }

        if(currentScreen == 112) {
            if(GameScreen.isLeftHeld() && menuCursor > 0) {
                --menuCursor;
            }

            if(GameScreen.isRightHeld() && menuCursor < 2) {
                ++menuCursor;
            }

            switch(menuCursor) {
                // Cursor 0 stores level 1 and cursor 1 stores level 0. The back paths reverse this
                // when they reset the cursor.
                case 0:
                    if(GameScreen.isFireHeld()) {
                        menuCursor = 0;
                        level = 1;
                        setScreen(-1);
                    }
                    break;
                case 1:
                    if(GameScreen.isFireHeld()) {
                        menuCursor = 1;
                        level = 0;
                        setScreen(-1);
                    }
                    break;
                case 2:
                    if(GameScreen.isFireHeld() && level == 0) {
                        menuCursor = 1;
                    }

                    if(level == 1) {
                        menuCursor = 0;
                    }

                    setScreen(1);
            }

            switch(GameScreen.pointerAction) {
                case 506:
                    menuCursor = 0;
                    level = 1;
                    setScreen(-1);
                    break;
                case 507:
                    menuCursor = 1;
                    level = 0;
                    setScreen(-1);
                    break;
                case 508:
                    setScreen(-1);
                    if(level == 0) {
                        menuCursor = 1;
                    }

                    if(level == 1) {
                        menuCursor = 0;
                    }

                    setScreen(1);
            }

            GameScreen.clearKeys();
        }

        if(currentScreen == 110 && (GameScreen.isFireHeld() || GameScreen.pointerAction == 512)) {
            setScreen(-1);
        }

        if(currentScreen == 113) {
            if(GameScreen.isUpHeld()) {
                // No bounds here; drawMenuOverlay clamps helpScroll before drawing.
                --helpScroll;
            }

            if(GameScreen.isDownHeld()) {
                ++helpScroll;
            }

            if(GameScreen.isFireHeld() || GameScreen.pointerAction == 511) {
                helpScroll = 0;
                setScreen(-1);
            }

            switch(GameScreen.pointerAction) {
                case 509:
                    --helpScroll;
                    break;
                case 510:
                    ++helpScroll;
            }
        }

        // Pause menu rows: 0 resumes, 1 opens 105, 2 opens 106, 3 opens 107, 4 opens the confirm
        // screen 100.
        if(currentScreen == 2) {
            if(GameScreen.isUpHeld() && frameCounter > 0) {
                --frameCounter;
            }

            if(GameScreen.isDownHeld() && frameCounter < 4) {
                ++frameCounter;
            }

            if(frameCounter == 0 && GameScreen.isFireHeld()) {
                paused = false;
                setScreen(-1);
            }

            if(frameCounter == 1 && GameScreen.isFireHeld()) {
                setScreen(105);
            }

            if(frameCounter == 4 && GameScreen.isFireHeld()) {
                setScreen(100);
            }

            if(frameCounter == 2 && GameScreen.isFireHeld()) {
                setScreen(106);
            }

            if(frameCounter == 3 && GameScreen.isFireHeld()) {
                setScreen(107);
            }

            switch(GameScreen.pointerAction) {
                case 600:
                    paused = false;
                    setScreen(-1);
                    break;
                case 601:
                    setScreen(105);
                    break;
                case 602:
                    setScreen(106);
                    break;
                case 603:
                    setScreen(107);
                    break;
                case 604:
                    setScreen(100);
            }

            clearKeys();
        }

        if(currentScreen == 105) {
            if(GameScreen.isLeftHeld() && menuCursor > 0) {
                --menuCursor;
            }

            if(GameScreen.isRightHeld() && menuCursor < 2) {
                ++menuCursor;
            }

            if(GameScreen.isFireHeld() && menuCursor == 0) {
                level = 1;
                setScreen(-1);
            } else if(GameScreen.isFireHeld() && menuCursor == 1) {
                level = 0;
                setScreen(-1);
            } else if(GameScreen.isFireHeld() && menuCursor == 2) {
                if(level == 1) {
                    menuCursor = 0;
                }

                if(level == 0) {
                    menuCursor = 1;
                }

                setScreen(2);
            }

            switch(GameScreen.pointerAction) {
                case 605:
                    level = 1;
                    menuCursor = 0;
                    setScreen(-1);
                    break;
                case 606:
                    level = 0;
                    menuCursor = 1;
                    setScreen(-1);
                    break;
                case 607:
                    if(level == 1) {
                        menuCursor = 0;
                    }

                    if(level == 0) {
                        menuCursor = 1;
                    }

                    setScreen(2);
            }
        }

        if(currentScreen == 100) {
            if(GameScreen.isLeftHeld() && confirmIndex == 1) {
                --confirmIndex;
            }

            if(GameScreen.isRightHeld() && confirmIndex == 0) {
                ++confirmIndex;
            }

            // Saves before queuing the title scene (mode2 12), then releases game music and clears
            // paused and confirmed.
            if(GameScreen.isFireHeld() && confirmIndex == 0 || GameScreen.pointerAction == 612) {
                saveBestScore(false);
                saveGame(false);
                setScreen(-1);
                switchScene(new GameScreen2(null, 12, 0));
                releaseGameMusic();
                paused = false;
                confirmed = false;
            }

            if(GameScreen.isFireHeld() && confirmIndex == 1 || GameScreen.pointerAction == 613) {
                setScreen(2);
            }
        }

        if(currentScreen == 106) {
            if(GameScreen.isUpHeld() || GameScreen.pointerAction == 608) {
                --creditsScroll;
            }

            if(GameScreen.isDownHeld() || GameScreen.pointerAction == 609) {
                ++creditsScroll;
            }

            if(GameScreen.isFireHeld() || GameScreen.pointerAction == 610) {
                creditsScroll = 0;
                setScreen(2);
            }
        }

        if(currentScreen == 107 && (GameScreen.isFireHeld() || GameScreen.pointerAction == 611)) {
            setScreen(2);
        }

        // Closes any overlay and unpauses, whichever screen is showing.
        if((inputFlags & 4194304) != 0 || GameScreen.isRightSoftHeld() || GameScreen.pointerAction == 60 || GameScreen.pointerAction == 1234) {
            paused = false;
            setScreen(-1);
            System.gc();
        }

        // Zeroes the input state after the overlay has used it; this runs only while an overlay is
        // open.
        GameScreen.clearKeys();
        inputFlags = 0;
        movementMask = 0;
        pendingTicks = 0;
    }

    /**
     * -1 also clears paused; any change marks the dirty bits for a redraw.
     */
    private static void setScreen(int screen) {
        if(CheckTable.values[0] != checkSeal0) {
            return;
        }

        switch(screen) {
            case -1:
                paused = false;
                break;
            default:
                break;
        }

        currentScreen = screen;
        dirtyFlags |= 262399;
    }

    /**
     * Called on the scene being activated: quiz modes reset messageTimer, game modes load tile
     * images plus images 5 and 6, and the title starts its music and tiles. mode2 values not
     * listed only get the dirty bits.
     */
    private void unloadStage() {
        if(CheckTable.values[4] != checkSeal4) {
            return;
        }

        dirtyFlags |= 393216;
        switch(this.mode2) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
                messageTimer = 0;
                break;
            case 7:
            case 8:
            case 9:
            case 20:
                this.buildTileLayout();
                ensureImage(5);
                ensureImage(6);
                System.gc();
                break;
            case 12:
                initTitleMusic();
                this.buildTileLayout();
                System.gc();
                break;
            default:
                break;
        }

        System.gc();
    }

    private void loadProgress() {
        if(CheckTable.values[1] != checkSeal1) {
            return;
        }

        // Cleared first, so without a save the difficulty bits stay 0.
        gameFlags = 0;
        baseCost = loadBestScore();
        // The save is read by index: 12 level, 13 mode, 14 armor, 15 menuCursor, 16 gameFlags. A
        // null result keeps the other statics as they were.
        this.savedState = loadGame();
        if(this.savedState != null) {
            level = this.savedState[12];
            mode = this.savedState[13];
            armor = this.savedState[14];
            menuCursor = this.savedState[15];
            gameFlags = this.savedState[16];
        }

        switchScene(new GameScreen2(null, 999, 0));
    }

    /**
     * Only odd rows of tileData are read, and each entry requests image 60 plus its value: 3 loads
     * image 63.
     */
    private void buildTileLayout() {
        if(CheckTable.values[0] != checkSeal0) {
            return;
        }

        for(int i = 1; i < this.tileData.length; i += 2) {
            for(int j = 0; j < this.tileData[i].length; ++j) {
                ensureImage(60 + this.tileData[i][j]);
            }
        }

    }
}
