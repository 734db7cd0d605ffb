/*
 * Runs a side-scrolling platform game for a MIDP screen from one class that is both the scene
 * object and the shared game state. Each frame, renderScene activates the scene queued by
 * switchScene, loads its images and calls drawCurrentScene, which dispatches on sceneType to the
 * splash, title, intro, dialog or game-layer code. Game objects are int[16] arrays held in
 * fixed-size pools, moved by the update methods and drawn through layoutTable frame records.
 * Stages are unpacked from LZ-compressed map resources, and progress is kept in two record stores.
 * Nearly every method first compares a marker field with an entry of CheckTable.values and returns
 * a fallback value when they differ.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Instances are scenes, and parent links chain them so a dialog or sub-stage can return to the
 * scene that opened it. The many static fields hold the player's progress, the settings and the
 * menu state, which every scene shares and which survive each scene switch.
 */
public final class GameScreen2 extends GameScreen {

    // -1: no overlay screen open
    public static int currentScreen;
    /**
     * Written by switchScene. renderScene compares it by reference with activeScene at the start
     * of the next frame and only activates it then, so a scene can queue its own replacement
     * mid-update and still finish the frame it is drawing.
     */
    private static GameScreen2 nextScene;
    /**
     * The scene being drawn now. renderScene releases every image and runs loadSceneResources
     * whenever this changes, so each change costs a full reload of the new scene's images.
     */
    private static GameScreen2 activeScene;

    /**
     * Scene to go back to. Dialog scenes switch back to it 30 ticks after closing, and cutscene
     * state 11 does the same; states 10, 12 and 13 set it to null before starting a new stage
     * scene whose parent is this one.
     */
    public GameScreen2 parent;

    /**
     * Update ticks not yet run. The game, dialog and intro draw paths each loop, running one
     * update and decrementing until it reaches 0. switchScene sets it to 1 so a new scene runs one
     * update, and handleMenuInput sets it to 0, so nothing in the world moves while an overlay is
     * open.
     */
    public static int pendingTicks;

    /**
     * Behaviour of this scene: 0 talk, 1 bar, 2 healer, 3 to 6 shops, 7, 8, 9 and 20 stage maps,
     * 11 loading, 12 title, 13 intro, 999 splash. The stage types differ in how they end when
     * pickups are cleared, see updateScene, and in how monster endings drop rewards.
     */
    public int sceneType;
    /**
     * Redraw request bits. Bit 1 repaints the dialog box, bit 2 the HUD values, bit 8 the message
     * text and bit 0x20000 the whole map ring buffer. drawCurrentScene sets it to 0 after the
     * overlay is drawn, so a request is seen by the draws of the frame in which it is made.
     */
    public static int dirtyFlags;

    /**
     * Key bits for the current tick. Dialogs test 0x300020 as confirm, 0x10092 as left and 0x40248
     * as right. updatePlayer assigns one bit per tick, and the tick loops in drawGameLayers,
     * drawDialogScene and drawIntro set it back to 0 after each update so a press acts once.
     */
    public static int inputFlags;

    /**
     * Bits 4 and 5 (mask 48) hold the difficulty index 0..3, which picks the highScores slot; -49
     * is the complement of 48 and clears just those two bits.
     */
    public static int gameFlags;

    /**
     * Counts update ticks down, one extra per tick when difficulty bits are nonzero. On reaching 0
     * it takes 256 energy and restarts at 4871. Stage loading, time pickups and healing reset it
     * to 4799, and drawHud turns its value into a timer frame.
     */
    public static int energyDrainTimer;

    /**
     * Starts at 1 for each stage. Entities with a nonzero [7] stay idle until this reaches that
     * value, and each such entity adds one when it retires, so stage events can be chained in a
     * fixed order.
     */
    public int triggerPhase;

    // in tiles
    public int mapColumns;

    // in tiles
    public int mapRows;

    /**
     * Map width in pixels, 16 per column. A kind 4, subtype 1 entity shortens it at load time to
     * that entity's x plus 96, which stops clampCamera from scrolling further, until cutscene
     * state 6 sets it back to the full width.
     */
    public int mapWidth;
    /**
     * Map height in pixels, 16 per row; clampCamera keeps scrollY at or below mapHeight - 200.
     */
    public int mapHeight;
    // four tile layers
    public byte[][] tileData;

    /**
     * Picks the stage inside the map for stage scenes, and the NPC, bar or shop row for dialog
     * scenes, as in shopStock[sceneIndex] or messages 300 + sceneIndex * 10.
     */
    public int sceneIndex;

    /**
     * One tile kind per map cell, row-major with mapColumns per row, read through getTileAt.
     * isSolidTile treats kinds 0, 2, 6, 7 and 8 as passable. updatePlayer treats 3 underfoot as a
     * push to the left, 4 as a spring, 6 as climbable, 7 at the body as harmful and 8 as slowing.
     */
    public byte[] collision;
    /**
     * One int[12] per map entity, laid out as described on updateTrigger. Fields 8, 9 and 11
     * change during play as spawns appear, are used up and retire; the dialog scenes also raise
     * field 9 of the entity that opened them.
     */
    public int[][] entities;
    /**
     * Selected option. Shops and the bar use 0..2 with 1 the middle slot, the healer jumps between
     * 0 and 2, the NPC choice uses 0..1 and the quiz 0..2. setState resets it to 0.
     */
    public int optionCursor;
    /**
     * Player sprite: [0],[1] feet in pixels, [2],[3] the same in 24.8 fixed point, [4],[5]
     * velocity in 1/256 pixel per tick, [6],[7] scale with 256 as 1:1, [8] frame group, [9]
     * animation state, [10] state counter, [12] protection ticks and [15] facing, -1 for left.
     */
    public int[] player;
    /**
     * The axe in flight, or null. updatePlayer throws a new one only while this is null, and
     * updateScene nulls it when updateThrownAxe reports the axe caught.
     */
    public int[] thrownAxe;

    /**
     * Monster pool; its length comes from the stage header, and null slots are free. Ids 174 and
     * 179 insert child monsters into it, and ids 184 and 185 keep slot 2 filled with a companion.
     */
    public int[][] monsters;

    /**
     * Sixteen enemy projectile slots. While id 177 lives it keeps its orbiting shots in slots 0 to
     * 5, replacing whatever other shot those slots held.
     */
    public int[][] enemyShots;

    /**
     * Eight platform slots; each platform's [14] is the index of the entity that anchors it.
     */
    public int[][] platforms;

    /**
     * Ten pickup slots. Boss endings write pickups[0] to pickups[8] directly, replacing what they
     * held rather than using insertSprite.
     */
    public int[][] pickups;

    /**
     * Two slots, so at most two sub-weapon shots fly at once; when both are taken the throw fails
     * and the shot count is kept.
     */
    public int[][] subWeaponShots;
    /**
     * Sixteen effect slots. Cutscene states 1, 2 and 3 write the last slot directly and state 13
     * writes slot 0.
     */
    public int[][] effects;

    /**
     * Direction bit chosen by updatePlayer's key checks. The tick loops clear inputFlags after
     * each tick but not this field, which movement reads; handleMenuInput clears it.
     */
    public static int movementMask;

    /**
     * Ticks left to show messageText. setText sets 120, updateScene counts it down and
     * drawGameLayers draws the box while it is positive. drawIntro reuses it as a per-page tick
     * counter that also paces the text reveal.
     */
    public static int messageTimer;

    /**
     * Count passed by setText; showText passes -1. drawTextBox only compares it with the text
     * length when deciding whether to draw the arrow.
     */
    public static int messageShownChars;

    /**
     * Line count used for the text box height; setText counts tab-separated lines when given 0.
     */
    public static int lineTotal;

    /**
     * Ticks of invincibility, 600 from pickup 73. While it runs hurtPlayer refuses all damage and
     * updatePlayer keeps player[12] from counting down.
     */
    public static int invincibleTimer;

    /**
     * Six item slots, -1 meaning empty. [0] counts damage-halving hits, [1] doubled axe hits, [2]
     * jumps with slowed falls, [3] is set by pickup 64 and used up by the stage-clear trigger, [4]
     * is a one-time revive and [5] holds a quest value the HUD draws as its frame.
     */
    public static int[] specialItems;

    /**
     * Four rows of [weapon type, shots], newest first; row 0 is the weapon in use and the one the
     * HUD shows. A row with 0 shots is empty.
     */
    public static int[][] subWeapons;

    /**
     * Index of the entity that started the running cutscene or dialog. Dialog scenes read
     * parent.entities[parent.currentObjectIndex][9] through it, so it must still name the same
     * entity while they run.
     */
    public int currentObjectIndex;
    /**
     * Sub-step inside a dialog, a cutscene state, or the intro's page number; setState resets it
     * to 0.
     */
    public int phase = 0;

    /**
     * Current life, 256 per HUD cell. Once it is 0 or less, updatePlayer starts the revive state
     * if item slot 4 is held, otherwise game-over state 1.
     */
    public static int energy;

    /**
     * roundNumber is the first loadStage argument for modes 7, 8, 9 and 20 and is shown in
     * their text. The value 11 selects the numbered suffix form.
     */
    public static int roundNumber;

    /**
     * Set on the first tick of the clear states to 0 or 1 from whether energy was below maxEnergy,
     * which drawCutsceneOverlay uses to time the lower banner; overwritten at tick 416 with the
     * energy left, which caps the refill at tick 480.
     */
    public int clearEnergyMark;

    /**
     * Heals paid for since the game started. It indexes healerPrices, clamped to its last entry,
     * and startGame resets it.
     */
    public static int healsBought;

    /**
     * Best score reached this session on each difficulty 0..3. The title and saveBestScore use the
     * larger of the current difficulty's entry and bestScore.
     */
    public static int[] highScores;

    /**
     * Camera left edge in map pixels, kept by clampCamera within 0..mapWidth - 240 during play.
     * The title scenes advance it with time instead.
     */
    public int scrollX;

    /**
     * Camera top edge in map pixels, kept within 0..mapHeight - 200 during play.
     */
    public int scrollY = 0;

    /**
     * 0..3, chosen at random by startGame. Bit 1 picks the question and the set of answer lines
     * the quiz shows, and the whole value indexes quizAnswers.
     */
    public static int quizIndex;
    /**
     * -1 for no shield, else 0..3, a row of shieldTiers; buying icons 18 to 21 sets it.
     */
    public static int shieldTier;

    /**
     * Set when the pause overlay opens; setScreen(-1) and the resume entries clear it.
     */
    public static boolean paused;

    /**
     * Replaced by loadGame(): its 17 saved values, or null when there is no save.
     */
    public int[] savedState = new int[18];

    /**
     * Large system font for the titles of the about and help overlays; fontSmall is used for their
     * body lines.
     */
    public Font fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

    public Font fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Grows by at most two per drawn frame. drawEntity and drawObject hide a sprite with nonzero
     * [12] while this value's bit 0x4 is clear, so protected sprites blink.
     */
    public static int blinkTicks;

    // row length of mapTable
    public static int mapTableRowLength;

    // current scrolling text source
    public static String messageText;

    // 当前得分
    public static int score;

    public static int stage;

    // 0: music off, 1: music on
    public static int musicOn;

    /**
     * Ticks since the current state, dialog step or menu began; setState resets it. Several
     * cutscene and healer steps subtract 3 from it so the same tick repeats every third tick while
     * a condition still holds.
     */
    public int elapsed;
    /**
     * 0 during normal play. Any other value makes updateScene run updateCutscene instead of
     * triggers, player and object updates, and chooses what drawCutsceneOverlay adds on top.
     */
    public int cutsceneState;
    /**
     * Pause menu row 0..4: resume, sound, help, about, return to title.
     */
    public static int pauseCursor;
    public int animFrame;

    /**
     * Image cache by image number, filled from /pic/<n>.png by ensureImage and emptied by
     * releaseImages on every scene change; tile sheets sit at 60 plus their sheet byte.
     */
    public static Image[] sprites;

    /**
     * Shared generator for randomBelow.
     */
    public static Random random;

    public static final int[] drinkPrices;

    /**
     * Control strip picture drawn under the HUD. It is loaded on first use and dropped whenever
     * the title scene draws, so it reloads when play resumes.
     */
    public Image controlImage;

    /**
     * Difficulty overlay row 0..3, row 3 being back. Saved in slot 14 and restored by
     * loadSettings.
     */
    public static int difficultyCursor;

    /**
     * Splash picture, loaded on the first splash frame and released when the title is queued.
     */
    public Image splashImage;

    /**
     * Set while a title menu draws; startGame clears it.
     */
    public static boolean onTitleMenu;

    /**
     * Measures quiz answer text and arrows so drawCutsceneOverlay can place them.
     */
    public Font defaultFont = Font.getDefaultFont();

    /**
     * Pause menu entries. drawMenuOverlay draws exactly five and handleMenuInput acts on rows
     * 0..4, so this array needs at least five entries in that order.
     */
    public static String[] pauseMenuLabels;
    public static String[] settingsLabels;
    public static String[] difficultyLabels;
    public static String[] soundLabels;

    /**
     * 0 before the first game and 1 afterwards. When 0 the title uses the menu without the
     * continue entry. It is saved in slot 13 and restored at start-up.
     */
    public static int hasPlayed;

    // 金币
    public static int coins;
    // 高分
    public static int bestScore;

    /**
     * -1 for no axe, else 0..4, a row of axeDamage; the axe overlay and thrown axe use frame group
     * 1 + axeTier.
     */
    public static int axeTier;
    /**
     * -1 for no armour, else 0..4, a row of armorTiers; drawn as frame group 6 + armorTier.
     */
    public static int armorTier;
    /**
     * -1 for no boots, else 0..3, a row of bootsTiers; drawn as frame group 12 + bootsTier.
     */
    public static int bootsTier;
    /**
     * Title menu entry, 0..5 with the continue entry and 0..4 without.
     */
    public static int titleCursor;

    public static Image logoImage;
    public static Image frameImage;

    /**
     * Return-to-title confirm choice: 0 yes, 1 no.
     */
    public static int confirmIndex;

    /**
     * Title backdrop picture, clipped to the top 85 pixels; dropped when a stage scene draws.
     */
    public Image wallImage = null;

    /**
     * Settings bar row: 0 difficulty, 1 sound, 2 close.
     */
    public static int settingsCursor;

    /**
     * Game music player, created by startGame and released when play returns to the title.
     */
    public static Player gameMusic;

    /**
     * Title music player, created when the title scene loads and released before a game starts.
     */
    public static Player titleMusic;

    /**
     * Rows of mapTableRowLength ints: map id, unpacked size in bytes and a third value.
     * openMapStream sizes its output buffer from the second.
     */
    public int[] mapTable;

    public static int shopIndex;

    /**
     * Row copied out by findMapEntry and returned to its caller; one array is shared by every
     * call.
     */
    public int[] mapRow;

    /**
     * Set while a talk dialog draws; cleared when any dialog starts closing.
     */
    public static boolean talkActive;

    public static int selectedItem;

    public static Image iconImage;

    /**
     * True while the quiz answer picker shows in cutscene state 14.
     */
    public static boolean quizAnswerActive;

    public static boolean shopActive;
    public static boolean healerActive;

    /**
     * True while any dialog scene draws; cleared at the start of its closing step.
     */
    public static boolean dialogActive;

    /**
     * Set when a dialog line is drawn, cleared when the line is empty or there is none.
     */
    public static boolean dialogTextShown;

    /**
     * True from startGame until play returns to the title.
     */
    public static boolean inGame;

    /**
     * Chooses the 240-wide single-row box in drawTextBox instead of the narrower box sized by line
     * count.
     */
    public static boolean wideTextBox;

    public static boolean keyLocked;

    public static boolean redrawPending;

    public static int rewardIndex;

    public static final int[][] iconPrices;

    public static final int[][] shopStock;

    public static final int[][] axeDamage;

    public static final int[] healerPrices;

    public static final int[] scoreThresholds;

    public static final int[] itemValues;

    public static final int[] quizAnswers;

    /**
     * Rows indexed by monster id minus 140.
     */
    public static final short[][] monsterStats;

    public static final int[][] enemyShotDamage;
    public static final int[][] bootsTiers;
    public static final int[][] monsterDrops;
    public static final int[][] armorTiers;
    /**
     * Row per sprite id 0..185 with seven ints per frame, filled in the static initializer from
     * the group list.
     */
    public static final int[][] layoutTable;

    /**
     * One full turn of sine in 256 entries, scaled so 256 means 1.
     */
    public static final int[] sineTable;

    public static final int[][] shieldTiers;

    /**
     * All in-game text by number. Code reads fixed indices and blocks, such as 30 + boss id - 172,
     * 250 + sign number, 300 + NPC * 10 and the pages from 370, so inserting or removing an entry
     * shifts every later line.
     */
    public String[] messages;

    /**
     * Page 0 is the help text, shown ten lines at a time; page 1 is the about text.
     */
    public static String[][] textPages;

    // Expected entries of CheckTable.values; each method returns early on a mismatch.
    public static int marker0 = 37221;
    /**
     * Expected value of CheckTable.values[1]. drawCurrentScene, drawHud, drawDialogScene, setState
     * and loadGame are among the methods that return early when it differs.
     */
    public static int marker1 = 3178;
    /**
     * Besides addCoins and randomBelow, this also gates renderScene, loadStage, updateEnemyShot
     * and drawSpriteFrame, so a mismatch stops all drawing.
     */
    public static int marker2 = 8759;
    /**
     * Gates addScore, isBlockingTile, updateScene and updateMonster, among others.
     */
    public static int marker3 = 10079;
    /**
     * marker2 gates both addCoins and randomBelow, marker4 gates sine, and
     * marker6 gates cosine. These are public and non-final, so reassigning one
     * switches its helpers to their fallback result.
     */
    public static int marker4 = 11820;
    /**
     * Gates initTitleMusic, updateThrownAxe and getSpriteBounds.
     */
    public static int marker5 = 49655;
    /**
     * Also gates switchScene, insertSprite and openMapStream.
     */
    public static int marker6 = 55536;
    /**
     * Gates getTileAt, createDefaultSprite, findMapEntry, updateTrigger and startGame, among
     * others.
     */
    public static int marker7 = 656;

    /**
     * Energy capacity, a multiple of 256. startGame sets 1280, five cells, and addScore adds a
     * cell at each score threshold.
     */
    public static int maxEnergy;
    /**
     * The splash scene moves on to the title once this exceeds 70.
     */
    public static int splashFrames;
    /**
     * True while the splash draws, false once the title draws.
     */
    public static boolean splashShowing;
    /**
     * Sound row: 0 on, 1 off, 2 back. Going back resets it to match musicOn.
     */
    public static int soundCursor;
    /**
     * First help line shown from the title. drawMenuOverlay clamps it to 0..3, since the 13 help
     * lines are shown ten at a time.
     */
    public static int helpScroll;
    /**
     * Same as helpScroll for the help page opened from the pause menu, kept apart so each page
     * keeps its own position.
     */
    public static int pauseHelpScroll;
    /**
     * Help scroll arrow, loaded on first use; a failed load only hides the arrow.
     */
    public static Image upArrow;
    public static Image downArrow;
    /**
     * 256 by 256 ring buffer that holds the map tiles around the camera.
     */
    public static Image scratchImage;
    /**
     * True while a bar dialog draws.
     */
    public static boolean barActive;

    /**
     * Set each tick in cutscene state 14; setState clears it.
     */
    public static boolean quizTalkActive;

    static {
        // Must equal the row length used when filling mapTable, three ints per row.
        mapTableRowLength = 3;
        random = new Random();
        // 128 slots, so every image number in layoutTable and every 60 plus a tile sheet byte must
        // stay below 128.
        sprites = new Image[128];
        // Six empty slots; saveGame writes six item values, in save slots 6 to 11.
        specialItems = new int[] { -1, -1, -1, -1, -1, -1 };
        // Four rows of type 0 with 0 shots, so no sub-weapon is held at first.
        subWeapons = new int[4][2];
        // One best score per difficulty 0..3, matching the two difficulty bits of gameFlags.
        highScores = new int[4];
        // One back buffer created for the whole run and reused by every scene.
        scratchImage = Image.createImage(256, 256);

        // bar drink price per bar index
        drinkPrices = new int[] { 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5 };
        // shop icon -> price (icons 1 and 2 are priced by healerPrices and drinkPrices)
        iconPrices = new int[][] { { 0 }, { 0 }, { 0 }, { 3 }, { 0 }, { 50 }, { 50 }, { 50 }, { 30 },
                { 10 }, { 15 }, { 15 }, { 30 }, { 20 }, { 40 }, { 80 }, { 120 }, { 200 },
                { 20 }, { 40 }, { 80 }, { 150 }, { 20 }, { 40 }, { 80 }, { 150 } };
        // item shop stock: the two icons offered by shop index n
        shopStock = new int[][] { { 9, 10 }, { 11, 12 }, { 5, 8 }, { 6, 8 }, { 7, 8 }, { 9, 11 },
                { 10, 12 }, { 5, 6 }, { 6, 7 }, { 8, 12 }, { 9, 8 }, { 11, 8 } };
        // axe damage per axe
        axeDamage = new int[][] { { 1 }, { 2 }, { 3 }, { 4 }, { 6 } };
        // healer price by visit count
        healerPrices = new int[] { 10, 20, 40, 80 };
        // score that adds one energy cell, by cell count
        scoreThresholds = new int[] { 0, 0, 0, 0, 0, 10000, 30000, 60000, 100000, 150000 };
        // score for items 83..88
        itemValues = new int[] { 100, 200, 500, 1000, 2000, 5000 };
        // right answer of the castle master's quiz, per quizIndex
        quizAnswers = new int[] { 0, 2, 1, 2 };
        // armour tiers: damage divisor, speed penalty
        armorTiers = new int[][] { { 1, 0 }, { 2, 1 }, { 2, 2 }, { 3, 2 }, { 4, 3 } };
        // shield tiers: projectile damage is amount * 2 / this
        shieldTiers = new int[][] { { 3 }, { 4 }, { 6 }, { 8 } };
        // boots tiers: walk speed, acceleration and jump bonus
        bootsTiers = new int[][] { { 1, 1, 2 }, { 2, 2, 4 }, { 3, 3, 6 }, { 4, 4, 8 } };

        // monsters 140..185: hit points, contact damage, spawn margin in tiles, score;
        // 172 and up are bosses. Drops of the plain monsters: coins, energy, timer, sub-weapons.
        monsterStats = new short[46][];
        monsterDrops = new int[46][];
        // Ids 140 to 171 (i below 32) share one stats row and one drop row; 172 to 185 are bosses.
        for (int i = 0; i < 46; i++) {
            // For example id 150 is i = 10 and gets 2 hit points, 128 contact damage, a 2-tile
            // spawn margin and 100 points.
            monsterStats[i] = i < 32 ? new short[] { 2, 128, 2, 100 } : new short[] { 30, 256, 4, 5000 };
            // Bosses get a null drop row, which makes updateMonster skip drops for them.
            monsterDrops[i] = i < 32 ? new int[] { 60, 60, 65, 62, 63, 74 } : null;
        }
        // damage of enemy projectiles 100..117
        enemyShotDamage = new int[18][];
        // Every projectile type deals 128 before hurtPlayer applies the shield and difficulty.
        for (int i = 0; i < 18; i++) {
            enemyShotDamage[i] = new int[] { 128 };
        }
        // sine, 256 steps per turn, amplitude 256
        sineTable = new int[256];
        for (int i = 0; i < 256; i++) {
            // Rounded to the nearest integer: i = 32 gives 181, i = 64 gives 256 and i = 192 gives
            // -256.
            sineTable[i] = (int) Math.floor(Math.sin(i * Math.PI / 128) * 256 + 0.5);
        }

        // Frame groups: first group, last group, frames, image, width, height, anchor x, anchor y.
        // Frame k of group g is taken from (k * width, (g - first group) * height) of /pic/<image>.png.
        int[][] groups = {
                { 0, 15, 16, 2, 32, 32, 16, 32 },       // player, axes, armour, shield, boots
                { 20, 20, 10, 1, 8, 10, 0, 0 },          // HUD digits
                { 21, 21, 7, 1, 9, 8, 0, 0 },            // power bar
                { 22, 22, 2, 1, 240, 40, 0, 0 },         // HUD background and overlay
                { 23, 23, 12, 1, 24, 24, 0, 0 },         // stage timer
                { 24, 26, 11, 1, 16, 16, 0, 0 },         // axe, sub-weapon, item slots
                { 30, 30, 1, 3, 240, 80, 0, 0 },         // title logo
                { 31, 31, 2, 3, 16, 16, 8, 8 },          // title arrows
                { 32, 32, 6, 3, 96, 24, 48, 12 },        // title menu entries
                { 33, 33, 1, 3, 64, 12, 0, 0 },          // best score label
                { 34, 34, 10, 3, 8, 12, 0, 0 },          // best score digits
                { 35, 35, 1, 3, 160, 12, 80, 6 },        // bottom hint
                { 36, 36, 4, 3, 48, 16, 24, 8 },         // difficulty badge
                { 40, 40, 26, 4, 24, 24, 12, 12 },       // shop icons
                { 41, 41, 1, 4, 32, 32, 16, 16 },        // shop cursor
                { 42, 42, 1, 4, 8, 8, 20, 0 },           // "more" arrow
                { 43, 43, 10, 4, 6, 8, 0, 0 },           // price digits
                { 44, 44, 6, 4, 64, 64, 32, 32 },        // portraits
                { 45, 45, 1, 4, 240, 200, 0, 0 },        // dialog background
                { 50, 50, 3, 7, 160, 32, 80, 16 },       // level-clear lower banner
                { 51, 51, 1, 7, 16, 16, 0, 0 },          // ending walker
                { 52, 53, 4, 7, 32, 32, 16, 0 },         // ending figure and flashes
                { 54, 55, 2, 7, 160, 24, 80, 12 },       // level-clear upper banners
                { 56, 56, 1, 7, 64, 24, 32, 12 },        // "clear"
                { 57, 57, 1, 7, 96, 24, 48, 12 },        // game over
                { 60, 88, 8, 5, 16, 16, 8, 16 },         // coins and items
                { 90, 96, 2, 5, 32, 8, 16, 0 },          // platforms
                { 100, 117, 4, 5, 8, 8, 4, 8 },          // enemy shots
                { 120, 122, 4, 5, 12, 12, 6, 12 },       // sub-weapon shots
                { 130, 136, 5, 5, 24, 24, 12, 24 },      // puffs and bursts
                { 140, 171, 9, 6, 24, 24, 12, 24 },      // monsters
                { 172, 185, 9, 6, 48, 48, 24, 48 } };    // bosses
        // Indexed by sprite id directly, so ids outside every group, such as 16 to 19, stay null
        // and must not be drawn.
        layoutTable = new int[186][];
        // Expands each group row into one layoutTable row for every id in its range.
        for (int r = 0; r < groups.length; r++) {
            int[] s = groups[r];
            for (int g = s[0]; g <= s[1]; g++) {
                // Seven ints per frame, matching the 7 * frame offsets that drawFrame and
                // computeSpriteRect use.
                layoutTable[g] = new int[7 * s[2]];
                for (int k = 0; k < s[2]; k++) {
                    // For group { 140, 171, 9, 6, 24, 24, 12, 24 }, id 141 frame 2 becomes { 6,
                    // 48, 24, 24, 24, 12, 24 }: image 6, source (48, 24), 24 by 24, anchor (12,
                    // 24).
                    int[] frame = { s[3], k * s[4], (g - s[0]) * s[5], s[4], s[5], s[6], s[7] };
                    System.arraycopy(frame, 0, layoutTable[g], 7 * k, 7);
                }
            }
        }

        // Drawn by index in the overlays, so the order must match the row handling in
        // handleMenuInput.
        pauseMenuLabels = new String[] { "继续游戏", "声音", "帮助", "关于", "返回主菜单" };
        settingsLabels = new String[] { "难度", "声音", "关闭" };
        difficultyLabels = new String[] { "简单", "普通", "困难", "返回" };
        soundLabels = new String[] { "开", "关", "返回" };
        // Page 0 has 13 help lines, which sets the scroll limit of 3 in drawMenuOverlay; page 1
        // has the about lines.
        textPages = new String[][] {
                { "左右键、4、6键：走动", "上键、2键：跳跃", "1、3键：向左、向右跳",
                        "确定键、5键：扔斧头", "下键、8、9键：副武器", "门前按上键：进门",
                        "梯子上按上下键：攀爬", "石币可在商店买东西", "拿到钥匙后走进大门",
                        "就能进入下一回合", "时间用完会失去体力", "体力用完游戏结束",
                        "右软键：菜单" },
                { "岛屿冒险", "版本 1.0", "在小岛上冒险，", "打倒魔物，收集石币，",
                        "找到钥匙，走出每个回合，", "最后打败邪神。" } };
    }


    /**
     * Builds the per-instance tables only; sceneType stays 0 and nothing is loaded.
     */
    public GameScreen2() {
        // Twelve rows for map ids 0 to 11; findMapEntry searches the first column.
        mapTable = new int[] {
                0,
                0,
                0,
                1,
                8185,
                1494,
                2,
                23129,
                4083,
                3,
                18571,
                2938,
                4,
                17483,
                3023,
                5,
                24273,
                4021,
                6,
                16112,
                2469,
                7,
                29360,
                4737,
                8,
                20673,
                3641,
                9,
                14640,
                2415,
                10,
                28881,
                4856,
                11,
                81162,
                11935,
        };

        // Output row for findMapEntry, overwritten on each call.
        mapRow = new int[3];

        // 游戏中显示的文字，按编号取用，空串为未使用的编号
        messages = new String[] {
                "开始了",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "",
                "一只巨大的蝙蝠",     // 第030个词汇
                "一只较强大的蝙蝠",
                "一只更强大的巨型蝙蝠",
                "是只大鸟",
                "魔女",
                "火焰精灵",
                "沃尔夫",
                "沃尔夫",
                "多伦多",
                "多伦多",
                "多伦多",
                "水精灵",
                "邪神",
                "邪神显出原形",
                "", "", "", "", "", "",
                "精灵的假面",     // 第050个词汇
                "力之护腕",
                "翼龙之靴",
                "复活之药",
                "不可思议的披风",
                "", "", "", "", "",
                "枚石币",  // 第060个词汇
                "分",
                "攻击力上升了",
                "得到了精灵假面",
                "戴上了力量手镯",
                "身体好象变轻了",
                "身影消失了",
                "", "", "",
                "使用复活药",  // 第070个词汇
                "红宝石开始发光",
                "", "", "", "", "", "", "", "",
                "精灵假面碎裂了", // 第080个词汇
                "力量手镯坏了",
                "翼龙之靴坏了",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "",
                "欢迎光临，想要喝点什么？",  // 第100个词汇
                "好象钱不够啊？",
                "欢迎下次光临！",
                "对不起,没有酒了",
                "", "", "", "", "", "",
                "欢迎光临，想要买点什么",  // 第110个词汇
                "谢谢光临",
                "请慢走！",
                "什么啊,嘲讽吗",
                "好象钱不够啊！",
                "", "", "", "", "",
                "下一位,请",   // 第120个词汇
                "好象钱不够啊",
                "多保重",
                "好象没什么不舒服的地方",
                "", "", "", "", "", "",
                "石斧",  // 第130个词汇
                "铁斧",
                "钢斧",
                "部落之斧",
                "勇者之斧",
                "", "", "", "", "", "", "", "",
                "勇者之盾",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "",
                "勇者之靴",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "",
                "在最右端的地方试着跳,会有好事",	    // 第200个词汇
                "巨大蝙蝠拿着通往城镇门的钥匙",
                "防抗精灵的人被关在洞穴里",
                "这条街被城堡里的精灵所统治",
                "这坐城堡的某处有卖铠甲的商店",
                "这么悠闲的待着能战胜精灵吗？",
                "神官的女儿们住在这的2楼",
                "听说邪神被封引很久了",
                "地下的敌人有城堡的钥匙",
                "前边的古井通向玛姆沙漠",
                "与邪神作战时要攻击头部",
                "玛姆沙漠城堡里有商店",
                "前面的怪物要打头部",
                "风精灵喜欢提心血来潮的问题",
                "引导之铃到手一定会有帮助",
                "南面的山神岛上有秘密",
                "前方洞穴有魔物房间",
                "在冰之城的商店里有很多",
                "海底的商店藏着一个秘密",
                "国王就在前方的海里",
                "红宝石有削弱邪神的力量",
                "邪神城可是个迷宫啊",
                "", "", "", "", "", "", "", "",
                "我是这城堡的主人",		// 第230个词汇
                "能回答对我的问题就能通过",
                "精彩答的好准你出城",
                "蠢货",
                "我最近的兴趣是什么？",
                "我昨天的晚饭是什么？",
                "盆栽",
                "清理毛发",
                "卡拉ok",
                "牛排",
                "鸡架",
                "没吃",
                "", "", "", "", "", "", "", "",
                "欢迎来到冒险岛",			    // 第250个词汇
                "墙的后面好象有人在",
                "哎哟！",
                "海之镇巴拉波洛",
                "玛姆沙漠",
                "南的岛坡坡洛",
                "危险！禁止入内",
                "由此进入邪神城堡",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "",
                "没什么可说的",                     // 第290个词汇
                "吹了笛子",
                "好风景",
                "铃",
                "红宝石",
                "",
                "",
                "看来这座岛有救了",
                "",
                "",
                "哦！是名人啊，来的正好。",		    // 第300个词汇
                "看来这座岛有救了！",
                "我们想拜托你一些事情",
                "请一定使这个岛恢复和平！",
                "帮我们消灭复活了的邪神",
                "恩？看来是空着手啊？",
                "把这把斧头和药带去吧,",
                "那么名人邪神的事就拜托了!",
                "提示:好的装备会使你更强大!",
                "",
                "能让我出去吗?真难得",		     // 第310个词汇
                "看到你太好了！",
                "很匆忙的样子,你要去哪里？",
                "什么！",
                "你要去消灭邪神吗？",
                "原来如此，看来你需要这个?",
                "拿着这封信,去海之镇巴拉波洛",
                "我的女儿会让你更有力量",
                "愿你勇敢的战斗！",
                "提示:稀有物品在怪物身上掉落",
                "谢谢帮助我父亲",			    // 第320个词汇
                "你要去消灭邪神吗?",
                "我当然会助你一臂之力",
                "带上这个笛子去洛洛岛",
                "我的叔叔会告诉你一切",
                "", "", "", "", "",
                "从魔物中来到这挺不容易",              // 第330个词汇
                "如果是你能拯救这个岛",
                "拿上这个护身符去见国王吧",
                "你一定会被国王认可的",
                "", "", "", "", "", "",
                "来的好不愧是名人",                    // 第340个词汇
                "试探了你一下对不起",
                "这也是为了看清你的实力",
                "那么授予你这个勋章吧",
                "一定要打败邪神啊",
                "两个之中只能拿一个啊",
                "只是一个哦",
                "", "", "",
                "你是被国王认准的勇者",                // 第350个词汇
                "授予你消灭邪神的物品吧",
                "", "", "", "", "", "", "", "",
                "恩…………",            //360
                "你是谁,怎么来到了这里？",
                "是要去消灭邪神啊",
                "怎么?迷路了吗?",
                "想要去南方的岛",
                "向回走吧,对就是西边",
                "到那里去乘坐云彩吧",
                "这样你就可以去南边岛了",
                "提示:应随时准备一个复活药",
                "力量手镯可提高攻击5倍",
                "激战后名人成功封印了邪神",           //370
                "和平回到了岛上",
                "名人的凯旋",
                "欢呼沸腾的人群",
                "名人被称为英雄宴会持续几天",
                "虽然国王盛情邀请",
                "但名人还是选择了回去",
                "因为家里有心爱的苔娜在等他",
                "众人目送着名人离开",
                "回到家就有快乐的每天等着他",
                "想到这名人的脚步自然轻松了",              //380
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "",
        };
    }

    /**
     * Builds a scene. The tables are set before the switch because stage scenes search mapTable
     * and read messages while loading.
     */
    private GameScreen2(GameScreen2 parent, int sceneType, int sceneIndex) {
        // Same contents as the public constructor's table: twelve rows of three for map ids 0 to
        // 11.
        this.mapTable = new int[]{0, 0, 0, 1, 8185, 1494, 2, 23129, 4083, 3, 18571, 2938, 4, 17483, 3023, 5, 24273, 4021, 6, 16112, 2469, 7, 29360, 4737, 8, 20673, 3641, 9, 14640, 2415, 10, 28881, 4856, 11, 81162, 11935};
        this.mapRow = new int[3];
        // Code reads this array at fixed positions, so the index of every entry matters more than
        // its order in the source.
        this.messages = new String[]{"\u5f00\u59cb\u4e86", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "\u4e00\u53ea\u5de8\u5927\u7684\u8759\u8760",
                "\u4e00\u53ea\u8f83\u5f3a\u5927\u7684\u8759\u8760",
                "\u4e00\u53ea\u66f4\u5f3a\u5927\u7684\u5de8\u578b\u8759\u8760", "\u662f\u53ea\u5927\u9e1f",
                "\u9b54\u5973", "\u706b\u7130\u7cbe\u7075", "\u6c83\u5c14\u592b", "\u6c83\u5c14\u592b",
                "\u591a\u4f26\u591a", "\u591a\u4f26\u591a", "\u591a\u4f26\u591a", "\u6c34\u7cbe\u7075", "\u90aa\u795e",
                "\u90aa\u795e\u663e\u51fa\u539f\u5f62", "", "", "", "", "", "", "\u7cbe\u7075\u7684\u5047\u9762",
                "\u529b\u4e4b\u62a4\u8155", "\u7ffc\u9f99\u4e4b\u9774", "\u590d\u6d3b\u4e4b\u836f",
                "\u4e0d\u53ef\u601d\u8bae\u7684\u62ab\u98ce", "", "", "", "", "", "\u679a\u77f3\u5e01", "\u5206",
                "\u653b\u51fb\u529b\u4e0a\u5347\u4e86", "\u5f97\u5230\u4e86\u7cbe\u7075\u5047\u9762",
                "\u6234\u4e0a\u4e86\u529b\u91cf\u624b\u956f", "\u8eab\u4f53\u597d\u8c61\u53d8\u8f7b\u4e86",
                "\u8eab\u5f71\u6d88\u5931\u4e86", "", "", "", "\u4f7f\u7528\u590d\u6d3b\u836f",
                "\u7ea2\u5b9d\u77f3\u5f00\u59cb\u53d1\u5149", "", "", "", "", "", "", "", "",
                "\u7cbe\u7075\u5047\u9762\u788e\u88c2\u4e86", "\u529b\u91cf\u624b\u956f\u574f\u4e86",
                "\u7ffc\u9f99\u4e4b\u9774\u574f\u4e86", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "\u6b22\u8fce\u5149\u4e34\uff0c\u60f3\u8981\u559d\u70b9\u4ec0\u4e48\uff1f",
                "\u597d\u8c61\u94b1\u4e0d\u591f\u554a\uff1f", "\u6b22\u8fce\u4e0b\u6b21\u5149\u4e34\uff01",
                "\u5bf9\u4e0d\u8d77,\u6ca1\u6709\u9152\u4e86", "", "", "", "", "", "",
                "\u6b22\u8fce\u5149\u4e34\uff0c\u60f3\u8981\u4e70\u70b9\u4ec0\u4e48", "\u8c22\u8c22\u5149\u4e34",
                "\u8bf7\u6162\u8d70\uff01", "\u4ec0\u4e48\u554a,\u5632\u8bbd\u5417",
                "\u597d\u8c61\u94b1\u4e0d\u591f\u554a\uff01", "", "", "", "", "", "\u4e0b\u4e00\u4f4d,\u8bf7",
                "\u597d\u8c61\u94b1\u4e0d\u591f\u554a", "\u591a\u4fdd\u91cd",
                "\u597d\u8c61\u6ca1\u4ec0\u4e48\u4e0d\u8212\u670d\u7684\u5730\u65b9", "", "", "", "", "", "",
                "\u77f3\u65a7", "\u94c1\u65a7", "\u94a2\u65a7", "\u90e8\u843d\u4e4b\u65a7", "\u52c7\u8005\u4e4b\u65a7",
                "", "", "", "", "", "", "", "", "\u52c7\u8005\u4e4b\u76fe", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "\u52c7\u8005\u4e4b\u9774", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "\u5728\u6700\u53f3\u7aef\u7684\u5730\u65b9\u8bd5\u7740\u8df3,\u4f1a\u6709\u597d\u4e8b",
                "\u5de8\u5927\u8759\u8760\u62ff\u7740\u901a\u5f80\u57ce\u9547\u95e8\u7684\u94a5\u5319",
                "\u9632\u6297\u7cbe\u7075\u7684\u4eba\u88ab\u5173\u5728\u6d1e\u7a74\u91cc",
                "\u8fd9\u6761\u8857\u88ab\u57ce\u5821\u91cc\u7684\u7cbe\u7075\u6240\u7edf\u6cbb",
                "\u8fd9\u5750\u57ce\u5821\u7684\u67d0\u5904\u6709\u5356\u94e0\u7532\u7684\u5546\u5e97",
                "\u8fd9\u4e48\u60a0\u95f2\u7684\u5f85\u7740\u80fd\u6218\u80dc\u7cbe\u7075\u5417\uff1f",
                "\u795e\u5b98\u7684\u5973\u513f\u4eec\u4f4f\u5728\u8fd9\u76842\u697c",
                "\u542c\u8bf4\u90aa\u795e\u88ab\u5c01\u5f15\u5f88\u4e45\u4e86",
                "\u5730\u4e0b\u7684\u654c\u4eba\u6709\u57ce\u5821\u7684\u94a5\u5319",
                "\u524d\u8fb9\u7684\u53e4\u4e95\u901a\u5411\u739b\u59c6\u6c99\u6f20",
                "\u4e0e\u90aa\u795e\u4f5c\u6218\u65f6\u8981\u653b\u51fb\u5934\u90e8",
                "\u739b\u59c6\u6c99\u6f20\u57ce\u5821\u91cc\u6709\u5546\u5e97",
                "\u524d\u9762\u7684\u602a\u7269\u8981\u6253\u5934\u90e8",
                "\u98ce\u7cbe\u7075\u559c\u6b22\u63d0\u5fc3\u8840\u6765\u6f6e\u7684\u95ee\u9898",
                "\u5f15\u5bfc\u4e4b\u94c3\u5230\u624b\u4e00\u5b9a\u4f1a\u6709\u5e2e\u52a9",
                "\u5357\u9762\u7684\u5c71\u795e\u5c9b\u4e0a\u6709\u79d8\u5bc6",
                "\u524d\u65b9\u6d1e\u7a74\u6709\u9b54\u7269\u623f\u95f4",
                "\u5728\u51b0\u4e4b\u57ce\u7684\u5546\u5e97\u91cc\u6709\u5f88\u591a",
                "\u6d77\u5e95\u7684\u5546\u5e97\u85cf\u7740\u4e00\u4e2a\u79d8\u5bc6",
                "\u56fd\u738b\u5c31\u5728\u524d\u65b9\u7684\u6d77\u91cc",
                "\u7ea2\u5b9d\u77f3\u6709\u524a\u5f31\u90aa\u795e\u7684\u529b\u91cf",
                "\u90aa\u795e\u57ce\u53ef\u662f\u4e2a\u8ff7\u5bab\u554a", "", "", "", "", "", "", "", "",
                "\u6211\u662f\u8fd9\u57ce\u5821\u7684\u4e3b\u4eba",
                "\u80fd\u56de\u7b54\u5bf9\u6211\u7684\u95ee\u9898\u5c31\u80fd\u901a\u8fc7",
                "\u7cbe\u5f69\u7b54\u7684\u597d\u51c6\u4f60\u51fa\u57ce", "\u8822\u8d27",
                "\u6211\u6700\u8fd1\u7684\u5174\u8da3\u662f\u4ec0\u4e48\uff1f",
                "\u6211\u6628\u5929\u7684\u665a\u996d\u662f\u4ec0\u4e48\uff1f", "\u76c6\u683d",
                "\u6e05\u7406\u6bdb\u53d1", "\u5361\u62c9ok", "\u725b\u6392", "\u9e21\u67b6", "\u6ca1\u5403", "", "",
                "", "", "", "", "", "", "\u6b22\u8fce\u6765\u5230\u5192\u9669\u5c9b",
                "\u5899\u7684\u540e\u9762\u597d\u8c61\u6709\u4eba\u5728", "\u54ce\u54df\uff01",
                "\u6d77\u4e4b\u9547\u5df4\u62c9\u6ce2\u6d1b", "\u739b\u59c6\u6c99\u6f20",
                "\u5357\u7684\u5c9b\u5761\u5761\u6d1b", "\u5371\u9669\uff01\u7981\u6b62\u5165\u5185",
                "\u7531\u6b64\u8fdb\u5165\u90aa\u795e\u57ce\u5821", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "\u6ca1\u4ec0\u4e48\u53ef\u8bf4\u7684", "\u5439\u4e86\u7b1b\u5b50", "\u597d\u98ce\u666f", "\u94c3",
                "\u7ea2\u5b9d\u77f3", "", "", "\u770b\u6765\u8fd9\u5ea7\u5c9b\u6709\u6551\u4e86", "", "",
                "\u54e6\uff01\u662f\u540d\u4eba\u554a\uff0c\u6765\u7684\u6b63\u597d\u3002",
                "\u770b\u6765\u8fd9\u5ea7\u5c9b\u6709\u6551\u4e86\uff01",
                "\u6211\u4eec\u60f3\u62dc\u6258\u4f60\u4e00\u4e9b\u4e8b\u60c5",
                "\u8bf7\u4e00\u5b9a\u4f7f\u8fd9\u4e2a\u5c9b\u6062\u590d\u548c\u5e73\uff01",
                "\u5e2e\u6211\u4eec\u6d88\u706d\u590d\u6d3b\u4e86\u7684\u90aa\u795e",
                "\u6069\uff1f\u770b\u6765\u662f\u7a7a\u7740\u624b\u554a\uff1f",
                "\u628a\u8fd9\u628a\u65a7\u5934\u548c\u836f\u5e26\u53bb\u5427,",
                "\u90a3\u4e48\u540d\u4eba\u90aa\u795e\u7684\u4e8b\u5c31\u62dc\u6258\u4e86!",
                "\u63d0\u793a:\u597d\u7684\u88c5\u5907\u4f1a\u4f7f\u4f60\u66f4\u5f3a\u5927!", "",
                "\u80fd\u8ba9\u6211\u51fa\u53bb\u5417?\u771f\u96be\u5f97", "\u770b\u5230\u4f60\u592a\u597d\u4e86\uff01",
                "\u5f88\u5306\u5fd9\u7684\u6837\u5b50,\u4f60\u8981\u53bb\u54ea\u91cc\uff1f", "\u4ec0\u4e48\uff01",
                "\u4f60\u8981\u53bb\u6d88\u706d\u90aa\u795e\u5417\uff1f",
                "\u539f\u6765\u5982\u6b64\uff0c\u770b\u6765\u4f60\u9700\u8981\u8fd9\u4e2a?",
                "\u62ff\u7740\u8fd9\u5c01\u4fe1,\u53bb\u6d77\u4e4b\u9547\u5df4\u62c9\u6ce2\u6d1b",
                "\u6211\u7684\u5973\u513f\u4f1a\u8ba9\u4f60\u66f4\u6709\u529b\u91cf",
                "\u613f\u4f60\u52c7\u6562\u7684\u6218\u6597\uff01",
                "\u63d0\u793a:\u7a00\u6709\u7269\u54c1\u5728\u602a\u7269\u8eab\u4e0a\u6389\u843d",
                "\u8c22\u8c22\u5e2e\u52a9\u6211\u7236\u4eb2", "\u4f60\u8981\u53bb\u6d88\u706d\u90aa\u795e\u5417?",
                "\u6211\u5f53\u7136\u4f1a\u52a9\u4f60\u4e00\u81c2\u4e4b\u529b",
                "\u5e26\u4e0a\u8fd9\u4e2a\u7b1b\u5b50\u53bb\u6d1b\u6d1b\u5c9b",
                "\u6211\u7684\u53d4\u53d4\u4f1a\u544a\u8bc9\u4f60\u4e00\u5207", "", "", "", "", "",
                "\u4ece\u9b54\u7269\u4e2d\u6765\u5230\u8fd9\u633a\u4e0d\u5bb9\u6613",
                "\u5982\u679c\u662f\u4f60\u80fd\u62ef\u6551\u8fd9\u4e2a\u5c9b",
                "\u62ff\u4e0a\u8fd9\u4e2a\u62a4\u8eab\u7b26\u53bb\u89c1\u56fd\u738b\u5427",
                "\u4f60\u4e00\u5b9a\u4f1a\u88ab\u56fd\u738b\u8ba4\u53ef\u7684", "", "", "", "", "", "",
                "\u6765\u7684\u597d\u4e0d\u6127\u662f\u540d\u4eba",
                "\u8bd5\u63a2\u4e86\u4f60\u4e00\u4e0b\u5bf9\u4e0d\u8d77",
                "\u8fd9\u4e5f\u662f\u4e3a\u4e86\u770b\u6e05\u4f60\u7684\u5b9e\u529b",
                "\u90a3\u4e48\u6388\u4e88\u4f60\u8fd9\u4e2a\u52cb\u7ae0\u5427",
                "\u4e00\u5b9a\u8981\u6253\u8d25\u90aa\u795e\u554a",
                "\u4e24\u4e2a\u4e4b\u4e2d\u53ea\u80fd\u62ff\u4e00\u4e2a\u554a", "\u53ea\u662f\u4e00\u4e2a\u54e6", "",
                "", "", "\u4f60\u662f\u88ab\u56fd\u738b\u8ba4\u51c6\u7684\u52c7\u8005",
                "\u6388\u4e88\u4f60\u6d88\u706d\u90aa\u795e\u7684\u7269\u54c1\u5427", "", "", "", "", "", "", "", "",
                "\u6069\u2026\u2026\u2026\u2026", "\u4f60\u662f\u8c01,\u600e\u4e48\u6765\u5230\u4e86\u8fd9\u91cc\uff1f",
                "\u662f\u8981\u53bb\u6d88\u706d\u90aa\u795e\u554a", "\u600e\u4e48?\u8ff7\u8def\u4e86\u5417?",
                "\u60f3\u8981\u53bb\u5357\u65b9\u7684\u5c9b", "\u5411\u56de\u8d70\u5427,\u5bf9\u5c31\u662f\u897f\u8fb9",
                "\u5230\u90a3\u91cc\u53bb\u4e58\u5750\u4e91\u5f69\u5427",
                "\u8fd9\u6837\u4f60\u5c31\u53ef\u4ee5\u53bb\u5357\u8fb9\u5c9b\u4e86",
                "\u63d0\u793a:\u5e94\u968f\u65f6\u51c6\u5907\u4e00\u4e2a\u590d\u6d3b\u836f",
                "\u529b\u91cf\u624b\u956f\u53ef\u63d0\u9ad8\u653b\u51fb5\u500d",
                "\u6fc0\u6218\u540e\u540d\u4eba\u6210\u529f\u5c01\u5370\u4e86\u90aa\u795e",
                "\u548c\u5e73\u56de\u5230\u4e86\u5c9b\u4e0a", "\u540d\u4eba\u7684\u51ef\u65cb",
                "\u6b22\u547c\u6cb8\u817e\u7684\u4eba\u7fa4",
                "\u540d\u4eba\u88ab\u79f0\u4e3a\u82f1\u96c4\u5bb4\u4f1a\u6301\u7eed\u51e0\u5929",
                "\u867d\u7136\u56fd\u738b\u76db\u60c5\u9080\u8bf7",
                "\u4f46\u540d\u4eba\u8fd8\u662f\u9009\u62e9\u4e86\u56de\u53bb",
                "\u56e0\u4e3a\u5bb6\u91cc\u6709\u5fc3\u7231\u7684\u82d4\u5a1c\u5728\u7b49\u4ed6",
                "\u4f17\u4eba\u76ee\u9001\u7740\u540d\u4eba\u79bb\u5f00",
                "\u56de\u5230\u5bb6\u5c31\u6709\u5feb\u4e50\u7684\u6bcf\u5929\u7b49\u7740\u4ed6",
                "\u60f3\u5230\u8fd9\u540d\u4eba\u7684\u811a\u6b65\u81ea\u7136\u8f7b\u677e\u4e86", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        // The switch below reads sceneIndex and sceneType, so both are assigned before it runs.
        this.sceneIndex = sceneIndex;
        // Stored before loading so later states can switch back to it.
        this.parent = parent;
        this.sceneType = sceneType;
        // Dialog, loading, title-intro, splash and unlisted types only store their fields here;
        // their work starts when they are drawn.
        switch (this.sceneType) {
            case 0:
                return;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return;
            case 7:
            case 8:
            case 9:
            case 20:
                // roundNumber picks the map file and sceneIndex the stage inside it.
                loadStage(roundNumber, this.sceneIndex);
                // The parent's sceneIndex is passed on only when a parent exists and is itself sceneType
                // 20. A null parent or any other sceneType passes -1.
                placePlayerAtEntry((parent == null || parent.sceneType != 20) ? -1 : parent.sceneIndex, false);
                if (this.sceneType == 20) {
                    // A text line shows only in sceneType 20, and only in two cases. The first is the
                    // opening entry with sceneIndex 0 and no parent. The second is any entry once
                    // roundNumber is 11. In every other case the text is skipped.
                    if (this.sceneIndex == 0 && parent == null) {
                        // roundNumber is appended in decimal, followed by messages[0].
                        showText(new StringBuffer().append("\u56de\u5408").append(roundNumber).append(this.messages[0]).toString());
                        return;
                    } else if (roundNumber == 11) {
                        // The suffix counts from 1. For example, roundNumber 11 with sceneIndex
                        // 2 shows "11-3" after the prefix.
                        showText(new StringBuffer().append("\u56de\u5408").append(roundNumber).append("-").append(this.sceneIndex + 1).toString());
                        return;
                    } else {
                        return;
                    }
                }
                return;
            case 12:
                // Mode 12 ignores roundNumber and sceneIndex, always loading stage arguments 2
                // and 1 and starting with optionCursor at 1.
                loadStage(2, 1);
                this.optionCursor = 1;
                return;
            // Types 888 and 999 need no setup; 999 is the splash handled in drawCurrentScene.
            case 888:
                return;
            case 999:
                return;
            default:
                return;
        }
    }

    /**
     * Any int, negative included, is masked into 0..255 before indexing, so sineTable needs at
     * least 256 entries. For example, -1 & 255 = 255 and 300 & 255 = 44. A guard mismatch returns
     * 0 instead of reading the table.
     */
    private static int sine(int angle) {
    	if (marker4 != CheckTable.values[4])
    		return 0;

        return sineTable[angle & 255];
    }

    /**
     * The + binds tighter than &, so this reads index (angle + 64) & 255, a quarter turn of the
     * 256 range. For example, 200 gives 264 & 255 = 8 and -64 gives 0. A guard mismatch returns 0.
     */
    private static int cosine(int angle) {
    	if (marker6 != CheckTable.values[6])
    		return 0;

        return sineTable[angle + 64 & 255];
    }

    /**
     * A guard mismatch leaves both coins and dirtyFlags untouched. Otherwise every call,
     * even with 0, sets the value-2 bit of dirtyFlags, and no other bit is cleared.
     */
    private static void addCoins(int amount) {
    	if (marker2 != CheckTable.values[2])
    		return;

        // There is no lower bound here; the callers shown compare coins with the price before
        // spending.
        coins += amount;
        dirtyFlags |= 2;
    }

    /**
     * Returns a value from 0 to |bound| - 1 for nonzero bound. Zero returns 0 before the
     * division, which would otherwise throw ArithmeticException. random must be set before the
     * first call. A guard mismatch also returns 0.
     */
    private static int randomBelow(int bound) {
    	if (marker2 != CheckTable.values[2])
    		return 0;

        if (bound == 0) {
            return 0;
        }
        // nextInt() % bound keeps the sign of the dividend, so the result is folded back to
        // non-negative. For example, bound = 5 and nextInt() = -7 gives -2, then 2. Its magnitude
        // is always below |bound|, so Math.abs cannot overflow here.
        return Math.abs(random.nextInt() % bound);
    }

    /**
     * Keeps subWeapons newest-first. The top row is topped up only when its weapon type matches and
     * its shots are nonzero; otherwise every row moves down one and the last row is dropped. With rows
     * {3,10},{1,5}: type 3, 4 shots gives {3,14},{1,5}, while type 2 gives {2,4},{3,10}. Each row
     * must be at least as long as the row above it.
     */
    private static void addSubWeapon(int weaponType, int shots) {
        // A guard mismatch returns before subWeapons or dirtyFlags change.
        if(CheckTable.values[4] != marker4) {
            return;
        }

        // An empty top row is replaced outright even when its type matches, because only a row
        // with shots left is topped up.
        if(subWeapons[0][1] == 0 || subWeapons[0][0] != weaponType) {
            // Copies from the second-to-last row upward so each row moves before it is
            // overwritten; the old last row is lost.
            for(int i = subWeapons.length - 2; i >= 0; --i) {
                for(int j = 0; j < subWeapons[i].length; ++j) {
                    subWeapons[i + 1][j] = subWeapons[i][j];
                }
            }

            subWeapons[0][0] = weaponType;
            subWeapons[0][1] = shots;
        } else {
            subWeapons[0][1] += shots;
        }

        dirtyFlags |= 2;
    }

    /**
     * Clamps the result, see below; unlike hurtPlayer this ignores armour, items and difficulty.
     */
    private static void addEnergy(int amount) {
        if(CheckTable.values[4] != marker4) {
            return;
        }

        // Clamps energy to 0..maxEnergy, so a negative amount never takes it below 0. With
        // maxEnergy 768, 700 + 256 gives 768.
        energy = Math.max(Math.min(energy + amount, maxEnergy), 0);
    }

    private void addScore(int points) {
        if(CheckTable.values[3] != marker3) {
            return;
        }

        // While gameFlags has any bit of 12713984 set, scoring is ignored completely, including
        // the energy and best-score updates.
        if((gameFlags & 12713984) != 0) {
            return;
        }

        score += points;
        // Below ten cells, reaching scoreThresholds[cells] adds one cell: maxEnergy 1280 is 5
        // cells, so a score of 10000 raises it to 1536. At most one cell is added per call, and
        // the new cell starts empty.
        if(maxEnergy / 256 < scoreThresholds.length) {
            if(score >= scoreThresholds[maxEnergy / 256]) {
                maxEnergy += 256;
            }
        } else if(score / 100000 != (score - points) / 100000) {
            addEnergy(256);
        }

        // The value is 0..3, so highScores needs four slots.
        int difficulty = (gameFlags & 48) >> 4;
        // Keeps the highest score reached on each difficulty; bestScore itself changes only at
        // start-up.
        highScores[difficulty] = Math.max(highScores[difficulty], score);
        dirtyFlags |= 2;
    }

    /**
     * Returns false and changes nothing while player[9] is 5 or player[12] is nonzero. On
     * success it sets both, so later calls are rejected until player[12] is back to 0.
     */
    private boolean hurtPlayer(int amount, int sourceX, boolean skipModifiers, boolean fromProjectile) {
        if(CheckTable.values[4] != marker4) {
            return false;
        }

        if(this.player[9] != 5 && this.player[12] == 0) {
            // A set 131072 bit in gameFlags blocks all damage.
            if((gameFlags & 131072) != 0) {
                return false;
            }

            if(invincibleTimer != 0) {
                return false;
            }

            // player[15] becomes -1 when the source is left of the player, else 1, and
            // player[4] gets the opposite sign times 256. A source at the same x leaves both
            // unchanged.
            if(sourceX != this.player[0]) {
                this.player[15] = sourceX < this.player[0] ? -1 : 1;
                this.player[4] = this.player[15] * -256;
            }

            // Knocks the player upward and starts hurt state 5 with its counter at 0; updatePlayer
            // ends that state after 30 ticks.
            this.player[5] = -512;
            this.player[9] = 5;
            this.player[10] = 0;
            if(this.player[12] == 0) {
                // Integer division rounds down at each step. Amount 30 with specialItems[0] active gives
                // 15, and difficulty 0 then halves it to 7. A projectile's 30 with a table value of 3
                // gives 30 * 2 / 3 = 20.
                if(!skipModifiers) {
                    if(!fromProjectile && armorTier != -1) {
                        // armorTiers[armorTier][0] must be nonzero.
                        amount /= armorTiers[armorTier][0];
                    }

                    if(!fromProjectile && specialItems[0] != -1) {
                        amount /= 2;
                        // specialItems[0] counts down uses; -1 means none left, so reaching 0 is turned
                        // into -1 and the message is shown once.
                        if(--specialItems[0] == 0) {
                            specialItems[0] = -1;
                            this.showText(this.messages[80]);
                            dirtyFlags |= 2;
                        }
                    }

                    if(fromProjectile && shieldTier != -1) {
                        amount = amount * 2 / shieldTiers[shieldTier][0];
                    }
                }

                // Difficulty bits 0 halve the damage after all other modifiers, rounding down
                // again.
                if((gameFlags & 48) == 0) {
                    amount /= 2;
                }

                // Energy can reach 0 or below here; updatePlayer starts the revive or game-over
                // state on its next run.
                energy -= amount;
                // 180 ticks of protection, shown by blinking, during which this method refuses.
                this.player[12] = 180;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Queues scene type 11, whose first draw reads the settings and save and then queues the
     * splash.
     */
    public static void queueLoadingScene() {
        if(CheckTable.values[3] != marker3) {
            return;
        }

        // -1 means no overlay, so the loading scene (sceneType 11) runs without menu input.
        currentScreen = -1;
        switchScene(new GameScreen2(null, 11, 0));
    }

    private static void switchScene(GameScreen2 scene) {
        if(CheckTable.values[6] != marker6) {
            return;
        }

        // pendingTicks is set to 1 with the queued scene; drawCurrentScene adds at most 2 of it to
        // blinkTicks per frame.
        nextScene = scene;
        pendingTicks = 1;
    }

    /**
     * When the queued scene differs from the active one, images are released, the low eight dirty
     * bits are set for a full redraw, and loadSceneResources loads the new scene's resources before its
     * first draw. A null scene draws nothing.
     */
    public static void renderScene(Graphics graphics) {
        if(CheckTable.values[2] != marker2) {
            return;
        }

        if(activeScene != nextScene) {
            activeScene = nextScene;
            // Every cached image is dropped on a scene change, so each scene reloads only what it
            // uses through ensureImage.
            releaseImages();
            dirtyFlags |= 255;
            if(activeScene != null) {
                activeScene.loadSceneResources();
            }

            // Prints free heap memory after each switch.
            System.out.println(Runtime.getRuntime().freeMemory());
        }

        if(activeScene != null) {
            activeScene.drawCurrentScene(graphics);
        }

    }

    /**
     * Dispatches on sceneType: 999 splash, 11 loading, 12 title, 13 intro, 0..6 dialog scenes, 7..9 and 20
     * game layers.
     */
    private void drawCurrentScene(Graphics graphics) {
        if(CheckTable.values[1] != marker1) {
            return;
        }

        if(this.sceneType == 999) {
            // A missing splash image is ignored and only the draw is skipped. The scene still
            // advances once splashFrames passes 70.
            try {
                if(this.splashImage == null) {
                    this.splashImage = Image.createImage("/pic/first.png");
                }
            } catch (Exception ignored) {
            }

            if(this.splashImage != null) {
                graphics.drawImage(this.splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }

            splashShowing = true;
            if(splashFrames > 70) {
                this.splashImage = null;
                switchScene(new GameScreen2(null, 12, 0));
                // Requests a collection while the title takes over from the splash.
                System.gc();
            }

        } else {
            // Overlay input is read before the scene draws, so this frame's draw already sees the
            // new state.
            if(currentScreen != -1) {
                this.handleMenuInput();
            }

            // Returns before the overlay and before dirtyFlags is cleared; loadSettings has
            // already queued the next scene.
            if(this.sceneType == 11) {
                this.loadSettings();
                return;
            }

            if(this.sceneType == 12) {
                // Drops the control strip; drawHud reloads it when a dialog or stage scene draws.
                if(this.controlImage != null) {
                    this.controlImage = null;
                }

                updateTitleMusic();
                // hasPlayed 0 means there is nothing to continue, so the five-entry menu is used.
                if(hasPlayed == 0) {
                    this.drawTitleMenuNoContinue(graphics);
                } else {
                    this.drawMainMenu(graphics);
                }

                splashShowing = false;
            } else if(this.sceneType == 13) {
                this.drawIntro(graphics);
            } else {
                updateGameMusic();
                // Any of these opens the pause overlay: an inputFlags bit, the right soft key,
                // pointer action 39 or a pause request from Action. The last two are ignored while
                // already paused.
                if((inputFlags & 4194304) != 0 || GameScreen.isRightSoftHeld() || GameScreen.pointerAction == 39 && !paused || Action.pauseRequested && !paused) {
                    paused = true;
                    setScreen(2);
                }

                // At most 2 per frame, so the blink rate stays steady when several ticks are
                // queued.
                blinkTicks += Math.min(pendingTicks, 2);
                switch(this.sceneType) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        this.drawDialogScene(graphics);
                        break;
                    case 7:
                    case 8:
                    case 9:
                    case 20:
                        // The title backdrop is not needed during play.
                        if(this.wallImage != null) {
                            this.wallImage = null;
                        }

                        this.drawGameLayers(graphics);
                }

                // Drawn after the scene so the HUD covers the bottom strip.
                this.drawHud(graphics);
            }

            if(currentScreen != -1) {
                this.drawMenuOverlay(graphics);
            }

            // Cleared only after the overlay is drawn, so every draw this frame sees the requests
            // made during it.
            dirtyFlags = 0;
        }
    }

    /**
     * Draws the overlay for currentScreen. Screens 4 and 104 draw nothing.
     */
    private void drawMenuOverlay(Graphics graphics) {
        if(CheckTable.values[1] != marker1) {
            return;
        }

        // Medium system font for all overlays; the about and help pages switch to fontLarge and
        // fontSmall.
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        if(currentScreen != 4 && currentScreen != 104) {
            if(currentScreen == 1) {
                // Settings bar across the lower screen with three labels 85 pixels apart, centred
                // at x 35, 120 and 205.
                drawGradientPanel(graphics, 0, 130, 240, 80);
                graphics.drawString("\u8bbe\u7f6e", 120, 140, Graphics.HCENTER | Graphics.TOP);

                int i;
                for(i = 0; i < settingsLabels.length; ++i) {
                    graphics.drawString(settingsLabels[i], i * 85 + 35, 180, Graphics.HCENTER | Graphics.TOP);
                }

                // A 51-wide cursor box starting at 8 + 85 * row, around the label centred at 35 +
                // 85 * row.
                graphics.drawRect(settingsCursor * 85 + 8, 180, 51, 20);
            } else if(currentScreen == 111) {
                // Difficulty list, four rows 26 pixels apart from y 62.
                drawGradientPanel(graphics, 30, 50, 180, 130);

                for(int i = 0; i < difficultyLabels.length; ++i) {
                    graphics.drawString(difficultyLabels[i], 125, i * 26 + 62, Graphics.HCENTER | Graphics.TOP);
                }

                // Box around row difficultyCursor at y 62 + 26 * row.
                graphics.drawRect(70, difficultyCursor * 26 + 62, 103, 22);
            } else if(currentScreen == 112) {
                drawGradientPanel(graphics, 0, 130, 240, 80);
                graphics.drawString("\u58f0\u97f3", 120, 140, Graphics.HCENTER | Graphics.TOP);

                int i;
                for(i = 0; i < soundLabels.length; ++i) {
                    graphics.drawString(soundLabels[i], i * 85 + 35, 180, Graphics.HCENTER | Graphics.TOP);
                }

                graphics.drawRect(soundCursor * 85 + 10, 180, 50, 20);
            } else if(currentScreen == 110) {
                drawGradientPanel(graphics, 0, 50, 240, 180);
                graphics.setFont(this.fontLarge);
                graphics.drawString("\u5173\u4e8e", 125, 52, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("\u8fd4\u56de", 218, 205, Graphics.HCENTER | Graphics.TOP);
                graphics.setFont(this.fontSmall);

                for(int i = 0; i < textPages[1].length; ++i) {
                    graphics.drawString(textPages[1][i], 7, i * 16 + 77, Graphics.TOP | Graphics.LEFT);
                }
            } else if(currentScreen == 113) {
                drawGradientPanel(graphics, 0, 50, 240, 227);
                // Arrow images load on first use; a failed load leaves them null and the arrows
                // are simply not drawn.
                if(upArrow == null) {
                    try {
                        upArrow = Image.createImage("/pic/uparrow.png");
                    } catch (Exception ignored) {
                    }
                }

                if(downArrow == null) {
                    try {
                        downArrow = Image.createImage("/pic/downarrow.png");
                    } catch (Exception ignored) {
                    }
                }

                graphics.setFont(this.fontLarge);
                graphics.drawString("\u5e2e\u52a9", 120, 50, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("\u8fd4\u56de", 218, 254, Graphics.HCENTER | Graphics.TOP);
                // Clamps so the last page ends on the final line: with 13 lines helpScroll stays
                // within 0..3.
                if(helpScroll + 10 > textPages[0].length) {
                    helpScroll = textPages[0].length - 10;
                }

                if(helpScroll < 0) {
                    helpScroll = 0;
                }

                if(upArrow != null && helpScroll != 0) {
                    graphics.drawImage(upArrow, 110, 75, Graphics.TOP | Graphics.LEFT);
                }

                if(downArrow != null && helpScroll < textPages[0].length - 10) {
                    graphics.drawImage(downArrow, 110, 257, Graphics.TOP | Graphics.LEFT);
                }

                graphics.setFont(this.fontSmall);

                // Stops when fewer than ten lines remain; returning here ends the whole overlay
                // draw, which has nothing after this branch.
                for(int i = 0; i < 10; ++i) {
                    if(helpScroll + i > textPages[0].length - 1) {
                        return;
                    }

                    graphics.drawString(textPages[0][helpScroll + i], 7, i * 16 + 89, Graphics.TOP | Graphics.LEFT);
                }
            } else if(currentScreen == 2) {
                drawGradientPanel(graphics, 30, 50, 180, 150);

                // Always draws exactly five entries, so pauseMenuLabels needs at least five;
                // pauseCursor 0..4 picks the highlight.
                for(int i = 0; i < 5; ++i) {
                    graphics.drawString(pauseMenuLabels[i], 125, i * 26 + 62, Graphics.HCENTER | Graphics.TOP);
                }

                graphics.drawRect(70, pauseCursor * 26 + 62, 103, 22);
            } else if(currentScreen == 105) {
                // Sound bar drawn higher, at y 80, when opened from the pause menu.
                drawGradientPanel(graphics, 0, 80, 240, 80);
                graphics.drawString("\u58f0\u97f3", 117, 90, Graphics.HCENTER | Graphics.TOP);

                int i;
                for(i = 0; i < soundLabels.length; ++i) {
                    graphics.drawString(soundLabels[i], i * 85 + 35, 130, Graphics.HCENTER | Graphics.TOP);
                }

                graphics.drawRect(soundCursor * 85 + 17, 130, 33, 20);
            } else if(currentScreen == 106) {
                // Pause copy of the help page, scrolled by pauseHelpScroll.
                drawGradientPanel(graphics, 0, 50, 240, 227);
                if(upArrow == null) {
                    try {
                        upArrow = Image.createImage("/pic/uparrow.png");
                    } catch (Exception ignored) {
                    }
                }

                if(downArrow == null) {
                    try {
                        downArrow = Image.createImage("/pic/downarrow.png");
                    } catch (Exception ignored) {
                    }
                }

                graphics.setFont(this.fontLarge);
                graphics.drawString("\u5e2e\u52a9", 120, 50, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("\u8fd4\u56de", 218, 254, Graphics.HCENTER | Graphics.TOP);
                // Same clamp as the title help page.
                if(pauseHelpScroll + 10 > textPages[0].length) {
                    pauseHelpScroll = textPages[0].length - 10;
                }

                if(pauseHelpScroll < 0) {
                    pauseHelpScroll = 0;
                }

                if(upArrow != null && pauseHelpScroll != 0) {
                    graphics.drawImage(upArrow, 110, 75, Graphics.TOP | Graphics.LEFT);
                }

                if(downArrow != null && pauseHelpScroll < textPages[0].length - 10) {
                    graphics.drawImage(downArrow, 110, 257, Graphics.TOP | Graphics.LEFT);
                }

                graphics.setFont(this.fontSmall);

                for(int i = 0; i < 10; ++i) {
                    if(pauseHelpScroll + i > textPages[0].length - 1) {
                        return;
                    }

                    graphics.drawString(textPages[0][pauseHelpScroll + i], 7, i * 16 + 89, Graphics.TOP | Graphics.LEFT);
                }
            } else if(currentScreen == 107) {
                // Pause copy of the about page.
                drawGradientPanel(graphics, 0, 50, 240, 180);
                graphics.setFont(this.fontLarge);
                graphics.drawString("\u5173\u4e8e", 125, 52, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("\u8fd4\u56de", 218, 205, Graphics.HCENTER | Graphics.TOP);
                graphics.setFont(this.fontSmall);

                for(int i = 0; i < textPages[1].length; ++i) {
                    graphics.drawString(textPages[1][i], 7, i * 16 + 77, Graphics.TOP | Graphics.LEFT);
                }
            } else if(currentScreen == 100) {
                // Return-to-title confirm with yes at x 35 and no at x 185.
                drawGradientPanel(graphics, 0, 80, 240, 80);
                graphics.drawString("\u8fd4\u56de\u4e3b\u83dc\u5355", 115, 97, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("\u662f", 35, 130, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("\u5426", 185, 130, Graphics.HCENTER | Graphics.TOP);
                // Box at x 20 for yes or 170 for no.
                graphics.drawRect(confirmIndex * 150 + 20, 130, 30, 20);
            }
        }

    }

    private void handleMenuInput() {
        if(CheckTable.values[3] != marker3) {
            return;
        }

        // Settings bar: left and right move the cursor within 0..2, fire opens the chosen sub-menu
        // or closes.
        if(currentScreen == 1) {
            if(GameScreen.isLeftHeld() && settingsCursor > 0) {
                --settingsCursor;
            }

            if(GameScreen.isRightHeld() && settingsCursor < 2) {
                ++settingsCursor;
            }

            switch(settingsCursor) {
                case 0:
                    if(GameScreen.isFireHeld()) {
                        // setScreen(-1) first also clears paused before the next overlay opens.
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

            // Pointer actions 500 to 502 pick the same three entries directly.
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

            // Consumes keys so the next overlay does not act on the same press.
            GameScreen.clearKeys();
        }

        // Rows 0..2 of difficultyCursor pick a difficulty and row 3 goes back to screen 1.
        if(currentScreen == 111) {
            if(GameScreen.isUpHeld() && difficultyCursor > 0) {
                --difficultyCursor;
            }

            if(GameScreen.isDownHeld() && difficultyCursor < 3) {
                ++difficultyCursor;
            }

            // Stores rows 0..2 in gameFlags bits 4 and 5 and closes: row 1 gives 16, row 2 gives
            // 32.
            if(GameScreen.isFireHeld() && difficultyCursor < 3) {
                gameFlags = gameFlags & -49 | difficultyCursor << 4;
                setScreen(-1);
            }

            if(GameScreen.isFireHeld() && difficultyCursor == 3) {
                // Back puts the cursor on the stored difficulty so reopening shows it; each test
                // is true only when bits 4 and 5 hold that value, whatever the other bits are.
                if(gameFlags == (gameFlags & -49)) {
                    difficultyCursor = 0;
                }

                if(gameFlags == (gameFlags & -49 | 16)) {
                    difficultyCursor = 1;
                }

                if(gameFlags == (gameFlags & -49 | 32)) {
                    difficultyCursor = 2;
                }

                setScreen(1);
            }

            // Pointer actions 503 to 505 set difficulty 0 to 2; 5555 goes back like row 3.
            switch(GameScreen.pointerAction) {
                case 503:
                    gameFlags &= -49;
                    difficultyCursor = 0;
                    setScreen(-1);
                    break;
                case 504:
                    gameFlags = gameFlags & -49 | 16;
                    difficultyCursor = 1;
                    setScreen(-1);
                    break;
                case 505:
                    gameFlags = gameFlags & -49 | 32;
                    difficultyCursor = 2;
                    setScreen(-1);
                    break;
                case 5555:
                    if(gameFlags == (gameFlags & -49)) {
                        difficultyCursor = 0;
                    }

                    if(gameFlags == (gameFlags & -49 | 16)) {
                        difficultyCursor = 1;
                    }

                    if(gameFlags == (gameFlags & -49 | 32)) {
                        difficultyCursor = 2;
                    }

                    setScreen(1);
            }
        }

        // Sound sub-menu opened from settings.
        if(currentScreen == 112) {
            if(GameScreen.isLeftHeld() && soundCursor > 0) {
                --soundCursor;
            }

            if(GameScreen.isRightHeld() && soundCursor < 2) {
                ++soundCursor;
            }

            switch(soundCursor) {
                // Cursor 0 stores musicOn 1 and cursor 1 stores musicOn 0. The back paths reverse this
                // when they reset the cursor.
                case 0:
                    if(GameScreen.isFireHeld()) {
                        soundCursor = 0;
                        musicOn = 1;
                        setScreen(-1);
                    }
                    break;
                case 1:
                    if(GameScreen.isFireHeld()) {
                        soundCursor = 1;
                        musicOn = 0;
                        setScreen(-1);
                    }
                    break;
                case 2:
                    if(GameScreen.isFireHeld()) {
                        // Back sets the cursor from musicOn before returning to the settings bar.
                        if(musicOn == 0) {
                            soundCursor = 1;
                        }

                        if(musicOn == 1) {
                            soundCursor = 0;
                        }

                        setScreen(1);
                    }
            }

            // Pointer 506 and 507 turn sound on and off; 508 goes back.
            switch(GameScreen.pointerAction) {
                case 506:
                    soundCursor = 0;
                    musicOn = 1;
                    setScreen(-1);
                    break;
                case 507:
                    soundCursor = 1;
                    musicOn = 0;
                    setScreen(-1);
                    break;
                case 508:
                    setScreen(-1);
                    if(musicOn == 0) {
                        soundCursor = 1;
                    }

                    if(musicOn == 1) {
                        soundCursor = 0;
                    }

                    setScreen(1);
            }

            GameScreen.clearKeys();
        }

        // About page closes on fire or pointer 512.
        if(currentScreen == 110 && (GameScreen.isFireHeld() || GameScreen.pointerAction == 512)) {
            setScreen(-1);
        }

        // Help scrolls without bounds here; drawMenuOverlay clamps helpScroll when it draws.
        if(currentScreen == 113) {
            if(GameScreen.isUpHeld()) {
                --helpScroll;
            }

            if(GameScreen.isDownHeld()) {
                ++helpScroll;
            }

            // Closing resets the scroll so the page reopens at the top.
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

        // Pause menu: up and down move within rows 0..4 and fire opens the row's action.
        if(currentScreen == 2) {
            if(GameScreen.isUpHeld() && pauseCursor > 0) {
                --pauseCursor;
            }

            if(GameScreen.isDownHeld() && pauseCursor < 4) {
                ++pauseCursor;
            }

            // Only resume clears paused; the sound, help and about pages keep the game paused.
            if(pauseCursor == 0 && GameScreen.isFireHeld()) {
                paused = false;
                setScreen(-1);
            }

            if(pauseCursor == 1 && GameScreen.isFireHeld()) {
                setScreen(105);
            }

            if(pauseCursor == 4 && GameScreen.isFireHeld()) {
                setScreen(100);
            }

            if(pauseCursor == 2 && GameScreen.isFireHeld()) {
                setScreen(106);
            }

            if(pauseCursor == 3 && GameScreen.isFireHeld()) {
                setScreen(107);
            }

            // Pointer actions 600 to 604 choose the rows directly.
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

        // Sound page from the pause menu; back returns to screen 2 rather than to settings.
        if(currentScreen == 105) {
            if(GameScreen.isLeftHeld() && soundCursor > 0) {
                --soundCursor;
            }

            if(GameScreen.isRightHeld() && soundCursor < 2) {
                ++soundCursor;
            }

            if(GameScreen.isFireHeld() && soundCursor == 0) {
                musicOn = 1;
                setScreen(-1);
            } else if(GameScreen.isFireHeld() && soundCursor == 1) {
                musicOn = 0;
                setScreen(-1);
            } else if(GameScreen.isFireHeld() && soundCursor == 2) {
                if(musicOn == 1) {
                    soundCursor = 0;
                }

                if(musicOn == 0) {
                    soundCursor = 1;
                }

                setScreen(2);
            }

            switch(GameScreen.pointerAction) {
                case 605:
                    musicOn = 1;
                    soundCursor = 0;
                    setScreen(-1);
                    break;
                case 606:
                    musicOn = 0;
                    soundCursor = 1;
                    setScreen(-1);
                    break;
                case 607:
                    if(musicOn == 1) {
                        soundCursor = 0;
                    }

                    if(musicOn == 0) {
                        soundCursor = 1;
                    }

                    setScreen(2);
            }
        }

        // Return-to-title confirm: left and right toggle between yes 0 and no 1.
        if(currentScreen == 100) {
            if(GameScreen.isLeftHeld() && confirmIndex == 1) {
                --confirmIndex;
            }

            if(GameScreen.isRightHeld() && confirmIndex == 0) {
                ++confirmIndex;
            }

            // Saves before queuing the title scene (sceneType 12), then releases game music and clears
            // paused and inGame.
            if(GameScreen.isFireHeld() && confirmIndex == 0 || GameScreen.pointerAction == 612) {
                // Best score and progress are both written before leaving.
                saveBestScore(false);
                saveGame(false);
                setScreen(-1);
                switchScene(new GameScreen2(null, 12, 0));
                releaseGameMusic();
                paused = false;
                inGame = false;
            }

            // No, by key or pointer 613, returns to the pause menu.
            if(GameScreen.isFireHeld() && confirmIndex == 1 || GameScreen.pointerAction == 613) {
                setScreen(2);
            }
        }

        // Pause help page: up or pointer 608 and down or pointer 609 scroll, fire or 610 closes.
        if(currentScreen == 106) {
            if(GameScreen.isUpHeld() || GameScreen.pointerAction == 608) {
                --pauseHelpScroll;
            }

            if(GameScreen.isDownHeld() || GameScreen.pointerAction == 609) {
                ++pauseHelpScroll;
            }

            if(GameScreen.isFireHeld() || GameScreen.pointerAction == 610) {
                pauseHelpScroll = 0;
                setScreen(2);
            }
        }

        // Pause about page returns to the pause menu.
        if(currentScreen == 107 && (GameScreen.isFireHeld() || GameScreen.pointerAction == 611)) {
            setScreen(2);
        }

        // A cancel input closes any overlay at once and unpauses; pointer actions 60 and 1234 do
        // the same.
        if((inputFlags & 4194304) != 0 || GameScreen.isLeftSoftHeld() || GameScreen.pointerAction == 60 || GameScreen.pointerAction == 1234) {
            paused = false;
            setScreen(-1);
            System.gc();
        }

        // Input and pending ticks are cleared on every call, so the scene below stays still while
        // an overlay is open.
        GameScreen.clearKeys();
        inputFlags = 0;
        movementMask = 0;
        pendingTicks = 0;
    }

    private static void setScreen(int screen) {
        if(CheckTable.values[0] != marker0) {
            return;
        }

        // Closing the overlay also unpauses.
        switch(screen) {
            case -1:
                paused = false;
                break;
            default:
                break;
        }

        currentScreen = screen;
        // 262399 sets bits 0..7 and 0x40000 so the scene and overlay repaint.
        dirtyFlags |= 262399;
    }

    /**
     * Called on the scene being activated: dialog scenes reset messageTimer, game scenes load tile
     * images plus images 5 and 6, and the title starts its music and tiles. sceneType values not
     * listed only get the dirty bits.
     */
    private void loadSceneResources() {
        if(CheckTable.values[4] != marker4) {
            return;
        }

        // 393216 includes bit 0x20000, so drawMapLayers repaints the whole ring buffer on the
        // first frame.
        dirtyFlags |= 393216;
        switch(this.sceneType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // A dialog starts with no message running.
                messageTimer = 0;
                break;
            case 7:
            case 8:
            case 9:
            case 20:
                // Tile sheets first, then images 5 and 6, which the coin, item, platform, shot,
                // effect, monster and boss frame groups use.
                this.loadTileSheets();
                ensureImage(5);
                ensureImage(6);
                System.gc();
                break;
            case 12:
                // The title scene loaded map 2, stage 1 in its constructor, so its tile layers are
                // ready here.
                initTitleMusic();
                this.loadTileSheets();
                System.gc();
                break;
            default:
                break;
        }

        System.gc();
    }

    private void loadSettings() {
        if(CheckTable.values[1] != marker1) {
            return;
        }

        // Flags start cleared and are replaced only if a save is found.
        gameFlags = 0;
        // loadBestScore creates the record the first time and returns -1 if reading fails.
        bestScore = loadBestScore();
        // The save is read by index: 12 musicOn, 13 hasPlayed, 14 difficultyCursor, 15 soundCursor, 16 gameFlags. A
        // null result keeps the other statics as they were.
        this.savedState = loadGame();
        if(this.savedState != null) {
            musicOn = this.savedState[12];
            hasPlayed = this.savedState[13];
            difficultyCursor = this.savedState[14];
            soundCursor = this.savedState[15];
            gameFlags = this.savedState[16];
        }

        // The loading scene does its work once and hands over to the splash.
        switchScene(new GameScreen2(null, 999, 0));
    }

    /**
     * Only the odd layers of tileData are read, and each entry requests image 60 plus its value: 3 loads
     * image 63.
     */
    private void loadTileSheets() {
        if(CheckTable.values[0] != marker0) {
            return;
        }

        // Layers 1 and 3 hold sheet numbers, while layers 0 and 2 hold cell positions. Every tile
        // is checked, but ensureImage loads each sheet only once.
        for(int i = 1; i < this.tileData.length; i += 2) {
            for(int j = 0; j < this.tileData[i].length; ++j) {
                ensureImage(60 + this.tileData[i][j]);
            }
        }

    }

	private static void initTitleMusic() {
		if (marker5 != CheckTable.values[5])
			return;
		Player mp = null;
		String file = "/music/title.mid";
		InputStream is = null;
		// A missing resource leaves titleMusic as it was and the title silent.
		if ((is = "".getClass().getResourceAsStream(file)) != null) {
			try {
				// The player is realized and prefetched here so start can later play it; any
				// failure is ignored.
				titleMusic = mp = Manager.createPlayer(is, "audio/midi");
				mp.realize();
				mp.prefetch();
				is.close();

			} catch (Exception ex) {
			}
		}

	}

	private static void initGameMusic() {
		if (marker3 != CheckTable.values[3])
			return;
		Player mp = null;
		String file = "/music/game.mid";
		InputStream is = null;
		// Same steps as initTitleMusic for the game tune; startGame runs it at every game start.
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
	 * musicOn 0 stops and 1 starts the title music; other values leave it as it is. The catches also
	 * absorb calls made when no player exists.
	 */
	private static void updateTitleMusic() {
		if (marker0 != CheckTable.values[0])
			return;
		// While Action.paused the music stops and nothing else is done.
		if (Action.paused) {
			try {
				titleMusic.stop();
			} catch (Exception e) {
			}
			return;
		}
		// 停止主菜单音乐
		if (musicOn == 0) {
			try {
				titleMusic.stop();
			} catch (Exception e) {
			}
		}

		// 音乐播放
		if (musicOn == 1) {
			try {
				if (titleMusic != null) {
					titleMusic.start();
				}
			} catch (Exception e) {
			}
		}
	}

	private static void updateGameMusic() {
		if (marker4 != CheckTable.values[4])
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
			// Runs on every dialog and stage frame, so playback follows musicOn as soon as it
			// changes.
			if (musicOn == 1) {
				if (gameMusic != null) {
					gameMusic.start();
				}

			} else if (musicOn == 0) {
				if (gameMusic != null) {
					gameMusic.stop();
				}

			}
		} catch (Exception e) {
		}
	}

	private static void releaseTitleMusic() {
		if (marker6 != CheckTable.values[6])
			return;
		try {
			if (titleMusic != null) {
				// stop, deallocate and close free the player, and the field is nulled so
				// updateTitleMusic skips starting it.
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
		if (marker1 != CheckTable.values[1])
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
	 * Unpacks map mapId and reads stage stageIndex from it. Any read failure ends the load silently,
	 * keeping the fields set so far.
	 */
	private void loadStage(int mapId, int stageIndex) {
		if (marker2 != CheckTable.values[2])
			return;
		// A missing or undecodable map gives null, and the first read then throws into the catch
		// below.
		DataInputStream dis = openMapStream(mapId);

		try {
			// The file starts with a table of 4-byte offsets. After reading entry stageIndex,
			// stageIndex * 4 + 4 bytes are consumed, so the second skip lands on the offset itself:
			// stageIndex 2 with offset 100 skips 8, reads bytes 8 to 11, then skips 88.
			dis.skipBytes(stageIndex * 4);
			dis.skipBytes(dis.readInt() - stageIndex * 4 - 4);
			// Each stage starts its timer at 4799.
			energyDrainTimer = 4799;
			triggerPhase = 1;
			// One short is read and skipped before the monster pool size.
			dis.readShort();
			// The second short sizes the monster pool for this stage.
			monsters = new int[dis.readShort()][];

			enemyShots = new int[16][];
			platforms = new int[8][];
			pickups = new int[10][];
			subWeaponShots = new int[2][];
			effects = new int[16][];
			// A fresh player for every stage, positioned later by placePlayerAtEntry.
			player = createDefaultSprite();
			player[8] = (0);

			// Three header ints are skipped before the map size.
			dis.readInt();
			dis.readInt();
			dis.readInt();
			mapColumns = dis.readInt();
			mapRows = dis.readInt();
			mapWidth = mapColumns * 16;
			mapHeight = mapRows * 16;
			// Each layer holds one byte per tile, row by row, indexed x + y * mapColumns.
			tileData = new byte[4][mapColumns * mapRows];
			// Layers are read in order 0 to 3, each one byte per cell.
			for (int i = 0; i < tileData.length; i++) {

				dis.read(tileData[i]);
			}
			// The collision layer follows the four tile layers in the file.
			collision = new byte[mapColumns * mapRows];
			dis.read(collision);
			// An entity count, then 12 bytes per entity.
			entities = new int[dis.readInt()][];

			for (int i = 0; i < entities.length; i++) {
				final int[] entity = entities[i] = new int[12];
				// Box values are stored in tiles and scaled to pixels; readByte is signed, so
				// stored bytes 128 and up become negative.
				entity[0] = dis.readByte() * 16;
				entity[1] = dis.readByte() * 16;
				entity[2] = dis.readByte() * 16;
				entity[3] = dis.readByte() * 16;
				// Kind, subtype, a per-kind parameter and the required triggerPhase are kept as
				// raw bytes.
				entity[4] = dis.readByte();
				entity[5] = dis.readByte();
				entity[6] = dis.readByte();
				entity[7] = dis.readByte();
				// Four more bytes per entity are skipped; fields 8 to 11 start at zero.
				dis.readByte();
				dis.readByte();
				dis.readByte();
				dis.readByte();

				// entity[10] comes from type entity[4] and subtype entity[5]; type 7 with entity[6]
				// zero gets 100 only when sceneType is 20.
				switch (entity[4]) {
				// Kind 3 doors can be used 3 times for subtype 1, twice for subtypes 2 to 6, and
				// once otherwise.
				case 3:
					switch (entity[5]) {
					case 1:
						entity[10] = 3;
						break;
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
						entity[10] = 2;
						break;
					default:
						entity[10] = 1;
						break;
					}
					break;
				// Kind 5 spawns up to entity[6] pickups, and at least one.
				case 5:
					entity[10] = Math.max(1, entity[6]);
					break;
				case 7:
					if (entity[6] != 0) {
						entity[10] = entity[6];
					} else if (sceneType != 20) {
						entity[10] = 1;
					} else {
						entity[10] = 100;
					}
					break;
				default:
					entity[10] = 1;
					break;
				}
				// This entity also limits the scroll width until cutscene state 6 restores it.
				if (entity[4] == 4 && entity[5] == 1) {
					mapWidth = entity[0] + (6 << 4);
				}
				entity[8] = 0;

			}
			dis.close();

		} catch (Exception e) {
		}
	}

	// Opens a map resource and unpacks its LZ-compressed contents
	private DataInputStream openMapStream(int mapId) {
		if (marker6 != CheckTable.values[6])
			return null;
		DataInputStream dis = null;
		// mapId must appear in mapTable; the row's second value is the unpacked size.
		int[] mapEntry = findMapEntry(mapId);
		InputStream in;
		// Reads /map/<mapId>.map; if it is missing, dis stays null and the first read throws into
		// the catch, returning null.
		if ((in = getClass().getResourceAsStream("/map/" + mapId + ".map")) != null) {
			dis = new DataInputStream(in);
		}

		int i = 0;
		int flagBits = 2;
		// mapEntry[1] is the unpacked size; decoding stops once that many bytes exist.
		byte[] dst = new byte[mapEntry[1]];
		try {
			while (i < dst.length) {
				if (((flagBits >>= 1) == 1)) {
					// The bit shifted in above each flag byte reaches 1 after eight shifts, which
					// is when the next flag byte is read; starting flagBits at 2 forces a read on the
					// first pass.
					flagBits = (0x100 | dis.read());
				}
				// A set flag bit copies one literal byte.
				if ((flagBits & 1) != 0) {
					dst[i++] = dis.readByte();
				} else {
					// A clear bit reads a two-byte back-reference: the high nibble of b1 times 256
					// plus the next byte is the distance back, and the low nibble plus 3 the
					// length. b1 0x25 then 0x10 at i 1000 copies 8 bytes from 472.
					int b1 = dis.read();
					int offset = b1 & 0xf0;
					offset <<= 4;
					offset = (i - offset) - dis.read();
					int length = b1 & 0xf;
					length += 3;
					// Copying one byte at a time lets a reference overlap the bytes it is
					// producing, which repeats short runs.
					while (length-- > 0) {
						dst[i++] = dst[offset++];
					}
				}

			}
			in.close();
			// The caller reads the unpacked bytes through a new stream from the start.
			dis = new DataInputStream(new ByteArrayInputStream(dst));
		} catch (Exception ex) {
			dis = null;
		}
		return dis;
	}

	/**
	 * Finds the mapTable row whose first entry is mapId, rows being mapTableRowLength ints long, and copies
	 * its first three entries into mapRow. The shared mapRow array is returned, so the next call
	 * overwrites it.
	 */
	private int[] findMapEntry(int mapId) {
		if (marker7 != CheckTable.values[7])
			return null;
		int row = 0;
		int rowLength = mapTableRowLength;
		// Stops at the first row whose first value equals mapId.
		for (; row < mapTable.length / rowLength && mapTable[0 + row * rowLength] != mapId; row++)
			;
		for (int i = 0; i < 3; i++) {
			mapRow[i] = mapTable[row * rowLength + i];

		}

		return mapRow;
	}

	private void drawHud(Graphics g) {
		if (marker1 != CheckTable.values[1])
			return;

		// Background frame 0 of group 22 across the strip from y 200.
		drawCommonFrame(g, 0, 200, 22, 0);
		// score: draw at (232, 207)
		drawNumber(g, 0xE8, 0xCF, 20, score, 1);
		// coins: draw at (232, 221)
		drawNumber(g, 0xE8, 0xDD, 20, coins, 1);

		// Loaded once and kept until the title scene clears it.
		if (controlImage == null) {
			try {
				controlImage = Image.createImage("/pic/control.png");
			} catch (Exception ex) {
			}
		}
		if (controlImage != null) {
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
			int w = 320;
			// A blue band fills the area below the HUD before the control picture is drawn over
			// it.
			g.setColor(65, 105, 225);
			g.fillRect(0, 240, w, 100);
			g.drawImage(controlImage, 0, 240, Graphics.TOP | Graphics.LEFT);
			g.setColor(255, 255, 255); // 白色
			g.drawString("菜单", w - 112, 300, Graphics.HCENTER | Graphics.TOP);
		}

		// 绘制武器图标和等级
		if (subWeapons[0][1] != 0) {
			// A loaded sub-weapon replaces the axe icon, with its shot count beside it.
			drawCommonFrame(g, 37, 205, 25, subWeapons[0][0]);
			drawNumber(g, 0x50, 0xDE, 20, subWeapons[0][1], 1);
		} else {
			// With no sub-weapon shots, the axe icon shows when an axe is held.
			if (axeTier != -1)
				drawCommonFrame(g, 0x25, 0xCD, 24, axeTier);
		}

		// special item slots
		for (int i = 0; i < 6; ++i) {
			if (specialItems[i] != -1) {
				// Six slots in a 3 by 2 grid of 16-pixel cells: slot 4 sits at (104, 220). Slot 5
				// shows the frame held in specialItems[5]; the others show their own index.
				int x = 88 + (i % 3) * 16;
				int y = 204 + (i / 3) * 16;
				drawCommonFrame(g, x, y, 26, (i == 5) ? specialItems[i] : i);
			}
		}

		// energyDrainTimer 0 to 4799 gives 7 down to 0, one step per 600. From 4800 it gives 11 and
		// drops one per 18, so 4854 to 4871 give 8.
		int timerFrame = energyDrainTimer < 4800 ? (7 - energyDrainTimer / 600) : 11 - (energyDrainTimer - 4800) / 18;

		// Frame 1 of group 22 goes over the item slots, then the timer frame at (8, 206).
		drawCommonFrame(g, 0, 200, 22, 1);
		drawCommonFrame(g, 8, 200 + 6, 23, timerFrame);

		// Only the HUD bit is cleared here; drawCurrentScene clears the rest after the frame.
		dirtyFlags &= ~2;
	}

	private void drawMainMenu(Graphics g) {
		if (marker4 != CheckTable.values[4])
			return;
		onTitleMenu = true;
		int oldScrollX = scrollX;
		int oldScrollY = scrollY;

		elapsed += pendingTicks;
		// Scroll along the longer side of the map
		if (mapWidth >= mapHeight) {
			// The title map scrolls half a pixel per tick along its longer side and stops at the
			// far edge: elapsed 100 gives 50.
			scrollX = Math.min(elapsed / 2, mapWidth - 240);
		} else {
			scrollY = Math.min(elapsed / 2, mapHeight - 200 - 40);
		}

		// Only x is translated; vertical placement comes from drawMapOverlay's own offsets.
		g.translate(0 - scrollX, 0);
		// The title uses drawMapOverlay, which paints only the upper tile layers and places them
		// 80 pixels lower, under the wall picture.
		drawMapOverlay(g, scrollX, scrollY, oldScrollX, oldScrollY, 240, 240);
		g.translate(scrollX, 0);

		if (wallImage == null) {// 标题主界面
			try {
				wallImage = Image.createImage("/pic/wall.png");
			} catch (Exception ex) {
			}
		}
		if (wallImage != null) {
			// The wall picture is limited to the top 85 pixels; drawClipped restores the full clip
			// at its next draw.
			g.setClip(0, 0, 240, 85);
			g.drawImage(wallImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		// Logo frame at the top left.
		drawFrame(g, 0, 0, 30, 0);

		// The cursor moves only when no overlay is open, by left and right or pointer 11 and 14.
		if ((pointerAction == 11 || GameScreen.isLeftHeld()) && titleCursor > 0 && currentScreen == -1) {
			titleCursor--;
		}
		if ((pointerAction == 14 || GameScreen.isRightHeld()) && titleCursor < 5 && currentScreen == -1) {
			titleCursor++;
		}

		// Entry frame titleCursor of group 32 centred at (120, 136), with arrows on the sides the
		// cursor can still move to.
		drawFrame(g, 120, 136, 32, titleCursor);

		if (titleCursor > 0) {
			drawFrame(g, 48, 136, 31, 0);
		}
		if (titleCursor < 5) {
			drawFrame(g, 192, 136, 31, 1);
		}

		// (gameFlags & 0x30) >> 4 is 0 to 3, so highScores needs four entries.
		drawFrame(g, 120, 180, 36, (gameFlags & 0x30) >> 4);

		drawFrame(g, 20, 226, 33, 0);

		// Shows the larger of this session's best on the current difficulty and the stored best,
		// padded to eight digits.
		drawNumber(g, 220, 226, 34,
				highScores[(gameFlags & 0x30) >> 4] > bestScore ? highScores[(gameFlags & 0x30) >> 4] : bestScore, 8);

		drawFrame(g, 120, 290, 35, 0);

		// 进入游戏
		if ((isFireHeld() || pointerAction == 13) && titleCursor == 0 && currentScreen == -1) {
			// The title tune is released before startGame creates the game tune.
			releaseTitleMusic();
			startGame(false);
		}
		if ((pointerAction == 13 || isFireHeld()) && titleCursor == 1 && currentScreen == -1) {
			releaseTitleMusic();
			startGame(true);
		}
		if ((isFireHeld() || pointerAction == 13) && titleCursor == 2 && currentScreen == -1) {
			setScreen(1);
		}
		if ((isFireHeld() || pointerAction == 13) && titleCursor == 3 && currentScreen == -1) {
			setScreen(113);
		}
		if ((isFireHeld() || pointerAction == 13) && titleCursor == 4 && currentScreen == -1) {
			setScreen(110);
		}
		// 退出
		if ((isFireHeld() || pointerAction == 13) && titleCursor == 5 && currentScreen == -1) {
			saveBestScore(false);
			saveGame(false);
			// Both saves run before quitting.
			GameScreen.action.quit();
		}

		// Keys are cleared every frame so one press acts once.
		clearKeys();

	}

	/**
	 * Title menu for a player with nothing to continue: same layout as drawMainMenu with the
	 * continue entry left out.
	 */
	private void drawTitleMenuNoContinue(Graphics g) {
		if (marker6 != CheckTable.values[6])
			return;
		onTitleMenu = true;
		int oldScrollX = scrollX;
		int oldScrollY = scrollY;
		elapsed += pendingTicks;
		// Scroll along the longer side of the map
		if (mapWidth >= mapHeight) {
			scrollX = Math.min(elapsed / 2, mapWidth - 240);
		} else {
			scrollY = Math.min(elapsed / 2, mapHeight - 200 - 40);
		}

		g.translate(0 - scrollX, 0);
		drawMapOverlay(g, scrollX, scrollY, oldScrollX, oldScrollY, 240, 240);
		g.translate(scrollX, 0);

		if (wallImage == null) {// 标题主界面
			try {
				wallImage = Image.createImage("/pic/wall.png");
			} catch (Exception ex) {
			}
		}
		if (wallImage != null) {
			g.setClip(0, 0, 240, 85);
			g.drawImage(wallImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		drawFrame(g, 0, 0, 30, 0);

		// Five entries, 0..4.
		int lastEntry = 4;
		if ((pointerAction == 11 || GameScreen.isLeftHeld()) && titleCursor > 0 && currentScreen == -1) {
			titleCursor--;
		}

		if ((pointerAction == 14 || GameScreen.isRightHeld()) && titleCursor < lastEntry && currentScreen == -1) {
			titleCursor++;
		}

		// this menu has no second start entry, so skip its frame
		drawFrame(g, 120, 136, 32, titleCursor > 0 ? titleCursor + 1 : titleCursor);
		if (titleCursor > 0) {
			drawFrame(g, 48, 136, 31, 0);
		}
		if (titleCursor < lastEntry) {
			drawFrame(g, 192, 136, 31, 1);
		}

		drawFrame(g, 120, 180, 36, (gameFlags & 0x30) >> 4);

		drawFrame(g, 20, 226, 33, 0);

		drawNumber(g, 220, 226, 34,
				highScores[(gameFlags & 0x30) >> 4] > bestScore ? highScores[(gameFlags & 0x30) >> 4] : bestScore, 8);

		drawFrame(g, 120, 290, 35, 0);

		if ((isFireHeld() || pointerAction == 13) && titleCursor == 0 && currentScreen == -1) {
			releaseTitleMusic();
			startGame(false);
		}
		// Entries sit one lower than in drawMainMenu: 1 settings, 2 help, 3 about, 4 quit.
		if ((isFireHeld() || pointerAction == 13) && titleCursor == 1 && currentScreen == -1) {
			setScreen(1);
		}
		if ((isFireHeld() || pointerAction == 13) && titleCursor == 2 && currentScreen == -1) {
			setScreen(113);
		}
		if ((isFireHeld() || pointerAction == 13) && titleCursor == 3 && currentScreen == -1) {
			setScreen(110);
		}
		// 退出
		if ((isFireHeld() || pointerAction == 13) && titleCursor == 4 && currentScreen == -1) {
			saveBestScore(false);
			saveGame(false);
			GameScreen.action.quit();
		}

		clearKeys();

	}

	/**
	 * Draws layers 0 to 3 through scratchImage, a 256 by 256 back buffer used as a ring: map tile
	 * (x, y) lives in slot (x & 15, y & 15), so scrolling redraws only the slots that came into
	 * view. viewWidth and viewHeight must cover at most 16 tile columns and rows, which 240 always does.
	 */
	private void drawMapLayers(Graphics g, int scrollX, int scrollY, int oldScrollX, int oldScrollY, int viewWidth,
			int viewHeight) {
		if (marker6 != CheckTable.values[6])
			return;
		// Mark the tiles of the back buffer that need redrawing
		boolean[][] dirty = new boolean[16][16];
		// Bit 0x20000 marks every ring slot; loadSceneResources and setTile request it.
		if ((dirtyFlags & 0x20000) != 0) {
			for (int j = 0; j < 16; ++j) {
				for (int i = 0; i < 16; ++i) {
					dirty[i][j] = true;
				}
			}
		} else {
			// Only columns exposed by the scroll are marked. Scrolling right from 0 to 20 with
			// viewWidth 240 marks columns 15 and 16; column 16 reuses slot 0.
			int dx = oldScrollX - scrollX;
			int dy = oldScrollY - scrollY;
			if (dx != 0) {
				// For a leftward scroll (dx > 0) the new columns start at the new left edge; for a
				// rightward one they end at the new right edge rounded up.
				int d = dx > 0 ? scrollX : oldScrollX + viewWidth + 15;
				int x1 = d >> 4;
				d = dx > 0 ? oldScrollX : scrollX + viewWidth + 15;
				int x2 = d >> 4;
				for (int j = 0; j < 16; ++j) {
					for (int i = x1; i < x2; ++i) {
						dirty[i & 15][j] = true;
					}
				}
			}
			// Rows are marked the same way when the camera moves vertically.
			if (dy != 0) {
				int d = dy > 0 ? scrollY : oldScrollY + viewHeight + 15;
				int y1 = d >> 4;
				d = dy > 0 ? oldScrollY : scrollY + viewHeight + 15;
				int y2 = d >> 4;
				for (int j = 0; j < 16; ++j) {
					for (int i = y1; i < y2; ++i) {
						dirty[j][i & 15] = true;
					}
				}
			}
		}
		Graphics bufferG = scratchImage.getGraphics();
		// Tile range covering the view, rounded outward; a width of 240 spans 15 or 16 columns.
		int x1 = scrollX >> 4;
		int x2 = (scrollX + viewWidth + 15) >> 4;
		int y1 = scrollY >> 4;
		int y2 = (scrollY + viewHeight + 15) >> 4;
		for (int y = y1; y < y2; ++y) {
			for (int x = x1; x < x2; ++x) {
				if (dirty[x & 15][y & 15]) {
					int tileIndex = x + y * mapColumns;
					if (tileData[0][tileIndex] != 0 || tileData[1][tileIndex] != 0) {
						// tileData[1] picks the sheet sprites[60 + n]; tileData[0] holds the source
						// column in its low nibble and the source row in its high nibble, so 0x23
						// reads from (48, 32). Layers 2 and 3 use the same scheme and draw on top.
						drawClipped(bufferG, sprites[60 + tileData[1][tileIndex]], (x & 15) << 4, (y & 15) << 4,
								(tileData[0][tileIndex] & 15) << 4, ((tileData[0][tileIndex] >> 4) & 15) << 4, 16, 16);
					}
					if (tileData[2][tileIndex] != 0 || tileData[3][tileIndex] != 0) {
						drawClipped(bufferG, sprites[60 + tileData[3][tileIndex]], (x & 15) << 4, (y & 15) << 4,
								(tileData[2][tileIndex] & 15) << 4, ((tileData[2][tileIndex] >> 4) & 15) << 4, 16, 16);
					}
				}
			}
		}
		// Copies the window to the screen in up to four pieces split at 256-pixel boundaries,
		// where the ring wraps. With scrollX 200 and viewWidth 240 the pieces are 56 pixels from buffer
		// x 200 and 184 from buffer x 0.
		for (int y = scrollY & -256; y < scrollY + viewHeight; y += 256) {
			for (int x = scrollX & -256; x < scrollX + viewWidth; x += 256) {
				int pieceX1 = Math.max(x, scrollX);
				int pieceX2 = Math.min(x + 256, scrollX + viewWidth);
				int pieceY1 = Math.max(y, scrollY);
				int pieceY2 = Math.min(y + 256, scrollY + viewHeight);
				// Buffer coordinates wrap with & 255 so each piece reads the matching part of the
				// ring.
				drawClipped(g, scratchImage, pieceX1, pieceY1, pieceX1 & 255, pieceY1 & 255, pieceX2 - pieceX1, pieceY2 - pieceY1);
			}
		}
	}

	/**
	 * Title-screen form of drawMapLayers: the same ring buffer and dirty marking, but it paints
	 * only layers 2 and 3 and copies the buffer 80 pixels lower through drawClippedBelow.
	 */
	private void drawMapOverlay(Graphics g, int scrollX, int scrollY, int oldScrollX, int oldScrollY, int viewWidth,
			int viewHeight) {

		if (marker6 != CheckTable.values[6])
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
			int dx = oldScrollX - scrollX;
			int dy = oldScrollY - scrollY;
			if (dx != 0) {
				int d = dx > 0 ? scrollX : oldScrollX + viewWidth + 15;
				int x1 = d >> 4;
				d = dx > 0 ? oldScrollX : scrollX + viewWidth + 15;
				int x2 = d >> 4;
				for (int j = 0; j < 16; ++j) {
					for (int i = x1; i < x2; ++i) {
						dirty[i & 15][j] = true;
					}
				}
			}
			if (dy != 0) {
				int d = dy > 0 ? scrollY : oldScrollY + viewHeight + 15;
				int y1 = d >> 4;
				d = dy > 0 ? oldScrollY : scrollY + viewHeight + 15;
				int y2 = d >> 4;
				for (int j = 0; j < 16; ++j) {
					for (int i = y1; i < y2; ++i) {
						dirty[j][i & 15] = true;
					}
				}
			}
		}
		Graphics bufferG = scratchImage.getGraphics();
		int x1 = scrollX >> 4;
		int x2 = (scrollX + viewWidth + 15) >> 4;
		int y1 = scrollY >> 4;
		int y2 = (scrollY + viewHeight + 15) >> 4;
		for (int y = y1; y < y2; ++y) {
			for (int x = x1; x < x2; ++x) {
				if (dirty[x & 15][y & 15]) {
					int tileIndex = x + y * mapColumns;
					// Layers 0 and 1 are not painted here.
					if (tileData[2][tileIndex] != 0 || tileData[3][tileIndex] != 0) {
						drawClipped(bufferG, sprites[60 + tileData[3][tileIndex]], (x & 15) << 4, (y & 15) << 4,
								(tileData[2][tileIndex] & 15) << 4, ((tileData[2][tileIndex] >> 4) & 15) << 4, 16, 16);
					}
				}
			}
		}
		for (int y = scrollY & -256; y < scrollY + viewHeight; y += 256) {
			for (int x = scrollX & -256; x < scrollX + viewWidth; x += 256) {
				int pieceX1 = Math.max(x, scrollX);
				int pieceX2 = Math.min(x + 256, scrollX + viewWidth);
				int pieceY1 = Math.max(y, scrollY);
				int pieceY2 = Math.min(y + 256, scrollY + viewHeight);
				// The copy lands 80 pixels below the map position.
				drawClippedBelow(g, scratchImage, pieceX1, pieceY1, pieceX1 & 255, pieceY1 & 255, pieceX2 - pieceX1, pieceY2 - pieceY1);
			}
		}
	}

    private void drawGameLayers(Graphics g) {
        // A guard mismatch skips the whole frame, including the pending ticks.
        if (marker4 != CheckTable.values[4]) return;
        // Camera position before the ticks, so drawMapLayers can tell which columns and rows
        // scrolled into view.
        final int oldScrollX = scrollX, oldScrollY = scrollY;
        // Every queued tick runs before anything is drawn; inputFlags and keys are cleared after
        // each so a press acts on one tick only.
        while (pendingTicks > 0) {
            updateScene();
            inputFlags = 0;
            GameScreen.clearKeys();
            --pendingTicks;
        }
        // Objects are drawn in map coordinates until the translate back.
        g.translate(0 - scrollX, 0 - scrollY);
        // Height 200 leaves the bottom strip for the HUD.
        drawMapLayers(g, scrollX, scrollY, oldScrollX, oldScrollY, 240, 200);
        // player[8] picks which overlay drawEntity renders: 0 body, 1 + axeTier, 6 + armorTier,
        // 11 shield, 12 + bootsTier. It is reset here because the last overlay drawn leaves its value
        // behind.
        this.player[8] = 0;

        // Monsters go first, under the player.
        for (int i = 0; i < monsters.length; ++i) {
            drawObject(g, monsters[i]);
        }

        // With player[9] at 5 or more the shield overlay is drawn before the body. Below 5 it is
        // drawn last among the overlays.
        if (shieldTier != -1) {
            // From hurt state 5 upward the shield is drawn behind the body.
            if (this.player[9] >= 5) {
                this.player[8] = 11; // shield is behind player
                drawEntity(g, this.player, true, false, false);
                player[8] = 0;
            }
        }

        // The body uses player[8] 0.
        drawEntity(g, player, true, false, false);

        // The axeTier overlay is hidden while thrownAxe is set.
        if (axeTier != -1) {
            if (thrownAxe == null) {
                this.player[8] = 1 + axeTier;
                drawEntity(g, this.player, true, false, false);
            }
        }

        if (armorTier != -1) {
            this.player[8] = 6 + armorTier;
            drawEntity(g, this.player, true, false, false);
        }

        if (bootsTier != -1) {
            this.player[8] = 12 + bootsTier;
            drawEntity(g, this.player, true, false, false);
        }

        if (shieldTier != -1) {
            if (this.player[9] < 5) {
                this.player[8] = 11;
                drawEntity(g, this.player, true, false, false);
            }
        }

        // Later layers cover earlier ones: thrownAxe, then pickups, platforms, effects, enemyShots and
        // subWeaponShots.
        drawObject(g, thrownAxe);

        for (int i = 0; i < pickups.length; ++i) {
            drawObject(g, pickups[i]);
        }

        for (int i = 0; i < platforms.length; ++i) {
            drawObject(g, platforms[i]);
        }

        for (int i = 0; i < effects.length; ++i) {
            drawObject(g, effects[i]);
        }

        for (int i = 0; i < enemyShots.length; ++i) {
            drawObject(g, enemyShots[i]);
        }

        for (int i = 0; i < this.subWeaponShots.length; ++i) {
            drawObject(g, this.subWeaponShots[i]);
        }

        g.translate(scrollX, scrollY);

        // Screen space again: power bar at the top right, then cutscene overlays.
        drawPowerBar(g, 0, 0);
        drawCutsceneOverlay(g);

        // A running message goes on top of the map view.
        if (messageTimer > 0) {
            drawTextBox(g, 0, 0, lineTotal, messageText, messageShownChars, false, true);
        }
    }

    /**
     * Runs one frame of a dialog scene. sceneType picks the kind: 0 talk, 1 bar, 2 healer, 3 to 6
     * shops. phase is the stage: 0 intro, 1 picking, 2 bought, 3 middle slot
     * taken, 4 not enough coins, -1 closing. The talk instead steps through text lines and uses 11
     * for a two-way pick.
     */
    private void drawDialogScene(Graphics g) {
        if (marker1 != CheckTable.values[1]) return;
        // Cleared again, with the other dialog flags, on the closing step.
        dialogActive = true;
        boolean itemOffered = true;
        int portraitFrame = 1;
        // Price per slot 0..2; the middle slot keeps 0.
        final int[] cost = new int[3];
        // Icon per slot; -1 hides the slot and 0 is the free middle choice that ends without
        // buying.
        final int[] slotIcons = {-1, -1, -1};
        String dialogText = null;

        if (sceneType != 0 && phase == 1) {
            dirtyFlags |= 1; // redraw the box
        }

        /* Pick the dialog text and the option icons */
        switch (sceneType) {
            case 3:
            case 4:
            case 5:
            case 6:
                // Shops put the free leave choice in the middle.
                shopActive = true;
                slotIcons[1] = 0;

                switch (sceneType) {
                    case 3:
                        for (int i = 0; i < 2; ++i) {
                            // i << 1 fills slots 0 and 2 from the two entries in the shop's
                            // row.
                            slotIcons[i << 1] = shopStock[sceneIndex][i];
                            // Icon 8 is offered as icon 10 while specialItems[4] is held.
                            if (slotIcons[i << 1] == 8 && specialItems[4] != -1) {
                                slotIcons[i << 1] = 10;
                            }
                            if (slotIcons[i << 1] == 13) {
                                // Icon 13 becomes the next armour icon, or icon 5 once armour is
                                // at tier 4.
                                slotIcons[i << 1] =
                                        (armorTier + 1 <= 4) ? 13 + armorTier + 1 : 5;
                            }
                        }
                        break;

                    case 4:
                        // Offers the next two tiers. With shieldTier -1 the slots show icons 18
                        // and 19; once the tier passes 3 the slot falls back to icon 6. Buying
                        // icon 18..21 sets shieldTier to icon - 18, so the offer advances.
                        slotIcons[0] = ((shieldTier + 1 <= 3) ? 18 + shieldTier + 1 : 6);
                        slotIcons[2] = ((shieldTier + 2 <= 3) ? 18 + shieldTier + 2 : 6);
                        break;

                    case 5:
                        // Same pattern for armorTier (icons 13..17, fallback 5) and, below, bootsTier
                        // (icons 22..25, fallback 7).
                        slotIcons[0] = ((armorTier + 1 <= 4) ? 13 + armorTier + 1 : 5);
                        slotIcons[2] = ((armorTier + 2 <= 4) ? 13 + armorTier + 2 : 5);
                        break;

                    case 6:
                        slotIcons[0] = ((bootsTier + 1 <= 3) ? 22 + bootsTier + 1 : 7);
                        slotIcons[2] = ((bootsTier + 2 <= 3) ? 22 + bootsTier + 2 : 7);
                        break;
                }

                // Only slots 0 and 2 get a price; the middle slot stays free.
                for (int i = 0; i < 3; i += 2) {
                    // A price comes from column 0 of iconPrices. An empty slot costs 0, which the
                    // draw step skips.
                    cost[i] = ((slotIcons[i] == -1) ? 0 : iconPrices[slotIcons[i]][0]);
                }

                switch (phase) {
                    case 0:
                        // Greeting for the first step.
                        dialogText = messages[110];
                        break;

                    case 2:
                        dialogText = messages[111];
                        break;

                    case 3:
                        // The line depends on the counter in slot 9 of the parent's current
                        // entity. Purchases below raise that counter while parent.sceneType is 20.
                        if (parent.sceneType == 20)
                        {
                            if (parent.entities[parent.currentObjectIndex][9] >= 2) {
                                dialogText = messages[113];
                            } else {
                                dialogText = messages[112];
                            }
                        } else {
                            dialogText = messages[112];
                        }
                        break;

                    case 4:
                        dialogText = messages[114];
                        break;
                }

                break;

            case 2:
                // Healer offers the heal in slot 0 and a free leave in slot 2.
                healerActive = true;
                portraitFrame = 3;
                slotIcons[0] = 1;
                slotIcons[2] = 0;

                // Clamped so that heals past the end of healerPrices reuse the last price.
                cost[0] = healerPrices[Math.min(healsBought,
                        healerPrices.length - 1)];

                switch (phase) {
                    case 0:
                        // When energy already equals maxEnergy the heal is refused, whatever
                        // the coins.
                        if (energy == maxEnergy) {
                            dialogText = messages[123];
                        } else {
                            if (coins >= cost[0]) {
                                dialogText = messages[120];
                            } else {
                                dialogText = messages[121];
                            }
                        }
                        break;

                    case 3:
                        dialogText = messages[122];
                        break;
                }
                break;

            case 0:
                talkActive = true;
                // Each NPC has its own portrait frame; NPCs 2 to 5 need a quest value in
                // specialItems[5].
                switch (sceneIndex) {
                    case 0:
                        portraitFrame = 0;
                        itemOffered = true;
                        break;

                    case 1:
                        portraitFrame = 4;
                        itemOffered = true;
                        break;

                    case 2:
                        portraitFrame = 2;
                        // NPCs 2 to 5 talk only when specialItems[5] holds their matching value.
                        // Otherwise one line is shown and the first press closes the dialog.
                        itemOffered = (specialItems[5] == 5);
                        break;

                    case 3:
                        portraitFrame = 4;
                        itemOffered = (specialItems[5] == 6);
                        break;

                    case 4:
                        portraitFrame = 0;
                        itemOffered = (specialItems[5] == 7);
                        break;

                    case 5:
                        portraitFrame = 4;
                        itemOffered = (specialItems[5] == 8);
                        break;

                    case 6:
                        portraitFrame = 2;
                        itemOffered = true;
                        break;
                }

                if (phase == -1) {
                } else {
                    if (itemOffered == false) {
                        // Shown when the NPC has nothing for the player.
                        dialogText = messages[290];
                    } else {
                        if (phase < 10) {
                            // Each NPC owns a block of 10 lines starting at 300 + sceneIndex
                            // * 10.
                            dialogText = messages[300 + sceneIndex * 10 + phase];
                        }
                    }
                }
                break;

            case 1:
                // Bar: a drink in slot 0 priced per bar, leave in the middle, and icon 3 in slot 2
                // at 3 coins.
                barActive = true;
                portraitFrame = 5;
                slotIcons[1] = 0;
                slotIcons[0] = 2;
                slotIcons[2] = 3;

                cost[0] = drinkPrices[sceneIndex];

                cost[2] = iconPrices[slotIcons[2]][0];

                switch (phase) {
                    case 0:
                        // Too poor for either paid slot gives the no-money greeting.
                        if (coins < cost[0] && coins < cost[2]) {
                            dialogText = messages[101];
                        } else {
                            dialogText = messages[100];
                        }
                        break;

                    case 2:
                        // After a purchase the line is 200 + sceneIndex * 2 + optionCursor / 2;
                        // bar 3 with slot 2 reads message 207.
                        dialogText = messages[200 + sceneIndex * 2 + optionCursor / 2];
                        // The "QUIZ" placeholder is replaced by a line chosen by quizIndex.
                        if (dialogText.equals("QUIZ")) {
                            dialogText = messages[242 + quizIndex];
                        }
                        break;


                    case 3:
                        if (parent.sceneType == 20) {
                            if (parent.entities[parent.currentObjectIndex][9] >= 2) {
                                dialogText = messages[103];
                            } else {
                                dialogText = messages[102];
                            }
                        } else {
                            dialogText = messages[102];
                        }
                        break;

                    case 4:
                        dialogText = messages[101];
                        break;
                }
                break;
        }

        // Advance the text reveal and handle input
        while (pendingTicks > 0) {
            // One tick: elapsed paces the text and times the closing delay.
            ++elapsed;

            if (phase == -1) {
                dialogActive = shopActive = barActive = healerActive = dialogTextShown = talkActive = false;
                // Returns to the parent 30 ticks after closing began; every closing path sets
                // elapsed to 0 when it sets phase -1.
                if (elapsed == 30) {
                    switchScene(parent);
                }
            }

            if (sceneType == 0) {
                if (dialogText != null && itemOffered) {
                    // The 0x200000 key skips to the last line before the first empty one in the
                    // NPC's block and shows it fully. The key is consumed so the stage logic
                    // below does not also advance.
                    if ((inputFlags & 0x200000) != 0) {
                        int k = 0;
                        while (k < 10 && !messages[300 + sceneIndex * 10 + k].equals("")) {
                            k++;
                        }
                        // Skips only while the line is still revealing or later lines remain.
                        if (elapsed < dialogText.length() * 3 || phase < k - 1) {
                            phase = k - 1;
                            dialogText = messages[300 + sceneIndex * 10 + phase];
                            elapsed = dialogText.length() * 3;
                            inputFlags &= ~0x200000; // consume the key
                        }
                    }
                }
            }

            // A confirm while elapsed is below three ticks per character completes the line and is
            // consumed, so it does not also advance the step.
            if (dialogText != null && elapsed < dialogText.length() * 3) {
                if ((inputFlags & 0x300020) != 0) {
                    elapsed = dialogText.length() * 3;
                    inputFlags &= ~0x300020;
                }
            }

            switch (sceneType) {
                case 0:
                    if (phase == -1) {

                    } else if (phase == 11) {
                        if (((inputFlags & 0x10092) != 0) && optionCursor > 0) // Left
                        {
                            optionCursor--;
                        }

                        if (((inputFlags & 0x40248) != 0) && optionCursor < 1) // Right
                        {
                            optionCursor++;
                        }
                        dirtyFlags |= 1;

                        if ((inputFlags & 0x300020) != 0 || GameScreen.isFireHeld() ||
                                GameScreen.pointerAction == 0x15) {
                            // Closing stores the choice: cursor 0 gives 9, cursor 1 gives 10.
                            phase = -1;
                            elapsed = 0;
                            dirtyFlags |= 2;
                            setSpecialItem(5, (optionCursor == 0) ? 9 : 10);
                        }
                    } else {
                        if ((inputFlags & 0x300020) != 0 || GameScreen.isFireHeld()
                                || GameScreen.pointerAction == 0x15) {
                            elapsed = 0;
                            // Advances one line. The block ends at 10 lines or at an empty string,
                            // and then the NPC's effect is applied.
                            ++phase;

                            // With nothing offered, the first confirm closes.
                            if (!itemOffered) {
                                phase = -1;
                                dirtyFlags |= 1 | (1 << 18);
                            } else {
                                // phase 10 is tested first, so the next NPC's block is not read.
                                if (phase == 10 || messages[300 + sceneIndex * 10 + phase].equals("")) {
                                    dirtyFlags |= 1 | (1 << 18);
                                    if (sceneIndex == 5) {
                                        // NPC 5 ends in a two-way pick that sets specialItems[5] to 9 or
                                        // 10.
                                        phase = 11;
                                    } else {
                                        phase = -1;

                                        switch (sceneIndex) {
                                            case 0:
                                                // NPC 0 gives the revive item in slot 4.
                                                setSpecialItem(4, 1);
                                                // NPC 0 also grants the first axe tier if none
                                                // is held.
                                                if (axeTier == -1) {
                                                    axeTier = 0;
                                                }
                                                break;

                                            case 1:
                                                // NPCs 1 to 4 each store the quest value the next
                                                // NPC checks: NPC 1 gives 5, which NPC 2 needs.
                                                setSpecialItem(5, 5);
                                                break;

                                            case 2:
                                                setSpecialItem(5, 6);
                                                break;

                                            case 3:
                                                setSpecialItem(5, 7);
                                                break;

                                            case 4:
                                                setSpecialItem(5, 8);
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    break;

                case 1:
                    switch (phase) {
                        case 0:
                            if (coins < cost[0] && coins < cost[2]) {
                                // Not enough coins for any option
                                if ((inputFlags & 0x300020) != 0 ||
                                        GameScreen.isFireHeld() || GameScreen.pointerAction == 0x19) {
                                    phase = -1;
                                    elapsed = 0;
                                    dirtyFlags |= 1 | (1 << 18);
                                }
                            } else {
                                // Proceed to next menu
                                if ((inputFlags & 0x300020) != 0 ||
                                        GameScreen.isFireHeld() || GameScreen.pointerAction == 0x19) {
                                    elapsed = 0;
                                    phase = 1;
                                    // Picking starts on the middle, free choice.
                                    optionCursor = 1;
                                    dirtyFlags |= 1 | (1 << 18);
                                }
                            }
                            break;

                        case 1:
                            if (GameScreen.isLeftHeld() && optionCursor > 0) {
                                elapsed = 0;
                                --optionCursor;
                            }

                            if (GameScreen.isRightHeld() && optionCursor < 2) {
                                elapsed = 0;
                                ++optionCursor;
                            }

                            if ((inputFlags & 0x300020) != 0 ||
                                    GameScreen.isFireHeld() || GameScreen.pointerAction == 0x16 ||
                                    GameScreen.pointerAction == 0x17 || GameScreen.pointerAction == 0x18) {
                                switch (GameScreen.pointerAction) {
                                    case 0x16:
                                        optionCursor = 0;
                                        break;

                                    case 0x17:
                                        optionCursor = 1;
                                        break;

                                    case 0x18:
                                        optionCursor = 2;
                                        break;
                                }

                                elapsed = 0;
                                dirtyFlags |= 1 | (1 << 18);

                                // Unaffordable goes to step 4, which returns to picking on the
                                // next confirm.
                                if (coins < cost[optionCursor]) {
                                    phase = 4;
                                } else {
                                    addCoins(-cost[optionCursor]);
                                    // The middle slot has icon 0 and costs 0, so it ends without a
                                    // drink.
                                    phase = (slotIcons[optionCursor] == 0) ? 3 : 2;
                                }
                            }
                            break;


                        case 2:
                            if ((inputFlags & 0x300020) != 0 ||
                                    GameScreen.isFireHeld() || GameScreen.pointerAction == 0x19) {
                                // Slot 0 restores a full cell, slot 2 half a cell.
                                addEnergy((optionCursor == 0) ? 0x100 : 0x80);
                                // Counts visits on the parent's entity; from 2 on the bar and
                                // shops show their other farewell line.
                                if (parent.sceneType == 20) {
                                    parent.entities[parent.currentObjectIndex][9]++;
                                }
                                phase = -1;
                                elapsed = 0;
                                dirtyFlags |= 1 | (1 << 18);
                            }

                            break;

                        case 3:
                            if ((inputFlags & 0x300020) != 0 || GameScreen.isFireHeld() ||
                                    GameScreen.pointerAction == 0x19) {
                                phase = -1;
                                elapsed = 0;
                                dirtyFlags |= 1 | (1 << 18);
                            }

                            break;

                        case 4:
                            if ((inputFlags & 0x300020) != 0 ||
                                    GameScreen.isFireHeld() || GameScreen.pointerAction == 0x19) {
                                phase = 1;
                                elapsed = 0;
                                dirtyFlags |= 1 | (1 << 18);
                            }
                            break;
                    }

                    break;

                case 2:
                    switch (phase) {
                        case 0:
                            // Too poor or already full: confirm closes.
                            if (coins < cost[0] || energy == maxEnergy) {
                                if ((inputFlags & 0x300020) != 0 ||
                                        GameScreen.isFireHeld() || GameScreen.pointerAction == 0x32) {
                                    phase = -1;
                                    elapsed = 0;
                                    dirtyFlags |= 1 | (1 << 18);
                                }
                            } else {
                                if ((inputFlags & 0x300020) != 0 ||
                                        GameScreen.isFireHeld() || GameScreen.pointerAction == 0x32) {
                                    elapsed = 0;
                                    phase = 1;
                                    // Picking starts on the heal slot.
                                    optionCursor = 0;
                                    dirtyFlags |= 1 | (1 << 18);
                                }
                            }
                            break;

                        case 1:
                            if (((inputFlags & 0x10092) != 0 ||
                                    GameScreen.isLeftHeld()) && optionCursor > 0) {
                                elapsed = 0;
                                // The healer has no middle slot, so the cursor jumps between 0
                                // and 2.
                                optionCursor -= 2;
                            }

                            if (((inputFlags & 0x40248) != 0 ||
                                    GameScreen.isRightHeld()) && optionCursor < 2) {
                                elapsed = 0;
                                optionCursor += 2;
                            }

                            if ((inputFlags & 0x300020) != 0 || GameScreen.isFireHeld()
                                    || GameScreen.pointerAction == 0x33 || GameScreen.pointerAction == 0x34) {
                                // Confirming an unaffordable slot does nothing here, because
                                // the healer has no stage 4.
                                if (coins >= cost[optionCursor]) {
                                    if (GameScreen.pointerAction == 0x33) {
                                        optionCursor = 0;
                                    }
                                    if (GameScreen.pointerAction == 0x34) {
                                        optionCursor = 2;
                                    }

                                    elapsed = 0;
                                    dirtyFlags |= 1 | (1 << 18);
                                    addCoins(-cost[optionCursor]);
                                    // The leave slot, icon 0, goes straight to the farewell step.
                                    phase = (slotIcons[optionCursor] == 0) ? 3 : 2;
                                }
                            }
                            break;

                        case 2:
                            // At 10 ticks, while energy > 0, stepping elapsed back by 3 repeats
                            // this drain every 3 ticks. The stage cannot pass 10 until energy
                            // reaches 0, and the fill at 60 works the same way up to maxEnergy.
                            if (elapsed == 10) {
                                if (energy > 0) {
                                    addEnergy(-0x40);
                                    addScore(10);
                                    elapsed -= 3;
                                }
                            }

                            if (elapsed == 60) {
                                if (energy < maxEnergy) {
                                    addEnergy(0x40);
                                    elapsed -= 3;
                                }
                            }

                            // Finishes at 120: the next heal price applies and the parent counter
                            // rises.
                            if (elapsed == 120) {
                                // A heal also restarts the stage timer.
                                energyDrainTimer = 4799;
                                elapsed = 0;
                                phase = 3;
                                // The next heal costs the next healerPrices entry.
                                ++healsBought;

                                if (parent.sceneType == 20) {
                                    parent.entities[parent.currentObjectIndex][9]++;
                                }
                            }
                            break;

                        case 3:
                            if ((inputFlags & 0x300020) != 0 || GameScreen.isFireHeld() ||
                                    GameScreen.pointerAction == 0x32) {
                                phase = -1;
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
                    switch (phase) {
                        case 0:
                            if ((inputFlags & 0x300020) != 0 ||
                                    GameScreen.isFireHeld() || GameScreen.pointerAction == 0x1d) {
                                elapsed = 0;
                                phase = 1;
                                // Picking starts on the middle, free choice.
                                optionCursor = 1;
                                dirtyFlags |= 1 | (1 << 18);
                            }

                            break;

                        case 1:
                            if (((inputFlags & 0x10092) != 0 ||
                                    GameScreen.isLeftHeld()) && optionCursor > 0) {
                                elapsed = 0;
                                --optionCursor;
                            }

                            if (((inputFlags & 0x40248) != 0 ||
                                    GameScreen.isRightHeld()) && optionCursor < 2) {
                                elapsed = 0;
                                ++optionCursor;
                            }

                            // Only the fire key and pointer actions confirm here; inputFlags is
                            // read only to move the cursor.
                            if (GameScreen.isFireHeld() || GameScreen.pointerAction == 0x1a ||
                                    GameScreen.pointerAction == 0x1b || GameScreen.pointerAction == 0x1c) {
                                elapsed = 0;
                                dirtyFlags |= 1 | (1 << 18);

                                switch (GameScreen.pointerAction) {
                                    case 0x1a:
                                        optionCursor = 0;
                                        break;

                                    case 0x1b:
                                        optionCursor = 1;
                                        break;

                                    case 0x1c:
                                        optionCursor = 2;
                                        break;
                                }

                                if (coins < cost[optionCursor]) {
                                    phase = 4;
                                } else {
                                    if (slotIcons[optionCursor] == 0) {
                                        // The free middle slot ends without charging.
                                        phase = 3;
                                    } else {
                                        phase = 2;
                                        addCoins(-cost[optionCursor]);

                                        // Purchases count on the parent's entity like the bar and
                                        // healer do.
                                        if (parent.sceneType == 20) {
                                            parent.entities[parent.currentObjectIndex][9]++;
                                        }

                                        // Icons 5 to 8 fill item slots with use counts, 9 to 12
                                        // add sub-weapons, and 13 to 25 set the armour, shield or
                                        // boots tier.
                                        switch (slotIcons[optionCursor]) {
                                            case 5:
                                                setSpecialItem(0, 2);
                                                break;


                                            case 6:
                                                setSpecialItem(1, 5);
                                                break;

                                            case 7:
                                                setSpecialItem(2, 16);
                                                break;

                                            case 8:
                                                setSpecialItem(4, 1);
                                                break;

                                            case 9:
                                                addSubWeapon(0, 8);
                                                break;

                                            case 10:
                                                addSubWeapon(1, 5);
                                                break;

                                            case 11:
                                                addSubWeapon(2, 5);
                                                break;

                                            case 12:
                                                addSubWeapon(3, 3);
                                                break;

                                            case 13:
                                            case 14:
                                            case 15:
                                            case 16:
                                            case 17:
                                                // Icon 13 sets tier 0 and icon 17 tier 4.
                                                armorTier = slotIcons[optionCursor] - 13;
                                                break;

                                            case 18:
                                            case 19:
                                            case 20:
                                            case 21:
                                                shieldTier = slotIcons[optionCursor] - 18;
                                                break;

                                            case 22:
                                            case 23:
                                            case 24:
                                            case 25:
                                                bootsTier = slotIcons[optionCursor] - 22;
                                                break;
                                        }
                                    }
                                }
                            }

                            break;


                        case 2:
                            if ((inputFlags & 0x300020) != 0 ||
                                    GameScreen.isFireHeld() || GameScreen.pointerAction == 0x1d) {
                                phase = -1;
                                elapsed = 0;
                                dirtyFlags |= 1 | (1 << 18);
                            }

                            break;

                        case 3:
                            if ((inputFlags & 0x300020) != 0 ||
                                    GameScreen.isFireHeld() || GameScreen.pointerAction == 0x1d) {
                                phase = -1;
                                elapsed = 0;
                                dirtyFlags |= 1 | (1 << 18);
                            }

                            break;

                        case 4:
                            if ((inputFlags & 0x300020) != 0 ||
                                    GameScreen.isFireHeld() || GameScreen.pointerAction == 0x1d) {
                                phase = 1;
                                elapsed = 0;
                                dirtyFlags |= 1 | (1 << 18);
                            }
                            break;
                    }

                    break;
            }

            GameScreen.clearKeys();
            inputFlags = 0;
            --pendingTicks;
        }

        /**** Draw the box and the option icons ****/

        if ((dirtyFlags & 1) != 0) {
            // Background and portrait are painted only when bit 1 is set, so an unchanged box is
            // not repainted.
            drawFrame(g, 0, 0, 45, 0);
            drawFrame(g, 120, 136, 44, portraitFrame);

            if (sceneType != 0) {
                if (phase != -1) {
                    // Slots sit at x 48, 120 and 192; a zero price is not drawn.
                    for (int k = 0; k < 3; ++k) {
                        if (slotIcons[k] != -1) {
                            drawFrame(g, 48 + k * 72, 28, 40, slotIcons[k]);
                        }

                        if (cost[k] != 0) {
                            drawNumber(g, 48 + k * 72 + 24, 40, 43, cost[k], 1);
                        }
                    }

                    if (phase == 1) {
                        // The cursor frame sits under the selected slot while picking.
                        drawFrame(g, 48 + optionCursor * 72, 40, 41, 0);
                    }
                }
            }
        }

        drawPowerBar(g, this.scrollX, this.scrollY);
        if (dialogText != null && phase != -1) {
            dialogTextShown = true;
            // elapsed / 3 is passed as the shown count, which drawTextPanel uses only to show the
            // arrow once it reaches the text length.
            drawTextPanel(g, 0, 0, dialogText, elapsed / 3, true, true);
        }

        if (dialogText != null) {
            // An empty or missing line clears dialogTextShown.
            if (dialogText.equals("")) dialogTextShown = false;
        } else {
            dialogTextShown = false;
        }

    }

    /**** TILE COLLISION ****/

    private boolean isBlockingTile(int x, int y) {
        if (marker3 != CheckTable.values[3]) return false;
        // Only the top nine pixels of a tile count, so a floor is found only while the feet are
        // near its top.
        if ((y & 15) > 8) return false;
        int tile = getTileAt(x, y);
        // A ladder tile is floor only at the top of the ladder, where the tile above is not a
        // ladder.
        if (tile == 6 && getTileAt(x, y - 16) != 6) return true;
        // Kinds 0, 7 and 8 are not floor.
        return (tile != 0 && tile != 6 && tile != 7 && tile != 8);

    }

    private boolean isSolidTile(int x, int y) {
        if (marker1 != CheckTable.values[1]) return false;
        int tile;
        // Kind 2 is floor for isBlockingTile but not solid here, so it can be stood on and walked
        // through.
        return (((tile = getTileAt(x, y)) != 0 && tile != 2 && tile != 6 && tile != 7 && tile != 8));
    }

    private int getTileAt(int x, int y) {
        // With a guard mismatch every tile reads as empty.
        if (marker7 != CheckTable.values[7]) return 0;
        // Beyond the sides or below the bottom reads as kind 1, a wall.
        if (x < 0 || x >= mapWidth || y >= mapHeight) // Walls
        {
            return 1;
        }

        // Above the top is open, so actors can jump above the map.
        if (y < 0) return 0;
        // Tiles are 16 px, and the row stride is mapColumns, not mapWidth, so collision must hold
        // mapColumns entries per row. Example: x = 37, y = 50 with stride 20 gives index 2 + 3 *
        // 20 = 62.
        return collision[(x >> 4) + (y >> 4) * mapColumns];
    }

    private boolean snapToLedge(int[] p, boolean stopFall) {
        if (marker1 != CheckTable.values[1]) return false;
        // Needs zero or downward speed, feet within the top five pixels of a tile row, and floor
        // under either foot, 7 pixels each side of centre.
        if (!(p[5] >= 0
                && (p[1] & 15) <= 4
                && (isBlockingTile(p[0] - 7, p[1]) || isBlockingTile(p[0] + 7, p[1])))) {
            return false;
        }

        {
            // Snaps the feet to the tile top: y 83 becomes 80.
            p[1] -= p[1] % 16;
            // Clears the sub-pixel part, since applyVelocity rebuilds p[3] from p[1] and only the
            // low byte of p[3].
            p[3] = 0;
            // Vertical speed is kept when stopFall is false.
            if (stopFall) p[5] = 0;
        }
        return true;
    }

    private boolean snapToWall(int[] p) {
        if (marker4 != CheckTable.values[4]) return false;
        // Probes 8 pixels left and right, 4 pixels above the feet.
        if ((!isSolidTile(p[0] + 8, p[1] - 4) && !isSolidTile(p[0] - 8, p[1] - 4))) {
            return false;
        }
        // Centres x in its tile column: x 37 becomes 40.
        p[0] += 8 - (p[0] % 16);
        // Clears the x fraction the way snapToLedge clears y's.
        p[2] = 0;
        return true;
    }

    /**
     * Adds gravity to the vertical speed, capped at 1027.
     */
    private static void accelerate(final int[] p) {
        if (marker0 != CheckTable.values[0]) return;
        // At 48 per tick, a jump at -960 peaks after 20 ticks, and the cap of 1027 limits a fall
        // to about 4 pixels per tick.
        p[5] = Math.min(p[5] + 48, 1027);
    }

    private static void applyVelocity(final int[] p) {
        if (marker0 != CheckTable.values[0]) return;
        // Rebuilds the fixed-point position from the pixel value and the old fraction, so direct
        // writes to p[0] or p[1] take effect. x 10 with fraction 0x80 and p[4] 384 moves to 12
        // with fraction 0.
        p[2] = (p[0] << 8) | (p[2] & 255);
        p[3] = (p[1] << 8) | (p[3] & 255);
        p[2] += p[4];
        p[3] += p[5];
        p[0] = p[2] >> 8;
        p[1] = p[3] >> 8;
    }

    private void updateScene() {
        if (marker3 != CheckTable.values[3]) {
            return;
        }

        if (messageTimer > 0) {
            messageTimer--;
        }

        energyDrainTimer--;

        // Nonzero difficulty drains the timer twice as fast.
        if ((gameFlags & 0x30) != 0) {
            energyDrainTimer--;
        }

        if (energyDrainTimer <= 0) {
            energy -= 256;
            // Restarts at 4871 after each cell lost; drawHud shows that range with frames 11 down
            // to 8.
            energyDrainTimer = 4871;

            dirtyFlags |= 2;
        }

        // While a cutscene runs, nothing else in the world updates, though the timer above still
        // drains.
        if (cutsceneState != 0) {
            updateCutscene();
            return;
        }

        // Triggers run before the player, so a spawn or state change made now is updated later in
        // this same tick.
        for (int i = 0; i < entities.length; i++) {
            updateTrigger(i);
        }

        updatePlayer(player);

        // A false result clears thrownAxe.
        if (!updateThrownAxe(thrownAxe)) {
            thrownAxe = null;
        }

        // The camera follows after the player moved, before platforms and objects.
        clampCamera(player);

        for (int i = 0; i < platforms.length; i++) {
            movePlatform(platforms[i]);
        }

        for (int i = 0; i < subWeaponShots.length; i++) {
            if (!updateSubWeaponShot(subWeaponShots[i])) {
                subWeaponShots[i] = null;
            }
        }

        // Player body box: 16 wide and 24 tall above the feet.
        int[] box = new int[]{player[0] - 8, player[1] - 24, player[0] + 8, player[1]};

        // Index 8 is set to 0x0B (the shield) only while shieldBox is measured, then reset to 0 so
        // the rest of the tick sees 0.
        player[8] = 0x0B;
        int[] shieldBox = shrinkBox(getSpriteBounds(player));
        player[8] = 0x00;

        for (int i = 0; i < monsters.length; i++) {
            if (!updateMonster(monsters[i], box)) {
                monsters[i] = null;
            }
        }

        for (int i = 0; i < enemyShots.length; i++) {
            if (!updateEnemyShot(enemyShots[i], box, shieldBox)) {
                enemyShots[i] = null;
            }
        }

        for (int i = 0; i < pickups.length; i++) {
            if (!updatePickup(pickups[i], box)) {

                switch (sceneType) {

                    // In types 7 and 8, losing pickups[0] returns to the parent scene through
                    // state 11.
                    case 0x07:
                    case 0x08:
                        if (i == 0) {
                            setState(0x0B);
                        }
                        break;

                    // In type 9 the stage clears, state 3, once no other pickup remains.
                    case 0x09: {
                        int j = 0;

                        while (j < pickups.length && (j == i || pickups[j] == null)) {
                            j++;
                        }

                        if (j == pickups.length) {
                            setState(0x03);
                        }
                    }
                    break;
                }

                // The owner's live count drops, so the entity can spawn again or retire.
                if (pickups[i][14] != -1) {
                    entities[pickups[i][14]][8]--;
                }

                pickups[i] = null;
            }
        }

        for (int i = 0; i < effects.length; i++) {
            if (!updateEffect(effects[i])) {
                effects[i] = null;
            }
        }
    }

    private void updateCutscene() {
        if (marker4 != CheckTable.values[4]) {
            return;
        }

        // elapsed counts ticks since setState.
        elapsed++;

        switch (cutsceneState) {
            case 0x01:
                // State 1 holds the player in the hurt pose for the game-over sequence.
                player[9] = 5;

                if (elapsed >= 60) {
                    player[5] = -256;
                    // Sideways speed follows a triangle wave of period 128: elapsed 64 gives -512,
                    // while 32 and 96 give 0.
                    player[4] = 16 * ((Math.abs((elapsed & 0x7F) - 64) - 32));
                    applyVelocity(player);
                }

                if (elapsed == 240) {
                    // The sprite goes in the last effects slot, replacing whatever it held; the
                    // halved offsets put it at scrollX + 135, scrollY + 120.
                    effects[effects.length - 1] = createSprite(scrollX + 120 + (30 >> 1), scrollY + 100 + (40 >> 1), 0x39, 0);
                }

                if (elapsed >= 240 && elapsed <= 272) {
                    int[] sprite = effects[effects.length - 1];

                    int n = elapsed - 240;

                    // Over 32 ticks the scale wobbles and settles back to 256; sprite[6] is set so
                    // the two scales always sum to 512.
                    sprite[7] = (256 - sine(n * 64 / 32)) * sine(n * 512 / 32 - 64) / 256 + 256;
                    sprite[6] = 512 - sprite[7];
                }

                // Saves progress, returns to the title and stops the game music.
                if (elapsed == 480) {
                    saveGame(false);
                    switchScene(new GameScreen2(null, 0x0C, 0));
                    setState(0x00);
                    inGame = false;
                    releaseGameMusic();
                    System.gc();
                }

                break;

            case 0x02:
            case 0x03:
                if (elapsed == 0x01) {
                    // Picks one of three banner frames for drawCutsceneOverlay.
                    phase = randomBelow(3);
                    clearEnergyMark = (energy < maxEnergy) ? 0 : 1;
                }

                // Only state 2 walks the player; state 3 runs the same tally without it.
                if (cutsceneState == 0x02 && elapsed < 150) {
                    accelerate(player);

                    applyVelocity(player);

                    int[] object = entities[currentObjectIndex];

                    int targetX = object[0] + object[2] / 2;

                    // In the air the player falls in frame 10 with no sideways speed.
                    if (!snapToLedge(player, true)) {
                        player[4] = 0;
                        player[9] = 10;

                    } else if (player[0] != targetX) {
                        // Walks toward the door centre at 128, stepping walk frames every 3 ticks.
                        player[15] = (player[0] < targetX) ? 1 : -1;

                        player[4] = player[15] * 128;

                        player[10]++;

                        if (player[10] >= 3) {
                            player[10] = 0;
                            player[9] = (player[9] + 1) % 5;
                        }

                    } else {
                        player[4] = 0;
                        // At the centre the player stands in frame 2.
                        player[9] = 2;
                    }
                }

                if (elapsed == 30) {
                    // This sprite also takes the last effects slot, at scrollX + 110.
                    effects[effects.length - 1] = createSprite(scrollX + 120 - (20 >> 1), scrollY + 100, 0x38, 0);
                }

                if (elapsed >= 30 && elapsed <= 45) {
                    int[] sprite = effects[effects.length - 1];

                    // Shrinks from double size to normal over 15 ticks: tick 45 gives 256.
                    sprite[6] = 512 - (elapsed - 30) * 256 / 15;
                    sprite[7] = sprite[6];
                }

                if (elapsed == 180) {
                    // Removes the clear banner sprite.
                    effects[effects.length - 1] = null;
                }

                // The sprite is cleared first on this same tick; jumping from 180 to 360 then
                // skips the 10000 bonus at 240 whenever energy is below maxEnergy.
                if (elapsed == 180 && energy < maxEnergy) {
                    elapsed += 180;
                }

                if (elapsed == 240) {
                    addScore(10000);
                }

                if (elapsed == 416) {
                    // This overwrites the 0/1 value set on the first tick; the refill at 480 stops
                    // 256 above this recorded energy.
                    clearEnergyMark = energy;
                }

                // Turns energy into score at 100 per 64 energy; stepping back keeps elapsed at 420
                // until energy is gone.
                if (elapsed == 420 && energy > 0) {
                    addScore(100);

                    // Adds 5 coins each time a 256 boundary is crossed: 512 to 448 gives 5 coins.
                    if (energy / 256 != (energy - 64) / 256) {
                        addCoins(5);
                    }

                    addEnergy(-64);

                    // Stepping back 3 ticks makes this block run again every third tick for as
                    // long as energy stays above zero, so the steps below wait until it stops.
                    elapsed -= 3;
                }

                // Refills by 64 per step up to 256 above the recorded energy, never past
                // maxEnergy.
                if (elapsed == 480 && energy < clearEnergyMark + 256 && energy < maxEnergy) {
                    addEnergy(64);

                    elapsed -= 3;
                }

                if (elapsed == 600) {
                    // The next round starts at stage 0 of the next map.
                    roundNumber++;

                    switchScene(new GameScreen2(null, 0x14, 0));
                    System.gc();
                }

                break;

            case 0x04:
                for (int i = 0; i < effects.length; i++) {
                    if (!updateEffect(effects[i])) {
                        effects[i] = null;
                    }
                }

                if (elapsed == 120) {
                    // roundNumber resets and scene type 13 plays, with a title scene as its
                    // parent.
                    roundNumber = 0;

                    switchScene(new GameScreen2(new GameScreen2(null, 0x0C, 0), 0x0D, 0));
                }

                break;

            case 0x05: {
                // Sign text: message 250 plus the entity's parameter, revealed one character per 6
                // ticks, after which play resumes.
                String message = messages[0xFA + entities[currentObjectIndex][6]];

                if (elapsed / 6 <= message.length()) {
                    setText(message, 0, elapsed / 6);

                } else {
                    setState(0);
                }
            }
            break;

            case 0x06:
                if (elapsed == 0x01) {
                    // Restores the full width that a kind 4, subtype 1 entity limited at load.
                    mapWidth = mapColumns * 16;

                    showText(messages[0x123]);
                }

                if (elapsed >= 120 && elapsed <= 150) {
                    // Scrolls the camera 31 pixels right.
                    scrollX++;
                }

                if (elapsed == 240) {
                    setState(0);
                }

                break;

            case 0x07:
                // State 7, the revive, clears the message at tick 90.
                if (elapsed == 90) {
                    messageTimer = 0;
                    dirtyFlags |= 8;
                }

                // Refills every third tick while energy is below 1280, so tick 150 comes only
                // after the refill stops.
                if (elapsed == 90 && energy < 1280) {
                    // Refills to 1280 rather than maxEnergy, 64 per step.
                    addEnergy(64);
                    elapsed -= 3;
                }

                if (elapsed == 150) {
                    setState(0);
                }

                break;

            case 0x08:
                // State 8, from pickup 68, turns energy into score at 10 per 64, then refills to
                // maxEnergy.
                if (elapsed == 0x01) {
                    messageTimer = 0;
                    dirtyFlags |= 8;
                }

                // Drains every third tick while energy is above zero; the refill at 60 and the
                // end at 120 wait for this to stop.
                if (elapsed == 30 && energy > 0) {
                    addScore(10);

                    addEnergy(-64);

                    elapsed -= 3;
                }

                if (elapsed == 60 && energy < maxEnergy) {
                    addEnergy(64);

                    elapsed -= 3;
                }

                if (elapsed == 120) {
                    setState(0);
                }

                break;

            case 0x09:
                if (elapsed == 15) {
                    // Moves the player 300 pixels up for the dialog; tick 101 puts it back.
                    player[1] -= 300;
                }

                if (elapsed == 100) {
                    // Opens the dialog scene with type entity[5] and index entity[6], with this
                    // scene as parent so the dialog returns here.
                    switchScene(new GameScreen2(this, entities[currentObjectIndex][5], entities[currentObjectIndex][6]));
                }

                if (elapsed == 101) {
                    int[] object = entities[currentObjectIndex];

                    // Once the door has been used its limit of times, its four tiles are replaced
                    // from sheet 12.
                    if (object[9] >= object[10]) {
                        for (int i = 0; i < 2; i++) {
                            for (int j = 0; j < 2; j++) {
                                // Tile coordinates are pixels shifted right by 4; the four tiles
                                // get cells 238, 239, 254 and 255.
                                setTile((object[0] >> 4) + j, (object[1] >> 4) + i, 12, 14 + j + (14 + i) * 16);
                            }
                        }
                    }

                    player[1] += 300;

                    setState(0);
                    System.gc();
                }

                break;

            case 0x0A:
                if (elapsed == 30) {
                    // Drops this scene's parent and enters stage entity[6] of the current round as
                    // a new scene whose parent is this one.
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
                    // State 11 returns to the parent scene after 30 ticks.
                    switchScene(parent);
                }

                break;

            case 0x0C:
                // State 12: the player sinks 4 pixels per tick for 60 ticks, 240 pixels, before
                // the new stage.
                if (elapsed < 60) {
                    player[1] += 4;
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
                    // State 13: a puff at the entity's centre while the player rises 4 pixels per
                    // tick.
                    effects[0] = createSprite(entities[currentObjectIndex][0] + entities[currentObjectIndex][2] / 2, player[1], 0x82, 0);
                }

                if (!updateEffect(effects[0])) {
                    effects[0] = null;
                }

                if (elapsed < 60) {
                    player[1] -= 4;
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
                quizTalkActive = true;

                switch (phase) {
                    case 0:
                        // Phase 0 keeps the message box empty for 30 ticks.
                        messageTimer = 0;

                        if (elapsed == 30) {
                            phase++;
                            elapsed = 0;
                        }
                        break;

                    case 1:
                    case 2:
                        // Phases 1 and 2 show messages 230 and 231; a confirm first completes the
                        // line, the next one advances.
                        setText(messages[0xE6 + (phase - 1)], 3, elapsed / 3);

                        if (((inputFlags & 0x100020) != 0
                                || GameScreen.pointerAction == 999
                                || isFireHeld())) {
                            if (elapsed < messages[0xE6 + (phase - 1)].length() * 3) {
                                elapsed = messages[0xE6 + (phase - 1)].length() * 3;

                            } else {
                                phase++;
                                elapsed = 0;
                            }
                        }

                        break;

                    case 3:
                        // Question 234 or 235 by bit 1 of quizIndex.
                        setText(messages[0xEA + ((quizIndex >> 1) & 1)], 3, elapsed / 3);

                        if (((inputFlags & 0x100020) != 0
                                || GameScreen.pointerAction == 999
                                || isFireHeld())) {
                            phase++;
                            elapsed = 0;
                        }
                        break;

                    case 4:
                        quizAnswerActive = true;

                        setText(messages[0xEA + ((quizIndex >> 1) & 1)], 3, -1);

                        if ((inputFlags & 0x10092) != 0
                                || isLeftHeld()
                                || GameScreen.pointerAction == 1111) {
                            // Left wraps around: 0 goes to 2.
                            optionCursor = (optionCursor + 2) % 3;
                        }

                        if ((inputFlags & 0x40248) != 0
                                || isRightHeld()
                                || GameScreen.pointerAction == 2222) {
                            optionCursor = (optionCursor + 1) % 3;
                        }

                        if (((inputFlags & 0x100020) != 0
                                || GameScreen.pointerAction == 999
                                || isFireHeld()
                                || GameScreen.pointerAction == 3333)) {

                            // a wrong choice skips one step further
                            if (optionCursor != quizAnswers[quizIndex]) {
                                phase++;
                                quizAnswerActive = false;
                            }

                            phase++;
                            elapsed = 0;

                            dirtyFlags |= 1;
                            quizAnswerActive = false;
                        }

                        break;

                    case 5:
                        setText(messages[0xE8], 1, elapsed / 3);

                        if (elapsed / 3 >= messages[0xE8].length()) {
                            // A right answer puts monsters[0] into dying state 2 and resumes play.
                            monsters[0][9] = 2;
                            setState(0x00);
                        }

                        break;

                    case 6:
                        // A wrong answer shows message 233 and resumes play with the monster left
                        // as it was.
                        setText(messages[0xE9], 1, elapsed / 3);

                        if (elapsed / 3 >= messages[0xE9].length()) {
                            setState(0x00);
                        }

                        break;
                }

                break;

            case 0x0F: {
                if (elapsed >= 60 && elapsed < 180) {
                    int[] bounds = getSpriteBounds(monsters[0]);
                    // A new effect spawns at a random point inside the monster's bounds on each tick
                    // from 60 to 179; insertSprite drops it when effects is full.
                    int[] sprite = createSprite(bounds[0] + randomBelow(bounds[2] - bounds[0]), bounds[1] + randomBelow(bounds[3] - bounds[1]), 0x87, 0);
                    insertSprite(effects, sprite);
                }

                for (int i = 0; i < effects.length; i++) {
                    if (!updateEffect(effects[i])) {
                        effects[i] = null;
                    }
                }

                if (elapsed == 240) {
                    // After the burst, item slot 5 is cleared and play resumes.
                    setSpecialItem(0x05, -1);
                    setState(0);
                }
            }
            break;
        }
    }

    private boolean updateSubWeaponShot(int[] sprite) {
        if (marker7 != CheckTable.values[7]) {
            return false;
        }

        if (sprite == null) {
            return true;
        }

        applyVelocity(sprite);

        // Age in ticks drives frames, growth and lifetime.
        sprite[10]++;

        // Frames 0..3, one step per 4 ticks.
        sprite[9] = (sprite[10] / 4) & 0x03;

        if (sprite[10] < 16) {
            // Grows from nothing to full size over 16 ticks: tick 8 gives 128.
            sprite[7] = sprite[10] * 256 / 16;
            sprite[6] = sprite[7];
        }

        int[] hitMonster = null;

        int[] box = getSpriteBounds(sprite);

        // Only the first overlapping monster that applyDamage accepts counts as the hit.
        for (int i = 0; i < monsters.length; i++) {

            int[] monster;
            if ((monster = monsters[i]) != null) {

                if (rectsOverlap(box, getHitBox(monster))) {
                    if (applyDamage(monster, true)) {
                        hitMonster = monster;
                        break;
                    }
                }
            }
        }

        switch (sprite[8]) {
            // Type 0, id 120: lobbed, bounces on floors and walls, and bursts on a hit or after 60
            // ticks.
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
                    // Each bounce reverses and halves vertical speed.
                    sprite[5] = -sprite[5] / 2;
                }

                if (snapToWall(sprite)) {
                    sprite[4] = -sprite[4];
                    sprite[15] = -sprite[15];
                }

                if (hitMonster != null || sprite[10] >= 60) {
                    insertSprite(effects, createSprite(sprite[0], sprite[1] - 12, 0x83, 0));

                    return false;
                }

                break;

            // Type 1, id 121: aimed once on its first tick at the nearest monster ahead, then
            // flies straight until a hit or 120 ticks.
            case 0x79:
                if (sprite[10] == 0x01) {
                    sprite[4] = sprite[15] * 768;
                    sprite[1] -= 16;

                    int target = -1;
                    int distance = 0;

                    // aim at the nearest target in the facing direction
                    for (int i = 0; i < monsters.length; i++) {
                        int[] monster;
                        if ((monster = monsters[i]) != null
                                && (monster[0] > sprite[0]) == (sprite[15] > 0)) {
                            // Distance is |dx| + |dy|.
                            int value = Math.abs(monster[0] - sprite[0])
                                    + Math.abs(monster[1] - sprite[1]);

                            if (target == -1 || value < distance) {
                                target = i;
                                distance = value;
                            }
                        }
                    }

                    if (target != -1) {
                        int[] hitBox = getHitBox(monsters[target]);

                        int dx = (hitBox[0] + hitBox[2]) / 2 - sprite[0];
                        int dy = (hitBox[1] + hitBox[3]) / 2 - sprite[1];

                        int norm = Math.abs(dx) + Math.abs(dy) + 1;

                        // Because norm exceeds |dx| + |dy|, the sum of the two speeds stays under
                        // 768; e.g. dx 30, dy -10 gives norm 41, vx 561, vy -187.
                        sprite[4] = 768 * dx / norm;
                        sprite[5] = 768 * dy / norm;
                        break;
                    }
                }

                if (hitMonster != null) {
                    insertSprite(effects, createSprite(sprite[0], sprite[1], 0x83, 0));
                }

                if (hitMonster != null || sprite[10] >= 120) {
                    return false;
                }

                break;

            // Type 2, id 122: a bouncing ground shot that passes through up to three hits or lasts
            // 300 ticks.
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

                if (snapToWall(sprite)) {
                    sprite[4] = -sprite[4];
                    sprite[15] = -sprite[15];
                }

                if (hitMonster != null) {
                    // After a hit, the sprite turns to face the same way as the monster that was
                    // hit.
                    if (hitMonster[15] != sprite[15]) {
                        sprite[4] = -sprite[4];
                        sprite[15] = -sprite[15];
                    }

                    // sprite[11] counts the hits left, from 3.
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

    private boolean updateThrownAxe(int[] sprite) {
        if (marker5 != CheckTable.values[5]) {
            return false;
        }

        if (sprite == null) {
            return true;
        }

        applyVelocity(sprite);

        sprite[10]++;

        // Frames 12 to 15 of the axe's group, one per 4 ticks.
        sprite[9] = 12 + (sprite[10] / 4) % 4;

        int[] box = getSpriteBounds(sprite);

        for (int i = 0; i < monsters.length; i++) {
            int[] monster;
            if ((monster = monsters[i]) != null
                    && rectsOverlap(box, getHitBox(monster))) {
                if (applyDamage(monster, false)) {
                    // A hit sets the age to 12, starting the return at once.
                    sprite[10] = 12;
                    break;
                }
            }
        }

        if (sprite[10] < 12) {
            // Flies outward for 12 ticks at 4 pixels per tick in the thrown direction.
            sprite[4] = 1024 * sprite[15];
        } else {
            int dx = player[0] - sprite[0];
            // Returns toward 16 pixels above the player's feet at up to 4 pixels per tick.
            int dy = player[1] - 16 - sprite[1];

            int norm = Math.abs(dx) + Math.abs(dy) + 1;

            sprite[4] = 1024 * dx / norm;
            sprite[5] = 1024 * dy / norm;

            // Caught once within 16 by this distance; updateScene then clears thrownAxe.
            if (norm < 16) {
                return false;
            }
        }

        return true;
    }

    private boolean updateEffect(int[] sprite) {
        if (marker4 != CheckTable.values[4]) {
            return false;
        }

        if (sprite == null) {
            return true;
        }

        sprite[10]++;

        switch (sprite[8]) {
            // Id 130: five frames of 8 ticks, 40 ticks in all.
            case 0x82:
                if (sprite[10] % 8 == 0) {
                    sprite[9]++;
                }

                if (sprite[9] >= 5) {
                    return false;
                }

                break;

            // Ids 131 to 135: four frames, 32 ticks.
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

            // Id 136 rises 4 pixels per tick with four frames for 60 ticks.
            case 0x88:
                applyVelocity(sprite);

                sprite[5] = -1024;

                sprite[9] = (sprite[10] / 4) % 4;

                if (sprite[10] >= 60) {
                    return false;
                }

                break;
        }

        return true;
    }

    private boolean updateEnemyShot(int[] sprite, int[] playerHitBox, int[] shieldBox) {
        if (marker2 != CheckTable.values[2]) {
            return false;
        }

        if (sprite == null) {
            return true;
        }

        applyVelocity(sprite);

        sprite[10]++;

        int[] box = shrinkBox(getSpriteBounds(sprite));

        // Sprite ids here start at 100 (0x64); id 0x72 reads row 14 of enemyShotDamage.
        int[] shotDamage = enemyShotDamage[sprite[8] - 100];

        switch (sprite[8]) {
            // Id 114, id 177's orbit: it only hurts on contact and stays until enemyShots is
            // cleared.
            case 0x72:
                if (rectsOverlap(playerHitBox, box)) {
                    hurtPlayer(shotDamage[0], sprite[0], false, true);
                }
                break;

            default:

                // State 1 means deflected by the shield: it falls harmlessly and expires after 240
                // ticks.
                if (sprite[11] == 1) {
                    accelerate(sprite);

                    if (sprite[10] >= 240) {
                        return false;
                    }

                    return true;

                } else if (shieldTier != -1
                        && sprite[11] == 0
                        && rectsOverlap(shieldBox, box)
                        && sprite[8] != 0x75) {

                    // the shield blocks the shot and pushes the player back
                    player[4] += player[15] * (6 - shieldTier) * -48;

                    // Ids 102, 108, 110 and 111 vanish on the shield, 115 bursts, and 116 stops in
                    // place.
                    switch (sprite[8]) {
                        case 0x66:
                        case 0x6C:
                        case 0x6E:
                        case 0x6F:
                            return false;

                        case 0x73:
                            insertSprite(effects, createSprite(sprite[0], sprite[1], 0x83, 0));
                            return false;

                        case 0x74:
                            sprite[11] = 2;
                            sprite[4] = 0;
                            sprite[5] = 0;
                            break;

                        default:
                            // Others are sent back in the player's facing direction as harmless
                            // state 1.
                            sprite[4] = player[15] * 256;
                            sprite[5] = 0;
                            sprite[11] = 1;
                            return true;
                    }
                }

                // hurtPlayer runs only when the sprite is in state 0 and overlaps the player,
                // because && short-circuits.
                boolean hasHit = (sprite[11] == 0 && rectsOverlap(playerHitBox, box)
                        && hurtPlayer(shotDamage[0], sprite[0], false, true));

                // Shots outside the 240 by 200 view vanish, except ids 100 and 101.
                if ((sprite[0] >= scrollX && sprite[0] <= scrollX + 240
                        && sprite[1] >= scrollY && sprite[1] <= scrollY + 200)
                        || (sprite[8] == 0x64 || sprite[8] == 0x65)) {

                    switch (sprite[8]) {
                        case 0x66:
                            // Id 102 steers toward the player's height, capped at 256 across and
                            // 128 vertically.
                            sprite[4] += 4 * sprite[15];
                            sprite[5] += (player[1] > sprite[1]) ? 8 : -8;

                            sprite[4] = Math.min(Math.max(sprite[4], -256), 256);
                            sprite[5] = Math.min(Math.max(sprite[5], -128), 128);
                            break;

                        // Ids 103, 104 and 113 fall and vanish on a floor or wall.
                        case 0x67:
                        case 0x68:
                        case 0x71:
                            accelerate(sprite);

                            if (snapToLedge(sprite, true)) {
                                return false;
                            }

                            if (snapToWall(sprite)) {
                                return false;
                            }
                            break;

                        // Id 105 falls and bounces off walls.
                        case 0x69:
                            accelerate(sprite);

                            snapToLedge(sprite, true);

                            if (snapToWall(sprite)) {
                                sprite[4] = -sprite[4];
                            }
                            break;

                        // Ids 106 and 107 turn back and become harmless at a solid tile ahead.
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

                        // Id 112 splits into three id 113 shots on landing, a wall, or a player
                        // hit.
                        case 0x70:
                            accelerate(sprite);

                            if (snapToLedge(sprite, true)) {
                                hasHit = true;
                            } else if (snapToWall(sprite)) {
                                hasHit = true;
                            }

                            if (hasHit) {
                                // burst into three fragments
                                for (int i = 0; i < 3; i++) {
                                    int[] bullet = createSprite(sprite[0], sprite[1], 0x71, 0);
                                    // Fragments go left, straight up and right at -512, 0 and 512,
                                    // each pushed up at 512.
                                    bullet[4] = (i - 1) * 512;
                                    bullet[5] = -512;
                                    bullet[9] = randomBelow(2);

                                    insertSprite(enemyShots, bullet);
                                }

                                return false;
                            }
                            break;

                        case 0x73:
                            if (hasHit) {
                                insertSprite(effects, createSprite(sprite[0], sprite[1], 0x83, 0));
                            }
                            break;

                        // Id 116 stops when it hits, animates one frame per 10 ticks and lasts 40
                        // ticks.
                        case 0x74:
                            if (hasHit) {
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

                    // A hit removes the shot, as does an age of 240.
                    if (hasHit || sprite[10] >= 240) {
                        return false;
                    }

                } else {
                    return false;
                }
        }

        return true;
    }

    private static boolean insertSprite(int[][] pool, int[] sprite) {
        // Returns true after placing the sprite in the first null slot and false when the pool is
        // full, in which case the sprite is dropped.
        if (marker6 == CheckTable.values[6]) {

            for (int i = 0; i < pool.length; i++) {
                if (pool[i] == null) {
                    pool[i] = sprite;
                    return true;
                }
            }

            return false;
        }

        return false;
    }

    private static int[] createDefaultSprite() {
        if (marker7 == CheckTable.values[7]) {

            // Sixteen ints facing right at 1:1 scale, everything else 0.
            int[] sprite = new int[16];
            sprite[15] = 1;
            sprite[6] = sprite[7] = 256;

            return sprite;
        }

        return null;
    }

    private static int[] createSprite(int x, int y, int id, int ownerIndex) {
        if (marker4 == CheckTable.values[4]) {
            int[] sprite = new int[16];

            sprite[0] = x;
            sprite[1] = y;
            sprite[8] = id;
            // [14] is the owning entity index, -1 for none; updateScene uses it when a pickup
            // goes.
            sprite[14] = ownerIndex;
            sprite[15] = 1;
            sprite[6] = sprite[7] = 256;

            return sprite;
        }

        return null;
    }

    // Closing black frame around the player, then the level banners sliding in; in state 14 the
    // quiz answer picker.
    private void drawCutsceneOverlay(Graphics graphics) 
    {
        // Draws nothing unless marker1 matches CheckTable.values[1]; setState is gated the same
        // way.
        if (marker1 != CheckTable.values[1]) return;
        switch (cutsceneState)
        {
            case 2:
            case 3:
            {
                int elapsed;
                // From tick 120 to 169 a black frame closes in on the player.
                if ((elapsed = this.elapsed) >= 120 && elapsed < 170)
                {
                    graphics.setColor(0);

                    // Half-size falls from 240 to 4: tick 145 gives 120.
                    int halfSize = (170 - elapsed) * 240 / 50;

                    int x0 = player[0] - scrollX;
                    int y0 = player[1] - scrollY - 16;

                    // The clear square is [x0-halfSize, x0+halfSize] by [y0-halfSize, y0+halfSize].
                    // The four rects below paint everything outside it black on the 240x200 view.
                    int left = x0 - halfSize;
                    int right = x0 + halfSize;

                    int top = y0 - halfSize;
                    int bottom = y0 + halfSize;

                    if (left > 0) graphics.fillRect(0, 0, left, 200);
                    if (right < 240) graphics.fillRect(right, 0, 240 - right, 200);
                    // The top and bottom strips span only from left to right, since the side
                    // strips already cover the rest.
                    if (top > 0) graphics.fillRect(left, 0, right - left, top);
                    if (bottom < 200) graphics.fillRect(left, bottom, right - left, 200 - bottom);

                }
                // From tick 170 the whole view is black.
                if (elapsed >= 170) 
                {
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, 240, 200);

                }
                if (elapsed >= 180 && elapsed < 570) 
                {
                    // The lower banner slides in from elapsed 180, or from 360 when clearEnergyMark
                    // is 0. The step is capped at 64, which is reached 32 frames after the start.
                    int slide = Math.min((elapsed - (clearEnergyMark == 0 ? 360 : 180)) * 2, 64);
                    // sine(64) is 256, so the banner slides in from 256 pixels to the left until
                    // it rests at x 120.
                    drawFrame(graphics, 120 - (256 - sine(slide)), 175, 50, phase);

                    // The upper banner slides in twice: from 180 with group 54, then again from
                    // 360 with group 55.
                    slide = Math.min((elapsed - (elapsed >= 360 ? 360 : 180)) * 2, 64);

                    slide = 256 - sine(slide);

                    int bannerGroup = elapsed < 360 ? 54 : 55;

                    drawFrame(graphics, 120 + slide, 27, bannerGroup, 0);
                    drawFrame(graphics, 120 + slide, 27, bannerGroup, 1);

                }
                break;
            }
            case 14:
                switch (phase) {
                    case 4:
                        drawGradientPanel(graphics, 0, 84, 240, 32);
                        // Bit 1 of quizIndex picks one of two sets of three lines, and
                        // optionCursor picks the line within the set. For example, quizIndex 2
                        // with optionCursor 1 gives message 240.
                        String text = messages[236 + ((quizIndex >> 1 & 1) * 3) + optionCursor];
                        graphics.drawString(text, (240 - defaultFont.stringWidth(text)) / 2, 93,
                                Graphics.HCENTER | Graphics.TOP);
                        // Arrows show that left and right change the answer.
                        graphics.drawString("<--", 10, 91, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("-->", 225 - defaultFont.stringWidth("-->"), 91,
                                Graphics.HCENTER | Graphics.TOP);
                        break;
                }
                break;
        }
    }
    /**
     * Does nothing unless marker4 matches. Every write sets dirtyFlags bit 2.
     */
    private static void setSpecialItem(int index, int value) {
        if (marker4 != CheckTable.values[4]) return;
        specialItems[index] = value;
        dirtyFlags |= 2;
    }

    private void setTile(int x, int y, int sheet, int cell) {
        if (marker0 != CheckTable.values[0]) return;
        // Tile layers are row-major, mapColumns tiles per row. Layer 2 holds the cell and layer 3
        // the sheet, both truncated to a byte.
        int index = x + y * mapColumns;
        tileData[2][index] = (byte) cell;
        tileData[3][index] = (byte) sheet;

        // 131073 sets bit 0x20000, so the ring buffer repaints, and bit 1.
        dirtyFlags |= 131073;
    }

    /**
     * Entity layout as used here: [0..3] box x, y, w, h; [4] kind; [5] subtype; [7] triggerPhase
     * needed; [8] live spawns; [9] times fired; [10] limit; [11] respawn countdown.
     */
    private void updateTrigger(int index) {
        if (marker7 != CheckTable.values[7]) return;
        int[] entity;
        // Once fired [10] times with nothing live, the entity retires with [9] = -1. Retiring one
        // that has a nonzero [7] advances triggerPhase, which can unlock entities gated on it. A
        // retired entity fails this test again as long as [10] is not negative.
        if ((entity = entities[index])[8] == 0 && entity[9] >= entity[10]) {
            if (entity[7] != 0) {
                triggerPhase++;
            }
            entity[9] = -1;
        }
        // Skipped while a spawn is live, once retired, or until triggerPhase reaches [7].
        if (entity[8] != 0 || entity[9] == -1 || entity[7] != 0 && entity[7] > this.triggerPhase) {
            return;
        }
        switch (entity[4]) {
            case 2: {
                // Kind 2 fires when the player's feet are strictly inside the box.
                if (this.player[0] <= entity[0] || this.player[0] >= entity[0] + entity[2] || this.player[1] <= entity[1] || this.player[1] > entity[1] + entity[3]) break;
                switch (entity[5]) {
                    case 0: {
                        // Fires once per level state: specialItems[3] set to -1 below blocks any repeat
                        // without counting it.
                        if (specialItems[3] == -1) return;
                        // Fills the box in 16-px steps with sheet 12 and cell 112.
                        for (int y = 0; y < entity[3]; y += 16) {
                            for (int x = 0; x < entity[2]; x += 16) {
                                // + binds before >>, so this converts x + entity[0] to a tile
                                // column.
                                this.setTile(x + entity[0] >> 4, y + entity[1] >> 4, 12, 112);
                            }
                        }
                        setSpecialItem(3, -1);
                        this.currentObjectIndex = index;
                        // Starts the stage-clear sequence, state 2, for this entity.
                        this.setState(2);
                        break;
                    }
                    case 1: {
                        this.currentObjectIndex = index;
                        // State 10 enters the stage given by entity[6].
                        this.setState(10);
                        break;
                    }
                    case 2: {
                        // Places the player in the parent scene at the entry matching this stage's
                        // index, then state 11 returns there.
                        this.parent.placePlayerAtEntry(this.sceneIndex, true);
                        this.setState(11);
                        break;
                    }
                    case 3: {
                        this.currentObjectIndex = index;
                        this.setState(13);
                        break;
                    }
                    case 4: {
                        this.currentObjectIndex = index;
                        this.setState(12);
                        break;
                    }
                }
                // Starts the 60-frame player[12] timer, which updatePlayer counts down.
                this.player[12] = 60;
                ++entity[9];
                return;
            }
            case 3: {
                // Kind 3, a door: no cutscene running, feet inside the box inset 8 pixels each
                // side, and up or key 2 held.
                if (this.cutsceneState != 0 || this.player[0] < entity[0] + 8 || this.player[0] > entity[0] + entity[2] - 8 || this.player[1] < entity[1] || this.player[1] > entity[1] + entity[3] || !GameScreen.isKey2Active() && !GameScreen.isUpHeld()) break;
                this.currentObjectIndex = index;
                // State 9 opens the dialog behind the door.
                this.setState(9);
                this.player[12] = 60;
                ++entity[9];
                return;
            }
            case 4: {
                // Kind 4 fires when the feet touch the box, edges included.
                if (this.player[0] < entity[0] || this.player[0] > entity[0] + entity[2] || this.player[1] < entity[1] || this.player[1] > entity[1] + entity[3]) break;
                switch (entity[5]) {
                    case 0: {
                        this.currentObjectIndex = index;
                        // Subtype 0 shows a sign through state 5.
                        this.setState(5);
                        ++entity[9];
                        break;
                    }
                    case 1: {
                        if (specialItems[5] == 6) {
                            this.currentObjectIndex = index;
                            this.setState(6);
                        } else {
                            // Without the required specialItems[5] value the message is shown, and the
                            // trigger still counts as fired.
                            this.showText(this.messages[292]);
                        }
                        ++entity[9];
                        break;
                    }
                    case 2: {
                        // Subtype 2 only counts as fired.
                        ++entity[9];
                        break;
                    }
                }
                return;
            }
            case 5: {
                if (this.player[0] < entity[0] || this.player[0] > entity[0] + entity[2] || this.player[1] < entity[1] || this.player[1] > entity[1] + entity[3]) {
                    // Outside the box only subtype 4, which spawns pickup 64, goes on, so that
                    // pickup appears wherever the player is.
                    if (60 + entity[5] != 64) break;
                }
                // The pickup drops from the box's bottom centre; a full pool retries on later
                // ticks.
                if (this.insertSprite(pickups, this.createSprite(entity[0] + entity[2] / 2, entity[1] + entity[3], 60 + entity[5], index))) {
                    ++entity[8];
                    ++entity[9];
                    return;
                }
                break;
            }
            case 6: {
                if (entity[0] < this.scrollX || entity[0] > this.scrollX + 240 || entity[1] < this.scrollY || entity[1] > this.scrollY + 200) break;
                int[] sprite = this.createSprite(entity[0] + entity[2] / 2, entity[1], 90 + entity[5], index);
                sprite[9] = roundNumber == 6 ? 1 : 0;
                if (!this.insertSprite(this.platforms, sprite)) break;
                ++entity[8];
                ++entity[9];
                return;
            }
            case 7: {
                if (entity[11] > 0) {
                    --entity[11];
                    return;
                }
                // Spawn margin around the view, in pixels: monsterStats[subtype][2] tiles of 16.
                int margin = monsterStats[entity[5]][2] * 16;
                if (entity[0] < this.scrollX - margin || entity[0] > this.scrollX + 240 + margin || entity[1] < this.scrollY - margin || entity[1] > this.scrollY + 200 + margin) break;
                int id = 140 + entity[5];
                int[] sprite = this.createSprite(entity[0] + entity[2] / 2, entity[1] + entity[3], id, index);
                sprite[13] = monsterStats[entity[5]][0];
                if (entity[9] >= 2) {
                    sprite[13] *= 2;
                }
                sprite[15] = (this.player[0] < entity[0]) ? -1 : 1;
                sprite[12] = 30;
                if (!this.insertSprite(this.monsters, sprite)) return;
                ++entity[8];
                ++entity[9];
                entity[11] = 600;
                if (this.sceneType != 20 && id >= 172) {
                    this.showText(this.messages[(30 + id - 172)]);
                }
                if (sprite[8] == 175) {
                    sprite[12] = 0;
                    this.setState(14);
                }
                this.insertSprite(this.effects, this.createSprite(sprite[0], sprite[1], 132, 0));
                return;
            }
        }
    }
    /**
     * Every state change restarts elapsed, so the drawCutsceneOverlay timings count from entering the
     * state.
     */
    private void setState(int state) {
        if (marker1 != CheckTable.values[1]) return;
        this.cutsceneState = state;
        this.elapsed = 0;
        this.phase = 0;
        this.optionCursor = 0;
        quizTalkActive = false;
    }

    private void updatePlayer(int[] sprite) {
        if (marker4 != CheckTable.values[4]) return;
        int targetSpeed = 0;
        // sprite[12] counts down to 0. While invincibleTimer runs, the increment below cancels the
        // decrement, so the timer holds.
        if (sprite[12] != 0) {
            --sprite[12];
        }

        if (invincibleTimer > 0) {
            ++sprite[12];
            --invincibleTimer;
        }

        this.applyVelocity(sprite);
        boolean grounded = false;
        if (sprite[9] != 6 && sprite[9] != 7) {
            this.accelerate(sprite);
            grounded = this.snapToLedge(sprite, true);
            if (this.snapToWall(sprite)) {
                sprite[4] = 0;
            }

            if (sprite[5] < 0 && this.isSolidTile(sprite[0], sprite[1] - 16)) {
                sprite[1] += 16 - sprite[1] % 16;
                sprite[5] = 0;
            }
        }

        int tileAbove = this.getTileAt(sprite[0], sprite[1] - 1);
        int tileBelow = this.getTileAt(sprite[0], sprite[1] + 1);

        // ride on moving platforms
        for(int index = 0; index < this.platforms.length; ++index) {
            int[] platform;
            if ((platform = this.platforms[index]) != null) {
                int[] bounds = this.getSpriteBounds(platform);
                int top = platform[1];
                int nextTop = (platform[1] << 8 | platform[3] & 255) + platform[5] >> 8;
                if (sprite[5] > 0 && sprite[0] + 8 >= bounds[0] && sprite[0] - 8 <= bounds[2] && sprite[1] >= Math.min(top, nextTop) && sprite[1] <= Math.max(top, nextTop) + 4) {
                    switch (platform[8]) {
                        case 94:
                        case 95:
                            this.accelerate(platform);
                            break;
                        case 96:
                            this.accelerate(platform);
                            if (platform[11] < 8) {
                                for(int other = 0; other < this.platforms.length; ++other) {
                                    if (this.platforms[other] != null && this.platforms[other][8] == 96 && this.entities[this.platforms[other][14]][1] == this.entities[platform[14]][1] - 32) {
                                        this.entities[platform[14]][1] = this.entities[this.platforms[other][14]][1] - 32;
                                        ++platform[11];
                                    }
                                }
                            }
                    }

                    sprite[1] = platform[1];
                    sprite[3] = platform[3];
                    sprite[5] = 0;
                    grounded = true;
                    sprite[2] = sprite[0] << 8 | sprite[2] & 255;
                    sprite[3] = sprite[1] << 8 | sprite[3] & 255;
                    sprite[2] += platform[4];
                    sprite[3] += platform[5];
                    sprite[0] = sprite[2] >> 8;
                    sprite[1] = sprite[3] >> 8;
                    break;
                }
            }
        }

        int speed = 8;
        int accel = 8;
        if (bootsTier != -1) {
            speed += bootsTiers[bootsTier][0];
            accel += bootsTiers[bootsTier][1];
        }

        if (armorTier != -1) {
            accel -= armorTiers[armorTier][1];
        }

        if (grounded && tileBelow != 5) {
            accel *= 2;
        }

        if (tileAbove == 7 && sprite[12] == 0) {
            this.hurtPlayer(256, sprite[0], true, false);
        }

        if (tileBelow == 4) {
            sprite[5] = -1600;

            //得到足底砖x值
            this.insertSprite(this.effects, this.createSprite(this.player[0] - this.player[0] % 16 + 8, this.player[1], 130, 0));
        }

        if (tileBelow == 3) {
            targetSpeed -= 256;
        }

        if (tileAbove == 8) {
            if (sprite[4] > 256) {
                sprite[4] -= 64;
            }

            if (sprite[4] < -256) {
                sprite[4] += 64;
            }

            if (sprite[5] > 448) {
                sprite[5] -= 64;
            }
        }

        if (GameScreen.isKey6Active() || GameScreen.isRightHeld()) {

            GameScreen2.inputFlags = 64;
            movementMask = 64;
        }

        if (GameScreen.isKey3Active()) {

            GameScreen2.inputFlags = 8;
            movementMask = 8;
        }

        if (GameScreen.isKey4Active() || GameScreen.isLeftHeld()) {

            GameScreen2.inputFlags = 16;
            movementMask = 16;
        }

        if (GameScreen.isKey2Active() || GameScreen.isUpHeld()) {

            GameScreen2.inputFlags = 4;
            movementMask = 4;
        }
        if (GameScreen.isKey5Active() || GameScreen.isFireHeld()) {

            GameScreen2.inputFlags = 32;
            movementMask = 32;
        }
        if (GameScreen.isKey1Active()) {

            GameScreen2.inputFlags = 2;
            movementMask = 2;
        }
        if (GameScreen.isKey8Active() || GameScreen.isDownHeld()) {

            GameScreen2.inputFlags = 256;
            movementMask = 256;
        }

        // 0x502da: horizontal input bits, of which 0x10092 point left
        if ((movementMask & 0x502da) != 0 && (sprite[9] < 5 || !grounded && sprite[9] >= 8)) {
            targetSpeed += speed * ((movementMask & 0x10092) != 0 ? -1 : 1) * 32;
        }

        if (sprite[9] != 6 && sprite[9] != 7) {
            if (sprite[9] == 5 || sprite[9] == 8 || sprite[9] == 9) {

            }
            else {
                if ((movementMask & 0x502da) != 0) {
                    sprite[15] = (movementMask & 0x10092) != 0 ? -1 : 1;
                }

                if (sprite[9] < 5) {
                    if ((movementMask & 0x502da) == 0) {
                        sprite[9] = 2;
                    }
                    else if (++sprite[10] >= 3) {
                        sprite[10] = 0;
                        sprite[9] = (sprite[9] + 1) % 5;
                    }
                }

                boolean climbing = true;
                if ((movementMask & 0x2000e) != 0 && tileAbove == 6) {

                    inputFlags &= ~0x2000e;
                }
                else if ((movementMask & 0x80380) != 0 && tileBelow == 6) {
                    inputFlags &= ~0x80380;
                }
                else {
                    climbing = false;
                }

                if (climbing) {
                    sprite[0] = (sprite[0] & -16) + 8;
                    sprite[1] += tileAbove == 6 ? -1 : 1;
                    sprite[4] = 0;
                    sprite[5] = 0;
                    sprite[9] = 6;
                    sprite[10] = 0;
                }

                if (!grounded && (gameFlags & 0x80000) == 0)
                {
                    if (sprite[9] < 5) {
                        sprite[9] = 10;
                    }
                }
                else if ((inputFlags & 0x2000e) != 0) {
                    if (sprite[9] < 5) {
                        sprite[9] = 11;
                        sprite[10] = 0;
                    }

                    sprite[5] = -960;
                    if (bootsTier != -1) {
                        sprite[5] -= bootsTiers[bootsTier][2] * 16;
                    }

                    // specialItems[2] counts jumps when not -1. Reaching 0 sets it to -1 through setSpecialItem,
                    // which also marks it dirty.
                    if (specialItems[2] != -1 && --specialItems[2] == 0) {
                        setSpecialItem(2, -1);
                    }
                }
                else if (sprite[9] >= 10) {
                    sprite[9] = 2;
                }

                if ((inputFlags & 0x80380) != 0 || GameScreen.isKey9Active()) {
                    // subWeapons rows are [weapon type, shots left]; row 0 is the current weapon.
                    // Type 3 damages every monster sprite instead of spawning a shot.
                    if (subWeapons[0][1] != 0) {
                        boolean fired = true;
                        if (subWeapons[0][0] == 3)
                        {
                            for (int k = 0; k < this.monsters.length; ++k) {
                                if (this.monsters[k] != null) {
                                    this.applyDamage(this.monsters[k], true);
                                }
                            }
                        } else {
                            int[] shot = this.createSprite(this.player[0], this.player[1], 120 + subWeapons[0][0], -1);

                            shot[15] = this.player[15];

                            fired = this.insertSprite(this.subWeaponShots, shot);

                        }

                        if (fired) {
                            --subWeapons[0][1];
                            if (subWeapons[0][1] == 0) {
                                for (int row = 0; row < subWeapons.length - 1; ++row) {
                                    for (int col = 0; col < subWeapons[row].length; ++col) {
                                        subWeapons[row][col] = subWeapons[row + 1][col];
                                    }
                                }

                                subWeapons[subWeapons.length - 1][1] = 0;
                            }
                        }

                        dirtyFlags |= 2;
                    }
                }
            }
        }
        else {
            sprite[4] = 0;
            sprite[5] = 0;
            if (tileAbove != 6) {
                sprite[9] = 2;
                sprite[10] = 0;
            }
            else if ((movementMask & 0xa038e) != 0) {
                sprite[5] = (movementMask & 0x2000e) != 0 ? -256 : 256;
                if (++sprite[10] == 8) {
                    sprite[9] = 13 - sprite[9];
                    sprite[10] = 0;
                }
            }
        }

        if (sprite[4] > targetSpeed + accel) {
            sprite[4] -= accel;
        } else if (sprite[4] < targetSpeed - accel) {
            sprite[4] += accel;
        } else {
            sprite[4] = targetSpeed;
        }

        if (sprite[9] != 8 && sprite[9] != 9 && axeTier != -1 && (inputFlags & 0x100020) != 0) {
            sprite[9] = 8;
            sprite[10] = 0;
        }

        switch(sprite[9])
        {
            case 5:
                if (++sprite[10] == 30) {
                    sprite[9] = 2;
                    sprite[10] = 0;
                }
                break;
            case 8:
                if (++sprite[10] == 6) {
                    sprite[9] = 9;
                    sprite[10] = 0;
                    if ((gameFlags & 0x30) == 32) {
                        sprite[8] = 1 + axeTier;
                        int[] attackBox = this.getSpriteBounds(sprite);
                        attackBox[sprite[15] < 0 ? 0 : 2] += sprite[15] * 2;
                        sprite[8] = 0;

                        int[] target;
                        for(int k = 0; k < this.monsters.length && ((target = this.monsters[k]) == null || !rectsOverlap(attackBox, this.getHitBox(target)) || !this.applyDamage(target, false)); ++k) {
                        }
                    } else if (thrownAxe == null) {
                        thrownAxe = this.createSprite(sprite[0], sprite[1] - 16, 1 + axeTier, -1);
                        thrownAxe[15] = sprite[15];
                    }
                }
                break;
            case 9:
                if (++sprite[10] == 12) {
                    sprite[9] = 2;
                    sprite[10] = 0;
                }
                break;
            case 11:
                ++sprite[10];
                // Holding jump (or bit 1 when gameFlags has 2) during the first 60 frames slows a
                // fall by 64 per frame, down to 64, while specialItems[2] is not -1.
                if (sprite[10] < 60 && specialItems[2] != -1 && (movementMask & ((gameFlags & 2) != 0 ? 1 : 0x2000e)) != 0 && sprite[5] > 64) {
                    sprite[5] = Math.max(sprite[5] - 64, 64);
                }
        }

        if (energy <= 0) {
            sprite[12] = 0;
            // specialItems[4], if set, is consumed once to go to state 7 with message 70; otherwise the
            // state is 1.
            if (specialItems[4] != -1) {
                setSpecialItem(4, -1);
                this.showText(this.messages[70]);
                this.setState(7);
            } else {
                this.setState(1);
            }
        }
    }

    // Advances one monster by a frame; returns false once a dying monster has finished.
    private boolean updateMonster(int[] monster, int[] playerBox) {
        // A mismatch with CheckTable.values[3] makes every monster report itself finished without
        // any update.
        if (marker3 != CheckTable.values[3]) {
            return false;
        }
        if (monster == null) {
            return true;
        }
        boolean landed = false;
        boolean hitWall = false;
        this.applyVelocity(monster);
        monster[10]++;
        if (monster[12] > 0) {
            monster[12]--;
        }
        if (monster[9] != 2 && monster[9] != 3) {
            switch (monster[8]) {
                case 150:
                case 151:
                case 154:
                case 155:
                case 158:
                    break;
                default:
                    hitWall = this.snapToWall(monster);
                    landed = this.snapToLedge(monster, true);
                    break;
            }
            if (monster[8] == 177) {
                // orbiting satellites kept in the first six enemyShots slots
                for (int i = 0; i < 6; i++) {
                    if (this.enemyShots[i] == null || this.enemyShots[i][8] != 114) {
                        this.enemyShots[i] = this.createSprite(0, 0, 114, 0);
                    }
                    int[] orb = this.enemyShots[i];
                    if (orb[10] == orb[11] * 2) {
                        orb[11] = 60 + (monsterStats[monster[8] - 140][0] - monster[13]);
                        orb[10] = 0;
                    }
                    int angle = i * 256 / 6 + orb[10];
                    int radius = orb[11] - Math.abs(orb[10] - orb[11]);
                    orb[0] = monster[0] + cosine(angle) * radius / 256;
                    orb[1] = monster[1] + sine(angle) * radius / 256 - 32;
                    orb[9] = monster[10] / 4 % 4;
                }
            }
            if (monster[9] == 4) {
                monster[7] = 256 + sine(monster[10] * 384 / 24 + 128) * sine(monster[10] * 64 / 24 + 64) / 768;
                monster[6] = 65536 / monster[7];
                if (monster[10] == 24) {
                    monster[9] = 0;
                    monster[11] = 0;
                    monster[10] = 0;
                    monster[4] = 0;
                }
                return true;
            }
            // The countdown in slot 12 was already decremented above. A monster that starts a
            // frame with N there therefore stays frozen for N-1 frames, and undoing the counter
            // step keeps every timed cycle paused meanwhile. Type 176 is exempt and keeps moving.
            if (monster[12] > 0 && monster[8] != 176) {
                monster[10]--;
                return true;
            }
            // The action is only attempted when not frozen and the boxes overlap. Short-circuiting
            // keeps hurtPlayer from being called otherwise.
            boolean hitTarget = monster[12] == 0 && this.rectsOverlap(playerBox, this.getHitBox(monster)) && this.hurtPlayer(monsterStats[monster[8] - 140][1], monster[0], false, false);
            if ((monster[10] & 7) == 0 && monster[9] < 2) {
                monster[9] = 1 - monster[9];
            }
            switch (monster[8]) {
                case 140:
                case 141:
                    this.facePlayer(monster);
                    accelerate(monster);
                    break;
                case 142:
                    accelerate(monster);
                    if (monster[10] == 90) {
                        monster[15] = -monster[15];
                        monster[10] = 0;
                    }
                    if (hitWall) {
                        monster[15] = -monster[15];
                    }
                    if (hitTarget) {
                        monster[15] = this.player[0] < monster[0] ? 1 : -1;
                    }
                    if (monster[10] < 60) {
                        monster[4] = monster[15] * 256;
                        break;
                    }
                    monster[4] = 0;
                    break;
                case 143:
                    accelerate(monster);
                    if (hitWall && landed && !this.isSolidTile(monster[0] + monster[15] * 16, monster[1] - 24)) {
                        monster[5] = -768;
                    } else {
                        this.bounceOff(monster, landed, hitWall, hitTarget);
                    }
                    monster[4] = monster[15] * 128;
                    break;
                case 144:
                case 145: {
                    accelerate(monster);
                    this.bounceOff(monster, landed, hitWall, hitTarget);
                    if (monster[10] == 1) {
                        monster[4] = 0;
                        if (landed && randomBelow(4) == 0) {
                            this.facePlayer(monster);
                            monster[5] = -768;
                            monster[11] = 1;
                        } else {
                            this.wanderDirection(monster);
                            monster[4] = monster[15] * randomBelow(2) * 256;
                            monster[11] = 0;
                        }
                    }
                    if (monster[11] == 1 && monster[10] == 40) {
                        int[] shot = this.createSprite(monster[0], monster[1] - 12, monster[8] == 144 ? 100 : 101, 0);
                        shot[15] = monster[15];
                        shot[4] = shot[15] * 384;
                        this.insertSprite(this.enemyShots, shot);
                    }
                    if (monster[10] == 60) {
                        monster[10] = 0;
                    }
                    break;
                }
                case 146:
                case 147:
                    accelerate(monster);
                    if (this.bounceOff(monster, landed, hitWall, hitTarget)) {
                        monster[5] = -768;
                    }
                    monster[4] = monster[15] * 512;
                    break;
                case 148:
                case 149: {
                    accelerate(monster);
                    this.bounceOff(monster, landed, hitWall, hitTarget);
                    if (monster[10] == 1) {
                        monster[4] = 0;
                        if (landed && randomBelow(4) == 0) {
                            this.facePlayer(monster);
                            monster[5] = -768;
                            monster[11] = 1;
                        } else {
                            this.wanderDirection(monster);
                            monster[4] = monster[15] * randomBelow(2) * 256;
                            monster[11] = 0;
                        }
                    }
                    if (monster[11] == 1 && monster[10] == 20) {
                        int[] shot = this.createSprite(monster[0], monster[1] - 12, monster[8] == 148 ? 104 : 105, 0);
                        shot[15] = monster[15];
                        shot[4] = shot[15] * 512;
                        shot[5] = -512;
                        this.insertSprite(this.enemyShots, shot);
                    }
                    if (monster[10] == 60) {
                        monster[10] = 0;
                    }
                    break;
                }
                case 150:
                case 151:
                    if (monster[11] == 0) {
                        int[] home = this.entities[monster[14]];
                        int dx = home[0] + home[2] / 2 - monster[0];
                        int dy = home[1] + home[3] - monster[1];
                        int dist = Math.abs(dx) + Math.abs(dy);
                        if (dist > 0) {
                            monster[4] = dx * 512 / dist;
                            monster[5] = dy * 512 / dist;
                            monster[15] = dx < 0 ? -1 : 1;
                        } else {
                            monster[4] = 0;
                            monster[5] = 0;
                        }
                        monster[11]++;
                        break;
                    }
                    if (monster[11] == 1) {
                        int centerX = this.entities[monster[14]][0] + this.entities[monster[14]][2] / 2;
                        // Multiplying by facing makes the test direction-relative, so the monster
                        // stops once it passes the home centre in the way it travels. Only x is
                        // checked.
                        if (monster[15] * monster[0] >= monster[15] * centerX) {
                            monster[4] = 0;
                            monster[5] = 0;
                            monster[11]++;
                        }
                        break;
                    }
                    if (monster[11] == 2) {
                        this.facePlayer(monster);
                        if (Math.abs(monster[0] - this.player[0]) < 72 && this.player[1] > monster[1] && this.player[1] < monster[1] + 128) {
                            monster[10] = 0;
                            monster[11]++;
                        }
                        break;
                    }
                    if (monster[11] == 3) {
                        if (this.player[1] - 40 < monster[1]) {
                            monster[4] = Math.max(Math.min(monster[4] + monster[15] * 32, 512), -512);
                        }
                        monster[5] = Math.max((this.player[1] - monster[1]) * 16, 0);
                        if (monster[15] * (monster[0] - 16) > monster[15] * this.player[0] && monster[10] > 20 || hitTarget) {
                            monster[11] = 0;
                        }
                    }
                    break;
                case 152:
                case 153:
                    if (monster[10] < 128) {
                        if ((monster[10] & 0x1f) == 16) {
                            monster[15] = -monster[15];
                        }
                        monster[4] = monster[15] * 256;
                    } else {
                        monster[4] = 0;
                    }
                    if (monster[10] == 128) {
                        this.facePlayer(monster);
                        monster[9] = 5;
                    }
                    if (monster[10] == 136) {
                        monster[9] = 6;
                    }
                    if (monster[10] == 152) {
                        monster[9] = 7;
                        int[] shot = this.createSprite(monster[0], monster[1] - 12, monster[8] == 152 ? 106 : 107, 0);
                        shot[15] = monster[15];
                        shot[4] = monster[15] * 512;
                        this.insertSprite(this.enemyShots, shot);
                    }
                    if (monster[10] == 160) {
                        monster[9] = 8;
                    }
                    if (monster[10] == 216) {
                        monster[9] = 5;
                    }
                    if (monster[10] == 224) {
                        monster[9] = 0;
                        monster[10] = 0;
                    }
                    break;
                case 154:
                case 155:
                case 162:
                case 163:
                    if ((monster[10] & 7) == 0) {
                        monster[9] = 1 - monster[9];
                    }
                    if ((monster[10] & 0x1f) == 0) {
                        this.wanderDirection(monster);
                    }
                    if (hitTarget) {
                        monster[15] = -monster[15];
                    }
                    monster[4] = Math.min(Math.max(monster[4] + monster[15] * 32, -192), 192);
                    monster[5] += this.player[1] < monster[1] ? -4 : 4;
                    monster[5] = Math.min(Math.max(monster[5], -64), 64);
                    break;
                case 156:
                case 157: {
                    accelerate(monster);
                    this.bounceOff(monster, landed, hitWall, hitTarget);
                    if (monster[10] == 5) {
                        this.wanderDirection(monster);
                        if (randomBelow(4) == 0 && landed) {
                            monster[4] = monster[15] * 368;
                            monster[5] = -1024;
                        } else {
                            monster[4] = monster[15] * 256;
                        }
                    }
                    if (monster[10] == 48) {
                        monster[4] = 0;
                        monster[10] = 0;
                    }
                    break;
                }
                case 158: {
                    accelerate(monster);
                    int[] home = this.entities[monster[14]];
                    // While above the home's bottom edge the counter is undone, so the 32-frame
                    // rest only counts while seated there. On reaching the edge the monster is
                    // pinned to it.
                    if (monster[1] < home[1] + home[3]) {
                        monster[10]--;
                        monster[9] = 1;
                        break;
                    }
                    monster[1] = home[1] + home[3];
                    monster[5] = 0;
                    monster[9] = 0;
                    if (monster[10] == 32) {
                        monster[5] = randomBelow(2) == 0 ? -1600 : -1920;
                        monster[10] = 0;
                    }
                    break;
                }
                case 159: {
                    accelerate(monster);
                    this.bounceOff(monster, landed, hitWall, hitTarget);
                    if (monster[10] == 32) {
                        int choice = randomBelow(3);
                        if (choice == 0) {
                            monster[4] = monster[15] * 256;
                        } else if (choice == 1) {
                            int[] shot = this.createSprite(monster[0], monster[1], 102, 0);
                            shot[15] = monster[15];
                            this.insertSprite(this.enemyShots, shot);
                        }
                    }
                    if (monster[4] != 0) {
                        monster[9] = 5 + (monster[10] / 8 & 3);
                    }
                    if (monster[10] == 96) {
                        monster[9] = 0;
                        monster[4] = 0;
                        monster[10] = 0;
                    }
                    break;
                }
                case 160:
                    this.facePlayer(monster);
                    accelerate(monster);
                    if (monster[10] == 32) {
                        monster[5] = -1024;
                    }
                    if (monster[10] == 56) {
                        int[] shot = this.createSprite(monster[0], monster[1], 103, 0);
                        shot[15] = monster[15];
                        shot[4] = monster[15] * 512;
                        shot[5] = -256;
                        this.insertSprite(this.enemyShots, shot);
                    }
                    if (monster[10] == 96) {
                        monster[10] = 0;
                    }
                    break;
                case 161:
                    this.facePlayer(monster);
                    if (monster[10] == 32) {
                        monster[9] = 5;
                    }
                    if (monster[10] == 48) {
                        int[] shot = this.createSprite(monster[0], monster[1], 108, 0);
                        int dx = this.player[0] - monster[0];
                        int dy = this.player[1] - monster[1];
                        // The +1 keeps the divisor positive when the player stands exactly on the
                        // monster. The Manhattan scaling keeps |x|+|y| under 512.
                        int dist = Math.abs(dx) + Math.abs(dy) + 1;
                        shot[4] = dx * 512 / dist;
                        shot[5] = dy * 512 / dist;
                        this.insertSprite(this.enemyShots, shot);
                        monster[9] = 6;
                    }
                    if (monster[10] == 64) {
                        monster[9] = 0;
                        monster[10] = 0;
                    }
                    break;
                case 172:
                case 173:
                    if (monster[11] == 0) {
                        if (monster[10] == 1) {
                            monster[5] -= 256;
                        }
                        monster[5] += this.player[1] - 24 < monster[1] ? -16 : 16;
                        monster[4] += this.player[0] < monster[0] ? -8 : 8;
                        if (Math.abs(monster[0] - this.player[0]) < 8 && Math.abs(monster[1] - this.player[1]) < 24 || hitTarget) {
                            monster[11] = 1;
                        }
                    } else {
                        if (monster[4] != 0) {
                            monster[4] += monster[4] > 0 ? -64 : 64;
                        }
                        if (this.entities[monster[14]][1] < monster[1]) {
                            monster[5] -= 64;
                        } else if (monster[5] < 0) {
                            monster[5] += 64;
                        } else {
                            monster[11] = 0;
                        }
                    }
                    if (hitTarget && monster[8] == 173 && coins >= 5) {
                        this.addCoins(-5);
                        this.insertSprite(this.effects, this.createSprite(this.player[0], this.player[1], 136, 0));
                    }
                    monster[4] = Math.max(Math.min(monster[4], 384), -384);
                    monster[5] = Math.max(Math.min(monster[5], 384), -384);
                    this.facePlayer(monster);
                    break;
                case 174:
                    accelerate(monster);
                    this.facePlayer(monster);
                    if (landed || hitTarget) {
                        monster[5] = -1024;
                        if (hitTarget) {
                            monster[4] = this.player[0] < monster[0] ? 256 : -256;
                        } else {
                            monster[4] = randomBelow(2) == 0 ? 384 : -384;
                        }
                    }
                    if (hitWall) {
                        monster[4] = -monster[4];
                    }
                    if (monster[10] == 60) {
                        int[] child = this.createSprite(monster[0], monster[1] - 12, 143, -1);
                        child[13] = monsterStats[child[8] - 140][0];
                        child[15] = monster[15];
                        child[5] = -512;
                        this.insertSprite(this.monsters, child);
                        monster[10] = 0;
                    }
                    break;
                case 175:
                    if (monster[10] == 1) {
                        if (Math.abs(this.player[0] - monster[0]) < 96 && monster[9] != 5) {
                            do {
                                monster[11] = randomBelow(this.mapColumns * 16);
                            } while (Math.abs(monster[11] - monster[0]) < 64 || Math.abs(monster[11] - this.player[0]) < 32);
                            monster[9] = 5;
                        } else {
                            monster[9] = 0;
                        }
                    }
                    if (monster[9] == 5) {
                        // flicker between the current and the chosen position
                        if ((monster[10] & 3) == 0) {
                            int oldX = monster[0];
                            monster[0] = monster[11];
                            monster[11] = oldX;
                        }
                    } else if (monster[10] == 16) {
                        // Outside teleport the shot starts 64 above and aims 8 above the player,
                        // with |x|+|y| just under 2048.
                        int[] shot = this.createSprite(monster[0], monster[1] - 64, 115, 0);
                        int dx = this.player[0] - shot[0];
                        int dy = this.player[1] - 8 - shot[1];
                        int dist = Math.abs(dx) + Math.abs(dy) + 1;
                        shot[4] = dx * 2048 / dist;
                        shot[5] = dy * 2048 / dist;
                        this.insertSprite(this.enemyShots, shot);
                    }
                    if (monster[10] == 60) {
                        monster[10] = 0;
                    }
                    this.facePlayer(monster);
                    break;
                case 176:
                    monster[4] = (Math.abs(monster[10] % 192 - 96) - 48) * 10;
                    monster[5] = (Math.abs(monster[10] % 256 - 128) - 64) * 4;
                    if (monster[10] % 128 < 5) {
                        int[] shot = this.createSprite(monster[0], monster[1], 111, 0);
                        shot[4] = -(monster[10] % 128) * 128;
                        shot[5] = -704;
                        this.insertSprite(this.enemyShots, shot);
                        monster[9] = 0;
                    }
                    if (monster[10] % 128 == 112) {
                        monster[9] = 5;
                    }
                    break;
                case 177:
                    accelerate(monster);
                    if (monster[4] == 0) {
                        monster[4] = 128;
                    }
                    if (monster[10] % 64 == 0 && randomBelow(4) != 0) {
                        monster[4] = -monster[4];
                    }
                    if (!hitWall && !hitTarget) {
                        break;
                    }
                    monster[4] = -monster[4];
                    break;
                case 178:
                case 179:
                    accelerate(monster);
                    this.facePlayer(monster);
                    if (monster[10] == 1) {
                        monster[9] = 0;
                        monster[4] = 0;
                        // Within 32 of the edge behind it (facing right near the left edge, or
                        // left near the right), a landed monster jumps away.
                        if (landed && (monster[15] > 0 ? monster[0] < 32 : monster[0] > this.mapWidth - 32)) {
                            monster[11] = 2;
                            monster[4] = monster[15] * 512;
                            monster[5] = -1280;
                            break;
                        }
                        if (randomBelow(4) != 0) {
                            monster[11] = 1;
                            if (randomBelow(2) == 0) {
                                monster[4] = monster[15] * 512;
                            }
                            break;
                        }
                        if (landed && randomBelow(8) == 0) {
                            monster[11] = 2;
                            monster[4] = monster[15] * randomBelow(3) * 256;
                            monster[5] = -1280;
                            break;
                        }
                        monster[11] = 0;
                        break;
                    }
                    switch (monster[11]) {
                        case 0:
                            if (monster[10] == 20) {
                                monster[9] = 5;
                                if (monster[8] == 178) {
                                    int[] shot = this.createSprite(monster[0], monster[1] - 12, 112, 0);
                                    shot[15] = monster[15];
                                    shot[4] = monster[15] * 512;
                                    shot[5] = -768;
                                    this.insertSprite(this.enemyShots, shot);
                                } else {
                                    int[] child = this.createSprite(monster[0], monster[1] - 12, 149, -1);
                                    child[13] = monsterStats[child[8] - 140][0];
                                    child[15] = monster[15];
                                    child[4] = monster[15] * 512;
                                    child[5] = -768;
                                    this.insertSprite(this.monsters, child);
                                }
                            }
                            if (monster[10] == 60) {
                                monster[10] = 0;
                            }
                            break;
                        case 1:
                            if (monster[10] == 10) {
                                monster[10] = 0;
                            }
                            if (monster[4] != 0 && landed && (hitWall || !this.isBlockingTile(monster[0] + monster[15] * 8, monster[1]))) {
                                monster[11] = 2;
                                monster[4] = 0;
                                monster[5] = -1280;
                                monster[10] = 1;
                            }
                            break;
                        case 2:
                            monster[9] = 5;
                            if (landed) {
                                monster[10] = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    if (!hitWall && !hitTarget) {
                        break;
                    }
                    monster[4] = -monster[4];
                    break;
                case 180:
                case 181:
                case 182: {
                    int speed;
                    if (monster[8] == 180) {
                        speed = 512;
                    } else if (monster[8] == 181) {
                        speed = 576;
                    } else {
                        speed = 640;
                    }
                    accelerate(monster);
                    if (monster[10] == 1) {
                        monster[9] = 0;
                        monster[4] = 0;
                        this.facePlayer(monster);
                        int distance = Math.abs(this.player[0] - monster[0]);
                        if (landed && (monster[15] > 0 ? monster[0] < 32 : monster[0] > this.mapWidth - 32)) {
                            monster[11] = 3;
                            monster[4] = monster[15] * speed;
                            monster[5] = -1280;
                        } else if (distance >= 48 && randomBelow(2) == 0 && landed) {
                            monster[11] = 3;
                            monster[4] = monster[15] * (randomBelow(2) + 1) * speed / 2;
                            monster[5] = -1280;
                        } else if (distance < 36) {
                            monster[11] = 0;
                        } else if (distance < 68) {
                            monster[11] = 1;
                        } else {
                            monster[11] = 2;
                        }
                    }
                    switch (monster[11]) {
                        case 0:
                            if (monster[10] == 5) {
                                monster[9] = 5;
                            }
                            if (monster[10] == 30) {
                                monster[10] = 0;
                            }
                            break;
                        case 1:
                            if (monster[0] * monster[15] > this.player[0] * monster[15] - 64) {
                                monster[4] = monster[15] * -speed;
                            } else {
                                monster[4] = monster[15] * speed;
                            }
                            if (monster[10] == 30) {
                                monster[10] = 0;
                            }
                            break;
                        case 2:
                            if (monster[0] * monster[15] > this.player[0] * monster[15] - 32) {
                                monster[4] = monster[15] * -speed;
                            } else {
                                monster[4] = monster[15] * speed;
                            }
                            if (monster[10] == 30) {
                                monster[10] = 0;
                            }
                            break;
                        case 3:
                            monster[9] = 5;
                            if (monster[10] == 60) {
                                monster[10] = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    if (!hitWall && !hitTarget) {
                        break;
                    }
                    monster[4] = -monster[4];
                    break;
                }
                case 183:
                    if (monster[11] == 0) {
                        if (this.entities[monster[14]][1] < monster[1]) {
                            monster[5] = Math.max(monster[5] - 32, -512);
                        } else {
                            monster[5] = Math.max(monster[5] + 32, 0);
                        }
                        if (monster[5] == 0) {
                            monster[11]++;
                        }
                        break;
                    }
                    if (monster[11] == 1) {
                        this.facePlayer(monster);
                        if (Math.abs(monster[0] - this.player[0]) < 200 && Math.abs(monster[1] - this.player[1]) < 120) {
                            monster[10] = 0;
                            if (randomBelow(4) == 0) {
                                monster[11] += 2;
                                break;
                            }
                            monster[11]++;
                        }
                        break;
                    }
                    if (monster[11] == 2) {
                        monster[4] = Math.max(Math.min(monster[4] + monster[15] * 8, 512), -512);
                        if (this.player[1] - 40 < monster[1]) {
                            monster[5] = Math.max(monster[5] - 64, 0);
                        } else {
                            monster[5] = Math.min(monster[5] + 64, 512);
                        }
                        if (monster[15] * (monster[0] - 16) > monster[15] * this.player[0] && monster[10] > 20 || hitTarget) {
                            monster[4] = 0;
                            monster[5] = 0;
                            monster[11] = 0;
                        }
                        break;
                    }
                    if (monster[11] == 3) {
                        if (monster[10] == 30) {
                            // Five shots fan over sine angles 0, 16, 32, 48 and 64, mirrored by
                            // facing.
                            for (int i = 0; i < 5; i++) {
                                int[] shot = this.createSprite(monster[0], monster[1] - 24, 110, 0);
                                shot[4] = cosine(i * 16) * 2 * monster[15];
                                shot[5] = sine(i * 16) * 2;
                                this.insertSprite(this.enemyShots, shot);
                            }
                            monster[9] = 5;
                            break;
                        }
                        if (monster[10] == 60) {
                            monster[9] = 0;
                            monster[11] = 0;
                        }
                    }
                    break;
                case 184:
                case 185:
                    accelerate(monster);
                    // At frame 10 an airborne monster restarts the count and waits to land. A
                    // landed one hops half the time, or always when near the edge behind it, and
                    // rerolls its attack mode.
                    if (monster[10] == 10) {
                        this.facePlayer(monster);
                        if (!landed) {
                            monster[10] = 0;
                            break;
                        }
                        if (randomBelow(2) == 0 || (monster[15] > 0 ? monster[0] < 32 : monster[0] > this.mapWidth - 32)) {
                            monster[4] = monster[15] * 384;
                            monster[5] = randomBelow(2) == 0 ? -768 : -1024;
                            monster[11] = randomBelow(2);
                        }
                    }
                    if (monster[10] >= 30) {
                        monster[4] = 0;
                        monster[5] = 0;
                    }
                    if (monster[11] == 1 ? monster[10] == 60 : monster[10] >= 60 && monster[10] < 90 && (monster[10] & 3) == 0) {
                        int[] shot = this.createSprite(monster[0], monster[1], monster[11] == 0 ? 116 : 117, 0);
                        shot[1] -= monster[8] == 184 ? 72 : 32;
                        int dx = this.player[0] - shot[0];
                        int dy = this.player[1] - 8 - shot[1];
                        int dist = Math.abs(dx) + Math.abs(dy) + 1;
                        shot[4] = dx * 1024 / dist;
                        shot[5] = dy * 1024 / dist;
                        this.insertSprite(this.enemyShots, shot);
                        monster[9] = 5;
                    }
                    if (monster[10] == 120) {
                        monster[9] = 0;
                        monster[10] = 0;
                    }
                    // Slot 2 of monsters is kept filled with a companion of type 162 or
                    // 163, created only when empty.
                    if (this.monsters[2] == null) {
                        this.monsters[2] = this.createSprite(monster[0], monster[1], monster[8] == 184 ? 162 : 163, -1);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
        // Finishing monsters alternate states 2 and 3 every 9 frames (5-2=3, 5-3=2).
        if (monster[10] % 9 == 0) {
            monster[9] = 5 - monster[9];
        }
        // Types from 172 up, outside sceneType 20, run a 120-frame ending. Each frame adds a random
        // effect sprite within their screen bounds.
        if (monster[8] >= 172 && this.sceneType != 20) {
            int[] bounds = getSpriteBounds(monster);
            this.insertSprite(this.effects, this.createSprite(bounds[0] + randomBelow(bounds[2] - bounds[0]), bounds[1] + randomBelow(bounds[3] - bounds[1]), monster[8] == 185 ? 131 : 133 + randomBelow(3), 0));
            if (monster[10] > 100) {
                int remaining = 120 - monster[10];
                monster[6] = remaining * remaining * 256 / 400;
                monster[7] = 512 - monster[6];
            }
            if (monster[10] == 120) {
                switch (this.sceneType) {
                    // Scene type 7 places pickups[0], then falls through to the scene type 9 handling as
                    // well.
                    case 7:
                        this.pickups[0] = this.createSprite(monster[0], monster[1], specialItems[3] == -1 ? 64 : 74 + randomBelow(4), monster[14]);
                        // falls through
                    case 9:
                        if (monster[8] == 184) {
                            int[] next = this.createSprite(monster[0], monster[1], 185, monster[14]);
                            next[13] = monsterStats[45][0];
                            next[15] = this.player[0] < next[0] ? -1 : 1;
                            next[12] = 30;
                            this.insertSprite(this.monsters, next);
                            this.showText(this.messages[43]);
                        } else {
                            if (monster[8] != 185) {
                                // Other types fill pickups 1 to 8 with items fanned around angle 64,
                                // at 57, 59 and on to 71.
                                for (int i = 1; i < 9; i++) {
                                    this.pickups[i] = this.createSprite(monster[0], monster[1], roundNumber < 6 ? 65 : 61, monster[14]);
                                    this.pickups[i][10]++;
                                    int angle = 64 + (i * 2 - 9);
                                    this.pickups[i][4] = cosine(angle) * 6;
                                    this.pickups[i][5] -= sine(angle) * 6;
                                }
                                break;
                            }
                            this.setState(4);
                        }
                        break;
                    case 8: {
                        int reward = 0;
                        // The reward follows roundNumber: 2 gives 1, 5 gives 2, 7 gives 3, 8 gives
                        // 4, anything else 0. It selects text 130+reward and item 78+reward.
                        switch (roundNumber) {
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
                        if (axeTier < reward) {
                            this.showText(this.messages[130 + reward]);
                            this.pickups[0] = this.createSprite(monster[0], monster[1], 78 + reward, monster[14]);
                            break;
                        }
                        this.pickups[0] = this.createSprite(monster[0], monster[1], 74 + randomBelow(4), monster[14]);
                        break;
                    }
                    default:
                        break;
                }
                return false;
            }
        } else {
            if (monster[10] > 45) {
                monster[6] = (60 - monster[10]) * 256 / 15;
                monster[7] = monster[6];
            }
            if (monster[10] == 60) {
                // Drops and the puff happen only in sceneType 20; in other scene types the monster just
                // finishes.
                if (this.sceneType == 20) {
                    int drop = -1;
                    int[] drops;
                    if ((drops = monsterDrops[monster[8] - 140]) != null && monster[14] != -1) {
                        if (this.entities[monster[14]][9] == 1) {
                            if ((drop = drops[randomBelow(drops.length)]) == 74) {
                                drop += randomBelow(4);
                            }
                        } else if (this.entities[monster[14]][9] == 2) {
                            drop = 83;
                        }
                    }
                    // At roundNumber 11, items 65 and 61 become 84. A score of 450000 or more
                    // cancels any drop.
                    if (roundNumber == 11 && (drop == 65 || drop == 61)) {
                        drop = 84;
                    }
                    if (score >= 450000) {
                        drop = -1;
                    }
                    switch (drop) {
                        case 69:
                            this.showText(this.messages[50]);
                            break;
                        case 70:
                            this.showText(this.messages[51]);
                            break;
                        case 71:
                            this.showText(this.messages[52]);
                            break;
                        case 72:
                            this.showText(this.messages[53]);
                            break;
                        case 73:
                            this.showText(this.messages[54]);
                            break;
                        default:
                            break;
                    }
                    if (drop != -1) {
                        this.insertSprite(this.pickups, this.createSprite(monster[0], monster[1], drop, monster[14]));
                    } else if (monster[14] != -1) {
                        this.entities[monster[14]][8]--;
                    }
                    this.insertSprite(this.effects, this.createSprite(monster[0], monster[1], 132, 0));
                }
                return false;
            }
        }
        return true;
    }

	private boolean updatePickup(int[] pickup, int[] playerBox) {
		if (marker4 != CheckTable.values[4]) {
			return false;
		}
		if (pickup == null) {
			return true;
		}
		// A pickup can only be collected once it has lived 30 ticks. On collection the method
		// returns false so the caller drops it.
		if (pickup[10] >= 30 && rectsOverlap(playerBox, shrinkBox(getSpriteBounds(pickup)))) {
			switch (pickup[8]) {
				case 60:
				case 61:
				case 65:
					if (sceneType != 20) {
						addCoins(roundNumber + 4);
					} else {
						int reward = 0;
						if (pickup[14] != -1 && entities[pickup[14]][4] == 7) {
							short[] stats = monsterStats[entities[pickup[14]][5]];
							reward = pickup[8] == 61
								? (5 + stats[3] / 100 + randomBelow(stats[0]))
								: stats[0] + randomBelow(4);
						} else {
							reward = roundNumber + randomBelow(5);
							if (pickup[8] == 61) {
								reward += 9;
							}
						}
						if ((gameFlags & 48) == 0) {
							reward = (reward * 3 + randomBelow(2)) / 2;
						}
						showText(new StringBuffer("获得").append(reward).append(messages[60]).toString());
						addCoins(reward);
					}
					addScore(20);
					break;
				case 62:
				case 66:
					addEnergy(256);
					break;
				case 63:
				case 67:
					energyDrainTimer = 4799;
					break;
				case 64:
					setSpecialItem(3, 1);
					break;
				case 68:
					setState(8);
					break;
				case 69:
					setSpecialItem(0, 2);
					showText(messages[63]);
					break;
				case 70:
					setSpecialItem(1, 5);
					showText(messages[64]);
					break;
				case 71:
					setSpecialItem(2, 16);
					showText(messages[65]);
					break;
				case 72:
					setSpecialItem(4, 1);
					break;
				case 73:
					invincibleTimer = 600;
					showText(messages[66]);
					break;
				case 74:
					addSubWeapon(0, 5);
					break;
				case 75:
					addSubWeapon(1, 3);
					break;
				case 76:
					addSubWeapon(2, 3);
					break;
				case 77:
					addSubWeapon(3, 1);
					break;
				case 78:
				case 79:
				case 80:
				case 81:
				case 82:
					showText(messages[62]);
					// axeTier gets a value from 0 to 4, and applyDamage later uses it as a row of
					// axeDamage.
					axeTier = pickup[8] - 78;
					break;
				case 83:
				case 84:
				case 85:
				case 86:
				case 87:
				case 88:
					addScore(itemValues[pickup[8] - 83]);
					showText(new StringBuffer("获得").append(itemValues[pickup[8] - 83]).append(messages[61]).toString());
					break;
				default:
					break;
			}
			dirtyFlags |= 2;
			return false;
		}
		int lifetime = 360;
		applyVelocity(pickup);
		pickup[10]++;
		if (pickup[10] < 32) {
			// During the first 32 ticks this eases pickup[7] out from 256 using two sine samples;
			// pickup[6] is then set so that 384 - pickup[6] stays half of pickup[7].
			pickup[7] = 256 + (256 - sine(pickup[10] * 64 / 32)) * sine(pickup[10] * 512 / 32 - 64) / 256;
			pickup[6] = 384 - pickup[7] / 2;
		}
		switch (pickup[8]) {
			case 60:
				lifetime = 600;
				if (pickup[10] == 1) {
					pickup[5] = -1280;
				}
				if (pickup[10] == 420) {
					pickup[4] /= 2;
				}
				if (pickup[10] == 480) {
					pickup[4] = 0;
				}
				if (pickup[10] < 480) {
					pickup[9] = pickup[10] / 4 % 4;
				} else if (pickup[10] < 570) {
					pickup[9] = 5 + pickup[10] / 4 % 2;
				} else {
					pickup[9] = 7;
				}
				accelerate(pickup);
				if (snapToLedge(pickup, false)) {
					pickup[5] = pickup[5] > 256 ? -pickup[5] * 5 / 8 : 0;
					if (pickup[4] == 0 && pickup[10] < 480) {
						pickup[4] = player[0] > pickup[0] ? -128 : 128;
					}
				}
				if (snapToWall(pickup)) {
					pickup[4] = -pickup[4];
				}
				break;
			case 61:
				if (pickup[10] == 1) {
					pickup[5] = -1024;
				}
				accelerate(pickup);
				if (snapToLedge(pickup, true)) {
					pickup[9] = 1;
					pickup[4] = 0;
				}
				if (snapToWall(pickup)) {
					pickup[4] = -pickup[4];
				}
				break;
			case 62:
				pickup[4] = (Math.abs((pickup[10] & 255) - 128) - 64) * 4;
				pickup[5] = -64;
				break;
			case 63:
				if (pickup[10] == 1) {
					pickup[1] -= 48;
				}
				break;
			case 64:
			case 78:
			case 79:
			case 80:
			case 81:
			case 82:
				// A lifetime of 0 means no lifetime limit. These cases deliberately fall through to
				// default to share its movement.
				lifetime = 0;
			default:
				accelerate(pickup);
				snapToLedge(pickup, true);
				if (pickup[10] == 1) {
					pickup[5] = -640;
				}
				break;
			case 65:
				if (pickup[10] == 1) {
					pickup[5] = -960;
				}
				if (pickup[10] == 180) {
					pickup[4] /= 2;
				}
				if (pickup[10] == 240) {
					pickup[4] = 0;
				}
				if (pickup[10] < 240) {
					pickup[9] = pickup[10] / 4 % 4;
				} else if (pickup[10] < 330) {
					pickup[9] = 5 + pickup[10] / 4 % 2;
				} else {
					pickup[9] = 7;
				}
				accelerate(pickup);
				if (snapToLedge(pickup, false)) {
					pickup[5] = pickup[5] > 256 ? -pickup[5] * 5 / 8 : 0;
				}
				if (snapToWall(pickup)) {
					pickup[4] = -pickup[4];
				}
				break;
		}
		// During the last 60 ticks of its lifetime the pickup gets pickup[12] set to 60.
		if (lifetime != 0 && pickup[10] >= lifetime - 60) {
			pickup[12] = 60;
		}
		// True keeps the pickup alive. A limited pickup expires once pickup[10] reaches lifetime.
		return lifetime == 0 || pickup[10] < lifetime;
	}

	private int[] getHitBox(int[] actor) {
		if (marker0 != CheckTable.values[0]) {
			return null;
		}
		int[] bounds = getSpriteBounds(actor);
		// Below 172 the box is trimmed by an eighth of the size on each side, so 0..64 becomes
		// 8..56. Other types use shrinkBox and then the per-type overrides below.
		if (actor[8] < 172) {
			return new int[] {
				(bounds[0] * 7 + bounds[2]) >> 3,
				(bounds[1] * 7 + bounds[3]) >> 3,
				(bounds[0] + bounds[2] * 7) >> 3,
				(bounds[1] + bounds[3] * 7) >> 3
			};
		}
		int[] box = shrinkBox(bounds);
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

	private static int[] shrinkBox(int[] rect) {
		if (marker6 != CheckTable.values[6]) {
			return null;
		}
		return new int[] {
			(rect[0] * 3 + rect[2]) >> 2,
			(rect[1] * 3 + rect[3]) >> 2,
			(rect[0] + rect[2] * 3) >> 2,
			(rect[1] + rect[3] * 3) >> 2
		};
	}

	private boolean applyDamage(int[] actor, boolean bySubWeapon) {
		if (marker6 != CheckTable.values[6]) {
			return false;
		}
		if (actor[12] == 0 && actor[13] != 0 && actor[9] != 2 && actor[9] != 3 && actor[9] != 4) {
			switch (actor[8]) {
				case 175:
					if (actor[9] == 5) {
						return false;
					}
					break;
				case 152:
				case 153:
					if (!bySubWeapon && (actor[9] == 0 || actor[9] == 1)) {
						return false;
					}
					break;
			}
			// With no axe (axeTier -1) the base damage is 0. Each of the two doublings below
			// applies on its own.
			int damage = axeTier != -1 ? axeDamage[axeTier][0] : 0;
			// specialItems[1] is -1 while unused. Each axe hit uses one, and when it reaches 0 it is
			// set back to -1.
			if (specialItems[1] != -1 && !bySubWeapon) {
				damage *= 2;
				specialItems[1]--;
				if (specialItems[1] == 0) {
					showText(messages[81]);
					setSpecialItem(1, -1);
				}
			}
			if ((gameFlags & 48) == 0) {
				damage *= 2;
			}
			actor[13] -= damage;
			if ((gameFlags & 262144) != 0) {
				actor[13] = 0;
			}
			if (actor[8] == 184 && specialItems[5] == 10) {
				actor[13] -= 56;
				showText(messages[71]);
				setState(15);
			}
			if (actor[13] <= 0) {
				if (actor[8] == 177) {
					for (int i = 0; i < enemyShots.length; i++) {
						enemyShots[i] = null;
					}
				}
				if (actor[8] >= 172 && sceneType != 20) {
					addEnergy(256);
					for (int i = 0; i < monsters.length; i++) {
						int[] monster = monsters[i];
						if (monster != null) {
							monster[4] = 0;
							monster[5] = 0;
							monster[9] = 2;
							monster[10] = 0;
						}
					}
					for (int i = 0; i < entities.length; i++) {
						if (entities[i][4] == 7) {
							entities[i][9] = -1;
						}
					}
					for (int i = 0; i < enemyShots.length; i++) {
						enemyShots[i] = null;
					}
				}
				// monsterStats is indexed from type 140, so only types 140 and up may reach this
				// line.
				addScore(monsterStats[actor[8] - 140][3]);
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
						actor[4] = player[0] < actor[0] ? 512 : -512;
						actor[5] = 0;
						actor[10] = 0;
						actor[9] = 4;
						break;
				}
				actor[12] = 24;
			}
			return true;
		}
		return false;
	}

	private static boolean rectsOverlap(int[] a, int[] b) {
		if (marker0 != CheckTable.values[0]) {
			return false;
		}
		return a[0] <= b[2] && a[2] >= b[0] && a[1] <= b[3] && a[3] >= b[1];
	}

	private void placePlayerAtEntry(int groupIndex, boolean exactMatch) {
		if (marker3 != CheckTable.values[3]) {
			return;
		}
		int best = -1;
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
			player[0] = entity[0] + entity[2] / 2;
			player[1] = entity[1] + entity[3];
			player[15] = player[0] <= mapColumns * 8 ? 1 : -1;
			if (player[1] >= mapRows * 16 - 16) {
				player[5] = -1536;
			}
		}
		clampCamera(player);
	}

	private boolean bounceOff(int[] actor, boolean onGround, boolean hitWall, boolean turnAway) {
		if (marker6 != CheckTable.values[6]) {
			return false;
		}
		if (!onGround || actor[4] == 0) {
			return false;
		}
		boolean flipped = hitWall;
		flipped = flipped | (!isBlockingTile(actor[0] + actor[15] * 8, actor[1]) && !isBlockingTile(actor[0] + actor[15] * 8, actor[1] + 16));
		flipped |= turnAway && player[0] * actor[15] > actor[0] * actor[15];
		if (flipped) {
			actor[15] = -actor[15];
			actor[4] = -actor[4];
		}
		return flipped;
	}

	private void facePlayer(int[] actor) {
		if (marker4 != CheckTable.values[4]) {
			return;
		}
		actor[15] = player[0] < actor[0] ? -1 : 1;
	}

	private void wanderDirection(int[] actor) {
		if (marker4 != CheckTable.values[4]) {
			return;
		}
		actor[15] = randomBelow(2) * 2 - 1;
		if (actor[14] != -1) {
			int[] entity = entities[actor[14]];
			if (actor[0] < entity[0] - 120) {
				actor[15] = 1;
			} else if (actor[0] > entity[0] + 120) {
				actor[15] = -1;
			}
		}
	}

	private void movePlatform(int[] platform) {
		if (marker1 != CheckTable.values[1]) {
			return;
		}
		if (platform == null) {
			return;
		}
		applyVelocity(platform);
		platform[10]++;
		switch (platform[8]) {
			case 90:
			case 91:
				// The velocity is the step between two successive sine samples, so the position
				// traces the sine curve.
				platform[5] = (sine((platform[10] + 1) * 7 / 4) - sine(platform[10] * 7 / 4)) * 32;
				break;
			case 92:
			case 93:
				platform[4] = (sine((platform[10] + 1) * 7 / 4) - sine(platform[10] * 7 / 4)) * 32;
				break;
			case 94:
			case 95:
				// The platform rises with capped acceleration until it reaches the anchor's y, then
				// snaps to it and stops.
				if (platform[1] > entities[platform[14]][1]) {
					platform[5] = Math.max(platform[5] - 20, -256);
				} else {
					platform[5] = 0;
					platform[1] = entities[platform[14]][1];
				}
				break;
			case 96:
				if (platform[1] > entities[platform[14]][1]) {
					platform[5] = Math.max(platform[5] - 40, -1024);
				} else {
					platform[5] = 0;
					platform[1] = entities[platform[14]][1];
				}
				break;
		}
	}

	private void clampCamera(int[] actor) {
		if (marker1 != CheckTable.values[1]) {
			return;
		}
		if (scrollX > actor[0] - 112) {
			scrollX = actor[0] - 112;
		}
		if (scrollX < actor[0] - 240 + 112) {
			scrollX = actor[0] - 240 + 112;
		}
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
		if (scrollY > mapHeight - 200) {
			scrollY = mapHeight - 200;
		}
	}

	private void startGame(boolean restore) {
		if (marker7 != CheckTable.values[7]) {
			return;
		}
		inGame = true;
		onTitleMenu = false;
		hasPlayed = 1;
		maxEnergy = 1280;
		energy = 1024;
		score = 0;
		quizIndex = randomBelow(4);
		initGameMusic();
		savedState = loadGame();
		if (!restore) {
			coins = 0;
			axeTier = -1;
			armorTier = -1;
			shieldTier = -1;
			bootsTier = -1;
			roundNumber = 1;
			healsBought = 0;
			for (int i = 0; i < specialItems.length; i++) {
				specialItems[i] = -1;
			}
			subWeapons[0][1] = 0;
		}
		if (restore) {
			if (savedState == null) {
				startGame(false);
			} else if (savedState[1] > 1) {
				coins = savedState[0];
				axeTier = savedState[2];
				armorTier = savedState[3];
				shieldTier = savedState[4];
				bootsTier = savedState[5];
				roundNumber = savedState[1];
				healsBought = 0;
				for (int i = 0; i < specialItems.length; i++) {
					// The save layout is coins at 0, roundNumber at 1, the four tiers at 2 to 5, and
					// specialItems at 6 to 11; saveGame writes the settings at 12 to 16.
					specialItems[i] = savedState[i + 6];
				}
				subWeapons[0][1] = 0;
			} else {
				startGame(false);
			}
		}
		switchScene(new GameScreen2(null, 20, 0));
	}

	private static void ensureImage(int index) {
		if (marker3 != CheckTable.values[3]) {
			return;
		}
		if (sprites[index] == null) {
			sprites[index] = loadImageFile(index);
		}
	}

	private static Image loadImageFile(int index) {
		if (marker2 != CheckTable.values[2]) {
			return null;
		}
		Image image = null;
		try {
			image = Image.createImage(new StringBuffer("/pic/").append(index).append(".png").toString());
		} catch (Exception e) {}
		return image;
	}

	private static void releaseImages() {
		if (marker0 != CheckTable.values[0]) {
			return;
		}
		int i;
		for (i = 0; i < sprites.length; i++) {
			sprites[i] = null;
		}
		System.gc();
	}

	private static void drawFrame(Graphics g, int x, int y, int group, int index) {
		if (marker6 != CheckTable.values[6]) {
			return;
		}
		index *= 7;
		ensureImage(layoutTable[group][index]);
		drawClipped(g, sprites[layoutTable[group][index]], x - layoutTable[group][index + 5],
				y - layoutTable[group][index + 6], layoutTable[group][index + 1], layoutTable[group][index + 2],
				layoutTable[group][index + 3], layoutTable[group][index + 4]);
	}

	// Draws a frame of the given group, always taken from image 1.
	private static void drawCommonFrame(Graphics g, int x, int y, int group, int index) {
		if (marker0 != CheckTable.values[0]) {
			return;
		}
		index *= 7;
		ensureImage(1);
		drawClipped(g, sprites[1], x - layoutTable[group][index + 5], y - layoutTable[group][index + 6],
				layoutTable[group][index + 1], layoutTable[group][index + 2], layoutTable[group][index + 3],
				layoutTable[group][index + 4]);
	}

	private static void drawPowerBar(Graphics g, int x, int y) {
		if (marker3 != CheckTable.values[3]) {
			return;
		}
		x += 184;
		drawFrame(g, x, y, 21, maxEnergy <= 1280 ? 5 : 6);
		// There is one cell per 256 of maxEnergy, five to a row. Each cell shows 0 to 4 quarters of
		// energy: 600 gives 4, 4 and 1.
		for (int i = 0; 256 * i < maxEnergy; i++) {
			drawFrame(g, x + 8 + i % 5 * 9, y + 3 + i / 5 * 8, 21,
					Math.min(Math.max(energy - 256 * i, 0) * 4 / 256, 4));
		}
	}

	private static void drawClipped(Graphics g, Image image, int x, int y, int srcX, int srcY, int clipW, int clipH) {
		if (marker6 != CheckTable.values[6]) {
			return;
		}
		if (image != null) {
			g.setClip(x, y, clipW, clipH);
			// The full-screen clip is restored afterwards so later draws are not cut.
			g.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, GameScreen.width, GameScreen.height);
		}
	}

	private static void drawClippedBelow(Graphics g, Image image, int x, int y, int srcX, int srcY, int clipW, int clipH) {
		if (marker4 != CheckTable.values[4]) {
			return;
		}
		if (image != null) {
			g.setClip(x, y + 80, clipW, clipH);
			g.drawImage(image, x - srcX, y - srcY + 80, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, GameScreen.width, GameScreen.height);
		}
	}

	private static void drawNumber(Graphics g, int x, int y, int group, int value, int digits) {
		if (marker7 != CheckTable.values[7]) {
			return;
		}
		ensureImage(layoutTable[group][0]);
		for (int i = 0; i < digits || value != 0; value /= 10) {
			i++;
			int frameIndex = value % 10 * 7;
			x -= layoutTable[group][3];
			drawClipped(g, sprites[layoutTable[group][0]], x - layoutTable[group][frameIndex + 5],
					y - layoutTable[group][frameIndex + 6], layoutTable[group][frameIndex + 1],
					layoutTable[group][frameIndex + 2], layoutTable[group][frameIndex + 3], layoutTable[group][frameIndex + 4]);
		}
	}

	private void drawIntro(final Graphics g)
	{	
		if (marker4 != CheckTable.values[4]) { return; } // guard
		// 显示开场动画，结束后切换场景.
		int pageCount = 0;
		while (!messages[370 + pageCount].equals(""))
		{
			pageCount++;
		}
		
		final int duration = pageCount * 270 + 120;
		while (pendingTicks > 0)
		{
			elapsed++;
			messageTimer++;
			if (elapsed < 60)
			{
				messageTimer = 0;
			}
			else
			{
				if (phase < pageCount)
				{
					if ((inputFlags & 0x100020) != 0
							 && messageTimer >= 10 && messageTimer < 260)
					{
						messageTimer = 270;
					}
					if ((inputFlags & 0x200000) != 0)
					{
						messageTimer = 0;
						phase = pageCount;
					}
					else
					{
						if (messageTimer == 270)
						{
							messageTimer = 0;
							phase++;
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
			inputFlags = 0;
			pendingTicks--;
		}

		g.setColor(0);
		g.fillRect(0, 0, 240, 320);

		final int introGroup = 51;

		int x = 40 * elapsed / duration - 16;
		int y = 24;

		drawFrame(g, x - 8, y, introGroup, 0);
		drawFrame(g, 120, 24, introGroup + 1, (elapsed / 16) & 3);

		final int cycleTick = elapsed % 500;
		if (cycleTick < 10 || (cycleTick >= 80 && cycleTick < 90) || (cycleTick >= 300 && cycleTick < 310))
		{
			drawFrame(g, 120, 24, introGroup + 2, (elapsed / 16) & 3);
		}

		if (elapsed >= 60 && phase < pageCount)
		{
			final String s = messages[370 + phase];
			y = 181;
			g.setColor(255, 255, 255);
			int lineStart = 0;
			// lines are separated by tabs and revealed one character per tick
			while (lineStart <= s.length() && lineStart < messageTimer)
			{
				int end = lineStart;
				while (end < s.length() && end < messageTimer
						&& s.charAt(end) != '\t')
				{
					++end;
				}

				final String line = s.substring(lineStart, end);

				lineStart = end + 1;
				g.drawString(line, 120, y, Graphics.HCENTER | Graphics.TOP);
				y += 24;
			}
		}
	}

	private void drawEntity(final Graphics g, final int[] sprite, final boolean isPlayer,
			final boolean enemy, final boolean onGround)
	{	
		if (marker3 != CheckTable.values[3]) { return; } // guard
		if (sprite == null)
			return;

		final int[] dstRect = getSpriteBounds(sprite);
		if (dstRect[2] <= scrollX || dstRect[0] >= scrollX + 240
				|| dstRect[3] <= scrollY || dstRect[1] >= scrollY + 200)
		{
			return;
		}
		// With index 12 set, the object is hidden only while blinkTicks bit 0x4 is clear, cutsceneState is 0
		// and currentScreen is -1.
		if (sprite[12] != 0 && (blinkTicks & 0x4) == 0 && cutsceneState == 0 && currentScreen == -1)
		{
			return;
		}

		//sprite[0], sprite[1] = position
		//sprite[6], sprite[7] = scale (256 = unscaled)
		//sprite[8] = frame table index
		//sprite[9] = frame index
		//sprite[15] < 0 = mirrored
		drawSpriteFrame(g, sprite[0], sprite[1], sprite[6], sprite[7],
				sprite[8], sprite[9], sprite[15] < 0);
	}

	private void drawObject(final Graphics g, final int[] object)
	{
		if (marker4 != CheckTable.values[4]) { return; } // guard
		if (object == null)
			return;

		final int[] dstRect = getSpriteBounds(object);
		if (dstRect[2] <= scrollX || dstRect[0] >= scrollX + 240
				|| dstRect[3] <= scrollY || dstRect[1] >= scrollY + 200)
		{
			return;
		}
		if (object[12] != 0 && (blinkTicks & 0x4) == 0 && cutsceneState == 0 && currentScreen == -1)
		{
			return;
		}

		drawSpriteFrame(g, object[0], object[1], object[6], object[7],
				object[8], object[9], object[15] < 0);
	}

	private static int[] getSpriteBounds(final int[] sprite)
	{
		if (marker5 != CheckTable.values[5]) { return null; }
		return computeSpriteRect(sprite[0], sprite[1], sprite[6], sprite[7],
				sprite[8], sprite[9], sprite[15] < 0);
	}

	private static int[] computeSpriteRect(final int x, final int y, final int scaleX,
			final int scaleY, final int group, final int frame, final boolean flip)
	{
		if (marker4 != CheckTable.values[4]) { return null; }
		final int[] layout = layoutTable[group];
		final int base = 7 * frame;
		final int[] r = new int[4];
		// Each frame takes 7 ints in its layoutTable row: image index, source x, source y, width,
		// height, anchor x, anchor y. Scale is 8.8 fixed point, so 256 is 1:1; with width 32,
		// anchor x 10 and scaleX 512 unflipped, left is x-20 and right is x+44.
		r[0] = x + ((flip ? layout[base + 5] - layout[base + 3] : -layout[base + 5]) * scaleX >> 8);
		r[1] = y + (-layout[base + 6] * scaleY >> 8);
		r[2] = x + ((flip ? layout[base + 5] : layout[base + 3] - layout[base + 5]) * scaleX >> 8);
		r[3] = y + ((layout[base + 4] - layout[base + 6]) * scaleY >> 8);
		return r;
	}

	private static void drawSpriteFrame(final Graphics g, final int x, final int y,
			final int scaleX, final int scaleY, final int group, final int frame,
			final boolean flip)
	{
		if (marker2 != CheckTable.values[2]) { return; }
		// 根据帧表数据绘制精灵片段.
		final int base = 7 * frame;
		final int[] layout = layoutTable[group];
		ensureImage(layout[base]);
		if (scaleX == 256 && scaleY == 256)
		{
			if (flip)
			{
				// The clip limits drawing to the frame's rectangle.
				g.setClip(x + layout[base + 5] - layout[base + 3], y
						- layout[base + 6], layout[base + 3], layout[base + 4]);
				g.drawRegion(sprites[layout[base]], layout[base + 1], layout[base + 2],
						layout[base + 3], layout[base + 4], 2, x + layout[base + 5]
								- layout[base + 3], y - layout[base + 6], Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				drawClipped(g, sprites[layout[base]], x - layout[base + 5], y
						- layout[base + 6], layout[base + 1], layout[base + 2],
						layout[base + 3], layout[base + 4]);
			}
			return;
		}
		final int x1 = x + ((flip ? layout[base + 5] - layout[base + 3] : -layout[base + 5]) * scaleX >> 8);
		final int y1 = y + (-layout[base + 6] * scaleY >> 8);
		final int x2 = x + ((flip ? layout[base + 5] : layout[base + 3] - layout[base + 5]) * scaleX >> 8);
		final int y2 = y + ((layout[base + 4] - layout[base + 6]) * scaleY >> 8);
		if (x2 - x1 <= 1 || y2 - y1 <= 1) { return; }
		if (flip)
		{
			g.setClip(x + layout[base + 5] - layout[base + 3], y - layout[base + 6],
					layout[base + 3], layout[base + 4]);
			g.drawRegion(sprites[layout[base]], layout[base + 1], layout[base + 2], layout[base + 3], layout[base + 4], Sprite.TRANS_MIRROR, x + layout[base + 5]
					- layout[base + 3], y - layout[base + 6], Graphics.TOP | Graphics.LEFT);
			return;
		}
		drawClipped(g, sprites[layout[base]], x - layout[base + 5], y - layout[base + 6], layout[base + 1],
				layout[base + 2], layout[base + 3], layout[base + 4]);
	}

	private void drawTextBox(final Graphics g, int x, int y, int numLines, String text, int shownChars,
			boolean showArrow, boolean showPanel)
	{
		if (marker7 != CheckTable.values[7]) { return; }
		// 绘制对话框.
		if (showPanel)
		{
			if (!wideTextBox)
			{
				if (cutsceneState == 14) {
					numLines = 1;
				}
				// Height is 24 per line plus 3; cutsceneState 14 forces a single-line box.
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
		// The arrow blinks on bit 3 of shownChars and shows only once shownChars has reached the text
		// length.
		if (showArrow && (shownChars & 0x8) != 0 && shownChars >= text.length())
		{
			drawFrame(g, 240 + 10, y + 24 + 4, 42, 0);
		}

		x += 8;
		y += 5;
		g.setColor(255, 255, 255);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		if (wideTextBox)
			g.drawString(text, x + 110, y, Graphics.HCENTER | Graphics.TOP);
		else
			g.drawString(text, x + 70, y, Graphics.HCENTER | Graphics.TOP);
	}

	private static void drawTextPanel(final Graphics g, int x, int y, final String text, int shownChars,
			boolean showArrow, boolean showPanel)
	{
		if (marker2 != CheckTable.values[2]) { return; }
		if (showPanel)
		{
			drawGradientPanel(g, x, y, 240, 4 + 23);
		}
		if (text == null)
		{
			return;
		}
		if (showArrow && (shownChars & 0x8) != 0 && shownChars >= text.length())
		{
			drawFrame(g, 240 + 10, y + 24 + 4, 42, 0);
		}

		x += 8;
		y += 5;
		g.setColor(255, 255, 255);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString(text, x + 110, y, Graphics.HCENTER | Graphics.TOP);
	}

	private static void drawGradientPanel(final Graphics g, final int x, final int y, final int w,
			final int h)
	{
		if (marker4 != CheckTable.values[4]) { return; }
		// blue vertical gradient in 16 bands, then a white frame with a dark bottom edge
		for (int i = 0; i < 15 + 1; i++)
		{
			g.setColor(i * 8, i * 8, 128 + i * 8);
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

	private static void setText(final String message, final int lineCount, final int shownChars)
	{
		if (marker2 != CheckTable.values[2]) { return; }
		messageText = message;
		messageTimer = 120;
		lineTotal = lineCount;
		messageShownChars = shownChars;
		dirtyFlags |= 1 << 3;

		// a lineCount of 0 means: count the tab-separated lines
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
		if (marker4 != CheckTable.values[4]) { return; }
		setText(message, 0, -1);
	}

	private static void saveBestScore(final boolean createNew)
	{
		if (marker4 != CheckTable.values[4]) { return; }
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore("mao3", true);
			final ByteArrayOutputStream os = new ByteArrayOutputStream();
			final DataOutputStream ds = new DataOutputStream(os);

			// Bits 4-5 of gameFlags select one of 4 best scores; the larger of it and bestScore is
			// written.
			ds.writeInt(highScores[(gameFlags & 0x30) >> 4] > bestScore ? highScores[(gameFlags & 0x30) >> 4]
					: bestScore);

			final byte[] buf = os.toByteArray();
			if (createNew)
			{
				store.addRecord(buf, 0, buf.length);
			}
			else
			{
				store.setRecord(1, buf, 0, buf.length);
			}
			os.close();
			ds.close();
			store.closeRecordStore();
		}
		catch (final Exception ex)
		{
			closeStore(store);
		}
	}

	private static void closeStore(final RecordStore store)
	{
		try
		{
			if (store != null)
			{
				store.closeRecordStore();
			}
		}
		catch (final Exception ex)
		{
		}
	}

	private int loadBestScore()
	{
		if (marker6 != CheckTable.values[6]) { return 0; }
		try
		{
			final RecordStore store = RecordStore.openRecordStore("mao3", true);
			int best = 0;

			if (store.getNumRecords() == 0)
			{
				saveBestScore(true);
				store.closeRecordStore();
				return 0;
			}

			final byte[] buf = store.getRecord(1);
			final ByteArrayInputStream is = new ByteArrayInputStream(buf);
			final DataInputStream ds = new DataInputStream(is);

			best = ds.readInt();
			is.close();
			ds.close();
			store.closeRecordStore();
			return best;
		}
		catch (final Exception ex)
		{
		}

		return -1;
	}

	private static int saveGame(final boolean createNew)
	{
		if (marker4 != CheckTable.values[4]) { return 0; }
		final int[] saveData = new int[17];

		saveData[0] = coins;
		saveData[1] = roundNumber;
		saveData[2] = axeTier;
		saveData[3] = armorTier;
		saveData[4] = shieldTier;
		saveData[5] = bootsTier;
		// specialItems fills slots 6-11, so only up to 6 entries keep their values, since slots 12-16 are
		// written next.
		for (int i = 0; i < specialItems.length; ++i)
		{
			saveData[i + 6] = specialItems[i];
		}
		saveData[12] = musicOn;
		saveData[13] = hasPlayed;
		saveData[14] = difficultyCursor;
		saveData[15] = soundCursor;
		saveData[16] = gameFlags;

		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore("ooo3", true);

			for (int i = 0; i < saveData.length; ++i)
			{
				final ByteArrayOutputStream os = new ByteArrayOutputStream();
				final DataOutputStream ds = new DataOutputStream(os);

				ds.writeInt(saveData[i]);

				final byte[] buf = os.toByteArray();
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
			// Returns 1 on success and -1 if any record store step throws; the store is closed
			// either way.
			return 1;
		}
		catch (final Exception ex)
		{
			closeStore(store);
		}

		return -1;
	}

	private int[] loadGame()
	{
		if (marker1 != CheckTable.values[1]) { return null; }
		try
		{
			final RecordStore store = RecordStore.openRecordStore("ooo3", true);

			if (store.getNumRecords() == 0)
			{
				saveGame(true);
				store.closeRecordStore();
				return null;
			}

			final int[] saveData = new int[17];

			for (int i = 0; i < saveData.length; ++i)
			{
				final byte[] buf = store.getRecord(1 + i);
				final ByteArrayInputStream is = new ByteArrayInputStream(buf);
				final DataInputStream ds = new DataInputStream(is);

				saveData[i] = ds.readInt();
				is.close();
				ds.close();
			}

			store.closeRecordStore();
			return saveData;
		}
		catch (final Exception ex)
		{
		}

		return null;
	}
} // End of class GameScreen2
