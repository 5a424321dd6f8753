import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas
	extends FullCanvas
	implements Runnable {
	public static int layoutWidth = 164;
	public static int panelHeight = 60;
	public Font font = Font.getFont(32, 0, 8);
	public TextPager dialog = new TextPager(font.getHeight(), 0);
	public int currentPage;
	public RecordStore recordStore;
	private byte state = -2;
	public static byte flag = 0;
	public int assy = 0;
	public int year;
	public int dayOffset;
	private int typeIndex = 0;
	private int colIndex = 0;
	private final byte[][] bonusTable;
	private final byte[][] colBonuses;
	private int[] baseStats;
	private byte[] handCards;
	public static Image[] images = new Image[33];
	public static short[][] layout;
	private byte pendingDeal;
	private byte pendingDraw;
	private byte cardMode;
	private byte cursor;
	private boolean transitioning;
	private byte arrowOffset;
	private int keyLock;
	private byte nextState;
	private int transitionStep;
	private int scrollPos;
	private int scrollTimer;
	private boolean confirmChoice;
	private byte promptType;
	private int promptIndex;
	public Sound sound;
	private boolean altChoice;
	private boolean soundOn;
	private byte savedState;
	private byte savedCursor;
	private int savedPage;
	private boolean fromGame;
	private int menuPage;
	private int chapter;

	// Draws the selection screen: frame, title, chosen type and column, and the resulting stats.
	private void drawSelectScreen(Graphics graphics) {
		// Every drawFrame call uses whichever frame table loadFrames last put in layout, so each
		// group below must stay after its own loadFrames call.
		drawClipped(images[3], 0, 0, 176, 208, graphics);
		drawClipped(images[2], 0, 130, 176, 78, graphics);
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
		drawFrame(images[4], layout, 3, 176 - layout[1][3] - 5, 17 + layout[1][3], graphics);
		graphics.setClip(0, 0, 176, 208);
		// Anchor 20 is TOP|LEFT, so subtracting half the width centres the image on x = 88, half
		// of the 176-pixel width.
		graphics.drawImage(images[0], 88 - images[0].getWidth() / 2, 15, 20);
		layout = loadFrames(1);
		drawFrame(images[12], layout, 0, 88 - images[0].getWidth() / 2 + 23, 26, graphics);
		drawFrame(images[12], layout, 1, 25, 65, graphics);
		drawFrame(images[12], layout, 26 + typeIndex, 83, 65, graphics);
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
		drawFrame(images[11], layout, typeIndex, 130, 65, graphics);
		layout = loadFrames(1);
		// The arrows move in opposite directions as arrowOffset changes: the upper one at 58 +
		// arrowOffset, the lower one at 82 - arrowOffset.
		drawFrame(images[12], layout, 75, 110, arrowOffset + 58, graphics);
		drawFrame(images[12], layout, 76, 110, 82 - arrowOffset, graphics);
		graphics.setClip(0, 0, 176, 208);
		// The column marker steps 20 px per column; colIndex 2 with arrowOffset 0 gives x = 71 +
		// 40 = 111.
		graphics.drawImage(images[9], arrowOffset + 176 - 105 + colIndex * 20, 105, 20);
		layout = loadFrames(13);
		drawFrame(images[21], layout, 0, 24, 148, graphics);
		graphics.setClip(0, 0, 176, 208);
		for (int i = 0; i < 3; i++) {
			// Each stat is base + type bonus + column bonus, e.g. 10 + 2 + (-1) shows ":11" on
			// rows 15 px apart (y 151, 166, 181). typeIndex and colIndex must stay within the rows
			// of both tables.
			graphics.drawString(new StringBuffer(":").append(String.valueOf(baseStats[i] + bonusTable[typeIndex][i] + colBonuses[colIndex][i])).toString(), 116,
					151 + 15 * i, 20);
		}
	}

	public final void keyPressed(int keyCode) {
		// While keyLock is positive every key is ignored.
		if (keyLock <= 0) {
			switch (keyCode) {
				case -7:
					switch (state) {
						case -1:
							// Back from a submenu: page 10 goes to 0, pages 6-9 to page 2, pages
							// 3-5 to page 1, anything else to 0.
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
							switch (cardMode) {
								case 1:
									// List mode can only be left when the first hand slot holds
									// -1.
									if (handCards[0] == -1) {
										cardMode = 0;
										cursor = 0;
										scrollTimer = 0;
										scrollPos = 0;
									}
									break;
								case 2:
									cardMode = 0;
									cursor = 0;
									break;
								case 3:
									// Mode 3 is kept until no deal or draw is pending.
									if (pendingDraw == 0 && pendingDeal == 0) {
										cardMode = 0;
										cursor = 0;
									}
									break;
								case 4:
									cardMode = 1;
									cursor = 0;
									scrollTimer = 0;
									scrollPos = 0;
									break;
								case 5:
									cardMode = 1;
									cursor = 0;
									scrollTimer = 0;
									scrollPos = 0;
									break;
								case 6:
									cardMode = 1;
									cursor = 0;
									break;
								default:
									break;
							}
							break;
						case 7:
							if (cardMode == 1 && dialog.isReady()) {
								// The text key is chapter * 10 + 2, so chapter 3 opens entry "32".
								dialog.open("/word.txt", 4, String.valueOf(chapter * 10 + 2), font, 1, 130, 78);
								cardMode = 2;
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
						nextState = 6;
						fromGame = true;
						keyLock = 1;
						cursor = 0;
						transitioning = true;
						transitionStep = 1;
					}
					switch (state) {
						case -1:
						case 6:
							select();
							return;
						case 7:
							if (cardMode == 1 && dialog.isReady()) {
								dialog.advance();
								return;
							}
							break;
						default:
							return;
					}
					break;
				case -5:
					select();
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
				case 35:
					// Unlike the left soft key, '#' also opens the menu from state 7.
					if (state != -2 && state != -1 && state != 6) {
						savedState = state;
						savedCursor = cursor;
						savedPage = currentPage;
						nextState = 6;
						fromGame = true;
						keyLock = 1;
						cursor = 0;
						transitioning = true;
						transitionStep = 1;
						return;
					}
					break;
				case 50:
					moveUp();
					return;
				case 52:
					moveLeft();
					return;
				case 53:
					select();
					return;
				case 54:
					moveRight();
					break;
				case 56:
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
				if (menuPage == 0) {
					// The main menu cursor wraps over 0..5.
					if (cursor < 5) {
						cursor++;
						return;
					}
					cursor = 0;
					return;
				}
				if (menuPage == 10) {
					soundOn = false;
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
				switch (cardMode) {
					case 1:
						if (promptType == 2) {
							if (!confirmChoice) {
								// promptIndex wraps over 0..5 only while confirmChoice is false.
								// Once it is true, left and right leave it alone.
								if (promptIndex < 5) {
									promptIndex++;
									return;
								}
								promptIndex = 0;
								return;
							}
							break;
						}
						// In a yes/no prompt, right selects false and left selects true.
						if (promptType == 1) {
							confirmChoice = false;
							return;
						}
						break;
					case 4:
						if (promptType == 2) {
							if (!confirmChoice) {
								if (promptIndex < 5) {
									promptIndex++;
									return;
								}
								promptIndex = 0;
								return;
							}
							break;
						}
						if (promptType == 1) {
							confirmChoice = false;
							return;
						}
						break;
					case 5:
						if (promptType == 2) {
							if (!confirmChoice) {
								if (promptIndex < 5) {
									promptIndex++;
									return;
								}
								promptIndex = 0;
								return;
							}
							break;
						}
						if (promptType == 1) {
							confirmChoice = false;
							return;
						}
						break;
					case 6:
						if (promptType == 2) {
							if (!confirmChoice) {
								if (promptIndex < 5) {
									promptIndex++;
									return;
								}
								promptIndex = 0;
								return;
							}
							break;
						}
						if (promptType == 1) {
							confirmChoice = false;
							return;
						}
						break;
					case 10:
						altChoice = false;
						break;
					default:
						break;
				}
				break;
			case 6:
				// Only the menu opened from outside a game toggles sound, and only on row 1. This
				// just sets the flag without starting or stopping playback.
				if (!fromGame && cursor == 1) {
					soundOn = false;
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
				if (menuPage == 0) {
					if (cursor > 0) {
						cursor--;
						return;
					}
					cursor = 5;
					return;
				}
				if (menuPage == 10) {
					soundOn = true;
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
				switch (cardMode) {
					case 1:
						if (promptType == 2) {
							if (!confirmChoice) {
								if (promptIndex > 0) {
									promptIndex--;
									return;
								}
								promptIndex = 5;
								return;
							}
							break;
						}
						if (promptType == 1) {
							confirmChoice = true;
							return;
						}
						break;
					case 4:
						if (promptType == 2) {
							if (!confirmChoice) {
								if (promptIndex > 0) {
									promptIndex--;
									return;
								}
								promptIndex = 5;
								return;
							}
							break;
						}
						if (promptType == 1) {
							confirmChoice = true;
							return;
						}
						break;
					case 5:
						if (promptType == 2) {
							if (!confirmChoice) {
								if (promptIndex > 0) {
									promptIndex--;
									return;
								}
								promptIndex = 5;
								return;
							}
							break;
						}
						if (promptType == 1) {
							confirmChoice = true;
							return;
						}
						break;
					case 6:
						if (promptType == 2) {
							if (!confirmChoice) {
								if (promptIndex > 0) {
									promptIndex--;
									return;
								}
								promptIndex = 5;
								return;
							}
							break;
						}
						if (promptType == 1) {
							confirmChoice = true;
							return;
						}
						break;
					case 10:
						altChoice = true;
						break;
					default:
						break;
				}
				break;
			case 6:
				if (!fromGame && cursor == 1) {
					soundOn = true;
					return;
				}
				break;
			default:
				break;
		}
	}
}
