import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Final, so nothing can subclass this screen. Static fields are shared by every instance and keep
 * their values when activeScene or nextScene changes. Instance fields belong to one scene object
 * only.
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

    public static int gameFlags;

    public static int hiScore;

    public int anchorX;

    public int cursorIndex;

    public int mapHeight;

    public int mapWidth;
    public int mapHeight2;
    public byte[][] tileData;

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

    public static int movementMask;

    public static int messageTimer;

    public static int messageY;

    public static int lineTotal;

    public static int lockTimer;

    public static int[] ammo;

    public static int[][] levelData;

    public static int currentObjectIndex;
    public static int menuIndex;

    public static int cameraX;

    public static int completedLevels;

    public int cameraStart;

    public static int levelIndex;

    public static int[] savedValues;

    public int scrollX;

    public int scrollY = 0;

    public static int characterIndex;
    public static int boostIndex;

    public static boolean paused;

    /**
     * Fixed at 18 entries, so only indices 0 to 17 are valid and any other index throws.
     */
    public int[] savedState = new int[18];

    /**
     * Face 0 and style 0 are the MIDP system face in plain style, and size 16 is the large size.
     */
    public Font fontLarge = Font.getFont(0, 0, 16);

    /**
     * In MIDP, size 8 is the small size constant, not an 8-point height.
     */
    public Font fontSmall = Font.getFont(0, 0, 8);

    public static int options;

    public static int lives;

    public static String messageText;

    public static int score;

    public static int stage;

    public static int level;

    public int elapsed;
    public int cursor;
    public int frameCounter;
    public int animFrame;

    public static Image[] sprites;

    public static Random random;

    /**
     * Like the other blank static finals below, this must be assigned exactly once in a static
     * initializer or the class does not compile. Final fixes only the reference, so the array
     * contents can still be changed.
     */
    public static final int[] frameDelays;

    public Image bgImage;

    public static int armor;

    public Image splashImage;

    public static boolean gameOver;

    public Font defaultFont = Font.getDefaultFont();

    public static String[] menuLabels;
    public static String[] helpLines;
    public static String[] shopLabels;
    public static String[] itemNames;

    public static int mode;

    public static int coins;
    public static int baseCost;

    public static int choiceA;
    public static int choiceB;
    public static int choiceD;
    public static int menuIndex2;

    public static Image logoImage;
    public static Image frameImage;

    public static int confirmIndex;

    public Image tempImage = null;

    public static int pendingAction;

    public static Player gameMusic;

    public static Player titleMusic;

    public int[] codeTable;

    public static int shopIndex;

    public int[] slots;

    public static boolean inShop;

    public static int selectedItem;

    public static Image iconImage;

    public static boolean bossDefeated;

    public static boolean choiceActive;
    public static boolean rewardActive;

    public static boolean quizActive;

    public static boolean showAbout;

    public static boolean confirmed;

    public static boolean hasSaved;

    public static boolean keyLocked;

    public static boolean redrawPending;

    public static int rewardIndex;

    public static final int[][] iconTable;

    public static final int[][] monsterStats;

    public static final int[][] weaponIds;

    public static final int[] levelCosts;

    public static final int[] scoreThresholds;

    public static final int[] itemValues;

    public static final int[] bonusMultipliers;

    public static final short[][] spriteFrames;

    public static final int[][] frameSequences;
    public static final int[][] pathTable;
    public static final int[][] spawnTable;
    public static final int[][] animTable;
    public static final int[][] layoutTable;

    public static final int[] lookupTable;

    public static final int[][] offsetTable;

    public String[] messages;

    public static String[][] textPages;

    public static int marker0 = 37221;
    public static int marker1 = 3178;
    public static int marker2 = 8759;
    public static int marker3 = 10079;
    public static int marker4 = 11820;
    public static int marker5 = 49655;
    public static int marker6 = 55536;
    public static int marker7 = 656;
} // End of class GameScreen2
