import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas whose paint() runs a screen state machine keyed by state: -2 intro, -4 loading notice, -3
 * one-time setup, -1 menu screens, 0 to 7 game screens. Every state draws into a fixed 176x208
 * area.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    public static int layoutWidth  = 164;
    public static int panelHeight = 60;
    /**
     * Face 32, style 0, size 8 is the small plain proportional font; the pager's line height is
     * taken from it, so changing the font changes text paging.
     */
    public Font font = Font.getFont(32, 0, 8);
    public TextPager dialog = new TextPager(font.getHeight(), 0);
    public int currentPage;
    /**
     * Starts at -2 so the first frames play the intro before any resources are loaded.
     */
    private byte state = -2;
    public int level = 0;
    public int year;
    public int dayOffset;
    private boolean[] flags = new boolean[15];
    private boolean[] doneFlags = new boolean[9];
    private boolean[] itemFlags = new boolean[10];
    private boolean[] hintFlags = new boolean[10];
    public byte[] buffer;
    private int[] attributes;
    private final byte[] levelThresholds;
    public static Image[] images = new Image[33];
    public static String[] imageNames = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "shuzi", "xinzuo", "zi",
            "11", "12", "15", "16", "17", "18", "shuzi-2", "ren", "zhujue", "22", "23", "24", "25", "26", "27", "28",
            "29", "30", "31", "32"};
    public static Image[] introImages = new Image[4];
    public static short[][] layout;
    private byte affection;
    private byte animFrame;
    private byte mode;
    private int chapter;
    private SpriteAnimator animData2;
    public Sound sound;
    private int charWidth;
    private int choiceCount;
    private boolean canSkip;
    private boolean hasContinue;
    private int exitTimer;
    private boolean gameOver;
    private int bonusLeft;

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
                        if (i != 17 || i != 22 || i != 25 || i != 30 || i != 31)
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
                        if (levelThresholds[i] < level) {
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
                    paintBoard(graphics);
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

}
