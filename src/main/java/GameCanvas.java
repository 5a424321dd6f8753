import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * FullCanvas is Nokia's full-screen canvas, so painting covers the whole display with no softkey
 * label area.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    public static int layoutWidth = 164;

    public static int panelHeight = 60;

    /**
     * The MIDP constants 32, 0 and 8 select a monospace, plain, small font, so every glyph has the
     * same width.
     */
    public Font font = Font.getFont(32, 0, 8);

    /**
     * Field initializers run in textual order, so font must stay declared above this line;
     * otherwise font is still null here and the getHeight call throws.
     */
    public TextPager dialog = new TextPager(font.getHeight(), 0);

    public int currentPage;

    public RecordStore recordStore;

    private byte state = -2;

    public static byte finalStage = 0;

    public int level = 0;

    public int year;

    public int dayOffset;

    public String advance = "mzd8";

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
     * These blank finals must be assigned exactly once in every constructor, or the class will not
     * compile.
     */
    private final int[][] itemCosts;

    private final byte[][] bonusTable;

    private final byte[][] colBonuses;

    private int[] stats;

    private int chanceBase;

    private int paddingY;

    private final byte[][][] mapLayers;

    public byte[] buffer;

    private int[] attributes;

    private int coins;

    private final byte[] tileFlags;

    private final byte[][] regionBounds;

    private final byte[][][] animData;

    private final byte[][] choiceWeights;

    private byte[] cardIds;

    private int choiceA;

    private int choiceB;

    private byte eventState;

    private byte[] cellWeights;

    public static Image[] images = new Image[33];

    /**
     * Holds 33 names, matching the 33 slots in images, so keep both lengths equal when adding or
     * removing a picture.
     */
    public static String[] imageNames = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "shuzi", "xinzuo", "zi", "11", "12", "15", "16", "17", "18", "shuzi-2", "ren", "zhujue", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "32"};

    public static Image[] introImages = new Image[4];

    public static short[][] layout;

    private byte energy;

    private byte loadResult;

    private byte screenMode;

    private byte affection;

    private int backgroundId;

    private boolean canInput;

    private boolean animating;

    private byte animFrame;

    private int delay;

    private byte mode;

    public Random random;

    private int dayCount;

    private int chapter;

    private int endX;

    private byte[] lastRolls;

    private byte[] actionData;

    private String[] actionNames;

    private int[] actionIds;

    private int[] actionCounts;
    private int actionIndex;

    private int actionLength;

    private int actionCost;

    private int actionGain;

    private int actionLimit;
    private int actionBase;

    private int actionBonus;

    private boolean actionActive;

    private byte actionKind;
    private int actionTimer;

    private boolean actionDone;

    private int actionTotal;

    private int actionRemaining;
    private int actionStep;

    private int actionMark;

    private int actionRank;

    private boolean actionPaused;

    private byte actionTier;

    private byte[] actionFlags;

    private SpriteAnimator animData2;

    public static byte currentStage = 1;

    public Sound sound;

    public boolean needsRepaint;

    private String[][] dialogText;

    private int eventCounter;

    private int labelBX;

    private int charWidth;

    private int lineSpacing;

    /**
     * These static flags belong to the class rather than one canvas, so a new GameCanvas sees the
     * last values set.
     */
    public static boolean soundOn = true;

    public static boolean canAct = true;

    private boolean choiceMade;

    private byte choiceKind;

    private boolean choiceLocked;

    private boolean cardAlive;

    private boolean choiceValid;

    private boolean canSucceed;

    private int choiceCount;

    private boolean hasNextLine;

    private boolean canSkip;

    private boolean hintDone;

    private boolean flagB;

    private int hintTimer;

    private byte hintKind;

    private byte hintLevel;

    private int defaultStage;

    private boolean hasContinue;

    private boolean endingShown;

    private boolean flagB2;

    private boolean dirty;

    private int exitTimer;

    private boolean gameOver;

    private boolean exitRequested;

    private int bonusTotal;

    private int bonusLeft;

}
