import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas
    implements Runnable {

  public static int layoutWidth = 164;
  public static int panelHeight = 60;
  /**
   * Monospace face, plain style, small size.
   */
  public Font font = Font.getFont(0x20, 0, 8);
  public TextPager dialog = new TextPager(font.getHeight(), 0);
  public int currentPage;
  private byte state = -2;
  public static byte finalStage = 0;
  public int level = 0;
  public int year;
  public int dayOffset;
  public String key = "mzd8";
  private int activeItem = -1;
  private int bestScore = 0;
  private int colIndex = 0;
  private boolean[] unlockedFlags = new boolean[9];
  private boolean[] flags = new boolean[15];
  private boolean[] doneFlags = new boolean[9];
  private boolean[] hintFlags = new boolean[10];
  private int[] stats;
  public byte[] buffer;
  private int[] attributes;
  private int coins;
  private byte[] cardIds;
  private int choiceA;
  private int choiceB;
  private byte eventState;
  public static Image[] images = new Image[33];
  public static String[] imageNames = {
      "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "shuzi", "xinzuo", "zi", "11", "12", "15", "16",
      "17", "18", "shuzi-2", "ren", "zhujue", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "32"};
  private byte inputLock;
  private byte loadResult;
  private byte screenMode;
  private byte affection;
  private int energy;
  private int chapter;
  private int actionTotal;
  private int actionIndex;
  private int actionLength;
  private int actionCost;
  private int actionGain;
  private int actionLimit;
  private int actionBase;
  private boolean actionActive;
  private byte actionKind;
  private int actionTimer;
  private boolean actionDone;
  private int dialogIndex;
  private int actionRemaining;
  private int actionStep;
  private boolean actionPaused;
  private byte[] actionFlags;
  private SpriteAnimator animData2;
  public static byte currentStage = 1;
  public Sound sound;
  public boolean needsRepaint;
  public static boolean soundOn = true;
  private boolean choiceLocked;
  private int choiceCount;
  private byte hintKind;
  private byte hintLevel;
  private int defaultStage;
  private boolean hasContinue;
  private boolean endingShown;
  private boolean eventFlag;
  private boolean dirty;
  private int exitTimer;
  private boolean gameOver;
  private boolean exitRequested;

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
    this.actionTotal = 0;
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
    this.eventFlag = false;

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
    this.energy = 12;
    this.actionKind = 0;
    this.dialogIndex = 0;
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
        if (this.energy < 13) {
          this.energy = 13;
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
          switch (this.actionTotal) {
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
              if ((this.loadResult != 0) || (this.inputLock != 0)) {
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
              if ((this.loadResult != 0) || (this.inputLock != 0)) {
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
          switch (this.actionTotal) {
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
