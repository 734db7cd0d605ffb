/**
 * Each entity is an int[] record: 0/1 position, 2/3 width and height (read from home records), 4/5
 * horizontal and vertical speed, 6/7 a scale pair that is 256 at rest, 8 type, 9 animation state,
 * 10 frame counter, 11 behaviour sub-state, 12 freeze countdown, 13 a base value copied from the
 * sprites table, 14 index of the home record in entities or -1, 15 facing as -1 or 1.
 */
public final class GameScreen2 extends GameScreen {
    public static int checkSeal3 = 10079;
    public int mode2;
    public int mapWidth;
    public int[][] decorLayers;
    public int[][] entities;
    public int[] playerPos;
    public String[] line;
    public byte[][] mapData;
    public int cursorIndex;
    public int[][] gridX;
    public int[][] backgroundLayers;
    public static final short[][] sprites;
    public static final int[][] spriteMap;
    public static int score;
    public int mapColumns;
    public int mapHeight;
    public GameScreen2 parent;
    public static int completed;
    public static int choiceA;
    public static int coins;
    public int[][] frontLayers;
    public static int[] ammo;
    public static int pendingTicks;
    public static int hiScore;

    // Advances one entity by a frame; returns false once a dying entity has finished.
    private boolean updateEntity(int[] entity, int[] targetBox) {
        // A mismatch with CheckTable.seals[3] makes every entity report itself finished without
        // any update.
        if (checkSeal3 != CheckTable.seals[3]) {
            return false;
        }
        // A null slot is left alone and reported as still alive.
        if (entity == null) {
            return true;
        }
        boolean landed = false;
        boolean hitWall = false;
        // Speed is applied before the counter steps, so the behaviour below sets the speed used on
        // the next frame.
        this.applyVelocity(entity);
        entity[10]++;
        if (entity[12] > 0) {
            entity[12]--;
        }
        // States 2 and 3 skip all behaviour and run the finishing sequence at the end of the
        // method.
        if (entity[9] != 2 && entity[9] != 3) {
            // These types never snap to walls or ledges, so hitWall and landed stay false for
            // them.
            switch (entity[8]) {
                case 150:
                case 151:
                case 154:
                case 155:
                case 158:
                    break;
                default:
                    hitWall = this.snapToEdge(entity);
                    landed = this.snapToLedge(entity, true);
                    break;
            }
            if (entity[8] == 177) {
                // orbiting satellites kept in the first six decor slots
                for (int i = 0; i < 6; i++) {
                    // A slot holding anything other than type 114 is overwritten, so these six
                    // slots belong to type 177 while it lives.
                    if (this.decorLayers[i] == null || this.decorLayers[i][8] != 114) {
                        this.decorLayers[i] = this.createSprite(0, 0, 114, 0);
                    }
                    int[] orb = this.decorLayers[i];
                    // An orb's slot 10 runs from 0 to twice its slot 11. Reaching the end starts a
                    // new pulse whose radius limit grows as the owner's slot 13 falls below its
                    // table value.
                    if (orb[10] == orb[11] * 2) {
                        orb[11] = 60 + (sprites[entity[8] - 140][0] - entity[13]);
                        orb[10] = 0;
                    }
                    // Six orbs are spread round a 256-step circle: i*256/6 gives 0, 42, 85, 128,
                    // 170 and 213.
                    int angle = i * 256 / 6 + orb[10];
                    // The radius rises from 0 to slot 11 and falls back. With slot 11 at 60,
                    // counts 0, 60 and 120 give 0, 60 and 0.
                    int radius = orb[11] - Math.abs(orb[10] - orb[11]);
                    orb[0] = entity[0] + getLookupOffset(angle) * radius / 256;
                    orb[1] = entity[1] + getLookup(angle) * radius / 256 - 32;
                    orb[9] = entity[10] / 4 % 4;
                }
            }
            if (entity[9] == 4) {
                // State 4 is a 24-frame squash. Slot 6 is the reciprocal of slot 7 on a 256 base,
                // so their product stays near 65536. At frame 24 state, sub-state, counter and
                // horizontal speed reset and the type behaviour resumes.
                entity[7] = 256 + getLookup(entity[10] * 384 / 24 + 128) * getLookup(entity[10] * 64 / 24 + 64) / 768;
                entity[6] = 65536 / entity[7];
                if (entity[10] == 24) {
                    entity[9] = 0;
                    entity[11] = 0;
                    entity[10] = 0;
                    entity[4] = 0;
                }
                return true;
            }
            // The countdown in slot 12 was already decremented above. An entity that starts a
            // frame with N there therefore stays frozen for N-1 frames, and undoing the counter
            // step keeps every timed cycle paused meanwhile. Type 176 is exempt and keeps moving.
            if (entity[12] > 0 && entity[8] != 176) {
                entity[10]--;
                return true;
            }
            // The action is only attempted when not frozen and the boxes overlap. Short-circuiting
            // keeps tryStartAction from being called otherwise.
            boolean hitTarget = entity[12] == 0 && this.rectsOverlap(targetBox, this.getHitBox(entity)) && this.tryStartAction(sprites[entity[8] - 140][1], entity[0], false, false);
            // The walking animation flips between 0 and 1 every 8 frames; higher states are left
            // to the type code.
            if ((entity[10] & 7) == 0 && entity[9] < 2) {
                entity[9] = 1 - entity[9];
            }
            switch (entity[8]) {
                case 140:
                case 141:
                    this.faceTarget(entity);
                    accelerate(entity);
                    break;
                case 142:
                    accelerate(entity);
                    // Type 142 walks for the first 60 frames of each 90-frame cycle and reverses
                    // at its end.
                    if (entity[10] == 90) {
                        entity[15] = -entity[15];
                        entity[10] = 0;
                    }
                    if (hitWall) {
                        entity[15] = -entity[15];
                    }
                    if (hitTarget) {
                        // A hit turns it away from the player.
                        entity[15] = this.playerPos[0] < entity[0] ? 1 : -1;
                    }
                    if (entity[10] < 60) {
                        entity[4] = entity[15] * 256;
                        break;
                    }
                    entity[4] = 0;
                    break;
                case 143:
                    accelerate(entity);
                    // At a wall, a free tile 16 ahead and 24 up gets a jump instead of a turn.
                    if (hitWall && landed && !this.isSolidTile(entity[0] + entity[15] * 16, entity[1] - 24)) {
                        entity[5] = -768;
                    } else {
                        this.bounceOffLedge(entity, landed, hitWall, hitTarget);
                    }
                    entity[4] = entity[15] * 128;
                    break;
                case 144:
                case 145: {
                    accelerate(entity);
                    this.bounceOffLedge(entity, landed, hitWall, hitTarget);
                    // Frame 1 of each 60-frame cycle picks one of two moves. When landed, a 1 in 4
                    // roll gives a jump toward the target and marks slot 11 so a shot follows at
                    // frame 40. Otherwise it wanders at speed 0 or 256.
                    if (entity[10] == 1) {
                        entity[4] = 0;
                        if (landed && randomBelow(4) == 0) {
                            this.faceTarget(entity);
                            entity[5] = -768;
                            entity[11] = 1;
                        } else {
                            this.wanderDirection(entity);
                            entity[4] = entity[15] * randomBelow(2) * 256;
                            entity[11] = 0;
                        }
                    }
                    if (entity[11] == 1 && entity[10] == 40) {
                        int[] shot = this.createSprite(entity[0], entity[1] - 12, entity[8] == 144 ? 100 : 101, 0);
                        shot[15] = entity[15];
                        shot[4] = shot[15] * 384;
                        this.insertSprite(this.decorLayers, shot);
                    }
                    if (entity[10] == 60) {
                        entity[10] = 0;
                    }
                    break;
                }
                case 146:
                case 147:
                    accelerate(entity);
                    if (this.bounceOffLedge(entity, landed, hitWall, hitTarget)) {
                        entity[5] = -768;
                    }
                    entity[4] = entity[15] * 512;
                    break;
                case 148:
                case 149: {
                    accelerate(entity);
                    this.bounceOffLedge(entity, landed, hitWall, hitTarget);
                    if (entity[10] == 1) {
                        entity[4] = 0;
                        if (landed && randomBelow(4) == 0) {
                            this.faceTarget(entity);
                            entity[5] = -768;
                            entity[11] = 1;
                        } else {
                            this.wanderDirection(entity);
                            entity[4] = entity[15] * randomBelow(2) * 256;
                            entity[11] = 0;
                        }
                    }
                    // This works as for 144/145, but the shot leaves at frame 20 with upward
                    // speed.
                    if (entity[11] == 1 && entity[10] == 20) {
                        int[] shot = this.createSprite(entity[0], entity[1] - 12, entity[8] == 148 ? 104 : 105, 0);
                        shot[15] = entity[15];
                        shot[4] = shot[15] * 512;
                        shot[5] = -512;
                        this.insertSprite(this.decorLayers, shot);
                    }
                    if (entity[10] == 60) {
                        entity[10] = 0;
                    }
                    break;
                }
                case 150:
                case 151:
                    if (entity[11] == 0) {
                        int[] home = this.entities[entity[14]];
                        // The target point is the middle of the home record's bottom edge. Speed
                        // is scaled by Manhattan distance, so |x|+|y| stays at most 512: dx 30 and
                        // dy -10 give 384 and -128.
                        int dx = home[0] + home[2] / 2 - entity[0];
                        int dy = home[1] + home[3] - entity[1];
                        int dist = Math.abs(dx) + Math.abs(dy);
                        if (dist > 0) {
                            entity[4] = dx * 512 / dist;
                            entity[5] = dy * 512 / dist;
                            entity[15] = dx < 0 ? -1 : 1;
                        } else {
                            entity[4] = 0;
                            entity[5] = 0;
                        }
                        entity[11]++;
                        break;
                    }
                    if (entity[11] == 1) {
                        int centerX = this.entities[entity[14]][0] + this.entities[entity[14]][2] / 2;
                        // Multiplying by facing makes the test direction-relative, so the entity
                        // stops once it passes the home centre in the way it travels. Only x is
                        // checked.
                        if (entity[15] * entity[0] >= entity[15] * centerX) {
                            entity[4] = 0;
                            entity[5] = 0;
                            entity[11]++;
                        }
                        break;
                    }
                    if (entity[11] == 2) {
                        this.faceTarget(entity);
                        // It waits until the player is within 72 horizontally and between 0 and
                        // 128 below.
                        if (Math.abs(entity[0] - this.playerPos[0]) < 72 && this.playerPos[1] > entity[1] && this.playerPos[1] < entity[1] + 128) {
                            entity[10] = 0;
                            entity[11]++;
                        }
                        break;
                    }
                    if (entity[11] == 3) {
                        if (this.playerPos[1] - 40 < entity[1]) {
                            // Horizontal speed builds by 32 a frame up to ±512, but only while the
                            // player is less than 40 below. Vertical speed follows at 16 per unit
                            // of height gap and never points up.
                            entity[4] = Math.max(Math.min(entity[4] + entity[15] * 32, 512), -512);
                        }
                        entity[5] = Math.max((this.playerPos[1] - entity[1]) * 16, 0);
                        // The dive ends once it is 16 past the player after frame 20, or on a hit.
                        // Slot 11 then returns to 0 to head home.
                        if (entity[15] * (entity[0] - 16) > entity[15] * this.playerPos[0] && entity[10] > 20 || hitTarget) {
                            entity[11] = 0;
                        }
                    }
                    break;
                case 152:
                case 153:
                    // This is a 224-frame cycle. It paces for 128 frames, reversing at 16, 48, 80
                    // and 112. Then it passes through states 5, 6, 7 (shot at 152), 8 and 5, and
                    // returns to walking at 224.
                    if (entity[10] < 128) {
                        if ((entity[10] & 0x1f) == 16) {
                            entity[15] = -entity[15];
                        }
                        entity[4] = entity[15] * 256;
                    } else {
                        entity[4] = 0;
                    }
                    if (entity[10] == 128) {
                        this.faceTarget(entity);
                        entity[9] = 5;
                    }
                    if (entity[10] == 136) {
                        entity[9] = 6;
                    }
                    if (entity[10] == 152) {
                        entity[9] = 7;
                        int[] shot = this.createSprite(entity[0], entity[1] - 12, entity[8] == 152 ? 106 : 107, 0);
                        shot[15] = entity[15];
                        shot[4] = entity[15] * 512;
                        this.insertSprite(this.decorLayers, shot);
                    }
                    if (entity[10] == 160) {
                        entity[9] = 8;
                    }
                    if (entity[10] == 216) {
                        entity[9] = 5;
                    }
                    if (entity[10] == 224) {
                        entity[9] = 0;
                        entity[10] = 0;
                    }
                    break;
                case 154:
                case 155:
                case 162:
                case 163:
                    if ((entity[10] & 7) == 0) {
                        entity[9] = 1 - entity[9];
                    }
                    if ((entity[10] & 0x1f) == 0) {
                        this.wanderDirection(entity);
                    }
                    if (hitTarget) {
                        entity[15] = -entity[15];
                    }
                    // Horizontal speed eases by 32 a frame to ±192. Vertical speed drifts 4 a
                    // frame toward the player's height, capped at ±64.
                    entity[4] = Math.min(Math.max(entity[4] + entity[15] * 32, -192), 192);
                    entity[5] += this.playerPos[1] < entity[1] ? -4 : 4;
                    entity[5] = Math.min(Math.max(entity[5], -64), 64);
                    break;
                case 156:
                case 157: {
                    accelerate(entity);
                    this.bounceOffLedge(entity, landed, hitWall, hitTarget);
                    // Frame 5 of each 48-frame cycle either hops (1 in 4, only when landed) or
                    // walks.
                    if (entity[10] == 5) {
                        this.wanderDirection(entity);
                        if (randomBelow(4) == 0 && landed) {
                            entity[4] = entity[15] * 368;
                            entity[5] = -1024;
                        } else {
                            entity[4] = entity[15] * 256;
                        }
                    }
                    if (entity[10] == 48) {
                        entity[4] = 0;
                        entity[10] = 0;
                    }
                    break;
                }
                case 158: {
                    accelerate(entity);
                    int[] home = this.entities[entity[14]];
                    // While above the home's bottom edge the counter is undone, so the 32-frame
                    // rest only counts while seated there. On reaching the edge the entity is
                    // pinned to it.
                    if (entity[1] < home[1] + home[3]) {
                        entity[10]--;
                        entity[9] = 1;
                        break;
                    }
                    entity[1] = home[1] + home[3];
                    entity[5] = 0;
                    entity[9] = 0;
                    if (entity[10] == 32) {
                        entity[5] = randomBelow(2) == 0 ? -1600 : -1920;
                        entity[10] = 0;
                    }
                    break;
                }
                case 159: {
                    accelerate(entity);
                    this.bounceOffLedge(entity, landed, hitWall, hitTarget);
                    // At frame 32 of each 96-frame cycle it walks, drops a shot with no speed, or
                    // stays put, each a third of the time.
                    if (entity[10] == 32) {
                        int choice = randomBelow(3);
                        if (choice == 0) {
                            entity[4] = entity[15] * 256;
                        } else if (choice == 1) {
                            int[] shot = this.createSprite(entity[0], entity[1], 102, 0);
                            shot[15] = entity[15];
                            this.insertSprite(this.decorLayers, shot);
                        }
                    }
                    if (entity[4] != 0) {
                        // Division binds before &, so walking cycles states 5 to 8, changing every
                        // 8 frames.
                        entity[9] = 5 + (entity[10] / 8 & 3);
                    }
                    if (entity[10] == 96) {
                        entity[9] = 0;
                        entity[4] = 0;
                        entity[10] = 0;
                    }
                    break;
                }
                case 160:
                    this.faceTarget(entity);
                    accelerate(entity);
                    if (entity[10] == 32) {
                        entity[5] = -1024;
                    }
                    if (entity[10] == 56) {
                        int[] shot = this.createSprite(entity[0], entity[1], 103, 0);
                        shot[15] = entity[15];
                        shot[4] = entity[15] * 512;
                        shot[5] = -256;
                        this.insertSprite(this.decorLayers, shot);
                    }
                    if (entity[10] == 96) {
                        entity[10] = 0;
                    }
                    break;
                case 161:
                    this.faceTarget(entity);
                    if (entity[10] == 32) {
                        entity[9] = 5;
                    }
                    if (entity[10] == 48) {
                        int[] shot = this.createSprite(entity[0], entity[1], 108, 0);
                        int dx = this.playerPos[0] - entity[0];
                        int dy = this.playerPos[1] - entity[1];
                        // The +1 keeps the divisor positive when the player stands exactly on the
                        // entity. The Manhattan scaling keeps |x|+|y| under 512.
                        int dist = Math.abs(dx) + Math.abs(dy) + 1;
                        shot[4] = dx * 512 / dist;
                        shot[5] = dy * 512 / dist;
                        this.insertSprite(this.decorLayers, shot);
                        entity[9] = 6;
                    }
                    if (entity[10] == 64) {
                        entity[9] = 0;
                        entity[10] = 0;
                    }
                    break;
                case 172:
                case 173:
                    if (entity[11] == 0) {
                        // This type's counter is never reset here, so the initial lift applies
                        // only when the counter is 1.
                        if (entity[10] == 1) {
                            entity[5] -= 256;
                        }
                        entity[5] += this.playerPos[1] - 24 < entity[1] ? -16 : 16;
                        entity[4] += this.playerPos[0] < entity[0] ? -8 : 8;
                        // Coming within 8 horizontally and 24 vertically, or a hit, switches it to
                        // retreating. It slows horizontally by 64 a frame and rises until above
                        // the home's y. Then it brakes the climb and chases again.
                        if (Math.abs(entity[0] - this.playerPos[0]) < 8 && Math.abs(entity[1] - this.playerPos[1]) < 24 || hitTarget) {
                            entity[11] = 1;
                        }
                    } else {
                        if (entity[4] != 0) {
                            entity[4] += entity[4] > 0 ? -64 : 64;
                        }
                        if (this.entities[entity[14]][1] < entity[1]) {
                            entity[5] -= 64;
                        } else if (entity[5] < 0) {
                            entity[5] += 64;
                        } else {
                            entity[11] = 0;
                        }
                    }
                    // On each hit, type 173 takes 5 from coins when at least 5 are held and puts a
                    // type 136 sprite at the player.
                    if (hitTarget && entity[8] == 173 && coins >= 5) {
                        this.addToAccumulator(-5);
                        this.insertSprite(this.frontLayers, this.createSprite(this.playerPos[0], this.playerPos[1], 136, 0));
                    }
                    // Both speeds are clamped to ±384 after all adjustments.
                    entity[4] = Math.max(Math.min(entity[4], 384), -384);
                    entity[5] = Math.max(Math.min(entity[5], 384), -384);
                    this.faceTarget(entity);
                    break;
                case 174:
                    accelerate(entity);
                    this.faceTarget(entity);
                    if (landed || hitTarget) {
                        entity[5] = -1024;
                        if (hitTarget) {
                            entity[4] = this.playerPos[0] < entity[0] ? 256 : -256;
                        } else {
                            entity[4] = randomBelow(2) == 0 ? 384 : -384;
                        }
                    }
                    if (hitWall) {
                        entity[4] = -entity[4];
                    }
                    if (entity[10] == 60) {
                        // Children get -1 as home index, so when they finish they drop nothing and
                        // change no home record.
                        int[] child = this.createSprite(entity[0], entity[1] - 12, 143, -1);
                        child[13] = sprites[child[8] - 140][0];
                        child[15] = entity[15];
                        child[5] = -512;
                        this.insertSprite(this.backgroundLayers, child);
                        entity[10] = 0;
                    }
                    break;
                case 175:
                    if (entity[10] == 1) {
                        // Frame 1 of each 60-frame cycle picks a random x across mapColumns*16.
                        // The x must be at least 64 from itself and 32 from the player, and the
                        // loop retries until both hold.
                        if (Math.abs(this.playerPos[0] - entity[0]) < 96 && entity[9] != 5) {
                            do {
                                entity[11] = randomBelow(this.mapColumns * 16);
                            } while (Math.abs(entity[11] - entity[0]) < 64 || Math.abs(entity[11] - this.playerPos[0]) < 32);
                            entity[9] = 5;
                        } else {
                            entity[9] = 0;
                        }
                    }
                    if (entity[9] == 5) {
                        // flicker between the current and the chosen position
                        if ((entity[10] & 3) == 0) {
                            int oldX = entity[0];
                            entity[0] = entity[11];
                            entity[11] = oldX;
                        }
                    } else if (entity[10] == 16) {
                        // Outside teleport the shot starts 64 above and aims 8 above playerPos,
                        // with |x|+|y| just under 2048.
                        int[] shot = this.createSprite(entity[0], entity[1] - 64, 115, 0);
                        int dx = this.playerPos[0] - shot[0];
                        int dy = this.playerPos[1] - 8 - shot[1];
                        int dist = Math.abs(dx) + Math.abs(dy) + 1;
                        shot[4] = dx * 2048 / dist;
                        shot[5] = dy * 2048 / dist;
                        this.insertSprite(this.decorLayers, shot);
                    }
                    if (entity[10] == 60) {
                        entity[10] = 0;
                    }
                    this.faceTarget(entity);
                    break;
                case 176:
                    // These are triangle waves. Horizontal speed spans -480 to 480 over 192
                    // frames, and vertical speed -256 to 256 over 256 frames. At counter 0 they
                    // are 480 and 256.
                    entity[4] = (Math.abs(entity[10] % 192 - 96) - 48) * 10;
                    entity[5] = (Math.abs(entity[10] % 256 - 128) - 64) * 4;
                    // Frames 0 to 4 of every 128 each fire a shot. Horizontal speeds run 0, -128
                    // and on to -512, all with upward speed 704.
                    if (entity[10] % 128 < 5) {
                        int[] shot = this.createSprite(entity[0], entity[1], 111, 0);
                        shot[4] = -(entity[10] % 128) * 128;
                        shot[5] = -704;
                        this.insertSprite(this.decorLayers, shot);
                        entity[9] = 0;
                    }
                    if (entity[10] % 128 == 112) {
                        entity[9] = 5;
                    }
                    break;
                case 177:
                    accelerate(entity);
                    // A zero speed is replaced by 128 so there is always a direction to flip.
                    // Every 64 frames it reverses 3 times in 4.
                    if (entity[4] == 0) {
                        entity[4] = 128;
                    }
                    if (entity[10] % 64 == 0 && randomBelow(4) != 0) {
                        entity[4] = -entity[4];
                    }
                    if (!hitWall && !hitTarget) {
                        break;
                    }
                    entity[4] = -entity[4];
                    break;
                case 178:
                case 179:
                    accelerate(entity);
                    this.faceTarget(entity);
                    if (entity[10] == 1) {
                        entity[9] = 0;
                        entity[4] = 0;
                        // Within 32 of the edge behind it (facing right near the left edge, or
                        // left near the right), a landed entity jumps away.
                        if (landed && (entity[15] > 0 ? entity[0] < 32 : entity[0] > this.mapWidth - 32)) {
                            entity[11] = 2;
                            entity[4] = entity[15] * 512;
                            entity[5] = -1280;
                            break;
                        }
                        // Otherwise 3 in 4 walk, half of them at speed 512. Of the rest, 1 in 8
                        // landed ones jump with 0, 256 or 512, and the others stand and attack at
                        // frame 20.
                        if (randomBelow(4) != 0) {
                            entity[11] = 1;
                            if (randomBelow(2) == 0) {
                                entity[4] = entity[15] * 512;
                            }
                            break;
                        }
                        if (landed && randomBelow(8) == 0) {
                            entity[11] = 2;
                            entity[4] = entity[15] * randomBelow(3) * 256;
                            entity[5] = -1280;
                            break;
                        }
                        entity[11] = 0;
                        break;
                    }
                    switch (entity[11]) {
                        case 0:
                            if (entity[10] == 20) {
                                entity[9] = 5;
                                if (entity[8] == 178) {
                                    // Type 178 fires a shot; 179 throws a type 149 child instead.
                                    int[] shot = this.createSprite(entity[0], entity[1] - 12, 112, 0);
                                    shot[15] = entity[15];
                                    shot[4] = entity[15] * 512;
                                    shot[5] = -768;
                                    this.insertSprite(this.decorLayers, shot);
                                } else {
                                    int[] child = this.createSprite(entity[0], entity[1] - 12, 149, -1);
                                    child[13] = sprites[child[8] - 140][0];
                                    child[15] = entity[15];
                                    child[4] = entity[15] * 512;
                                    child[5] = -768;
                                    this.insertSprite(this.backgroundLayers, child);
                                }
                            }
                            if (entity[10] == 60) {
                                entity[10] = 0;
                            }
                            break;
                        case 1:
                            if (entity[10] == 10) {
                                entity[10] = 0;
                            }
                            // While walking, a wall or missing ground 8 ahead triggers a jump.
                            if (entity[4] != 0 && landed && (hitWall || !this.hasGroundAt(entity[0] + entity[15] * 8, entity[1]))) {
                                entity[11] = 2;
                                entity[4] = 0;
                                entity[5] = -1280;
                                entity[10] = 1;
                            }
                            break;
                        case 2:
                            entity[9] = 5;
                            // State 2 holds until landing zeroes the counter; the next frame then
                            // counts 1 and reruns the decision.
                            if (landed) {
                                entity[10] = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    if (!hitWall && !hitTarget) {
                        break;
                    }
                    entity[4] = -entity[4];
                    break;
                case 180:
                case 181:
                case 182: {
                    int speed;
                    if (entity[8] == 180) {
                        speed = 512;
                    } else if (entity[8] == 181) {
                        speed = 576;
                    } else {
                        speed = 640;
                    }
                    accelerate(entity);
                    if (entity[10] == 1) {
                        entity[9] = 0;
                        entity[4] = 0;
                        this.faceTarget(entity);
                        int distance = Math.abs(this.playerPos[0] - entity[0]);
                        if (landed && (entity[15] > 0 ? entity[0] < 32 : entity[0] > this.mapWidth - 32)) {
                            entity[11] = 3;
                            entity[4] = entity[15] * speed;
                            entity[5] = -1280;
                        } else if (distance >= 48 && randomBelow(2) == 0 && landed) {
                            entity[11] = 3;
                            // Jump speed is half or full: for 576 that is 288 or 576.
                            entity[4] = entity[15] * (randomBelow(2) + 1) * speed / 2;
                            entity[5] = -1280;
                        } else if (distance < 36) {
                            entity[11] = 0;
                        } else if (distance < 68) {
                            entity[11] = 1;
                        } else {
                            entity[11] = 2;
                        }
                    }
                    switch (entity[11]) {
                        case 0:
                            if (entity[10] == 5) {
                                entity[9] = 5;
                            }
                            if (entity[10] == 30) {
                                entity[10] = 0;
                            }
                            break;
                        case 1:
                            // Beyond the player minus 64 on its facing side it backs off;
                            // otherwise it advances.
                            if (entity[0] * entity[15] > this.playerPos[0] * entity[15] - 64) {
                                entity[4] = entity[15] * -speed;
                            } else {
                                entity[4] = entity[15] * speed;
                            }
                            if (entity[10] == 30) {
                                entity[10] = 0;
                            }
                            break;
                        case 2:
                            if (entity[0] * entity[15] > this.playerPos[0] * entity[15] - 32) {
                                entity[4] = entity[15] * -speed;
                            } else {
                                entity[4] = entity[15] * speed;
                            }
                            if (entity[10] == 30) {
                                entity[10] = 0;
                            }
                            break;
                        case 3:
                            entity[9] = 5;
                            if (entity[10] == 60) {
                                entity[10] = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    if (!hitWall && !hitTarget) {
                        break;
                    }
                    entity[4] = -entity[4];
                    break;
                }
                case 183:
                    if (entity[11] == 0) {
                        if (this.entities[entity[14]][1] < entity[1]) {
                            // While below the home's y it rises, speed building by 32 a frame to
                            // -512. Once level or above, the max with 0 stops vertical motion at
                            // once and the next sub-state starts.
                            entity[5] = Math.max(entity[5] - 32, -512);
                        } else {
                            entity[5] = Math.max(entity[5] + 32, 0);
                        }
                        if (entity[5] == 0) {
                            entity[11]++;
                        }
                        break;
                    }
                    if (entity[11] == 1) {
                        this.faceTarget(entity);
                        if (Math.abs(entity[0] - this.playerPos[0]) < 200 && Math.abs(entity[1] - this.playerPos[1]) < 120) {
                            entity[10] = 0;
                            // Within range (200 by 120), 1 in 4 goes straight to the volley in
                            // state 3; the rest swoop in state 2.
                            if (randomBelow(4) == 0) {
                                entity[11] += 2;
                                break;
                            }
                            entity[11]++;
                        }
                        break;
                    }
                    if (entity[11] == 2) {
                        entity[4] = Math.max(Math.min(entity[4] + entity[15] * 8, 512), -512);
                        if (this.playerPos[1] - 40 < entity[1]) {
                            entity[5] = Math.max(entity[5] - 64, 0);
                        } else {
                            entity[5] = Math.max(entity[5] + 64, 512);
                        }
                        if (entity[15] * (entity[0] - 16) > entity[15] * this.playerPos[0] && entity[10] > 20 || hitTarget) {
                            entity[4] = 0;
                            entity[5] = 0;
                            entity[11] = 0;
                        }
                        break;
                    }
                    if (entity[11] == 3) {
                        if (entity[10] == 30) {
                            // Five shots fan over lookup angles 0, 16, 32, 48 and 64, mirrored by
                            // facing.
                            for (int i = 0; i < 5; i++) {
                                int[] shot = this.createSprite(entity[0], entity[1] - 24, 110, 0);
                                shot[4] = getLookupOffset(i * 16) * 2 * entity[15];
                                shot[5] = getLookup(i * 16) * 2;
                                this.insertSprite(this.decorLayers, shot);
                            }
                            entity[9] = 5;
                            break;
                        }
                        if (entity[10] == 60) {
                            entity[9] = 0;
                            entity[11] = 0;
                        }
                    }
                    break;
                case 184:
                case 185:
                    accelerate(entity);
                    // At frame 10 an airborne entity restarts the count and waits to land. A
                    // landed one hops half the time, or always when near the edge behind it, and
                    // rerolls its attack mode.
                    if (entity[10] == 10) {
                        this.faceTarget(entity);
                        if (!landed) {
                            entity[10] = 0;
                            break;
                        }
                        if (randomBelow(2) == 0 || (entity[15] > 0 ? entity[0] < 32 : entity[0] > this.mapWidth - 32)) {
                            entity[4] = entity[15] * 384;
                            entity[5] = randomBelow(2) == 0 ? -768 : -1024;
                            entity[11] = randomBelow(2);
                        }
                    }
                    // From frame 30 all motion stops, vertical included.
                    if (entity[10] >= 30) {
                        entity[4] = 0;
                        entity[5] = 0;
                    }
                    // Mode 1 fires once at frame 60. Mode 0 fires at 60, 64 and on to 88, which is
                    // eight shots.
                    if (entity[11] == 1 ? entity[10] == 60 : entity[10] >= 60 && entity[10] < 90 && (entity[10] & 3) == 0) {
                        int[] shot = this.createSprite(entity[0], entity[1], entity[11] == 0 ? 116 : 117, 0);
                        shot[1] -= entity[8] == 184 ? 72 : 32;
                        int dx = this.playerPos[0] - shot[0];
                        int dy = this.playerPos[1] - 8 - shot[1];
                        int dist = Math.abs(dx) + Math.abs(dy) + 1;
                        shot[4] = dx * 1024 / dist;
                        shot[5] = dy * 1024 / dist;
                        this.insertSprite(this.decorLayers, shot);
                        entity[9] = 5;
                    }
                    if (entity[10] == 120) {
                        entity[9] = 0;
                        entity[10] = 0;
                    }
                    // Slot 2 of backgroundLayers is kept filled with a companion of type 162 or
                    // 163, created only when empty.
                    if (this.backgroundLayers[2] == null) {
                        this.backgroundLayers[2] = this.createSprite(entity[0], entity[1], entity[8] == 184 ? 162 : 163, -1);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
        // Finishing entities alternate states 2 and 3 every 9 frames (5-2=3, 5-3=2).
        if (entity[10] % 9 == 0) {
            entity[9] = 5 - entity[9];
        }
        // Types from 172 up, outside mode2 20, run a 120-frame ending. Each frame adds a random
        // effect sprite within their screen bounds.
        if (entity[8] >= 172 && this.mode2 != 20) {
            int[] bounds = getScreenBounds(entity);
            this.insertSprite(this.frontLayers, this.createSprite(bounds[0] + randomBelow(bounds[2] - bounds[0]), bounds[1] + randomBelow(bounds[3] - bounds[1]), entity[8] == 185 ? 131 : 133 + randomBelow(3), 0));
            if (entity[10] > 100) {
                // Over frames 101 to 120, slot 6 falls as the square of the frames left: 19 gives
                // 231, 10 gives 64 and 0 gives 0. Slot 7, as 512 minus it, rises to 512.
                int remaining = 120 - entity[10];
                entity[6] = remaining * remaining * 256 / 400;
                entity[7] = 512 - entity[6];
            }
            if (entity[10] == 120) {
                switch (this.mode2) {
                    // Mode 7 places gridX[0], then falls through to the mode 9 handling as well.
                    case 7:
                        this.gridX[0] = this.createSprite(entity[0], entity[1], ammo[3] == -1 ? 64 : 74 + randomBelow(4), entity[14]);
                        // falls through
                    case 9:
                        if (entity[8] == 184) {
                            // Type 184 is replaced by a type 185 at the same spot. It gets slot 13
                            // from the table, faces the player and has a 30-frame freeze, which
                            // holds it for 29 frames.
                            int[] next = this.createSprite(entity[0], entity[1], 185, entity[14]);
                            next[13] = sprites[45][0];
                            next[15] = this.playerPos[0] < next[0] ? -1 : 1;
                            next[12] = 30;
                            this.insertSprite(this.backgroundLayers, next);
                            this.showText(this.line[43]);
                        } else {
                            if (entity[8] != 185) {
                                // Other types fill gridX 1 to 8 with items fanned around angle 64,
                                // at 57, 59 and on to 71.
                                for (int i = 1; i < 9; i++) {
                                    this.gridX[i] = this.createSprite(entity[0], entity[1], completed < 6 ? 65 : 61, entity[14]);
                                    this.gridX[i][10]++;
                                    int angle = 64 + (i * 2 - 9);
                                    this.gridX[i][4] = getLookupOffset(angle) * 6;
                                    this.gridX[i][5] -= getLookup(angle) * 6;
                                }
                                break;
                            }
                            // Only type 185 reaches setState(4).
                            this.setState(4);
                        }
                        break;
                    case 8: {
                        int reward = 0;
                        // The reward follows completed: 2 gives 1, 5 gives 2, 7 gives 3, 8 gives
                        // 4, anything else 0. It selects text 130+reward and item 78+reward.
                        switch (completed) {
                            case 2:
                                reward = 1;
                                break;
                            case 5:
                                reward = 2;
                                break;
                            case 7:
                                reward = 3;
                                break;
                            case 8:
                                reward = 4;
                                break;
                            default:
                                break;
                        }
                        if (choiceA < reward) {
                            this.showText(this.line[130 + reward]);
                            this.gridX[0] = this.createSprite(entity[0], entity[1], 78 + reward, entity[14]);
                            break;
                        }
                        this.gridX[0] = this.createSprite(entity[0], entity[1], 74 + randomBelow(4), entity[14]);
                        break;
                    }
                    default:
                        break;
                }
                return false;
            }
        } else {
            // Frames 46 to 60 shrink both scales together: 46 gives 238, 53 gives 119 and 60 gives
            // 0.
            if (entity[10] > 45) {
                entity[6] = (60 - entity[10]) * 256 / 15;
                entity[7] = entity[6];
            }
            if (entity[10] == 60) {
                // Drops and the puff happen only in mode2 20; in other modes the entity just
                // finishes.
                if (this.mode2 == 20) {
                    int drop = -1;
                    int[] drops;
                    // A drop needs a table entry and a home record. Home state 1 picks from the
                    // table, with 74 widened to 74..77; home state 2 always gives 83.
                    if ((drops = spriteMap[entity[8] - 140]) != null && entity[14] != -1) {
                        if (this.entities[entity[14]][9] == 1) {
                            if ((drop = drops[randomBelow(drops.length)]) == 74) {
                                drop += randomBelow(4);
                            }
                        } else if (this.entities[entity[14]][9] == 2) {
                            drop = 83;
                        }
                    }
                    // At completed 11, items 65 and 61 become 84. A score of 450000 or more
                    // cancels any drop.
                    if (completed == 11 && (drop == 65 || drop == 61)) {
                        drop = 84;
                    }
                    if (score >= 450000) {
                        drop = -1;
                    }
                    switch (drop) {
                        case 69:
                            this.showText(this.line[50]);
                            break;
                        case 70:
                            this.showText(this.line[51]);
                            break;
                        case 71:
                            this.showText(this.line[52]);
                            break;
                        case 72:
                            this.showText(this.line[53]);
                            break;
                        case 73:
                            this.showText(this.line[54]);
                            break;
                        default:
                            break;
                    }
                    if (drop != -1) {
                        this.insertSprite(this.gridX, this.createSprite(entity[0], entity[1], drop, entity[14]));
                    } else if (entity[14] != -1) {
                        this.entities[entity[14]][8]--;
                    }
                    this.insertSprite(this.frontLayers, this.createSprite(entity[0], entity[1], 132, 0));
                }
                return false;
            }
        }
        return true;
    }
}
