import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas implements Runnable
{
	public static int SCREEN_WIDTH = 164, SCREEN_HEIGHT = 60;
	public Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public TextPager dialog = new TextPager(font.getHeight(), 0);
	public int loop;
	public RecordStore rs;
	public static byte s_iFirst = 0;
	public int m_iAi = 0;
	public int y;
	public int t;
	private int wornOutfit = -1;
	private boolean eventSeen[] = new boolean[9];
	private boolean shoplist[] = new boolean[10];
	private final int playerprop[][];
	private int playerScore[];
	private int flag[];
	private byte aiO[];
	public static Image image[] = new Image[33];
	public static short[][] arr;
	private byte actionIndex;
	private byte selectedItem;
	private int panelHeight;
	private boolean gameFinished;
	private byte cursorOffset;
	private int endingState;
	private byte phase;
	private int endingStep;
	private int items[];
	private int goods[];
	private int itemCount;
	private int itemScroll;
	private int itemCursor;
	private int goodsCount;
	private int goodsScroll;
	private int goodsCursor;
	private boolean eventActive;
	private byte actor_b;
	private int actor_c;
	private boolean turnDone;
	private int actionTimer;
	private byte actor_a;
	private byte activityCounts[];
	public static byte menuChoice = 1;
	private int actionCount;
	private int lineHeight;
	public static boolean canAct = true;
	private boolean bonusGoal;
	private boolean extraGoal;
	private int eventId;
	private int ending;

	private void nextRound()
	{
		turnDone = false;
		canAct = true;
		actionTimer = 0;
		actionCount = 0;
		actionIndex = 0;
		// menuChoice is static, so this reset is shared by every instance.
		menuChoice = -1;
		setMode(0);
		for (int i = 0; i < 4; i++)
		{
			activityCounts[i] = 0;
		}
		// checkEvent picks this round's eventId before eventActive is cleared. At most one event
		// fires per round.
		checkEvent();
		eventActive = false;
		selectedItem = 0;
		for (int i = 0; i < 6; i++)
		{
			// -1 marks an empty wardrobe slot. drawWardrobe skips these slots.
			aiO[i] = -1;
		}
		m_iAi++;
		// four terms per year
		y = 1992 + (m_iAi + 2) / 4;
		// Rounds map to terms with an offset of two: m_iAi 1 gives year 1992, term 3, and m_iAi 2
		// gives 1993, term 0.
		t = (m_iAi + 2) % 4;
		// The game ends on round 45 (year 2003, term 3). Every later call comes back here and
		// recomputes the ending.
		if (m_iAi > 44)
		{
			phase = 7;
			// The ending sequence starts only once, so repeated calls past the last round do not
			// reset endingStep.
			if (endingState <= 0)
			{
				gameFinished = true;
				endingState = 1;
				endingStep = 1;
			}
			// choose the ending from the final scores
			if (playerScore[0] >= 320 && playerScore[1] >= 300 && playerScore[2] >= 300 && bonusGoal && extraGoal)
			{
				ending = 1;
			} else if (playerScore[0] >= 250 && playerScore[1] >= 250 && playerScore[2] >= 250 && bonusGoal)
			{
				ending = 2;
			} else if (playerScore[0] >= 200 && playerScore[1] >= 200 && playerScore[2] >= 280)
			{
				ending = 3;
			} else if (playerScore[0] >= 220 && playerScore[2] >= 200 && bonusGoal)
			{
				ending = 4;
			} else
			{
				ending = 5;
			}
			dialog.loadText("/word.txt", 4, String.valueOf(ending), font, 1, 130, 78);
		}
	}

	// each special event is triggered at most once
	private void checkEvent()
	{
		if (!eventSeen[0] && flag[12] >= 8 && flag[0] >= 8)
		{
			eventId = 0;
			eventSeen[0] = true;
			return;
		}
		if (!eventSeen[1] && flag[13] >= 8 && flag[1] >= 8)
		{
			eventId = 1;
			eventSeen[1] = true;
			return;
		}
		if (!eventSeen[2] && flag[14] >= 8 && flag[2] >= 8)
		{
			eventId = 2;
			eventSeen[2] = true;
			return;
		}
		if (!eventSeen[6] && flag[9] >= 8 && flag[0] >= 8)
		{
			eventId = 6;
			eventSeen[6] = true;
			return;
		}
		if (!eventSeen[7] && flag[1] >= 8 && flag[7] >= 8)
		{
			eventId = 7;
			eventSeen[7] = true;
			return;
		}
		if (!eventSeen[8] && m_iAi >= 12 && flag[11] >= 8)
		{
			eventId = 8;
			eventSeen[8] = true;
			return;
		}
		eventId = 9;
	}

	private void drawBackground(Graphics g)
	{
		// arr is a static shared buffer. Each loadFrames call replaces it, so frame indices always
		// refer to the set loaded most recently.
		arr = loadFrames(5);
		drawTiledPanel(g, 0, 29, panelHeight);
		for (int i = 0; i < 8; i++)
			drawFrame(image[8], arr, 0, i * arr[0][2], 27, g);
		arr = loadFrames(2);
		drawFrame(image[7], arr, 0, 0, 23, g);
		drawFrame(image[7], arr, 1, 114, 23, g);
		drawFrame(image[7], arr, 2, 0, 115, g);
		drawFrame(image[7], arr, 3, 114, 115, g);
		g.setColor(0xA18328);
		// Restores the full 176x208 clip before plain line drawing.
		g.setClip(0, 0, 176, 208);
		g.drawLine(arr[0][2] - 1, 23, 128 - arr[2][2], 23);
		g.drawLine(arr[0][2] - 1, 25, 128 - arr[2][2], 25);
		g.drawLine(arr[0][2] - 1, 128, 128 - arr[2][2], 128);
		g.drawLine(arr[0][2] - 1, 126, 128 - arr[2][2], 126);
		g.drawLine(0, 37, 0, 116);
		g.drawLine(2, 37, 2, 116);
		g.drawLine(125, 37, 125, 116);
		g.drawLine(127, 37, 127, 116);
		g.setColor(0xFFF79A);
		g.drawLine(arr[0][2] - 1, 24, 128 - arr[2][2], 24);
		g.drawLine(arr[0][2] - 1, 127, 128 - arr[2][2], 127);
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
		// actor_a selects the scene image. Scene 0 also overlays each bought item 0 to 4 at its
		// own position, using the item index as the frame.
		switch (actor_a)
		{
			case 0:
				g.drawImage(image[5], 3, 23, 20);
				for (int i = 0; i < 5; i++)
				{
					if (shoplist[i])
					{
						arr = loadFrames(12);
						switch (i)
						{
							case 0:
								drawFrame(image[26], arr, i, 42, 75, g);
								break;
							case 1:
								drawFrame(image[26], arr, i, 103, 44, g);
								break;
							case 2:
								drawFrame(image[26], arr, i, 100, 61, g);
								break;
							case 3:
								drawFrame(image[26], arr, i, 60, 85, g);
								break;
							case 4:
								drawFrame(image[26], arr, i, 25, 45, g);
								break;
						}
						
						g.setClip(0, 0, 176, 208);
					}
				}
				break;
			case 1:
				g.drawImage(image[17], 3, 23, 20);
				break;
			case 2:
				g.drawImage(image[22], 3, 23, 20);
				break;
			case 3:
				g.drawImage(image[25], 3, 23, 20);
				break;
			case 4:
				g.drawImage(image[30], 3, 23, 20);
				break;
			case 5:
				g.drawImage(image[31], 3, 23, 20);
				break;
		}
	}

	private void drawWardrobe(Graphics g)
	{
		g.setColor(0xFDE2E9);
		g.setClip(0, 0, 176, 208);
		g.fillRoundRect(0, 24, 98, 104, 14, 14);
		tileImage(image[16], 4, 27, 30, 99, g);
		arr = loadFrames(10);
		drawFrame(image[15], arr, 0, 3, 29, g);
		for (int i = 0; i < 3; i++)
		{
			g.setClip(0, 0, 176, 208);
			g.setColor(0x22B7BF);
			g.drawLine(17, 61 + i * 25, 94, 61 + i * 25);
			g.setColor(0xF9B5B5);
			g.fillRect(20, 50 + i * 25, 25, 20);
			g.fillRect(60, 50 + i * 25, 25, 20);
			drawFrame(image[15], arr, 1, 3, 50 + i * 25, g);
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
			drawFrame(image[15], arr, 2, 92, 35 + i * 25, g);
		}
		g.setColor(0x000000);
		g.setClip(0, 0, 176, 208);
		// The selection box uses the same two-column grid, indexed by actor_c.
		if (actor_b == 2)
			g.drawRect(19 + 40 * (actor_c % 2), 49 + 25 * (actor_c / 2),
					27, 22);
		for (int i = 0; i < 6; i++)
		{
			// Slots form a grid of two columns 40 px apart and rows 25 px apart. Slot 3 draws at
			// (65, 80). Values below 6 all use frame 0, and values with no case draw nothing.
			if (aiO[i] != -1)
			{
				arr = loadFrames(8);
				if (aiO[i] < 6)
				{
					drawFrame(image[13], arr, 0, 25 + 40 * (i % 2), 55 + 25
							* (i / 2), g);
				} else
				{
					switch (aiO[i])
					{
						case 6:
							drawFrame(image[13], arr, 6, 25 + 40 * (i % 2),
									55 + 25 * (i / 2), g);
							break;
						case 7:
							drawFrame(image[13], arr, 3, 25 + 40 * (i % 2),
									55 + 25 * (i / 2), g);
							break;
						case 8:
							drawFrame(image[13], arr, 0, 25 + 40 * (i % 2),
									55 + 25 * (i / 2), g);
							break;
						case 9:
							drawFrame(image[13], arr, 6, 25 + 40 * (i % 2),
									55 + 25 * (i / 2), g);
							break;
						case 10:
							drawFrame(image[13], arr, 4, 25 + 40 * (i % 2),
									55 + 25 * (i / 2), g);
							break;
						case 11:
							drawFrame(image[13], arr, 5, 25 + 40 * (i % 2),
									55 + 25 * (i / 2), g);
							break;
						case 12:
							drawFrame(image[13], arr, 6, 25 + 40 * (i % 2),
									55 + 25 * (i / 2), g);
							break;
						case 13:
							drawFrame(image[13], arr, 3, 25 + 40 * (i % 2),
									55 + 25 * (i / 2), g);
							break;
						case 14:
							drawFrame(image[13], arr, 5, 25 + 40 * (i % 2),
									55 + 25 * (i / 2), g);
							break;
						case 16:
							drawFrame(image[13], arr, 2, 25 + 40 * (i % 2),
									55 + 25 * (i / 2), g);
							break;
						case 17:
							drawFrame(image[13], arr, 1, 25 + 40 * (i % 2),
									55 + 25 * (i / 2), g);
							break;
					}
				}
			}
		}
	}
	
	private void drawItemDetail(Graphics g)
	{
		// Rows are drawn only when at least four goods exist. goods must hold goodsScroll + 3
		// entries.
		if (goodsCount >= 4)
		{
			for (int i = 0; i < 4; i++)
			{
				// Goods id 11 is the back entry. Its details text is "返回上级菜单".
				if (goods[goodsScroll + i] == 11)
				{
					arr = loadFrames(1);
					drawFrame(image[12], arr, 22, 15, 33 + 20 * i, g);
				} else
				{
					arr = loadFrames(1);
					drawFrame(image[12], arr, 61 + goods[goodsScroll + i], 15, 33
							+ 20 * i, g);
					
					g.setClip(0, 0, 176, 208);
					if (shoplist[goods[goodsScroll + i]])
					{
						// An outfit counts as worn when its goods id equals wornOutfit + 5. -1
						// means nothing is worn.
						if (goods[goodsScroll + i] == wornOutfit + 5
								&& wornOutfit != -1)
						{
							g.drawString("已穿着", 75, 33 + 20 * i, 20);
						} else
						{
							g.drawString("已购买", 75, 33 + 20 * i, 20);
						}
					} else
					{
						// Unbought goods show column 0 of their playerprop row.
						g.drawString(String.valueOf(playerprop[goods[goodsScroll
								+ i]][0]), 80, 31 + 20 * i, 20);
					}
				}
			}
		}
		g.setClip(0, 0, 176, 208);
		g.drawImage(image[9], cursorOffset + 8, 36 + 20 * goodsCursor, 20);
		g.setColor(0xA18328);
		if (goodsCount > 4)
		{
			g.drawRect(120, 30, 3, 80);
			// Thumb position and length scale with the list size. With 8 goods and scroll 4, the
			// thumb starts at y 71 and is 40 px long.
			g.fillRect(121, 30 + goodsScroll * 83 / goodsCount, 2, 320 / goodsCount);
		}
		if (goods[selectedItem] != 11)
		{
			g.drawString("该物品属性:", 65, 146, 20);
			g.drawString("才艺:" + playerprop[goods[selectedItem]][1] + " 气质:"
					+ playerprop[goods[selectedItem]][2], 65, 147 + lineHeight, 20);
			g.drawString("感受:" + playerprop[goods[selectedItem]][3], 65, 147
					+ lineHeight * 2, 20);
			
		} else
		{
			g.drawString("返回上级菜单", 65, 146, 20);
		}
	}
	
	private void drawMenuFrame(Graphics g)
	{
		
		arr = loadFrames(9);
		drawFrame(image[14], arr, 0, 0, 23, g);
		drawFrame(image[14], arr, 1, 61 - arr[1][2] / 2, 23, g);
		drawFrame(image[14], arr, 2, 128 - arr[2][2], 23, g);
		drawFrame(image[14], arr, 3, 0, 130 - arr[3][3], g);
		drawFrame(image[14], arr, 4, 61 - arr[1][2] / 2, 130
				- arr[3][3], g);
		drawFrame(image[14], arr, 5, 128 - arr[2][2], 130
				- arr[3][3], g);
		tileImage(image[2], 3, 23 + arr[0][3], 122, 89, g);
		tileImage(image[2], arr[0][2], 24, 28, arr[0][3], g);
		tileImage(image[2], 80, 24, 30, arr[0][3], g);
		g.setColor(0xA18328);
		g.setClip(0, 0, 176, 208);
		g.drawLine(arr[0][2], 23, 61 - arr[1][2] / 2, 23);
		g.drawLine(61 + arr[1][2] / 2, 23, 128 - arr[2][2], 23);
		g.drawLine(arr[0][2], 130 - arr[0][3], 61 - arr[1][2] / 2,
				130 - arr[0][3]);
		g.drawLine(arr[0][2], 130 - arr[0][3] - 2, 61 - arr[1][2] / 2,
				130 - arr[0][3] - 2);
		g.drawLine(61 + arr[1][2] / 2, 130 - arr[0][3], 128
				- arr[2][2], 130 - arr[0][3]);
		g.drawLine(61 + arr[1][2] / 2, 130 - arr[0][3] - 2,
				128 - arr[2][2], 130 - arr[0][3] - 2);
		g.drawLine(0, 23 + arr[0][3], 0, 130 - arr[0][3]);
		g.drawLine(2, 23 + arr[0][3], 2, 130 - arr[0][3]);
		g.drawLine(125, 23 + arr[0][3], 125,
				130 - arr[0][3]);
		g.drawLine(127, 23 + arr[0][3], 127,
				130 - arr[0][3]);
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
		if (actor_b == 2)
		{
			g.drawRect(20 + 70 * (actor_c % 2), 40 + 25 * (actor_c / 2), 15,
					15);
		}
	}
	
	private void drawItemList(Graphics g)
	{
		// Shows a four-row window from itemScroll. Item id 15 is the back entry, and ids below 7
		// get frame 38 drawn beside them.
		if (itemCount >= 4)
		{
			arr = loadFrames(1);
			for (int i = 0; i < 4; i++)
			{
				if (items[itemScroll + i] == 15)
				{
					drawFrame(image[12], arr, 22, 116, 40 + 20 * i, g);
				} else
				{
					if (items[itemScroll + i] < 7)
					{
						drawFrame(image[12], arr, 38, 139, 40 + 20 * i, g);
					}
					drawFrame(image[12], arr, 39 + items[itemScroll + i], 116,
							40 + 20 * i, g);
				}
			}
		} else
		{
			arr = loadFrames(1);
			for (int i = 0; i < itemCount; i++)
			{
				if (items[itemScroll + i] == 15)
				{
					drawFrame(image[12], arr, 22, 116, 40 + 20 * i, g);
				} else
				{
					drawFrame(image[12], arr, 39 + items[itemScroll + i], 116,
							40 + 20 * i, g);
				}
			}
		}
		g.setClip(0, 0, 176, 208);
		g.drawImage(image[9], cursorOffset + 176 - 73, 43 + 20 * itemCursor, 20);
		g.setColor(0xA18328);
		if (itemCount > 4)
		{
			g.drawRect(167, 35, 3, 80);
			// Same scroll-bar scaling as the goods list: 80 px track, thumb 320 / itemCount long.
			g.fillRect(168, 35 + itemScroll * 83 / itemCount, 2, 320 / itemCount);
		}
	}

	/**
	 * Reads the static arr, so the caller must load frame set 5 first. Row 1 gives the tile step
	 * and row 2 gives the bottom strip. A height under two rows is raised to two, and the extra
	 * row above the bottom is dropped (num = 1). Example: height 60 with 20 px rows gives count 3,
	 * so one top row, the row above the bottom, and the bottom strip.
	 */
	private static void drawTiledPanel(Graphics g, int x, int y, int height)
	{
		// Integer division; a height smaller than one row gives 0 here, which is then raised to 2.
		int count = height / arr[1][3];
		int num = 0;
		if (count < 2)
		{
			count = 2;
			num = 1;
		}
		for (int i2 = 0; i2 < count - 1; i2++)
			for (int i = 0; i < 7; i++)
			{
				drawFrame(image[8], arr, 1, x + i * arr[1][2], y + i2
						* arr[1][3], g);
				drawFrame(image[8], arr, 2, x + i * arr[2][2], y + height
						- arr[2][3], g);
				if (num == 0)
					drawFrame(image[8], arr, 1, x + i * arr[1][2], y + height
							- arr[2][3] - arr[1][3], g);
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
	
}
