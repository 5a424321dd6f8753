import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas drawn at a fixed 176x208 size. screenMode chooses which screen renderScreen
 * paints, and the static layout array is reloaded with loadFrames before each group of drawFrame
 * calls that reads it.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

	private byte screenMode;

	private int chanceBase;

	private int paddingY;

	public static byte finalStage = 0;

	public int year;

	private int activeItem = -1;

	private int backgroundId;

	public int level = 0;

	private byte animFrame;

	private byte loadResult;

	private boolean[] doneFlags = new boolean[9];

	public int currentPage;

	private byte affection;

	public static short[][] layout;

	private boolean cardAlive;

	public int dayOffset;

	private boolean[] unlockedFlags = new boolean[9];

	public static int panelHeight = 60;

	private SpriteAnimator animData2;

	public static Image[] images = new Image[33];

	public RecordStore recordStore;

	public static int layoutWidth = 164;

	private boolean choiceValid;

	public Random random;

	private int charWidth, lineSpacing;

	public Font font = Font.getFont(32, 0, 8);

	public static boolean canAct = true;

	private byte[] lastRolls;

	private byte scheduleState;

	private byte eventState;

	private byte energy;

	public TextPager dialog = new TextPager(this.font.getHeight(), 0);

	private int[] stats;

	private int dayCount;

	private boolean hasNextLine;

	private int chapter;

	private boolean canSucceed;

	private boolean canInput;

	private int eventCounter;

	private int messageTimer;

	private int resultTimer;

	private boolean actionDone;

	private int successRoll;

	private boolean animating;

	private int actionStep;

	private int delay;

	private boolean actionActive;

	private byte actionKind;

	private int actionIndex;

	private int actionListEnd;

	private int actionRank;

	private byte[] cardIds;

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
		// A level trigger starts chapter i's dialog only when level equals levelTriggers[i], slot
		// 0 has no card, and the chapter is not yet marked done.
		for (int i = 0; i < this.levelTriggers.length; i++) {
			if (this.level != this.levelTriggers[i] || this.cardIds[0] != -1 || this.doneFlags[i] != false)
				continue;
			this.chapter = i;
			this.dialog.load("/word.txt", 5, Integer.toString(this.chapter + 2), font, 1, 130, 78);
			this.actionKind = (byte) 3;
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

		this.eventKind = 0;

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
				// Card 17 clears cardAlive and queues actionKind 5 instead of showing a card
				// result.
				if (this.cardIds[this.actionStep] == 17) {
					this.cardAlive = false;
					this.actionKind = (byte) 5;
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
					if (this.messageTimer <= 50) {
						if ((this.cardIds[this.actionStep] != 16) && (this.cardIds[this.actionStep] != 17)) {
							if (this.canSucceed) {
								g.drawString(this.trainingNames[this.cardIds[this.actionStep]] + "中..", 60, 147,
									Graphics.TOP | Graphics.LEFT);
								g.drawString(this.eventDescriptions[this.cardIds[this.actionStep]], 60, 147 + this.lineSpacing,
									Graphics.TOP | Graphics.LEFT);
								g.drawString(this.eventNotes[this.cardIds[this.actionStep]], 60, 147 + 2 * this.lineSpacing,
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
						this.messageTimer++;
					} else {
						this.messageTimer = 0;
						this.actionDone = false;
					}
				}
			} else if (!canAct) {
				if (this.cardIds[this.actionStep] == 16) {
					// Result text stays up for 101 frames. After that the transition is started,
					// and the result is applied only once the counter reaches its peak (97 or
					// more).
					if (this.resultTimer <= 100) {
						g.drawString("休息完了", 60, 147, Graphics.TOP | Graphics.LEFT);
						g.drawString("恢复了体力", 60, 173, Graphics.TOP | Graphics.LEFT);
						this.resultTimer++;
					} else {
						if (this.backgroundId < 13) {
							this.backgroundId = 13;
						}
						if (this.backgroundId >= 97) {
							this.actionDone = true;
							this.resultTimer = 0;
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
								advanceRound();
							}
						}
					}
				}
				if ((this.cardIds[this.actionStep] < 15) && (this.cardIds[this.actionStep] != -1)) {
					if (this.canSucceed) {
						// Java's % keeps the sign of the dividend, so successRoll lies in -99..99.
						// With chanceBase 20 and stamina 50, any roll of 70 or less succeeds.
						if (this.successRoll <= this.chanceBase + this.stats[3]) {
							if (this.resultTimer <= 100) {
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
								this.resultTimer++;
							} else {
								if (this.backgroundId < 13) {
									this.backgroundId = 13;
								}
								if (this.backgroundId >= 97) {
									this.actionDone = true;
									this.resultTimer = 0;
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
										// round-ending branch leaves successRoll unchanged.
										this.successRoll = this.random.nextInt() % 100;
										this.actionStep++;
									} else {
										advanceRound();
									}
								}
							}
						} else if (this.resultTimer <= 100) {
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
							this.resultTimer++;
						} else {
							if (this.backgroundId < 13) {
								this.backgroundId = 13;
							}
							if (this.backgroundId >= 97) {
								this.actionDone = true;
								this.resultTimer = 0;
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
									this.successRoll = this.random.nextInt() % 100;
									this.actionStep++;
								} else {
									advanceRound();
								}
							}
						}
					} else if (this.actionStep < 5) {
						this.actionStep++;
					} else {
						advanceRound();
					}
				}
			}
			drawBackground(g);
			break;
		case 2:
			drawMenuFrame(g);

			g.setColor(0xFD306E);
			g.setClip(0, 0, 176, 208);

			this.actionIndex = 0;
			// Fills menuIds 0..9. After the loop actionGain is 11, so slot 10 gets id 11 as the
			// closing entry.
			for (int i = 0; i < 10; i++) {
				this.menuIds[this.actionIndex] = i;
				this.actionIndex++;
				this.actionGain = (this.actionIndex + 1);
			}
			this.menuIds[(this.actionGain - 1)] = 11;

			drawItemDetail(g);
			break;

		case 4:
			drawWardrobe(g);

			g.setColor(0xFD306E);
			g.setClip(0, 0, 176, 208);

			// The first three entries are always ids 0 to 2. Unlocked ids 3 to 5 are packed from
			// slot 3, and id 15 ends the list. For example, with two unlocked, slots 3 and 4 are
			// filled, actionListEnd is 6, and slot 5 holds 15.
			for (int i = 0; i < 3; i++) {
				this.actionIds[i] = i;
			}
			this.actionIndex = 0;

			for (int i = 0; i < 3; i++) {
				if (this.unlockedFlags[i]) {
					this.actionIds[(this.actionIndex + 3)] = (i + 3);
					this.actionIndex++;
				}
				this.actionListEnd = (this.actionIndex + 4);
			}

			this.actionIds[(this.actionListEnd - 1)] = 15;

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
			this.actionIndex = 0;

			for (int i = 0; i < 6; i++) {
				if (this.unlockedFlags[(i + 3)]) {
					this.actionIds[(this.actionIndex + 3)] = (i + 9);
					this.actionIndex++;
				}
				this.actionListEnd = (this.actionIndex + 4);
			}
			this.actionIds[(this.actionListEnd - 1)] = 15;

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
			if (this.scheduleState == 0) {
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

			if ((this.actionIds[this.affection] != 15) && (this.scheduleState != 1)) {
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

			if ((this.actionIds[this.affection] != 15) && (this.scheduleState != 1)) {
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
		// scheduleState is 1.
		if ((this.cardIds[5] != -1) && (this.scheduleState == 1)) {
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

	private byte[] actionData;
	private String[] actionNames;
	private byte[] actionFlags;
	private int[] actionIds;
	private int[] menuIds;
	private byte eventKind;
	private final byte[][][] mapLayers;
	private int[] attributes;
	private final byte[] levelTriggers;
	private int actionGain;
	private int choiceCount;
	private int bonusTotal;
}
