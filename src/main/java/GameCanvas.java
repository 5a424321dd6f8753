import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * FullCanvas is Nokia's full-screen canvas, so painting covers the whole display with no softkey
 * label area.
 *
 * FullCanvas is the Nokia full-screen canvas. The constructor starts a thread on this object, so
 * run() begins as soon as an instance exists.
 *
 * Images are loaded by index, so slot i of images always pairs with imageNames[i]; both hold 33
 * entries and must grow together.
 *
 * Canvas whose paint() runs a screen state machine keyed by state: -2 intro, -4 loading notice, -3
 * one-time setup, -1 menu screens, 0 to 7 game screens. Every state draws into a fixed 176x208
 * area.
 *
 * Full-screen game canvas fixed at 176x208. Every paint path draws in absolute pixel coordinates
 * against these constants, so another screen size needs new layout numbers, not just new
 * constants.
 *
 * Full-screen canvas drawn at a fixed 176x208 size. screenMode chooses which screen renderScreen
 * paints, and the static layout array is reloaded with loadFrames before each group of drawFrame
 * calls that reads it.
 *
 * Full-screen canvas that holds the whole game state; state selects the screen: -1 title menu, 3
 * story text, 4 main menu, 5 a turn with events, 6 pause, 7 ending.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    public static final int SCREEN_WIDTH = 176, SCREEN_HEIGHT = 208;
    public static int layoutWidth = 164;

    /**
     * This is static, so every instance shares and sees changes to one value.
     */
    public static int panelHeight = 60;

    /**
     * The MIDP constants 32, 0 and 8 select a monospace, plain, small font, so every glyph has the
     * same width.
     *
     * In MIDP constants this is FACE_MONOSPACE (32), STYLE_PLAIN (0), SIZE_SMALL (8). charWidth
     * and lineSpacing below are measured from this font, so a change here changes text layout.
     *
     * Monospace face, plain style, small size. The fixed glyph width is what lets the scrolling
     * code in paintDialog measure a string as length times charWidth.
     *
     * Face 32, style 0, size 8 is the small plain monospace font; the pager's line height is
     * taken from it, so changing the font changes text paging.
     *
     * Monospace face, plain style, small size.
     */
    public Font font = Font.getFont(32, 0, 8);

    /**
     * Field initializers run in textual order, so font must stay declared above this line;
     * otherwise font is still null here and the getHeight call throws.
     *
     * This initializer reads font, so font has to stay declared above it; swapping the two would
     * make font still null here.
     */
    public TextPager dialog = new TextPager(font.getHeight(), 0);

    public int currentPage;

    public RecordStore recordStore;

    /**
     * Starts at -2 so the first frames play the intro before any resources are loaded.
     */
    private byte state = -2;

    /**
     * page of the current story text on which the choice is offered
     */
    public static byte finalStage = 0;

    public int level = 0;

    public int year;

    public int dayOffset;

    /**
     * name of the record store holding the save game
     */
    public String advance = "mzd8";

    /**
     * 存储数据的变量
     */
    private int activeItem = -1;

    private int bestScore = 0;

    private int colIndex = 0;

    private boolean[] unlockedFlags = new boolean[9];

    private boolean[] flags = new boolean[15];

    private boolean[] doneFlags = new boolean[9];

    private boolean[] itemFlags = new boolean[10];

    private boolean[] hintFlags = new boolean[10];

    private String[] trainingNames = {"舞蹈训练", "形象训练", "感情训练", "舞台训练",
                                      "礼仪训练", "表达训练", "街头卖唱", "酒吧招待",
                                      "家庭教师", "歌舞表演", "平面模特", "临时演员",
                                      "舞台领舞", "酒吧经理", "电影主角"};

    /**
     * Each fragment reads on into the answerWords entry at the same index, as 我的梦想是进 plus 军好莱坞.
     * Both arrays hold 15 entries, as do trainingNames and flags, so keep their counts equal.
     */
    private String[] questionTexts = {"我的舞艺还不", "我是不是很有",
                                      "为人师表才会", "我的梦想是进",
                                      "待客要像春天", "口才好才是真",
                                      "我是不是有歌", "我们提倡的是",
                                      "知识才是真正", "没练过也照样",
                                      "闪光灯镜头多", "跑龙套的也不",
                                      "舞姿动人气质", "听着，都给我",
                                      "我就是女主角"};

    private String[] answerWords = {"错吧", "魅力呢", "受人尊敬", "军好莱坞",
                                    "般温暖", "的好", "后气质呢", "微笑服务",
                                    "的财富", "登台", "给点吧", "容易", "动心",
                                    "精神点", "小雨"};

    /**
     * These finals are assigned exactly once, by their initialisers, so no constructor may assign
     * them again.
     *
     * Ten rows of four ints; every row has the same width.
     *
     * per item: price, then its effect on the three stats
     */
    private final int[][] itemCosts = new int[][]{
        new int[]{100, 0, 5, 0},
        new int[]{200, 0, 5, 5},
        new int[]{300, 10, 0, 5},
        new int[]{300, 0, 5, 10},
        new int[]{700, 20, 30, 20},
        new int[]{200, 15, 5, 0},
        new int[]{300, 0, 0, 15},
        new int[]{500, 5, 15, 5},
        new int[]{600, 15, 25, 20},
        new int[]{1200, 50, 50, 50}
    };

    /**
     * Twelve rows of three signed bytes.
     */
    private final byte[][] bonusTable = new byte[][]{
        new byte[]{1, -1, 2},
        new byte[]{5, -1, -1},
        new byte[]{1, 4, -2},
        new byte[]{-4, 5, 2},
        new byte[]{1, 5, -3},
        new byte[]{0, 1, 2},
        new byte[]{1, -2, 4},
        new byte[]{3, 2, -3},
        new byte[]{1, 1, 1},
        new byte[]{-1, -2, 6},
        new byte[]{4, -2, 0},
        new byte[]{-1, -1, 5}
    };

    /**
     * Four rows of three signed bytes.
     */
    private final byte[][] colBonuses = new byte[][]{
        new byte[]{5, -2, -1},
        new byte[]{0, 2, 0},
        new byte[]{-2, -1, 5},
        new byte[]{1, 5, -4}
    };

    /**
     * stats[0..2] are the three stats, stats[3] health, stats[4] money
     */
    private int[] stats = new int[]{40, 30, 60, 100, 500};

    private int chanceBase = 20;

    private int paddingY = 30;

    /**
     * Fifteen entries, each three rows of nine bytes. Every byte must stay within -128..127.
     */
    private final byte[][][] mapLayers = new byte[][][]{
        new byte[][]{
            new byte[]{2, 1, 0, 0, 0, 0, -3, -4, -5},
            new byte[]{4, 2, 0, 0, 0, 0, -4, -2, -15},
            new byte[]{6, 3, 0, 0, 0, 0, -4, -6, -25}
        },
        new byte[][]{
            new byte[]{0, 0, 2, 1, 0, 0, -3, -4, -5},
            new byte[]{0, 0, 4, 2, 0, 0, -4, -2, -15},
            new byte[]{0, 0, 6, 3, 0, 0, -4, -6, -25}
        },
        new byte[][]{
            new byte[]{0, 0, 0, 0, 2, 1, -3, -4, -5},
            new byte[]{0, 0, 0, 0, 4, 2, -4, -2, -15},
            new byte[]{0, 0, 0, 0, 6, 3, -4, -6, -25}
        },
        new byte[][]{
            new byte[]{2, 1, 2, 1, 0, 0, -4, -5, -20},
            new byte[]{3, 2, 3, 2, 0, 0, -4, -6, -30},
            new byte[]{4, 3, 4, 3, 0, 0, -4, -6, -40}
        },
        new byte[][]{
            new byte[]{0, 0, 2, 1, 2, 1, -4, -5, -20},
            new byte[]{0, 0, 3, 2, 3, 2, -4, -6, -30},
            new byte[]{0, 0, 4, 3, 4, 3, -4, -6, -40}
        },
        new byte[][]{
            new byte[]{2, 1, 0, 0, 2, 1, -4, -5, -20},
            new byte[]{3, 2, 0, 0, 3, 2, -4, -6, -30},
            new byte[]{4, 3, 0, 0, 4, 3, -4, -6, -40}
        },
        new byte[][]{
            new byte[]{2, 1, -1, -1, 0, 0, -2, -3, 8},
            new byte[]{3, 1, -2, -2, 0, 0, -3, -4, 15},
            new byte[]{4, 2, -3, -3, 0, 0, -4, -6, 25}
        },
        new byte[][]{
            new byte[]{0, 0, 2, 0, -1, -2, -2, -3, 10},
            new byte[]{0, 0, 3, 1, -2, -2, -3, -4, 18},
            new byte[]{0, 0, 4, 1, -2, -4, -4, -6, 30}
        },
        new byte[][]{
            new byte[]{-1, -2, 0, 0, 2, 0, -2, -3, 10},
            new byte[]{-2, -2, 0, 0, 3, 1, -3, -4, 15},
            new byte[]{-2, -2, 0, 0, 4, 2, -4, -6, 20}
        },
        new byte[][]{
            new byte[]{2, 0, 0, 0, -1, -2, -2, -3, 10},
            new byte[]{3, 1, 0, 0, -2, -2, -3, -4, 18},
            new byte[]{4, 1, 0, 0, -2, -4, -4, -6, 30}
        },
        new byte[][]{
            new byte[]{-1, -2, 2, 0, 0, 0, -2, -3, 10},
            new byte[]{-2, -2, 3, 1, 0, 0, -3, -4, 15},
            new byte[]{-2, -2, 4, 2, 0, 0, -4, -6, 20}
        },
        new byte[][]{
            new byte[]{0, 0, -1, -1, 2, 1, -2, -3, 8},
            new byte[]{0, 0, -2, -2, 3, 1, -3, -4, 15},
            new byte[]{0, 0, -2, -3, 4, 2, -4, -6, 25}
        },
        new byte[][]{
            new byte[]{2, 1, -2, -3, 2, 1, -2, -3, 20},
            new byte[]{3, 1, -3, -4, 3, 2, -3, -4, 30},
            new byte[]{5, 2, -5, -6, 4, 3, -4, -6, 40}
        },
        new byte[][]{
            new byte[]{-2, -3, 2, 0, 1, 1, -2, -3, 25},
            new byte[]{-3, -4, 3, 1, 2, 1, -3, -4, 35},
            new byte[]{-5, -6, 4, 2, 3, 2, -5, -6, 50}
        },
        new byte[][]{
            new byte[]{2, 0, 1, 0, -1, -2, -2, -3, 40},
            new byte[]{3, 1, 2, 1, -4, -5, -3, -4, 50},
            new byte[]{4, 2, 3, 1, -5, -6, -4, -6, 60}
        }
    };

    /**
     * Public and mutable, so any holder of the reference can change its contents. It ends with a
     * single 0.
     */
    public byte[] buffer = new byte[]{
        2, 74, 58, 64, 4, 1, -17, 22, -126,
        -52, 48, -61, 76, 73, 22, 32, -63, 18, 89,
        -123, 88, 77, -120, 52, -60, -111, 33, 54, 21,
        97, 102, 17, 66, 11, 36, -37, 13, 48, -77,
        8, -112, -125, 9, -96, -86, 11, 32, -38, 13,
        48, -37, 18, 69, -120, 52, -61, 12, 52, -61,
        108, 48, -62, 108, 54, -61, 76, 34, -61, 8,
        42, -126, -55, 53, 2, -60, 44, -61, 12, 52,
        -60, -111, 98, 12, 17, 37, -104, 85, -124, -40,
        -125, 76, 73, 18, 19, 97, 86, 22, 97, 20,
        32, -78, 77, -80, -45, 11, 48, -119, 8, 48,
        -102, 10, -96, -78, 13, -96, -45, 13, -79, 36,
        88, -125, 76, 48, -61, 76, 54, -61, 12, 38,
        -61, 108, 52, -62, 44, 48, -126, -88, 44, -109,
        80, 44, 66,
        -52, 48, -61, 76, 73, 22, 32, -63, 18, 89,
        -123, 88, 77, -120, 52, -60, -111, 33, 54, 21,
        97, 102, 17, 66, 11, 36, -37, 13, 48, -77,
        8, -112, -125, 9, -96, -86, 11, 32, -38, 13,
        48, -37, 18, 69, -120, 52, -61, 12, 52, -61,
        108, 48, -62, 108, 54, -61, 76, 34, -61, 8,
        42, -126, -55, 53, 2, -60, 44, -61, 12, 52,
        -60, -111, 98, 12, 17, 37, -104, 85, -124, -40,
        -125, 76, 73, 18, 19, 97, 86, 22, 97, 20,
        32, -78, 77, -80, -45, 11, 48, -119, 8, 48,
        -102, 10, -96, -78, 13, -96, -45, 13, -79, 36,
        88, -125, 76, 48, -61, 76, 54, -61, 12, 38,
        -61, 108, 52, -62, 44, 48, -126, -88, 44, -109,
        80, 44, 66,
        -52, 48, -61, 76, 73, 22, 32, -63, 18, 89,
        -123, 88, 77, -120, 52, -60, -111, 33, 54, 21,
        97, 102, 17, 66, 11, 36, -37, 13, 48, -77,
        8, -112, -125, 9, -96, -86, 11, 32, -38, 13,
        48, -37, 18, 69, -120, 52, -61, 12, 52, -61,
        108, 48, -62, 108, 54, -61, 76, 34, -61, 8,
        42, -126, -55, 53, 2, -60,
        0
    };

    /**
     * Fifteen slots, all starting at zero.
     */
    private int[] attributes = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private int coins = 0;

    /**
     * Nine entries in ascending order; cellWeights also has nine.
     */
    private final byte[] tileFlags = new byte[]{1, 3, 5, 8, 9, 12, 21, 42, 44};

    /**
     * Fifteen rows. In every row the first value is at most the second, and the third is 0 exactly
     * when the first two are equal, as in {13, 13, 0}.
     *
     * per event: first and last level and the location where it happens
     */
    private final byte[][] regionBounds = new byte[][]{
        new byte[]{5, 8, 3},
        new byte[]{0, 10, 2},
        new byte[]{10, 12, 4},
        new byte[]{13, 13, 0},
        new byte[]{14, 20, 4},
        new byte[]{16, 16, 0},
        new byte[]{18, 21, 4},
        new byte[]{21, 21, 0},
        new byte[]{22, 41, 3},
        new byte[]{24, 24, 0},
        new byte[]{29, 29, 0},
        new byte[]{31, 36, 1},
        new byte[]{35, 37, 2},
        new byte[]{37, 37, 0},
        new byte[]{38, 43, 2}
    };

    /**
     * Eight entries, each two rows of three signed bytes.
     *
     * per story node and answer: the change of the three stats
     */
    private final byte[][][] animData = new byte[][][]{
        new byte[][]{
            new byte[]{0, 0, 10},
            new byte[]{0, -5, 0}
        },
        new byte[][]{
            new byte[]{0, 5, 0},
            new byte[]{0, 0, -5}
        },
        new byte[][]{
            new byte[]{0, 5, 5},
            new byte[]{0, 0, -5}
        },
        new byte[][]{
            new byte[]{0, 5, 0},
            new byte[]{0, 0, -10}
        },
        new byte[][]{
            new byte[]{-5, 0, 0},
            new byte[]{5, 0, 0}
        },
        new byte[][]{
            new byte[]{0, 0, -5},
            new byte[]{5, 5, 0}
        },
        new byte[][]{
            new byte[]{10, 0, 5},
            new byte[]{0, 10, -5}
        },
        new byte[][]{
            new byte[]{0, -5, -10},
            new byte[]{0, 0, 5}
        }
    };

    /**
     * Sixteen rows of three signed bytes.
     *
     * per event: the change of the three stats
     */
    private final byte[][] choiceWeights = new byte[][]{
        new byte[]{0, 0, 5},
        new byte[]{10, -5, -5},
        new byte[]{10, 0, -5},
        new byte[]{0, 0, 5},
        new byte[]{5, 5, 0},
        new byte[]{0, 0, 5},
        new byte[]{5, -5, -5},
        new byte[]{0, 0, 5},
        new byte[]{0, 5, 5},
        new byte[]{0, 0, -10},
        new byte[]{5, 0, 0},
        new byte[]{0, 10, -5},
        new byte[]{-10, 0, 0},
        new byte[]{0, 0, 5},
        new byte[]{0, 10, -5},
        new byte[]{20, 20, 10}
    };

    /**
     * All six slots start at -1, which lies outside any non-negative index.
     */
    private byte[] cardIds = new byte[]{-1, -1, -1, -1, -1, -1};

    private int choiceA = 0;

    private int choiceB = 0;

    private byte eventState = 0;

    private byte[] cellWeights = new byte[]{3, 1, 5, 5, 0, 5, 5, 2, 2};

    /**
     * 存放图片*
     */
    public static Image[] images = new Image[33];

    /**
     * Holds 33 names, matching the 33 slots in images, so keep both lengths equal when adding or
     * removing a picture.
     */
    public static String[] imageNames = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "shuzi", "xinzuo", "zi", "11", "12", "15", "16", "17", "18", "shuzi-2", "ren", "zhujue", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "32"};

    /**
     * Static, so constructing a second canvas reloads and overwrites these images for every
     * instance.
     */
    public static Image[] introImages = new Image[4];

    /**
     * Shared scratch for frame rectangles. Every loadFrames call overwrites it, so each drawFrame
     * and each layout[..] read must come after the loadFrames of the same sheet and before the
     * next one.
     */
    public static short[][] layout;

    private byte energy = 0;

    private byte loadResult = 0;

    private byte screenMode = 0;

    private byte affection = 0;

    private int backgroundId = 12;

    private boolean canInput = true;

    private boolean animating = true;

    private byte animFrame = 0;

    private int delay = 0;

    private byte mode;

    public Random random = new Random();

    private int dayCount = 0;

    private int chapter = 0;

    private int endX = 0;

    /**
     * Three slots, matching the three entries of actionData and actionNames.
     */
    private byte[] lastRolls = new byte[]{-1, -1, -1};

    private byte[] actionData = new byte[]{-1, -1, -1};

    private String[] actionNames = new String[]{"才艺", "气质", "感受"};

    private int[] actionIds = new int[10];

    private int[] actionCounts = new int[11];
    private int actionIndex = 0;

    private int actionLength = 0;

    private int actionCost = 0;

    private int actionGain = 0;

    private int actionLimit = 0;
    private int actionBase = 0;

    private int actionBonus = 0;

    private boolean actionActive = false;

    private byte actionKind = 0;
    private int actionTimer = 0;

    private boolean actionDone = false;

    private int actionTotal = 0;

    private int actionRemaining = 0;
    private int actionStep = 0;

    /**
     * nextInt() can be negative, so the remainder lies in -99..99, not 0..99. The same holds for
     * actionRank. Both need random to be initialized first, which its earlier declaration ensures.
     */
    private int actionMark = random.nextInt() % 100;

    private int actionRank = random.nextInt() % 100;

    private boolean actionPaused = false;

    private byte actionTier = 0;

    /**
     * per stat: 0 unchanged, 1 decreased, 2 increased
     */
    private byte[] actionFlags = new byte[4];

    private SpriteAnimator animData2;

    public static byte currentStage = 1;

    public Sound sound;

    public boolean needsRepaint = false;

    /**
     * Nine pairs, each holding exactly two options.
     */
    private String[][] dialogText = new String[][]{
        new String[]{"今晚我就睡你这吧，我不介意的", "我去找找还有没有其他地方住"},
        new String[]{"你就叫我老孙吧，我姓孙，但是我的朋友都叫我齐天大圣", "我叫孙纳，你就叫我小纳吧"},
        new String[]{"(拦住车门)我是不会让你走的", "挥手再见"},
        new String[]{"你没地方住，住我那里吧，我现在行了，这一回我照顾你", "这样的话你还是回香港吧"},
        new String[]{"我可还差远了呢！", "真的吗？我也是这么想的"},
        new String[]{"那我看我还是不去了", "那好吧，我明天就去"},
        new String[]{"我只是想和你一起努力拍部好电影", "看来该是我离开的时候了"},
        new String[]{"老东，记着，最爱你的人永远是你自己", "老东，一定要等我回来"},
        new String[]{"什么？林见东？！", "沉默不语"}
    };

    private int eventCounter = 0;

    private int labelBX = 0;

    /**
     * Field initializers run in declaration order, so font must stay declared above this line. If
     * it moved below, this call would throw NullPointerException.
     */
    private int charWidth = font.stringWidth("啊");

    private int lineSpacing = font.getHeight();

    /**
     * These static flags belong to the class rather than one canvas, so a new GameCanvas sees the
     * last values set.
     */
    public static boolean soundOn = true;

    public static boolean canAct = true;

    private boolean choiceMade = false;

    private byte choiceKind = 0;

    private boolean choiceLocked = false;

    private boolean cardAlive = false;

    private boolean choiceValid;

    private boolean canSucceed;

    private int choiceCount = 0;

    private boolean hasNextLine = true;

    private boolean canSkip = true;

    private boolean hintDone = false;

    private boolean flagB = false;

    private int hintTimer = 1;

    private byte hintKind = 0;

    private byte hintLevel = 0;

    private int defaultStage = 0;

    private boolean hasContinue = true;

    private boolean endingShown = false;

    private boolean flagB2 = false;

    private boolean dirty = true;

    private int exitTimer = 0;

    private boolean gameOver = false;

    private boolean exitRequested = false;

    private int bonusTotal = 9;

    private int bonusLeft = -1;

    public GameCanvas() {
        // All four loads share one try block. If one fails, the later ones are skipped and their
        // slots keep their earlier value, which is null on the first construction.
        try {
            introImages[0] = Image.createImage("/a.png");
            introImages[1] = Image.createImage("/b.png");
            introImages[2] = Image.createImage("/c.png");
            introImages[3] = Image.createImage("/d.png");
        } catch (IOException e) {
            // After a failed load, construction still goes on and the thread still starts, so
            // drawing code may meet null images.
            e.printStackTrace();
        }

        // The thread is started as the last step, so every field initializer and image load has
        // already run when run() begins.
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * 加载图片
     * @param idx 图片下标
     */
    private static void loadImage(int idx) {
        try {
            images[idx] = Image.createImage("/" + imageNames[idx] + ".png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 按小端字节序读取一个 int
    private static int readInt(DataInputStream reader) throws IOException {
        int ch1 = reader.read();
        int ch2 = reader.read();
        int ch3 = reader.read();
        int ch4 = reader.read();
        // read() returns -1 at end of stream, so OR-ing the four bytes goes negative if any one of
        // them is missing.
        if ((ch1 | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
        }
        return (ch4 << 24) + (ch3 << 16) + (ch2 << 8) + ((ch1 << 0));
    }


    /**
     * Reads an .sfb sprite file into a new animator. Any exception, a missing resource included,
     * lands in the catch and returns the animator without setTables having been called.
     */
    private static SpriteAnimator loadSpriteSet(String fileName) {
        SpriteAnimator o = new SpriteAnimator();
        try {
            DataInputStream ds = new DataInputStream("a".getClass().getResourceAsStream("/" + fileName + ".sfb"));
            // The first 9 header bytes are not used.
            ds.skip((long)9);
            short offsetX = readShort(ds);
            short offsetY = readShort(ds);
            readShort(ds);
            readShort(ds);
            short frameCount = readShort(ds);
            // Each frame entry holds a signed id byte and a 4-byte little-endian value.
            int[][] listMonster = new int[frameCount][2];

            for(int i = 0; i < frameCount; ++i) {
                listMonster[i][0] = ds.readByte();
                listMonster[i][1] = readInt(ds);
            }

            short collide_count = readShort(ds);
            short[][] listItem = new short[collide_count][4];

            for(int i = 0; i < collide_count; ++i) {
                for(int j = 0; j < 4; ++j) {
                    listItem[i][j] = readShort(ds);
                }
            }

            short count_keyframe = readShort(ds);
            byte[][] keyframe = new byte[count_keyframe][];
            short[][] listInfoKeyframe = new short[count_keyframe][3];

            for(int i = 0; i < count_keyframe; ++i) {
                short count_GroupKeyFrame = readShort(ds);
                short count_partAfter = readShort(ds);
                short tmp2 = readShort(ds);
                // Each keyframe part takes 6 bytes. Slots 2, 4 and 5 are narrowed to byte, so
                // source values outside -128..127 wrap.
                byte[] array = new byte[count_GroupKeyFrame * 6];

                for(int j = 0; j < count_GroupKeyFrame; ++j) {
                    array[j * 6 + 0] = ds.readByte();
                    byte value = ds.readByte();

                    // 只有在帧表中出现的编号才标记为 20
                    for(int idx = 0; idx < frameCount; ++idx) {
                        if (listMonster[idx][0] == value) {
                            // Slot 1 stays 0, the array default, unless the id is found in the
                            // frame table.
                            array[j * 6 + 1] = 20;
                        }
                    }

                    array[j * 6 + 2] = (byte)readShort(ds);
                    // Only the low two bits, 0..3, are kept.
                    array[j * 6 + 3] = (byte)(readShort(ds) & 3);
                    array[j * 6 + 4] = (byte)readShort(ds);
                    array[j * 6 + 5] = (byte)readShort(ds);
                }

                keyframe[i] = array;
                listInfoKeyframe[i][0] = count_GroupKeyFrame;
                listInfoKeyframe[i][1] = count_partAfter;
                listInfoKeyframe[i][2] = tmp2;
            }

            short count_part = readShort(ds);
            short[][] part1 = new short[count_part][];
            short[][] infoPart = new short[count_part][2];

            for(int i = 0; i < count_part; ++i) {
                short frame = readShort(ds);
                short mirror = (short)(readShort(ds) & 3);
                short[] short1 = new short[frame * 5];

                for(int k = 0; k < frame; ++k) {
                    // Part coordinates are shifted by the header offsets so they are stored
                    // relative to that origin.
                    short1[k * 5 + 0] = (short)(readShort(ds) - offsetX);
                    short1[k * 5 + 1] = (short)(readShort(ds) - offsetY);
                    short1[k * 5 + 2] = readShort(ds);
                    short1[k * 5 + 3] = (short)(readShort(ds) & 3);
                    short1[k * 5 + 4] = readShort(ds);
                }

                part1[i] = short1;
                infoPart[i][0] = frame;
                infoPart[i][1] = mirror;
            }

            ds.close();
            o.setTables(part1, infoPart, keyframe, listInfoKeyframe, listItem);
            // Asks the VM to collect the parse temporaries before the animator is handed back.
            System.gc();
            return o;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return o;
    }

    /**
     * 绘制星座提示与选项对话框
     * @param x 事件下标
     * @param g Graphics
     */
    private void paintDialog(int x, Graphics g) {
        //绘图(星座)
        if(this.actionRemaining < 30) {
            // The star animation is drawn for the first 30 calls only. From then on paintBase is
            // painted instead.
            ++this.actionRemaining;
            g.setClip(0, 0, 176, 208);
            g.drawImage(images[18], 0, 0, 20);
            this.animData2.visible = true;
            this.animData2.play(0, true);
            this.animData2.paint(g, 0, 0);
        }
        //用来更改提示星座
        if(x < 10) {
            // cellWeights needs at least 10 entries. For x of 10 or more, eventState keeps its
            // value from an earlier call.
            this.eventState = this.cellWeights[x];
            switch(this.cellWeights[x]) {
                case 0:
                    this.animData2.setPosition(130, 140);
                    break;
                case 1:
                    this.animData2.setPosition(40, 60);
                    break;
                case 2:
                    this.animData2.setPosition(30, 200);
                    break;
                case 3:
                    this.animData2.setPosition(120, 60);
                    break;
                case 4:
                    this.animData2.setPosition(20, 140);
                    break;
                case 5:
                    this.animData2.setPosition(80, 90);
                    break;
                // Values outside 0..5 leave the animator where it was.
                default:
                    break;
            }
        }
        if(this.actionRemaining >= 30) {
            this.paintBase(g);
        }
        g.setClip(0, 0, 176, 208);
        g.setColor(16775066);
        g.fillRoundRect(131, 0, 45, 20, 10, 10);
        g.setColor(10518825);
        g.drawRoundRect(131, 0, 45, 20, 10, 10);
        g.drawRoundRect(133, 2, 41, 16, 10, 10);
        g.setColor(0);
        switch(this.eventState) {
            case 0:
                layout = loadFrames(1);
                drawFrame(images[12], layout, 55, 136, 5, g);
                break;
            case 1:
                layout = loadFrames(1);
                drawFrame(images[12], layout, 57, 136, 5, g);
                break;
            case 2:
                layout = loadFrames(1);
                drawFrame(images[12], layout, 60, 136, 5, g);
                break;
            case 3:
                layout = loadFrames(1);
                drawFrame(images[12], layout, 56, 136, 5, g);
                break;
            case 4:
                layout = loadFrames(1);
                drawFrame(images[12], layout, 59, 136, 5, g);
                break;
            case 5:
                layout = loadFrames(1);
                drawFrame(images[12], layout, 58, 136, 5, g);
                break;
            default:
                break;
        }
        //选项消息提示
        if(this.actionPaused) {
          //绘制选项背景
            g.setColor(16775066);
            g.setClip(0, 0, 176, 208);
            g.fillRoundRect(15, 70, 146, 20, 10, 10);
            g.fillRoundRect(15, 100, 146, 20, 10, 10);
            g.setColor(10518825);
            g.drawRoundRect(15, 70, 146, 20, 10, 10);
            g.drawRoundRect(17, 72, 142, 20, 10, 10);
            g.drawRoundRect(15, 100, 146, 20, 10, 10);
            g.drawRoundRect(17, 102, 142, 20, 10, 10);
            layout = loadFrames(13);
            g.setClip(0, 0, 176, 208);
            g.setColor(0);
            //选中的一行文字滚动,另一行复位
            if(soundOn) {
                // (x + 2) / 10 is 7 for x from 68 to 77 and 9 for x from 88 to 97. Those ranges
                // use text rows 7 and 8 rather than row x.
                if((x + 2) / 10 != 7 && (x + 2) / 10 != 9) {
                    // The selected line moves 6 px left per frame and wraps back to 140 once its
                    // whole width has passed x = 20. With 10 chars of width 12 the limit is -100,
                    // so it wraps on the 41st step, at -106.
                    if(this.eventCounter < 20 - this.dialogText[x][0].length() * this.charWidth) {
                        this.eventCounter = 140;
                    } else {
                        this.eventCounter -= 6;
                    }
                } else {
                    if((x + 2) / 10 == 7) {
                        if(this.eventCounter < 20 - this.dialogText[7][0].length() * this.charWidth) {
                            this.eventCounter = 140;
                        } else {
                            this.eventCounter -= 6;
                        }
                    } else if(this.eventCounter < 20 - this.dialogText[8][0].length() * this.charWidth) {
                        this.eventCounter = 140;
                    } else {
                        this.eventCounter -= 6;
                    }
                }

                // While one line scrolls, the other is pinned at 20.
                this.labelBX = 20;
                // The cursor is drawn next to the top option when soundOn is true and next to the
                // bottom option otherwise.
                g.drawImage(images[9], this.animFrame + 12, 74, 20);
            } else {
                if((x + 2) / 10 != 7 && (x + 2) / 10 != 9) {
                    if(this.labelBX < 20 - this.dialogText[x][1].length() * this.charWidth) {
                        this.labelBX = 140;
                    } else {
                        this.labelBX -= 6;
                    }
                } else {
                    if((x + 2) / 10 == 7) {
                        if(this.labelBX < 20 - this.dialogText[7][1].length() * this.charWidth) {
                            this.labelBX = 140;
                        } else {
                            this.labelBX -=6;
                        }
                    } else if(this.labelBX < 20 - this.dialogText[8][1].length() * this.charWidth) {
                        this.labelBX = 140;
                    } else {
                        this.labelBX -= 6;
                    }
                }

                this.eventCounter = 20;
                g.drawImage(images[9], this.animFrame + 12, 104, 20);
            }
            //绘制对话框
            g.setClip(20, 74, 130, 15);
            if((x + 2) / 10 != 7 && (x + 2) / 10 != 9) {
                g.drawString(this.dialogText[x][0], this.eventCounter + 10, 74, 20);
            } else if((x + 2) / 10 == 7) {
                g.drawString(this.dialogText[7][0], this.eventCounter, 74, 20);
            } else {
                g.drawString(this.dialogText[8][0], this.eventCounter + 10, 74, 20);
            }

            g.setClip(20, 104, 130, 15);
            if((x + 2) / 10 != 7 && (x + 2) / 10 != 9) {
                g.drawString(this.dialogText[x][1], this.labelBX + 10, 104, 20);
            } else if((x + 2) / 10 == 7) {
                g.drawString(this.dialogText[7][1], this.labelBX, 104, 20);
            } else {
                g.drawString(this.dialogText[8][1], this.labelBX + 10, 104, 20);
            }
        }
    }

    /**
     * 读取存档数据的方法
     * @param data 存档字节
     * @throws IOException
     */
    private void restoreState(byte[] data) throws IOException {
        // The field order and the array counts (5, 15, 9, 9, 15, 10) must match saveState exactly.
        // stats and attributes must already be allocated. Malformed numbers throw
        // NumberFormatException, and an empty flag string throws on charAt(0); neither is an
        // IOException.
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        DataInputStream reader = new DataInputStream(input);
        int idx = 0;
        this.level = Integer.parseInt(reader.readUTF());
        for(idx = 0; idx < 9; ++idx) {
            if(this.tileFlags[idx] < this.level) {
                this.doneFlags[idx] = true;
                this.chapter = idx + 1;
            } else {
                this.doneFlags[idx] = false;
            }
        }

        this.bestScore = Integer.parseInt(reader.readUTF());
        this.colIndex = Integer.parseInt(reader.readUTF());
        this.activeItem = Integer.parseInt(reader.readUTF());
        this.coins = Integer.parseInt(reader.readUTF());
        this.endingShown = charToBool(reader.readUTF().charAt(0));
        this.flagB2 = charToBool(reader.readUTF().charAt(0));
        this.choiceB = Integer.parseInt(reader.readUTF());
        this.choiceA = Integer.parseInt(reader.readUTF());

        for(idx = 0; idx < 5; ++idx) {
            this.stats[idx] = Integer.parseInt(reader.readUTF());
        }

        for(idx = 0; idx < 15; ++idx) {
            this.attributes[idx] = Integer.parseInt(reader.readUTF());
        }

        for(idx = 0; idx < 9; ++idx) {
            this.unlockedFlags[idx] = charToBool(reader.readUTF().charAt(0));
        }

        for(idx = 0; idx < 9; ++idx) {
            this.doneFlags[idx] = charToBool(reader.readUTF().charAt(0));
        }

        for(idx = 0; idx < 15; ++idx) {
            this.flags[idx] = charToBool(reader.readUTF().charAt(0));
        }

        for(idx = 0; idx < 10; ++idx) {
            this.hintFlags[idx] = charToBool(reader.readUTF().charAt(0));
        }

        this.animData2.visible = true;
        // Every four levels move the year on by one. Level 0 gives 1992 with dayOffset 2, and
        // level 2 gives 1993 with dayOffset 0.
        this.year = 1992 + (this.level + 2) / 4;
        this.dayOffset = (this.level + 2) % 4;
        // This runs only after every field has been restored, so checkEvent sees the loaded state.
        this.checkEvent();
    }

    /**
     * Every value is written as a writeUTF string (2-byte length plus text), in the order
     * restoreState reads it back. Adding a field means changing both methods together.
     */
    private byte[] saveState() throws IOException {
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         DataOutputStream writer = new DataOutputStream(output);
         writer.writeUTF(String.valueOf(this.level));
         writer.writeUTF(String.valueOf(this.bestScore));
         writer.writeUTF(String.valueOf(this.colIndex));
         writer.writeUTF(String.valueOf(this.activeItem));
         writer.writeUTF(String.valueOf(this.coins));
         writer.writeUTF(String.valueOf(boolToChar(this.endingShown)));
         writer.writeUTF(String.valueOf(boolToChar(this.flagB2)));
         writer.writeUTF(String.valueOf(this.choiceB));
         writer.writeUTF(String.valueOf(this.choiceA));

         int idx;
         for(idx = 0; idx < 5; ++idx) {
             writer.writeUTF(String.valueOf(this.stats[idx]));
         }

         for(idx = 0; idx < 15; ++idx) {
             writer.writeUTF(String.valueOf(this.attributes[idx]));
         }

         for(idx = 0; idx < 9; ++idx) {
             writer.writeUTF(String.valueOf(boolToChar(this.unlockedFlags[idx])));
         }

         for(idx = 0; idx < 9; ++idx) {
             writer.writeUTF(String.valueOf(boolToChar(this.doneFlags[idx])));
         }

         for(idx = 0; idx < 15; ++idx) {
             writer.writeUTF(String.valueOf(boolToChar(this.flags[idx])));
         }

         for(idx = 0; idx < 10; ++idx) {
             writer.writeUTF(String.valueOf(boolToChar(this.hintFlags[idx])));
         }

         return output.toByteArray();
     }

    public final void paint(Graphics graphics) {
drawState:
        {
            graphics.setFont(font);
            graphics.setClip(0, 0, 176, 208);
            graphics.setColor(9818755);
            graphics.fillRect(0, 0, 176, 208);
            // animFrame cycles 0, 1, 2, one step per paint; cursors and arrows add it to their x
            // to make a small wobble.
            if (animFrame >= 2) {
                animFrame = 0;
            } else {
                animFrame++;
            }
            graphics.setColor(0);
            switch (state) {
                default:
                    break;

                // Draws the loading text and only then moves to -3, so the notice is on screen
                // during the slow setup in the next paint.
                case -4:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 208);
                    graphics.setColor(16777215);
                    // Anchor 40 is BOTTOM|RIGHT, so the text sits in the bottom-right corner at
                    // (176, 208).
                    graphics.drawString("\u8BFB\u53D6\u4E2D...", 176, 208, 40);
                    state = -3;
                    break;

                case -3:
                    // Reset progress, load resources and start the game thread
                    for (int j = 0; j < 15; j++)
                        flags[j] = false;

                    for (int k = 0; k < 9; k++) {
                        doneFlags[k] = false;
                        itemFlags[k] = false;
                    }

                    for (int l = 0; l < 10; l++)
                        hintFlags[l] = false;

                    for (int i = 0; i < 33; i++)
                        if (i != 17 && i != 22 && i != 25 && i != 30 && i != 31)
                            loadImage(i);

                    animData2 = loadSpriteSet(imageNames[20]);
                    animData2.animId = 0;
                    for (int i = 0; i < 15; i++) {
                        attributes[i] = 0;
                    }

                    level = 1;
                    // With level 1: year = 1992 + 3/4 = 1992 and dayOffset = 3. With level 2 it
                    // gives 1993 and 0.
                    year = 1992 + (level + 2) / 4;
                    dayOffset = (level + 2) % 4;
                    // Every threshold below level marks its chapter done, and chapter becomes the
                    // index + 1 of the last one passed. If no threshold passes, chapter keeps its
                    // earlier value.
                    for (int i = 0; i < 9; i++)
                        if (tileFlags[i] < level) {
                            doneFlags[i] = true;
                            chapter = i + 1;
                        } else {
                            doneFlags[i] = false;
                        }

                    currentPage = 1;
                    // sound is first created here, and states -1 and above call sound.getState(),
                    // so those states must not be reached before -3 has run. buffer must already
                    // be filled at this point.
                    sound = new Sound(buffer, 1);
                    Thread thread;
                    (thread = new Thread(this)).start();
                    // Leaving -3 at once keeps the setup and thread start to a single run.
                    state = -1;
                    break;

                case -2:
                    // choiceCount serves as the intro frame counter. Frames 0-19 show image 0,
                    // 20-39 show image 1 as backdrop under image 2, 40-59 show image 3. At 60 the
                    // state moves to -4. The point (88, 104) is the centre of the 176x208 screen.
                    if (choiceCount < 60) {
                        choiceCount++;
                        graphics.setColor(16777215);
                        graphics.fillRect(0, 0, 176, 208);
                        if (choiceCount < 20) {
                            graphics.drawImage(introImages[0], 88 - introImages[0].getWidth() / 2, 104 - introImages[0].getHeight() / 2, 20);
                        } else if (choiceCount < 40) {
                            graphics.drawImage(introImages[1], 0, 0, 20);
                            graphics.drawImage(introImages[2], 88 - introImages[2].getWidth() / 2, 104 - introImages[2].getHeight() / 2, 20);
                        } else {
                            graphics.drawImage(introImages[3], 88 - introImages[3].getWidth() / 2, 104 - introImages[3].getHeight() / 2, 20);
                        }
                    } else {
                        graphics.setColor(16777215);
                        graphics.fillRect(0, 0, 176, 208);
                        graphics.drawImage(introImages[3], 88 - introImages[3].getWidth() / 2, 104 - introImages[3].getHeight() / 2, 20);
                        state = -4;
                        choiceCount = 0;
                        // Releases the intro images for memory. The intro cannot be drawn again
                        // after this.
                        for (int i = 0; i < 4; i++)
                            introImages[i] = null;

                    }
                    break;

                case -1:
                    // exitTimer picks the menu sub-screen: 0 title, 1 help list, 2 about list, 10
                    // settings. Any other value is a text page.
                    switch (exitTimer) {
                        default:
                            graphics.setColor(16775066);
                            graphics.fillRoundRect(60, 30, 56, 20, 10, 10);
                            graphics.fillRoundRect(30, 60, 116, 130, 10, 10);
                            graphics.setColor(10518825);
                            graphics.drawRoundRect(60, 30, 56, 20, 10, 10);
                            graphics.drawRoundRect(62, 32, 52, 20, 10, 10);
                            graphics.drawRoundRect(30, 60, 116, 130, 10, 10);
                            graphics.drawRoundRect(32, 62, 112, 130, 10, 10);
                            graphics.setColor(0);
                            // Values below 6 get the help heading and the rest get the about
                            // heading. Both load the page keyed exitTimer - 2, for example 3 gives
                            // "1". The text is reloaded on every frame.
                            if (exitTimer < 6) {
                                graphics.drawString("\u5E2E    \u52A9", 67, 34, 20);
                                dialog.load("/word.txt", 1, Integer.toString(exitTimer - 2), font, 3, 106, 130);
                            } else {
                                graphics.drawString("\u5173    \u4E8E", 67, 34, 20);
                                dialog.load("/word.txt", 1, Integer.toString(exitTimer - 2), font, 3, 106, 130);
                            }
                            // currentPage selects which page of the loaded text is drawn; setup
                            // sets it to 1.
                            dialog.paintLines(graphics, currentPage, 35, 65);
                            break;

                        case 0:
                            tileImage(images[3], 0, 0, 176, 208, graphics);
                            // layout is static and is replaced again below, so after this screen
                            // it holds table 1, not 0x0d.
                            layout = loadFrames(0x0d);
                            drawFrame(images[21], layout, 2, 30, 95, graphics);
                            drawFrame(images[21], layout, 3, 85, 90, graphics);
                            drawFrame(images[21], layout, 0, 55, 100, graphics);
                            drawFrame(images[21], layout, 1, 115, 96, graphics);
                            // Restores the full-screen clip before whole images are drawn.
                            graphics.setClip(0, 0, 176, 208);
                            graphics.drawImage(images[23], 88 - images[23].getWidth() / 2, 35, 20);
                            graphics.drawImage(images[27], 88 - images[27].getWidth() / 2, 100, 20);
                            graphics.setColor(16759763);
                            graphics.fillRect(0, 173, 176, 35);
                            layout = loadFrames(1);
                            // affection is the selected title entry. It picks frame 79 +
                            // affection, which is centred using that frame's width in column 2.
                            drawFrame(images[12], layout, 79 + affection, 88 - layout[79 + affection][2] / 2, 168, graphics);
                            // The two arrows move in opposite directions as animFrame changes.
                            drawFrame(images[12], layout, 78, 55 - animFrame, 169, graphics);
                            drawFrame(images[12], layout, 77, animFrame + 115, 169, graphics);
                            graphics.setClip(0, 0, 176, 208);
                            graphics.drawImage(images[24], 88 - images[24].getWidth() / 2, 193, 20);
                            break;

                        case 1:
                            graphics.setColor(16775066);
                            graphics.fillRoundRect(60, 30, 56, 20, 10, 10);
                            graphics.fillRoundRect(30, 80, 116, 20, 10, 10);
                            graphics.fillRoundRect(30, 130, 116, 20, 10, 10);
                            graphics.fillRoundRect(30, 180, 116, 20, 10, 10);
                            graphics.setColor(10518825);
                            graphics.drawRoundRect(60, 30, 56, 20, 10, 10);
                            graphics.drawRoundRect(62, 32, 52, 20, 10, 10);
                            graphics.drawRoundRect(30, 80, 116, 20, 10, 10);
                            graphics.drawRoundRect(32, 82, 112, 20, 10, 10);
                            graphics.drawRoundRect(30, 130, 116, 20, 10, 10);
                            graphics.drawRoundRect(32, 132, 112, 20, 10, 10);
                            graphics.drawRoundRect(30, 180, 116, 20, 10, 10);
                            graphics.drawRoundRect(32, 182, 112, 20, 10, 10);
                            graphics.setColor(0);
                            graphics.drawString("\u5E2E    \u52A9", 67, 34, 20);
                            graphics.drawString("\u64CD\u4F5C\u8BF4\u660E", 67, 84, 20);
                            graphics.drawString("\u73A9\u6CD5\u8BF4\u660E", 67, 134, 20);
                            graphics.drawString("\u6E38\u620F\u4ECB\u7ECD", 67, 184, 20);
                            // Cursor y = 85 + affection * 50 lines up with the boxes at 80, 130
                            // and 180, so affection must stay within 0..2.
                            graphics.drawImage(images[9], animFrame + 26, 85 + affection * 50, 20);
                            break;

                        case 2:
                            graphics.setColor(16775066);
                            graphics.fillRoundRect(60, 30, 56, 20, 10, 10);
                            graphics.fillRoundRect(30, 80, 116, 20, 10, 10);
                            graphics.fillRoundRect(30, 130, 116, 20, 10, 10);
                            graphics.fillRoundRect(30, 180, 116, 20, 10, 10);
                            graphics.setColor(10518825);
                            graphics.drawRoundRect(60, 30, 56, 20, 10, 10);
                            graphics.drawRoundRect(62, 32, 52, 20, 10, 10);
                            graphics.drawRoundRect(30, 80, 116, 20, 10, 10);
                            graphics.drawRoundRect(32, 82, 112, 20, 10, 10);
                            graphics.drawRoundRect(30, 130, 116, 20, 10, 10);
                            graphics.drawRoundRect(32, 132, 112, 20, 10, 10);
                            graphics.drawRoundRect(30, 180, 116, 20, 10, 10);
                            graphics.drawRoundRect(32, 182, 112, 20, 10, 10);
                            graphics.setColor(0);
                            graphics.drawString("\u5173    \u4E8E", 67, 34, 20);
                            graphics.drawString("\u8054\u7CFB\u5BA2\u670D", 67, 84, 20);
                            graphics.drawString("\u5236\u4F5C\u7EC4", 69, 134, 20);
                            graphics.drawString("\u5176\u4ED6\u4FE1\u606F", 67, 184, 20);
                            graphics.drawImage(images[9], animFrame + 26, 85 + affection * 50, 20);
                            break;

                        case 10:
                            graphics.setClip(0, 0, 176, 208);
                            graphics.setColor(16775066);
                            graphics.fillRoundRect(30, 30, 116, 20, 10, 10);
                            graphics.fillRoundRect(30, 100, 116, 20, 10, 10);
                            graphics.setColor(10518825);
                            graphics.drawRoundRect(30, 30, 116, 20, 10, 10);
                            graphics.drawRoundRect(32, 32, 112, 20, 10, 10);
                            graphics.drawRoundRect(30, 100, 116, 20, 10, 10);
                            graphics.drawRoundRect(32, 102, 112, 20, 10, 10);
                            graphics.setColor(0);
                            graphics.drawString("\u6E38\u620F\u8BBE\u7F6E", 67, 34, 20);
                            graphics.drawString("\u80CC\u666F\u4E50", 35, 104, 20);
                            // canSkip decides which of the two labels is black; the other is drawn
                            // grey (10066329). The music check below also reads it.
                            if (canSkip) {
                                graphics.drawString("\u5F00", 90, 104, 20);
                                graphics.setColor(10066329);
                                graphics.drawString("\u5173", 125, 104, 20);
                            } else {
                                graphics.setColor(10066329);
                                graphics.drawString("\u5F00", 90, 104, 20);
                                graphics.setColor(0);
                                graphics.drawString("\u5173", 125, 104, 20);
                            }
                            break;
                    }
                    // Nokia state 0 is playing and play(0) loops without end. Starting only when
                    // not already playing keeps the per-frame call from restarting the tune.
                    if (sound.getState() != 0 && canSkip)
                        sound.play(0);
                    break;

                case 0:
                    // States 0 and 1 differ only in the text key, "1" or "11", loaded before the
                    // shared base paint.
                    dialog.load("/word.txt", 5, Integer.toString(1), font, 1, 130, 78);
                    paintBase(graphics);
                    if (sound.getState() != 0 && canSkip)
                        sound.play(0);
                    break;

                case 1:
                    dialog.load("/word.txt", 5, Integer.toString(11), font, 1, 130, 78);
                    paintBase(graphics);
                    if (sound.getState() != 0 && canSkip)
                        sound.play(0);
                    break;

                case 2:
                    drawSelectScreen(graphics);
                    if (sound.getState() != 0 && canSkip)
                        sound.play(0);
                    break;

                case 3:
                    paintDialog(chapter, graphics);
                    if (sound.getState() != 0 && canSkip)
                        sound.play(0);
                    break;

                case 4:
                    if (sound.getState() != 0 && canSkip)
                        sound.play(0);
                    renderScreen(graphics);
                    break;

                case 5:
                    if (sound.getState() != 0 && canSkip)
                        sound.play(0);
                    paintEnding(graphics);
                    break;

                case 6:
                    // State 1 is stopped, so this halts any music while this screen is shown.
                    if (sound.getState() != 1)
                        sound.stop();
                    if (gameOver) {
                        graphics.setColor(0);
                        graphics.setClip(0, 0, 176, 208);
                        graphics.fillRect(0, 0, 176, 208);
                        graphics.setColor(16777215);
                        // x = 88 - 3 * charWidth; for example charWidth 12 gives x = 52.
                        graphics.drawString("\u63095\u952E\u7EE7\u7EED\u6E38\u620F", 88 - charWidth * 3, 104, 20);
                        // The labeled break leaves the whole block, but paintWipe at the end still
                        // runs.
                        break drawState;
                    }
                    graphics.setClip(0, 0, 176, 208);
                    graphics.setColor(16775066);
                    graphics.fillRoundRect(30, 30, 116, 20, 10, 10);
                    graphics.fillRoundRect(30, 100, 116, 20, 10, 10);
                    graphics.fillRoundRect(30, 170, 116, 20, 10, 10);
                    graphics.setColor(10518825);
                    graphics.drawRoundRect(30, 30, 116, 20, 10, 10);
                    graphics.drawRoundRect(32, 32, 112, 20, 10, 10);
                    graphics.drawRoundRect(30, 100, 116, 20, 10, 10);
                    graphics.drawRoundRect(32, 102, 112, 20, 10, 10);
                    graphics.drawRoundRect(30, 170, 116, 20, 10, 10);
                    graphics.drawRoundRect(32, 172, 112, 20, 10, 10);
                    graphics.setColor(0);
                    // hasContinue switches the same three boxes between the pause entries and the
                    // settings entries. In both, cursor y = 35 + affection * 70 matches the boxes
                    // at 30, 100 and 170.
                    if (hasContinue) {
                        graphics.drawString("\u7EE7\u7EED\u6E38\u620F", 67, 34, 20);
                        graphics.drawString("\u6E38\u620F\u8BBE\u7F6E", 67, 104, 20);
                        graphics.drawString("\u9000\u51FA\u6E38\u620F", 67, 174, 20);
                        graphics.drawImage(images[9], animFrame + 26, 35 + affection * 70, 20);
                    } else {
                        graphics.drawString("\u6E38\u620F\u8BBE\u7F6E", 67, 34, 20);
                        graphics.drawString("\u80CC\u666F\u4E50", 35, 104, 20);
                        graphics.drawString("\u8FD4    \u56DE", 67, 174, 20);
                        graphics.drawImage(images[9], animFrame + 26, 35 + affection * 70, 20);
                        if (canSkip) {
                            graphics.drawString("\u5F00", 90, 104, 20);
                            graphics.setColor(10066329);
                            graphics.drawString("\u5173", 125, 104, 20);
                        } else {
                            graphics.setColor(10066329);
                            graphics.drawString("\u5F00", 90, 104, 20);
                            graphics.setColor(0);
                            graphics.drawString("\u5173", 125, 104, 20);
                        }
                    }
                    break;

                case 7:
                    if (sound.getState() != 0 && canSkip)
                        sound.play(0);
                    paintScreen(bonusLeft, graphics);
                    break;
            }
        }
        // The wipe is painted last, over every state, including after the break from the game-over
        // screen.
        paintWipe(mode, graphics);
    }

    /**
     * Draws the screen for screenMode. In mode 3, ending (1 to 5) picks the title, the portraits
     * and the number of marks on the result card. Unknown values in either switch draw nothing
     * extra.
     */
    private void paintScreen(int ending, Graphics g) {
        switch (screenMode) {
            case 1:
                g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.setColor(0);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.setColor(0xffffff);
                // While dialog pages remain, they are drawn. Once the last page has been reached,
                // only the two soft-key labels are shown.
                if (!dialog.isScrolledToEnd()) {
                    dialog.drawPage(g, currentPage, 0, 40, 4);
                } else {
                    g.setColor(0xffffff);
                    g.drawString("重看一次", 0, SCREEN_HEIGHT - lineSpacing, Graphics.TOP | Graphics.LEFT);
                    // The label is four characters, so it starts charWidth * 4 from the right
                    // edge. With charWidth 12 that puts it at x = 128.
                    g.drawString("观看评价", SCREEN_WIDTH - charWidth * 4, SCREEN_HEIGHT - lineSpacing, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 0:
                animData2.visible = false;
                paintBase(g);
                break;
            case 2:
                animData2.visible = false;
                paintBase(g);
                break;
            case 3:
                tileImage(images[3], 0, 0, 176, 208, g);
                tileImage(images[2], 0, 130, 176, 78, g);
                // The bottom panel corners are placed from their own frame sizes (layout[n][2] is
                // the width, layout[n][3] the height). This only holds while the frame-6 layout is
                // loaded.
                layout = loadFrames(6);
                drawFrame(images[1], layout, 6, 0, SCREEN_HEIGHT - layout[6][3], g);
                drawFrame(images[1], layout, 7, SCREEN_WIDTH - layout[7][2], SCREEN_HEIGHT - layout[7][3], g);
                drawFrame(images[1], layout, 0, 0, 130, g);
                drawFrame(images[1], layout, 1, SCREEN_WIDTH - layout[7][2], 130, g);
                g.setColor(0xa18328);
                g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                // The gold rules run between the inner edges of the left and right corner frames,
                // 2 px inside the panel's top and bottom.
                g.drawLine(layout[0][2], 132, SCREEN_WIDTH - layout[1][2], 132);
                g.drawLine(layout[0][2], 206, SCREEN_WIDTH - layout[1][2], 206);
                layout = loadFrames(7);
                drawFrame(images[4], layout, 0, 5, 10, g);
                drawFrame(images[4], layout, 1, SCREEN_WIDTH - layout[1][2] - 5, 10, g);
                drawFrame(images[4], layout, 2, 5, 17 + layout[0][3], g);
                drawFrame(images[4], layout, 3, SCREEN_WIDTH - layout[1][2] - 5, 17 + layout[1][3], g);
                g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.drawImage(images[0], SCREEN_WIDTH / 2 - images[0].getWidth() / 2, 0, Graphics.TOP | Graphics.LEFT);
                switch (ending) {
                    case 1:
                        g.setColor(0);
                        layout = loadFrames(13);
                        drawFrame(images[21], layout, 3, 60, 30, g);
                        drawFrame(images[21], layout, 2, 116, 30, g);
                        drawFrame(images[21], layout, 0, 24, 148, g);
                        layout = loadFrames(1);
                        drawFrame(images[12], layout, 3, 86, 153, g);
                        drawFrame(images[12], layout, 4, 86, 168, g);
                        drawFrame(images[12], layout, 5, 86, 183, g);
                        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        for (int i = 0; i < 3; i++) {
                            // A shown stat is the base value plus the row picked by bestScore and
                            // the row picked by colIndex. Both indices must stay inside their
                            // tables. For example, base 30, bonus 5 and column 2 shows ":37".
                            int statValue = stats[i] + bonusTable[bestScore][i] + colBonuses[colIndex][i];
                            g.drawString(":" + String.valueOf(statValue), 116, 151 + 15 * i, Graphics.TOP | Graphics.LEFT);
                        }
                        g.drawString("演艺巨星", 70, 90, Graphics.TOP | Graphics.LEFT);
                        layout = loadFrames(15);
                        drawFrame(images[32], layout, 0, 55, 12, g);
                        drawFrame(images[32], layout, 2, 28, 50, g);
                        drawFrame(images[32], layout, 1, 28, 90, g);
                        drawFrame(images[32], layout, 3, 28, 115, g);
                        // Marks are spaced 12 px apart from x = 90. Endings 1 to 4 draw 5, 4, 3
                        // and 2 marks, so five marks end at x = 138.
                        for (int i = 0; i < 5; i++) {
                            drawFrame(images[32], layout, 4, 90 + i * 12, 115, g);
                        }
                        break;
                    case 2:
                        g.setColor(0);
                        layout = loadFrames(13);
                        drawFrame(images[21], layout, 3, 80, 30, g);
                        drawFrame(images[21], layout, 0, 24, 148, g);
                        layout = loadFrames(1);
                        drawFrame(images[12], layout, 3, 86, 153, g);
                        drawFrame(images[12], layout, 4, 86, 168, g);
                        drawFrame(images[12], layout, 5, 86, 183, g);
                        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        for (int i = 0; i < 3; i++) {
                            int statValue = stats[i] + bonusTable[bestScore][i] + colBonuses[colIndex][i];
                            g.drawString(":" + String.valueOf(statValue), 116, 151 + 15 * i, Graphics.TOP | Graphics.LEFT);
                        }
                        g.drawString("演艺巨星", 70, 90, Graphics.TOP | Graphics.LEFT);
                        layout = loadFrames(15);
                        drawFrame(images[32], layout, 0, 55, 12, g);
                        drawFrame(images[32], layout, 2, 28, 50, g);
                        drawFrame(images[32], layout, 1, 28, 90, g);
                        drawFrame(images[32], layout, 3, 28, 115, g);
                        for (int i = 0; i < 4; i++) {
                            drawFrame(images[32], layout, 4, 90 + i * 12, 115, g);
                        }
                        break;
                    case 3:
                        g.setColor(0);
                        layout = loadFrames(13);
                        drawFrame(images[21], layout, 2, 80, 30, g);
                        drawFrame(images[21], layout, 0, 24, 148, g);
                        layout = loadFrames(1);
                        drawFrame(images[12], layout, 3, 86, 153, g);
                        drawFrame(images[12], layout, 4, 86, 168, g);
                        drawFrame(images[12], layout, 5, 86, 183, g);
                        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        for (int i = 0; i < 3; i++) {
                            int statValue = stats[i] + bonusTable[bestScore][i] + colBonuses[colIndex][i];
                            g.drawString(":" + String.valueOf(statValue), 116, 151 + 15 * i, Graphics.TOP | Graphics.LEFT);
                        }
                        g.drawString("家庭主妇", 70, 90, Graphics.TOP | Graphics.LEFT);
                        layout = loadFrames(15);
                        drawFrame(images[32], layout, 0, 55, 12, g);
                        drawFrame(images[32], layout, 2, 28, 50, g);
                        drawFrame(images[32], layout, 1, 28, 90, g);
                        drawFrame(images[32], layout, 3, 28, 115, g);
                        for (int i = 0; i < 3; i++) {
                            drawFrame(images[32], layout, 4, 90 + i * 12, 115, g);
                        }
                        break;
                    case 4:
                        g.setColor(0);
                        g.drawString("无", 70, 50, Graphics.TOP | Graphics.LEFT);
                        layout = loadFrames(13);
                        drawFrame(images[21], layout, 0, 24, 148, g);
                        layout = loadFrames(1);
                        drawFrame(images[12], layout, 3, 86, 153, g);
                        drawFrame(images[12], layout, 4, 86, 168, g);
                        drawFrame(images[12], layout, 5, 86, 183, g);
                        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        for (int i = 0; i < 3; i++) {
                            int statValue = stats[i] + bonusTable[bestScore][i] + colBonuses[colIndex][i];
                            g.drawString(":" + String.valueOf(statValue), 116, 151 + 15 * i, Graphics.TOP | Graphics.LEFT);
                        }
                        g.drawString("普通演员", 70, 90, Graphics.TOP | Graphics.LEFT);
                        layout = loadFrames(15);
                        drawFrame(images[32], layout, 0, 55, 12, g);
                        drawFrame(images[32], layout, 2, 28, 50, g);
                        drawFrame(images[32], layout, 1, 28, 90, g);
                        drawFrame(images[32], layout, 3, 28, 115, g);
                        for (int i = 0; i < 2; i++) {
                            drawFrame(images[32], layout, 4, 90 + i * 12, 115, g);
                        }
                        break;
                    case 5:
                        g.setColor(0);
                        g.drawString("无", 70, 50, Graphics.TOP | Graphics.LEFT);
                        layout = loadFrames(13);
                        drawFrame(images[21], layout, 0, 24, 148, g);
                        layout = loadFrames(1);
                        drawFrame(images[12], layout, 3, 86, 153, g);
                        drawFrame(images[12], layout, 4, 86, 168, g);
                        drawFrame(images[12], layout, 5, 86, 183, g);
                        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        for (int i = 0; i < 3; i++) {
                            int statValue = stats[i] + bonusTable[bestScore][i] + colBonuses[colIndex][i];
                            g.drawString(":" + String.valueOf(statValue), 116, 151 + 15 * i, Graphics.TOP | Graphics.LEFT);
                        }
                        g.drawString("街头乞丐", 70, 90, Graphics.TOP | Graphics.LEFT);
                        layout = loadFrames(15);
                        drawFrame(images[32], layout, 0, 55, 12, g);
                        drawFrame(images[32], layout, 2, 28, 50, g);
                        drawFrame(images[32], layout, 1, 28, 90, g);
                        drawFrame(images[32], layout, 3, 28, 115, g);
                        drawFrame(images[32], layout, 4, 90, 115, g);
                        break;
                    default:
                        break;
                }
                g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                break;
            default:
                break;
        }
    }

    // Stripe/grid transition; once the screen is covered, switches to the next state.
    private void paintWipe(byte next, Graphics g) {
        // At 0 the wipe does nothing but re-arm animating. It only runs once delay has been
        // made positive.
        if (delay > 0) {
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.setColor(0);
            // dayCount picks the pattern: 1 is horizontal bands, 0 is vertical bars, 2 is a grid
            // of growing squares. Loop counts exceed the screen; the extra rectangles fall outside
            // the clip.
            switch (dayCount) {
                case 1:
                    for (int i = 0; i < 42; i++) {
                        g.fillRect(0, i * 5 * 4, SCREEN_WIDTH, delay * 2);
                    }
                    break;
                case 0:
                    for (int i = 0; i < 36; i++) {
                        g.fillRect(i * 5 * 4, 0, delay * 2, SCREEN_HEIGHT);
                    }
                    break;
                case 2:
                    for (int i = 0; i < 42; i++) {
                        for (int j = 0; j < 36; j++) {
                            g.fillRect(j * 5 * 4, i * 5 * 4, delay * 2, delay * 2);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Reaching 10 clears animating. From the next frame on, delay counts back down by 2
            // to 0, uncovering the new screen.
            if (delay < 10) {
                if (animating) {
                    delay += 2;
                }
            } else {
                animating = false;
            }
            if (!animating) {
                delay -= 2;
            }
            // This check sees the state before the switch. Leaving state 6 resumes at
            // defaultStage; leaving any other state restarts the dialog at page 1.
            if (delay >= 10) {
                if (state != 6) {
                    currentPage = 1;
                } else {
                    currentPage = defaultStage;
                }
                state = next;
            }
        } else {
            animating = true;
        }
    }

    /**
     * Event scene. eventState places the sprite and picks the place label in the top-right box.
     * The box spans x 131 to 176, flush with the right edge.
     */
    private void paintEnding(Graphics g) {
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.drawImage(images[18], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xfff79a);
        g.fillRoundRect(131, 0, 45, 20, 10, 10);
        g.setColor(0xa08129);
        g.drawRoundRect(131, 0, 45, 20, 10, 10);
        g.drawRoundRect(133, 2, 41, 16, 10, 10);
        switch (eventState) {
            case 0:
                animData2.setPosition(130, 140);
                layout = loadFrames(1);
                drawFrame(images[12], layout, 55, 136, 5, g);
                break;
            case 1:
                animData2.setPosition(40, 60);
                layout = loadFrames(1);
                drawFrame(images[12], layout, 57, 136, 5, g);
                break;
            case 2:
                animData2.setPosition(30, 200);
                layout = loadFrames(1);
                drawFrame(images[12], layout, 60, 136, 5, g);
                break;
            case 3:
                animData2.setPosition(120, 60);
                layout = loadFrames(1);
                drawFrame(images[12], layout, 56, 136, 5, g);
                break;
            case 4:
                animData2.setPosition(20, 140);
                layout = loadFrames(1);
                drawFrame(images[12], layout, 59, 136, 5, g);
                break;
            case 5:
                animData2.setPosition(80, 90);
                layout = loadFrames(1);
                drawFrame(images[12], layout, 58, 136, 5, g);
                break;
            default:
                break;
        }
        animData2.play(0, true);
        animData2.paint(g, 0, 0);
        // By Java precedence this is (choiceMade and kind 1 or 2) or kind 4. Kind 4 shows its
        // panel whether or not choiceMade is set.
        if ((choiceMade && choiceKind != 0 && choiceKind < 3 || choiceKind == 4)) {
            // Repaints the backdrop and panel over the sprite just drawn, so the sprite is hidden
            // while the card is up.
            if (cardAlive) {
                g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.drawImage(images[18], 0, 0, Graphics.TOP | Graphics.LEFT);
                tileImage(images[2], 0, 130, 176, 78, g);
                layout = loadFrames(6);
                drawFrame(images[1], layout, 6, 0, SCREEN_HEIGHT - layout[6][3], g);
                drawFrame(images[1], layout, 7, SCREEN_WIDTH - layout[7][2], SCREEN_HEIGHT - layout[7][3], g);
                drawFrame(images[1], layout, 0, 0, 130, g);
                drawFrame(images[1], layout, 1, SCREEN_WIDTH - layout[7][2], 130, g);
                g.setColor(0xa18328);
                g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.drawLine(layout[0][2], 132, SCREEN_WIDTH - layout[1][2], 132);
                g.drawLine(layout[0][2], 206, SCREEN_WIDTH - layout[1][2], 206);
                g.setColor(0);
            }
            // Kind 4 always repaints the full backdrop and ends the visit with a fixed message,
            // independent of cardAlive.
            if (choiceKind == 4) {
                g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.drawImage(images[18], 0, 0, Graphics.TOP | Graphics.LEFT);
                tileImage(images[2], 0, 130, 176, 78, g);
                layout = loadFrames(6);
                drawFrame(images[1], layout, 6, 0, SCREEN_HEIGHT - layout[6][3], g);
                drawFrame(images[1], layout, 7, SCREEN_WIDTH - layout[7][2], SCREEN_HEIGHT - layout[7][3], g);
                drawFrame(images[1], layout, 0, 0, 130, g);
                drawFrame(images[1], layout, 1, SCREEN_WIDTH - layout[7][2], 130, g);
                g.setColor(0xa18328);
                g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.drawLine(layout[0][2], 132, SCREEN_WIDTH - layout[1][2], 132);
                g.drawLine(layout[0][2], 206, SCREEN_WIDTH - layout[1][2], 206);
                g.setColor(0);
                g.drawString("时间已经很晚", 60, 135, Graphics.TOP | Graphics.LEFT);
                g.drawString("我该回去了", 60, 135 + lineSpacing, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                layout = loadFrames(13);
                drawFrame(images[21], layout, 0, 24, 148, g);
                g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            } else {
                // Unlocked: the fixed no-event message, shown only while cardAlive. Locked: the
                // event's dialog pages with the speaker portrait.
                if (!choiceLocked) {
                    if (cardAlive) {
                        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        layout = loadFrames(13);
                        drawFrame(images[21], layout, 0, 24, 148, g);
                        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        g.drawString("什么事件也没", 60, 135, Graphics.TOP | Graphics.LEFT);
                        g.drawString("有发生", 60, 135 + lineSpacing, Graphics.TOP | Graphics.LEFT);

                    }
                } else {
                    dialog.drawPage(g, currentPage, 23, 135, 1);
                    g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                    layout = loadFrames(13);
                    // Portraits 0 and 1 sit on the left (x 24) and 2 and 3 on the right (x 131).
                    // Any other currentStage draws no portrait.
                    switch (currentStage) {
                        case 0:
                        case 1:
                            drawFrame(images[21], layout, currentStage, 24, 74, g);
                            break;
                        case 2:
                        case 3:
                            drawFrame(images[21], layout, currentStage, 131, 74, g);
                            break;
                        default:
                            break;
                    }
                    g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                    // On the last page of events with endX 3 or 6, two answer boxes are drawn at y
                    // 70 and 100.
                    if (currentPage == finalStage) {
                        if (endX == 3 || endX == 6) {
                            g.setColor(0xfff79a);
                            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                            g.fillRoundRect(15, 70, 146, 20, 10, 10);
                            g.fillRoundRect(15, 100, 146, 20, 10, 10);
                            g.setColor(0xa08129);
                            g.drawRoundRect(15, 70, 146, 20, 10, 10);
                            g.drawRoundRect(17, 72, 142, 20, 10, 10);
                            g.drawRoundRect(15, 100, 146, 20, 10, 10);
                            g.drawRoundRect(17, 102, 142, 20, 10, 10);
                            g.setColor(0);

                            // Two scrolling answer labels; the cursor marks the selected one.
                            switch (endX + 1) {
                                case 4:
                                    if (soundOn) {
                                        // The selected label scrolls left 3 px per frame and wraps
                                        // to x 140 once it has fully left the box. The limit is 20
                                        // minus the label's character count times charWidth. For
                                        // the five-character label with charWidth 12, it wraps
                                        // below x = -40.
                                        if (eventCounter < 20 - 5 * charWidth) {
                                            eventCounter = 140;
                                        } else {
                                            eventCounter -= 3;
                                        }
                                        // The unselected label is parked at the box's left edge, x
                                        // 20, so it restarts from there when selected again.
                                        labelBX = 20;
                                        g.drawImage(images[9], animFrame + 12, 74, Graphics.TOP | Graphics.LEFT);
                                        // choiceB records 1 for the upper answer or 2 for the
                                        // lower one. It is rewritten on every paint, so it always
                                        // matches the cursor on screen.
                                        choiceB = 1;
                                    } else {
                                        if (labelBX < 20 - 2 * charWidth) {
                                            labelBX = 140;
                                        } else {
                                            labelBX -= 3;
                                        }
                                        eventCounter = 20;
                                        g.drawImage(images[9], animFrame + 12, 104, Graphics.TOP | Graphics.LEFT);
                                        choiceB = 2;
                                    }
                                    // Each label is clipped to its own box, 130 x 15 from x 20, so
                                    // scrolled text never spills over the frame.
                                    g.setClip(20, 74, 130, 15);
                                    g.drawString("打开录音机", eventCounter, 74, Graphics.TOP | Graphics.LEFT);
                                    g.setClip(20, 104, 130, 15);
                                    g.drawString("离开", labelBX, 104, Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 7:
                                    if (soundOn) {
                                        if (eventCounter < 20 - 2 * charWidth) {
                                            eventCounter = 140;
                                        } else {
                                            eventCounter -= 3;
                                        }
                                        labelBX = 20;
                                        g.drawImage(images[9], animFrame + 12, 74, Graphics.TOP | Graphics.LEFT);
                                        // This pair records its answer in choiceA rather than
                                        // choiceB.
                                        choiceA = 1;
                                    } else {
                                        if (labelBX < 20 - 3 * charWidth) {
                                            labelBX = 140;
                                        } else {
                                            labelBX -= 3;
                                        }
                                        eventCounter = 20;
                                        g.drawImage(images[9], animFrame + 12, 104, Graphics.TOP | Graphics.LEFT);
                                        choiceA = 2;
                                    }
                                    g.setClip(20, 74, 130, 15);
                                    g.drawString("好啊", eventCounter, 74, Graphics.TOP | Graphics.LEFT);
                                    g.setClip(20, 104, 130, 15);
                                    g.drawString("没兴趣", labelBX, 104, Graphics.TOP | Graphics.LEFT);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    // Frees the other scene images and loads the one for the given scene.
    private void releaseImages(int tier) {
        // A tier outside 0 to 5 frees and loads nothing, yet actionTier is still set to it.
        switch (tier) {
            case 0:
                images[17] = null;
                images[22] = null;
                images[25] = null;
                images[30] = null;
                images[31] = null;
                loadImage(5);
                break;
            case 1:
                images[5] = null;
                images[22] = null;
                images[25] = null;
                images[30] = null;
                images[31] = null;
                loadImage(17);
                break;
            case 2:
                images[5] = null;
                images[17] = null;
                images[25] = null;
                images[30] = null;
                images[31] = null;
                loadImage(22);
                break;
            case 3:
                images[5] = null;
                images[17] = null;
                images[22] = null;
                images[30] = null;
                images[31] = null;
                loadImage(25);
                break;
            case 4:
                images[5] = null;
                images[17] = null;
                images[22] = null;
                images[25] = null;
                images[31] = null;
                loadImage(30);
                break;
            case 5:
                images[5] = null;
                images[17] = null;
                images[22] = null;
                images[30] = null;
                images[25] = null;
                loadImage(31);
                break;
            default:
                break;
        }
        actionTier = (byte) tier;
    }

    /**
     * Draw order matters. The sprite goes over the backdrop, the panel from y 130 covers the
     * sprite's lower part, and the black dialog text goes last so nothing paints over it.
     */
    private void paintBase(Graphics g) {
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.drawImage(images[18], 0, 0, Graphics.TOP | Graphics.LEFT);
        animData2.play(0, true);
        animData2.paint(g, 0, 0);
        tileImage(images[2], 0, 130, 176, 78, g);
        layout = loadFrames(6);
        drawFrame(images[1], layout, 6, 0, SCREEN_HEIGHT - layout[6][3], g);
        drawFrame(images[1], layout, 7, SCREEN_WIDTH - layout[7][2], SCREEN_HEIGHT - layout[7][3], g);
        drawFrame(images[1], layout, 0, 0, 130, g);
        drawFrame(images[1], layout, 1, SCREEN_WIDTH - layout[7][2], 130, g);
        g.setColor(0xa18328);
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.drawLine(layout[0][2], 132, SCREEN_WIDTH - layout[1][2], 132);
        g.drawLine(layout[0][2], 206, SCREEN_WIDTH - layout[1][2], 206);
        layout = loadFrames(13);
        switch (currentStage) {
            case 0:
            case 1:
                drawFrame(images[21], layout, currentStage, 24, 74, g);
                break;
            case 2:
            case 3:
                drawFrame(images[21], layout, currentStage, 131, 74, g);
                break;
            default:
                break;
        }
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(0);
        dialog.drawPage(g, currentPage, 23, 135, 1);
    }

	/**
	 * Runs once per paint and also moves the game forward: the transition counter, the six-slot
	 * card sequence, stat changes and message timers all advance here. A frame that is not painted
	 * does not advance them.
	 */
	private void renderScreen(Graphics g) {
		this.eventState = 0;
		this.choiceValid = true;
		this.canSucceed = true;
		if (this.chapter > 10) {
			// Values above 10 pack a finished chapter index. For example, 39 becomes 40 / 10 - 2 =
			// 2, which marks doneFlags[2] and loads text section "4" (chapter + 2).
			this.chapter = (this.chapter + 1) / 10 - 2;
			this.doneFlags[this.chapter] = true;
			this.dialog.load("/word.txt", 5, Integer.toString(this.chapter + 2), font, 1, 130, 78);
		}
		// A level trigger starts chapter i's dialog only when level equals tileFlags[i], slot
		// 0 has no card, and the chapter is not yet marked done.
		for (int i = 0; i < this.tileFlags.length; i++) {
			if (this.level != this.tileFlags[i] || this.cardIds[0] != -1 || this.doneFlags[i] != false)
				continue;
			this.chapter = i;
			this.dialog.load("/word.txt", 5, Integer.toString(this.chapter + 2), font, 1, 130, 78);
			this.mode = (byte) 3;
			// Starts the animation only when no delay is pending, so an animation already running
			// is not restarted.
			if (this.delay <= 0) {
				this.animating = true;
				this.delay = 1;
				this.dayCount = 1;
			}
		}
		// backgroundId is a transition counter that moves in steps of 5. It rests at 12. Setting
		// it to 13 makes it rise (13, 18, … 98), and once it reaches 97 or more, canInput turns
		// false and it falls back to 13, then snaps to 12. That is 17 frames each way.
		if (this.backgroundId > 12)
			if (this.canInput == true)
				if (this.backgroundId < 97)
					this.backgroundId += 5;
				else
					this.canInput = false;
			else if (this.backgroundId > 17) {
				// Each card group releases a different image set while the counter is falling in
				// the card screen.
				if (this.screenMode == 8) {
					if (this.cardIds[this.actionStep] < 6)
						releaseImages(2);
					else if (this.cardIds[this.actionStep] == 7 || this.cardIds[this.actionStep] == 13)
						releaseImages(1);
					else if (this.cardIds[this.actionStep] == 9 || this.cardIds[this.actionStep] == 11 || this.cardIds[this.actionStep] == 12
						|| this.cardIds[this.actionStep] == 14)
						releaseImages(3);
					else if (this.cardIds[this.actionStep] == 8)
						releaseImages(4);
					else if (this.cardIds[this.actionStep] == 6 || this.cardIds[this.actionStep] == 10)
						releaseImages(5);
					else
						releaseImages(0);
					this.actionDone = true;

					// At the peak, if money cannot cover the card's cost (element 8 is the money
					// change, negative for a cost), adding back 5 cancels the decrement below, so
					// the counter holds at the peak. Rest (16) and card 17 skip this check.
					if ((this.backgroundId >= 97) && (this.cardIds[this.actionStep] != 16) && (this.cardIds[this.actionStep] != 17))
						if (this.stats[4] < -this.mapLayers[this.cardIds[this.actionStep]][(this.attributes[this.cardIds[this.actionStep]] / 8)][8]) {
							this.canSucceed = false;
							this.backgroundId += 5;
						}
				}
				this.backgroundId -= 5;
			} else {
				this.backgroundId = 12;
			}
		else {
			this.canInput = true;
			this.backgroundId = 12;
		}

		// Prompt for illness (screen 10) when the current slot is empty, stamina (stats[3]) is 30
		// or less, and actionRank reaches (30 - paddingY) * 3. With paddingY 0, actionRank must be
		// 90 or more.
		if (this.cardIds[this.actionStep] == -1) {
			if ((this.stats[3] <= 30) && (this.actionRank >= (30 - this.paddingY) * 3)) {
				this.screenMode = 10;
			}
		}

		this.choiceKind = 0;

		g.setClip(0, 0, 176, 208);
		// 顶部背景图
		tileImage(images[2], 0, 0, 176, 22, g);
		tileImage(images[2], 0, 130, 176, 78, g);
		// 显示边框
		layout = loadFrames(4);
		drawFrame(images[6], layout, 0, 0, 0, g);
		drawFrame(images[6], layout, 1, 176 - layout[1][2], 0, g);
		g.setColor(0xa18328);
		g.setClip(0, 0, 176, 208);
		g.drawLine(layout[0][2] - 1, 1, 176 - layout[1][2], 1);
		g.drawLine(layout[1][2] - 1, layout[1][3] - 2, 176 - layout[1][2], layout[1][3] - 2);

		layout = loadFrames(6);
		drawFrame(images[1], layout, 6, 0, 208 - layout[6][3], g);
		drawFrame(images[1], layout, 7, 176 - layout[7][2], 208 - layout[7][3], g);

		drawFrame(images[1], layout, 0, 0, 130, g);
		drawFrame(images[1], layout, 1, 176 - layout[7][2], 130, g);

		g.setColor(0xa18328);
		g.setClip(0, 0, 176, 208);
		g.drawLine(layout[0][2], 132, 176 - layout[1][2], 132);
		g.drawLine(layout[0][2], 206, 176 - layout[1][2], 206);

		int stage;
		switch (this.screenMode) {

		case 3:
		case 0:
			drawCharacter(g);
			this.animData2.visible = true;
			// Animation id is offset by 6 from activeItem. For example, activeItem 2 plays clip 8.
			this.animData2.animId = (this.activeItem - 0 + 6);
			this.animData2.play(this.activeItem - 0 + 6, true);
			this.animData2.setPosition(50, 115);
			this.animData2.paint(g, 0, 0);

			drawBackground(g);
			break;
		case 1:
			drawWardrobe(g);
			break;
		case 6:
			drawWardrobe(g);
			break;
		case 8:
			drawCharacter(g);
			g.setColor(0xFD306E);
			g.setClip(0, 0, 176, 208);
			if (this.actionDone) {
				canAct = false;
				// Card 17 clears cardAlive and queues mode 5 instead of showing a card
				// result.
				if (this.cardIds[this.actionStep] == 17) {
					this.cardAlive = false;
					this.mode = (byte) 5;
					if (this.delay <= 0) {
						this.animating = true;
						this.delay = 1;
						this.dayCount = 1;
					}
				} else {
					// not enough stamina: the event turns into a rest
					if ((this.cardIds[this.actionStep] != 16)
						&& (this.stats[3] < -this.mapLayers[this.cardIds[this.actionStep]][(this.attributes[this.cardIds[this.actionStep]] / 8)][7])) {
						// Element 7 is the failure-case change to stats[3]. If stamina is below
						// that cost, the slot is rewritten as rest (16) and choiceValid false
						// selects the "no stamina, rest instead" text.
						this.cardIds[this.actionStep] = 16;
						this.choiceValid = false;
					}
					if (this.cardIds[this.actionStep] < 6) {
						// skip events that cost more money than is left
						while (this.stats[4] < -this.mapLayers[this.cardIds[this.actionStep]][(this.attributes[this.cardIds[this.actionStep]] / 8)][8]) {
							// Stops at slot 5 so actionStep never passes the last of the six
							// slots. canSucceed false then shows the "cancelled for lack of money"
							// text.
							if (this.actionStep >= 5) {
								this.canSucceed = false;
								break;
							}
							this.actionStep++;
							this.canSucceed = false;
						}
						this.animData2.visible = true;
						switch (this.cardIds[this.actionStep]) {
						case 1:
							// play is called only on frames where animFrame is 0, so the clip is
							// not restarted on every paint. animFrame also offsets the cursor and
							// result images.
							if (this.animFrame == 0) {
								this.animData2.play(12, true);
							}
							this.animData2.setPosition(40, 120);
							break;
						case 2:
							if (this.animFrame == 0) {
								this.animData2.play(2, true);
							}
							this.animData2.setPosition(40, 120);
							break;
						case 4:
							if (this.animFrame == 0) {
								this.animData2.play(1, true);
							}
							this.animData2.setPosition(40, 120);
							break;
						case 5:
							if (this.animFrame == 0) {
								this.animData2.play(11, true);
							}
							this.animData2.setPosition(40, 120);
							break;
						default:
							if (this.animFrame == 0) {
								this.animData2.play(0, true);
							}
							this.animData2.setPosition(40, 120);
							break;
						}
					} else {
						this.animData2.visible = true;
						switch (this.cardIds[this.actionStep]) {
						case 7:
							if (this.animFrame == 0) {
								this.animData2.play(1, true);
							}
							this.animData2.setPosition(40, 120);
							break;
						case 8:
							if (this.animFrame == 0) {
								this.animData2.play(2, true);
							}
							this.animData2.setPosition(40, 120);
							break;
						case 10:
							if (this.animFrame == 0) {
								this.animData2.play(12, true);
							}
							this.animData2.setPosition(40, 120);
							break;
						case 11:
							if (this.animFrame == 0) {
								this.animData2.play(1, true);
							}
							this.animData2.setPosition(40, 120);
							break;
						case 12:
							if (this.animFrame == 0) {
								this.animData2.play(0, true);
							}
							this.animData2.setPosition(40, 120);
							break;
						case 13:
							if (this.animFrame == 0) {
								this.animData2.play(11, true);
							}
							this.animData2.setPosition(40, 120);
							break;
						case 14:
							if (this.animFrame == 0) {
								this.animData2.play(12, true);
							}
							this.animData2.setPosition(40, 120);
							break;
						case 16:
							if (this.animFrame == 0) {
								this.animData2.play(4, true);
							}
							this.animData2.setPosition(20, 96);
							break;
						default:
							if (this.animFrame == 0) {
								this.animData2.play(3, true);
							}
							this.animData2.setPosition(40, 120);
							break;
						}
					}
					this.animData2.paint(g, 0, 0);
					g.setClip(0, 0, 176, 208);
					// The card message stays up for 51 frames (0 to 50). Clearing actionDone then
					// hands over to the result branch below.
					if (this.actionTotal <= 50) {
						if ((this.cardIds[this.actionStep] != 16) && (this.cardIds[this.actionStep] != 17)) {
							if (this.canSucceed) {
								g.drawString(this.trainingNames[this.cardIds[this.actionStep]] + "中..", 60, 147,
									Graphics.TOP | Graphics.LEFT);
								g.drawString(this.questionTexts[this.cardIds[this.actionStep]], 60, 147 + this.lineSpacing,
									Graphics.TOP | Graphics.LEFT);
								g.drawString(this.answerWords[this.cardIds[this.actionStep]], 60, 147 + 2 * this.lineSpacing,
									Graphics.TOP | Graphics.LEFT);
							} else {
								g.drawString("剩余事件因金", 60, 147, Graphics.TOP | Graphics.LEFT);
								g.drawString("钱不够而取消", 60, 160, Graphics.TOP | Graphics.LEFT);
							}
						} else if (this.choiceValid) {
							g.drawString("正在休息", 60, 147, Graphics.TOP | Graphics.LEFT);
						} else {
							g.drawString("无体力转休息", 60, 147, Graphics.TOP | Graphics.LEFT);
						}
						this.actionTotal++;
					} else {
						this.actionTotal = 0;
						this.actionDone = false;
					}
				}
			} else if (!canAct) {
				if (this.cardIds[this.actionStep] == 16) {
					// Result text stays up for 101 frames. After that the transition is started,
					// and the result is applied only once the counter reaches its peak (97 or
					// more).
					if (this.actionRemaining <= 100) {
						g.drawString("休息完了", 60, 147, Graphics.TOP | Graphics.LEFT);
						g.drawString("恢复了体力", 60, 173, Graphics.TOP | Graphics.LEFT);
						this.actionRemaining++;
					} else {
						if (this.backgroundId < 13) {
							this.backgroundId = 13;
						}
						if (this.backgroundId >= 97) {
							this.actionDone = true;
							this.actionRemaining = 0;
							// Rest adds 10 stamina capped at 100. For example, 85 becomes 95, and
							// 95 becomes 100, not 105.
							if (this.stats[3] < 90) {
								this.stats[3] += 10;
							} else {
								this.stats[3] = 100;
							}
							this.actionFlags[3] = 2;
							// Slots run 0 to 5. After slot 5 the round ends instead of advancing.
							if (this.actionStep < 5) {
								this.actionStep++;
							} else {
								nextRound();
							}
						}
					}
				}
				if ((this.cardIds[this.actionStep] < 15) && (this.cardIds[this.actionStep] != -1)) {
					if (this.canSucceed) {
						// Java's % keeps the sign of the dividend, so actionMark lies in -99..99.
						// With chanceBase 20 and stamina 50, any roll of 70 or less succeeds.
						if (this.actionMark <= this.chanceBase + this.stats[3]) {
							if (this.actionRemaining <= 100) {
								g.drawImage(images[28], 35, this.animFrame + 60, Graphics.TOP | Graphics.LEFT);
								this.animData2.paint(g, 0, 0);
								g.setClip(0, 0, 176, 208);
								g.drawString(this.trainingNames[this.cardIds[this.actionStep]] + "成功", 60, 147,
									Graphics.TOP | Graphics.LEFT);
								// On success, the shown changes are elements 0, 2 and 4 (the
								// success changes to stats 0 to 2). On failure they are elements
								// 1, 3 and 5.
								g.drawString("才艺:"
									+ this.mapLayers[this.cardIds[this.actionStep]][(this.attributes[this.cardIds[this.actionStep]] / 8)][0]
									+ "气质:"
									+ this.mapLayers[this.cardIds[this.actionStep]][(this.attributes[this.cardIds[this.actionStep]] / 8)][2],
									60, 147 + this.lineSpacing, Graphics.TOP | Graphics.LEFT);
								g.drawString("感受:"
									+ this.mapLayers[this.cardIds[this.actionStep]][(this.attributes[this.cardIds[this.actionStep]] / 8)][4],
									60, 147 + 2 * this.lineSpacing, Graphics.TOP | Graphics.LEFT);
								this.actionRemaining++;
							} else {
								if (this.backgroundId < 13) {
									this.backgroundId = 13;
								}
								if (this.backgroundId >= 97) {
									this.actionDone = true;
									this.actionRemaining = 0;
									for (int i = 0; i < 4; i++) {
										// A stat is set to 0 when the change would bring it to 0
										// or below. In that case actionFlags[i] keeps its old
										// value.
										if (this.stats[i] + this.mapLayers[this.cardIds[this.actionStep]][(this.attributes[this.cardIds[this.actionStep]] / 8)][2 * i] > 0) {
											this.stats[i] += this.mapLayers[this.cardIds[this.actionStep]][(this.attributes[this.cardIds[this.actionStep]] / 8)][2 * i];
											if (this.mapLayers[this.cardIds[this.actionStep]][(this.attributes[this.cardIds[this.actionStep]] / 8)][2 * i] > 0) {
												// actionFlags records the direction of each stat
												// change for drawNumber: 2 means up, 1 means down, 0
												// means unchanged.
												this.actionFlags[i] = 2;
											} else if (this.mapLayers[this.cardIds[this.actionStep]][(this.attributes[this.cardIds[this.actionStep]] / 8)][2 * i] < 0) {
												this.actionFlags[i] = 1;
											} else {
												this.actionFlags[i] = 0;
											}
										} else {
											this.stats[i] = 0;
										}
									}
									if (this.stats[4] + this.mapLayers[this.cardIds[this.actionStep]][(this.attributes[this.cardIds[this.actionStep]] / 8)][8] > 0) {
										this.stats[4] += this.mapLayers[this.cardIds[this.actionStep]][(this.attributes[this.cardIds[this.actionStep]] / 8)][8];
									} else {
										this.stats[4] = 0;
									}
									// attributes is capped at 16, so the row index attributes / 8
									// stays within 0..2. For example, 15 gives row 1 and 16 gives
									// row 2.
									if (this.attributes[this.cardIds[this.actionStep]] < 16) {
										this.attributes[this.cardIds[this.actionStep]]++;
									}
									if (this.actionStep < 5) {
										// A new roll is drawn only when another slot follows. The
										// round-ending branch leaves actionMark unchanged.
										this.actionMark = this.random.nextInt() % 100;
										this.actionStep++;
									} else {
										nextRound();
									}
								}
							}
						} else if (this.actionRemaining <= 100) {
							g.drawImage(images[29], 35, this.animFrame + 60, Graphics.TOP | Graphics.LEFT);
							this.animData2.paint(g, 0, 0);
							g.setClip(0, 0, 176, 208);
							g.drawString(this.trainingNames[this.cardIds[this.actionStep]] + "失败", 60, 147,
								Graphics.TOP | Graphics.LEFT);
							g.drawString("才艺:"
								+ this.mapLayers[this.cardIds[this.actionStep]][(this.attributes[this.cardIds[this.actionStep]] / 8)][1]
								+ "气质:"
								+ this.mapLayers[this.cardIds[this.actionStep]][(this.attributes[this.cardIds[this.actionStep]] / 8)][3],
								60, 147 + this.lineSpacing, Graphics.TOP | Graphics.LEFT);
							g.drawString("感受:"
								+ this.mapLayers[this.cardIds[this.actionStep]][(this.attributes[this.cardIds[this.actionStep]] / 8)][5],
								60, 147 + 2 * this.lineSpacing, Graphics.TOP | Graphics.LEFT);
							this.actionRemaining++;
						} else {
							if (this.backgroundId < 13) {
								this.backgroundId = 13;
							}
							if (this.backgroundId >= 97) {
								this.actionDone = true;
								this.actionRemaining = 0;
								for (int i = 0; i < 4; i++) {
									if (this.stats[i] + this.mapLayers[this.cardIds[this.actionStep]][(this.attributes[this.cardIds[this.actionStep]] / 8)][2 * i + 1] > 0) {
										this.stats[i] += this.mapLayers[this.cardIds[this.actionStep]][(this.attributes[this.cardIds[this.actionStep]] / 8)][2 * i + 1];
										if (this.mapLayers[this.cardIds[this.actionStep]][(this.attributes[this.cardIds[this.actionStep]] / 8)][2 * i + 1] > 0) {
											this.actionFlags[i] = 2;
										} else if (this.mapLayers[this.cardIds[this.actionStep]][(this.attributes[this.cardIds[this.actionStep]] / 8)][2 * i + 1] < 0) {
											this.actionFlags[i] = 1;
										} else {
											this.actionFlags[i] = 0;
										}
									} else {
										this.stats[i] = 0;
									}
								}
								if (this.stats[4] + this.mapLayers[this.cardIds[this.actionStep]][(this.attributes[this.cardIds[this.actionStep]] / 8)][8] > 0) {
									this.stats[4] += this.mapLayers[this.cardIds[this.actionStep]][(this.attributes[this.cardIds[this.actionStep]] / 8)][8];
								} else {
									this.stats[4] = 0;
								}
								if (this.actionStep < 5) {
									this.actionMark = this.random.nextInt() % 100;
									this.actionStep++;
								} else {
									nextRound();
								}
							}
						}
					} else if (this.actionStep < 5) {
						this.actionStep++;
					} else {
						nextRound();
					}
				}
			}
			drawBackground(g);
			break;
		case 2:
			drawMenuFrame(g);

			g.setColor(0xFD306E);
			g.setClip(0, 0, 176, 208);

			this.actionBonus = 0;
			// Fills actionCounts 0..9. After the loop actionGain is 11, so slot 10 gets id 11 as the
			// closing entry.
			for (int i = 0; i < 10; i++) {
				this.actionCounts[this.actionBonus] = i;
				this.actionBonus++;
				this.actionGain = (this.actionBonus + 1);
			}
			this.actionCounts[(this.actionGain - 1)] = 11;

			drawItemDetail(g);
			break;

		case 4:
			drawWardrobe(g);

			g.setColor(0xFD306E);
			g.setClip(0, 0, 176, 208);

			// The first three entries are always ids 0 to 2. Unlocked ids 3 to 5 are packed from
			// slot 3, and id 15 ends the list. For example, with two unlocked, slots 3 and 4 are
			// filled, actionIndex is 6, and slot 5 holds 15.
			for (int i = 0; i < 3; i++) {
				this.actionIds[i] = i;
			}
			this.actionBonus = 0;

			for (int i = 0; i < 3; i++) {
				if (this.unlockedFlags[i]) {
					this.actionIds[(this.actionBonus + 3)] = (i + 3);
					this.actionBonus++;
				}
				this.actionIndex = (this.actionBonus + 4);
			}

			this.actionIds[(this.actionIndex - 1)] = 15;

			drawItemList(g);
			break;

		case 5:
			drawWardrobe(g);

			g.setColor(0xFD306E);
			g.setClip(0, 0, 176, 208);

			// Same packing for the second list: base ids 6 to 8, and unlockedFlags 3..8 map to ids
			// 9 to 14.
			for (int i = 0; i < 3; i++)
				this.actionIds[i] = (6 + i);
			this.actionBonus = 0;

			for (int i = 0; i < 6; i++) {
				if (this.unlockedFlags[(i + 3)]) {
					this.actionIds[(this.actionBonus + 3)] = (i + 9);
					this.actionBonus++;
				}
				this.actionIndex = (this.actionBonus + 4);
			}
			this.actionIds[(this.actionIndex - 1)] = 15;

			drawItemList(g);
			break;
		default:
			break;
		}

		layout = loadFrames(1);
		drawFrame(images[12], layout, 13, 65, 5, g);
		drawFrame(images[12], layout, 14 + this.dayOffset, 77, 5, g);
		drawFrame(images[12], layout, 18, 111, 5, g);

		drawFrame(images[12], layout, 6, 23, 134, g);
		drawFrame(images[12], layout, 7, 56, 134, g);
		drawFrame(images[12], layout, 8, 89, 134, g);
		drawFrame(images[12], layout, 9, 122, 134, g);

		switch (this.screenMode) {
		case 0:
			drawFrame(images[12], layout, 19, 176 - 33, 35, g);
			drawFrame(images[12], layout, 20, 176 - 33, 70, g);
			drawFrame(images[12], layout, 21, 176 - 33, 105, g);

			g.setClip(0, 0, 176, 208);
			stage = 37;
			// The cursor y steps with the selected row: 37 + 35 * affection gives 37, 72 and 107
			// for the three icons at 35, 70 and 105. The four-row screens step by 25 instead.
			stage += ((this.affection * 35));
			g.drawImage(images[9], 176 - 39 + this.animFrame, stage,
				Graphics.TOP | Graphics.LEFT);

			// bonusTotal 9 means no unlock notice. Values 0 to 2 and 6 to 8 show one notice, and
			// any other value is reset to 9.
			if (this.bonusTotal == 9)
				g.drawString("现在要做什么", 60, 147, Graphics.TOP | Graphics.LEFT);
			else {
				switch (this.bonusTotal) {
				case 0:
					g.drawString("现在可以去舞", 60, 147, Graphics.TOP | Graphics.LEFT);
					g.drawString("台训练了", 60, 130 + this.lineSpacing + 19, Graphics.TOP
						| Graphics.LEFT);
					break;
				case 1:
					g.drawString("现在可以去礼", 60, 147, Graphics.TOP | Graphics.LEFT);
					g.drawString("仪训练了", 60, 130 + this.lineSpacing + 19, Graphics.TOP
						| Graphics.LEFT);
					break;
				case 2:
					g.drawString("现在可以去表", 60, 147, Graphics.TOP | Graphics.LEFT);
					g.drawString("达训练了", 60, 130 + this.lineSpacing + 19, Graphics.TOP
						| Graphics.LEFT);
					break;
				case 6: // 舞台领舞
					g.drawString("现在可以去舞", 60, 147, Graphics.TOP | Graphics.LEFT);
					g.drawString("台领舞了", 60, 130 + this.lineSpacing + 19, Graphics.TOP
						| Graphics.LEFT);
					break;
				case 7://酒吧经理
					g.drawString("现在可以去当", 60, 147, Graphics.TOP | Graphics.LEFT);
					g.drawString("酒吧经理了", 60, 130 + this.lineSpacing + 19, Graphics.TOP
						| Graphics.LEFT);
					break;
				case 8://电影主角
					g.drawString("现在可以去当", 60, 147, Graphics.TOP | Graphics.LEFT);
					g.drawString("电影主角了", 60, 130 + this.lineSpacing + 19, Graphics.TOP
						| Graphics.LEFT);
					break;
				default:
					this.bonusTotal = 9;
				}
			}
			break;
		case 1:
			drawFrame(images[12], layout, 11, 132, 35, g);
			drawFrame(images[12], layout, 12, 132, 60, g);
			drawFrame(images[12], layout, 10, 132, 85, g);
			drawFrame(images[12], layout, 22, 132, 110, g);

			g.setClip(0, 0, 176, 208);
			stage = 37;
			stage += ((this.affection * 25));
			g.drawImage(images[9], 176 - 50 + this.animFrame, stage,
				Graphics.TOP | Graphics.LEFT);
			if (this.actionKind == 0) {
				g.drawString("安排本季活动", 60, 147, Graphics.TOP | Graphics.LEFT);
			}
			break;
		case 2:
			drawFrame(images[12], layout, 19, 176 - 33, 35, g);
			drawFrame(images[12], layout, 20, 176 - 33, 70, g);
			drawFrame(images[12], layout, 21, 176 - 33, 105, g);

			g.setClip(0, 0, 176, 208);
			g.setClip(0, 0, 176, 208);
			g.drawImage(images[9], 176 - 39, 72, Graphics.TOP | Graphics.LEFT);
			break;
		case 3:
			drawFrame(images[12], layout, 71, 176 - 33, 35, g);
			drawFrame(images[12], layout, 72, 176 - 33, 60, g);
			drawFrame(images[12], layout, 74, 176 - 33, 85, g);
			drawFrame(images[12], layout, 22, 176 - 33, 110, g);

			g.setClip(0, 0, 176, 208);
			stage = 37;
			stage += ((this.affection * 25));
			g.drawImage(images[9], 176 - 39 + this.animFrame, stage,
				Graphics.TOP | Graphics.LEFT);
			break;
		case 4:
			g.setClip(0, 0, 176, 208);
			g.setColor(0);

			if ((this.actionIds[this.affection] != 15) && (this.actionKind != 1)) {
				// The level shown is 1 + attributes / 8. For example, 0..7 shows LV1, 8..15 shows
				// LV2 and 16 shows LV3.
				g.drawString(this.trainingNames[this.actionIds[this.affection]] + "LV"
					+ (1 + this.attributes[this.actionIds[this.affection]] / 8), 60, 147,
					Graphics.TOP | Graphics.LEFT);

				// lastRolls collects, in order, the indexes (0 to 2) of stats with a positive
				// success change. Unused slots stay -1.
				int temp = 0;
				for (int p = 0; p < 3; p++) {
					lastRolls[p] = -1;
				}

				// collect the stats this entry raises
				for (int p = 0; p < 3; p++) {
					if (this.mapLayers[this.actionIds[this.affection]][(this.attributes[this.actionIds[this.affection]] / 8)][(2 * p)] > 0) {
						lastRolls[temp] = (byte) p;
						temp++;
					}
				}
				g.drawString("增加", 60, 147 + this.lineSpacing,
					Graphics.TOP | Graphics.LEFT);
				// Each raised stat name is drawn two character widths further right. For example,
				// p = 0 lands at 60 + 2 * charWidth.
				for (int p = 0; p < 3; p++) {
					if (lastRolls[p] != -1) {
						g.drawString(this.actionNames[lastRolls[p]], 60 + this.charWidth * (p + 1) * 2,
							130 + this.lineSpacing + 17, Graphics.TOP | Graphics.LEFT);
					}
				}

				// The money change is stored as a negative cost and is negated here to show a
				// positive amount.
				g.drawString(
					"减少金钱"
						+ -this.mapLayers[this.actionIds[this.affection]][(this.attributes[this.actionIds[this.affection]] / 8)][8],
					60, 147 + 2 * this.lineSpacing, Graphics.TOP | Graphics.LEFT);
			}
			break;
		case 5:
			g.setClip(0, 0, 176, 208);
			g.setColor(0);

			if ((this.actionIds[this.affection] != 15) && (this.actionKind != 1)) {
				g.drawString(this.trainingNames[this.actionIds[this.affection]] + "LV"
					+ (1 + this.attributes[this.actionIds[this.affection]] / 8), 60, 147,
					Graphics.TOP | Graphics.LEFT);

				int temp = 0;
				for (int p = 0; p < 3; p++) {
					lastRolls[p] = -1;
				}

				for (int p = 0; p < 3; p++) {
					if (this.mapLayers[this.actionIds[this.affection]][(this.attributes[this.actionIds[this.affection]] / 8)][(2 * p)] > 0) {
						lastRolls[temp] = (byte) p;
						temp++;
					}
				}

				int lowered = 0;

				for (int p = 0; p < 3; p++) {
					this.actionData[p] = -1;
				}

				for (int p = 0; p < 3; p++) {
					if (this.mapLayers[this.actionIds[this.affection]][(this.attributes[this.actionIds[this.affection]] / 8)][(2 * p)] < 0) {
						this.actionData[lowered] = (byte) p;
						lowered++;
					}
				}
				g.drawString("增加", 60, 130 + this.lineSpacing + 17, Graphics.TOP
					| Graphics.LEFT);

				for (int p = 0; p < 3; p++) {
					if (lastRolls[p] != -1) {
						g.drawString(this.actionNames[lastRolls[p]], 60 + this.charWidth * (p + 1) * 2,
							130 + this.lineSpacing + 17, Graphics.TOP | Graphics.LEFT);
					}
				}
				// Shown without negation, so a positive element 8 reads as money gained.
				g.drawString(
					"增加金钱"
						+ this.mapLayers[this.actionIds[this.affection]][(this.attributes[this.actionIds[this.affection]] / 8)][8],
					60, 130 + 2 * this.lineSpacing + 17, Graphics.TOP | Graphics.LEFT);
			}
			break;

		case 6:
			drawFrame(images[12], layout, 54, 132, 35, g);
			drawFrame(images[12], layout, 10, 132, 70, g);
			drawFrame(images[12], layout, 22, 132, 105, g);

			g.setClip(0, 0, 176, 208);
			stage = 37;
			stage += ((this.affection * 35));
			g.drawImage(images[9], 176 - 50 + this.animFrame, stage,
				Graphics.TOP | Graphics.LEFT);
			break;
		case 8:
			drawFrame(images[12], layout, 19, 176 - 33, 35, g);
			drawFrame(images[12], layout, 20, 176 - 33, 70, g);
			drawFrame(images[12], layout, 21, 176 - 33, 105, g);

			g.setClip(0, 0, 176, 208);
			stage = 37 + 35 * this.affection;
			g.drawImage(images[9], 176 - 39, stage, Graphics.TOP | Graphics.LEFT);
			break;
		case 10:
			g.setClip(0, 0, 176, 208);
			drawCharacter(g);
			drawBackground(g);

			layout = loadFrames(1);
			drawFrame(images[12], layout, 19, 176 - 33, 35, g);
			drawFrame(images[12], layout, 20, 176 - 33, 70, g);
			drawFrame(images[12], layout, 21, 176 - 33, 105, g);

			g.setClip(0, 0, 176, 208);
			stage = 37;
			stage += ((this.affection * 35));
			g.drawImage(images[9], 176 - 39, stage, Graphics.TOP | Graphics.LEFT);

			g.setClip(0, 0, 176, 208);
			g.drawString("生病了看医生", 60, 147, Graphics.TOP | Graphics.LEFT);
			g.drawString("吗?(金钱500)", 60, 147 + this.lineSpacing, Graphics.TOP | Graphics.LEFT);
			if (this.hasNextLine)
				g.drawRect(60, 147 + 2 * this.lineSpacing, this.charWidth, this.lineSpacing);
			else
				g.drawRect(110, 147 + 2 * this.lineSpacing, this.charWidth, this.lineSpacing);
			g.drawString("是", 60, 147 + 2 * this.lineSpacing, Graphics.TOP | Graphics.LEFT);
			g.drawString("否", 110, 147 + 2 * this.lineSpacing, Graphics.TOP | Graphics.LEFT);
			break;
		default:
			break;
		}

		layout = loadFrames(0);
		drawNumber(g, layout, 25, 7, 0, this.year, images[10], 1);
		// Money is clamped to 0 before drawing, so a negative value never reaches drawNumber.
		if (this.stats[4] < 0) {
			this.stats[4] = 0;
		}
		drawNumber(g, layout, 121, 7, 0, this.stats[4], images[10], 1);

		layout = loadFrames(13);
		drawFrame(images[21], layout, 0, 24, 148, g);
		g.setClip(0, 0, 176, 208);

		// The confirm prompt appears only once all six slots hold a card (slot 5 is not -1) and
		// actionKind is 1.
		if ((this.cardIds[5] != -1) && (this.actionKind == 1)) {
			g.drawString("确定了这六个", 60, 147, Graphics.TOP | Graphics.LEFT);
			g.drawString("事件了吗？", 60, 147 + this.lineSpacing, Graphics.TOP | Graphics.LEFT);

			if (this.actionActive)
				g.drawRect(60, 147 + 2 * this.lineSpacing, this.charWidth, this.lineSpacing);
			else
				g.drawRect(110, 147 + 2 * this.lineSpacing, this.charWidth, this.lineSpacing);
			g.drawString("是", 60, 147 + 2 * this.lineSpacing, Graphics.TOP | Graphics.LEFT);
			g.drawString("否", 110, 147 + 2 * this.lineSpacing, Graphics.TOP | Graphics.LEFT);
		}

		g.setColor(0);

		// status box: load/save results, or a scrolling notice when neither is set
		if (this.choiceCount > 0) {
			g.setColor(0xfff79a);
			g.setClip(0, 0, 176, 208);
			g.fillRoundRect(15, 70, 146, 20, 10, 10);
			g.setColor(0xa08129);
			g.drawRoundRect(15, 70, 146, 20, 10, 10);
			g.drawRoundRect(17, 72, 146 - 4, 20, 10, 10);

			// energy holds the load status (1 succeeded, 2 failed, 3 in progress, 4 no record) and
			// loadResult holds the save status. If both are 0, the money notice scrolls instead.
			if ((this.energy != 0) || (this.loadResult != 0)) {
				switch (this.energy) {
				case 1:
					g.drawString("读取成功", 88 - 2 * this.charWidth, 74, Graphics.TOP
						| Graphics.LEFT);
					break;
				case 2:
					g.drawString("读取失败", 88 - 2 * this.charWidth, 74, Graphics.TOP
						| Graphics.LEFT);
					break;
				case 3:
					g.drawString("读取中...", 88 - 2 * this.charWidth, 74, Graphics.TOP
						| Graphics.LEFT);
					break;
				case 4:
					g.drawString("无记录", 88 - 2 * this.charWidth, 74, Graphics.TOP
						| Graphics.LEFT);
					break;
				}

				switch (this.loadResult) {
				case 1:
					g.drawString("存档成功", 88 - 2 * this.charWidth, 74, Graphics.TOP
						| Graphics.LEFT);
					break;
				case 2:
					g.drawString("存档失败", 88 - 2 * this.charWidth, 74, Graphics.TOP
						| Graphics.LEFT);
					break;
				case 3:
					g.drawString("存档中...", 88 - 2 * this.charWidth, 74, Graphics.TOP
						| Graphics.LEFT);
					break;
				}
			} else {
				g.setColor(0);
				// The notice moves 3 pixels left per frame and restarts at x = 140 once it passes
				// 20 - 10 * charWidth. The clip keeps it inside the box.
				if (this.eventCounter < 20 - 10 * this.charWidth)
					this.eventCounter = 140;
				else
					this.eventCounter -= 3;
				g.setClip(20, 74, 130, 15);
				g.drawString("金钱不足，休息一个礼拜", this.eventCounter, 74, Graphics.TOP
					| Graphics.LEFT);
			}
			// The box stays for 50 frames. Its end clears both status codes, so the next showing
			// starts blank.
			if (this.choiceCount < 50) {
				this.choiceCount++;
			} else {
				this.choiceCount = 0;

				if (this.energy != 0)
					this.energy = 0;
				if (this.loadResult != 0) {
					this.loadResult = 0;
				}
			}
		}

		layout = loadFrames(11);
		for (int hp = 0; hp < 4; hp++) {
			if (this.stats[hp] < 0) {
				this.stats[hp] = 0;
			}
			// Stats are clamped at 0 before drawing, and each uses its actionFlags entry to pick
			// the up, down or unchanged style.
			drawNumber(g, layout, 42 + hp * 33, 135, this.actionFlags[hp], this.stats[hp],
				this.images[19], 2);
		}
	}

	private void nextRound()
	{
		actionDone = false;
		canAct = true;
		actionStep = 0;
		eventCounter = 0;
		screenMode = 0;
		// currentStage is static, so this reset is shared by every instance.
		currentStage = -1;
		releaseImages(0);
		for (int i = 0; i < 4; i++)
		{
			actionFlags[i] = 0;
		}
		// checkEvent picks this round's bonusTotal before actionActive is cleared. At most one event
		// fires per round.
		checkEvent();
		actionActive = false;
		affection = 0;
		for (int i = 0; i < 6; i++)
		{
			// -1 marks an empty wardrobe slot. drawWardrobe skips these slots.
			cardIds[i] = -1;
		}
		level++;
		// four terms per year
		year = 1992 + (level + 2) / 4;
		// Rounds map to terms with an offset of two: level 1 gives year 1992, term 3, and level 2
		// gives 1993, term 0.
		dayOffset = (level + 2) % 4;
		// The game ends on round 45 (year 2003, term 3). Every later call comes back here and
		// recomputes the ending.
		if (level > 44)
		{
			mode = 7;
			// The ending sequence starts only once, so repeated calls past the last round do not
			// reset dayCount.
			if (delay <= 0)
			{
				animating = true;
				delay = 1;
				dayCount = 1;
			}
			// choose the ending from the final scores
			if (stats[0] >= 320 && stats[1] >= 300 && stats[2] >= 300 && endingShown && flagB2)
			{
				bonusLeft = 1;
			} else if (stats[0] >= 250 && stats[1] >= 250 && stats[2] >= 250 && endingShown)
			{
				bonusLeft = 2;
			} else if (stats[0] >= 200 && stats[1] >= 200 && stats[2] >= 280)
			{
				bonusLeft = 3;
			} else if (stats[0] >= 220 && stats[2] >= 200 && endingShown)
			{
				bonusLeft = 4;
			} else
			{
				bonusLeft = 5;
			}
			dialog.load("/word.txt", 4, String.valueOf(bonusLeft), font, 1, 130, 78);
		}
	}

	// each special event is triggered at most once
	private void checkEvent()
	{
		if (!unlockedFlags[0] && attributes[12] >= 8 && attributes[0] >= 8)
		{
			bonusTotal = 0;
			unlockedFlags[0] = true;
			return;
		}
		if (!unlockedFlags[1] && attributes[13] >= 8 && attributes[1] >= 8)
		{
			bonusTotal = 1;
			unlockedFlags[1] = true;
			return;
		}
		if (!unlockedFlags[2] && attributes[14] >= 8 && attributes[2] >= 8)
		{
			bonusTotal = 2;
			unlockedFlags[2] = true;
			return;
		}
		if (!unlockedFlags[6] && attributes[9] >= 8 && attributes[0] >= 8)
		{
			bonusTotal = 6;
			unlockedFlags[6] = true;
			return;
		}
		if (!unlockedFlags[7] && attributes[1] >= 8 && attributes[7] >= 8)
		{
			bonusTotal = 7;
			unlockedFlags[7] = true;
			return;
		}
		if (!unlockedFlags[8] && level >= 12 && attributes[11] >= 8)
		{
			bonusTotal = 8;
			unlockedFlags[8] = true;
			return;
		}
		bonusTotal = 9;
	}

	private void drawBackground(Graphics g)
	{
		// layout is a static shared buffer. Each loadFrames call replaces it, so frame indices always
		// refer to the set loaded most recently.
		layout = loadFrames(5);
		drawTiledPanel(g, 0, 29, backgroundId);
		for (int i = 0; i < 8; i++)
			drawFrame(images[8], layout, 0, i * layout[0][2], 27, g);
		layout = loadFrames(2);
		drawFrame(images[7], layout, 0, 0, 23, g);
		drawFrame(images[7], layout, 1, 114, 23, g);
		drawFrame(images[7], layout, 2, 0, 115, g);
		drawFrame(images[7], layout, 3, 114, 115, g);
		g.setColor(0xA18328);
		// Restores the full 176x208 clip before plain line drawing.
		g.setClip(0, 0, 176, 208);
		g.drawLine(layout[0][2] - 1, 23, 128 - layout[2][2], 23);
		g.drawLine(layout[0][2] - 1, 25, 128 - layout[2][2], 25);
		g.drawLine(layout[0][2] - 1, 128, 128 - layout[2][2], 128);
		g.drawLine(layout[0][2] - 1, 126, 128 - layout[2][2], 126);
		g.drawLine(0, 37, 0, 116);
		g.drawLine(2, 37, 2, 116);
		g.drawLine(125, 37, 125, 116);
		g.drawLine(127, 37, 127, 116);
		g.setColor(0xFFF79A);
		g.drawLine(layout[0][2] - 1, 24, 128 - layout[2][2], 24);
		g.drawLine(layout[0][2] - 1, 127, 128 - layout[2][2], 127);
		g.drawLine(1, 37, 1, 116);
		g.drawLine(126, 37, 126, 116);
		g.setColor(0xFFF79A);
		g.fillRoundRect(128, 24, 48, 104, 14, 14);
		g.setColor(0xA08129);
		g.drawRoundRect(128, 24, 48, 104, 14, 14);
		g.drawRoundRect(130, 26, 44, 100, 14, 14);
	}

	private void drawCharacter(Graphics g)
	{
		// actionTier selects the scene image. Scene 0 also overlays each bought item 0 to 4 at its
		// own position, using the item index as the frame.
		switch (actionTier)
		{
			case 0:
				g.drawImage(images[5], 3, 23, 20);
				for (int i = 0; i < 5; i++)
				{
					if (hintFlags[i])
					{
						layout = loadFrames(12);
						switch (i)
						{
							case 0:
								drawFrame(images[26], layout, i, 42, 75, g);
								break;
							case 1:
								drawFrame(images[26], layout, i, 103, 44, g);
								break;
							case 2:
								drawFrame(images[26], layout, i, 100, 61, g);
								break;
							case 3:
								drawFrame(images[26], layout, i, 60, 85, g);
								break;
							case 4:
								drawFrame(images[26], layout, i, 25, 45, g);
								break;
						}
						
						g.setClip(0, 0, 176, 208);
					}
				}
				break;
			case 1:
				g.drawImage(images[17], 3, 23, 20);
				break;
			case 2:
				g.drawImage(images[22], 3, 23, 20);
				break;
			case 3:
				g.drawImage(images[25], 3, 23, 20);
				break;
			case 4:
				g.drawImage(images[30], 3, 23, 20);
				break;
			case 5:
				g.drawImage(images[31], 3, 23, 20);
				break;
		}
	}

	private void drawWardrobe(Graphics g)
	{
		g.setColor(0xFDE2E9);
		g.setClip(0, 0, 176, 208);
		g.fillRoundRect(0, 24, 98, 104, 14, 14);
		tileImage(images[16], 4, 27, 30, 99, g);
		layout = loadFrames(10);
		drawFrame(images[15], layout, 0, 3, 29, g);
		for (int i = 0; i < 3; i++)
		{
			g.setClip(0, 0, 176, 208);
			g.setColor(0x22B7BF);
			g.drawLine(17, 61 + i * 25, 94, 61 + i * 25);
			g.setColor(0xF9B5B5);
			g.fillRect(20, 50 + i * 25, 25, 20);
			g.fillRect(60, 50 + i * 25, 25, 20);
			drawFrame(images[15], layout, 1, 3, 50 + i * 25, g);
		}
		g.setClip(0, 0, 176, 208);
		g.setColor(0xA08229);
		g.drawRoundRect(0, 24, 98, 104, 14, 14);
		g.drawRoundRect(2, 26, 94, 100, 14, 14);
		g.setColor(0xFFF79A);
		g.drawRoundRect(1, 25, 96, 102, 14, 14);
		g.setColor(0xFFF79A);
		g.fillRoundRect(99, 24, 77, 104, 14, 14);
		g.setColor(0xA08129);
		g.drawRoundRect(99, 24, 77, 104, 14, 14);
		g.drawRoundRect(101, 26, 73, 100, 14, 14);
		for (int i = 0; i < 4; i++)
		{
			drawFrame(images[15], layout, 2, 92, 35 + i * 25, g);
		}
		g.setColor(0x000000);
		g.setClip(0, 0, 176, 208);
		// The selection box uses the same two-column grid, indexed by actionTimer.
		if (actionKind == 2)
			g.drawRect(19 + 40 * (actionTimer % 2), 49 + 25 * (actionTimer / 2),
					27, 22);
		for (int i = 0; i < 6; i++)
		{
			// Slots form a grid of two columns 40 px apart and rows 25 px apart. Slot 3 draws at
			// (65, 80). Values below 6 all use frame 0, and values with no case draw nothing.
			if (cardIds[i] != -1)
			{
				layout = loadFrames(8);
				if (cardIds[i] < 6)
				{
					drawFrame(images[13], layout, 0, 25 + 40 * (i % 2), 55 + 25
							* (i / 2), g);
				} else
				{
					switch (cardIds[i])
					{
						case 6:
							drawFrame(images[13], layout, 6, 25 + 40 * (i % 2),
									55 + 25 * (i / 2), g);
							break;
						case 7:
							drawFrame(images[13], layout, 3, 25 + 40 * (i % 2),
									55 + 25 * (i / 2), g);
							break;
						case 8:
							drawFrame(images[13], layout, 0, 25 + 40 * (i % 2),
									55 + 25 * (i / 2), g);
							break;
						case 9:
							drawFrame(images[13], layout, 6, 25 + 40 * (i % 2),
									55 + 25 * (i / 2), g);
							break;
						case 10:
							drawFrame(images[13], layout, 4, 25 + 40 * (i % 2),
									55 + 25 * (i / 2), g);
							break;
						case 11:
							drawFrame(images[13], layout, 5, 25 + 40 * (i % 2),
									55 + 25 * (i / 2), g);
							break;
						case 12:
							drawFrame(images[13], layout, 6, 25 + 40 * (i % 2),
									55 + 25 * (i / 2), g);
							break;
						case 13:
							drawFrame(images[13], layout, 3, 25 + 40 * (i % 2),
									55 + 25 * (i / 2), g);
							break;
						case 14:
							drawFrame(images[13], layout, 5, 25 + 40 * (i % 2),
									55 + 25 * (i / 2), g);
							break;
						case 16:
							drawFrame(images[13], layout, 2, 25 + 40 * (i % 2),
									55 + 25 * (i / 2), g);
							break;
						case 17:
							drawFrame(images[13], layout, 1, 25 + 40 * (i % 2),
									55 + 25 * (i / 2), g);
							break;
					}
				}
			}
		}
	}
	
	private void drawItemDetail(Graphics g)
	{
		// Rows are drawn only when at least four goods exist. actionCounts must hold actionLimit + 3
		// entries.
		if (actionGain >= 4)
		{
			for (int i = 0; i < 4; i++)
			{
				// Goods id 11 is the back entry. Its details text is "返回上级菜单".
				if (actionCounts[actionLimit + i] == 11)
				{
					layout = loadFrames(1);
					drawFrame(images[12], layout, 22, 15, 33 + 20 * i, g);
				} else
				{
					layout = loadFrames(1);
					drawFrame(images[12], layout, 61 + actionCounts[actionLimit + i], 15, 33
							+ 20 * i, g);
					
					g.setClip(0, 0, 176, 208);
					if (hintFlags[actionCounts[actionLimit + i]])
					{
						// An outfit counts as worn when its goods id equals activeItem + 5. -1
						// means nothing is worn.
						if (actionCounts[actionLimit + i] == activeItem + 5
								&& activeItem != -1)
						{
							g.drawString("已穿着", 75, 33 + 20 * i, 20);
						} else
						{
							g.drawString("已购买", 75, 33 + 20 * i, 20);
						}
					} else
					{
						// Unbought goods show column 0 of their itemCosts row.
						g.drawString(String.valueOf(itemCosts[actionCounts[actionLimit
								+ i]][0]), 80, 31 + 20 * i, 20);
					}
				}
			}
		}
		g.setClip(0, 0, 176, 208);
		g.drawImage(images[9], animFrame + 8, 36 + 20 * actionBase, 20);
		g.setColor(0xA18328);
		if (actionGain > 4)
		{
			g.drawRect(120, 30, 3, 80);
			// Thumb position and length scale with the list size. With 8 goods and scroll 4, the
			// thumb starts at y 71 and is 40 px long.
			g.fillRect(121, 30 + actionLimit * 83 / actionGain, 2, 320 / actionGain);
		}
		if (actionCounts[affection] != 11)
		{
			g.drawString("该物品属性:", 65, 146, 20);
			g.drawString("才艺:" + itemCosts[actionCounts[affection]][1] + " 气质:"
					+ itemCosts[actionCounts[affection]][2], 65, 147 + lineSpacing, 20);
			g.drawString("感受:" + itemCosts[actionCounts[affection]][3], 65, 147
					+ lineSpacing * 2, 20);
			
		} else
		{
			g.drawString("返回上级菜单", 65, 146, 20);
		}
	}
	
	private void drawMenuFrame(Graphics g)
	{
		
		layout = loadFrames(9);
		drawFrame(images[14], layout, 0, 0, 23, g);
		drawFrame(images[14], layout, 1, 61 - layout[1][2] / 2, 23, g);
		drawFrame(images[14], layout, 2, 128 - layout[2][2], 23, g);
		drawFrame(images[14], layout, 3, 0, 130 - layout[3][3], g);
		drawFrame(images[14], layout, 4, 61 - layout[1][2] / 2, 130
				- layout[3][3], g);
		drawFrame(images[14], layout, 5, 128 - layout[2][2], 130
				- layout[3][3], g);
		tileImage(images[2], 3, 23 + layout[0][3], 122, 89, g);
		tileImage(images[2], layout[0][2], 24, 28, layout[0][3], g);
		tileImage(images[2], 80, 24, 30, layout[0][3], g);
		g.setColor(0xA18328);
		g.setClip(0, 0, 176, 208);
		g.drawLine(layout[0][2], 23, 61 - layout[1][2] / 2, 23);
		g.drawLine(61 + layout[1][2] / 2, 23, 128 - layout[2][2], 23);
		g.drawLine(layout[0][2], 130 - layout[0][3], 61 - layout[1][2] / 2,
				130 - layout[0][3]);
		g.drawLine(layout[0][2], 130 - layout[0][3] - 2, 61 - layout[1][2] / 2,
				130 - layout[0][3] - 2);
		g.drawLine(61 + layout[1][2] / 2, 130 - layout[0][3], 128
				- layout[2][2], 130 - layout[0][3]);
		g.drawLine(61 + layout[1][2] / 2, 130 - layout[0][3] - 2,
				128 - layout[2][2], 130 - layout[0][3] - 2);
		g.drawLine(0, 23 + layout[0][3], 0, 130 - layout[0][3]);
		g.drawLine(2, 23 + layout[0][3], 2, 130 - layout[0][3]);
		g.drawLine(125, 23 + layout[0][3], 125,
				130 - layout[0][3]);
		g.drawLine(127, 23 + layout[0][3], 127,
				130 - layout[0][3]);
		g.drawLine(61, 28, 61, 127);
		g.drawLine(63, 28, 63, 127);
		g.setColor(0xFFF79A);
		g.fillRoundRect(128, 24, 48, 104, 14, 14);
		g.setColor(0xA08129);
		g.drawRoundRect(128, 24, 48, 104, 14, 14);
		g.drawRoundRect(130, 26, 44, 100, 14, 14);
		g.setColor(0xFEC546);
		// Nine guide lines 10 px apart in each column, from y 35 to 115.
		for (int i = 0; i < 9; i++)
		{
			g.drawLine(10, 35 + 10 * i, 56, 35 + 10 * i);
			g.drawLine(70, 35 + 10 * i, 116, 35 + 10 * i);
		}
		g.setColor(0x000000);
		if (actionKind == 2)
		{
			g.drawRect(20 + 70 * (actionTimer % 2), 40 + 25 * (actionTimer / 2), 15,
					15);
		}
	}
	
	private void drawItemList(Graphics g)
	{
		// Shows a four-row window from actionLength. Item id 15 is the back entry, and ids below 7
		// get frame 38 drawn beside them.
		if (actionIndex >= 4)
		{
			layout = loadFrames(1);
			for (int i = 0; i < 4; i++)
			{
				if (actionIds[actionLength + i] == 15)
				{
					drawFrame(images[12], layout, 22, 116, 40 + 20 * i, g);
				} else
				{
					if (actionIds[actionLength + i] < 7)
					{
						drawFrame(images[12], layout, 38, 139, 40 + 20 * i, g);
					}
					drawFrame(images[12], layout, 39 + actionIds[actionLength + i], 116,
							40 + 20 * i, g);
				}
			}
		} else
		{
			layout = loadFrames(1);
			for (int i = 0; i < actionIndex; i++)
			{
				if (actionIds[actionLength + i] == 15)
				{
					drawFrame(images[12], layout, 22, 116, 40 + 20 * i, g);
				} else
				{
					drawFrame(images[12], layout, 39 + actionIds[actionLength + i], 116,
							40 + 20 * i, g);
				}
			}
		}
		g.setClip(0, 0, 176, 208);
		g.drawImage(images[9], animFrame + 176 - 73, 43 + 20 * actionCost, 20);
		g.setColor(0xA18328);
		if (actionIndex > 4)
		{
			g.drawRect(167, 35, 3, 80);
			// Same scroll-bar scaling as the goods list: 80 px track, thumb 320 / actionIndex long.
			g.fillRect(168, 35 + actionLength * 83 / actionIndex, 2, 320 / actionIndex);
		}
	}

	/**
	 * Reads the static layout, so the caller must load frame set 5 first. Row 1 gives the tile step
	 * and row 2 gives the bottom strip. A height under two rows is raised to two, and the extra
	 * row above the bottom is dropped (num = 1). Example: height 60 with 20 px rows gives count 3,
	 * so one top row, the row above the bottom, and the bottom strip.
	 */
	private static void drawTiledPanel(Graphics g, int x, int y, int height)
	{
		// Integer division; a height smaller than one row gives 0 here, which is then raised to 2.
		int count = height / layout[1][3];
		int num = 0;
		if (count < 2)
		{
			count = 2;
			num = 1;
		}
		for (int i2 = 0; i2 < count - 1; i2++)
			for (int i = 0; i < 7; i++)
			{
				drawFrame(images[8], layout, 1, x + i * layout[1][2], y + i2
						* layout[1][3], g);
				drawFrame(images[8], layout, 2, x + i * layout[2][2], y + height
						- layout[2][3], g);
				if (num == 0)
					drawFrame(images[8], layout, 1, x + i * layout[1][2], y + height
							- layout[2][3] - layout[1][3], g);
			}
	
	}

	/**
	 * m picks a block of ten digit frames. For m 1, digit 7 draws frame 17. area adds extra
	 * spacing after each digit.
	 */
	private void drawNumber(Graphics g, short[][] temp, int x, int y,
			int m, int number, Image src, int area)
	{
		String str = String.valueOf(number);
		for (int i = 0; i < str.length(); i++)
			drawFrame(src, temp, m * 10 + digitValue(str.charAt(i)), x + i
					* (temp[i][2] + area), y, g);
	}

	// Draws the selection screen: frame, title, chosen type and column, and the resulting stats.
	private void drawSelectScreen(Graphics graphics) {
		// Every drawFrame call uses whichever frame table loadFrames last put in layout, so each
		// group below must stay after its own loadFrames call.
		tileImage(images[3], 0, 0, 176, 208, graphics);
		tileImage(images[2], 0, 130, 176, 78, graphics);
		layout = loadFrames(6);
		drawFrame(images[1], layout, 6, 0, 208 - layout[6][3], graphics);
		drawFrame(images[1], layout, 7, 176 - layout[7][2], 208 - layout[7][3], graphics);
		drawFrame(images[1], layout, 0, 0, 130, graphics);
		drawFrame(images[1], layout, 1, 176 - layout[7][2], 130, graphics);
		graphics.setColor(10584872);
		// Restore the full 176x208 clip before drawing lines directly to the screen.
		graphics.setClip(0, 0, 176, 208);
		graphics.drawLine(layout[0][2], 132, 176 - layout[1][2], 132);
		graphics.drawLine(layout[0][2], 206, 176 - layout[1][2], 206);
		layout = loadFrames(7);
		drawFrame(images[4], layout, 0, 5, 10, graphics);
		drawFrame(images[4], layout, 1, 176 - layout[1][2] - 5, 10, graphics);
		drawFrame(images[4], layout, 2, 5, 17 + layout[0][3], graphics);
		drawFrame(images[4], layout, 3, 176 - layout[1][2] - 5, 17 + layout[1][3], graphics);
		graphics.setClip(0, 0, 176, 208);
		// Anchor 20 is TOP|LEFT, so subtracting half the width centres the image on x = 88, half
		// of the 176-pixel width.
		graphics.drawImage(images[0], 88 - images[0].getWidth() / 2, 15, 20);
		layout = loadFrames(1);
		drawFrame(images[12], layout, 0, 88 - images[0].getWidth() / 2 + 23, 26, graphics);
		drawFrame(images[12], layout, 1, 25, 65, graphics);
		drawFrame(images[12], layout, 26 + bestScore, 83, 65, graphics);
		drawFrame(images[12], layout, 2, 25, 100, graphics);
		drawFrame(images[12], layout, 23, 76, 100, graphics);
		drawFrame(images[12], layout, 24, 96, 100, graphics);
		drawFrame(images[12], layout, 25, 116, 100, graphics);
		drawFrame(images[12], layout, 23, 136, 100, graphics);
		drawFrame(images[12], layout, 24, 146, 100, graphics);
		drawFrame(images[12], layout, 3, 86, 153, graphics);
		drawFrame(images[12], layout, 4, 86, 168, graphics);
		drawFrame(images[12], layout, 5, 86, 183, graphics);
		layout = loadFrames(3);
		drawFrame(images[11], layout, bestScore, 130, 65, graphics);
		layout = loadFrames(1);
		// The arrows move in opposite directions as animFrame changes: the upper one at 58 +
		// animFrame, the lower one at 82 - animFrame.
		drawFrame(images[12], layout, 75, 110, animFrame + 58, graphics);
		drawFrame(images[12], layout, 76, 110, 82 - animFrame, graphics);
		graphics.setClip(0, 0, 176, 208);
		// The column marker steps 20 px per column; colIndex 2 with animFrame 0 gives x = 71 +
		// 40 = 111.
		graphics.drawImage(images[9], animFrame + 176 - 105 + colIndex * 20, 105, 20);
		layout = loadFrames(13);
		drawFrame(images[21], layout, 0, 24, 148, graphics);
		graphics.setClip(0, 0, 176, 208);
		for (int i = 0; i < 3; i++) {
			// Each stat is base + type bonus + column bonus, e.g. 10 + 2 + (-1) shows ":11" on
			// rows 15 px apart (y 151, 166, 181). bestScore and colIndex must stay within the rows
			// of both tables.
			graphics.drawString(new StringBuffer(":").append(String.valueOf(stats[i] + bonusTable[bestScore][i] + colBonuses[colIndex][i])).toString(), 116,
					151 + 15 * i, 20);
		}
	}

	public final void keyPressed(int keyCode) {
		// While delay is positive every key is ignored.
		if (delay <= 0) {
			switch (keyCode) {
				case -7:
					switch (state) {
						case -1:
							// Back from a submenu: page 10 goes to 0, pages 6-9 to page 2, pages
							// 3-5 to page 1, anything else to 0.
							if (exitTimer == 10) {
								exitTimer = 0;
							} else if (exitTimer > 5) {
								exitTimer = 2;
							} else if (exitTimer > 2) {
								exitTimer = 1;
							} else {
								exitTimer = 0;
							}
							affection = 0;
							break;
						case 4:
							switch (screenMode) {
								case 1:
									// List mode can only be left when the first hand slot holds
									// -1.
									if (cardIds[0] == -1) {
										screenMode = 0;
										affection = 0;
										actionCost = 0;
										actionLength = 0;
									}
									break;
								case 2:
									screenMode = 0;
									affection = 0;
									break;
								case 3:
									// Mode 3 is kept until no deal or draw is pending.
									if (loadResult == 0 && energy == 0) {
										screenMode = 0;
										affection = 0;
									}
									break;
								case 4:
									screenMode = 1;
									affection = 0;
									actionCost = 0;
									actionLength = 0;
									break;
								case 5:
									screenMode = 1;
									affection = 0;
									actionCost = 0;
									actionLength = 0;
									break;
								case 6:
									screenMode = 1;
									affection = 0;
									break;
								default:
									break;
							}
							break;
						case 7:
							if (screenMode == 1 && dialog.isScrolledToEnd()) {
								// The text key is bonusLeft * 10 + 2, so ending 3 opens entry "32".
								dialog.load("/word.txt", 4, String.valueOf(bonusLeft * 10 + 2), font, 1, 130, 78);
								screenMode = 2;
								currentPage = 1;
							}
							break;
						default:
							break;
					}
					return;
				case -6:
					// Remember where we came from and switch to the menu screen.
					if (state != -2 && state != -1 && state != 6 && state != 7) {
						hintKind = state;
						hintLevel = affection;
						defaultStage = currentPage;
						mode = 6;
						hasContinue = true;
						delay = 1;
						affection = 0;
						animating = true;
						dayCount = 1;
					}
					switch (state) {
						case -1:
						case 6:
							onConfirm();
							return;
						case 7:
							if (screenMode == 1 && dialog.isScrolledToEnd()) {
								dialog.resetScroll();
								return;
							}
							break;
						default:
							return;
					}
					break;
				case -5:
					onConfirm();
					return;
				case -4:
					moveRight();
					return;
				case -3:
					moveLeft();
					return;
				case -2:
					stepForward();
					return;
				case -1:
					stepBack();
					return;
				case 35:
					// Unlike the left soft key, '#' also opens the menu from state 7.
					if (state != -2 && state != -1 && state != 6) {
						hintKind = state;
						hintLevel = affection;
						defaultStage = currentPage;
						mode = 6;
						hasContinue = true;
						delay = 1;
						affection = 0;
						animating = true;
						dayCount = 1;
						return;
					}
					break;
				case 50:
					stepBack();
					return;
				case 52:
					moveLeft();
					return;
				case 53:
					onConfirm();
					return;
				case 54:
					moveRight();
					break;
				case 56:
					stepForward();
					return;
				default:
					break;
			}
		}
	}

	private void moveRight() {
		switch (state) {
			case -1:
				if (exitTimer == 0) {
					// The main menu cursor wraps over 0..5.
					if (affection < 5) {
						affection++;
						return;
					}
					affection = 0;
					return;
				}
				if (exitTimer == 10) {
					canSkip = false;
					// getState() of 1 means already stopped, so stop is only called on a sound
					// that is not stopped.
					if (sound.getState() != 1) {
						sound.stop();
						return;
					}
				}
				break;
			case 2:
				// colIndex wraps over 0..3, matching the four column positions.
				if (colIndex < 3) {
					colIndex++;
					return;
				}
				colIndex = 0;
				return;
			case 4:
				switch (screenMode) {
					case 1:
						if (actionKind == 2) {
							if (!actionActive) {
								// actionTimer wraps over 0..5 only while actionActive is false.
								// Once it is true, left and right leave it alone.
								if (actionTimer < 5) {
									actionTimer++;
									return;
								}
								actionTimer = 0;
								return;
							}
							break;
						}
						// In a yes/no prompt, right selects false and left selects true.
						if (actionKind == 1) {
							actionActive = false;
							return;
						}
						break;
					case 4:
						if (actionKind == 2) {
							if (!actionActive) {
								if (actionTimer < 5) {
									actionTimer++;
									return;
								}
								actionTimer = 0;
								return;
							}
							break;
						}
						if (actionKind == 1) {
							actionActive = false;
							return;
						}
						break;
					case 5:
						if (actionKind == 2) {
							if (!actionActive) {
								if (actionTimer < 5) {
									actionTimer++;
									return;
								}
								actionTimer = 0;
								return;
							}
							break;
						}
						if (actionKind == 1) {
							actionActive = false;
							return;
						}
						break;
					case 6:
						if (actionKind == 2) {
							if (!actionActive) {
								if (actionTimer < 5) {
									actionTimer++;
									return;
								}
								actionTimer = 0;
								return;
							}
							break;
						}
						if (actionKind == 1) {
							actionActive = false;
							return;
						}
						break;
					case 10:
						hasNextLine = false;
						break;
					default:
						break;
				}
				break;
			case 6:
				// Only the menu opened from outside a game toggles sound, and only on row 1. This
				// just sets the flag without starting or stopping playback.
				if (!hasContinue && affection == 1) {
					canSkip = false;
					return;
				}
				break;
			default:
				break;
		}
	}

	private void moveLeft() {
		switch (state) {
			case -1:
				if (exitTimer == 0) {
					if (affection > 0) {
						affection--;
						return;
					}
					affection = 5;
					return;
				}
				if (exitTimer == 10) {
					canSkip = true;
					// getState() of 0 means already playing, so play is only started when it is
					// not.
					if (sound.getState() != 0) {
						sound.play(0);
						return;
					}
				}
				break;
			case 2:
				if (colIndex > 0) {
					colIndex--;
					return;
				}
				colIndex = 3;
				return;
			case 4:
				switch (screenMode) {
					case 1:
						if (actionKind == 2) {
							if (!actionActive) {
								if (actionTimer > 0) {
									actionTimer--;
									return;
								}
								actionTimer = 5;
								return;
							}
							break;
						}
						if (actionKind == 1) {
							actionActive = true;
							return;
						}
						break;
					case 4:
						if (actionKind == 2) {
							if (!actionActive) {
								if (actionTimer > 0) {
									actionTimer--;
									return;
								}
								actionTimer = 5;
								return;
							}
							break;
						}
						if (actionKind == 1) {
							actionActive = true;
							return;
						}
						break;
					case 5:
						if (actionKind == 2) {
							if (!actionActive) {
								if (actionTimer > 0) {
									actionTimer--;
									return;
								}
								actionTimer = 5;
								return;
							}
							break;
						}
						if (actionKind == 1) {
							actionActive = true;
							return;
						}
						break;
					case 6:
						if (actionKind == 2) {
							if (!actionActive) {
								if (actionTimer > 0) {
									actionTimer--;
									return;
								}
								actionTimer = 5;
								return;
							}
							break;
						}
						if (actionKind == 1) {
							actionActive = true;
							return;
						}
						break;
					case 10:
						hasNextLine = true;
						break;
					default:
						break;
				}
				break;
			case 6:
				if (!hasContinue && affection == 1) {
					canSkip = true;
					return;
				}
				break;
			default:
				break;
		}
	}

    // handles the confirm key for the current state
    private void onConfirm() {
        switch (state) {
            case -1:
                switch (exitTimer) {
                    case 0:
                        switch (affection) {
                            case 0:
                                // A fade starts only if none is running, so a second confirm does
                                // not restart it, while mode is set either way.
                                if (delay <= 0) {
                                    delay = 1;
                                    dayCount = 0;
                                }
                                mode = 0;
                                return;
                            case 1:
                                try {
                                    // The store is opened without the create flag, so the title
                                    // menu never creates an empty save.
                                    recordStore = RecordStore.openRecordStore(advance, false);
                                    try {
                                        restoreState(recordStore.getRecord(hintTimer));
                                        if (delay <= 0) {
                                            delay = 1;
                                            dayCount = 0;
                                        }
                                        mode = 4;
                                        affection = 0;
                                        return;
                                    } catch (Exception e) {
                                        return;
                                    }
                                } catch (RecordStoreNotFoundException e) {
                                    try {
                                        recordStore.closeRecordStore();
                                        recordStore = null;
                                        return;
                                    } catch (Exception e1) {
                                        return;
                                    }
                                } catch (Exception e) {
                                    return;
                                }
                            case 2:
                                exitTimer = 10;
                                affection = 0;
                                return;
                            case 3:
                                exitTimer = 1;
                                affection = 0;
                                return;
                            case 4:
                                exitTimer = 2;
                                affection = 0;
                                return;
                            case 5:
                                dirty = false;
                                return;
                            default:
                                return;
                        }
                    case 1:
                        // Page 1 opens pages 3 to 5 and page 2 opens pages 6 to 8, one per cursor
                        // position; each starts at text page 1.
                        exitTimer = 3 + affection;
                        affection = 0;
                        this.currentPage = 1;
                        return;
                    case 2:
                        exitTimer = 6 + affection;
                        affection = 0;
                        this.currentPage = 1;
                        return;
                    default:
                        // Text pages count from 1; past the last page the text starts over at page
                        // 1.
                        if (!dialog.isBeyondLastLine(this.currentPage + 1)) {
                            this.currentPage++;
                            return;
                        }
                        this.currentPage = 1;
                        return;
                }
            case 0:
                // Pages advance while another exists; only the confirm on the last page leaves the
                // state.
                if (!dialog.isBeyondLastLine(this.currentPage + 1)) {
                    this.currentPage++;
                    return;
                }
                if (delay <= 0) {
                    delay = 1;
                    dayCount = 0;
                }
                mode = 2;
                return;
            case 1:
                if (!dialog.isBeyondLastLine(this.currentPage + 1)) {
                    this.currentPage++;
                    return;
                }
                if (delay <= 0) {
                    delay = 1;
                    dayCount = 2;
                }
                mode = 4;
                return;
            case 2:
                // needsRepaint keeps repeated confirms from adding the bonus twice; each stat gets
                // its bonusTable entry plus its colBonuses entry, so 3 and 2 add 5.
                if (!needsRepaint) {
                    for (int i = 0; i < 3; i++) {
                        stats[i] = stats[i] + bonusTable[bestScore][i] + colBonuses[colIndex][i];
                    }
                    needsRepaint = true;
                }
                if (delay <= 0) {
                    delay = 1;
                    dayCount = 1;
                }
                mode = 1;
                return;
            case 3:
                // Confirms are ignored until actionRemaining reaches 30.
                if (actionRemaining >= 30) {
                    if (!dialog.isBeyondLastLine(this.currentPage + 1)) {
                        this.currentPage++;
                    } else if (chapter <= 10) {
                        // Node 7 offers no answer of its own here: stats[0] of at least 150 picks
                        // node 89, otherwise 90, and the text key is again the node plus 2.
                        if (chapter == 7) {
                            if (stats[0] >= 150) {
                                chapter = 89;
                                dialog.load("/word.txt", 5, Integer.toString(chapter + 2), font, 1, 130, 78);
                                this.currentPage = 1;
                                actionPaused = false;
                            } else {
                                chapter = 90;
                                dialog.load("/word.txt", 5, Integer.toString(chapter + 2), font, 1, 130, 78);
                                this.currentPage = 1;
                                actionPaused = false;
                            }
                        } else if (chapter == 8) {
                            // Node 8 picks its outcome from coins, which only events 3, 5, 7,
                            // 9, 10 and 12 raise; three or more lead to node 99 and set
                            // flagB2.
                            if (coins >= 3) {
                                flagB2 = true;
                                chapter = 99;
                                dialog.load("/word.txt", 5, Integer.toString(chapter + 2), font, 1, 130, 78);
                                this.currentPage = 1;
                                actionPaused = false;
                            } else {
                                chapter = 100;
                                dialog.load("/word.txt", 5, Integer.toString(chapter + 2), font, 1, 130, 78);
                                this.currentPage = 1;
                                actionPaused = false;
                            }
                        } else {
                            doneFlags[chapter] = true;
                            if (delay <= 0) {
                                delay = 1;
                                dayCount = 2;
                            }
                            mode = 4;
                            actionRemaining = 0;
                        }
                    } else {
                        // Maps a child node back to its base node: (49 + 1) / 10 - 2 and (50 + 1)
                        // / 10 - 2 both give 3, and 89, 90, 91 and 92 all give 7, so doneFlags
                        // needs an entry for every base node that can be reached.
                        doneFlags[(chapter + 1) / 10 - 2] = true;
                        // Node 89 stays open after its last page because its choice at finalStage
                        // still leads to node 91 or 92.
                        if (chapter != 89) {
                            if (delay <= 0) {
                                delay = 1;
                                dayCount = 2;
                            }
                            mode = 4;
                            actionRemaining = 0;
                        }
                    }
                    // finalStage is 0 when the text has no choice; otherwise the choice is shown
                    // on the page before it and taken when paging reaches it.
                    if (finalStage != 0) {
                        if (this.currentPage == finalStage - 1) {
                            actionPaused = true;
                        } else {
                            actionPaused = false;
                        }
                        if (this.currentPage == finalStage) {
                            // Node 89 uses the answer row animData[7] of its base node and sets
                            // text keys 93 and 94 directly.
                            if (chapter == 89) {
                                endingShown = true;
                                if (soundOn) {
                                    chapter = 91;
                                    for (int i = 0; i < 3; i++) {
                                        stats[i] += animData[7][0][i];
                                        if (animData[7][0][i] > 0) {
                                            actionFlags[i] = 2;
                                        } else if (animData[7][0][i] < 0) {
                                            actionFlags[i] = 1;
                                        } else {
                                            actionFlags[i] = 0;
                                        }
                                    }
                                    dialog.load("/word.txt", 5, Integer.toString(93), font, 1, 130, 78);
                                    this.currentPage = 1;
                                    return;
                                }
                                chapter = 92;
                                for (int i = 0; i < 3; i++) {
                                    stats[i] += animData[7][1][i];
                                    if (animData[7][1][i] > 0) {
                                        actionFlags[i] = 2;
                                    } else if (animData[7][1][i] < 0) {
                                        actionFlags[i] = 1;
                                    } else {
                                        actionFlags[i] = 0;
                                    }
                                }
                                dialog.load("/word.txt", 5, Integer.toString(94), font, 1, 130, 78);
                                this.currentPage = 1;
                                return;
                            }
                            // Nodes 69 and 70 are the children of node 5 and get a second, fixed
                            // choice further down instead of an animData row.
                            if (chapter != 69 && chapter != 70) {
                                if (soundOn) {
                                    // Only nodes up to 8 have an animData row and children; for a
                                    // higher node the choice page ends the step without a change.
                                    if (chapter + 2 <= 10) {
                                        for (int i = 0; i < 3; i++) {
                                            stats[i] += animData[chapter][0][i];
                                            if (animData[chapter][0][i] > 0) {
                                                actionFlags[i] = 2;
                                            } else if (animData[chapter][0][i] < 0) {
                                                actionFlags[i] = 1;
                                            } else {
                                                actionFlags[i] = 0;
                                            }
                                        }
                                        // The first answer moves to child node (chapter + 2) *
                                        // 10 - 1 and the second to (chapter + 2) * 10, so node 3
                                        // leads to 49 or 50, whose text keys are 51 and 52.
                                        chapter = (chapter + 2) * 10 - 1;
                                        dialog.load("/word.txt", 5, Integer.toString(chapter + 2), font, 1, 130, 78);
                                        this.currentPage = 1;
                                        actionPaused = false;
                                        return;
                                    }
                                    break;
                                }
                                if (chapter + 2 <= 10) {
                                    for (int i = 0; i < 3; i++) {
                                        stats[i] += animData[chapter][1][i];
                                        if (animData[chapter][1][i] > 0) {
                                            actionFlags[i] = 2;
                                        } else if (animData[chapter][1][i] < 0) {
                                            actionFlags[i] = 1;
                                        } else {
                                            actionFlags[i] = 0;
                                        }
                                    }
                                    chapter = (chapter + 2) * 10;
                                    dialog.load("/word.txt", 5, Integer.toString(chapter + 2), font, 1, 130, 78);
                                    this.currentPage = 1;
                                    actionPaused = false;
                                    return;
                                }
                                break;
                            }
                            if (soundOn) {
                                chapter = 71;
                                stats[2] -= 5;
                                actionPaused = false;
                                dialog.load("/word.txt", 5, Integer.toString(73), font, 1, 130, 78);
                                this.currentPage = 1;
                                return;
                            }
                            chapter = 72;
                            stats[1] += 5;
                            stats[2] += 5;
                            actionPaused = false;
                            dialog.load("/word.txt", 5, Integer.toString(74), font, 1, 130, 78);
                            this.currentPage = 1;
                            return;
                        }
                    }
                }
                break;
            case 4:
                switch (screenMode) {
                    case 0:
                        switch (affection) {
                            case 0:
                                screenMode = 1;
                                affection = 0;
                                break;
                            case 1:
                                screenMode = 2;
                                affection = 0;
                                actionBase = 0;
                                actionLimit = 0;
                                break;
                            case 2:
                                screenMode = 3;
                                affection = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    case 1:
                        switch (affection) {
                            case 0:
                                screenMode = 4;
                                affection = 0;
                                break;
                            case 1:
                                screenMode = 5;
                                affection = 0;
                                break;
                            case 2:
                                screenMode = 6;
                                affection = 0;
                                break;
                            case 3:
                                // Leaving this screen through entry 3 needs cardIds[0] to be -1.
                                if (cardIds[0] == -1) {
                                    screenMode = 0;
                                    affection = 0;
                                    actionCost = 0;
                                    actionLength = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    case 2:
                        // Item number 11 is the entry that leaves the shop.
                        if (actionCounts[affection] == 11) {
                            screenMode = 0;
                            affection = 0;
                            return;
                        }
                        // An item is bought only once and only with enough money, which is taken
                        // from stats[4].
                        if (stats[4] >= itemCosts[actionCounts[affection]][0] && !hintFlags[actionCounts[affection]]) {
                            hintFlags[actionCounts[affection]] = true;
                            stats[4] -= itemCosts[actionCounts[affection]][0];
                            if (actionCounts[affection] < 5) {
                                for (int i = 0; i < 3; i++) {
                                    stats[i] += itemCosts[affection][i + 1];
                                    if (itemCosts[affection][i + 1] > 0) {
                                        actionFlags[i] = 2;
                                    } else if (itemCosts[affection][i + 1] < 0) {
                                        actionFlags[i] = 1;
                                    } else {
                                        actionFlags[i] = 0;
                                    }
                                }
                            }
                        }
                        // Items above 4 can be equipped, whether bought just now or earlier;
                        // activeItem holds the item number minus 5, so item 7 stores 2.
                        if (hintFlags[actionCounts[affection]] && actionCounts[affection] > 4) {
                            // swap the effect of the previously equipped item for the new one
                            if (activeItem != -1) {
                                for (int i = 0; i < 3; i++) {
                                    stats[i] -= itemCosts[activeItem + 5][i + 1];
                                }
                            }
                            for (int i = 0; i < 3; i++) {
                                activeItem = actionCounts[affection] - 5;
                                stats[i] += itemCosts[activeItem + 5][i + 1];
                                if (itemCosts[activeItem + 5][i + 1] > 0) {
                                    actionFlags[i] = 2;
                                } else if (itemCosts[activeItem + 5][i + 1] < 0) {
                                    actionFlags[i] = 1;
                                } else {
                                    actionFlags[i] = 0;
                                }
                            }
                            return;
                        }
                        return;
                    case 3:
                        switch (affection) {
                            case 0:
                                if (choiceCount == 0) {
                                    // Saving waits until energy is 0, and loading until
                                    // loadResult is 0; 3 is set before the attempt, then 1 on
                                    // success, 2 on failure, and 4 when the store is missing on
                                    // load.
                                    if (energy == 0) {
                                        loadResult = 3;
                                        choiceCount = 1;
                                        try {
                                            recordStore = RecordStore.openRecordStore(advance, false);
                                            try {
                                                // saveState() is called twice, once for the data and
                                                // once for its length, so it must return the same
                                                // length on both calls.
                                                recordStore.setRecord(hintTimer, saveState(), 0, saveState().length);
                                                loadResult = 1;
                                                choiceCount = 1;
                                            } catch (Exception e) {
                                                loadResult = 2;
                                                choiceCount = 1;
                                            }
                                        } catch (RecordStoreNotFoundException e) {
                                            try {
                                                recordStore = RecordStore.openRecordStore(advance, true);
                                                hintTimer = recordStore.addRecord(saveState(), 0, saveState().length);
                                                loadResult = 1;
                                                choiceCount = 1;
                                            } catch (Exception e1) {
                                                loadResult = 2;
                                                choiceCount = 1;
                                            }
                                        } catch (Exception e) {}
                                        // The store is closed after every attempt, so each save or
                                        // load opens it again by name.
                                        try {
                                            recordStore.closeRecordStore();
                                            recordStore = null;
                                        } catch (RecordStoreNotOpenException e) {
                                            e.printStackTrace();
                                        } catch (RecordStoreException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    break;
                                }
                                // A confirm while a message is still counting moves choiceCount
                                // straight to 101.
                                choiceCount = 101;
                                break;
                            case 1:
                                if (choiceCount == 0) {
                                    if (loadResult == 0) {
                                        energy = 3;
                                        choiceCount = 1;
                                        try {
                                            recordStore = RecordStore.openRecordStore(advance, false);
                                            try {
                                                restoreState(recordStore.getRecord(hintTimer));
                                                energy = 1;
                                                choiceCount = 1;
                                            } catch (Exception e) {
                                                energy = 2;
                                                choiceCount = 1;
                                            }
                                        } catch (RecordStoreNotFoundException e) {
                                            try {
                                                energy = 4;
                                                choiceCount = 1;
                                                recordStore.closeRecordStore();
                                                recordStore = null;
                                            } catch (Exception e1) {}
                                        } catch (Exception e) {}
                                    }
                                    break;
                                }
                                choiceCount = 101;
                                break;
                            case 2:
                                reset();
                                break;
                            case 3:
                                screenMode = 0;
                                affection = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    case 4:
                        // Entries of subScreens 4 and 5 map to action numbers through actionIds,
                        // while screenMode 6 calls actions 17 and 16 directly.
                        addCard(actionIds[affection]);
                        return;
                    case 5:
                        addCard(actionIds[affection]);
                        return;
                    case 6:
                        switch (affection) {
                            case 0:
                                addCard(17);
                                break;
                            case 1:
                                addCard(16);
                                break;
                            case 2:
                                screenMode = 1;
                                affection = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    case 8:
                        // A confirm while actionRemaining is between 10 and 300 with no result yet
                        // jumps actionRemaining to 301, and one while actionTotal is between 11 and 49
                        // jumps it to 51.
                        if (actionRemaining <= 300 && actionTotal == 0 && actionRemaining >= 10) {
                            actionRemaining = 301;
                        }
                        if (actionTotal < 50 && actionTotal > 10) {
                            actionTotal = 51;
                        }
                        // nextRound() runs on each confirm until canSucceed is set.
                        if (!canSucceed) {
                            nextRound();
                            return;
                        }
                        return;
                    case 10:
                        // The answer no (hasNextLine false) turns the six slots into rests; yes
                        // with less than 500 money does the same with a message, while with 500
                        // or more the money is spent to set health back to 100 instead.
                        if (!hasNextLine) {
                            for (int i = 0; i < 6; i++) {
                                cardIds[i] = 16;
                            }
                            screenMode = 8;
                            actionKind = 0;
                            affection = 0;
                            actionCost = 0;
                            actionLength = 0;
                            if (backgroundId < 13) {
                                backgroundId = 13;
                            }
                            hasNextLine = true;
                        } else if (stats[4] < 500) {
                            choiceCount = 1;
                            for (int i = 0; i < 6; i++) {
                                cardIds[i] = 16;
                            }
                            screenMode = 8;
                            actionKind = 0;
                            affection = 0;
                            actionCost = 0;
                            actionLength = 0;
                            if (backgroundId < 13) {
                                backgroundId = 13;
                            }
                            hasNextLine = true;
                        } else {
                            stats[4] -= 500;
                            screenMode = 0;
                            affection = 0;
                            stats[3] = 100;
                        }
                        // nextInt() can be negative, so actionRank lies between -99 and 99.
                        actionRank = random.nextInt() % 100;
                        return;
                    default:
                        return;
                }
            case 5:
                // No event is looked for while a milestone message is on screen.
                if (!exitRequested) {
                    for (int i = 0; i < 15; i++) {
                        // An event qualifies when level lies between its first and last level and
                        // location matches its own.
                        if (level <= regionBounds[i][1] && level >= regionBounds[i][0] && eventState == regionBounds[i][2]) {
                            if (!flags[i]) {
                                // Events 1, 3, 6, 8 and 12 have extra conditions or their own text
                                // below; every other event loads text key i + 1 from section 3.
                                if (i != 1 && i != 6 && i != 8 && i != 12 && i != 3) {
                                    dialog.load("/word.txt", 3, Integer.toString(i + 1), font, 2, 130, 78);
                                    choiceLocked = true;
                                    endX = i;
                                    break;
                                }
                                switch (i) {
                                    case 1:
                                        if (stats[0] >= 95) {
                                            dialog.load("/word.txt", 3, Integer.toString(i + 1), font, 2, 130, 78);
                                            choiceLocked = true;
                                            endX = i;
                                        }
                                        break;
                                    case 3:
                                        if (choiceB == 0) {
                                            dialog.load("/word.txt", 3, Integer.toString(4), font, 2, 130, 78);
                                        } else if (choiceB == 1) {
                                            dialog.load("/word.txt", 3, Integer.toString(41), font, 2, 130, 78);
                                            if (!hintDone) {
                                                this.currentPage = 0;
                                                hintDone = true;
                                            }
                                        }
                                        choiceLocked = true;
                                        endX = 3;
                                        break;
                                    case 6:
                                        if (stats[2] >= 150) {
                                            dialog.load("/word.txt", 3, Integer.toString(i + 1), font, 2, 130, 78);
                                            choiceLocked = true;
                                            endX = i;
                                        }
                                        break;
                                    case 8:
                                        if (stats[2] >= 200) {
                                            dialog.load("/word.txt", 3, Integer.toString(i + 1), font, 2, 130, 78);
                                            choiceLocked = true;
                                            endX = i;
                                        }
                                        break;
                                    case 12:
                                        if (stats[1] >= 170) {
                                            // Event 12 shows key 131 for choiceA 1 and key
                                            // 132 otherwise; the page is set to 1 only the first
                                            // time 132 is shown.
                                            if (choiceA == 1) {
                                                dialog.load("/word.txt", 3, Integer.toString(131), font, 2, 130, 78);
                                            } else {
                                                dialog.load("/word.txt", 3, Integer.toString(132), font, 2, 130, 78);
                                                if (!flagB) {
                                                    this.currentPage = 1;
                                                    flagB = true;
                                                }
                                            }
                                            choiceLocked = true;
                                            endX = i;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // The search stops at the first unseen matching event even when
                                // its extra condition fails, so no later event is tried in the
                                // same turn.
                                break;
                            }
                            choiceLocked = false;
                        } else {
                            choiceLocked = false;
                        }
                    }
                }
                // Milestones 3, 4 and 5 each fire once, at locations 1, 2 and 5, when their stat
                // reaches its threshold, and only when no event is active.
                if (!choiceLocked && (!unlockedFlags[3] || !unlockedFlags[4] || !unlockedFlags[5])) {
                    switch (eventState) {
                        case 1:
                            if (!unlockedFlags[3] && stats[1] >= 60) {
                                dialog.load("/word.txt", 2, Integer.toString(1), font, 2, 130, 78);
                                unlockedFlags[3] = true;
                                choiceLocked = true;
                                bonusTotal = 9;
                                exitRequested = true;
                            }
                            break;
                        case 2:
                            if (!unlockedFlags[4] && stats[2] >= 120) {
                                dialog.load("/word.txt", 2, Integer.toString(2), font, 2, 130, 78);
                                unlockedFlags[4] = true;
                                choiceLocked = true;
                                bonusTotal = 9;
                                exitRequested = true;
                            }
                            break;
                        case 5:
                            if (!unlockedFlags[5] && stats[0] >= 90) {
                                dialog.load("/word.txt", 2, Integer.toString(3), font, 2, 130, 78);
                                unlockedFlags[5] = true;
                                choiceLocked = true;
                                bonusTotal = 9;
                                exitRequested = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
                // The first confirm of a turn only starts it and moves to step 1.
                if (!choiceMade) {
                    choiceMade = true;
                    choiceKind++;
                    cardAlive = true;
                    return;
                }
                if (choiceKind <= 2) {
                    if (!cardAlive) {
                        choiceKind++;
                        cardAlive = true;
                        return;
                    }
                    if (!choiceLocked) {
                        cardAlive = false;
                        // After step 2 choiceKind jumps to 4, past the step loop, so the next
                        // confirm ends the turn.
                        if (choiceKind == 2) {
                            choiceKind = 4;
                            return;
                        }
                        break;
                    }
                    if (!exitRequested) {
                        if (!dialog.isBeyondLastLine(this.currentPage + 1)) {
                            this.currentPage++;
                            return;
                        }
                        cardAlive = false;
                        // An event counts as seen, and its effects apply, only on the confirm
                        // after its last page.
                        flags[endX] = true;
                        choiceLocked = false;
                        this.currentPage = 1;
                        // Events 3, 6 and 12 skip choiceWeights and use the fixed effects below.
                        if (endX != 3 && endX != 6 && endX != 12) {
                            for (int i = 0; i < 3; i++) {
                                stats[i] += choiceWeights[endX][i];
                                if (choiceWeights[endX][i] > 0) {
                                    actionFlags[i] = 2;
                                } else if (choiceWeights[endX][i] < 0) {
                                    actionFlags[i] = 1;
                                } else {
                                    actionFlags[i] = 0;
                                }
                            }
                        }
                        if (endX == 3 && choiceB == 1) {
                            stats[2] += 5;
                            actionFlags[2] = 2;
                        }
                        if (endX == 6) {
                            // Event 6 always pays 1000 money; choiceA only adds the stat
                            // change.
                            stats[4] += 1000;
                            if (choiceA == 1) {
                                stats[1] -= 5;
                                stats[2] -= 5;
                                actionFlags[1] = 1;
                                actionFlags[2] = 1;
                            } else if (choiceA == 2) {
                                stats[0] += 5;
                                actionFlags[0] = 2;
                            }
                        }
                        if (endX == 12) {
                            if (choiceA == 1) {
                                stats[4] -= 2000;
                            } else if (choiceA == 2) {
                                stats[0] += 20;
                                stats[1] += 20;
                                stats[2] += 10;
                                actionFlags[0] = 2;
                                actionFlags[1] = 2;
                                actionFlags[2] = 2;
                            }
                        }
                        if (endX == 3 || endX == 5 || endX == 7 || endX == 9 || endX == 10 || endX == 12) {
                            coins++;
                        }
                        if (choiceKind == 2) {
                            choiceKind = 4;
                            return;
                        }
                        break;
                    }
                    if (!dialog.isBeyondLastLine(this.currentPage + 1)) {
                        this.currentPage++;
                        return;
                    }
                    cardAlive = false;
                    choiceLocked = false;
                    this.currentPage = 1;
                    exitRequested = false;
                    if (choiceKind == 2) {
                        choiceKind = 4;
                        return;
                    }
                    break;
                }
                mode = 4;
                // mode is set on every confirm, but the round is counted and choiceMade
                // cleared only when a fade starts, so repeated confirms during a fade count once.
                if (delay <= 0) {
                    delay = 1;
                    dayCount = 1;
                    choiceMade = false;
                    // Rounds are counted up to 5; each turn that ends after that calls
                    // nextRound() instead.
                    if (actionStep < 5) {
                        actionStep++;
                        return;
                    }
                    nextRound();
                    return;
                }
                break;
            case 6:
                // gameOver swallows one confirm before the pause screen reacts.
                if (gameOver) {
                    gameOver = false;
                    return;
                }
                if (hasContinue) {
                    switch (affection) {
                        case 0:
                            if (delay <= 0) {
                                delay = 1;
                                dayCount = 0;
                            }
                            // Resuming restores the state, cursor and text page saved in
                            // hintKind, hintLevel and defaultStage.
                            mode = hintKind;
                            affection = hintLevel;
                            this.currentPage = defaultStage;
                            return;
                        case 1:
                            hasContinue = false;
                            affection = 1;
                            return;
                        case 2:
                            reset();
                            break;
                        default:
                            break;
                    }
                    return;
                }
                switch (affection) {
                    case 1:
                        hasContinue = false;
                        break;
                    case 2:
                        hasContinue = true;
                        affection = 0;
                        break;
                    default:
                        break;
                }
                return;
            case 7:
                switch (screenMode) {
                    case 0:
                        if (!dialog.isBeyondLastLine(this.currentPage + 1)) {
                            this.currentPage++;
                            break;
                        }
                        screenMode = 1;
                        this.currentPage = 1;
                        // The ending shows key bonusLeft * 10 + 1 in a larger layout, then bonusLeft
                        // * 10 + 2; ending 3 uses keys 31 and 32.
                        dialog.load("/word.txt", 4, String.valueOf(bonusLeft * 10 + 1), font, 4, 176, 128);
                        break;
                    case 1:
                        // Confirms are ignored until dialog.isScrolledToEnd() reports the text finished.
                        if (dialog.isScrolledToEnd()) {
                            dialog.load("/word.txt", 4, String.valueOf(bonusLeft * 10 + 2), font, 1, 130, 78);
                            screenMode = 2;
                            this.currentPage = 1;
                        }
                        break;
                    case 2:
                        if (!dialog.isBeyondLastLine(this.currentPage + 1)) {
                            this.currentPage++;
                            break;
                        }
                        screenMode = 3;
                        break;
                    case 3:
                        reset();
                        break;
                    default:
                        break;
                }
                return;
            default:
                break;
        }
    }

  private void reset() {
    this.dialog.resetScroll();
    this.choiceCount = 0;
    this.needsRepaint = false;
    this.choiceLocked = false;
    this.exitRequested = false;
    this.state = -1;
    this.screenMode = 0;
    this.eventState = 0;
    this.affection = 0;
    this.exitTimer = 0;
    this.endX = 0;
    for (int i = 0; i < 9; i++) {
      this.doneFlags[i] = false;
    }
    this.chapter = 0;
    // Loads the dialog entry keyed "2", since the chapter was just set to 0.
    this.dialog.load("/word.txt", 5, Integer.toString(this.chapter + 2), this.font, 1, 130, 78);

    // cardIds, stats, attributes, actionFlags and animData2 must already be allocated before reset
    // runs. The loops need at least 6, 5, 15 and 4 entries.
    for (int i = 0; i < 6; i++) {
      this.cardIds[i] = -1;
    }

    this.level = 1;
    this.bestScore = 0;
    this.colIndex = 0;
    this.activeItem = -1;
    this.coins = 0;
    this.endingShown = false;
    this.flagB2 = false;

    this.choiceB = 0;
    this.choiceA = 0;

    this.stats[0] = 40;

    this.stats[1] = 30;

    this.stats[2] = 60;

    this.stats[3] = 100;

    this.stats[4] = 500;

    this.actionFlags[0] = 0;
    this.actionFlags[1] = 0;
    this.actionFlags[2] = 0;
    this.actionFlags[3] = 0;
    currentStage = 1;
    this.backgroundId = 12;
    this.actionKind = 0;
    this.actionTotal = 0;
    this.actionStep = 0;
    this.actionRemaining = 0;
    this.actionActive = false;
    this.actionDone = false;

    for (int i = 0; i < 0xf; i++) {
      this.attributes[i] = 0;
    }
    for (int i = 0; i < 9; i++) {
      this.unlockedFlags[i] = false;
    }

    for (int i = 0; i < 9; i++) {
      this.doneFlags[i] = false;
    }

    for (int i = 0; i < 0xf; i++) {
      this.flags[i] = false;
    }
    for (int i = 0; i < 10; i++) {
      this.hintFlags[i] = false;
    }
    this.animData2.visible = false;
    // Must follow the level assignment. With level 1 this gives year 1992 and dayOffset 3. Level 2
    // would give 1993 and 0.
    this.year = 1992 + (this.level + 2) / 4;
    this.dayOffset = (this.level + 2) % 4;
    this.actionPaused = false;

    releaseImages(0);
  }

  private void addCard(int card) {

    for (int i = 0; i < 6; i++) {
      // Card 15 is never stored. It switches screenMode to 1 instead.
      if ((this.cardIds[i] == -1) && (card != 15)) {
        this.cardIds[i] = (byte) card;
        break;
      }
    }

    // The check runs after insertion, so the card that fills the sixth slot already triggers the
    // actionKind transition.
    if (this.cardIds[5] != -1) {
      if (this.actionKind == 0) {
        this.actionKind = 1;
      } else if ((this.actionKind == 2) && (card != 15)) {
        this.cardIds[this.actionTimer] = (byte) card;
        this.actionKind = 1;
      } else if ((this.actionKind == 1) && (!this.actionActive)) {
        this.actionKind = 2;

      } else if ((this.actionKind == 1) && (this.actionActive)) {
        this.screenMode = 8;
        this.actionKind = 0;
        this.affection = 0;
        this.actionCost = 0;
        this.actionLength = 0;
        // Energy is raised to at least 13, never lowered.
        if (this.backgroundId < 13) {
          this.backgroundId = 13;
        }
      }
    }

    if (card == 15) {
      this.screenMode = 1;
      this.affection = 0;
      this.actionCost = 0;
      this.actionLength = 0;
    }
  }

  private void stepForward() {
    switch (this.state) {
      case -1:
        if (this.exitTimer != 0) {
          if (this.affection < 2) {
            this.affection = (byte) (this.affection + 1);
          } else {
            this.affection = 0;
          }
        }
        break;
      case 2:
        if (this.bestScore < 11) {
          this.bestScore += 1;
        } else {
          this.bestScore = 0;
        }
        break;
      case 3:
        soundOn = false;
        break;
      case 5:
        if (!this.choiceLocked) {
          if (this.eventState < 5) {
            this.eventState += 1;
          } else {
            this.eventState = 0;
          }
        } else {
          switch (this.endX) {
            case 3:
              this.choiceB = 2;
              break;
            case 6:
              this.choiceA = 2;
              break;
          }
        }
        if (this.choiceLocked) {
          soundOn = false;
        }
        // falls through to case 4
      case 4:
        if (this.actionKind != 1) {
          switch (this.screenMode) {
            case 0:
              if (this.affection < 2) {
                this.affection = (byte) (this.affection + 1);
              } else {
                this.affection = 0;
              }
              break;
            case 1:
              if (this.affection < 3) {
                this.affection = (byte) (this.affection + 1);
              } else {
                this.affection = 0;
              }
              break;
            case 2:
              // The window offset is capped at 3 and the cursor at actionGain - 1. actionLimit
              // keeps their difference, so with cursor 5 and offset 3 it is 2.
              if (this.actionBase < 3) {
                this.actionBase += 1;
              }

              if (this.affection < this.actionGain - 1) {
                this.affection = (byte) (this.affection + 1);
              }
              this.actionLimit = (this.affection - this.actionBase);
              break;
            case 6:
              if (this.affection < 2) {
                this.affection = (byte) (this.affection + 1);
              } else {
                this.affection = 0;
              }
              break;
            case 3:
              if ((this.loadResult != 0) || (this.energy != 0)) {
                break;
              }
              if (this.affection < 3) {
                this.affection = (byte) (this.affection + 1);
              } else {
                this.affection = 0;
              }

              break;
            case 5:
              expandRight();
              break;
            case 4:
              expandRight();
              break;
          }
        }
        break;
      case 6:
        // With a saved game, the cursor wraps over 0..2. Without one it wraps over 1..2 only, so 0
        // is never selected.
        if (this.hasContinue) {
          if (this.affection < 2) {
            this.affection = (byte) (this.affection + 1);
          } else {
            this.affection = 0;
          }
        } else if (this.affection < 2) {
          this.affection = (byte) (this.affection + 1);
        } else {
          this.affection = 1;
        }
        break;
    }
  }

  private void expandRight() {
    // The same window scheme keyed on actionIndex: with affection 4 and actionCost 3, actionLength
    // is 1.
    if (this.actionCost < 3) {
      this.actionCost += 1;
    }

    if (this.affection < this.actionIndex - 1) {
      this.affection = (byte) (this.affection + 1);
    }
    this.actionLength = (this.affection - this.actionCost);
  }

  private void shrinkLeft() {
    // Both values stop at 0, so actionLength can go negative only if the cursor was already below
    // the offset.
    if (this.actionCost > 0) {
      this.actionCost -= 1;
    }

    if (this.affection > 0) {
      this.affection -= 1;
    }
    this.actionLength = (this.affection - this.actionCost);
  }

  private void stepBack() {
    switch (this.state) {
      case 4:
        if (this.actionKind != 1) {
          switch (this.screenMode) {
            case 0:
              if (this.affection > 0) {
                this.affection = (byte) (this.affection - 1);
              } else {
                this.affection = 2;
              }
              break;
            case 1:
              if (this.affection > 0) {
                this.affection = (byte) (this.affection - 1);
              } else {
                this.affection = 3;
              }
              break;
            case 2:
              if (this.actionBase > 0) {
                this.actionBase -= 1;
              }

              if (this.affection > 0) {
                this.affection = (byte) (this.affection - 1);
              }
              this.actionLimit = (this.affection - this.actionBase);
              break;
            case 6:
              if (this.affection > 0) {
                this.affection = (byte) (this.affection - 1);
              } else {
                this.affection = 2;
              }
              break;
            case 3:
              if ((this.loadResult != 0) || (this.energy != 0)) {
                break;
              }
              if (this.affection > 0) {
                this.affection = (byte) (this.affection - 1);
              } else {
                this.affection = 3;
              }

              break;
            case 5:
              shrinkLeft();
              break;
            case 4:
              shrinkLeft();
              break;
          }
        }
        break;
      case 2:
        if (this.bestScore > 0) {
          this.bestScore -= 1;
        } else {
          this.bestScore = 11;
        }
        break;
      case 3:
        soundOn = true;
        break;
      case -1:
        if (this.exitTimer != 0) {
          if (this.affection > 0) {
            this.affection = (byte) (this.affection - 1);
          } else {
            this.affection = 2;
          }
        }
        break;
      case 5:
        if (!this.choiceLocked) {
          if (this.eventState > 0) {
            this.eventState -= 1;
          } else {
            this.eventState = 5;
          }
        } else {
          switch (this.endX) {
            case 3:
              this.choiceB = 1;
              break;
            case 6:
              this.choiceA = 1;
              break;
          }
        }
        if (!this.choiceLocked) {
          break;
        }
        soundOn = true;
        break;
      case 6:
        if (this.hasContinue) {
          if (this.affection > 0) {
            this.affection = (byte) (this.affection - 1);
          } else {
            this.affection = 2;
          }
        } else if (this.affection > 1) {
          this.affection = (byte) (this.affection - 1);
        } else {
          this.affection = 2;
        }
        break;
    }
  }

  private static char boolToChar(boolean value) {
    return value ? '1' : '0';
  }

  private static boolean charToBool(char value) {

    // Every character other than '1' reads as false, the counterpart of boolToChar.
    if (value == '1') {
      return true;
    }
    return false;
  }

  private static byte digitValue(char value) {
    // Any character other than '0' to '9' yields 10, so callers can tell a non-digit from a real
    // value.
    byte result = 10;

    switch (value) {
      case '0':
        result = 0;
        break;
      case '1':
        result = 1;
        break;
      case '2':
        result = 2;
        break;
      case '3':
        result = 3;
        break;
      case '4':
        result = 4;
        break;
      case '5':
        result = 5;
        break;
      case '6':
        result = 6;
        break;
      case '7':
        result = 7;
        break;
      case '8':
        result = 8;
        break;
      case '9':
        result = 9;
    }

    return result;
  }

  public final void show() {
    Display.getDisplay(PerhapsLove.instance).setCurrent(this);
    repaint();
  }

  public static void hideDisplay() {
    // In MIDP a null displayable asks the device to move the application to the background.
    Display.getDisplay(PerhapsLove.instance).setCurrent(null);
  }

  public final void run() {
    // Redraws about every 60 ms while dirty is set. An interrupt is only logged and does not end
    // the loop.
    while (this.dirty) {
      try {
        Thread.sleep(60L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      refresh();
    }

    // Leaving the loop ends the application, so clearing dirty is the way to shut down.
    this.sound.stop();

    PerhapsLove.instance.destroyApp(true);
  }

  private static void tileImage(Image image, int x, int y, int width, int height, Graphics graphics) {
    int imgWidth = image.getWidth();
    int imgHeight = image.getHeight();
    int cols = width / imgWidth;
    int rows = height / imgHeight;

    graphics.setClip(x, y, width, height);
    // One extra row and column cover any partial tile at the edge, and the clip trims the
    // overflow. For example, a 50-pixel image across 164 pixels draws 4 columns. The clip stays
    // set after return.
    for (int row = 0; row < rows + 1; row++) {
      for (int col = 0; col < cols + 1; col++) {
        graphics.drawImage(image, x + imgWidth * col, y + imgHeight * row, 0x14);
      }
    }
  }

  public static final void drawImagePart(Image image, int srcX, int srcY, int width, int height, int destX, int destY, Graphics graphics) {
    // The whole image is shifted so that (srcX, srcY) lands on the destination, and the clip shows
    // only the width-by-height part.
    graphics.setClip(destX, destY, width, height);
    graphics.drawImage(image, destX - srcX, destY - srcY, 20);
  }

  // Loads the frame rectangles (x, y, width, height) stored in "/<id>.sid".
  private static final short[][] loadFrames(int id) {
    short[][] result = (short[][]) null;
    try {
      DataInputStream stream;
      // The first byte is the frame count. Each frame then has one skipped byte followed by four
      // little-endian shorts.
      result = new short[(stream = new DataInputStream("a".getClass()
          .getResourceAsStream(new StringBuffer("/").append(new Integer(id).toString()).append(".sid").toString()))).
          readByte()][4];

      for (int frame = 0; frame < result.length; frame++) {
        stream.readByte();
        for (int part = 0; part < 4; part++) {
          result[frame][part] = readShort(stream);
        }
      }
      // If the resource is missing, the stream is null and the resulting exception returns null. A
      // count byte above 127 reads as negative and also ends here with null. A stream that ends
      // early returns the table with the frames not yet read left at zero.
      stream.close();
    } catch (Exception e) {
      return result;
    }

    return result;
  }

  // Reads a little-endian 16-bit value.
  private static short readShort(DataInputStream stream) throws IOException {
    int ch1 = stream.read();
    int ch2 = stream.read();

    if ((ch1 | ch2) < 0) {
      throw new EOFException();
    }
    // Bytes 0x34 then 0x12 give 0x1234. The OR test is negative if either read returned -1.
    return (short) ((ch2 << 8) + (ch1 << 0));
  }

  private static void drawFrame(Image image, short[][] frames, int frame, int x, int y, Graphics graphics) {
    // Each frame row holds x, y, width and height in the source image. The frame must be below
    // frames.length.
    graphics.setClip(x, y, frames[frame][2], frames[frame][3]);
    graphics.drawImage(image, x - frames[frame][0], y - frames[frame][1], 20);
  }

  public final void hideNotify() {
    if (this.sound.getState() != 1) {
      this.sound.stop();
    }
    if (this.state != 6) {
      // The state is saved only when not already 6, so a second hide while paused keeps the state
      // from before the first.
      this.hintKind = this.state;
    }

    this.hintLevel = this.affection;
    this.defaultStage = this.currentPage;
    this.hasContinue = true;
    this.affection = 0;
    this.gameOver = true;
    // From here the screen is state 6 with the cursor reset to 0. The values saved above allow the
    // previous screen to be restored.
    this.state = 6;
  }

  private void refresh() {
    repaint();
    serviceRepaints();
  }
}
