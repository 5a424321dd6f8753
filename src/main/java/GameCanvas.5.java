import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen game canvas fixed at 176x208. Every paint path draws in absolute pixel coordinates
 * against these constants, so another screen size needs new layout numbers, not just new
 * constants.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    public static final int SCREEN_WIDTH = 176, SCREEN_HEIGHT = 208;
    public static int PANEL_WIDTH = 164;
    public static int PANEL_HEIGHT = 60;
    public TextPager dialog = new TextPager(font.getHeight(), 0);
    public int currentPage;
    private byte state = -2;
    public static byte finalStage = 0;
    public int year;
    private int bonusIndex = 0;
    private int colIndex = 0;
    private final byte[][] bonusTable;
    private final byte[][] colBonuses;
    private int[] stats;
    private int choiceA, choiceB;
    private byte eventState;
    public static Image[] images = new Image[33];
    /**
     * Shared scratch for frame rectangles. Every loadFrames call overwrites it, so each drawFrame
     * and each layout[..] read must come after the loadFrames of the same sheet and before the
     * next one.
     */
    public static short[][] layout;
    private byte screenMode;
    private boolean animating;
    private byte animFrame;
    private int wipeStep;
    private int dayCount;
    private int endX;
    private int actionBonus;
    private byte actionTier;
    private SpriteAnimator animData2;
    public static byte stageIndex = 1;
    private int eventCounter;
    private int labelBX;
    private int charWidth;
    private int lineSpacing;
    public static boolean soundOn = true;
    private boolean choiceMade;
    private byte choiceKind;
    private boolean choiceLocked;
    private boolean cardAlive;
    private int defaultStage;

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
                drawFrame(images[4], layout, 3, SCREEN_WIDTH - layout[1][3] - 5, 17 + layout[1][3], g);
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
                            // A shown stat is the base value plus the row picked by bonusIndex and
                            // the row picked by colIndex. Both indices must stay inside their
                            // tables. For example, base 30, bonus 5 and column 2 shows ":37".
                            int statValue = stats[i] + bonusTable[bonusIndex][i] + colBonuses[colIndex][i];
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
                            int statValue = stats[i] + bonusTable[bonusIndex][i] + colBonuses[colIndex][i];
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
                            int statValue = stats[i] + bonusTable[bonusIndex][i] + colBonuses[colIndex][i];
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
                            int statValue = stats[i] + bonusTable[bonusIndex][i] + colBonuses[colIndex][i];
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
                            int statValue = stats[i] + bonusTable[bonusIndex][i] + colBonuses[colIndex][i];
                            g.drawString(":" + String.valueOf(statValue), 116, 151 + 15 * i, Graphics.TOP | Graphics.LEFT);
                        }
                        g.drawString("街头乞丐", 70, 90, Graphics.TOP | Graphics.LEFT);
                        layout = loadFrames(15);
                        drawFrame(images[32], layout, 0, 55, 12, g);
                        drawFrame(images[32], layout, 2, 28, 50, g);
                        drawFrame(images[32], layout, 1, 28, 90, g);
                        drawFrame(images[32], layout, 3, 28, 115, g);
                        drawFrame(images[32], layout, 4, 90 + actionBonus * 12, 115, g);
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
        // At 0 the wipe does nothing but re-arm animating. It only runs once wipeStep has been
        // made positive.
        if (wipeStep > 0) {
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.setColor(0);
            // dayCount picks the pattern: 1 is horizontal bands, 0 is vertical bars, 2 is a grid
            // of growing squares. Loop counts exceed the screen; the extra rectangles fall outside
            // the clip.
            switch (dayCount) {
                case 1:
                    for (int i = 0; i < 42; i++) {
                        g.fillRect(0, i * 5 * 4, SCREEN_WIDTH, wipeStep * 2);
                    }
                    break;
                case 0:
                    for (int i = 0; i < 36; i++) {
                        g.fillRect(i * 5 * 4, 0, wipeStep * 2, SCREEN_HEIGHT);
                    }
                    break;
                case 2:
                    for (int i = 0; i < 42; i++) {
                        for (int j = 0; j < 36; j++) {
                            g.fillRect(j * 5 * 4, i * 5 * 4, wipeStep * 2, wipeStep * 2);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Reaching 10 clears animating. From the next frame on, wipeStep counts back down by 2
            // to 0, uncovering the new screen.
            if (wipeStep < 10) {
                if (animating) {
                    wipeStep += 2;
                }
            } else {
                animating = false;
            }
            if (!animating) {
                wipeStep -= 2;
            }
            // This check sees the state before the switch. Leaving state 6 resumes at
            // defaultStage; leaving any other state restarts the dialog at page 1.
            if (wipeStep >= 10) {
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
                    // Any other stageIndex draws no portrait.
                    switch (stageIndex) {
                        case 0:
                        case 1:
                            drawFrame(images[21], layout, stageIndex, 24, 74, g);
                            break;
                        case 2:
                        case 3:
                            drawFrame(images[21], layout, stageIndex, 131, 74, g);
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
        switch (stageIndex) {
            case 0:
            case 1:
                drawFrame(images[21], layout, stageIndex, 24, 74, g);
                break;
            case 2:
            case 3:
                drawFrame(images[21], layout, stageIndex, 131, 74, g);
                break;
            default:
                break;
        }
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(0);
        dialog.drawPage(g, currentPage, 23, 135, 1);
    }
}
