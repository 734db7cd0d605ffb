public final class GameScreen2 extends GameScreen {

    public static int coins;
    public static int choiceA, choiceB;
    public static int boostIndex;
    public static int shieldLevel;
    public static int completedLevels;
    public static int characterIndex;
    public int currentObjectIndex;

    public static int cameraX;
    public static int maxCameraX;

    public static int messageTimer;

    public static boolean bossDefeated;

    public static boolean confirmed;

    public static final int[] bonusMultipliers;

    public static final int[][] frameSequences;

    public String[] messages;

    private void updateScene() {
        if (checkSeal3 != CheckTable.seals[3]) {
            return;
        }

        if (messageTimer > 0) {
            messageTimer--;
        }

        // Counts down one per tick, two per tick while bit 0x30 of gameFlags is set; reaching zero
        // takes 4871 ticks at one rate and 2436 at the other, and the <= test catches a skip past
        // zero.
        hiScore--;

        if ((gameFlags & 0x30) != 0) {
            hiScore--;
        }

        if (hiScore <= 0) {
            cameraX -= 256;
            hiScore = 4871;

            dirtyFlags |= 2;
        }

        // While a cutscene runs, the timers above still tick but no actor is updated.
        if (cursor != 0) {
            updateCutscene();
            return;
        }

        for (int i = 0; i < entities.length; i++) {
            updateTrigger(i);
        }

        updatePlayer(playerPos);

        // A false result clears the homing sprite.
        if (!updateHomingSprite(bullets)) {
            bullets = null;
        }

        clampCamera(playerPos);

        for (int i = 0; i < effectSprites.length; i++) {
            animateActor(effectSprites[i]);
        }

        for (int i = 0; i < debrisSprites.length; i++) {
            if (!updateEnemy(debrisSprites[i])) {
                debrisSprites[i] = null;
            }
        }

        // The player's hit box is 16 wide and 24 tall, standing on the point (x, y); e.g. at (100,
        // 50) it spans 92..108 by 26..50.
        int[] box = new int[]{playerPos[0] - 8, playerPos[1] - 24, playerPos[0] + 8, playerPos[1]};

        // Index 8 is set to 0x0B only while the player's bounds are measured, then reset to 0 so
        // the rest of the tick sees 0.
        playerPos[8] = 0x0B;
        int[] playerCenter = interpolateBox(getScreenBounds(playerPos));
        playerPos[8] = 0x00;

        for (int i = 0; i < backgroundLayers.length; i++) {
            if (!updateEntity(backgroundLayers[i], box)) {
                backgroundLayers[i] = null;
            }
        }

        for (int i = 0; i < frontLayers.length; i++) {
            if (!updateAttacker(frontLayers[i], box, playerCenter)) {
                frontLayers[i] = null;
            }
        }

        for (int i = 0; i < gridX.length; i++) {
            if (!updateActor(gridX[i], box)) {

                switch (mode2) {

                    case 0x07:
                    case 0x08:
                        if (i == 0) {
                            setState(0x0B);
                        }
                        break;

                    case 0x09: {
                        int j = 0;

                        // Slot i is still non-null here, so it is skipped explicitly; state 0x03
                        // is set only when no other slot holds an actor.
                        while (j < gridX.length && (j == i || gridX[j] == null)) {
                            j++;
                        }

                        if (j == gridX.length) {
                            setState(0x03);
                        }
                    }
                    break;
                }

                // A value of -1 at index 14 means no linked entity; otherwise that entity's
                // counter at index 8 drops by one.
                if (gridX[i][14] != -1) {
                    entities[gridX[i][14]][8]--;
                }

                gridX[i] = null;
            }
        }

        for (int i = 0; i < decorLayers.length; i++) {
            if (!updateEffect(decorLayers[i])) {
                decorLayers[i] = null;
            }
        }
    }

    private void updateCutscene() {
        if (checkSeal4 != CheckTable.seals[4]) {
            return;
        }

        // Incremented before the switch, so the first cutscene tick sees elapsed == 1, which is
        // why setup checks compare with 0x01.
        elapsed++;

        switch (cursor) {
            case 0x01:
                playerPos[9] = 5;

                if (elapsed >= 60) {
                    playerPos[5] = -256;
                    // X velocity is a triangle wave of period 128 between -512 and 512; elapsed 0
                    // gives 512, 64 gives -512, 96 gives 0.
                    playerPos[4] = 16 * ((Math.abs((elapsed & 0x7F) - 64) - 32));
                    applyVelocity(playerPos);
                }

                if (elapsed == 240) {
                    // The sprite goes in the last decor slot, replacing whatever it held; the
                    // halved offsets put it at scrollX + 135, scrollY + 120.
                    decorLayers[decorLayers.length - 1] = createSprite(scrollX + 120 + (30 >> 1), scrollY + 100 + (40 >> 1), 0x39, 0);
                }

                if (elapsed >= 240 && elapsed <= 272) {
                    int[] sprite = decorLayers[decorLayers.length - 1];

                    int n = elapsed - 240;

                    sprite[7] = (256 - getLookup(n * 64 / 32)) * getLookup(n * 512 / 32 - 64) / 256 + 256;
                    // The two scale fields always sum to 512 during this animation.
                    sprite[6] = 512 - sprite[7];
                }

                if (elapsed == 480) {
                    saveGame(false);
                    switchScene(new GameScreen2(null, 0x0C, 0));
                    setState(0x00);
                    confirmed = false;
                    releaseGameMusic();
                    System.gc();
                }

                break;

            case 0x02:
            case 0x03:
                if (elapsed == 0x01) {
                    menuIndex = randomBelow(3);
                    cameraStart = (cameraX < maxCameraX) ? 0 : 1;
                }

                if (cursor == 0x02 && elapsed < 150) {
                    accelerate(playerPos);

                    applyVelocity(playerPos);

                    int[] object = entities[currentObjectIndex];

                    int targetX = object[0] + object[2] / 2;

                    if (!snapToLedge(playerPos, true)) {
                        playerPos[4] = 0;
                        playerPos[9] = 10;

                    } else if (playerPos[0] != targetX) {
                        playerPos[15] = (playerPos[0] < targetX) ? 1 : -1;

                        playerPos[4] = playerPos[15] * 128;

                        playerPos[10]++;

                        if (playerPos[10] >= 3) {
                            playerPos[10] = 0;
                            playerPos[9] = (playerPos[9] + 1) % 5;
                        }

                    } else {
                        playerPos[4] = 0;
                        playerPos[9] = 2;
                    }
                }

                if (elapsed == 30) {
                    // This sprite also takes the last decor slot, at scrollX + 110.
                    decorLayers[decorLayers.length - 1] = createSprite(scrollX + 120 - (20 >> 1), scrollY + 100, 0x38, 0);
                }

                if (elapsed >= 30 && elapsed <= 45) {
                    int[] sprite = decorLayers[decorLayers.length - 1];

                    // The scale shrinks linearly from 512 at tick 30 to 256 at tick 45; tick 37
                    // gives 512 - 7*256/15 = 393.
                    sprite[6] = 512 - (elapsed - 30) * 256 / 15;
                    sprite[7] = sprite[6];
                }

                if (elapsed == 180) {
                    decorLayers[decorLayers.length - 1] = null;
                }

                // The sprite is cleared first on this same tick; jumping from 180 to 360 then
                // skips the 10000 bonus at 240 whenever cameraX is below maxCameraX.
                if (elapsed == 180 && cameraX < maxCameraX) {
                    elapsed += 180;
                }

                if (elapsed == 240) {
                    addScore(10000);
                }

                if (elapsed == 416) {
                    // This overwrites the 0/1 value set on the first tick; the refill at 480 stops
                    // 256 above this recorded cameraX.
                    cameraStart = cameraX;
                }

                if (elapsed == 420 && cameraX > 0) {
                    addScore(100);

                    // Java division truncates, so this fires only when subtracting 64 crosses a
                    // multiple of 256; e.g. 300/256 is 1 and 236/256 is 0, so 5 is added, while
                    // 200 to 136 adds nothing.
                    if (cameraX / 256 != (cameraX - 64) / 256) {
                        addToAccumulator(5);
                    }

                    addEnergy(-64);

                    // Stepping back 3 ticks makes this block run again every third tick for as
                    // long as cameraX stays above zero, so the steps below wait until it stops.
                    elapsed -= 3;
                }

                if (elapsed == 480 && cameraX < cameraStart + 256 && cameraX < maxCameraX) {
                    addEnergy(64);

                    elapsed -= 3;
                }

                if (elapsed == 600) {
                    completedLevels++;

                    switchScene(new GameScreen2(null, 0x14, 0));
                    System.gc();
                }

                break;

            case 0x04:
                for (int i = 0; i < decorLayers.length; i++) {
                    if (!updateEffect(decorLayers[i])) {
                        decorLayers[i] = null;
                    }
                }

                if (elapsed == 120) {
                    completedLevels = 0;

                    switchScene(new GameScreen2(new GameScreen2(null, 0x0C, 0), 0x0D, 0));
                }

                break;

            case 0x05: {
                String message = messages[0xFA + entities[currentObjectIndex][6]];

                // Text appears one character every 6 ticks; a 10-character message ends at elapsed
                // 66.
                if (elapsed / 6 <= message.length()) {
                    setText(message, 0, elapsed / 6);

                } else {
                    setState(0);
                }
            }
            break;

            case 0x06:
                if (elapsed == 0x01) {
                    mapWidth = mapHeight * 16;

                    showText(messages[0x123]);
                }

                if (elapsed >= 120 && elapsed <= 150) {
                    // Scrolls 31 pixels, one per tick from 120 to 150 inclusive.
                    scrollX++;
                }

                if (elapsed == 240) {
                    setState(0);
                }

                break;

            case 0x07:
                if (elapsed == 90) {
                    messageTimer = 0;
                    dirtyFlags |= 8;
                }

                // Refills every third tick while cameraX is below 1280, so tick 150 comes only
                // after the refill stops.
                if (elapsed == 90 && cameraX < 1280) {
                    addEnergy(64);
                    elapsed -= 3;
                }

                if (elapsed == 150) {
                    setState(0);
                }

                break;

            case 0x08:
                if (elapsed == 0x01) {
                    messageTimer = 0;
                    dirtyFlags |= 8;
                }

                // Drains every third tick while cameraX is above zero; the refill at 60 and the
                // end at 120 wait for this to stop.
                if (elapsed == 30 && cameraX > 0) {
                    addScore(10);

                    addEnergy(-64);

                    elapsed -= 3;
                }

                if (elapsed == 60 && cameraX < maxCameraX) {
                    addEnergy(64);

                    elapsed -= 3;
                }

                if (elapsed == 120) {
                    setState(0);
                }

                break;

            case 0x09:
                if (elapsed == 15) {
                    // The player is lifted 300 for the sub-scene switch at tick 100 and put back
                    // at tick 101.
                    playerPos[1] -= 300;
                }

                if (elapsed == 100) {
                    switchScene(new GameScreen2(this, entities[currentObjectIndex][5], entities[currentObjectIndex][6]));
                }

                if (elapsed == 101) {
                    int[] object = entities[currentObjectIndex];

                    if (object[9] >= object[10]) {
                        for (int i = 0; i < 2; i++) {
                            for (int j = 0; j < 2; j++) {
                                // Tile coordinates are pixels shifted right by 4; the four tiles
                                // get ids 238, 239, 254 and 255.
                                setTile((object[0] >> 4) + j, (object[1] >> 4) + i, 12, 14 + j + (14 + i) * 16);
                            }
                        }
                    }

                    playerPos[1] += 300;

                    setState(0);
                    System.gc();
                }

                break;

            case 0x0A:
                if (elapsed == 30) {
                    // The parent link is dropped before the new screen is made with this screen as
                    // its parent.
                    parent = null;

                    setState(0);
                    switchScene(new GameScreen2(this, 0x14, entities[currentObjectIndex][6]));
                }

                if (elapsed == 31) {
                    setState(0);
                }

                break;

            case 0x0B:
                if (elapsed == 30) {
                    switchScene(parent);
                }

                break;

            case 0x0C:
                if (elapsed < 60) {
                    // 60 ticks at 4 pixels move the player 240 down.
                    playerPos[1] += 4;
                }

                if (elapsed == 60) {
                    parent = null;

                    switchScene(new GameScreen2(this, 0x14, entities[currentObjectIndex][6]));
                }

                if (elapsed == 61) {
                    setState(0);
                }

                break;

            case 0x0D:
                if (elapsed == 0x01) {
                    decorLayers[0] = createSprite(entities[currentObjectIndex][0] + entities[currentObjectIndex][2] / 2, playerPos[1], 0x82, 0);
                }

                if (!updateEffect(decorLayers[0])) {
                    decorLayers[0] = null;
                }

                if (elapsed < 60) {
                    // 60 ticks at 4 pixels move the player 240 up.
                    playerPos[1] -= 4;
                }

                if (elapsed == 60) {
                    parent = null;

                    switchScene(new GameScreen2(this, 0x14, entities[currentObjectIndex][6]));

                    setState(0);
                }

                if (elapsed == 61) {
                    setState(0);
                }

                break;

            case 0x0E:
                introActive = true;

                switch (menuIndex) {
                    case 0:
                        messageTimer = 0;

                        if (elapsed == 30) {
                            menuIndex++;
                            elapsed = 0;
                        }
                        break;

                    case 1:
                    case 2:
                        setText(messages[0xE6 + (menuIndex - 1)], 3, elapsed / 3);

                        if (((inputFlags & 0x100020) != 0
                                || GameScreen.pointerAction == 999
                                || isFireHeld())) {
                            // The first press reveals the whole line at once, since setText shows
                            // elapsed/3 characters; a second press moves on.
                            if (elapsed < messages[0xE6 + (menuIndex - 1)].length() * 3) {
                                elapsed = messages[0xE6 + (menuIndex - 1)].length() * 3;

                            } else {
                                menuIndex++;
                                elapsed = 0;
                            }
                        }

                        break;

                    case 3:
                        setText(messages[0xEA + ((characterIndex >> 1) & 1)], 3, elapsed / 3);

                        if (((inputFlags & 0x100020) != 0
                                || GameScreen.pointerAction == 999
                                || isFireHeld())) {
                            menuIndex++;
                            elapsed = 0;
                        }
                        break;

                    case 4:
                        bossDefeated = true;

                        setText(messages[0xEA + ((characterIndex >> 1) & 1)], 3, -1);

                        if ((inputFlags & 0x10092) != 0
                                || isLeftHeld()
                                || GameScreen.pointerAction == 1111) {
                            // Adding 2 modulo 3 steps back by one without going negative.
                            cursorIndex2 = (cursorIndex2 + 2) % 3;
                        }

                        if ((inputFlags & 0x40248) != 0
                                || isRightHeld()
                                || GameScreen.pointerAction == 2222) {
                            cursorIndex2 = (cursorIndex2 + 1) % 3;
                        }

                        if (((inputFlags & 0x100020) != 0
                                || GameScreen.pointerAction == 999
                                || isFireHeld()
                                || GameScreen.pointerAction == 3333)) {

                            // a wrong choice skips one step further
                            if (cursorIndex2 != bonusMultipliers[characterIndex]) {
                                menuIndex++;
                                bossDefeated = false;
                            }

                            // A correct choice leads to step 5 and message 0xE8; a wrong one to
                            // step 6 and message 0xE9.
                            menuIndex++;
                            elapsed = 0;

                            dirtyFlags |= 1;
                            bossDefeated = false;
                        }

                        break;

                    case 5:
                        setText(messages[0xE8], 1, elapsed / 3);

                        if (elapsed / 3 >= messages[0xE8].length()) {
                            backgroundLayers[0][9] = 2;
                            setState(0x00);
                        }

                        break;

                    case 6:
                        setText(messages[0xE9], 1, elapsed / 3);

                        if (elapsed / 3 >= messages[0xE9].length()) {
                            setState(0x00);
                        }

                        break;
                }

                break;

            case 0x0F: {
                if (elapsed >= 60 && elapsed < 180) {
                    int[] bounds = getScreenBounds(backgroundLayers[0]);
                    // A new effect spawns at a random point inside the layer's bounds on each tick
                    // from 60 to 179; insertSprite drops it when decorLayers is full.
                    int[] sprite = createSprite(bounds[0] + randomBelow(bounds[2] - bounds[0]), bounds[1] + randomBelow(bounds[3] - bounds[1]), 0x87, 0);
                    insertSprite(decorLayers, sprite);
                }

                for (int i = 0; i < decorLayers.length; i++) {
                    if (!updateEffect(decorLayers[i])) {
                        decorLayers[i] = null;
                    }
                }

                if (elapsed == 240) {
                    setFlag(0x05, -1);
                    setState(0);
                }
            }
            break;
        }
    }

    /**
     * Returns false when the sprite should be removed; the caller then clears its slot. A null
     * slot returns true and stays empty.
     */
    private boolean updateEnemy(int[] sprite) {
        if (checkSeal7 != CheckTable.seals[7]) {
            return false;
        }

        if (sprite == null) {
            return true;
        }

        applyVelocity(sprite);

        sprite[10]++;

        // Cycles frames 0..3, changing every 4 ticks.
        sprite[9] = (sprite[10] / 4) & 0x03;

        if (sprite[10] < 16) {
            // Grows the scale by 16 per tick over the first 15 ticks; tick 8 gives 128.
            sprite[7] = sprite[10] * 256 / 16;
            sprite[6] = sprite[7];
        }

        int[] attack = null;

        int[] box = getScreenBounds(sprite);

        // Only the first overlapping layer that applyDamage accepts counts as the hit.
        for (int i = 0; i < backgroundLayers.length; i++) {

            int[] test;
            if ((test = backgroundLayers[i]) != null) {

                if (rectsOverlap(box, getHitBox(test))) {
                    if (applyDamage(test, true)) {
                        attack = test;
                        break;
                    }
                }
            }
        }

        switch (sprite[8]) {
            case 0x78:
                switch (sprite[10]) {
                    case 0x01:
                        sprite[4] = sprite[15] * 512;
                        sprite[5] = -768;
                        sprite[1] -= 8;
                        sprite[11] = 3;
                        break;
                }

                accelerate(sprite);

                if (snapToLedge(sprite, false)) {
                    // On landing, vertical speed reverses at half strength, so each bounce is
                    // lower.
                    sprite[5] = -sprite[5] / 2;
                }

                if (snapToEdge(sprite)) {
                    sprite[4] = -sprite[4];
                    sprite[15] = -sprite[15];
                }

                if (attack != null || sprite[10] >= 60) {
                    insertSprite(decorLayers, createSprite(sprite[0], sprite[1] - 12, 0x83, 0));

                    return false;
                }

                break;

            case 0x79:
                if (sprite[10] == 0x01) {
                    sprite[4] = sprite[15] * 768;
                    sprite[1] -= 16;

                    int target = -1;
                    int distance = 0;

                    // aim at the nearest target in the facing direction
                    for (int i = 0; i < backgroundLayers.length; i++) {
                        int[] test;
                        // Only targets on the side the sprite faces count; distance is |dx| +
                        // |dy|.
                        if ((test = backgroundLayers[i]) != null
                                && (test[0] > sprite[0]) == (sprite[15] > 0)) {
                            int value = Math.abs(test[0] - sprite[0])
                                    + Math.abs(test[1] - sprite[1]);

                            if (target == -1 || value < distance) {
                                target = i;
                                distance = value;
                            }
                        }
                    }

                    if (target != -1) {
                        int[] hitBox = getHitBox(backgroundLayers[target]);

                        int accX = (hitBox[0] + hitBox[2]) / 2 - sprite[0];
                        int accY = (hitBox[1] + hitBox[3]) / 2 - sprite[1];

                        int t = Math.abs(accX) + Math.abs(accY) + 1;

                        // Because t exceeds |accX| + |accY|, the sum of the two speeds stays under
                        // 768; e.g. accX 30, accY -10 gives t 41, vx 561, vy -187.
                        sprite[4] = 768 * accX / t;
                        sprite[5] = 768 * accY / t;
                        // This break leaves the outer switch, so on the aiming tick the sprite is
                        // never removed, even when a hit was found.
                        break;
                    }
                }

                if (attack != null) {
                    insertSprite(decorLayers, createSprite(sprite[0], sprite[1], 0x83, 0));
                }

                if (attack != null || sprite[10] >= 120) {
                    return false;
                }

                break;

            case 0x7A:
                switch (sprite[10]) {
                    case 0x01:
                        sprite[4] = sprite[15] * 768;
                        sprite[5] = -512;
                        sprite[1] -= 8;
                        sprite[11] = 3;
                        break;
                }

                accelerate(sprite);

                snapToLedge(sprite, true);

                if (snapToEdge(sprite)) {
                    sprite[4] = -sprite[4];
                    sprite[15] = -sprite[15];
                }

                if (attack != null) {
                    // After a hit, the sprite turns to face the same way as the layer that was
                    // hit.
                    if (attack[15] != sprite[15]) {
                        sprite[4] = -sprite[4];
                        sprite[15] = -sprite[15];
                    }

                    // Index 11 starts at 3 for this id, so the sprite survives two hits and goes
                    // on the third, or after 300 ticks.
                    if (--sprite[11] == 0) {
                        return false;
                    }
                }

                if (sprite[10] >= 300) {
                    return false;
                }

                break;
        }

        return true;
    }

    private boolean updateHomingSprite(int[] sprite) {
        if (checkSlot5 != CheckTable.seals[5]) {
            return false;
        }

        if (sprite == null) {
            return true;
        }

        applyVelocity(sprite);

        sprite[10]++;

        sprite[9] = 12 + (sprite[10] / 4) % 4;

        int[] box = getScreenBounds(sprite);

        for (int i = 0; i < backgroundLayers.length; i++) {
            int[] test;
            if ((test = backgroundLayers[i]) != null
                    && rectsOverlap(box, getHitBox(test))) {
                if (applyDamage(test, false)) {
                    // A hit ends the straight flight at once: the check below sees 12 on this same
                    // tick and starts homing.
                    sprite[10] = 12;
                    break;
                }
            }
        }

        if (sprite[10] < 12) {
            sprite[4] = 1024 * sprite[15];
        } else {
            // Homing aims 16 pixels above the player's feet; the sprite is removed once within 16
            // of that point.
            int xx = playerPos[0] - sprite[0];
            int yy = playerPos[1] - 16 - sprite[1];

            int norm = Math.abs(xx) + Math.abs(yy) + 1;

            // As in the aiming code, the +1 in norm keeps |vx| + |vy| under 1024 and avoids
            // dividing by zero.
            sprite[4] = 1024 * xx / norm;
            sprite[5] = 1024 * yy / norm;

            if (norm < 16) {
                return false;
            }
        }

        return true;
    }

    private boolean updateEffect(int[] sprite) {
        if (checkSeal4 != CheckTable.seals[4]) {
            return false;
        }

        if (sprite == null) {
            return true;
        }

        sprite[10]++;

        switch (sprite[8]) {
            case 0x82:
                // Frames advance every 8 ticks; 0x82 ends at tick 40, ids 0x83 to 0x87 at tick 32.
                // Any other id never expires here.
                if (sprite[10] % 8 == 0) {
                    sprite[9]++;
                }

                if (sprite[9] >= 5) {
                    return false;
                }

                break;

            case 0x83:
            case 0x84:
            case 0x85:
            case 0x86:
            case 0x87:
                if (sprite[10] % 8 == 0) {
                    sprite[9]++;
                }

                if (sprite[9] >= 4) {
                    return false;
                }

                break;

            case 0x88:
                applyVelocity(sprite);

                // Set after moving, so the first tick uses the velocity given at creation.
                sprite[5] = -1024;

                sprite[9] = (sprite[10] / 4) % 4;

                if (sprite[10] >= 60) {
                    return false;
                }

                break;
        }

        return true;
    }

    private boolean updateAttacker(int[] sprite, int[] playerHitBox, int[] hitBox2) {
        if (checkSeal2 != CheckTable.seals[2]) {
            return false;
        }

        if (sprite == null) {
            return true;
        }

        applyVelocity(sprite);

        sprite[10]++;

        int[] box = interpolateBox(getScreenBounds(sprite));

        // Sprite ids here start at 100 (0x64); id 0x72 reads row 18 of frameSequences.
        int[] frameList = frameSequences[sprite[8] - 100];

        switch (sprite[8]) {
            case 0x72:
                if (rectsOverlap(playerHitBox, box)) {
                    tryStartAction(frameList[0], sprite[0], false, true);
                }
                break;

            default:

                // State 1 means knocked away: the sprite only falls and is removed after 240
                // ticks.
                if (sprite[11] == 1) {
                    accelerate(sprite);

                    if (sprite[10] >= 240) {
                        return false;
                    }

                    return true;

                } else if (shieldLevel != -1
                        && sprite[11] == 0
                        && rectsOverlap(hitBox2, box)
                        && sprite[8] != 0x75) {

                    // the player's attack hits the sprite and pushes the player back
                    playerPos[4] += playerPos[15] * (6 - shieldLevel) * -48;

                    switch (sprite[8]) {
                        case 0x66:
                        case 0x6C:
                        case 0x6E:
                        case 0x6F:
                            return false;

                        case 0x73:
                            insertSprite(decorLayers, createSprite(sprite[0], sprite[1], 0x83, 0));
                            return false;

                        case 0x74:
                            sprite[11] = 2;
                            sprite[4] = 0;
                            sprite[5] = 0;
                            break;

                        default:
                            sprite[4] = playerPos[15] * 256;
                            sprite[5] = 0;
                            sprite[11] = 1;
                            return true;
                    }
                }

                // tryStartAction runs only when the sprite is in state 0 and overlaps the player,
                // because && short-circuits.
                boolean shouldAttack = (sprite[11] == 0 && rectsOverlap(playerHitBox, box)
                        && tryStartAction(frameList[0], sprite[0], false, true));

                // The visible window is 240 by 200 from the scroll position; ids 0x64 and 0x65
                // keep updating off screen, while any other id is removed as soon as it leaves.
                if ((sprite[0] >= scrollX && sprite[0] <= scrollX + 240
                        && sprite[1] >= scrollY && sprite[1] <= scrollY + 200)
                        || (sprite[8] == 0x64 || sprite[8] == 0x65)) {

                    switch (sprite[8]) {
                        case 0x66:
                            sprite[4] += 4 * sprite[15];
                            sprite[5] += (playerPos[1] > sprite[1]) ? 8 : -8;

                            sprite[4] = Math.min(Math.max(sprite[4], -256), 256);
                            sprite[5] = Math.min(Math.max(sprite[5], -128), 128);
                            break;

                        case 0x67:
                        case 0x68:
                        case 0x71:
                            accelerate(sprite);

                            if (snapToLedge(sprite, true)) {
                                return false;
                            }

                            if (snapToEdge(sprite)) {
                                return false;
                            }
                            break;

                        case 0x69:
                            accelerate(sprite);

                            snapToLedge(sprite, true);

                            if (snapToEdge(sprite)) {
                                sprite[4] = -sprite[4];
                            }
                            break;

                        case 0x6A:
                        case 0x6B:
                            if (isSolidTile(sprite[0] + 8 * sprite[15], sprite[1])) {
                                sprite[4] = -256 * sprite[15];
                                sprite[11] = 1;
                            }
                            break;

                        case 0x6F:
                            sprite[5] = Math.min(sprite[5] + 16, 512);
                            break;

                        case 0x70:
                            accelerate(sprite);

                            if (snapToLedge(sprite, true)) {
                                shouldAttack = true;
                            } else if (snapToEdge(sprite)) {
                                shouldAttack = true;
                            }

                            if (shouldAttack) {
                                // burst into three fragments
                                for (int i = 0; i < 3; i++) {
                                    int[] bullet = createSprite(sprite[0], sprite[1], 0x71, 0);
                                    // The three fragments fly left, straight up and right at 512
                                    // each.
                                    bullet[4] = (i - 1) * 512;
                                    bullet[5] = -512;
                                    bullet[9] = randomBelow(2);

                                    insertSprite(frontLayers, bullet);
                                }

                                return false;
                            }
                            break;

                        case 0x73:
                            if (shouldAttack) {
                                insertSprite(decorLayers, createSprite(sprite[0], sprite[1], 0x83, 0));
                            }
                            break;

                        case 0x74:
                            if (shouldAttack) {
                                sprite[11] = 2;
                                sprite[4] = 0;
                                sprite[5] = 0;
                            }

                            sprite[9] = sprite[10] / 10;

                            if (sprite[10] >= 40) {
                                return false;
                            }
                            break;
                    }

                    if (shouldAttack || sprite[10] >= 240) {
                        return false;
                    }

                } else {
                    return false;
                }
        }

        return true;
    }

    public static boolean introActive;

    public int[] playerPos;
    public int[] bullets;

    public int cameraStart;

    public int cursor;
    public int menuIndex = 0;

    public int[][] backgroundLayers;
    public int[][] frontLayers;
    public int[][] effectSprites;
    public int[][] gridX;
    public int[][] debrisSprites;
    public int[][] decorLayers;

    public int scrollX;
    public int scrollY;
    public int anchorX;
    public int cursorIndex;
    public int elapsed;

    public int mapHeight;
    public int mapWidth;

    public int cursorIndex2;

    public int mode2;
    public GameScreen2 parent;

    public int anchorY;

    public byte[][] tileData;
    public int[][] entities;

    public static int dirtyFlags;
    public static int inputFlags;
    public static int gameFlags;

    public static int hiScore;

    // integrity seals compared against CheckTable.seals
    public static int checkSeal2 = 8759;
    public static int checkSeal3 = 10079;
    public static int checkSeal4 = 11820;
    public static int checkSlot5 = 49655;
    public static int checkSeal6 = 55536;
    public static int checkSeal7 = 656;

    /**
     * Puts the sprite in the first null slot; returns false and keeps nothing when every slot is
     * taken.
     */
    private static boolean insertSprite(int[][] sprite1, int[] sprite) {
        if (checkSeal6 == CheckTable.seals[6]) {

            for (int i = 0; i < sprite1.length; i++) {
                if (sprite1[i] == null) {
                    sprite1[i] = sprite;
                    return true;
                }
            }

            return false;
        }

        return false;
    }

    private static int[] createDefaultSprite() {
        if (checkSeal7 == CheckTable.seals[7]) {

            int[] sprite = new int[16];
            sprite[15] = 1;
            sprite[6] = sprite[7] = 256;

            return sprite;
        }

        return null;
    }

    /**
     * Facing (index 15) starts at 1 and both scale fields at 256.
     */
    private static int[] createSprite(int x, int y, int id, int damage) {
        if (checkSeal4 == CheckTable.seals[4]) {
            int[] bullet = new int[16];

            bullet[0] = x;
            bullet[1] = y;
            bullet[8] = id;
            bullet[14] = damage;
            bullet[15] = 1;
            bullet[6] = bullet[7] = 256;

            return bullet;
        }

        return null;
    }

}
