/*
 * Runs the game: a background loop repaints about every 60 ms, paint() draws the screen for the
 * current state, and the key handlers only change fields that the next paint reads. State changes
 * go through one shared fade: a handler sets wipeTarget and makes wipeSize positive, paintWipe
 * switches state once the screen is covered, and keyPressed drops every key while the fade runs.
 * In the main state, renderScreen both draws and advances the six-slot schedule, applying stat
 * changes as each slot finishes and calling nextRound after the last one. Text pages come from
 * /word.txt through the TextPager, frame rectangles from .sid resources loaded into the static
 * layout, and the player sprite from an .sfb file. Progress is kept in one record store record as
 * UTF-encoded decimal strings, which saveState writes and restoreState reads back in the same
 * order.
 */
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
 * Full-screen game canvas that holds the whole game state. FullCanvas is Nokia's full-screen
 * canvas, so painting covers the whole display with no softkey label area. The constructor starts
 * a thread on this object, so run() begins as soon as an instance exists.
 *
 * paint() runs a screen state machine keyed by state: -2 intro, -4 loading notice, -3 one-time
 * setup, -1 title menu, 3 story text, 4 main menu, 5 a turn with events, 6 pause, 7 ending.
 * screenMode chooses which screen renderScreen paints, and the static layout array is reloaded
 * with loadFrames before each group of drawFrame calls that reads it.
 *
 * Every paint path draws in absolute pixel coordinates in a fixed 176x208 area, so another screen
 * size needs new layout numbers, not just new constants.
 *
 * Images are loaded by index, so slot i of images always pairs with imageNames[i]; both hold 33
 * entries and must grow together.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    /**
     * Full-screen clips and fills use these constants, but the centring code elsewhere writes 88
     * and 104, their halves, as literals, so those literals must change along with them.
     */
    public static final int SCREEN_WIDTH = 176, SCREEN_HEIGHT = 208;
    public static int layoutWidth = 164;

    public static int panelHeight = 60;

    /**
     * Monospace, so every glyph has the same width: paintDialog measures a string as its length
     * times charWidth. charWidth, lineSpacing and the pager's line height are measured from this
     * font, so a change here changes text layout and paging.
     */
    public Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Built from the font's height, so font has to be initialised first. Java runs field
     * initialisers in textual order, and the font field is declared just above this one.
     */
    public TextPager dialog = new TextPager(font.getHeight(), 0);

    /**
     * 1-based page of the loaded dialog text. Confirm handlers move it forward until
     * isBeyondLastPage(currentPage + 1) reports the end. paintWipe sets it to 1, or to savedPage
     * when leaving the pause state, at each state switch.
     */
    public int currentPage;

    /**
     * Opened only while a load or save runs in onConfirm. The save path closes it and sets it to
     * null again afterwards.
     */
    public RecordStore recordStore;

    /**
     * Outside paint's own intro and setup steps, only paintWipe (from wipeTarget), reset and
     * hideNotify write this field. Key handlers request a new state by setting wipeTarget instead.
     */
    private byte state = -2;

    /**
     * page of the current story text on which the choice is offered
     */
    public static byte choicePage = 0;

    /**
     * Round counter. Setup and reset set it to 1, nextRound adds one per round, and a value above
     * 44 starts the ending. year, season, the chapter triggers and the event level windows are all
     * derived from it.
     */
    public int level = 0;

    /**
     * Always recomputed from level as 1992 + (level + 2) / 4 and drawn in the header with digit
     * style 0.
     */
    public int year;

    /**
     * 0 to 3, recomputed from level. renderScreen draws header frame 14 + season, so it picks one
     * of frames 14 to 17.
     */
    public int season;

    /**
     * name of the record store holding the save game
     */
    public String recordStoreName = "mzd8";

    /**
     * 存储数据的变量
     */
    private int activeItem = -1;

    /**
     * Row of starSignBonuses, 0 to 11. Up and down in state 2 wrap it, and the selection screen
     * draws label frame 26 + starSign and icon frame starSign.
     */
    private int starSign = 0;

    /**
     * Row of bloodTypeBonuses, 0 to 3. Left and right in state 2 wrap it, and it moves the column
     * marker 20 px per step.
     */
    private int bloodType = 0;

    /**
     * Flags 0 to 2 add actions 3 to 5 to list mode 4, and flags 3 to 8 add actions 9 to 14 to list
     * mode 5. checkEvent sets 0, 1, 2, 6, 7 and 8, and outings set 3 to 5.
     */
    private boolean[] unlockedFlags = new boolean[9];

    /**
     * One flag per entry of eventConditions. The outing search skips events already marked, and a
     * flag is set once that event's last dialog page is confirmed.
     */
    private boolean[] eventSeen = new boolean[15];

    /**
     * Setup and restoreState first derive these flags from level; restoreState then overwrites
     * them with the saved values. A set flag stops renderScreen from starting that chapter again.
     */
    private boolean[] doneFlags = new boolean[9];

    private boolean[] itemFlags = new boolean[10];

    /**
     * Bought goods. Ids 0 to 4 also appear as overlays in scene 0, and ids 5 to 9 are the outfits
     * that confirming can switch between.
     */
    private boolean[] ownedItems = new boolean[10];

    /**
     * Indexed by action id 0 to 14, the same index as trainingEffects, trainingExp, questionTexts
     * and answerWords. Ids 15 to 17 have no name; they are the back entry, rest and outing.
     */
    private String[] trainingNames = {"舞蹈训练", "形象训练", "感情训练", "舞台训练",
                                      "礼仪训练", "表达训练", "街头卖唱", "酒吧招待",
                                      "家庭教师", "歌舞表演", "平面模特", "临时演员",
                                      "舞台领舞", "酒吧经理", "电影主角"};

    /**
     * Each fragment reads on into the answerWords entry at the same index, as 我的梦想是进 plus 军好莱坞.
     * Both arrays hold 15 entries, as do trainingNames and eventSeen, so keep their counts equal.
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
     * Twelve rows indexed by starSign, each a change to stats 0 to 2. It is added to stats once
     * when the selection is confirmed, and the selection and ending screens add it again to the
     * values they display.
     */
    private final byte[][] starSignBonuses = new byte[][]{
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
     * Four rows indexed by bloodType, used exactly like starSignBonuses. For example, bloodType 3
     * adds 1, 5 and -4.
     */
    private final byte[][] bloodTypeBonuses = new byte[][]{
        new byte[]{5, -2, -1},
        new byte[]{0, 2, 0},
        new byte[]{-2, -1, 5},
        new byte[]{1, 5, -4}
    };

    /**
     * stats[0..2] are the three stats, stats[3] health, stats[4] money
     */
    private int[] stats = new int[]{40, 30, 60, 100, 500};

    /**
     * A card succeeds when successRoll <= chanceBase + stats[3]. With health 30 the bound is 50;
     * with health 80 it is 100, which every roll in -99..99 meets.
     */
    private int chanceBase = 20;

    /**
     * Sets the illness bound (30 - illnessRisk) * 3. At its initial 30 the bound is 0, so with
     * health 30 or less any non-negative illnessRoll opens the doctor prompt.
     */
    private int illnessRisk = 30;

    /**
     * Indexed [action id][trainingExp / 8][column]. Columns 0 and 1 are the success and failure
     * change of stat 0, 2 and 3 of stat 1, 4 and 5 of stat 2, and 6 and 7 of health (stats[3]).
     * Column 8 is the money change on either outcome; a negative value is also the cost checked
     * before running.
     */
    private final byte[][][] trainingEffects = new byte[][][]{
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
     * Passed unchanged to the Sound constructor with type 1 during setup. Nothing else in the
     * class reads it.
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
     * Times each action has succeeded, capped at 16. Divided by 8 it picks the trainingEffects row
     * and the displayed level, and checkEvent compares entries with 8.
     */
    private int[] trainingExp = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Counts finished events 3, 5, 7, 9, 10 and 12. It is saved and restored with the rest of the
     * game and compared with 3 when chapter 8 ends.
     */
    private int eventPoints = 0;

    /**
     * Nine entries in ascending order; chapterPlaces also has nine.
     */
    private final byte[] chapterLevels = new byte[]{1, 3, 5, 8, 9, 12, 21, 42, 44};

    /**
     * Fifteen rows. In every row the first value is at most the second, and the third is 0 exactly
     * when the first two are equal, as in {13, 13, 0}.
     *
     * per event: first and last level and the location where it happens
     */
    private final byte[][] eventConditions = new byte[][]{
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
    private final byte[][][] storyChoiceEffects = new byte[][][]{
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
    private final byte[][] eventEffects = new byte[][]{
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
     * The six schedule slots: -1 means empty, 0 to 14 are actions, 16 is a rest and 17 an outing.
     * Stored as bytes, so ids must stay below 128.
     */
    private byte[] cardIds = new byte[]{-1, -1, -1, -1, -1, -1};

    /**
     * 0 until answered, then 1 for the upper choice and 2 for the lower one. paintOuting, moveUp
     * and moveDown set it, events 6 and 12 read it, and it is saved.
     */
    private int inviteAnswer = 0;

    /**
     * Same encoding as inviteAnswer, but used by event 3: 1 selects text key "41" and an extra +5
     * on stat 2.
     */
    private int recorderAnswer = 0;

    /**
     * Place 0 to 5. It positions the sprite, picks label frame 55 to 60, and is matched against
     * column 2 of eventConditions. renderScreen resets it to 0 on every main-screen frame.
     */
    private byte currentPlace = 0;

    /**
     * Place shown with each of the nine chapters, so it must stay as long as chapterLevels.
     */
    private byte[] chapterPlaces = new byte[]{3, 1, 5, 5, 0, 5, 5, 2, 2};

    /**
     * 存放图片*
     */
    public static Image[] images = new Image[33];

    /**
     * Each name becomes "/" + name + ".png". Entry 20 is also used as the sprite file name,
     * "/ren.sfb". Setup skips entries 17, 22, 25, 30 and 31, which loadScene loads when needed.
     */
    public static String[] imageNames = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "shuzi", "xinzuo", "zi", "11", "12", "15", "16", "17", "18", "shuzi-2", "ren", "zhujue", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "32"};

    /**
     * Filled by the constructor and used only by the intro state, which sets all four to null once
     * the intro ends.
     */
    public static Image[] introImages = new Image[4];

    /**
     * Rows hold the frame's x and y inside its image, then its width and height, as loadFrames
     * reads them. It is null if the last loadFrames call could not open its resource.
     */
    public static short[][] layout;

    private byte loadStatus = 0;

    private byte saveStatus = 0;

    /**
     * Sub-screen of state 4, and the step of the ending in state 7. renderScreen draws per value,
     * and the key handlers branch on it: 0 main menu, 1 schedule, 2 goods, 3 save and load, 4 and
     * 5 action lists, 6 the rest and outing list, 8 running the schedule, 10 the doctor prompt.
     */
    private byte screenMode = 0;

    /**
     * Shared selection index; each screen wraps it over its own range. Stored as a byte, which is
     * why the handlers cast after each step.
     */
    private byte cursor = 0;

    private int slideHeight = 12;

    private boolean slideGrowing = true;

    /**
     * True while the wipe grows. paintWipe clears it at full cover and sets it again once wipeSize
     * has dropped back to 0 or below.
     */
    private boolean wipeCovering = true;

    /**
     * Cycles 0, 1, 2 on every paint. It adds a small bob to cursors and arrows, and renderScreen
     * restarts sprite animations only on frames where it is 0.
     */
    private byte animFrame = 0;

    /**
     * 0 or less means no wipe. Handlers start a wipe by setting it to 1; paintWipe grows it by 2
     * to 11 and shrinks it back.
     */
    private int wipeSize = 0;

    /**
     * State that paintWipe switches to once the wipe reaches full cover.
     */
    private byte wipeTarget;

    public Random random = new Random();

    private int wipePattern = 0;

    /**
     * Story node. 0 to 8 are the base chapters and larger values are the branches derived from
     * them. The text key is always chapter + 2, so branch 49 loads "51".
     */
    private int chapter = 0;

    /**
     * Index into eventConditions of the event being shown. The answer handlers test it for 3 and
     * 6, and the outing code for 3, 6 and 12.
     */
    private int eventIndex = 0;

    /**
     * Three slots, matching the three entries of loweredStats and statNames.
     */
    private byte[] raisedStats = new byte[]{-1, -1, -1};

    private byte[] loweredStats = new byte[]{-1, -1, -1};

    private String[] statNames = new String[]{"才艺", "气质", "感受"};

    /**
     * Action ids of the list in mode 4 or 5, rebuilt by renderScreen on every frame. Entry
     * actionListSize - 1 holds 15, the back entry.
     */
    private int[] actionIds = new int[10];

    /**
     * Goods ids for mode 2: 0 to 9 and then 11 as the back entry, so eleven slots are needed.
     */
    private int[] itemIds = new int[11];
    private int actionListSize = 0;

    private int actionScrollTop = 0;

    /**
     * Row of the cursor inside the four-row window, 0 to 3. actionScrollTop is always recomputed
     * as cursor minus this value.
     */
    private int actionCursorRow = 0;

    private int itemCount = 0;

    private int itemScrollTop = 0;
    /**
     * Same role as actionCursorRow, but for the goods list.
     */
    private int itemCursorRow = 0;

    private int fillCount = 0;

    /**
     * Yes/no answer of the six-slot confirm prompt, chosen by left (yes) and right (no). While it
     * is true, left and right leave swapSlot alone.
     */
    private boolean yesSelected = false;

    /**
     * 0 while slots are being filled, 1 while the confirm prompt is up, 2 while a filled slot is
     * being chosen for replacement. addCard moves it between these values.
     */
    private byte scheduleState = 0;
    /**
     * Slot 0 to 5 that the next card replaces while scheduleState is 2.
     */
    private int swapSlot = 0;

    /**
     * True while a card's running message is shown. It hands over to the result display when
     * progressTimer passes 50, and the slide logic sets it again for the next slot.
     */
    private boolean cardInProgress = false;

    /**
     * Frame count of the running message for the current slot, from 0 to 51. A confirm can jump it
     * forward.
     */
    private int progressTimer = 0;

    /**
     * Reused counter: the first 30 frames of a chapter scene, then the 101 frames a card result
     * stays up. A confirm can push it past 300 to end the result early.
     */
    private int frameTimer = 0;
    /**
     * Slot index 0 to 5 of the schedule being run. Outings also advance it.
     */
    private int actionStep = 0;

    /**
     * nextInt() can be negative, so the remainder lies in -99..99, not 0..99. The same holds for
     * illnessRoll. Both need random to be initialized first, which its earlier declaration ensures.
     */
    private int successRoll = random.nextInt() % 100;

    private int illnessRoll = random.nextInt() % 100;

    /**
     * True on the page before choicePage, while the two chapter answers are drawn.
     */
    private boolean choicesShown = false;

    /**
     * Scene image currently in use, 0 to 5. It is set only by loadScene, which also decides which
     * scene image stays in memory.
     */
    private byte scene = 0;

    /**
     * per stat: 0 unchanged, 1 decreased, 2 increased
     */
    private byte[] statTrends = new byte[4];

    /**
     * Created in setup. Until then it is null, so the paths that touch it are reached only after
     * setup.
     */
    private SpriteAnimator playerSprite;

    /**
     * Portrait index: 0 and 1 are drawn on the left, 2 and 3 on the right, and any other value
     * draws none. It is static, so every instance shares it.
     */
    public static byte speaker = 1;

    public Sound sound;

    public boolean bonusApplied = false;

    /**
     * Two answer texts per chapter choice, selected by chapter. Branches 68 to 77 use row 7 and
     * branches 88 to 97 use row 8.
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

    /**
     * X of the scrolling answer label. Each scrolling frame moves it left and jumps it back to 140
     * once the text has passed x 20. The unselected label is pinned at 20.
     */
    private int upperLabelX = 0;

    private int lowerLabelX = 0;

    /**
     * Width of one CJK glyph. All text layout here multiplies it by the character count.
     */
    private int charWidth = font.stringWidth("啊");

    private int lineSpacing = font.getHeight();

    /**
     * Static choice flag: true selects the upper answer. moveUp sets it and moveDown clears it in
     * the chapter and event states.
     */
    public static boolean upperSelected = true;

    /**
     * Cleared once a card's running message starts; nextRound sets it again. While it is false,
     * renderScreen shows the results.
     */
    public static boolean canAct = true;

    /**
     * Set by the first confirm of an outing and cleared when the outing's final wipe starts.
     */
    private boolean outingStarted = false;

    /**
     * Outing step: 1 and 2 are the two visits, and 4 is the closing message. renderScreen sets it
     * back to 0 on every main-screen frame.
     */
    private byte outingStep = 0;

    /**
     * True while an event or milestone dialog is active in state 5. While it is true, up and down
     * choose answers instead of moving between places.
     */
    private boolean eventActive = false;

    /**
     * Whether the current outing panel's message is shown. Confirms alternate it between advancing
     * a step and hiding the message.
     */
    private boolean messageShown = false;

    private boolean choiceValid;

    /**
     * Re-armed at the start of every renderScreen frame. It is cleared when money does not cover a
     * card, which shows the cancel message and makes confirms call nextRound.
     */
    private boolean canSucceed;

    /**
     * Two roles: frame counter of the intro in state -2, then frames of the status box in
     * renderScreen. The box is visible while it is above 0; values above 50 clear the box on the
     * next frame.
     */
    private int messageTimer = 0;

    /**
     * Current answer in the doctor prompt; right selects no and left selects yes. It returns to
     * true after each answer that turns the schedule into rests.
     */
    private boolean seeDoctor = true;

    private boolean musicOn = true;

    private boolean text41Shown = false;

    private boolean text132Shown = false;

    /**
     * Record to read and overwrite. It starts at 1 and is replaced by the id addRecord returns
     * when a new store is created.
     */
    private int recordId = 1;

    /**
     * State to return to from the pause screen, saved together with savedCursor and savedPage when
     * pausing.
     */
    private byte savedState = 0;

    private byte savedCursor = 0;

    private int savedPage = 0;

    /**
     * Switches the pause screen between its main entries (true) and its settings entries (false).
     */
    private boolean hasContinue = true;

    private boolean node89Reached = false;

    private boolean node99Reached = false;

    /**
     * Loop condition of run(). Clearing it ends the loop and then the application.
     */
    private boolean running = true;

    /**
     * Page of the title menu. 3 to 5 are help texts and 6 to 8 about texts, each loaded with key
     * menuPage - 2.
     */
    private int menuPage = 0;

    /**
     * Set by hideNotify. The pause state then shows only the resume notice until one confirm
     * clears it.
     */
    private boolean resumePrompt = false;

    /**
     * True while a milestone unlock dialog from an outing is shown. It bypasses the event search
     * and the event effects.
     */
    private boolean milestoneActive = false;

    private int unlockNotice = 9;

    /**
     * -1 until nextRound picks ending 1 to 5. The ending screens use it as a case and as a text
     * key base.
     */
    private int endingId = -1;

    public GameCanvas() {
        try {
            // A failed load is only logged and leaves its slot null. The intro state draws these
            // four images directly.
            introImages[0] = Image.createImage("/a.png");
            introImages[1] = Image.createImage("/b.png");
            introImages[2] = Image.createImage("/c.png");
            introImages[3] = Image.createImage("/d.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // run() starts at once, but the early states need only introImages; setup in state -3
        // loads everything else.
        new Thread(this).start();
    }

    /**
     * 加载图片
     * @param idx 图片下标
     */
    private static void loadImage(int idx) {
        try {
            // For example, index 10 loads "/shuzi.png". The path is built from imageNames at the
            // same index, so both arrays must stay aligned.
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
        // read() returns -1 at the end of the stream, so OR-ing the four values is negative
        // exactly when one of them was missing. Bytes 1, 0, 0, 0 give 1.
        if ((ch1 | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
        }
        return (ch4 << 24) + (ch3 << 16) + (ch2 << 8) + ch1;
    }


    private static SpriteAnimator loadSpriteSet(String fileName) {
        SpriteAnimator animator = new SpriteAnimator();
        try {
            // A String's class is used only to reach getResourceAsStream from this static method;
            // the path is relative to the JAR root.
            DataInputStream ds = new DataInputStream("a".getClass().getResourceAsStream("/" + fileName + ".sfb"));
            // The first nine header bytes are not used here.
            ds.skip(9);
            short offsetX = readShort(ds);
            short offsetY = readShort(ds);
            // Both values are read only to move the stream past them.
            readShort(ds);
            readShort(ds);
            short imageCount = readShort(ds);
            // Each image entry holds a signed id byte and a 4-byte little-endian value.
            int[][] imageTable = new int[imageCount][2];

            // Only the id byte of each entry is compared later; the int is stored but not used
            // here.
            for(int i = 0; i < imageCount; ++i) {
                imageTable[i][0] = ds.readByte();
                imageTable[i][1] = readInt(ds);
            }

            short pieceCount = readShort(ds);
            short[][] pieceTable = new short[pieceCount][4];

            // Each piece is four little-endian shorts, passed through unchanged to setTables.
            for(int i = 0; i < pieceCount; ++i) {
                for(int j = 0; j < 4; ++j) {
                    pieceTable[i][j] = readShort(ds);
                }
            }

            short partCount = readShort(ds);
            byte[][] partBytes = new byte[partCount][];
            short[][] partTable = new short[partCount][3];

            for(int i = 0; i < partCount; ++i) {
                // Per part: piece count, width and height, followed by six bytes for each piece.
                short partPieceCount = readShort(ds);
                short partWidth = readShort(ds);
                short partHeight = readShort(ds);
                // Each piece takes 6 bytes. Slots 2, 4 and 5 are narrowed to byte, so
                // source values outside -128..127 wrap.
                byte[] partData = new byte[partPieceCount * 6];

                for(int j = 0; j < partPieceCount; ++j) {
                    partData[j * 6 + 0] = ds.readByte();
                    byte imageId = ds.readByte();

                    // 只有在帧表中出现的编号才标记为 20
                    for(int idx = 0; idx < imageCount; ++idx) {
                        if (imageTable[idx][0] == imageId) {
                            // Slot 1 stays 0, the array default, unless the id is found in the
                            // image table.
                            partData[j * 6 + 1] = 20;
                        }
                    }

                    partData[j * 6 + 2] = (byte)readShort(ds);
                    // Masking with 3 keeps only the low two bits, 0 to 3, before the value is
                    // narrowed to a byte.
                    partData[j * 6 + 3] = (byte)(readShort(ds) & 3);
                    partData[j * 6 + 4] = (byte)readShort(ds);
                    partData[j * 6 + 5] = (byte)readShort(ds);
                }

                partBytes[i] = partData;
                partTable[i][0] = partPieceCount;
                partTable[i][1] = partWidth;
                partTable[i][2] = partHeight;
            }

            short animCount = readShort(ds);
            short[][] frameData = new short[animCount][];
            short[][] frameFlags = new short[animCount][2];

            for(int i = 0; i < animCount; ++i) {
                short frameCount = readShort(ds);
                // Low two bits of the animation's flag word, stored in column 1 of frameFlags,
                // with the frame count in column 0.
                short flip = (short)(readShort(ds) & 3);
                short[] frames = new short[frameCount * 5];

                for(int k = 0; k < frameCount; ++k) {
                    // Frame offsets are shifted by the header offsets so they are stored
                    // relative to that origin.
                    frames[k * 5 + 0] = (short)(readShort(ds) - offsetX);
                    frames[k * 5 + 1] = (short)(readShort(ds) - offsetY);
                    frames[k * 5 + 2] = readShort(ds);
                    frames[k * 5 + 3] = (short)(readShort(ds) & 3);
                    frames[k * 5 + 4] = readShort(ds);
                }

                frameData[i] = frames;
                frameFlags[i][0] = frameCount;
                frameFlags[i][1] = flip;
            }

            ds.close();
            // The tables are installed only when the whole file has parsed. After an exception the
            // animator is returned without tables.
            animator.setTables(frameData, frameFlags, partBytes, partTable, pieceTable);
            // Asks the VM to reclaim the parse temporaries right after loading.
            System.gc();
            return animator;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return animator;
    }

    /**
     * 绘制星座提示与选项对话框
     * @param chapterId 事件下标
     * @param g Graphics
     */
    private void paintDialog(int chapterId, Graphics g) {
        //绘图(星座)
        if(this.frameTimer < 30) {
            // Counts the first 30 frames, which draw only the backdrop and the sprite. After that
            // paintBase also draws the text page, and onConfirm accepts confirms.
            ++this.frameTimer;
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.drawImage(images[18], 0, 0, Graphics.TOP | Graphics.LEFT);
            this.playerSprite.visible = true;
            this.playerSprite.play(0, true);
            this.playerSprite.paint(g, 0, 0);
        }
        //用来更改提示星座
        if(chapterId < 10) {
            // chapterPlaces holds the place of each of the nine chapters. For chapterId of 10
            // or more, currentPlace keeps its value from an earlier call.
            this.currentPlace = this.chapterPlaces[chapterId];
            switch(this.chapterPlaces[chapterId]) {
                case 0:
                    this.playerSprite.setPosition(130, 140);
                    break;
                case 1:
                    this.playerSprite.setPosition(40, 60);
                    break;
                case 2:
                    this.playerSprite.setPosition(30, 200);
                    break;
                case 3:
                    this.playerSprite.setPosition(120, 60);
                    break;
                case 4:
                    this.playerSprite.setPosition(20, 140);
                    break;
                case 5:
                    this.playerSprite.setPosition(80, 90);
                    break;
                default:
                    break;
            }
        }
        if(this.frameTimer >= 30) {
            // paintBase also draws the backdrop and the sprite, so once the fade-in is over they
            // are drawn there.
            this.paintBase(g);
        }
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(16775066);
        // Place label box in the top-right corner, the same box paintOuting draws.
        g.fillRoundRect(131, 0, 45, 20, 10, 10);
        g.setColor(10518825);
        g.drawRoundRect(131, 0, 45, 20, 10, 10);
        g.drawRoundRect(133, 2, 41, 16, 10, 10);
        g.setColor(0);
        switch(this.currentPlace) {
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
        if(this.choicesShown) {
          //绘制选项背景
            g.setColor(16775066);
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.fillRoundRect(15, 70, 146, 20, 10, 10);
            g.fillRoundRect(15, 100, 146, 20, 10, 10);
            g.setColor(10518825);
            g.drawRoundRect(15, 70, 146, 20, 10, 10);
            g.drawRoundRect(17, 72, 142, 20, 10, 10);
            g.drawRoundRect(15, 100, 146, 20, 10, 10);
            g.drawRoundRect(17, 102, 142, 20, 10, 10);
            layout = loadFrames(13);
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.setColor(0);
            //选中的一行文字滚动,另一行复位
            if(upperSelected) {
                // (chapterId + 2) / 10 is 7 for chapterId from 68 to 77 and 9 for chapterId from 88
                // to 97. Those ranges use text rows 7 and 8 rather than row chapterId.
                if((chapterId + 2) / 10 != 7 && (chapterId + 2) / 10 != 9) {
                    // The label moves 6 px left per frame until its right end passes x 20, then
                    // jumps back to 140. With 10 glyphs of 12 px it resets once x drops below
                    // -100.
                    if(this.upperLabelX < 20 - this.dialogText[chapterId][0].length() * this.charWidth) {
                        this.upperLabelX = 140;
                    } else {
                        this.upperLabelX -= 6;
                    }
                } else {
                    if((chapterId + 2) / 10 == 7) {
                        if(this.upperLabelX < 20 - this.dialogText[7][0].length() * this.charWidth) {
                            this.upperLabelX = 140;
                        } else {
                            this.upperLabelX -= 6;
                        }
                    } else if(this.upperLabelX < 20 - this.dialogText[8][0].length() * this.charWidth) {
                        this.upperLabelX = 140;
                    } else {
                        this.upperLabelX -= 6;
                    }
                }

                this.lowerLabelX = 20;
                // The cursor is drawn next to the top option when upperSelected is true and next to the
                // bottom option otherwise.
                g.drawImage(images[9], this.animFrame + 12, 74, Graphics.TOP | Graphics.LEFT);
            } else {
                if((chapterId + 2) / 10 != 7 && (chapterId + 2) / 10 != 9) {
                    if(this.lowerLabelX < 20 - this.dialogText[chapterId][1].length() * this.charWidth) {
                        this.lowerLabelX = 140;
                    } else {
                        this.lowerLabelX -= 6;
                    }
                } else {
                    if((chapterId + 2) / 10 == 7) {
                        if(this.lowerLabelX < 20 - this.dialogText[7][1].length() * this.charWidth) {
                            this.lowerLabelX = 140;
                        } else {
                            this.lowerLabelX -=6;
                        }
                    } else if(this.lowerLabelX < 20 - this.dialogText[8][1].length() * this.charWidth) {
                        this.lowerLabelX = 140;
                    } else {
                        this.lowerLabelX -= 6;
                    }
                }

                this.upperLabelX = 20;
                g.drawImage(images[9], this.animFrame + 12, 104, Graphics.TOP | Graphics.LEFT);
            }
            //绘制对话框
            g.setClip(20, 74, 130, 15);
            if((chapterId + 2) / 10 != 7 && (chapterId + 2) / 10 != 9) {
                g.drawString(this.dialogText[chapterId][0], this.upperLabelX + 10, 74, Graphics.TOP | Graphics.LEFT);
            } else if((chapterId + 2) / 10 == 7) {
                g.drawString(this.dialogText[7][0], this.upperLabelX, 74, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString(this.dialogText[8][0], this.upperLabelX + 10, 74, Graphics.TOP | Graphics.LEFT);
            }

            g.setClip(20, 104, 130, 15);
            if((chapterId + 2) / 10 != 7 && (chapterId + 2) / 10 != 9) {
                g.drawString(this.dialogText[chapterId][1], this.lowerLabelX + 10, 104, Graphics.TOP | Graphics.LEFT);
            } else if((chapterId + 2) / 10 == 7) {
                g.drawString(this.dialogText[7][1], this.lowerLabelX, 104, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString(this.dialogText[8][1], this.lowerLabelX + 10, 104, Graphics.TOP | Graphics.LEFT);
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
        // stats and trainingExp must already be allocated. Malformed numbers throw
        // NumberFormatException, and an empty flag string throws on charAt(0); neither is an
        // IOException.
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        DataInputStream reader = new DataInputStream(input);
        int idx = 0;
        // level comes first because the loop below derives chapter from it. The saved doneFlags
        // read later overwrite the flags this loop sets.
        this.level = Integer.parseInt(reader.readUTF());
        for(idx = 0; idx < 9; ++idx) {
            if(this.chapterLevels[idx] < this.level) {
                this.doneFlags[idx] = true;
                this.chapter = idx + 1;
            } else {
                this.doneFlags[idx] = false;
            }
        }

        this.starSign = Integer.parseInt(reader.readUTF());
        this.bloodType = Integer.parseInt(reader.readUTF());
        this.activeItem = Integer.parseInt(reader.readUTF());
        this.eventPoints = Integer.parseInt(reader.readUTF());
        // Booleans are stored as "1" or "0"; charToBool treats any other first character as false.
        this.node89Reached = charToBool(reader.readUTF().charAt(0));
        this.node99Reached = charToBool(reader.readUTF().charAt(0));
        this.recorderAnswer = Integer.parseInt(reader.readUTF());
        this.inviteAnswer = Integer.parseInt(reader.readUTF());

        for(idx = 0; idx < 5; ++idx) {
            this.stats[idx] = Integer.parseInt(reader.readUTF());
        }

        for(idx = 0; idx < 15; ++idx) {
            this.trainingExp[idx] = Integer.parseInt(reader.readUTF());
        }

        for(idx = 0; idx < 9; ++idx) {
            this.unlockedFlags[idx] = charToBool(reader.readUTF().charAt(0));
        }

        for(idx = 0; idx < 9; ++idx) {
            this.doneFlags[idx] = charToBool(reader.readUTF().charAt(0));
        }

        for(idx = 0; idx < 15; ++idx) {
            this.eventSeen[idx] = charToBool(reader.readUTF().charAt(0));
        }

        for(idx = 0; idx < 10; ++idx) {
            this.ownedItems[idx] = charToBool(reader.readUTF().charAt(0));
        }

        this.playerSprite.visible = true;
        // Every four levels move the year on by one. Level 0 gives 1992 with season 2, and
        // level 2 gives 1993 with season 0.
        this.year = 1992 + (this.level + 2) / 4;
        this.season = (this.level + 2) % 4;
        // This runs only after every field has been restored, so checkEvent sees the loaded state.
        this.checkEvent();
    }

    private byte[] saveState() throws IOException {
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         DataOutputStream writer = new DataOutputStream(output);
         // Writes every value as its decimal string; level 12, for example, becomes
         // writeUTF("12"). The order and array counts must match restoreState, which reads them
         // back one by one.
         writer.writeUTF(String.valueOf(this.level));
         writer.writeUTF(String.valueOf(this.starSign));
         writer.writeUTF(String.valueOf(this.bloodType));
         writer.writeUTF(String.valueOf(this.activeItem));
         writer.writeUTF(String.valueOf(this.eventPoints));
         writer.writeUTF(String.valueOf(boolToChar(this.node89Reached)));
         writer.writeUTF(String.valueOf(boolToChar(this.node99Reached)));
         writer.writeUTF(String.valueOf(this.recorderAnswer));
         writer.writeUTF(String.valueOf(this.inviteAnswer));

         int idx;
         for(idx = 0; idx < 5; ++idx) {
             writer.writeUTF(String.valueOf(this.stats[idx]));
         }

         for(idx = 0; idx < 15; ++idx) {
             writer.writeUTF(String.valueOf(this.trainingExp[idx]));
         }

         for(idx = 0; idx < 9; ++idx) {
             writer.writeUTF(String.valueOf(boolToChar(this.unlockedFlags[idx])));
         }

         for(idx = 0; idx < 9; ++idx) {
             writer.writeUTF(String.valueOf(boolToChar(this.doneFlags[idx])));
         }

         for(idx = 0; idx < 15; ++idx) {
             writer.writeUTF(String.valueOf(boolToChar(this.eventSeen[idx])));
         }

         for(idx = 0; idx < 10; ++idx) {
             writer.writeUTF(String.valueOf(boolToChar(this.ownedItems[idx])));
         }

         return output.toByteArray();
     }

    public final void paint(Graphics graphics) {
drawState:
        {
            graphics.setFont(font);
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            graphics.setColor(9818755);
            graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            // Cycles 0, 1, 2 before any drawing, so every screen on this frame uses the same
            // offset.
            if (animFrame >= 2) {
                animFrame = 0;
            } else {
                animFrame++;
            }
            graphics.setColor(0);
            // States without a case draw only the plain background and the wipe.
            switch (state) {
                default:
                    break;

                case -4:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                    graphics.setColor(16777215);
                    // With the BOTTOM|RIGHT anchor the text sits in the bottom-right corner at
                    // (176, 208).
                    graphics.drawString("\u8BFB\u53D6\u4E2D...", SCREEN_WIDTH, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.RIGHT);
                    // The notice is drawn on this frame and setup runs in the next paint, so the
                    // notice stays on screen while loading.
                    state = -3;
                    break;

                case -3:
                    // Reset progress, load resources and start the game thread
                    for (int j = 0; j < 15; j++)
                        eventSeen[j] = false;

                    for (int k = 0; k < 9; k++) {
                        doneFlags[k] = false;
                        itemFlags[k] = false;
                    }

                    for (int l = 0; l < 10; l++)
                        ownedItems[l] = false;

                    // The skipped slots are scene images that loadScene loads on demand;
                    // images[5], scene 0, is loaded here.
                    for (int i = 0; i < 33; i++)
                        if (i != 17 && i != 22 && i != 25 && i != 30 && i != 31)
                            loadImage(i);

                    // imageNames[20] is "ren", so the sprite comes from "/ren.sfb".
                    playerSprite = loadSpriteSet(imageNames[20]);
                    playerSprite.animId = 0;
                    for (int i = 0; i < 15; i++) {
                        trainingExp[i] = 0;
                    }

                    level = 1;
                    // With level 1: year = 1992 + 3/4 = 1992 and season = 3. With level 2 it
                    // gives 1993 and 0.
                    year = 1992 + (level + 2) / 4;
                    season = (level + 2) % 4;
                    // With level 1 no entry of chapterLevels is below level, so no chapter is
                    // marked done and chapter stays at its previous value.
                    for (int i = 0; i < 9; i++)
                        if (chapterLevels[i] < level) {
                            doneFlags[i] = true;
                            chapter = i + 1;
                        } else {
                            doneFlags[i] = false;
                        }

                    currentPage = 1;
                    // The sound is created from the byte table with type 1. Later states only play
                    // or stop it.
                    sound = new Sound(buffer, 1);
                    // A second thread on this object, so two run loops call refresh from here on.
                    new Thread(this).start();
                    state = -1;
                    break;

                case -2:
                    // messageTimer serves as the intro frame counter. Frames 0-19 show image 0,
                    // 20-39 show image 1 as backdrop under image 2, 40-59 show image 3. At 60 the
                    // state moves to -4. The point (88, 104) is the centre of the 176x208 screen.
                    if (messageTimer < 60) {
                        messageTimer++;
                        graphics.setColor(16777215);
                        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        if (messageTimer < 20) {
                            graphics.drawImage(introImages[0], 88 - introImages[0].getWidth() / 2, 104 - introImages[0].getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                        } else if (messageTimer < 40) {
                            graphics.drawImage(introImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(introImages[2], 88 - introImages[2].getWidth() / 2, 104 - introImages[2].getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                        } else {
                            graphics.drawImage(introImages[3], 88 - introImages[3].getWidth() / 2, 104 - introImages[3].getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        graphics.setColor(16777215);
                        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        graphics.drawImage(introImages[3], 88 - introImages[3].getWidth() / 2, 104 - introImages[3].getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                        state = -4;
                        messageTimer = 0;
                        // The intro images are not used again, so dropping them frees their
                        // memory.
                        for (int i = 0; i < 4; i++)
                            introImages[i] = null;

                    }
                    break;

                case -1:
                    // menuPage picks the menu sub-screen: 0 title, 1 help list, 2 about list, 10
                    // settings. Any other value is a text page.
                    switch (menuPage) {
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
                            // heading. Both load the page keyed menuPage - 2, for example 3 gives
                            // "1". The text is reloaded on every frame.
                            if (menuPage < 6) {
                                graphics.drawString("\u5E2E    \u52A9", 67, 34, Graphics.TOP | Graphics.LEFT);
                                dialog.load("/word.txt", 1, Integer.toString(menuPage - 2), font, 3, 106, 130);
                            } else {
                                graphics.drawString("\u5173    \u4E8E", 67, 34, Graphics.TOP | Graphics.LEFT);
                                dialog.load("/word.txt", 1, Integer.toString(menuPage - 2), font, 3, 106, 130);
                            }
                            dialog.paintLines(graphics, currentPage, 35, 65);
                            break;

                        case 0:
                            // Title page: the background tile, four portraits, two title images
                            // and the selected menu entry.
                            tileImage(images[3], 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, graphics);
                            layout = loadFrames(0x0d);
                            drawFrame(images[21], layout, 2, 30, 95, graphics);
                            drawFrame(images[21], layout, 3, 85, 90, graphics);
                            drawFrame(images[21], layout, 0, 55, 100, graphics);
                            drawFrame(images[21], layout, 1, 115, 96, graphics);
                            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                            graphics.drawImage(images[23], 88 - images[23].getWidth() / 2, 35, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(images[27], 88 - images[27].getWidth() / 2, 100, Graphics.TOP | Graphics.LEFT);
                            graphics.setColor(16759763);
                            graphics.fillRect(0, 173, SCREEN_WIDTH, 35);
                            layout = loadFrames(1);
                            // cursor is the selected title entry. It picks frame 79 +
                            // cursor, which is centred using that frame's width in column 2.
                            drawFrame(images[12], layout, 79 + cursor, 88 - layout[79 + cursor][2] / 2, 168, graphics);
                            // Frames 78 and 77 are placed either side of the entry and move apart
                            // and back together with animFrame.
                            drawFrame(images[12], layout, 78, 55 - animFrame, 169, graphics);
                            drawFrame(images[12], layout, 77, animFrame + 115, 169, graphics);
                            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                            graphics.drawImage(images[24], 88 - images[24].getWidth() / 2, 193, Graphics.TOP | Graphics.LEFT);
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
                            graphics.drawString("\u5E2E    \u52A9", 67, 34, Graphics.TOP | Graphics.LEFT);
                            graphics.drawString("\u64CD\u4F5C\u8BF4\u660E", 67, 84, Graphics.TOP | Graphics.LEFT);
                            graphics.drawString("\u73A9\u6CD5\u8BF4\u660E", 67, 134, Graphics.TOP | Graphics.LEFT);
                            graphics.drawString("\u6E38\u620F\u4ECB\u7ECD", 67, 184, Graphics.TOP | Graphics.LEFT);
                            // Cursor y = 85 + cursor * 50 lines up with the boxes at 80, 130
                            // and 180, so cursor must stay within 0..2.
                            graphics.drawImage(images[9], animFrame + 26, 85 + cursor * 50, Graphics.TOP | Graphics.LEFT);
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
                            graphics.drawString("\u5173    \u4E8E", 67, 34, Graphics.TOP | Graphics.LEFT);
                            graphics.drawString("\u8054\u7CFB\u5BA2\u670D", 67, 84, Graphics.TOP | Graphics.LEFT);
                            graphics.drawString("\u5236\u4F5C\u7EC4", 69, 134, Graphics.TOP | Graphics.LEFT);
                            graphics.drawString("\u5176\u4ED6\u4FE1\u606F", 67, 184, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(images[9], animFrame + 26, 85 + cursor * 50, Graphics.TOP | Graphics.LEFT);
                            break;

                        case 10:
                            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                            graphics.setColor(16775066);
                            graphics.fillRoundRect(30, 30, 116, 20, 10, 10);
                            graphics.fillRoundRect(30, 100, 116, 20, 10, 10);
                            graphics.setColor(10518825);
                            graphics.drawRoundRect(30, 30, 116, 20, 10, 10);
                            graphics.drawRoundRect(32, 32, 112, 20, 10, 10);
                            graphics.drawRoundRect(30, 100, 116, 20, 10, 10);
                            graphics.drawRoundRect(32, 102, 112, 20, 10, 10);
                            graphics.setColor(0);
                            graphics.drawString("\u6E38\u620F\u8BBE\u7F6E", 67, 34, Graphics.TOP | Graphics.LEFT);
                            graphics.drawString("\u80CC\u666F\u4E50", 35, 104, Graphics.TOP | Graphics.LEFT);
                            // musicOn decides which of the two labels is black; the other is drawn
                            // grey (10066329). The music check below also reads it.
                            if (musicOn) {
                                graphics.drawString("\u5F00", 90, 104, Graphics.TOP | Graphics.LEFT);
                                graphics.setColor(10066329);
                                graphics.drawString("\u5173", 125, 104, Graphics.TOP | Graphics.LEFT);
                            } else {
                                graphics.setColor(10066329);
                                graphics.drawString("\u5F00", 90, 104, Graphics.TOP | Graphics.LEFT);
                                graphics.setColor(0);
                                graphics.drawString("\u5173", 125, 104, Graphics.TOP | Graphics.LEFT);
                            }
                            break;
                    }
                    // Checked on every frame, so playback restarts whenever getState() is not 0
                    // while music is on.
                    if (sound.getState() != 0 && musicOn)
                        sound.play(0);
                    break;

                case 0:
                    // States 0 and 1 each page through one text (keys "1" and "11") over the base
                    // screen.
                    dialog.load("/word.txt", 5, "1", font, 1, 130, 78);
                    paintBase(graphics);
                    if (sound.getState() != 0 && musicOn)
                        sound.play(0);
                    break;

                case 1:
                    dialog.load("/word.txt", 5, "11", font, 1, 130, 78);
                    paintBase(graphics);
                    if (sound.getState() != 0 && musicOn)
                        sound.play(0);
                    break;

                case 2:
                    drawSelectScreen(graphics);
                    if (sound.getState() != 0 && musicOn)
                        sound.play(0);
                    break;

                case 3:
                    paintDialog(chapter, graphics);
                    if (sound.getState() != 0 && musicOn)
                        sound.play(0);
                    break;

                case 4:
                    if (sound.getState() != 0 && musicOn)
                        sound.play(0);
                    renderScreen(graphics);
                    break;

                case 5:
                    if (sound.getState() != 0 && musicOn)
                        sound.play(0);
                    paintOuting(graphics);
                    break;

                case 6:
                    if (sound.getState() != 1)
                        sound.stop();
                    // Shown after hideNotify until the next confirm; the labelled break skips the
                    // menu but still runs paintWipe.
                    if (resumePrompt) {
                        graphics.setColor(0);
                        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        graphics.setColor(16777215);
                        graphics.drawString("\u63095\u952E\u7EE7\u7EED\u6E38\u620F", 88 - charWidth * 3, 104, Graphics.TOP | Graphics.LEFT);
                        break drawState;
                    }
                    graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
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
                    // settings entries. In both, cursor y = 35 + cursor * 70 matches the boxes
                    // at 30, 100 and 170.
                    if (hasContinue) {
                        graphics.drawString("\u7EE7\u7EED\u6E38\u620F", 67, 34, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("\u6E38\u620F\u8BBE\u7F6E", 67, 104, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("\u9000\u51FA\u6E38\u620F", 67, 174, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(images[9], animFrame + 26, 35 + cursor * 70, Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.drawString("\u6E38\u620F\u8BBE\u7F6E", 67, 34, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("\u80CC\u666F\u4E50", 35, 104, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("\u8FD4    \u56DE", 67, 174, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(images[9], animFrame + 26, 35 + cursor * 70, Graphics.TOP | Graphics.LEFT);
                        if (musicOn) {
                            graphics.drawString("\u5F00", 90, 104, Graphics.TOP | Graphics.LEFT);
                            graphics.setColor(10066329);
                            graphics.drawString("\u5173", 125, 104, Graphics.TOP | Graphics.LEFT);
                        } else {
                            graphics.setColor(10066329);
                            graphics.drawString("\u5F00", 90, 104, Graphics.TOP | Graphics.LEFT);
                            graphics.setColor(0);
                            graphics.drawString("\u5173", 125, 104, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    break;

                case 7:
                    if (sound.getState() != 0 && musicOn)
                        sound.play(0);
                    // endingId is set in nextRound before the wipe to state 7 starts, so it is
                    // already 1 to 5 here.
                    paintEnding(endingId, graphics);
                    break;
            }
        }
        // Runs after every state, so the wipe is drawn over whatever was painted.
        paintWipe(wipeTarget, graphics);
    }

    private void paintEnding(int ending, Graphics g) {
        // Steps of the ending: 0 and 2 page through text on the base screen, 1 scrolls text on
        // black, and 3 shows the result card.
        switch (screenMode) {
            case 1:
                g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.setColor(0);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.setColor(0xffffff);
                // Once the text is scrolled to the end, two labels replace it; -6 restarts the
                // scroll and -7 loads the next text.
                if (!dialog.isScrolledToEnd()) {
                    dialog.drawPage(g, currentPage, 0, 40, 4);
                } else {
                    g.setColor(0xffffff);
                    g.drawString("重看一次", 0, SCREEN_HEIGHT - lineSpacing, Graphics.TOP | Graphics.LEFT);
                    g.drawString("观看评价", SCREEN_WIDTH - charWidth * 4, SCREEN_HEIGHT - lineSpacing, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 0:
                playerSprite.visible = false;
                paintBase(g);
                break;
            case 2:
                playerSprite.visible = false;
                paintBase(g);
                break;
            case 3:
                tileImage(images[3], 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, g);
                tileImage(images[2], 0, 130, SCREEN_WIDTH, 78, g);
                layout = loadFrames(6);
                drawFrame(images[1], layout, 6, 0, SCREEN_HEIGHT - layout[6][3], g);
                drawFrame(images[1], layout, 7, SCREEN_WIDTH - layout[7][2], SCREEN_HEIGHT - layout[7][3], g);
                drawFrame(images[1], layout, 0, 0, 130, g);
                drawFrame(images[1], layout, 1, SCREEN_WIDTH - layout[7][2], 130, g);
                g.setColor(0xa18328);
                g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.drawLine(layout[0][2], 132, SCREEN_WIDTH - layout[1][2], 132);
                g.drawLine(layout[0][2], 206, SCREEN_WIDTH - layout[1][2], 206);
                layout = loadFrames(7);
                drawFrame(images[4], layout, 0, 5, 10, g);
                drawFrame(images[4], layout, 1, SCREEN_WIDTH - layout[1][2] - 5, 10, g);
                drawFrame(images[4], layout, 2, 5, 17 + layout[0][3], g);
                drawFrame(images[4], layout, 3, SCREEN_WIDTH - layout[1][2] - 5, 17 + layout[1][3], g);
                g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.drawImage(images[0], SCREEN_WIDTH / 2 - images[0].getWidth() / 2, 0, Graphics.TOP | Graphics.LEFT);
                // Each ending draws its own portraits and title. Endings 4 and 5 draw no portrait
                // at the top.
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
                            // A shown stat is the base value plus the row picked by starSign and
                            // the row picked by bloodType. Both indices must stay inside their
                            // tables. For example, base 30, bonus 5 and column 2 shows ":37".
                            int statValue = stats[i] + starSignBonuses[starSign][i] + bloodTypeBonuses[bloodType][i];
                            g.drawString(":" + statValue, 116, 151 + 15 * i, Graphics.TOP | Graphics.LEFT);
                        }
                        g.drawString("演艺巨星", 70, 90, Graphics.TOP | Graphics.LEFT);
                        layout = loadFrames(15);
                        drawFrame(images[32], layout, 0, 55, 12, g);
                        drawFrame(images[32], layout, 2, 28, 50, g);
                        drawFrame(images[32], layout, 1, 28, 90, g);
                        drawFrame(images[32], layout, 3, 28, 115, g);
                        // Frame 4 is repeated five times here, then four, three, two and one time
                        // for endings 2 to 5, each 12 px apart.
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
                            int statValue = stats[i] + starSignBonuses[starSign][i] + bloodTypeBonuses[bloodType][i];
                            g.drawString(":" + statValue, 116, 151 + 15 * i, Graphics.TOP | Graphics.LEFT);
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
                            int statValue = stats[i] + starSignBonuses[starSign][i] + bloodTypeBonuses[bloodType][i];
                            g.drawString(":" + statValue, 116, 151 + 15 * i, Graphics.TOP | Graphics.LEFT);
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
                            int statValue = stats[i] + starSignBonuses[starSign][i] + bloodTypeBonuses[bloodType][i];
                            g.drawString(":" + statValue, 116, 151 + 15 * i, Graphics.TOP | Graphics.LEFT);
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
                            int statValue = stats[i] + starSignBonuses[starSign][i] + bloodTypeBonuses[bloodType][i];
                            g.drawString(":" + statValue, 116, 151 + 15 * i, Graphics.TOP | Graphics.LEFT);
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
        // At 0 the wipe does nothing but re-arm wipeCovering. It only runs once wipeSize has been
        // made positive.
        if (wipeSize > 0) {
            // All three patterns fill with black, which becomes the screen colour at full cover.
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.setColor(0);
            // wipePattern picks the pattern: 1 is horizontal bands, 0 is vertical bars, 2 is a grid
            // of growing squares. Loop counts exceed the screen; the extra rectangles fall outside
            // the clip.
            switch (wipePattern) {
                case 1:
                    for (int i = 0; i < 42; i++) {
                        // Bands start every 20 px and are 2 * wipeSize tall. At size 9 they are 18
                        // px and leave 2 px gaps; at 11 they are 22 px and cover everything.
                        g.fillRect(0, i * 5 * 4, SCREEN_WIDTH, wipeSize * 2);
                    }
                    break;
                case 0:
                    for (int i = 0; i < 36; i++) {
                        g.fillRect(i * 5 * 4, 0, wipeSize * 2, SCREEN_HEIGHT);
                    }
                    break;
                case 2:
                    for (int i = 0; i < 42; i++) {
                        for (int j = 0; j < 36; j++) {
                            g.fillRect(j * 5 * 4, i * 5 * 4, wipeSize * 2, wipeSize * 2);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Reaching 10 clears wipeCovering. From the next frame on, wipeSize counts back down by 2
            // to 0, uncovering the new screen.
            if (wipeSize < 10) {
                if (wipeCovering) {
                    wipeSize += 2;
                }
            } else {
                wipeCovering = false;
            }
            if (!wipeCovering) {
                wipeSize -= 2;
            }
            // This check sees the state before the switch. Leaving state 6 resumes at
            // savedPage; leaving any other state restarts the dialog at page 1.
            if (wipeSize >= 10) {
                if (state != 6) {
                    currentPage = 1;
                } else {
                    currentPage = savedPage;
                }
                state = next;
            }
        } else {
            // Handlers that start a wipe by setting only wipeSize rely on this reset to begin with
            // growth.
            wipeCovering = true;
        }
    }

    /**
     * Event scene. currentPlace places the sprite and picks the place label in the top-right box.
     * The box spans x 131 to 176, flush with the right edge.
     */
    private void paintOuting(Graphics g) {
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.drawImage(images[18], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xfff79a);
        g.fillRoundRect(131, 0, 45, 20, 10, 10);
        g.setColor(0xa08129);
        g.drawRoundRect(131, 0, 45, 20, 10, 10);
        g.drawRoundRect(133, 2, 41, 16, 10, 10);
        // Same place-to-position and place-to-label mapping as paintDialog, applied on every
        // frame.
        switch (currentPlace) {
            case 0:
                playerSprite.setPosition(130, 140);
                layout = loadFrames(1);
                drawFrame(images[12], layout, 55, 136, 5, g);
                break;
            case 1:
                playerSprite.setPosition(40, 60);
                layout = loadFrames(1);
                drawFrame(images[12], layout, 57, 136, 5, g);
                break;
            case 2:
                playerSprite.setPosition(30, 200);
                layout = loadFrames(1);
                drawFrame(images[12], layout, 60, 136, 5, g);
                break;
            case 3:
                playerSprite.setPosition(120, 60);
                layout = loadFrames(1);
                drawFrame(images[12], layout, 56, 136, 5, g);
                break;
            case 4:
                playerSprite.setPosition(20, 140);
                layout = loadFrames(1);
                drawFrame(images[12], layout, 59, 136, 5, g);
                break;
            case 5:
                playerSprite.setPosition(80, 90);
                layout = loadFrames(1);
                drawFrame(images[12], layout, 58, 136, 5, g);
                break;
            default:
                break;
        }
        // The sprite is drawn before the panels, so a shown message panel can cover it.
        playerSprite.play(0, true);
        playerSprite.paint(g, 0, 0);
        // By Java precedence this is (outingStarted and kind 1 or 2) or kind 4. Kind 4 shows its
        // panel whether or not outingStarted is set.
        if ((outingStarted && outingStep != 0 && outingStep < 3 || outingStep == 4)) {
            if (messageShown) {
                g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.drawImage(images[18], 0, 0, Graphics.TOP | Graphics.LEFT);
                tileImage(images[2], 0, 130, SCREEN_WIDTH, 78, g);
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
            // independent of messageShown.
            if (outingStep == 4) {
                g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.drawImage(images[18], 0, 0, Graphics.TOP | Graphics.LEFT);
                tileImage(images[2], 0, 130, SCREEN_WIDTH, 78, g);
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
                // Unlocked: the fixed no-event message, shown only while messageShown. Locked: the
                // event's dialog pages with the speaker portrait.
                if (!eventActive) {
                    if (messageShown) {
                        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        layout = loadFrames(13);
                        drawFrame(images[21], layout, 0, 24, 148, g);
                        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        g.drawString("什么事件也没", 60, 135, Graphics.TOP | Graphics.LEFT);
                        g.drawString("有发生", 60, 135 + lineSpacing, Graphics.TOP | Graphics.LEFT);

                    }
                } else {
                    // Event text is drawn only while an event is active; the portrait comes from
                    // the static speaker.
                    dialog.drawPage(g, currentPage, 23, 135, 1);
                    g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                    layout = loadFrames(13);
                    // Portraits 0 and 1 sit on the left (x 24) and 2 and 3 on the right (x 131).
                    // Any other speaker draws no portrait.
                    switch (speaker) {
                        case 0:
                        case 1:
                            drawFrame(images[21], layout, speaker, 24, 74, g);
                            break;
                        case 2:
                        case 3:
                            drawFrame(images[21], layout, speaker, 131, 74, g);
                            break;
                        default:
                            break;
                    }
                    g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                    // On the last page of events with eventIndex 3 or 6, two answer boxes are drawn at y
                    // 70 and 100.
                    if (currentPage == choicePage) {
                        if (eventIndex == 3 || eventIndex == 6) {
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
                            switch (eventIndex + 1) {
                                case 4:
                                    if (upperSelected) {
                                        if (upperLabelX < 20 - 5 * charWidth) {
                                            upperLabelX = 140;
                                        } else {
                                            upperLabelX -= 3;
                                        }
                                        lowerLabelX = 20;
                                        g.drawImage(images[9], animFrame + 12, 74, Graphics.TOP | Graphics.LEFT);
                                        // recorderAnswer records 1 for the upper answer or 2 for the
                                        // lower one. It is rewritten on every paint, so it always
                                        // matches the cursor on screen.
                                        recorderAnswer = 1;
                                    } else {
                                        if (lowerLabelX < 20 - 2 * charWidth) {
                                            lowerLabelX = 140;
                                        } else {
                                            lowerLabelX -= 3;
                                        }
                                        upperLabelX = 20;
                                        g.drawImage(images[9], animFrame + 12, 104, Graphics.TOP | Graphics.LEFT);
                                        recorderAnswer = 2;
                                    }
                                    g.setClip(20, 74, 130, 15);
                                    g.drawString("打开录音机", upperLabelX, 74, Graphics.TOP | Graphics.LEFT);
                                    g.setClip(20, 104, 130, 15);
                                    g.drawString("离开", lowerLabelX, 104, Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 7:
                                    if (upperSelected) {
                                        if (upperLabelX < 20 - 2 * charWidth) {
                                            upperLabelX = 140;
                                        } else {
                                            upperLabelX -= 3;
                                        }
                                        lowerLabelX = 20;
                                        g.drawImage(images[9], animFrame + 12, 74, Graphics.TOP | Graphics.LEFT);
                                        // This pair records its answer in inviteAnswer rather than
                                        // recorderAnswer.
                                        inviteAnswer = 1;
                                    } else {
                                        if (lowerLabelX < 20 - 3 * charWidth) {
                                            lowerLabelX = 140;
                                        } else {
                                            lowerLabelX -= 3;
                                        }
                                        upperLabelX = 20;
                                        g.drawImage(images[9], animFrame + 12, 104, Graphics.TOP | Graphics.LEFT);
                                        inviteAnswer = 2;
                                    }
                                    g.setClip(20, 74, 130, 15);
                                    g.drawString("好啊", upperLabelX, 74, Graphics.TOP | Graphics.LEFT);
                                    g.setClip(20, 104, 130, 15);
                                    g.drawString("没兴趣", lowerLabelX, 104, Graphics.TOP | Graphics.LEFT);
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
    private void loadScene(int id) {
        // An id outside 0 to 5 frees and loads nothing, yet scene is still set to it.
        switch (id) {
            case 0:
                // Only the chosen scene image is kept in memory; the other five slots are dropped
                // first.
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
        scene = (byte) id;
    }

    private void paintBase(Graphics g) {
        // The text page is drawn last, so it sits on top of the panel, the sprite and the
        // portrait.
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.drawImage(images[18], 0, 0, Graphics.TOP | Graphics.LEFT);
        playerSprite.play(0, true);
        playerSprite.paint(g, 0, 0);
        tileImage(images[2], 0, 130, SCREEN_WIDTH, 78, g);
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
        switch (speaker) {
            case 0:
            case 1:
                drawFrame(images[21], layout, speaker, 24, 74, g);
                break;
            case 2:
            case 3:
                drawFrame(images[21], layout, speaker, 131, 74, g);
                break;
            default:
                break;
        }
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(0);
        dialog.drawPage(g, currentPage, 23, 135, 1);
    }

	private void renderScreen(Graphics g) {
		// Reset on every frame and possibly cleared again below, so their values hold only for the
		// current frame.
		this.currentPlace = 0;
		this.choiceValid = true;
		this.canSucceed = true;
		if (this.chapter > 10) {
			// Folds a branch back to its base chapter, marks it done and loads the base text. For
			// example, 49 becomes 3 with key "5".
			this.chapter = (this.chapter + 1) / 10 - 2;
			this.doneFlags[this.chapter] = true;
			this.dialog.load("/word.txt", 5, Integer.toString(this.chapter + 2), font, 1, 130, 78);
		}
		// A level trigger starts chapter i's dialog only when level equals chapterLevels[i], slot
		// 0 has no card, and the chapter is not yet marked done.
		for (int i = 0; i < this.chapterLevels.length; i++) {
			if (this.level != this.chapterLevels[i] || this.cardIds[0] != -1 || this.doneFlags[i])
				continue;
			this.chapter = i;
			this.dialog.load("/word.txt", 5, Integer.toString(this.chapter + 2), font, 1, 130, 78);
			// The matched chapter opens in state 3 once the wipe reaches full cover.
			this.wipeTarget = 3;
			// Starts the animation only when no wipe is pending, so an animation already running
			// is not restarted.
			if (this.wipeSize <= 0) {
				this.wipeCovering = true;
				this.wipeSize = 1;
				this.wipePattern = 1;
			}
		}
		// slideHeight is a transition counter that moves in steps of 5. It rests at 12. Setting
		// it to 13 makes it rise (13, 18, … 98), and once it reaches 97 or more, slideGrowing turns
		// false and it falls back to 13, then snaps to 12. That is 17 frames each way.
		if (this.slideHeight > 12)
			if (this.slideGrowing)
				if (this.slideHeight < 97)
					this.slideHeight += 5;
				else
					this.slideGrowing = false;
			else if (this.slideHeight > 17) {
				// While the slide closes in mode 8, the slot's card picks the scene: below 6 gives
				// 2, 7 and 13 give 1, 9, 11, 12 and 14 give 3, 8 gives 4, 6 and 10 give 5, and the
				// rest 0.
				if (this.screenMode == 8) {
					if (this.cardIds[this.actionStep] < 6)
						loadScene(2);
					else if (this.cardIds[this.actionStep] == 7 || this.cardIds[this.actionStep] == 13)
						loadScene(1);
					else if (this.cardIds[this.actionStep] == 9 || this.cardIds[this.actionStep] == 11 || this.cardIds[this.actionStep] == 12
						|| this.cardIds[this.actionStep] == 14)
						loadScene(3);
					else if (this.cardIds[this.actionStep] == 8)
						loadScene(4);
					else if (this.cardIds[this.actionStep] == 6 || this.cardIds[this.actionStep] == 10)
						loadScene(5);
					else
						loadScene(0);
					this.cardInProgress = true;

					// When money cannot cover the card's row, canSucceed is cleared and the +5
					// cancels the -5 below, so the slide holds at full height on that frame.
					if ((this.slideHeight >= 97) && (this.cardIds[this.actionStep] != 16) && (this.cardIds[this.actionStep] != 17))
						if (this.stats[4] < -this.trainingEffects[this.cardIds[this.actionStep]][(this.trainingExp[this.cardIds[this.actionStep]] / 8)][8]) {
							this.canSucceed = false;
							this.slideHeight += 5;
						}
				}
				this.slideHeight -= 5;
			} else {
				this.slideHeight = 12;
			}
		else {
			this.slideGrowing = true;
			this.slideHeight = 12;
		}

		// Prompt for illness (screen 10) when the current slot is empty, stamina (stats[3]) is 30
		// or less, and illnessRoll reaches (30 - illnessRisk) * 3. With illnessRisk 0, illnessRoll must be
		// 90 or more.
		if (this.cardIds[this.actionStep] == -1) {
			if ((this.stats[3] <= 30) && (this.illnessRoll >= (30 - this.illnessRisk) * 3)) {
				this.screenMode = 10;
			}
		}

		// Every main-screen frame restarts the outing steps from 0.
		this.outingStep = 0;

		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		// 顶部背景图
		tileImage(images[2], 0, 0, SCREEN_WIDTH, 22, g);
		tileImage(images[2], 0, 130, SCREEN_WIDTH, 78, g);
		// 显示边框
		layout = loadFrames(4);
		drawFrame(images[6], layout, 0, 0, 0, g);
		drawFrame(images[6], layout, 1, SCREEN_WIDTH - layout[1][2], 0, g);
		g.setColor(0xa18328);
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g.drawLine(layout[0][2] - 1, 1, SCREEN_WIDTH - layout[1][2], 1);
		g.drawLine(layout[1][2] - 1, layout[1][3] - 2, SCREEN_WIDTH - layout[1][2], layout[1][3] - 2);

		layout = loadFrames(6);
		drawFrame(images[1], layout, 6, 0, SCREEN_HEIGHT - layout[6][3], g);
		drawFrame(images[1], layout, 7, SCREEN_WIDTH - layout[7][2], SCREEN_HEIGHT - layout[7][3], g);

		drawFrame(images[1], layout, 0, 0, 130, g);
		drawFrame(images[1], layout, 1, SCREEN_WIDTH - layout[7][2], 130, g);

		g.setColor(0xa18328);
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g.drawLine(layout[0][2], 132, SCREEN_WIDTH - layout[1][2], 132);
		g.drawLine(layout[0][2], 206, SCREEN_WIDTH - layout[1][2], 206);

		int cursorY;
		switch (this.screenMode) {

		case 3:
		case 0:
			drawScene(g);
			this.playerSprite.visible = true;
			// With nothing worn (activeItem -1) this is animation 5; each outfit moves it up by
			// one.
			this.playerSprite.animId = (this.activeItem + 6);
			this.playerSprite.play(this.activeItem + 6, true);
			this.playerSprite.setPosition(50, 115);
			this.playerSprite.paint(g, 0, 0);

			drawBackground(g);
			break;
		case 1:
			drawSchedule(g);
			break;
		case 6:
			drawSchedule(g);
			break;
		case 8:
			drawScene(g);
			g.setColor(0xFD306E);
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			if (this.cardInProgress) {
				canAct = false;
				// Card 17 clears messageShown and queues wipeTarget 5 instead of showing a card
				// result.
				if (this.cardIds[this.actionStep] == 17) {
					this.messageShown = false;
					this.wipeTarget = 5;
					if (this.wipeSize <= 0) {
						this.wipeCovering = true;
						this.wipeSize = 1;
						this.wipePattern = 1;
					}
				} else {
					// not enough stamina: the event turns into a rest
					if ((this.cardIds[this.actionStep] != 16)
						&& (this.stats[3] < -this.trainingEffects[this.cardIds[this.actionStep]][(this.trainingExp[this.cardIds[this.actionStep]] / 8)][7])) {
						this.cardIds[this.actionStep] = 16;
						this.choiceValid = false;
					}
					if (this.cardIds[this.actionStep] < 6) {
						// skip events that cost more money than is left
						while (this.stats[4] < -this.trainingEffects[this.cardIds[this.actionStep]][(this.trainingExp[this.cardIds[this.actionStep]] / 8)][8]) {
							if (this.actionStep >= 5) {
								this.canSucceed = false;
								break;
							}
							this.actionStep++;
							this.canSucceed = false;
						}
						this.playerSprite.visible = true;
						switch (this.cardIds[this.actionStep]) {
						case 1:
							// play is called only on frames where animFrame is 0; on other frames
							// the sprite keeps its current animation.
							if (this.animFrame == 0) {
								this.playerSprite.play(12, true);
							}
							this.playerSprite.setPosition(40, 120);
							break;
						case 2:
							if (this.animFrame == 0) {
								this.playerSprite.play(2, true);
							}
							this.playerSprite.setPosition(40, 120);
							break;
						case 4:
							if (this.animFrame == 0) {
								this.playerSprite.play(1, true);
							}
							this.playerSprite.setPosition(40, 120);
							break;
						case 5:
							if (this.animFrame == 0) {
								this.playerSprite.play(11, true);
							}
							this.playerSprite.setPosition(40, 120);
							break;
						default:
							if (this.animFrame == 0) {
								this.playerSprite.play(0, true);
							}
							this.playerSprite.setPosition(40, 120);
							break;
						}
					} else {
						this.playerSprite.visible = true;
						switch (this.cardIds[this.actionStep]) {
						case 7:
							if (this.animFrame == 0) {
								this.playerSprite.play(1, true);
							}
							this.playerSprite.setPosition(40, 120);
							break;
						case 8:
							if (this.animFrame == 0) {
								this.playerSprite.play(2, true);
							}
							this.playerSprite.setPosition(40, 120);
							break;
						case 10:
							if (this.animFrame == 0) {
								this.playerSprite.play(12, true);
							}
							this.playerSprite.setPosition(40, 120);
							break;
						case 11:
							if (this.animFrame == 0) {
								this.playerSprite.play(1, true);
							}
							this.playerSprite.setPosition(40, 120);
							break;
						case 12:
							if (this.animFrame == 0) {
								this.playerSprite.play(0, true);
							}
							this.playerSprite.setPosition(40, 120);
							break;
						case 13:
							if (this.animFrame == 0) {
								this.playerSprite.play(11, true);
							}
							this.playerSprite.setPosition(40, 120);
							break;
						case 14:
							if (this.animFrame == 0) {
								this.playerSprite.play(12, true);
							}
							this.playerSprite.setPosition(40, 120);
							break;
						case 16:
							if (this.animFrame == 0) {
								this.playerSprite.play(4, true);
							}
							this.playerSprite.setPosition(20, 96);
							break;
						default:
							if (this.animFrame == 0) {
								this.playerSprite.play(3, true);
							}
							this.playerSprite.setPosition(40, 120);
							break;
						}
					}
					this.playerSprite.paint(g, 0, 0);
					g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					// The card message stays up for 51 frames (0 to 50). Clearing cardInProgress then
					// hands over to the result branch below.
					if (this.progressTimer <= 50) {
						if ((this.cardIds[this.actionStep] != 16) && (this.cardIds[this.actionStep] != 17)) {
							if (this.canSucceed) {
								// The running text joins trainingNames, questionTexts and
								// answerWords at the card's index, so all three must have an entry
								// for every action id.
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
						this.progressTimer++;
					} else {
						this.progressTimer = 0;
						this.cardInProgress = false;
					}
				}
			} else if (!canAct) {
				// A rest shows its message for 101 frames, then restarts the slide; health is
				// raised only once the slide reaches 97 or more.
				if (this.cardIds[this.actionStep] == 16) {
					if (this.frameTimer <= 100) {
						g.drawString("休息完了", 60, 147, Graphics.TOP | Graphics.LEFT);
						g.drawString("恢复了体力", 60, 173, Graphics.TOP | Graphics.LEFT);
						this.frameTimer++;
					} else {
						if (this.slideHeight < 13) {
							this.slideHeight = 13;
						}
						if (this.slideHeight >= 97) {
							this.cardInProgress = true;
							this.frameTimer = 0;
							// +10 up to 100: 85 becomes 95, while 95 is set to 100.
							if (this.stats[3] < 90) {
								this.stats[3] += 10;
							} else {
								this.stats[3] = 100;
							}
							this.statTrends[3] = 2;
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
						// With chanceBase 20 and health 50, rolls up to 70 succeed, and negative
						// rolls always do.
						if (this.successRoll <= this.chanceBase + this.stats[3]) {
							if (this.frameTimer <= 100) {
								g.drawImage(images[28], 35, this.animFrame + 60, Graphics.TOP | Graphics.LEFT);
								this.playerSprite.paint(g, 0, 0);
								g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
								g.drawString(this.trainingNames[this.cardIds[this.actionStep]] + "成功", 60, 147,
									Graphics.TOP | Graphics.LEFT);
								g.drawString("才艺:"
									+ this.trainingEffects[this.cardIds[this.actionStep]][(this.trainingExp[this.cardIds[this.actionStep]] / 8)][0]
									+ "气质:"
									+ this.trainingEffects[this.cardIds[this.actionStep]][(this.trainingExp[this.cardIds[this.actionStep]] / 8)][2],
									60, 147 + this.lineSpacing, Graphics.TOP | Graphics.LEFT);
								g.drawString("感受:"
									+ this.trainingEffects[this.cardIds[this.actionStep]][(this.trainingExp[this.cardIds[this.actionStep]] / 8)][4],
									60, 147 + 2 * this.lineSpacing, Graphics.TOP | Graphics.LEFT);
								this.frameTimer++;
							} else {
								if (this.slideHeight < 13) {
									this.slideHeight = 13;
								}
								if (this.slideHeight >= 97) {
									this.cardInProgress = true;
									this.frameTimer = 0;
									for (int i = 0; i < 4; i++) {
										// A stat is set to 0 when the change would bring it to 0
										// or below. In that case statTrends[i] keeps its old
										// value.
										if (this.stats[i] + this.trainingEffects[this.cardIds[this.actionStep]][(this.trainingExp[this.cardIds[this.actionStep]] / 8)][2 * i] > 0) {
											this.stats[i] += this.trainingEffects[this.cardIds[this.actionStep]][(this.trainingExp[this.cardIds[this.actionStep]] / 8)][2 * i];
											if (this.trainingEffects[this.cardIds[this.actionStep]][(this.trainingExp[this.cardIds[this.actionStep]] / 8)][2 * i] > 0) {
												// statTrends records the direction of each stat
												// change for drawNumber: 2 means up, 1 means down, 0
												// means unchanged.
												this.statTrends[i] = 2;
											} else if (this.trainingEffects[this.cardIds[this.actionStep]][(this.trainingExp[this.cardIds[this.actionStep]] / 8)][2 * i] < 0) {
												this.statTrends[i] = 1;
											} else {
												this.statTrends[i] = 0;
											}
										} else {
											this.stats[i] = 0;
										}
									}
									if (this.stats[4] + this.trainingEffects[this.cardIds[this.actionStep]][(this.trainingExp[this.cardIds[this.actionStep]] / 8)][8] > 0) {
										this.stats[4] += this.trainingEffects[this.cardIds[this.actionStep]][(this.trainingExp[this.cardIds[this.actionStep]] / 8)][8];
									} else {
										this.stats[4] = 0;
									}
									// trainingExp is capped at 16, so the row index trainingExp / 8
									// stays within 0..2. For example, 15 gives row 1 and 16 gives
									// row 2.
									if (this.trainingExp[this.cardIds[this.actionStep]] < 16) {
										this.trainingExp[this.cardIds[this.actionStep]]++;
									}
									if (this.actionStep < 5) {
										// A new roll is drawn only when the schedule moves to its
										// next slot; nextRound keeps the current one.
										this.successRoll = this.random.nextInt() % 100;
										this.actionStep++;
									} else {
										nextRound();
									}
								}
							}
						} else if (this.frameTimer <= 100) {
							g.drawImage(images[29], 35, this.animFrame + 60, Graphics.TOP | Graphics.LEFT);
							this.playerSprite.paint(g, 0, 0);
							g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
							g.drawString(this.trainingNames[this.cardIds[this.actionStep]] + "失败", 60, 147,
								Graphics.TOP | Graphics.LEFT);
							// Failure shows columns 1, 3 and 5, the failure changes of the three
							// stats.
							g.drawString("才艺:"
								+ this.trainingEffects[this.cardIds[this.actionStep]][(this.trainingExp[this.cardIds[this.actionStep]] / 8)][1]
								+ "气质:"
								+ this.trainingEffects[this.cardIds[this.actionStep]][(this.trainingExp[this.cardIds[this.actionStep]] / 8)][3],
								60, 147 + this.lineSpacing, Graphics.TOP | Graphics.LEFT);
							g.drawString("感受:"
								+ this.trainingEffects[this.cardIds[this.actionStep]][(this.trainingExp[this.cardIds[this.actionStep]] / 8)][5],
								60, 147 + 2 * this.lineSpacing, Graphics.TOP | Graphics.LEFT);
							this.frameTimer++;
						} else {
							if (this.slideHeight < 13) {
								this.slideHeight = 13;
							}
							if (this.slideHeight >= 97) {
								this.cardInProgress = true;
								this.frameTimer = 0;
								for (int i = 0; i < 4; i++) {
									if (this.stats[i] + this.trainingEffects[this.cardIds[this.actionStep]][(this.trainingExp[this.cardIds[this.actionStep]] / 8)][2 * i + 1] > 0) {
										this.stats[i] += this.trainingEffects[this.cardIds[this.actionStep]][(this.trainingExp[this.cardIds[this.actionStep]] / 8)][2 * i + 1];
										if (this.trainingEffects[this.cardIds[this.actionStep]][(this.trainingExp[this.cardIds[this.actionStep]] / 8)][2 * i + 1] > 0) {
											this.statTrends[i] = 2;
										} else if (this.trainingEffects[this.cardIds[this.actionStep]][(this.trainingExp[this.cardIds[this.actionStep]] / 8)][2 * i + 1] < 0) {
											this.statTrends[i] = 1;
										} else {
											this.statTrends[i] = 0;
										}
									} else {
										this.stats[i] = 0;
									}
								}
								if (this.stats[4] + this.trainingEffects[this.cardIds[this.actionStep]][(this.trainingExp[this.cardIds[this.actionStep]] / 8)][8] > 0) {
									this.stats[4] += this.trainingEffects[this.cardIds[this.actionStep]][(this.trainingExp[this.cardIds[this.actionStep]] / 8)][8];
								} else {
									this.stats[4] = 0;
								}
								if (this.actionStep < 5) {
									this.successRoll = this.random.nextInt() % 100;
									this.actionStep++;
								} else {
									nextRound();
								}
							}
						}
					} else if (this.actionStep < 5) {
						// With canSucceed cleared the result display is skipped and the schedule
						// moves straight on.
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
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

			this.fillCount = 0;
			// Fills itemIds 0..9. After the loop itemCount is 11, so slot 10 gets id 11 as the
			// closing entry.
			for (int i = 0; i < 10; i++) {
				this.itemIds[this.fillCount] = i;
				this.fillCount++;
				this.itemCount = (this.fillCount + 1);
			}
			this.itemIds[(this.itemCount - 1)] = 11;

			drawItemDetail(g);
			break;

		case 4:
			drawSchedule(g);

			g.setColor(0xFD306E);
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

			// The first three entries are always ids 0 to 2. Unlocked ids 3 to 5 are packed from
			// slot 3, and id 15 ends the list. For example, with two unlocked, slots 3 and 4 are
			// filled, actionListSize is 6, and slot 5 holds 15.
			for (int i = 0; i < 3; i++) {
				this.actionIds[i] = i;
			}
			this.fillCount = 0;

			for (int i = 0; i < 3; i++) {
				if (this.unlockedFlags[i]) {
					this.actionIds[(this.fillCount + 3)] = (i + 3);
					this.fillCount++;
				}
				// Set on every pass, so after the loop it is fillCount + 4: three fixed entries,
				// the unlocked ones and the back entry.
				this.actionListSize = (this.fillCount + 4);
			}

			this.actionIds[(this.actionListSize - 1)] = 15;

			drawItemList(g);
			break;

		case 5:
			drawSchedule(g);

			g.setColor(0xFD306E);
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

			// Mode 5 fixes ids 6 to 8 and adds unlocked 9 to 14. With none unlocked the list is 6,
			// 7, 8, 15 and the size is 4.
			for (int i = 0; i < 3; i++)
				this.actionIds[i] = (6 + i);
			this.fillCount = 0;

			for (int i = 0; i < 6; i++) {
				if (this.unlockedFlags[(i + 3)]) {
					this.actionIds[(this.fillCount + 3)] = (i + 9);
					this.fillCount++;
				}
				this.actionListSize = (this.fillCount + 4);
			}
			this.actionIds[(this.actionListSize - 1)] = 15;

			drawItemList(g);
			break;
		default:
			break;
		}

		// Header and stat labels are drawn for every mode; season picks frames 14 to 17.
		layout = loadFrames(1);
		drawFrame(images[12], layout, 13, 65, 5, g);
		drawFrame(images[12], layout, 14 + this.season, 77, 5, g);
		drawFrame(images[12], layout, 18, 111, 5, g);

		drawFrame(images[12], layout, 6, 23, 134, g);
		drawFrame(images[12], layout, 7, 56, 134, g);
		drawFrame(images[12], layout, 8, 89, 134, g);
		drawFrame(images[12], layout, 9, 122, 134, g);

		switch (this.screenMode) {
		case 0:
			drawFrame(images[12], layout, 19, SCREEN_WIDTH - 33, 35, g);
			drawFrame(images[12], layout, 20, SCREEN_WIDTH - 33, 70, g);
			drawFrame(images[12], layout, 21, SCREEN_WIDTH - 33, 105, g);

			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			// The cursor y steps with the selected row: 37 + 35 * cursor gives 37, 72 and 107
			// for the three icons at 35, 70 and 105. The four-row screens step by 25 instead.
			cursorY = 37 + this.cursor * 35;
			g.drawImage(images[9], SCREEN_WIDTH - 39 + this.animFrame, cursorY,
				Graphics.TOP | Graphics.LEFT);

			// unlockNotice 9 means no unlock notice. Values 0 to 2 and 6 to 8 show one notice, and
			// any other value is reset to 9.
			if (this.unlockNotice == 9)
				g.drawString("现在要做什么", 60, 147, Graphics.TOP | Graphics.LEFT);
			else {
				switch (this.unlockNotice) {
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
					this.unlockNotice = 9;
				}
			}
			break;
		case 1:
			drawFrame(images[12], layout, 11, 132, 35, g);
			drawFrame(images[12], layout, 12, 132, 60, g);
			drawFrame(images[12], layout, 10, 132, 85, g);
			drawFrame(images[12], layout, 22, 132, 110, g);

			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			// The four-row lists step 25 px, giving cursor y 37, 62, 87 and 112.
			cursorY = 37 + this.cursor * 25;
			g.drawImage(images[9], SCREEN_WIDTH - 50 + this.animFrame, cursorY,
				Graphics.TOP | Graphics.LEFT);
			if (this.scheduleState == 0) {
				g.drawString("安排本季活动", 60, 147, Graphics.TOP | Graphics.LEFT);
			}
			break;
		case 2:
			drawFrame(images[12], layout, 19, SCREEN_WIDTH - 33, 35, g);
			drawFrame(images[12], layout, 20, SCREEN_WIDTH - 33, 70, g);
			drawFrame(images[12], layout, 21, SCREEN_WIDTH - 33, 105, g);

			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.drawImage(images[9], SCREEN_WIDTH - 39, 72, Graphics.TOP | Graphics.LEFT);
			break;
		case 3:
			drawFrame(images[12], layout, 71, SCREEN_WIDTH - 33, 35, g);
			drawFrame(images[12], layout, 72, SCREEN_WIDTH - 33, 60, g);
			drawFrame(images[12], layout, 74, SCREEN_WIDTH - 33, 85, g);
			drawFrame(images[12], layout, 22, SCREEN_WIDTH - 33, 110, g);

			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			cursorY = 37 + this.cursor * 25;
			g.drawImage(images[9], SCREEN_WIDTH - 39 + this.animFrame, cursorY,
				Graphics.TOP | Graphics.LEFT);
			break;
		case 4:
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(0);

			// The back entry has no details, and while the confirm prompt is up it replaces them.
			if ((this.actionIds[this.cursor] != 15) && (this.scheduleState != 1)) {
				// The level shown is 1 + trainingExp / 8. For example, 0..7 shows LV1, 8..15 shows
				// LV2 and 16 shows LV3.
				g.drawString(this.trainingNames[this.actionIds[this.cursor]] + "LV"
					+ (1 + this.trainingExp[this.actionIds[this.cursor]] / 8), 60, 147,
					Graphics.TOP | Graphics.LEFT);

				// raisedStats collects, in order, the indexes (0 to 2) of stats with a positive
				// success change. Unused slots stay -1.
				int raisedCount = 0;
				for (int p = 0; p < 3; p++) {
					raisedStats[p] = -1;
				}

				// collect the stats this entry raises
				for (int p = 0; p < 3; p++) {
					if (this.trainingEffects[this.actionIds[this.cursor]][(this.trainingExp[this.actionIds[this.cursor]] / 8)][(2 * p)] > 0) {
						raisedStats[raisedCount] = (byte) p;
						raisedCount++;
					}
				}
				g.drawString("增加", 60, 147 + this.lineSpacing,
					Graphics.TOP | Graphics.LEFT);
				for (int p = 0; p < 3; p++) {
					if (raisedStats[p] != -1) {
						g.drawString(this.statNames[raisedStats[p]], 60 + this.charWidth * (p + 1) * 2,
							130 + this.lineSpacing + 17, Graphics.TOP | Graphics.LEFT);
					}
				}

				// Column 8 holds a negative cost, so negating it shows a positive number; -5 shows
				// 5.
				g.drawString(
					"减少金钱"
						+ -this.trainingEffects[this.actionIds[this.cursor]][(this.trainingExp[this.actionIds[this.cursor]] / 8)][8],
					60, 147 + 2 * this.lineSpacing, Graphics.TOP | Graphics.LEFT);
			}
			break;
		case 5:
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(0);

			if ((this.actionIds[this.cursor] != 15) && (this.scheduleState != 1)) {
				g.drawString(this.trainingNames[this.actionIds[this.cursor]] + "LV"
					+ (1 + this.trainingExp[this.actionIds[this.cursor]] / 8), 60, 147,
					Graphics.TOP | Graphics.LEFT);

				int raisedCount = 0;
				for (int p = 0; p < 3; p++) {
					raisedStats[p] = -1;
				}

				for (int p = 0; p < 3; p++) {
					if (this.trainingEffects[this.actionIds[this.cursor]][(this.trainingExp[this.actionIds[this.cursor]] / 8)][(2 * p)] > 0) {
						raisedStats[raisedCount] = (byte) p;
						raisedCount++;
					}
				}

				int lowered = 0;

				for (int p = 0; p < 3; p++) {
					this.loweredStats[p] = -1;
				}

				for (int p = 0; p < 3; p++) {
					if (this.trainingEffects[this.actionIds[this.cursor]][(this.trainingExp[this.actionIds[this.cursor]] / 8)][(2 * p)] < 0) {
						this.loweredStats[lowered] = (byte) p;
						lowered++;
					}
				}
				g.drawString("增加", 60, 130 + this.lineSpacing + 17, Graphics.TOP
					| Graphics.LEFT);

				for (int p = 0; p < 3; p++) {
					if (raisedStats[p] != -1) {
						g.drawString(this.statNames[raisedStats[p]], 60 + this.charWidth * (p + 1) * 2,
							130 + this.lineSpacing + 17, Graphics.TOP | Graphics.LEFT);
					}
				}
				g.drawString(
					"增加金钱"
						+ this.trainingEffects[this.actionIds[this.cursor]][(this.trainingExp[this.actionIds[this.cursor]] / 8)][8],
					60, 130 + 2 * this.lineSpacing + 17, Graphics.TOP | Graphics.LEFT);
			}
			break;

		case 6:
			drawFrame(images[12], layout, 54, 132, 35, g);
			drawFrame(images[12], layout, 10, 132, 70, g);
			drawFrame(images[12], layout, 22, 132, 105, g);

			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			cursorY = 37 + this.cursor * 35;
			g.drawImage(images[9], SCREEN_WIDTH - 50 + this.animFrame, cursorY,
				Graphics.TOP | Graphics.LEFT);
			break;
		case 8:
			drawFrame(images[12], layout, 19, SCREEN_WIDTH - 33, 35, g);
			drawFrame(images[12], layout, 20, SCREEN_WIDTH - 33, 70, g);
			drawFrame(images[12], layout, 21, SCREEN_WIDTH - 33, 105, g);

			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			cursorY = 37 + 35 * this.cursor;
			g.drawImage(images[9], SCREEN_WIDTH - 39, cursorY, Graphics.TOP | Graphics.LEFT);
			break;
		case 10:
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			drawScene(g);
			drawBackground(g);

			layout = loadFrames(1);
			drawFrame(images[12], layout, 19, SCREEN_WIDTH - 33, 35, g);
			drawFrame(images[12], layout, 20, SCREEN_WIDTH - 33, 70, g);
			drawFrame(images[12], layout, 21, SCREEN_WIDTH - 33, 105, g);

			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			cursorY = 37 + this.cursor * 35;
			g.drawImage(images[9], SCREEN_WIDTH - 39, cursorY, Graphics.TOP | Graphics.LEFT);

			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.drawString("生病了看医生", 60, 147, Graphics.TOP | Graphics.LEFT);
			g.drawString("吗?(金钱500)", 60, 147 + this.lineSpacing, Graphics.TOP | Graphics.LEFT);
			// The rectangle marks the selected answer: yes at x 60, no at x 110.
			if (this.seeDoctor)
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
		// Frame set 0 holds the digits; the year uses style 0, with money clamped to 0 before it
		// is drawn.
		drawNumber(g, layout, 25, 7, 0, this.year, images[10], 1);
		if (this.stats[4] < 0) {
			this.stats[4] = 0;
		}
		drawNumber(g, layout, 121, 7, 0, this.stats[4], images[10], 1);

		layout = loadFrames(13);
		drawFrame(images[21], layout, 0, 24, 148, g);
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

		// Asked when all six slots are filled and addCard has set scheduleState to 1.
		if ((this.cardIds[5] != -1) && (this.scheduleState == 1)) {
			g.drawString("确定了这六个", 60, 147, Graphics.TOP | Graphics.LEFT);
			g.drawString("事件了吗？", 60, 147 + this.lineSpacing, Graphics.TOP | Graphics.LEFT);

			if (this.yesSelected)
				g.drawRect(60, 147 + 2 * this.lineSpacing, this.charWidth, this.lineSpacing);
			else
				g.drawRect(110, 147 + 2 * this.lineSpacing, this.charWidth, this.lineSpacing);
			g.drawString("是", 60, 147 + 2 * this.lineSpacing, Graphics.TOP | Graphics.LEFT);
			g.drawString("否", 110, 147 + 2 * this.lineSpacing, Graphics.TOP | Graphics.LEFT);
		}

		g.setColor(0);

		// status box: load/save results, or a scrolling notice when neither is set
		if (this.messageTimer > 0) {
			g.setColor(0xfff79a);
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.fillRoundRect(15, 70, 146, 20, 10, 10);
			g.setColor(0xa08129);
			g.drawRoundRect(15, 70, 146, 20, 10, 10);
			g.drawRoundRect(17, 72, 146 - 4, 20, 10, 10);

			// loadStatus holds the load status (1 succeeded, 2 failed, 3 in progress, 4 no record) and
			// saveStatus holds the save status. If both are 0, the money notice scrolls instead.
			if ((this.loadStatus != 0) || (this.saveStatus != 0)) {
				switch (this.loadStatus) {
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

				switch (this.saveStatus) {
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
				if (this.upperLabelX < 20 - 10 * this.charWidth)
					this.upperLabelX = 140;
				else
					this.upperLabelX -= 3;
				g.setClip(20, 74, 130, 15);
				g.drawString("金钱不足，休息一个礼拜", this.upperLabelX, 74, Graphics.TOP
					| Graphics.LEFT);
			}
			// Visible for 50 frames, then both statuses are cleared, which lets mode 3 move its
			// cursor again.
			if (this.messageTimer < 50) {
				this.messageTimer++;
			} else {
				this.messageTimer = 0;

				if (this.loadStatus != 0)
					this.loadStatus = 0;
				if (this.saveStatus != 0) {
					this.saveStatus = 0;
				}
			}
		}

		layout = loadFrames(11);
		for (int stat = 0; stat < 4; stat++) {
			if (this.stats[stat] < 0) {
				this.stats[stat] = 0;
			}
			// Stats are clamped at 0 before drawing, and each uses its statTrends entry to pick
			// the up, down or unchanged style.
			drawNumber(g, layout, 42 + stat * 33, 135, this.statTrends[stat], this.stats[stat],
				this.images[19], 2);
		}
	}

	private void nextRound()
	{
		// Clears the per-round schedule state before checkEvent; level is advanced afterwards.
		cardInProgress = false;
		canAct = true;
		actionStep = 0;
		upperLabelX = 0;
		screenMode = 0;
		// speaker is static, so this reset is shared by every instance.
		speaker = -1;
		loadScene(0);
		for (int i = 0; i < 4; i++)
		{
			statTrends[i] = 0;
		}
		// checkEvent picks this round's unlockNotice before yesSelected is cleared. At most one event
		// fires per round.
		checkEvent();
		yesSelected = false;
		cursor = 0;
		for (int i = 0; i < 6; i++)
		{
			// -1 marks an empty schedule slot. drawSchedule skips these slots.
			cardIds[i] = -1;
		}
		level++;
		// four terms per year
		year = 1992 + (level + 2) / 4;
		// Rounds map to terms with an offset of two: level 1 gives year 1992, term 3, and level 2
		// gives 1993, term 0.
		season = (level + 2) % 4;
		// Past round 44 the game ends: the wipe goes to state 7 and the ending text is loaded.
		if (level > 44)
		{
			wipeTarget = 7;
			// The ending sequence starts only once, so repeated calls past the last round do not
			// reset wipePattern.
			if (wipeSize <= 0)
			{
				wipeCovering = true;
				wipeSize = 1;
				wipePattern = 1;
			}
			// choose the ending from the final scores
			if (stats[0] >= 320 && stats[1] >= 300 && stats[2] >= 300 && node89Reached && node99Reached)
			{
				// Checks run from strictest down and the first match wins: stats 260, 260, 260
				// with node89Reached but not node99Reached give ending 2.
				endingId = 1;
			} else if (stats[0] >= 250 && stats[1] >= 250 && stats[2] >= 250 && node89Reached)
			{
				endingId = 2;
			} else if (stats[0] >= 200 && stats[1] >= 200 && stats[2] >= 280)
			{
				endingId = 3;
			} else if (stats[0] >= 220 && stats[2] >= 200 && node89Reached)
			{
				endingId = 4;
			} else
			{
				endingId = 5;
			}
			dialog.load("/word.txt", 4, String.valueOf(endingId), font, 1, 130, 78);
		}
	}

	// each special event is triggered at most once
	private void checkEvent()
	{
		// Rules are checked in order and each returns after setting its flag, so at most one
		// unlock happens per call. Flags 3 to 5 are unlocked elsewhere.
		if (!unlockedFlags[0] && trainingExp[12] >= 8 && trainingExp[0] >= 8)
		{
			unlockNotice = 0;
			unlockedFlags[0] = true;
			return;
		}
		if (!unlockedFlags[1] && trainingExp[13] >= 8 && trainingExp[1] >= 8)
		{
			unlockNotice = 1;
			unlockedFlags[1] = true;
			return;
		}
		if (!unlockedFlags[2] && trainingExp[14] >= 8 && trainingExp[2] >= 8)
		{
			unlockNotice = 2;
			unlockedFlags[2] = true;
			return;
		}
		if (!unlockedFlags[6] && trainingExp[9] >= 8 && trainingExp[0] >= 8)
		{
			unlockNotice = 6;
			unlockedFlags[6] = true;
			return;
		}
		if (!unlockedFlags[7] && trainingExp[1] >= 8 && trainingExp[7] >= 8)
		{
			unlockNotice = 7;
			unlockedFlags[7] = true;
			return;
		}
		if (!unlockedFlags[8] && level >= 12 && trainingExp[11] >= 8)
		{
			unlockNotice = 8;
			unlockedFlags[8] = true;
			return;
		}
		// No rule matched, so the main screen shows its default prompt.
		unlockNotice = 9;
	}

	private void drawBackground(Graphics g)
	{
		// layout is a static shared buffer. Each loadFrames call replaces it, so frame indices always
		// refer to the set loaded most recently.
		layout = loadFrames(5);
		// slideHeight is the panel height, so the slide counter opens and closes this panel.
		drawTiledPanel(g, 0, 29, slideHeight);
		for (int i = 0; i < 8; i++)
			drawFrame(images[8], layout, 0, i * layout[0][2], 27, g);
		layout = loadFrames(2);
		drawFrame(images[7], layout, 0, 0, 23, g);
		drawFrame(images[7], layout, 1, 114, 23, g);
		drawFrame(images[7], layout, 2, 0, 115, g);
		drawFrame(images[7], layout, 3, 114, 115, g);
		g.setColor(0xA18328);
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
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
		// Side panel for the menu icons that renderScreen draws afterwards.
		g.fillRoundRect(128, 24, 48, 104, 14, 14);
		g.setColor(0xA08129);
		g.drawRoundRect(128, 24, 48, 104, 14, 14);
		g.drawRoundRect(130, 26, 44, 100, 14, 14);
	}

	private void drawScene(Graphics g)
	{
		// scene selects the scene image. Scene 0 also overlays each bought item 0 to 4 at its
		// own position, using the item index as the frame.
		switch (scene)
		{
			case 0:
				g.drawImage(images[5], 3, 23, Graphics.TOP | Graphics.LEFT);
				for (int i = 0; i < 5; i++)
				{
					if (ownedItems[i])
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
						
						g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					}
				}
				break;
			case 1:
				g.drawImage(images[17], 3, 23, Graphics.TOP | Graphics.LEFT);
				break;
			case 2:
				g.drawImage(images[22], 3, 23, Graphics.TOP | Graphics.LEFT);
				break;
			case 3:
				g.drawImage(images[25], 3, 23, Graphics.TOP | Graphics.LEFT);
				break;
			case 4:
				g.drawImage(images[30], 3, 23, Graphics.TOP | Graphics.LEFT);
				break;
			case 5:
				g.drawImage(images[31], 3, 23, Graphics.TOP | Graphics.LEFT);
				break;
		}
	}

	private void drawSchedule(Graphics g)
	{
		g.setColor(0xFDE2E9);
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		// Left panel: a grid of two columns and three rows, one cell per slot.
		g.fillRoundRect(0, 24, 98, 104, 14, 14);
		tileImage(images[16], 4, 27, 30, 99, g);
		layout = loadFrames(10);
		drawFrame(images[15], layout, 0, 3, 29, g);
		for (int i = 0; i < 3; i++)
		{
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(0x22B7BF);
			g.drawLine(17, 61 + i * 25, 94, 61 + i * 25);
			g.setColor(0xF9B5B5);
			g.fillRect(20, 50 + i * 25, 25, 20);
			g.fillRect(60, 50 + i * 25, 25, 20);
			drawFrame(images[15], layout, 1, 3, 50 + i * 25, g);
		}
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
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
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		// The selection box uses the same two-column grid, indexed by swapSlot.
		if (scheduleState == 2)
			g.drawRect(19 + 40 * (swapSlot % 2), 49 + 25 * (swapSlot / 2),
					27, 22);
		for (int i = 0; i < 6; i++)
		{
			// Slot i is drawn at x 25 + 40 * (i % 2) and y 55 + 25 * (i / 2); slot 3 is at 65, 80.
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
		// Rows are drawn only when at least four goods exist. itemIds must hold itemScrollTop + 4
		// entries.
		if (itemCount >= 4)
		{
			for (int i = 0; i < 4; i++)
			{
				if (itemIds[itemScrollTop + i] == 11)
				{
					layout = loadFrames(1);
					drawFrame(images[12], layout, 22, 15, 33 + 20 * i, g);
				} else
				{
					layout = loadFrames(1);
					drawFrame(images[12], layout, 61 + itemIds[itemScrollTop + i], 15, 33
							+ 20 * i, g);
					
					g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					if (ownedItems[itemIds[itemScrollTop + i]])
					{
						// An outfit counts as worn when its goods id equals activeItem + 5. -1
						// means nothing is worn.
						if (itemIds[itemScrollTop + i] == activeItem + 5
								&& activeItem != -1)
						{
							g.drawString("已穿着", 75, 33 + 20 * i, Graphics.TOP | Graphics.LEFT);
						} else
						{
							g.drawString("已购买", 75, 33 + 20 * i, Graphics.TOP | Graphics.LEFT);
						}
					} else
					{
						// Unbought goods show column 0 of their itemCosts row.
						g.drawString(String.valueOf(itemCosts[itemIds[itemScrollTop
								+ i]][0]), 80, 31 + 20 * i, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g.drawImage(images[9], animFrame + 8, 36 + 20 * itemCursorRow, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xA18328);
		if (itemCount > 4)
		{
			g.drawRect(120, 30, 3, 80);
			// With 11 entries the thumb is 320 / 11 = 29 px long; scroll offset 3 puts its top at
			// 30 + 249 / 11 = 52.
			g.fillRect(121, 30 + itemScrollTop * 83 / itemCount, 2, 320 / itemCount);
		}
		// In mode 2 cursor is the list index, so itemIds[cursor] is the highlighted entry.
		if (itemIds[cursor] != 11)
		{
			g.drawString("该物品属性:", 65, 146, Graphics.TOP | Graphics.LEFT);
			g.drawString("才艺:" + itemCosts[itemIds[cursor]][1] + " 气质:"
					+ itemCosts[itemIds[cursor]][2], 65, 147 + lineSpacing, Graphics.TOP | Graphics.LEFT);
			g.drawString("感受:" + itemCosts[itemIds[cursor]][3], 65, 147
					+ lineSpacing * 2, Graphics.TOP | Graphics.LEFT);
			
		} else
		{
			g.drawString("返回上级菜单", 65, 146, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	private void drawMenuFrame(Graphics g)
	{
		
		// Frame set 9 gives the corners and the middle pieces of the two-column frame centred on x
		// 61.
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
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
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
		for (int i = 0; i < 9; i++)
		{
			g.drawLine(10, 35 + 10 * i, 56, 35 + 10 * i);
			g.drawLine(70, 35 + 10 * i, 116, 35 + 10 * i);
		}
		g.setColor(0x000000);
		if (scheduleState == 2)
		{
			// This grid uses 70 px columns, unlike drawSchedule's 40 px, for the same swapSlot.
			g.drawRect(20 + 70 * (swapSlot % 2), 40 + 25 * (swapSlot / 2), 15,
					15);
		}
	}
	
	private void drawItemList(Graphics g)
	{
		// Shows a four-row window from actionScrollTop. Item id 15 is the back entry, and ids below 7
		// get frame 38 drawn beside them.
		if (actionListSize >= 4)
		{
			layout = loadFrames(1);
			for (int i = 0; i < 4; i++)
			{
				if (actionIds[actionScrollTop + i] == 15)
				{
					drawFrame(images[12], layout, 22, 116, 40 + 20 * i, g);
				} else
				{
					if (actionIds[actionScrollTop + i] < 7)
					{
						// Frame 38 is added beside ids 0 to 6 only in the full four-row window.
						drawFrame(images[12], layout, 38, 139, 40 + 20 * i, g);
					}
					drawFrame(images[12], layout, 39 + actionIds[actionScrollTop + i], 116,
							40 + 20 * i, g);
				}
			}
		} else
		{
			layout = loadFrames(1);
			for (int i = 0; i < actionListSize; i++)
			{
				if (actionIds[actionScrollTop + i] == 15)
				{
					drawFrame(images[12], layout, 22, 116, 40 + 20 * i, g);
				} else
				{
					drawFrame(images[12], layout, 39 + actionIds[actionScrollTop + i], 116,
							40 + 20 * i, g);
				}
			}
		}
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g.drawImage(images[9], animFrame + SCREEN_WIDTH - 73, 43 + 20 * actionCursorRow, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xA18328);
		if (actionListSize > 4)
		{
			g.drawRect(167, 35, 3, 80);
			// Same scroll-bar scaling as the goods list: 80 px track, thumb 320 / actionListSize long.
			g.fillRect(168, 35 + actionScrollTop * 83 / actionListSize, 2, 320 / actionListSize);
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
		// Integer division: height 60 with 20 px rows gives 3 rows, and 30 would give 1, which is
		// raised to 2.
		int count = height / layout[1][3];
		int rowsRaised = 0;
		if (count < 2)
		{
			count = 2;
			rowsRaised = 1;
		}
		for (int row = 0; row < count - 1; row++)
			for (int col = 0; col < 7; col++)
			{
				drawFrame(images[8], layout, 1, x + col * layout[1][2], y + row
						* layout[1][3], g);
				drawFrame(images[8], layout, 2, x + col * layout[2][2], y + height
						- layout[2][3], g);
				if (rowsRaised == 0)
					drawFrame(images[8], layout, 1, x + col * layout[1][2], y + height
							- layout[2][3] - layout[1][3], g);
			}
	
	}

	/**
	 * style picks a block of ten digit frames. For style 1, digit 7 draws frame 17. gap adds extra
	 * spacing after each digit.
	 */
	private void drawNumber(Graphics g, short[][] frames, int x, int y,
			int style, int number, Image src, int gap)
	{
		// Each decimal character picks a frame in the style's block: 1995 with style 0 draws
		// frames 1, 9, 9, 5.
		String str = String.valueOf(number);
		for (int i = 0; i < str.length(); i++)
			drawFrame(src, frames, style * 10 + digitValue(str.charAt(i)), x + i
					* (frames[i][2] + gap), y, g);
	}

	// Draws the selection screen: frame, title, chosen type and column, and the resulting stats.
	private void drawSelectScreen(Graphics graphics) {
		tileImage(images[3], 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, graphics);
		tileImage(images[2], 0, 130, SCREEN_WIDTH, 78, graphics);
		layout = loadFrames(6);
		drawFrame(images[1], layout, 6, 0, SCREEN_HEIGHT - layout[6][3], graphics);
		drawFrame(images[1], layout, 7, SCREEN_WIDTH - layout[7][2], SCREEN_HEIGHT - layout[7][3], graphics);
		drawFrame(images[1], layout, 0, 0, 130, graphics);
		drawFrame(images[1], layout, 1, SCREEN_WIDTH - layout[7][2], 130, graphics);
		graphics.setColor(10584872);
		graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		graphics.drawLine(layout[0][2], 132, SCREEN_WIDTH - layout[1][2], 132);
		graphics.drawLine(layout[0][2], 206, SCREEN_WIDTH - layout[1][2], 206);
		layout = loadFrames(7);
		drawFrame(images[4], layout, 0, 5, 10, graphics);
		drawFrame(images[4], layout, 1, SCREEN_WIDTH - layout[1][2] - 5, 10, graphics);
		drawFrame(images[4], layout, 2, 5, 17 + layout[0][3], graphics);
		drawFrame(images[4], layout, 3, SCREEN_WIDTH - layout[1][2] - 5, 17 + layout[1][3], graphics);
		graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		// With the TOP|LEFT anchor, subtracting half the width centres the image on x = 88, half
		// of the 176-pixel width.
		graphics.drawImage(images[0], 88 - images[0].getWidth() / 2, 15, Graphics.TOP | Graphics.LEFT);
		layout = loadFrames(1);
		drawFrame(images[12], layout, 0, 88 - images[0].getWidth() / 2 + 23, 26, graphics);
		drawFrame(images[12], layout, 1, 25, 65, graphics);
		// starSign 0 to 11 selects label frames 26 to 37.
		drawFrame(images[12], layout, 26 + starSign, 83, 65, graphics);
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
		// Frame set 3 has one icon per starSign row.
		drawFrame(images[11], layout, starSign, 130, 65, graphics);
		layout = loadFrames(1);
		// The arrows move in opposite directions as animFrame changes: the upper one at 58 +
		// animFrame, the lower one at 82 - animFrame.
		drawFrame(images[12], layout, 75, 110, animFrame + 58, graphics);
		drawFrame(images[12], layout, 76, 110, 82 - animFrame, graphics);
		graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		// The column marker steps 20 px per column; bloodType 2 with animFrame 0 gives x = 71 +
		// 40 = 111.
		graphics.drawImage(images[9], animFrame + SCREEN_WIDTH - 105 + bloodType * 20, 105, Graphics.TOP | Graphics.LEFT);
		layout = loadFrames(13);
		drawFrame(images[21], layout, 0, 24, 148, graphics);
		graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		for (int i = 0; i < 3; i++) {
			// Each stat is base + type bonus + column bonus, e.g. 10 + 2 + (-1) shows ":11" on
			// rows 15 px apart (y 151, 166, 181). starSign and bloodType must stay within the rows
			// of both tables.
			graphics.drawString(new StringBuffer(":").append(String.valueOf(stats[i] + starSignBonuses[starSign][i] + bloodTypeBonuses[bloodType][i])).toString(), 116,
					151 + 15 * i, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void keyPressed(int keyCode) {
		// While wipeSize is positive every key is ignored.
		if (wipeSize <= 0) {
			// -1 to -4 and -5 go to the same handlers as keys 2, 8, 4, 6 and 5; -6 and -7 have
			// their own cases.
			switch (keyCode) {
				case -7:
					switch (state) {
						case -1:
							// -7 goes back one menu level: from settings (10) or a list (1, 2) to
							// the title, from an about text (6 to 8) to list 2, from a help text
							// (3 to 5) to list 1.
							if (menuPage == 10) {
								menuPage = 0;
							} else if (menuPage > 5) {
								menuPage = 2;
							} else if (menuPage > 2) {
								menuPage = 1;
							} else {
								menuPage = 0;
							}
							cursor = 0;
							break;
						case 4:
							switch (screenMode) {
								case 1:
									// List mode can only be left when the first schedule slot holds
									// -1.
									if (cardIds[0] == -1) {
										screenMode = 0;
										cursor = 0;
										actionCursorRow = 0;
										actionScrollTop = 0;
									}
									break;
								case 2:
									screenMode = 0;
									cursor = 0;
									break;
								case 3:
									// Mode 3 is kept until no save or load is pending.
									if (saveStatus == 0 && loadStatus == 0) {
										screenMode = 0;
										cursor = 0;
									}
									break;
								case 4:
									screenMode = 1;
									cursor = 0;
									actionCursorRow = 0;
									actionScrollTop = 0;
									break;
								case 5:
									screenMode = 1;
									cursor = 0;
									actionCursorRow = 0;
									actionScrollTop = 0;
									break;
								case 6:
									screenMode = 1;
									cursor = 0;
									break;
								default:
									break;
							}
							break;
						case 7:
							// At the end of the scrolled text this key moves to the second ending
							// text, key endingId * 10 + 2.
							if (screenMode == 1 && dialog.isScrolledToEnd()) {
								// The text key is endingId * 10 + 2, so ending 3 opens entry "32".
								dialog.load("/word.txt", 4, String.valueOf(endingId * 10 + 2), font, 1, 130, 78);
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
						savedState = state;
						savedCursor = cursor;
						savedPage = currentPage;
						wipeTarget = 6;
						hasContinue = true;
						wipeSize = 1;
						cursor = 0;
						wipeCovering = true;
						wipePattern = 1;
					}
					// In the title and pause states this key confirms; in the ending it restarts
					// the finished scroll.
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
					moveDown();
					return;
				case -1:
					moveUp();
					return;
				// Unlike -6, this key can also pause the ending state.
				case KEY_POUND:
					if (state != -2 && state != -1 && state != 6) {
						savedState = state;
						savedCursor = cursor;
						savedPage = currentPage;
						wipeTarget = 6;
						hasContinue = true;
						wipeSize = 1;
						cursor = 0;
						wipeCovering = true;
						wipePattern = 1;
						return;
					}
					break;
				case KEY_NUM2:
					moveUp();
					return;
				case KEY_NUM4:
					moveLeft();
					return;
				case KEY_NUM5:
					onConfirm();
					return;
				case KEY_NUM6:
					moveRight();
					break;
				case KEY_NUM8:
					moveDown();
					return;
				default:
					break;
			}
		}
	}

	private void moveRight() {
		switch (state) {
			case -1:
				// The title has six entries, 0 to 5, matching the six cases of onConfirm.
				if (menuPage == 0) {
					if (cursor < 5) {
						cursor++;
						return;
					}
					cursor = 0;
					return;
				}
				if (menuPage == 10) {
					// Right selects off in settings and stops the sound if it is playing.
					musicOn = false;
					if (sound.getState() != 1) {
						sound.stop();
						return;
					}
				}
				break;
			case 2:
				// bloodType wraps over 0..3, matching the four column positions.
				if (bloodType < 3) {
					bloodType++;
					return;
				}
				bloodType = 0;
				return;
			case 4:
				switch (screenMode) {
					case 1:
						if (scheduleState == 2) {
							if (!yesSelected) {
								// swapSlot wraps over 0..5 only while yesSelected is false.
								// Once it is true, left and right leave it alone.
								if (swapSlot < 5) {
									swapSlot++;
									return;
								}
								swapSlot = 0;
								return;
							}
							break;
						}
						if (scheduleState == 1) {
							yesSelected = false;
							return;
						}
						break;
					case 4:
						if (scheduleState == 2) {
							if (!yesSelected) {
								if (swapSlot < 5) {
									swapSlot++;
									return;
								}
								swapSlot = 0;
								return;
							}
							break;
						}
						if (scheduleState == 1) {
							yesSelected = false;
							return;
						}
						break;
					case 5:
						if (scheduleState == 2) {
							if (!yesSelected) {
								if (swapSlot < 5) {
									swapSlot++;
									return;
								}
								swapSlot = 0;
								return;
							}
							break;
						}
						if (scheduleState == 1) {
							yesSelected = false;
							return;
						}
						break;
					case 6:
						if (scheduleState == 2) {
							if (!yesSelected) {
								if (swapSlot < 5) {
									swapSlot++;
									return;
								}
								swapSlot = 0;
								return;
							}
							break;
						}
						if (scheduleState == 1) {
							yesSelected = false;
							return;
						}
						break;
					case 10:
						// Right moves the doctor answer to no.
						seeDoctor = false;
						break;
					default:
						break;
				}
				break;
			case 6:
				// On the pause settings, row 1 is the music row; right turns music off.
				if (!hasContinue && cursor == 1) {
					musicOn = false;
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
				// Mirrors moveRight: the title cursor wraps down, left selects music on, and yes
				// in the prompts.
				if (menuPage == 0) {
					if (cursor > 0) {
						cursor--;
						return;
					}
					cursor = 5;
					return;
				}
				if (menuPage == 10) {
					musicOn = true;
					if (sound.getState() != 0) {
						sound.play(0);
						return;
					}
				}
				break;
			case 2:
				if (bloodType > 0) {
					bloodType--;
					return;
				}
				bloodType = 3;
				return;
			case 4:
				switch (screenMode) {
					case 1:
						if (scheduleState == 2) {
							if (!yesSelected) {
								if (swapSlot > 0) {
									swapSlot--;
									return;
								}
								swapSlot = 5;
								return;
							}
							break;
						}
						if (scheduleState == 1) {
							yesSelected = true;
							return;
						}
						break;
					case 4:
						if (scheduleState == 2) {
							if (!yesSelected) {
								if (swapSlot > 0) {
									swapSlot--;
									return;
								}
								swapSlot = 5;
								return;
							}
							break;
						}
						if (scheduleState == 1) {
							yesSelected = true;
							return;
						}
						break;
					case 5:
						if (scheduleState == 2) {
							if (!yesSelected) {
								if (swapSlot > 0) {
									swapSlot--;
									return;
								}
								swapSlot = 5;
								return;
							}
							break;
						}
						if (scheduleState == 1) {
							yesSelected = true;
							return;
						}
						break;
					case 6:
						if (scheduleState == 2) {
							if (!yesSelected) {
								if (swapSlot > 0) {
									swapSlot--;
									return;
								}
								swapSlot = 5;
								return;
							}
							break;
						}
						if (scheduleState == 1) {
							yesSelected = true;
							return;
						}
						break;
					case 10:
						seeDoctor = true;
						break;
					default:
						break;
				}
				break;
			case 6:
				if (!hasContinue && cursor == 1) {
					musicOn = true;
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
                switch (menuPage) {
                    case 0:
                        switch (cursor) {
                            case 0:
                                // A fade starts only if none is running, so a second confirm does
                                // not restart it, while wipeTarget is set either way.
                                if (wipeSize <= 0) {
                                    wipeSize = 1;
                                    wipePattern = 0;
                                }
                                wipeTarget = 0;
                                return;
                            case 1:
                                try {
                                    // Loads the saved record from the title; on success it fades
                                    // to state 4 with the restored values.
                                    recordStore = RecordStore.openRecordStore(recordStoreName, false);
                                    try {
                                        restoreState(recordStore.getRecord(recordId));
                                        if (wipeSize <= 0) {
                                            wipeSize = 1;
                                            wipePattern = 0;
                                        }
                                        wipeTarget = 4;
                                        cursor = 0;
                                        return;
                                    } catch (Exception e) {
                                        return;
                                    }
                                } catch (RecordStoreNotFoundException e) {
                                    // No store exists, so there is nothing to load.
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
                            // Entry 2 opens the settings page of the title menu.
                            case 2:
                                menuPage = 10;
                                cursor = 0;
                                return;
                            case 3:
                                menuPage = 1;
                                cursor = 0;
                                return;
                            case 4:
                                menuPage = 2;
                                cursor = 0;
                                return;
                            case 5:
                                running = false;
                                return;
                            default:
                                return;
                        }
                    case 1:
                        // Help entries 0 to 2 become pages 3 to 5, and about entries become 6 to
                        // 8.
                        menuPage = 3 + cursor;
                        cursor = 0;
                        this.currentPage = 1;
                        return;
                    case 2:
                        menuPage = 6 + cursor;
                        cursor = 0;
                        this.currentPage = 1;
                        return;
                    default:
                        // Paging past the last page wraps to page 1.
                        if (!dialog.isBeyondLastPage(this.currentPage + 1)) {
                            this.currentPage++;
                            return;
                        }
                        this.currentPage = 1;
                        return;
                }
            case 0:
                // State 0 pages its text, then fades to the selection screen (state 2).
                if (!dialog.isBeyondLastPage(this.currentPage + 1)) {
                    this.currentPage++;
                    return;
                }
                if (wipeSize <= 0) {
                    wipeSize = 1;
                    wipePattern = 0;
                }
                wipeTarget = 2;
                return;
            case 1:
                // State 1 pages its text, then fades to the main screen (state 4).
                if (!dialog.isBeyondLastPage(this.currentPage + 1)) {
                    this.currentPage++;
                    return;
                }
                if (wipeSize <= 0) {
                    wipeSize = 1;
                    wipePattern = 2;
                }
                wipeTarget = 4;
                return;
            case 2:
                // bonusApplied keeps repeated confirms from adding the bonus twice; each stat gets
                // its starSignBonuses entry plus its bloodTypeBonuses entry, so 3 and 2 add 5.
                if (!bonusApplied) {
                    for (int i = 0; i < 3; i++) {
                        stats[i] = stats[i] + starSignBonuses[starSign][i] + bloodTypeBonuses[bloodType][i];
                    }
                    bonusApplied = true;
                }
                if (wipeSize <= 0) {
                    wipeSize = 1;
                    wipePattern = 1;
                }
                wipeTarget = 1;
                return;
            case 3:
                // Confirms are ignored until frameTimer reaches 30.
                if (frameTimer >= 30) {
                    if (!dialog.isBeyondLastPage(this.currentPage + 1)) {
                        this.currentPage++;
                    } else if (chapter <= 10) {
                        // After chapter 7's text, stats[0] of 150 or more leads to branch 89 (key
                        // "91"), otherwise to branch 90 (key "92").
                        if (chapter == 7) {
                            if (stats[0] >= 150) {
                                chapter = 89;
                                dialog.load("/word.txt", 5, Integer.toString(chapter + 2), font, 1, 130, 78);
                                this.currentPage = 1;
                                choicesShown = false;
                            } else {
                                chapter = 90;
                                dialog.load("/word.txt", 5, Integer.toString(chapter + 2), font, 1, 130, 78);
                                this.currentPage = 1;
                                choicesShown = false;
                            }
                        } else if (chapter == 8) {
                            // Node 8 picks its outcome from eventPoints, which only events 3, 5, 7,
                            // 9, 10 and 12 raise; three or more lead to node 99 and set
                            // node99Reached.
                            if (eventPoints >= 3) {
                                node99Reached = true;
                                chapter = 99;
                                dialog.load("/word.txt", 5, Integer.toString(chapter + 2), font, 1, 130, 78);
                                this.currentPage = 1;
                                choicesShown = false;
                            } else {
                                chapter = 100;
                                dialog.load("/word.txt", 5, Integer.toString(chapter + 2), font, 1, 130, 78);
                                this.currentPage = 1;
                                choicesShown = false;
                            }
                        } else {
                            // Any other base chapter without a split is marked done and fades back
                            // to the main screen.
                            doneFlags[chapter] = true;
                            if (wipeSize <= 0) {
                                wipeSize = 1;
                                wipePattern = 2;
                            }
                            wipeTarget = 4;
                            frameTimer = 0;
                        }
                    } else {
                        // Maps a child node back to its base node: (49 + 1) / 10 - 2 and (50 + 1)
                        // / 10 - 2 both give 3, and 89, 90, 91 and 92 all give 7, so doneFlags
                        // needs an entry for every base node that can be reached.
                        doneFlags[(chapter + 1) / 10 - 2] = true;
                        // Node 89 stays open after its last page because its choice at choicePage
                        // still leads to node 91 or 92.
                        if (chapter != 89) {
                            if (wipeSize <= 0) {
                                wipeSize = 1;
                                wipePattern = 2;
                            }
                            wipeTarget = 4;
                            frameTimer = 0;
                        }
                    }
                    // choicePage is 0 when the text has no choice; otherwise the choice is shown
                    // on the page before it and taken when paging reaches it.
                    if (choicePage != 0) {
                        if (this.currentPage == choicePage - 1) {
                            choicesShown = true;
                        } else {
                            choicesShown = false;
                        }
                        if (this.currentPage == choicePage) {
                            // Node 89 uses the answer row storyChoiceEffects[7] of its base node and sets
                            // text keys 93 and 94 directly.
                            if (chapter == 89) {
                                // Reaching this choice is recorded for the ending checks,
                                // whichever answer is taken.
                                node89Reached = true;
                                if (upperSelected) {
                                    chapter = 91;
                                    for (int i = 0; i < 3; i++) {
                                        stats[i] += storyChoiceEffects[7][0][i];
                                        if (storyChoiceEffects[7][0][i] > 0) {
                                            statTrends[i] = 2;
                                        } else if (storyChoiceEffects[7][0][i] < 0) {
                                            statTrends[i] = 1;
                                        } else {
                                            statTrends[i] = 0;
                                        }
                                    }
                                    dialog.load("/word.txt", 5, "93", font, 1, 130, 78);
                                    this.currentPage = 1;
                                    return;
                                }
                                chapter = 92;
                                for (int i = 0; i < 3; i++) {
                                    stats[i] += storyChoiceEffects[7][1][i];
                                    if (storyChoiceEffects[7][1][i] > 0) {
                                        statTrends[i] = 2;
                                    } else if (storyChoiceEffects[7][1][i] < 0) {
                                        statTrends[i] = 1;
                                    } else {
                                        statTrends[i] = 0;
                                    }
                                }
                                dialog.load("/word.txt", 5, "94", font, 1, 130, 78);
                                this.currentPage = 1;
                                return;
                            }
                            // Nodes 69 and 70 are the children of node 5 and get a second, fixed
                            // choice further down instead of an storyChoiceEffects row.
                            if (chapter != 69 && chapter != 70) {
                                if (upperSelected) {
                                    // Only nodes up to 8 have an storyChoiceEffects row and children; for a
                                    // higher node the choice page ends the step without a change.
                                    if (chapter + 2 <= 10) {
                                        for (int i = 0; i < 3; i++) {
                                            stats[i] += storyChoiceEffects[chapter][0][i];
                                            if (storyChoiceEffects[chapter][0][i] > 0) {
                                                statTrends[i] = 2;
                                            } else if (storyChoiceEffects[chapter][0][i] < 0) {
                                                statTrends[i] = 1;
                                            } else {
                                                statTrends[i] = 0;
                                            }
                                        }
                                        // The first answer moves to child node (chapter + 2) *
                                        // 10 - 1 and the second to (chapter + 2) * 10, so node 3
                                        // leads to 49 or 50, whose text keys are 51 and 52.
                                        chapter = (chapter + 2) * 10 - 1;
                                        dialog.load("/word.txt", 5, Integer.toString(chapter + 2), font, 1, 130, 78);
                                        this.currentPage = 1;
                                        choicesShown = false;
                                        return;
                                    }
                                    break;
                                }
                                if (chapter + 2 <= 10) {
                                    for (int i = 0; i < 3; i++) {
                                        stats[i] += storyChoiceEffects[chapter][1][i];
                                        if (storyChoiceEffects[chapter][1][i] > 0) {
                                            statTrends[i] = 2;
                                        } else if (storyChoiceEffects[chapter][1][i] < 0) {
                                            statTrends[i] = 1;
                                        } else {
                                            statTrends[i] = 0;
                                        }
                                    }
                                    chapter = (chapter + 2) * 10;
                                    dialog.load("/word.txt", 5, Integer.toString(chapter + 2), font, 1, 130, 78);
                                    this.currentPage = 1;
                                    choicesShown = false;
                                    return;
                                }
                                break;
                            }
                            // Branches 69 and 70 end with a fixed pair: upper gives -5 to stat 2
                            // and key "73", lower gives +5 to stats 1 and 2 and key "74".
                            if (upperSelected) {
                                chapter = 71;
                                stats[2] -= 5;
                                choicesShown = false;
                                dialog.load("/word.txt", 5, "73", font, 1, 130, 78);
                                this.currentPage = 1;
                                return;
                            }
                            chapter = 72;
                            stats[1] += 5;
                            stats[2] += 5;
                            choicesShown = false;
                            dialog.load("/word.txt", 5, "74", font, 1, 130, 78);
                            this.currentPage = 1;
                            return;
                        }
                    }
                }
                break;
            case 4:
                switch (screenMode) {
                    case 0:
                        // Main menu: entry 0 opens the schedule, 1 the goods and 2 the save
                        // screen.
                        switch (cursor) {
                            case 0:
                                screenMode = 1;
                                cursor = 0;
                                break;
                            case 1:
                                screenMode = 2;
                                cursor = 0;
                                itemCursorRow = 0;
                                itemScrollTop = 0;
                                break;
                            case 2:
                                screenMode = 3;
                                cursor = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    case 1:
                        switch (cursor) {
                            case 0:
                                screenMode = 4;
                                cursor = 0;
                                break;
                            case 1:
                                screenMode = 5;
                                cursor = 0;
                                break;
                            case 2:
                                screenMode = 6;
                                cursor = 0;
                                break;
                            case 3:
                                if (cardIds[0] == -1) {
                                    screenMode = 0;
                                    cursor = 0;
                                    actionCursorRow = 0;
                                    actionScrollTop = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    case 2:
                        // Id 11 is the back entry.
                        if (itemIds[cursor] == 11) {
                            screenMode = 0;
                            cursor = 0;
                            return;
                        }
                        // A purchase needs enough money and an unowned item; item 0, for example,
                        // costs 100.
                        if (stats[4] >= itemCosts[itemIds[cursor]][0] && !ownedItems[itemIds[cursor]]) {
                            ownedItems[itemIds[cursor]] = true;
                            stats[4] -= itemCosts[itemIds[cursor]][0];
                            if (itemIds[cursor] < 5) {
                                for (int i = 0; i < 3; i++) {
                                    stats[i] += itemCosts[cursor][i + 1];
                                    if (itemCosts[cursor][i + 1] > 0) {
                                        statTrends[i] = 2;
                                    } else if (itemCosts[cursor][i + 1] < 0) {
                                        statTrends[i] = 1;
                                    } else {
                                        statTrends[i] = 0;
                                    }
                                }
                            }
                        }
                        // Owned outfits (ids 5 to 9) are worn on confirm. Going from 6 to 7
                        // removes 0, 0, 15 and adds 5, 15, 5; reconfirming the worn outfit removes
                        // and re-adds the same row.
                        if (ownedItems[itemIds[cursor]] && itemIds[cursor] > 4) {
                            // swap the effect of the previously equipped item for the new one
                            if (activeItem != -1) {
                                for (int i = 0; i < 3; i++) {
                                    stats[i] -= itemCosts[activeItem + 5][i + 1];
                                }
                            }
                            for (int i = 0; i < 3; i++) {
                                activeItem = itemIds[cursor] - 5;
                                stats[i] += itemCosts[activeItem + 5][i + 1];
                                if (itemCosts[activeItem + 5][i + 1] > 0) {
                                    statTrends[i] = 2;
                                } else if (itemCosts[activeItem + 5][i + 1] < 0) {
                                    statTrends[i] = 1;
                                } else {
                                    statTrends[i] = 0;
                                }
                            }
                            return;
                        }
                        return;
                    case 3:
                        switch (cursor) {
                            case 0:
                                // Ignored while a message is up, or while a load is running; a
                                // confirm during a message sets 101, which clears it on the next
                                // frame.
                                if (messageTimer == 0) {
                                    if (loadStatus == 0) {
                                        saveStatus = 3;
                                        messageTimer = 1;
                                        try {
                                            recordStore = RecordStore.openRecordStore(recordStoreName, false);
                                            try {
                                                // Overwrites record recordId of the existing store.
                                                recordStore.setRecord(recordId, saveState(), 0, saveState().length);
                                                saveStatus = 1;
                                                messageTimer = 1;
                                            } catch (Exception e) {
                                                saveStatus = 2;
                                                messageTimer = 1;
                                            }
                                        } catch (RecordStoreNotFoundException e) {
                                            try {
                                                recordStore = RecordStore.openRecordStore(recordStoreName, true);
                                                // First save: the store is created, and the new
                                                // record's id is kept for later loads and saves.
                                                recordId = recordStore.addRecord(saveState(), 0, saveState().length);
                                                saveStatus = 1;
                                                messageTimer = 1;
                                            } catch (Exception e1) {
                                                saveStatus = 2;
                                                messageTimer = 1;
                                            }
                                        } catch (Exception e) {}
                                        // Closed after both save paths, so the store is open only
                                        // during a save.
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
                                messageTimer = 101;
                                break;
                            case 1:
                                if (messageTimer == 0) {
                                    if (saveStatus == 0) {
                                        // Same gating as saving; loadStatus shows the outcome in
                                        // the status box.
                                        loadStatus = 3;
                                        messageTimer = 1;
                                        try {
                                            recordStore = RecordStore.openRecordStore(recordStoreName, false);
                                            try {
                                                restoreState(recordStore.getRecord(recordId));
                                                loadStatus = 1;
                                                messageTimer = 1;
                                            } catch (Exception e) {
                                                loadStatus = 2;
                                                messageTimer = 1;
                                            }
                                        } catch (RecordStoreNotFoundException e) {
                                            try {
                                                loadStatus = 4;
                                                messageTimer = 1;
                                                recordStore.closeRecordStore();
                                                recordStore = null;
                                            } catch (Exception e1) {}
                                        } catch (Exception e) {}
                                    }
                                    break;
                                }
                                messageTimer = 101;
                                break;
                            case 2:
                                reset();
                                break;
                            case 3:
                                screenMode = 0;
                                cursor = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    case 4:
                        // Entries of screenMode 4 and 5 map to action numbers through actionIds,
                        // while screenMode 6 calls actions 17 and 16 directly.
                        addCard(actionIds[cursor]);
                        return;
                    case 5:
                        addCard(actionIds[cursor]);
                        return;
                    case 6:
                        switch (cursor) {
                            case 0:
                                addCard(17);
                                break;
                            case 1:
                                addCard(16);
                                break;
                            case 2:
                                screenMode = 1;
                                cursor = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    case 8:
                        // A confirm while frameTimer is between 10 and 300 with no result yet
                        // jumps frameTimer to 301, and one while progressTimer is between 11 and 49
                        // jumps it to 51.
                        if (frameTimer <= 300 && progressTimer == 0 && frameTimer >= 10) {
                            frameTimer = 301;
                        }
                        if (progressTimer < 50 && progressTimer > 10) {
                            progressTimer = 51;
                        }
                        // nextRound() runs on each confirm until canSucceed is set.
                        if (!canSucceed) {
                            nextRound();
                            return;
                        }
                        return;
                    case 10:
                        // The answer no (seeDoctor false) turns the six slots into rests; yes
                        // with less than 500 money does the same with a message, while with 500
                        // or more the money is spent to set health back to 100 instead.
                        if (!seeDoctor) {
                            for (int i = 0; i < 6; i++) {
                                cardIds[i] = 16;
                            }
                            screenMode = 8;
                            scheduleState = 0;
                            cursor = 0;
                            actionCursorRow = 0;
                            actionScrollTop = 0;
                            if (slideHeight < 13) {
                                slideHeight = 13;
                            }
                            seeDoctor = true;
                        } else if (stats[4] < 500) {
                            messageTimer = 1;
                            for (int i = 0; i < 6; i++) {
                                cardIds[i] = 16;
                            }
                            screenMode = 8;
                            scheduleState = 0;
                            cursor = 0;
                            actionCursorRow = 0;
                            actionScrollTop = 0;
                            if (slideHeight < 13) {
                                slideHeight = 13;
                            }
                            seeDoctor = true;
                        } else {
                            stats[4] -= 500;
                            screenMode = 0;
                            cursor = 0;
                            stats[3] = 100;
                        }
                        // nextInt() can be negative, so illnessRoll lies between -99 and 99.
                        illnessRoll = random.nextInt() % 100;
                        return;
                    default:
                        return;
                }
            case 5:
                // The search stops at the first unseen event whose level window and place match. A
                // gated event whose stat check fails ends the search with no event, and level 6 at
                // place 3 picks event 0, key "1".
                if (!milestoneActive) {
                    for (int i = 0; i < 15; i++) {
                        if (level <= eventConditions[i][1] && level >= eventConditions[i][0] && currentPlace == eventConditions[i][2]) {
                            if (!eventSeen[i]) {
                                if (i != 1 && i != 6 && i != 8 && i != 12 && i != 3) {
                                    dialog.load("/word.txt", 3, Integer.toString(i + 1), font, 2, 130, 78);
                                    eventActive = true;
                                    eventIndex = i;
                                    break;
                                }
                                switch (i) {
                                    case 1:
                                        if (stats[0] >= 95) {
                                            dialog.load("/word.txt", 3, Integer.toString(i + 1), font, 2, 130, 78);
                                            eventActive = true;
                                            eventIndex = i;
                                        }
                                        break;
                                    case 3:
                                        // Event 3 loads key "4" before an answer and "41" after
                                        // the upper one; the first "41" starts at page 0.
                                        if (recorderAnswer == 0) {
                                            dialog.load("/word.txt", 3, "4", font, 2, 130, 78);
                                        } else if (recorderAnswer == 1) {
                                            dialog.load("/word.txt", 3, "41", font, 2, 130, 78);
                                            if (!text41Shown) {
                                                this.currentPage = 0;
                                                text41Shown = true;
                                            }
                                        }
                                        eventActive = true;
                                        eventIndex = 3;
                                        break;
                                    case 6:
                                        if (stats[2] >= 150) {
                                            dialog.load("/word.txt", 3, Integer.toString(i + 1), font, 2, 130, 78);
                                            eventActive = true;
                                            eventIndex = i;
                                        }
                                        break;
                                    case 8:
                                        if (stats[2] >= 200) {
                                            dialog.load("/word.txt", 3, Integer.toString(i + 1), font, 2, 130, 78);
                                            eventActive = true;
                                            eventIndex = i;
                                        }
                                        break;
                                    case 12:
                                        if (stats[1] >= 170) {
                                            // Event 12 shows key 131 for inviteAnswer 1 and key
                                            // 132 otherwise; the page is set to 1 only the first
                                            // time 132 is shown.
                                            if (inviteAnswer == 1) {
                                                dialog.load("/word.txt", 3, "131", font, 2, 130, 78);
                                            } else {
                                                dialog.load("/word.txt", 3, "132", font, 2, 130, 78);
                                                if (!text132Shown) {
                                                    this.currentPage = 1;
                                                    text132Shown = true;
                                                }
                                            }
                                            eventActive = true;
                                            eventIndex = i;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            eventActive = false;
                        } else {
                            eventActive = false;
                        }
                    }
                }
                // Milestones need no event: place 1 with stats[1] 60, place 2 with stats[2] 120,
                // and place 5 with stats[0] 90 unlock flags 3 to 5.
                if (!eventActive && (!unlockedFlags[3] || !unlockedFlags[4] || !unlockedFlags[5])) {
                    switch (currentPlace) {
                        case 1:
                            if (!unlockedFlags[3] && stats[1] >= 60) {
                                dialog.load("/word.txt", 2, "1", font, 2, 130, 78);
                                unlockedFlags[3] = true;
                                eventActive = true;
                                unlockNotice = 9;
                                milestoneActive = true;
                            }
                            break;
                        case 2:
                            if (!unlockedFlags[4] && stats[2] >= 120) {
                                dialog.load("/word.txt", 2, "2", font, 2, 130, 78);
                                unlockedFlags[4] = true;
                                eventActive = true;
                                unlockNotice = 9;
                                milestoneActive = true;
                            }
                            break;
                        case 5:
                            if (!unlockedFlags[5] && stats[0] >= 90) {
                                dialog.load("/word.txt", 2, "3", font, 2, 130, 78);
                                unlockedFlags[5] = true;
                                eventActive = true;
                                unlockNotice = 9;
                                milestoneActive = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
                // The first confirm starts visit 1 and shows its message.
                if (!outingStarted) {
                    outingStarted = true;
                    outingStep++;
                    messageShown = true;
                    return;
                }
                // Each visit alternates showing and hiding its message; hiding the message at
                // visit 2 jumps to step 4.
                if (outingStep <= 2) {
                    if (!messageShown) {
                        outingStep++;
                        messageShown = true;
                        return;
                    }
                    if (!eventActive) {
                        messageShown = false;
                        // After step 2 outingStep jumps to 4, past the step loop, so the next
                        // confirm ends the turn.
                        if (outingStep == 2) {
                            outingStep = 4;
                            return;
                        }
                        break;
                    }
                    if (!milestoneActive) {
                        if (!dialog.isBeyondLastPage(this.currentPage + 1)) {
                            this.currentPage++;
                            return;
                        }
                        messageShown = false;
                        eventSeen[eventIndex] = true;
                        eventActive = false;
                        this.currentPage = 1;
                        // Events 3, 6 and 12 skip eventEffects and use the fixed effects below.
                        if (eventIndex != 3 && eventIndex != 6 && eventIndex != 12) {
                            for (int i = 0; i < 3; i++) {
                                stats[i] += eventEffects[eventIndex][i];
                                if (eventEffects[eventIndex][i] > 0) {
                                    statTrends[i] = 2;
                                } else if (eventEffects[eventIndex][i] < 0) {
                                    statTrends[i] = 1;
                                } else {
                                    statTrends[i] = 0;
                                }
                            }
                        }
                        if (eventIndex == 3 && recorderAnswer == 1) {
                            stats[2] += 5;
                            statTrends[2] = 2;
                        }
                        if (eventIndex == 6) {
                            // Event 6 always pays 1000 money; inviteAnswer only adds the stat
                            // change.
                            stats[4] += 1000;
                            if (inviteAnswer == 1) {
                                stats[1] -= 5;
                                stats[2] -= 5;
                                statTrends[1] = 1;
                                statTrends[2] = 1;
                            } else if (inviteAnswer == 2) {
                                stats[0] += 5;
                                statTrends[0] = 2;
                            }
                        }
                        if (eventIndex == 12) {
                            if (inviteAnswer == 1) {
                                stats[4] -= 2000;
                            } else if (inviteAnswer == 2) {
                                stats[0] += 20;
                                stats[1] += 20;
                                stats[2] += 10;
                                statTrends[0] = 2;
                                statTrends[1] = 2;
                                statTrends[2] = 2;
                            }
                        }
                        if (eventIndex == 3 || eventIndex == 5 || eventIndex == 7 || eventIndex == 9 || eventIndex == 10 || eventIndex == 12) {
                            eventPoints++;
                        }
                        if (outingStep == 2) {
                            outingStep = 4;
                            return;
                        }
                        break;
                    }
                    // Milestone dialogs page through like events but apply no stat change.
                    if (!dialog.isBeyondLastPage(this.currentPage + 1)) {
                        this.currentPage++;
                        return;
                    }
                    messageShown = false;
                    eventActive = false;
                    this.currentPage = 1;
                    milestoneActive = false;
                    if (outingStep == 2) {
                        outingStep = 4;
                        return;
                    }
                    break;
                }
                wipeTarget = 4;
                // wipeTarget is set on every confirm, but the round is counted and outingStarted
                // cleared only when a fade starts, so repeated confirms during a fade count once.
                if (wipeSize <= 0) {
                    wipeSize = 1;
                    wipePattern = 1;
                    outingStarted = false;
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
                // resumePrompt swallows one confirm before the pause screen reacts.
                if (resumePrompt) {
                    resumePrompt = false;
                    return;
                }
                // Main pause entries: resume, open settings, and leave to the title through reset.
                if (hasContinue) {
                    switch (cursor) {
                        case 0:
                            if (wipeSize <= 0) {
                                wipeSize = 1;
                                wipePattern = 0;
                            }
                            // Resuming restores the state, cursor and text page saved in
                            // savedState, savedCursor and savedPage.
                            wipeTarget = savedState;
                            cursor = savedCursor;
                            this.currentPage = savedPage;
                            return;
                        case 1:
                            hasContinue = false;
                            cursor = 1;
                            return;
                        case 2:
                            reset();
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // Settings entries: row 1 is music and row 2 returns to the main entries.
                switch (cursor) {
                    case 1:
                        hasContinue = false;
                        break;
                    case 2:
                        hasContinue = true;
                        cursor = 0;
                        break;
                    default:
                        break;
                }
                return;
            case 7:
                // Ending steps: 0 pages the text, 1 needs the scroll to end, 2 pages the second
                // text, and 3 returns to the title.
                switch (screenMode) {
                    case 0:
                        if (!dialog.isBeyondLastPage(this.currentPage + 1)) {
                            this.currentPage++;
                            break;
                        }
                        screenMode = 1;
                        this.currentPage = 1;
                        dialog.load("/word.txt", 4, String.valueOf(endingId * 10 + 1), font, 4, SCREEN_WIDTH, 128);
                        break;
                    case 1:
                        // Confirms are ignored until dialog.isScrolledToEnd() reports the text finished.
                        if (dialog.isScrolledToEnd()) {
                            dialog.load("/word.txt", 4, String.valueOf(endingId * 10 + 2), font, 1, 130, 78);
                            screenMode = 2;
                            this.currentPage = 1;
                        }
                        break;
                    case 2:
                        if (!dialog.isBeyondLastPage(this.currentPage + 1)) {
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
    // Puts every game field back to its new-game value and returns to the title directly, without
    // a wipe.
    this.dialog.resetScroll();
    this.messageTimer = 0;
    this.bonusApplied = false;
    this.eventActive = false;
    this.milestoneActive = false;
    // Written directly, so the title appears on the next paint.
    this.state = -1;
    this.screenMode = 0;
    this.currentPlace = 0;
    this.cursor = 0;
    this.menuPage = 0;
    this.eventIndex = 0;
    for (int i = 0; i < 9; i++) {
      this.doneFlags[i] = false;
    }
    this.chapter = 0;
    // Chapter 0's text uses key "2", following the chapter + 2 rule.
    this.dialog.load("/word.txt", 5, Integer.toString(this.chapter + 2), this.font, 1, 130, 78);

    // cardIds, stats, trainingExp, statTrends and playerSprite must already be allocated before reset
    // runs. The loops need at least 6, 5, 15 and 4 entries.
    for (int i = 0; i < 6; i++) {
      this.cardIds[i] = -1;
    }

    this.level = 1;
    this.starSign = 0;
    this.bloodType = 0;
    this.activeItem = -1;
    this.eventPoints = 0;
    this.node89Reached = false;
    this.node99Reached = false;

    this.recorderAnswer = 0;
    this.inviteAnswer = 0;

    // The same defaults as the stats field initialiser.
    this.stats[0] = 40;

    this.stats[1] = 30;

    this.stats[2] = 60;

    this.stats[3] = 100;

    this.stats[4] = 500;

    this.statTrends[0] = 0;
    this.statTrends[1] = 0;
    this.statTrends[2] = 0;
    this.statTrends[3] = 0;
    speaker = 1;
    this.slideHeight = 12;
    this.scheduleState = 0;
    this.progressTimer = 0;
    this.actionStep = 0;
    this.frameTimer = 0;
    this.yesSelected = false;
    this.cardInProgress = false;

    for (int i = 0; i < 0xf; i++) {
      this.trainingExp[i] = 0;
    }
    for (int i = 0; i < 9; i++) {
      this.unlockedFlags[i] = false;
    }

    for (int i = 0; i < 9; i++) {
      this.doneFlags[i] = false;
    }

    for (int i = 0; i < 0xf; i++) {
      this.eventSeen[i] = false;
    }
    for (int i = 0; i < 10; i++) {
      this.ownedItems[i] = false;
    }
    this.playerSprite.visible = false;
    // Must follow the level assignment. With level 1 this gives year 1992 and season 3. Level 2
    // would give 1993 and 0.
    this.year = 1992 + (this.level + 2) / 4;
    this.season = (this.level + 2) % 4;
    this.choicesShown = false;

    // Scene 0 is reloaded and the other scene images are freed.
    loadScene(0);
  }

  private void addCard(int card) {

    // Fills the first empty slot; 15, the back entry, is never stored.
    for (int i = 0; i < 6; i++) {
      if ((this.cardIds[i] == -1) && (card != 15)) {
        this.cardIds[i] = (byte) card;
        break;
      }
    }

    // The check runs after insertion, so the card that fills the sixth slot already triggers the
    // scheduleState transition.
    if (this.cardIds[5] != -1) {
      // Once all six slots are full, the next card confirms (yes), picks a replacement (no), or,
      // in state 2, replaces swapSlot and asks again.
      if (this.scheduleState == 0) {
        this.scheduleState = 1;
      } else if ((this.scheduleState == 2) && (card != 15)) {
        this.cardIds[this.swapSlot] = (byte) card;
        this.scheduleState = 1;
      } else if ((this.scheduleState == 1) && (!this.yesSelected)) {
        this.scheduleState = 2;

      } else if ((this.scheduleState == 1) && (this.yesSelected)) {
        this.screenMode = 8;
        this.scheduleState = 0;
        this.cursor = 0;
        this.actionCursorRow = 0;
        this.actionScrollTop = 0;
        // slideHeight is raised to at least 13, never lowered.
        if (this.slideHeight < 13) {
          this.slideHeight = 13;
        }
      }
    }

    // Back entry: returns to the schedule list.
    if (card == 15) {
      this.screenMode = 1;
      this.cursor = 0;
      this.actionCursorRow = 0;
      this.actionScrollTop = 0;
    }
  }

  private void moveDown() {
    switch (this.state) {
      case -1:
        // List pages wrap their cursor over 0 to 2; the title page moves with left and right.
        if (this.menuPage != 0) {
          if (this.cursor < 2) {
            this.cursor = (byte) (this.cursor + 1);
          } else {
            this.cursor = 0;
          }
        }
        break;
      case 2:
        // Wraps over the twelve rows of starSignBonuses.
        if (this.starSign < 11) {
          this.starSign += 1;
        } else {
          this.starSign = 0;
        }
        break;
      case 3:
        upperSelected = false;
        break;
      case 5:
        if (!this.eventActive) {
          // Cycles through places 0 to 5 while no event is active.
          if (this.currentPlace < 5) {
            this.currentPlace += 1;
          } else {
            this.currentPlace = 0;
          }
        } else {
          switch (this.eventIndex) {
            case 3:
              this.recorderAnswer = 2;
              break;
            case 6:
              this.inviteAnswer = 2;
              break;
          }
        }
        if (this.eventActive) {
          upperSelected = false;
        }
        // falls through to case 4
      case 4:
        // While the confirm prompt is up, up and down do nothing.
        if (this.scheduleState != 1) {
          switch (this.screenMode) {
            case 0:
              if (this.cursor < 2) {
                this.cursor = (byte) (this.cursor + 1);
              } else {
                this.cursor = 0;
              }
              break;
            case 1:
              if (this.cursor < 3) {
                this.cursor = (byte) (this.cursor + 1);
              } else {
                this.cursor = 0;
              }
              break;
            case 2:
              // The window offset is capped at 3 and the cursor at itemCount - 1. itemScrollTop
              // keeps their difference, so with cursor 5 and offset 3 it is 2.
              if (this.itemCursorRow < 3) {
                this.itemCursorRow += 1;
              }

              if (this.cursor < this.itemCount - 1) {
                this.cursor = (byte) (this.cursor + 1);
              }
              this.itemScrollTop = (this.cursor - this.itemCursorRow);
              break;
            case 6:
              if (this.cursor < 2) {
                this.cursor = (byte) (this.cursor + 1);
              } else {
                this.cursor = 0;
              }
              break;
            case 3:
              if ((this.saveStatus != 0) || (this.loadStatus != 0)) {
                break;
              }
              if (this.cursor < 3) {
                this.cursor = (byte) (this.cursor + 1);
              } else {
                this.cursor = 0;
              }

              break;
            case 5:
              moveActionListDown();
              break;
            case 4:
              moveActionListDown();
              break;
          }
        }
        break;
      case 6:
        // The main pause entries wrap over 0 to 2, the settings entries over 1 and 2.
        if (this.hasContinue) {
          if (this.cursor < 2) {
            this.cursor = (byte) (this.cursor + 1);
          } else {
            this.cursor = 0;
          }
        } else if (this.cursor < 2) {
          this.cursor = (byte) (this.cursor + 1);
        } else {
          this.cursor = 1;
        }
        break;
    }
  }

  private void moveActionListDown() {
    // The same window scheme keyed on actionListSize: with cursor 4 and actionCursorRow 3, actionScrollTop
    // is 1.
    if (this.actionCursorRow < 3) {
      this.actionCursorRow += 1;
    }

    if (this.cursor < this.actionListSize - 1) {
      this.cursor = (byte) (this.cursor + 1);
    }
    this.actionScrollTop = (this.cursor - this.actionCursorRow);
  }

  private void moveActionListUp() {
    // Both values stop at 0, so actionScrollTop can go negative only if the cursor was already below
    // the offset.
    if (this.actionCursorRow > 0) {
      this.actionCursorRow -= 1;
    }

    if (this.cursor > 0) {
      this.cursor -= 1;
    }
    this.actionScrollTop = (this.cursor - this.actionCursorRow);
  }

  private void moveUp() {
    switch (this.state) {
      case 4:
        if (this.scheduleState != 1) {
          switch (this.screenMode) {
            case 0:
              // Mirrors moveDown with the same ranges.
              if (this.cursor > 0) {
                this.cursor = (byte) (this.cursor - 1);
              } else {
                this.cursor = 2;
              }
              break;
            case 1:
              if (this.cursor > 0) {
                this.cursor = (byte) (this.cursor - 1);
              } else {
                this.cursor = 3;
              }
              break;
            case 2:
              if (this.itemCursorRow > 0) {
                this.itemCursorRow -= 1;
              }

              if (this.cursor > 0) {
                this.cursor = (byte) (this.cursor - 1);
              }
              this.itemScrollTop = (this.cursor - this.itemCursorRow);
              break;
            case 6:
              if (this.cursor > 0) {
                this.cursor = (byte) (this.cursor - 1);
              } else {
                this.cursor = 2;
              }
              break;
            case 3:
              if ((this.saveStatus != 0) || (this.loadStatus != 0)) {
                break;
              }
              if (this.cursor > 0) {
                this.cursor = (byte) (this.cursor - 1);
              } else {
                this.cursor = 3;
              }

              break;
            case 5:
              moveActionListUp();
              break;
            case 4:
              moveActionListUp();
              break;
          }
        }
        break;
      case 2:
        if (this.starSign > 0) {
          this.starSign -= 1;
        } else {
          this.starSign = 11;
        }
        break;
      case 3:
        upperSelected = true;
        break;
      case -1:
        if (this.menuPage != 0) {
          if (this.cursor > 0) {
            this.cursor = (byte) (this.cursor - 1);
          } else {
            this.cursor = 2;
          }
        }
        break;
      case 5:
        if (!this.eventActive) {
          if (this.currentPlace > 0) {
            this.currentPlace -= 1;
          } else {
            this.currentPlace = 5;
          }
        } else {
          switch (this.eventIndex) {
            case 3:
              this.recorderAnswer = 1;
              break;
            case 6:
              this.inviteAnswer = 1;
              break;
          }
        }
        if (!this.eventActive) {
          break;
        }
        upperSelected = true;
        break;
      case 6:
        if (this.hasContinue) {
          if (this.cursor > 0) {
            this.cursor = (byte) (this.cursor - 1);
          } else {
            this.cursor = 2;
          }
        } else if (this.cursor > 1) {
          this.cursor = (byte) (this.cursor - 1);
        } else {
          this.cursor = 2;
        }
        break;
    }
  }

  private static char boolToChar(boolean value) {
    // Writes '1' or '0', the only characters charToBool reads as true or false.
    return value ? '1' : '0';
  }

  private static boolean charToBool(char value) {

    // Any character other than '1' reads as false.
    if (value == '1') {
      return true;
    }
    return false;
  }

  private static byte digitValue(char value) {
    // Non-digits give 10, so a '-' in a negative number selects frame style * 10 + 10.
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
    // Makes this canvas the current display and requests a repaint.
    Display.getDisplay(PerhapsLove.instance).setCurrent(this);
    repaint();
  }

  public static void hideDisplay() {
    // Per MIDP, setCurrent(null) asks for the application to be moved to the background.
    Display.getDisplay(PerhapsLove.instance).setCurrent(null);
  }

  public final void run() {
    // Redraws about every 60 ms while running is set. An interrupt is only logged and does not end
    // the loop.
    while (this.running) {
      try {
        Thread.sleep(60L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      // One repaint per pass, run right after the sleep.
      refresh();
    }

    // Leaving the loop ends the application, so clearing running is the way to shut down.
    this.sound.stop();

    // The sound is stopped before the application is destroyed.
    PerhapsLove.instance.destroyApp(true);
  }

  private static void tileImage(Image image, int x, int y, int width, int height, Graphics graphics) {
    // Draws one extra tile in each direction: width 176 with 32 px tiles draws six columns,
    // clipped to 176.
    int imgWidth = image.getWidth();
    int imgHeight = image.getHeight();
    int cols = width / imgWidth;
    int rows = height / imgHeight;

    graphics.setClip(x, y, width, height);
    for (int row = 0; row < rows + 1; row++) {
      for (int col = 0; col < cols + 1; col++) {
        graphics.drawImage(image, x + imgWidth * col, y + imgHeight * row, Graphics.TOP | Graphics.LEFT);
      }
    }
  }

  public static final void drawImagePart(Image image, int srcX, int srcY, int width, int height, int destX, int destY, Graphics graphics) {
    // Shifts the image so the source rectangle lands at the destination: source 10, 20 at 0, 0
    // draws the image at -10, -20.
    graphics.setClip(destX, destY, width, height);
    graphics.drawImage(image, destX - srcX, destY - srcY, Graphics.TOP | Graphics.LEFT);
  }

  // Loads the frame rectangles (x, y, width, height) stored in "/<id>.sid".
  private static final short[][] loadFrames(int id) {
    // Format: one count byte, then per frame one skipped byte and four little-endian shorts. The
    // file is read again on each call.
    short[][] result = null;
    try {
      DataInputStream stream;
      result = new short[(stream = new DataInputStream("a".getClass()
          .getResourceAsStream("/" + id + ".sid"))).
          readByte()][4];

      for (int frame = 0; frame < result.length; frame++) {
        stream.readByte();
        for (int part = 0; part < 4; part++) {
          result[frame][part] = readShort(stream);
        }
      }
      stream.close();
    } catch (Exception e) {
      return result;
    }

    return result;
  }

  // Reads a little-endian 16-bit value.
  private static short readShort(DataInputStream stream) throws IOException {
    // Little-endian and signed: 0x34, 0x12 give 0x1234, and 0xFF, 0xFF give -1.
    int ch1 = stream.read();
    int ch2 = stream.read();

    if ((ch1 | ch2) < 0) {
      throw new EOFException();
    }
    return (short) ((ch2 << 8) + ch1);
  }

  private static void drawFrame(Image image, short[][] frames, int frame, int x, int y, Graphics graphics) {
    // The clip shows only the frame rectangle, and it stays set afterwards, which is why callers
    // reset the clip before drawing text.
    graphics.setClip(x, y, frames[frame][2], frames[frame][3]);
    graphics.drawImage(image, x - frames[frame][0], y - frames[frame][1], Graphics.TOP | Graphics.LEFT);
  }

  public final void hideNotify() {
    // When the canvas is hidden, the sound stops and the game moves straight to the pause state
    // with the resume notice.
    if (this.sound.getState() != 1) {
      this.sound.stop();
    }
    // When already paused, the earlier savedState is kept, so resuming returns to the state before
    // the pause.
    if (this.state != 6) {
      this.savedState = this.state;
    }

    this.savedCursor = this.cursor;
    this.savedPage = this.currentPage;
    this.hasContinue = true;
    this.cursor = 0;
    this.resumePrompt = true;
    this.state = 6;
  }

  private void refresh() {
    // serviceRepaints waits for paint to finish, so each loop pass paints exactly once.
    repaint();
    serviceRepaints();
  }
}
