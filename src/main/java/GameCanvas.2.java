import com.nokia.mid.ui.FullCanvas;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * FullCanvas is the Nokia full-screen canvas. The constructor starts a thread on this object, so
 * run() begins as soon as an instance exists.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    /**
     * This is static, so every instance shares and sees changes to one value.
     */
    public static int panelHeight = 60;

    /**
     * In MIDP constants this is FACE_MONOSPACE (32), STYLE_PLAIN (0), SIZE_SMALL (8). charWidth
     * and lineSpacing below are measured from this font, so a change here changes text layout.
     */
    public Font font = Font.getFont(32, 0, 8);
    public int currentPage;

    /**
     * Ten rows of four ints; every row has the same width.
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
    private final byte[] cellKinds = new byte[]{1, 3, 5, 8, 9, 12, 21, 42, 44};

    /**
     * Fifteen rows. In every row the first value is at most the second, and the third is 0 exactly
     * when the first two are equal, as in {13, 13, 0}.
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
    private byte energy = 0;
    private byte loadResult = 0;

    private byte screenMode = 0;
    private byte affection = 0;
    private int backgroundId = 12;
    private boolean canInput = true;
    private boolean animating = true;
    private byte animFrame = 0;
    private int delay = 0;

    /**
     * Static, so constructing a second canvas reloads and overwrites these images for every
     * instance.
     */
    public static Image[] introImages = new Image[4];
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
    private byte[] actionFlags = new byte[4];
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
    private boolean choiceMade = false;
    private byte choiceKind = 0;
    private boolean choiceLocked = false;
    private boolean cardAlive = false;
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

}
