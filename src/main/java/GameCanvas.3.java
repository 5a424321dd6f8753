import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Images are loaded by index, so slot i of images always pairs with imageNames[i]; both hold 33
 * entries and must grow together.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    public static int layoutWidth = 164;
    public static int panelHeight = 60;
    /**
     * Monospace face, plain style, small size. The fixed glyph width is what lets the scrolling
     * code in paintDialog measure a string as length times charWidth.
     */
    public Font font = Font.getFont(32, 0, 8);

    /**
     * This initializer reads font, so font has to stay declared above it; swapping the two would
     * make font still null here.
     */
    public TextPager dialog = new TextPager(font.getHeight(), 0);
    public int currentPage;

    public static byte finalStage = 0;
    public int level = 0;
    public int year;
    public int dayOffset;

    /**
     * 存储数据的变量
     */
    private int activeItem = -1;
    private int bestScore = 0;
    private int colIndex = 0;
    private boolean[] unlockedFlags = new boolean[9];
    private boolean[] flags = new boolean[15];
    private boolean[] doneFlags = new boolean[9];
    private boolean[] hintFlags = new boolean[10];
    private int[] stats;
    private int[] attributes;
    private int coins;
    private final byte[] levelLimits;

    private int choiceA;
    private int choiceB;

    private byte eventState;
    private byte[] cellWeights;

    /**存放图片**/
    public static Image[] images = new Image[33];
    public static String[] imageNames = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "shuzi", "xinzuo", "zi",
            "11", "12", "15", "16", "17", "18", "shuzi-2", "ren", "zhujue", "22", "23", "24", "25", "26", "27", "28",
            "29", "30", "31", "32"};
    public static short[][] layout;
    private byte animFrame;

    private int chapter;
    private int actionRemaining;
    private boolean actionPaused;
    private SpriteAnimator animData2;
    private String[][] dialogText;
    private int eventCounter;
    private int labelBX;
    private int charWidth;
    public static boolean soundOn = true;
    private boolean endingShown;
    private boolean flagB2;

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
                        if(this.labelBX < 20 - this.dialogText[7][0].length() * this.charWidth) {
                            this.labelBX = 140;
                        } else {
                            this.labelBX -=6;
                        }
                    } else if(this.labelBX < 20 - this.dialogText[8][0].length() * this.charWidth) {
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
        for(idx = 0; idx < 9; ++idx) {
            if(this.levelLimits[idx] < this.level) {
                this.doneFlags[idx] = true;
                this.chapter = idx + 1;
            } else {
                this.doneFlags[idx] = false;
            }
        }

        this.level = Integer.parseInt(reader.readUTF());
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
        // This runs only after every field has been restored, so pickEvent sees the loaded state.
        this.pickEvent();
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

}
