import javax.microedition.lcdui.Graphics;

/**
 * Game screen: layer drawing, the option dialog and tile collision.
 */
public final class GameScreen2 extends GameScreen {
    public GameScreen2 parent;
    public static int pendingTicks;
    public int mode2;
    public static int dirtyFlags;
    public static int inputFlags;
    public static int auxState;
    public static int hiScore;
    public int mapRows;
    public int cursorIndex;
    public int mapWidth;
    public int mapHeight2;
    public int itemIndex;
    public byte[] collision;
    public int[][] entities;
    public int cursorIndex2;
    public int[] playerPos;
    public int[] bullets;
    public int[][] backgroundLayers;
    public int[][] frontLayers;
    public int[][] effectSprites;
    public int[][] gridX;
    public int[][] debrisSprites;
    public int[][] decorLayers;
    public static int coins;
    public static int choiceA;
    public static int choiceB;
    public static int boostIndex;
    public static int choiceD;
    public static int[] ammo;
    public static int levelIndex;
    public static int characterIndex;
    public int currentObjectIndex;
    public int menuIndex = 0;
    public static int cameraX;
    public static int cameraLimit;
    public static int messageTimer;
    public static String messageText;
    public static int messageY;
    public static int lineTotal;
    public int scrollX;
    public int scrollY;
    public int elapsed;
    public static final int[] offerCosts;
    public static boolean quizActive;
    public static boolean offerActive;
    public static boolean showAbout;
    public static boolean choiceActive;
    public static boolean rewardActive;
    public static boolean inShop;
    public static final int[][] iconTable;
    public static final int[][] monsterStats;
    public static final int[] levelCosts;
    public String[] messages;

    /** Integrity digests over the routines. */
    public static int checkSeal0 = 37221;
    public static int checkSeal1 = 3178;
    public static int checkSeal3 = 10079;
    public static int checkSeal4 = 11820;
    public static int checkSeal7 = 656;

    private void drawGameLayers(Graphics g) {
        // A mismatched seal skips the whole frame, including the pending ticks.
        if (checkSeal4 != CheckTable.values[4]) return;
        // This is the scroll before the pending ticks; drawMapLayers receives it together with the
        // scroll after them.
        final int px = scrollX, py = scrollY;
        while (pendingTicks > 0) {
            updateScene();
            // Input is cleared after each tick, so a single press acts once even when several
            // ticks are pending.
            inputFlags = 0;
            GameScreen.clearKeys();
            --pendingTicks;
        }
        // World layers draw in map coordinates until the translate back; the HUD must come after
        // that.
        g.translate(0 - scrollX, 0 - scrollY);
        drawMapLayers(g, scrollX, scrollY, px, py, 240, 200);
        // playerPos[8] picks which overlay drawEntity renders: 0 body, 1 + choiceA, 6 + choiceB,
        // 11 boost, 12 + choiceD. It is reset here because the last overlay drawn leaves its value
        // behind.
        this.playerPos[8] = 0;

        for (int i = 0; i < backgroundLayers.length; ++i) {
            drawObject(g, backgroundLayers[i]);
        }

        // With playerPos[9] at 5 or more the boost overlay is drawn before the body. Below 5 it is
        // drawn last among the overlays.
        if (boostIndex != -1) {
            if (this.playerPos[9] >= 5) {
                this.playerPos[8] = 11; // boost effect is behind player
                drawEntity(g, this.playerPos, true, false, false);
                playerPos[8] = 0;
            }
        }

        drawEntity(g, playerPos, true, false, false);

        // The choiceA overlay is hidden while bullets is set.
        if (choiceA != -1) {
            if (bullets == null) {
                this.playerPos[8] = 1 + choiceA;
                drawEntity(g, this.playerPos, true, false, false);
            }
        }

        if (choiceB != -1) {
            this.playerPos[8] = 6 + choiceB;
            drawEntity(g, this.playerPos, true, false, false);
        }

        if (choiceD != -1) {
            this.playerPos[8] = 12 + choiceD;
            drawEntity(g, this.playerPos, true, false, false);
        }

        if (boostIndex != -1) {
            if (this.playerPos[9] < 5) {
                this.playerPos[8] = 11;
                drawEntity(g, this.playerPos, true, false, false);
            }
        }

        // Later layers cover earlier ones: bullets, then gridX, effects, decor, front layers and
        // debris.
        drawObject(g, bullets);

        for (int i = 0; i < gridX.length; ++i) {
            drawObject(g, gridX[i]);
        }

        for (int i = 0; i < effectSprites.length; ++i) {
            drawObject(g, effectSprites[i]);
        }

        for (int i = 0; i < decorLayers.length; ++i) {
            drawObject(g, decorLayers[i]);
        }

        for (int i = 0; i < frontLayers.length; ++i) {
            drawObject(g, frontLayers[i]);
        }

        for (int i = 0; i < this.debrisSprites.length; ++i) {
            drawObject(g, this.debrisSprites[i]);
        }

        g.translate(0 + scrollX, 0 + scrollY);

        drawPowerBar(g, 0, 0);
        drawTransition(g);

        if (messageTimer > 0) {
            drawTextBox(g, 0, 0, lineTotal, messageText, messageY, false, true);
        }
    }

    /**
     * Runs one frame of the option dialog. mode2 picks the kind: 0 shop text, 1 offer, 2 reward, 3
     * to 6 upgrade choice. menuIndex is the stage: 0 intro, 1 picking, 2 bought, 3 middle slot
     * taken, 4 not enough coins, -1 closing. The shop instead steps through text lines and uses 11
     * for a two-way pick.
     */
    private void drawQuizMenu(Graphics g) {
        if (checkSeal1 != CheckTable.values[1]) return;
        quizActive = true;
        boolean isCoin = true;
        int dialogW = 1;
        // There are three slots, left, middle and right. Only slots 0 and 2 ever get a price, so
        // cost[1] stays 0 and the middle slot is always affordable.
        final int[] cost = new int[3];
        final int[] iconA = {-1, -1, -1};
        String text2 = null;

        // Keeps the box redrawn every frame while the cursor can move.
        if (mode2 != 0 && menuIndex == 1) {
            dirtyFlags |= 1; // redraw the box
        }

        /* Pick the dialog text and the option icons */
        switch (mode2) {
            case 3:
            case 4:
            case 5:
            case 6:
                choiceActive = true;
                iconA[1] = 0;

                switch (mode2) {
                    case 3:
                        for (int i = 0; i < 2; ++i) {
                            // i << 1 fills slots 0 and 2 from the two entries in the monster's
                            // row.
                            iconA[i << 1] = monsterStats[itemIndex][i];
                            if (iconA[i << 1] == 8 && ammo[4] != -1) {
                                iconA[i << 1] = 10;
                            }
                            if (iconA[i << 1] == 13) {
                                iconA[i << 1] =
                                        (choiceB + 1 <= 4) ? 13 + choiceB + 1 : 5;
                            }
                        }
                        break;

                    case 4:
                        // Offers the next two tiers. With boostIndex -1 the slots show icons 18
                        // and 19; once the tier passes 3 the slot falls back to icon 6. Buying
                        // icon 18..21 sets boostIndex to icon - 18, so the offer advances.
                        iconA[0] = ((boostIndex + 1 <= 3) ? 18 + boostIndex + 1 : 6);
                        iconA[2] = ((boostIndex + 2 <= 3) ? 18 + boostIndex + 2 : 6);
                        break;

                    case 5:
                        // Same pattern for choiceB (icons 13..17, fallback 5) and, below, choiceD
                        // (icons 22..25, fallback 7).
                        iconA[0] = ((choiceB + 1 <= 4) ? 13 + choiceB + 1 : 5);
                        iconA[2] = ((choiceB + 2 <= 4) ? 13 + choiceB + 2 : 5);
                        break;

                    case 6:
                        iconA[0] = ((choiceD + 1 <= 3) ? 22 + choiceD + 1 : 7);
                        iconA[2] = ((choiceD + 2 <= 3) ? 22 + choiceD + 2 : 7);
                        break;
                }

                for (int i = 0; i < 3; i += 2) {
                    // A price comes from column 0 of iconTable. An empty slot costs 0, which the
                    // draw step skips.
                    cost[i] = ((iconA[i] == -1) ? 0 : iconTable[iconA[i]][0]);
                }

                switch (menuIndex) {
                    case 0:
                        text2 = messages[110];
                        break;

                    case 2:
                        text2 = messages[111];
                        break;

                    case 3:
                        // The line depends on the counter in slot 9 of the parent's current
                        // entity. Purchases below raise that counter while parent.mode2 is 20.
                        if (parent.mode2 == 20)
                        {
                            if (parent.entities[parent.currentObjectIndex][9] >= 2) {
                                text2 = messages[113];
                            } else {
                                text2 = messages[112];
                            }
                        } else {
                            text2 = messages[112];
                        }
                        break;

                    case 4:
                        text2 = messages[114];
                        break;
                }

                break;

            case 2:
                rewardActive = true;
                dialogW = 3;
                iconA[0] = 1;
                iconA[2] = 0;

                // Clamped so that levels past the end of levelCosts reuse the last price.
                cost[0] = levelCosts[Math.min(levelIndex,
                        levelCosts.length - 1)];

                switch (menuIndex) {
                    case 0:
                        // When cameraX already equals cameraLimit the reward is refused, whatever
                        // the coins.
                        if (cameraX == cameraLimit) {
                            text2 = messages[123];
                        } else {
                            if (coins >= cost[0]) {
                                text2 = messages[120];
                            } else {
                                text2 = messages[121];
                            }
                        }
                        break;

                    case 3:
                        text2 = messages[122];
                        break;
                }
                break;

            case 0:
                inShop = true;
                switch (itemIndex) {
                    case 0:
                        dialogW = 0;
                        isCoin = true;
                        break;

                    case 1:
                        dialogW = 4;
                        isCoin = true;
                        break;

                    case 2:
                        dialogW = 2;
                        // Items 2 to 5 are offered only when ammo[5] holds their matching value.
                        // Otherwise one line is shown and the first press closes the dialog.
                        isCoin = (ammo[5] == 5);
                        break;

                    case 3:
                        dialogW = 4;
                        isCoin = (ammo[5] == 6);
                        break;

                    case 4:
                        dialogW = 0;
                        isCoin = (ammo[5] == 7);
                        break;

                    case 5:
                        dialogW = 4;
                        isCoin = (ammo[5] == 8);
                        break;

                    case 6:
                        dialogW = 2;
                        isCoin = true;
                        break;
                }

                if (menuIndex == -1) {
                } else {
                    if (isCoin == false) {
                        text2 = messages[290];
                    } else {
                        if (menuIndex < 10) {
                            // Each shop item owns a block of 10 lines starting at 300 + itemIndex
                            // * 10.
                            text2 = messages[300 + itemIndex * 10 + menuIndex];
                        }
                    }
                }
                break;

            case 1:
                offerActive = true;
                dialogW = 5;
                iconA[1] = 0;
                iconA[0] = 2;
                iconA[2] = 3;

                cost[0] = offerCosts[itemIndex];

                cost[2] = iconTable[iconA[2]][0];

                switch (menuIndex) {
                    case 0:
                        if (coins < cost[0] && coins < cost[2]) {
                            text2 = messages[101];
                        } else {
                            text2 = messages[100];
                        }
                        break;

                    case 2:
                        text2 = messages[200 + itemIndex * 2 + cursorIndex2 / 2];
                        // The "QUIZ" placeholder is replaced by a line chosen by characterIndex.
                        if (text2.equals("QUIZ")) {
                            text2 = messages[242 + characterIndex];
                        }
                        break;


                    case 3:
                        if (parent.mode2 == 20) {
                            if (parent.entities[parent.currentObjectIndex][9] >= 2) {
                                text2 = messages[103];
                            } else {
                                text2 = messages[102];
                            }
                        } else {
                            text2 = messages[102];
                        }
                        break;

                    case 4:
                        text2 = messages[101];
                        break;
                }
                break;
        }

        // Advance the text reveal and handle input
        while (pendingTicks > 0) {
            ++elapsed;

            // While closing, the dialog flags are cleared on every tick. Control returns to parent
            // only when elapsed hits exactly 30.
            if (menuIndex == -1) {
                quizActive = choiceActive = offerActive = showAbout = inShop = false;
                if (elapsed == 30) {
                    switchScene(parent);
                }
            }

            if (mode2 == 0) {
                if (text2 != null && isCoin) {
                    // The 0x200000 key skips to the last line before the first null in the item's
                    // block and shows it fully. The key is consumed so the stage logic below does
                    // not also advance.
                    if ((inputFlags & 0x200000) != 0) {
                        int k = 0;
                        while (k < 10 && messages[300 + itemIndex * 10 + k] != null) {
                            k++;
                        }
                        if (elapsed < text2.length() * 3 || menuIndex < k - 1) {
                            menuIndex = k - 1;
                            text2 = messages[300 + itemIndex * 10 + menuIndex];
                            elapsed = text2.length() * 3;
                            inputFlags &= ~0x200000; // consume the key
                        }
                    }
                }
            }

            // Text reveals one character per 3 ticks, so a 20-character line takes 60. A confirm
            // press during the reveal only completes it and is consumed, so this step must run
            // before the stage switch.
            if (text2 != null && elapsed < text2.length() * 3) {
                if ((inputFlags & 0x300020) != 0) {
                    elapsed = text2.length() * 3;
                    inputFlags &= ~0x300020;
                }
            }

            switch (mode2) {
                case 0:
                    if (menuIndex == -1) {

                    } else if (menuIndex == 11) {
                        if (((inputFlags & 0x10092) != 0) && cursorIndex2 > 0) // Left
                        {
                            cursorIndex2--;
                        }

                        if (((inputFlags & 0x40248) != 0) && cursorIndex2 < 1) // Right
                        {
                            cursorIndex2++;
                        }
                        dirtyFlags |= 1;

                        if ((inputFlags & 0x300020) != 0 || GameScreen.isFireHeld() ||
                                GameScreen.pointerAction == 0x15) {
                            menuIndex = -1;
                            elapsed = 0;
                            dirtyFlags |= 2;
                            setFlag(5, (cursorIndex2 == 0) ? 9 : 10);
                        }
                    } else {
                        if ((inputFlags & 0x300020) != 0 || GameScreen.isFireHeld()
                                || GameScreen.pointerAction == 0x15) {
                            elapsed = 0;
                            // Advances one line. The block ends at 10 lines or at an empty string,
                            // and then the item's effect is applied.
                            ++menuIndex;

                            if (!isCoin) {
                                menuIndex = -1;
                                dirtyFlags |= 1 | (1 << 18);
                            } else {
                                if (menuIndex == 10 || messages[300 + itemIndex * 10 + menuIndex].equals("")) {
                                    dirtyFlags |= 1 | (1 << 18);
                                    if (itemIndex == 5) {
                                        // Item 5 ends in a two-way pick that sets flag 5 to 9 or
                                        // 10.
                                        menuIndex = 11;
                                    } else {
                                        menuIndex = -1;

                                        switch (itemIndex) {
                                            case 0:
                                                setFlag(4, 1);
                                                // Item 0 also grants the first choiceA tier if none
                                                // is held.
                                                if (choiceA == -1) {
                                                    choiceA = 0;
                                                }
                                                break;

                                            case 1:
                                                setFlag(5, 5);
                                                break;

                                            case 2:
                                                setFlag(5, 6);
                                                break;

                                            case 3:
                                                setFlag(5, 7);
                                                break;

                                            case 4:
                                                setFlag(5, 8);
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    break;

                case 1:
                    switch (menuIndex) {
                        case 0:
                            // If neither priced slot is affordable, confirming closes the dialog
                            // instead of opening the pick.
                            if (coins < cost[0] && coins < cost[2]) {
                                // Not enough coins for any option
                                if ((inputFlags & 0x300020) != 0 ||
                                        GameScreen.isFireHeld() || GameScreen.pointerAction == 0x19) {
                                    menuIndex = -1;
                                    elapsed = 0;
                                    dirtyFlags |= 1 | (1 << 18);
                                }
                            } else {
                                // Proceed to next menu
                                if ((inputFlags & 0x300020) != 0 ||
                                        GameScreen.isFireHeld() || GameScreen.pointerAction == 0x19) {
                                    elapsed = 0;
                                    menuIndex = 1;
                                    cursorIndex2 = 1;
                                    dirtyFlags |= 1 | (1 << 18);
                                }
                            }
                            break;

                        case 1:
                            if (GameScreen.isLeftHeld() && cursorIndex2 > 0) {
                                elapsed = 0;
                                --cursorIndex2;
                            }

                            if (GameScreen.isRightHeld() && cursorIndex2 < 2) {
                                elapsed = 0;
                                ++cursorIndex2;
                            }

                            if ((inputFlags & 0x300020) != 0 ||
                                    GameScreen.isFireHeld() || GameScreen.pointerAction == 0x16 ||
                                    GameScreen.pointerAction == 0x17 || GameScreen.pointerAction == 0x18) {
                                // A pointer tap on a slot overrides the keyboard cursor before the
                                // price check.
                                switch (GameScreen.pointerAction) {
                                    case 0x16:
                                        cursorIndex2 = 0;
                                        break;

                                    case 0x17:
                                        cursorIndex2 = 1;
                                        break;

                                    case 0x18:
                                        cursorIndex2 = 2;
                                        break;
                                }

                                elapsed = 0;
                                dirtyFlags |= 1 | (1 << 18);

                                // Coins are charged before moving on. The free middle slot (icon
                                // 0) leads to stage 3 and a priced slot to stage 2.
                                if (coins < cost[cursorIndex2]) {
                                    menuIndex = 4;
                                } else {
                                    addToAccumulator(-cost[cursorIndex2]);
                                    menuIndex = (iconA[cursorIndex2] == 0) ? 3 : 2;
                                }
                            }
                            break;


                        case 2:
                            if ((inputFlags & 0x300020) != 0 ||
                                    GameScreen.isFireHeld() || GameScreen.pointerAction == 0x19) {
                                // Slot 0 gives 0x100 energy; the other priced slot gives 0x80.
                                addEnergy((cursorIndex2 == 0) ? 0x100 : 0x80);
                                if (parent.mode2 == 20) {
                                    parent.entities[parent.currentObjectIndex][9]++;
                                }
                                menuIndex = -1;
                                elapsed = 0;
                                dirtyFlags |= 1 | (1 << 18);
                            }

                            break;

                        case 3:
                            if ((inputFlags & 0x300020) != 0 || GameScreen.isFireHeld() ||
                                    GameScreen.pointerAction == 0x19) {
                                menuIndex = -1;
                                elapsed = 0;
                                dirtyFlags |= 1 | (1 << 18);
                            }

                            break;

                        case 4:
                            if ((inputFlags & 0x300020) != 0 ||
                                    GameScreen.isFireHeld() || GameScreen.pointerAction == 0x19) {
                                // Not having enough coins returns to the pick rather than closing.
                                menuIndex = 1;
                                elapsed = 0;
                                dirtyFlags |= 1 | (1 << 18);
                            }
                            break;
                    }

                    break;

                case 2:
                    switch (menuIndex) {
                        case 0:
                            if (coins < cost[0] || cameraX == cameraLimit) {
                                if ((inputFlags & 0x300020) != 0 ||
                                        GameScreen.isFireHeld() || GameScreen.pointerAction == 0x32) {
                                    menuIndex = -1;
                                    elapsed = 0;
                                    dirtyFlags |= 1 | (1 << 18);
                                }
                            } else {
                                if ((inputFlags & 0x300020) != 0 ||
                                        GameScreen.isFireHeld() || GameScreen.pointerAction == 0x32) {
                                    elapsed = 0;
                                    menuIndex = 1;
                                    cursorIndex2 = 0;
                                    dirtyFlags |= 1 | (1 << 18);
                                }
                            }
                            break;

                        case 1:
                            if (((inputFlags & 0x10092) != 0 ||
                                    GameScreen.isLeftHeld()) && cursorIndex2 > 0) {
                                elapsed = 0;
                                // Reward mode has no middle slot, so the cursor jumps between 0
                                // and 2.
                                cursorIndex2 -= 2;
                            }

                            if (((inputFlags & 0x40248) != 0 ||
                                    GameScreen.isRightHeld()) && cursorIndex2 < 2) {
                                elapsed = 0;
                                cursorIndex2 += 2;
                            }

                            if ((inputFlags & 0x300020) != 0 || GameScreen.isFireHeld()
                                    || GameScreen.pointerAction == 0x33 || GameScreen.pointerAction == 0x34) {
                                // Confirming an unaffordable slot does nothing here, because
                                // reward mode has no stage 4.
                                if (coins >= cost[cursorIndex2]) {
                                    if (GameScreen.pointerAction == 0x33) {
                                        cursorIndex2 = 0;
                                    }
                                    if (GameScreen.pointerAction == 0x34) {
                                        cursorIndex2 = 2;
                                    }

                                    elapsed = 0;
                                    dirtyFlags |= 1 | (1 << 18);
                                    addToAccumulator(-cost[cursorIndex2]);
                                    menuIndex = (iconA[cursorIndex2] == 0) ? 3 : 2;
                                }
                            }
                            break;

                        case 2:
                            // At 10 ticks, while cameraX > 0, stepping elapsed back by 3 repeats
                            // this drain every 3 ticks. The stage cannot pass 10 until cameraX
                            // reaches 0, and the fill at 60 works the same way up to cameraLimit.
                            if (elapsed == 10) {
                                if (cameraX > 0) {
                                    addEnergy(-0x40);
                                    addScore(10);
                                    elapsed -= 3;
                                }
                            }

                            if (elapsed == 60) {
                                if (cameraX < cameraLimit) {
                                    addEnergy(0x40);
                                    elapsed -= 3;
                                }
                            }

                            // Finishes at 120: the next level price applies and the parent counter
                            // rises.
                            if (elapsed == 120) {
                                hiScore = 4799;
                                elapsed = 0;
                                menuIndex = 3;
                                ++levelIndex;

                                if (parent.mode2 == 20) {
                                    parent.entities[parent.currentObjectIndex][9]++;
                                }
                            }
                            break;

                        case 3:
                            if ((inputFlags & 0x300020) != 0 || GameScreen.isFireHeld() ||
                                    GameScreen.pointerAction == 0x32) {
                                menuIndex = -1;
                                elapsed = 0;
                                dirtyFlags |= 1 | (1 << 18);
                            }

                            break;
                    }

                    break;

                case 3:
                case 4:
                case 5:
                case 6:
                    switch (menuIndex) {
                        case 0:
                            if ((inputFlags & 0x300020) != 0 ||
                                    GameScreen.isFireHeld() || GameScreen.pointerAction == 0x1d) {
                                elapsed = 0;
                                menuIndex = 1;
                                cursorIndex2 = 1;
                                dirtyFlags |= 1 | (1 << 18);
                            }

                            break;

                        case 1:
                            if (((inputFlags & 0x10092) != 0 ||
                                    GameScreen.isLeftHeld()) && cursorIndex2 > 0) {
                                elapsed = 0;
                                --cursorIndex2;
                            }

                            if (((inputFlags & 0x40248) != 0 ||
                                    GameScreen.isRightHeld()) && cursorIndex2 < 2) {
                                elapsed = 0;
                                ++cursorIndex2;
                            }

                            // Choice modes confirm only by fire or a slot tap; the 0x300020 keys
                            // do not pick here.
                            if (GameScreen.isFireHeld() || GameScreen.pointerAction == 0x1a ||
                                    GameScreen.pointerAction == 0x1b || GameScreen.pointerAction == 0x1c) {
                                elapsed = 0;
                                dirtyFlags |= 1 | (1 << 18);

                                switch (GameScreen.pointerAction) {
                                    case 0x1a:
                                        cursorIndex2 = 0;
                                        break;

                                    case 0x1b:
                                        cursorIndex2 = 1;
                                        break;

                                    case 0x1c:
                                        cursorIndex2 = 2;
                                        break;
                                }

                                if (coins < cost[cursorIndex2]) {
                                    menuIndex = 4;
                                } else {
                                    // The middle slot is free and uncharged. Only a priced pick
                                    // charges coins, raises the parent counter and applies its
                                    // icon.
                                    if (iconA[cursorIndex2] == 0) {
                                        menuIndex = 3;
                                    } else {
                                        menuIndex = 2;
                                        addToAccumulator(-cost[cursorIndex2]);

                                        if (parent.mode2 == 20) {
                                            parent.entities[parent.currentObjectIndex][9]++;
                                        }

                                        switch (iconA[cursorIndex2]) {
                                            case 5:
                                                setFlag(0, 2);
                                                break;


                                            case 6:
                                                setFlag(1, 5);
                                                break;

                                            case 7:
                                                setFlag(2, 16);
                                                break;

                                            case 8:
                                                setFlag(4, 1);
                                                break;

                                            case 9:
                                                recordScore(0, 8);
                                                break;

                                            case 10:
                                                recordScore(1, 5);
                                                break;

                                            case 11:
                                                recordScore(2, 5);
                                                break;

                                            case 12:
                                                recordScore(3, 3);
                                                break;

                                            case 13:
                                            case 14:
                                            case 15:
                                            case 16:
                                            case 17:
                                                // Tier icons are stored as their offset from the
                                                // first tier, so the next offer shows the following
                                                // two tiers.
                                                choiceB = iconA[cursorIndex2] - 13;
                                                break;

                                            case 18:
                                            case 19:
                                            case 20:
                                            case 21:
                                                boostIndex = iconA[cursorIndex2] - 18;
                                                break;

                                            case 22:
                                            case 23:
                                            case 24:
                                            case 25:
                                                choiceD = iconA[cursorIndex2] - 22;
                                                break;
                                        }
                                    }
                                }
                            }

                            break;


                        case 2:
                            if ((inputFlags & 0x300020) != 0 ||
                                    GameScreen.isFireHeld() || GameScreen.pointerAction == 0x1d) {
                                menuIndex = -1;
                                elapsed = 0;
                                dirtyFlags |= 1 | (1 << 18);
                            }

                            break;

                        case 3:
                            if ((inputFlags & 0x300020) != 0 ||
                                    GameScreen.isFireHeld() || GameScreen.pointerAction == 0x1d) {
                                menuIndex = -1;
                                elapsed = 0;
                                dirtyFlags |= 1 | (1 << 18);
                            }

                            break;

                        case 4:
                            if ((inputFlags & 0x300020) != 0 ||
                                    GameScreen.isFireHeld() || GameScreen.pointerAction == 0x1d) {
                                menuIndex = 1;
                                elapsed = 0;
                                dirtyFlags |= 1 | (1 << 18);
                            }
                            break;
                    }

                    break;
            }

            // Input is cleared after each tick so that one press cannot act in several queued
            // ticks.
            GameScreen.clearKeys();
            inputFlags = 0;
            --pendingTicks;
        }

        /**** Draw the box and the option icons ****/
        g.translate(0, 0);

        // The box and icons redraw only when bit 0 of dirtyFlags is set.
        if ((dirtyFlags & 1) != 0) {
            drawFrame(g, 0, 0, 45, 0);
            drawFrame(g, 120, 136, 44, dialogW);

            if (mode2 != 0) {
                if (menuIndex != -1) {
                    for (int k = 0; k < 3; ++k) {
                        if (iconA[k] != -1) {
                            if (cursorIndex2 == k) {
                                {
                                    // Slot x is 48 + k * 72, giving 48, 120 and 192; the price
                                    // sits 24 px to the right.
                                    drawFrame(g, 48 + k * 72, 28, 40, iconA[k]);
                                }
                            } else {
                                drawFrame(g, 48 + k * 72, 28, 40, iconA[k]);
                            }
                        }

                        if (cost[k] != 0) {
                            drawNumber(g, 48 + k * 72 + 24, 40, 43, cost[k], 1);
                        }
                    }

                    if (menuIndex == 1) {
                        // The cursor frame appears only during the pick stage.
                        drawFrame(g, 48 + cursorIndex2 * 72, 40, 41, 0);
                    }
                }
            }
        }

        drawPowerBar(g, this.scrollX, this.scrollY);
        if (text2 != null && menuIndex != -1) {
            showAbout = true;
            // elapsed / 3 is the number of characters revealed.
            drawTextPanel(g, 0, 0, text2, elapsed / 3, true, true);
        }

        if (text2 != null) {
            // An empty or missing line clears showAbout.
            if (text2.equals("")) showAbout = false;
        } else {
            showAbout = false;
        }

    }

    /**** TILE COLLISION ****/

    private boolean isBlockingTile(int x, int y) {
        if (checkSeal3 != CheckTable.values[3]) return false;
        // Only the top 9 rows of a tile (y & 15 in 0..8) can block. A body that is already deeper
        // inside the tile is not caught from above.
        if ((y & 15) > 8) return false;
        int tile = getTileAt(x, y);
        // Tile 6 blocks only at the top of a vertical run. The top one catches a falling body and
        // the ones below let it pass.
        if (tile == 6 && getTileAt(x, y - 16) != 6) return true;
        return (tile != 0 && tile != 6 && tile != 7 && tile != 8);

    }

    private boolean isSolidTile(int x, int y) {
        if (checkSeal1 != CheckTable.values[1]) return false;
        int tile;
        // This is the same open set as isBlockingTile plus tile 2: tiles 0, 2, 6, 7 and 8 are open
        // sideways, so tile 2 can be stood on but walked through.
        return (((tile = getTileAt(x, y)) != 0 && tile != 2 && tile != 6 && tile != 7 && tile != 8));
    }

    private int getTileAt(int x, int y) {
        // With a mismatched seal every tile reads as empty.
        if (checkSeal7 != CheckTable.values[7]) return 0;
        // Anything left, right or below the map reads as tile 1, so the edges block. This test
        // runs before the y < 0 one, and above the map reads as empty, so a body can rise past the
        // top.
        if (x < 0 || x >= mapWidth || y >= mapHeight2) // Walls
        {
            return 1;
        }

        if (y < 0) return 0;
        // Tiles are 16 px, and the row stride is cursorIndex, not mapWidth, so collision must hold
        // cursorIndex entries per row. Example: x = 37, y = 50 with stride 20 gives index 2 + 3 *
        // 20 = 62.
        return collision[(x >> 4) + (y >> 4) * cursorIndex];
    }

    private boolean snapToLedge(int[] p, boolean prevPos) {
        if (checkSeal1 != CheckTable.values[1]) return false;
        // A body lands only when it is not rising (p[5] >= 0), is within the top 5 px of a tile
        // row, and either probe 7 px left or right of centre hits a blocking tile. A body half
        // over an edge therefore still lands.
        if (!(p[5] >= 0
                && (p[1] & 15) <= 4
                && (isBlockingTile(p[0] - 7, p[1]) || isBlockingTile(p[0] + 7, p[1])))) {
            return false;
        }

        {
            // Rounds y down to the tile top, e.g. 66 becomes 64. Clearing p[3] drops the sub-pixel
            // fraction, so applyVelocity restarts exactly there.
            p[1] -= p[1] % 16;
            p[3] = 0;
            // Vertical speed is kept when prevPos is false.
            if (prevPos) p[5] = 0;
        }
        return true;
    }

    private boolean snapToEdge(int[] p) {
        if (checkSeal4 != CheckTable.values[4]) return false;
        // Probes 8 px to each side, 4 px above p[1]. If neither side is solid, the body is left
        // untouched.
        if ((!isSolidTile(p[0] + 8, p[1] - 4) && !isSolidTile(p[0] - 8, p[1] - 4))) {
            return false;
        }
        // Moves x to the centre of its 16 px column, e.g. 37 becomes 40. Setting p[2] = 0 drops
        // the horizontal fraction; p[4] is left as it is.
        p[0] += 8 - (p[0] % 16);
        p[2] = 0;
        return true;
    }

    /**
     * Adds gravity to the vertical speed, capped at 1027.
     */
    private static void accelerate(final int[] p) {
        if (checkSeal0 != CheckTable.values[0]) return;
        // At 48 per call it takes 22 steps to reach the cap from rest. A cap of 1027/256 keeps a
        // fall near 4 px per step, close to the 0..4 landing window that snapToLedge tests.
        p[5] = Math.min(p[5] + 48, 1027);
    }

    private static void applyVelocity(final int[] p) {
        if (checkSeal0 != CheckTable.values[0]) return;
        // p[2] and p[3] hold the position in 1/256 pixel. The integer pixel from p[0] or p[1] is
        // shifted in, and only the low byte of the old value survives as the fraction. Example:
        // p[1] = 100 with fraction 128 and p[5] = 1027 gives 26755, so p[1] becomes 104 with
        // fraction 131.
        p[2] = (p[0] << 8) | (p[2] & 255);
        p[3] = (p[1] << 8) | (p[3] & 255);
        // Velocities p[4] and p[5] are in 1/256 pixel per step. The arithmetic shift below rounds
        // negative positions downward.
        p[2] += p[4];
        p[3] += p[5];
        p[0] = p[2] >> 8;
        p[1] = p[3] >> 8;
    }


}
