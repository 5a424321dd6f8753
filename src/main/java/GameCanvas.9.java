import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Full-screen canvas that holds the whole game state; state selects the screen: -1 title menu, 3
 * story text, 4 main menu, 5 a turn with events, 6 pause, 7 ending.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    public static int screenWidth = 164;
    public static int screenHeight = 60;
    public Font font = Font.getFont(32, 0, 8);
    public TextPager dialog = new TextPager(font.getHeight(), 0);
    public int currentPage;
    public RecordStore recordStore;
    private byte state = -2;
    // page of the current story text on which the choice is offered
    public static byte finalStage = 0;
    public int level = 0;
    public int frameCount;
    // name of the record store holding the save game
    public String advance = "mzd8";
    private int activeItem = -1;
    private int bonusIndex = 0;
    private int colIndex = 0;
    private boolean[] milestones = new boolean[9];
    private boolean[] eventsSeen = new boolean[15];
    private boolean[] storyDone = new boolean[9];
    private boolean[] itemsOwned = new boolean[10];
    // per item: price, then its effect on the three stats
    private final int[][] itemCosts;
    private final byte[][] bonusTable;
    private final byte[][] colBonuses;
    // stats[0..2] are the three stats, stats[3] health, stats[4] money
    private int[] stats;
    private int eventCount;
    // per event: first and last level and the location where it happens
    private final byte[][] regionBounds;
    // per story node and answer: the change of the three stats
    private final byte[][][] animData;
    // per event: the change of the three stats
    private final byte[][] choiceWeights;
    private byte[] cardIds;
    private int eventVariant;
    private int eventBranch;
    private byte location;
    private byte loadStatus;
    private byte saveStatus;
    private byte subScreen;
    private byte cursor;
    private int progressStep;
    private int fadeTimer;
    private byte nextState;
    public Random random;
    private int fadeType;
    private int storyNode;
    private int eventIndex;
    private int[] menuActions;
    private int[] shopItems;
    private int listOffset;
    private int listIndex;
    private int shopOffset;
    private int shopIndex;
    private byte minigameStep;
    private int resultTimer;
    private int stateTimer;
    private int roundCount;
    private int randomRoll;
    private boolean showChoice;
    // per stat: 0 unchanged, 1 decreased, 2 increased
    private byte[] statTrend;
    public boolean bonusApplied;
    public static boolean firstChoice = true;
    private boolean turnStarted;
    private byte turnStep;
    private boolean eventActive;
    private boolean stepShown;
    private boolean minigameFinished;
    private int messageTimer;
    private boolean freeTryUsed;
    private boolean firstBranchShown;
    private boolean secondBranchShown;
    private int recordId;
    private byte pausedState;
    private byte pausedCursor;
    private int pausedPage;
    private boolean pauseMenuShown;
    private boolean specialEndingSeen;
    private boolean goodEnding;
    private boolean running;
    private int menuPage;
    private boolean skipInput;
    private boolean milestoneActive;
    private int milestoneTimer;
    private int endingId;

    // handles the confirm key for the current state
    private void onConfirm() {
        switch (state) {
            case -1:
                switch (menuPage) {
                    case 0:
                        switch (cursor) {
                            case 0:
                                // A fade starts only if none is running, so a second confirm does
                                // not restart it, while nextState is set either way.
                                if (fadeTimer <= 0) {
                                    fadeTimer = 1;
                                    fadeType = 0;
                                }
                                nextState = 0;
                                return;
                            case 1:
                                try {
                                    // The store is opened without the create flag, so the title
                                    // menu never creates an empty save.
                                    recordStore = RecordStore.openRecordStore(advance, false);
                                    try {
                                        restoreState(recordStore.getRecord(recordId));
                                        if (fadeTimer <= 0) {
                                            fadeTimer = 1;
                                            fadeType = 0;
                                        }
                                        nextState = 4;
                                        cursor = 0;
                                        return;
                                    } catch (Exception e) {
                                        return;
                                    }
                                } catch (RecordStoreNotFoundException e) {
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
                        // Page 1 opens pages 3 to 5 and page 2 opens pages 6 to 8, one per cursor
                        // position; each starts at text page 1.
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
                        // Text pages count from 1; past the last page the text starts over at page
                        // 1.
                        if (!dialog.isBeyondLastPage(this.currentPage + 1)) {
                            this.currentPage++;
                            return;
                        }
                        this.currentPage = 1;
                        return;
                }
            case 0:
                // Pages advance while another exists; only the confirm on the last page leaves the
                // state.
                if (!dialog.isBeyondLastPage(this.currentPage + 1)) {
                    this.currentPage++;
                    return;
                }
                if (fadeTimer <= 0) {
                    fadeTimer = 1;
                    fadeType = 0;
                }
                nextState = 2;
                return;
            case 1:
                if (!dialog.isBeyondLastPage(this.currentPage + 1)) {
                    this.currentPage++;
                    return;
                }
                if (fadeTimer <= 0) {
                    fadeTimer = 1;
                    fadeType = 2;
                }
                nextState = 4;
                return;
            case 2:
                // bonusApplied keeps repeated confirms from adding the bonus twice; each stat gets
                // its bonusTable entry plus its colBonuses entry, so 3 and 2 add 5.
                if (!bonusApplied) {
                    for (int i = 0; i < 3; i++) {
                        stats[i] = stats[i] + bonusTable[bonusIndex][i] + colBonuses[colIndex][i];
                    }
                    bonusApplied = true;
                }
                if (fadeTimer <= 0) {
                    fadeTimer = 1;
                    fadeType = 1;
                }
                nextState = 1;
                return;
            case 3:
                // Confirms are ignored until stateTimer reaches 30.
                if (stateTimer >= 30) {
                    if (!dialog.isBeyondLastPage(this.currentPage + 1)) {
                        this.currentPage++;
                    } else if (storyNode <= 10) {
                        // Node 7 offers no answer of its own here: stats[0] of at least 150 picks
                        // node 89, otherwise 90, and the text key is again the node plus 2.
                        if (storyNode == 7) {
                            if (stats[0] >= 150) {
                                storyNode = 89;
                                dialog.loadText("/word.txt", 5, Integer.toString(storyNode + 2), font, 1, 130, 78);
                                this.currentPage = 1;
                                showChoice = false;
                            } else {
                                storyNode = 90;
                                dialog.loadText("/word.txt", 5, Integer.toString(storyNode + 2), font, 1, 130, 78);
                                this.currentPage = 1;
                                showChoice = false;
                            }
                        } else if (storyNode == 8) {
                            // Node 8 picks its outcome from eventCount, which only events 3, 5, 7,
                            // 9, 10 and 12 raise; three or more lead to node 99 and set
                            // goodEnding.
                            if (eventCount >= 3) {
                                goodEnding = true;
                                storyNode = 99;
                                dialog.loadText("/word.txt", 5, Integer.toString(storyNode + 2), font, 1, 130, 78);
                                this.currentPage = 1;
                                showChoice = false;
                            } else {
                                storyNode = 100;
                                dialog.loadText("/word.txt", 5, Integer.toString(storyNode + 2), font, 1, 130, 78);
                                this.currentPage = 1;
                                showChoice = false;
                            }
                        } else {
                            storyDone[storyNode] = true;
                            if (fadeTimer <= 0) {
                                fadeTimer = 1;
                                fadeType = 2;
                            }
                            nextState = 4;
                            stateTimer = 0;
                        }
                    } else {
                        // Maps a child node back to its base node: (49 + 1) / 10 - 2 and (50 + 1)
                        // / 10 - 2 both give 3, and 89, 90, 91 and 92 all give 7, so storyDone
                        // needs an entry for every base node that can be reached.
                        storyDone[(storyNode + 1) / 10 - 2] = true;
                        // Node 89 stays open after its last page because its choice at finalStage
                        // still leads to node 91 or 92.
                        if (storyNode != 89) {
                            if (fadeTimer <= 0) {
                                fadeTimer = 1;
                                fadeType = 2;
                            }
                            nextState = 4;
                            stateTimer = 0;
                        }
                    }
                    // finalStage is 0 when the text has no choice; otherwise the choice is shown
                    // on the page before it and taken when paging reaches it.
                    if (finalStage != 0) {
                        if (this.currentPage == finalStage - 1) {
                            showChoice = true;
                        } else {
                            showChoice = false;
                        }
                        if (this.currentPage == finalStage) {
                            // Node 89 uses the answer row animData[7] of its base node and sets
                            // text keys 93 and 94 directly.
                            if (storyNode == 89) {
                                specialEndingSeen = true;
                                if (firstChoice) {
                                    storyNode = 91;
                                    for (int i = 0; i < 3; i++) {
                                        stats[i] += animData[7][0][i];
                                        if (animData[7][0][i] > 0) {
                                            statTrend[i] = 2;
                                        } else if (animData[7][0][i] < 0) {
                                            statTrend[i] = 1;
                                        } else {
                                            statTrend[i] = 0;
                                        }
                                    }
                                    dialog.loadText("/word.txt", 5, Integer.toString(93), font, 1, 130, 78);
                                    this.currentPage = 1;
                                    return;
                                }
                                storyNode = 92;
                                for (int i = 0; i < 3; i++) {
                                    stats[i] += animData[7][1][i];
                                    if (animData[7][1][i] > 0) {
                                        statTrend[i] = 2;
                                    } else if (animData[7][1][i] < 0) {
                                        statTrend[i] = 1;
                                    } else {
                                        statTrend[i] = 0;
                                    }
                                }
                                dialog.loadText("/word.txt", 5, Integer.toString(94), font, 1, 130, 78);
                                this.currentPage = 1;
                                return;
                            }
                            // Nodes 69 and 70 are the children of node 5 and get a second, fixed
                            // choice further down instead of an animData row.
                            if (storyNode != 69 && storyNode != 70) {
                                if (firstChoice) {
                                    // Only nodes up to 8 have an animData row and children; for a
                                    // higher node the choice page ends the step without a change.
                                    if (storyNode + 2 <= 10) {
                                        for (int i = 0; i < 3; i++) {
                                            stats[i] += animData[storyNode][0][i];
                                            if (animData[storyNode][0][i] > 0) {
                                                statTrend[i] = 2;
                                            } else if (animData[storyNode][0][i] < 0) {
                                                statTrend[i] = 1;
                                            } else {
                                                statTrend[i] = 0;
                                            }
                                        }
                                        // The first answer moves to child node (storyNode + 2) *
                                        // 10 - 1 and the second to (storyNode + 2) * 10, so node 3
                                        // leads to 49 or 50, whose text keys are 51 and 52.
                                        storyNode = (storyNode + 2) * 10 - 1;
                                        dialog.loadText("/word.txt", 5, Integer.toString(storyNode + 2), font, 1, 130, 78);
                                        this.currentPage = 1;
                                        showChoice = false;
                                        return;
                                    }
                                    break;
                                }
                                if (storyNode + 2 <= 10) {
                                    for (int i = 0; i < 3; i++) {
                                        stats[i] += animData[storyNode][1][i];
                                        if (animData[storyNode][1][i] > 0) {
                                            statTrend[i] = 2;
                                        } else if (animData[storyNode][1][i] < 0) {
                                            statTrend[i] = 1;
                                        } else {
                                            statTrend[i] = 0;
                                        }
                                    }
                                    storyNode = (storyNode + 2) * 10;
                                    dialog.loadText("/word.txt", 5, Integer.toString(storyNode + 2), font, 1, 130, 78);
                                    this.currentPage = 1;
                                    showChoice = false;
                                    return;
                                }
                                break;
                            }
                            if (firstChoice) {
                                storyNode = 71;
                                stats[2] -= 5;
                                showChoice = false;
                                dialog.loadText("/word.txt", 5, Integer.toString(73), font, 1, 130, 78);
                                this.currentPage = 1;
                                return;
                            }
                            storyNode = 72;
                            stats[1] += 5;
                            stats[2] += 5;
                            showChoice = false;
                            dialog.loadText("/word.txt", 5, Integer.toString(74), font, 1, 130, 78);
                            this.currentPage = 1;
                            return;
                        }
                    }
                }
                break;
            case 4:
                switch (subScreen) {
                    case 0:
                        switch (cursor) {
                            case 0:
                                subScreen = 1;
                                cursor = 0;
                                break;
                            case 1:
                                subScreen = 2;
                                cursor = 0;
                                shopIndex = 0;
                                shopOffset = 0;
                                break;
                            case 2:
                                subScreen = 3;
                                cursor = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    case 1:
                        switch (cursor) {
                            case 0:
                                subScreen = 4;
                                cursor = 0;
                                break;
                            case 1:
                                subScreen = 5;
                                cursor = 0;
                                break;
                            case 2:
                                subScreen = 6;
                                cursor = 0;
                                break;
                            case 3:
                                // Leaving this screen through entry 3 needs cardIds[0] to be -1.
                                if (cardIds[0] == -1) {
                                    subScreen = 0;
                                    cursor = 0;
                                    listIndex = 0;
                                    listOffset = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    case 2:
                        // Item number 11 is the entry that leaves the shop.
                        if (shopItems[cursor] == 11) {
                            subScreen = 0;
                            cursor = 0;
                            return;
                        }
                        // An item is bought only once and only with enough money, which is taken
                        // from stats[4].
                        if (stats[4] >= itemCosts[shopItems[cursor]][0] && !itemsOwned[shopItems[cursor]]) {
                            itemsOwned[shopItems[cursor]] = true;
                            stats[4] -= itemCosts[shopItems[cursor]][0];
                            if (shopItems[cursor] <= 5) {
                                for (int i = 0; i < 3; i++) {
                                    stats[i] += itemCosts[cursor][i + 1];
                                    if (itemCosts[cursor][i + 1] > 0) {
                                        statTrend[i] = 2;
                                    } else if (itemCosts[cursor][i + 1] < 0) {
                                        statTrend[i] = 1;
                                    } else {
                                        statTrend[i] = 0;
                                    }
                                }
                            }
                        }
                        // Items above 4 can be equipped, whether bought just now or earlier;
                        // activeItem holds the item number minus 5, so item 7 stores 2.
                        if (itemsOwned[shopItems[cursor]] && shopItems[cursor] > 4) {
                            // swap the effect of the previously equipped item for the new one
                            if (activeItem != -1) {
                                for (int i = 0; i < 3; i++) {
                                    stats[i] -= itemCosts[activeItem][i + 1];
                                }
                            }
                            for (int i = 0; i < 3; i++) {
                                activeItem = shopItems[cursor] - 5;
                                stats[i] += itemCosts[activeItem][i + 1];
                                if (itemCosts[activeItem][i + 1] > 0) {
                                    statTrend[i] = 2;
                                } else if (itemCosts[activeItem][i + 1] < 0) {
                                    statTrend[i] = 1;
                                } else {
                                    statTrend[i] = 0;
                                }
                            }
                            return;
                        }
                        return;
                    case 3:
                        switch (cursor) {
                            case 0:
                                if (messageTimer == 0) {
                                    // Saving waits until loadStatus is 0, and loading until
                                    // saveStatus is 0; 3 is set before the attempt, then 1 on
                                    // success, 2 on failure, and 4 when the store is missing on
                                    // load.
                                    if (loadStatus == 0) {
                                        saveStatus = 3;
                                        messageTimer = 1;
                                        try {
                                            recordStore = RecordStore.openRecordStore(advance, false);
                                            try {
                                                // saveState() is called twice, once for the data and
                                                // once for its length, so it must return the same
                                                // length on both calls.
                                                recordStore.setRecord(recordId, saveState(), 0, saveState().length);
                                                saveStatus = 1;
                                                messageTimer = 1;
                                            } catch (Exception e) {
                                                saveStatus = 2;
                                                messageTimer = 1;
                                            }
                                        } catch (RecordStoreNotFoundException e) {
                                            try {
                                                recordStore = RecordStore.openRecordStore(advance, true);
                                                recordId = recordStore.addRecord(saveState(), 0, saveState().length);
                                                saveStatus = 1;
                                                messageTimer = 1;
                                            } catch (Exception e1) {
                                                saveStatus = 2;
                                                messageTimer = 1;
                                            }
                                        } catch (Exception e) {}
                                        // The store is closed after every attempt, so each save or
                                        // load opens it again by name.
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
                                // A confirm while a message is still counting moves messageTimer
                                // straight to 101.
                                messageTimer = 101;
                                break;
                            case 1:
                                if (messageTimer == 0) {
                                    if (saveStatus == 0) {
                                        loadStatus = 3;
                                        messageTimer = 1;
                                        try {
                                            recordStore = RecordStore.openRecordStore(advance, false);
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
                                exitGame();
                                break;
                            case 3:
                                subScreen = 0;
                                cursor = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    case 4:
                        // Entries of subScreens 4 and 5 map to action numbers through menuActions,
                        // while subScreen 6 calls actions 17 and 16 directly.
                        performAction(menuActions[cursor]);
                        return;
                    case 5:
                        performAction(menuActions[cursor]);
                        return;
                    case 6:
                        switch (cursor) {
                            case 0:
                                performAction(17);
                                break;
                            case 1:
                                performAction(16);
                                break;
                            case 2:
                                subScreen = 1;
                                cursor = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    case 8:
                        // A confirm while stateTimer is between 10 and 300 with no result yet
                        // jumps stateTimer to 301, and one while resultTimer is between 11 and 49
                        // jumps it to 51.
                        if (stateTimer <= 300 && resultTimer == 0 && stateTimer >= 10) {
                            stateTimer = 301;
                        }
                        if (resultTimer < 50 && resultTimer > 10) {
                            resultTimer = 51;
                        }
                        // advanceDay() runs on each confirm until minigameFinished is set.
                        if (!minigameFinished) {
                            advanceDay();
                            return;
                        }
                        return;
                    case 10:
                        // The first try is free; after that, with less than 500 money subScreen 8
                        // still starts but with a message, while with 500 or more the money is
                        // spent to set health back to 100 instead.
                        if (!freeTryUsed) {
                            for (int i = 0; i < 6; i++) {
                                cardIds[i] = 16;
                            }
                            subScreen = 8;
                            minigameStep = 0;
                            cursor = 0;
                            listIndex = 0;
                            listOffset = 0;
                            if (progressStep < 13) {
                                progressStep = 13;
                            }
                            freeTryUsed = true;
                        } else if (stats[4] < 500) {
                            messageTimer = 1;
                            for (int i = 0; i < 6; i++) {
                                cardIds[i] = 16;
                            }
                            subScreen = 8;
                            minigameStep = 0;
                            cursor = 0;
                            listIndex = 0;
                            listOffset = 0;
                            if (progressStep < 13) {
                                progressStep = 13;
                            }
                            freeTryUsed = true;
                        } else {
                            stats[4] -= 500;
                            subScreen = 0;
                            cursor = 0;
                            stats[3] = 100;
                        }
                        // nextInt() can be negative, so randomRoll lies between -99 and 99.
                        randomRoll = random.nextInt() % 100;
                        return;
                    default:
                        return;
                }
            case 5:
                // No event is looked for while a milestone message is on screen.
                if (!milestoneActive) {
                    for (int i = 0; i < 15; i++) {
                        // An event qualifies when level lies between its first and last level and
                        // location matches its own.
                        if (level <= regionBounds[i][1] && level >= regionBounds[i][0] && location == regionBounds[i][2]) {
                            if (!eventsSeen[i]) {
                                // Events 1, 3, 6, 8 and 12 have extra conditions or their own text
                                // below; every other event loads text key i + 1 from section 3.
                                if (i != 1 && i != 6 && i != 8 && i != 12 && i != 3) {
                                    dialog.loadText("/word.txt", 3, Integer.toString(i + 1), font, 2, 130, 78);
                                    eventActive = true;
                                    eventIndex = i;
                                    break;
                                }
                                switch (i) {
                                    case 1:
                                        if (stats[0] >= 95) {
                                            dialog.loadText("/word.txt", 3, Integer.toString(i + 1), font, 2, 130, 78);
                                            eventActive = true;
                                            eventIndex = i;
                                        }
                                        break;
                                    case 3:
                                        if (eventBranch == 0) {
                                            dialog.loadText("/word.txt", 3, Integer.toString(4), font, 2, 130, 78);
                                        } else if (eventBranch == 1) {
                                            dialog.loadText("/word.txt", 3, Integer.toString(41), font, 2, 130, 78);
                                            if (!firstBranchShown) {
                                                this.currentPage = 0;
                                                firstBranchShown = true;
                                            }
                                        }
                                        eventActive = true;
                                        eventIndex = 3;
                                        break;
                                    case 6:
                                        if (stats[2] >= 150) {
                                            dialog.loadText("/word.txt", 3, Integer.toString(i + 1), font, 2, 130, 78);
                                            eventActive = true;
                                            eventIndex = i;
                                        }
                                        break;
                                    case 8:
                                        if (stats[2] >= 200) {
                                            dialog.loadText("/word.txt", 3, Integer.toString(i + 1), font, 2, 130, 78);
                                            eventActive = true;
                                            eventIndex = i;
                                        }
                                        break;
                                    case 12:
                                        if (stats[1] >= 170) {
                                            // Event 12 shows key 131 for eventVariant 1 and key
                                            // 132 otherwise; the page is set to 1 only the first
                                            // time 132 is shown.
                                            if (eventVariant == 1) {
                                                dialog.loadText("/word.txt", 3, Integer.toString(131), font, 2, 130, 78);
                                            } else {
                                                dialog.loadText("/word.txt", 3, Integer.toString(132), font, 2, 130, 78);
                                                if (!secondBranchShown) {
                                                    this.currentPage = 1;
                                                    secondBranchShown = true;
                                                }
                                            }
                                            eventActive = true;
                                            eventIndex = i;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // The search stops at the first unseen matching event even when
                                // its extra condition fails, so no later event is tried in the
                                // same turn.
                                break;
                            }
                            eventActive = false;
                        } else {
                            eventActive = false;
                        }
                    }
                }
                // Milestones 3, 4 and 5 each fire once, at locations 1, 2 and 5, when their stat
                // reaches its threshold, and only when no event is active.
                if (!eventActive && (!milestones[3] || !milestones[4] || !milestones[5])) {
                    switch (location) {
                        case 1:
                            if (!milestones[3] && stats[1] >= 60) {
                                dialog.loadText("/word.txt", 2, Integer.toString(1), font, 2, 130, 78);
                                milestones[3] = true;
                                eventActive = true;
                                milestoneTimer = 9;
                                milestoneActive = true;
                            }
                            break;
                        case 2:
                            if (!milestones[4] && stats[2] >= 120) {
                                dialog.loadText("/word.txt", 2, Integer.toString(2), font, 2, 130, 78);
                                milestones[4] = true;
                                eventActive = true;
                                milestoneTimer = 9;
                                milestoneActive = true;
                            }
                            break;
                        case 5:
                            if (!milestones[5] && stats[0] >= 90) {
                                dialog.loadText("/word.txt", 2, Integer.toString(3), font, 2, 130, 78);
                                milestones[5] = true;
                                eventActive = true;
                                milestoneTimer = 9;
                                milestoneActive = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
                // The first confirm of a turn only starts it and moves to step 1.
                if (!turnStarted) {
                    turnStarted = true;
                    turnStep++;
                    stepShown = true;
                    return;
                }
                if (turnStep <= 2) {
                    if (!stepShown) {
                        turnStep++;
                        stepShown = true;
                        return;
                    }
                    if (!eventActive) {
                        stepShown = false;
                        // After step 2 turnStep jumps to 4, past the step loop, so the next
                        // confirm ends the turn.
                        if (turnStep == 2) {
                            turnStep = 4;
                            return;
                        }
                        break;
                    }
                    if (!milestoneActive) {
                        if (!dialog.isBeyondLastPage(this.currentPage + 1)) {
                            this.currentPage++;
                            return;
                        }
                        stepShown = false;
                        // An event counts as seen, and its effects apply, only on the confirm
                        // after its last page.
                        eventsSeen[eventIndex] = true;
                        eventActive = false;
                        this.currentPage = 1;
                        // Events 3, 6 and 12 skip choiceWeights and use the fixed effects below.
                        if (eventIndex != 3 && eventIndex != 6 && eventIndex != 12) {
                            for (int i = 0; i < 3; i++) {
                                stats[i] += choiceWeights[eventIndex][i];
                                if (choiceWeights[eventIndex][i] > 0) {
                                    statTrend[i] = 2;
                                } else if (choiceWeights[eventIndex][i] < 0) {
                                    statTrend[i] = 1;
                                } else {
                                    statTrend[i] = 0;
                                }
                            }
                        }
                        if (eventIndex == 3 && eventBranch == 1) {
                            stats[2] += 5;
                            statTrend[2] = 2;
                        }
                        if (eventIndex == 6) {
                            // Event 6 always pays 1000 money; eventVariant only adds the stat
                            // change.
                            stats[4] += 1000;
                            if (eventVariant == 1) {
                                stats[1] -= 5;
                                stats[2] -= 5;
                                statTrend[1] = 1;
                                statTrend[2] = 1;
                            } else if (eventVariant == 2) {
                                stats[0] += 5;
                                statTrend[0] = 2;
                            }
                        }
                        if (eventIndex == 12) {
                            if (eventVariant == 1) {
                                stats[4] -= 2000;
                            } else if (eventVariant == 2) {
                                stats[0] += 20;
                                stats[1] += 20;
                                stats[2] += 10;
                                statTrend[0] = 2;
                                statTrend[1] = 2;
                                statTrend[2] = 2;
                            }
                        }
                        if (eventIndex == 3 || eventIndex == 5 || eventIndex == 7 || eventIndex == 9 || eventIndex == 10 || eventIndex == 12) {
                            eventCount++;
                        }
                        if (turnStep == 2) {
                            turnStep = 4;
                            return;
                        }
                        break;
                    }
                    if (!dialog.isBeyondLastPage(this.currentPage + 1)) {
                        this.currentPage++;
                        return;
                    }
                    stepShown = false;
                    eventActive = false;
                    this.currentPage = 1;
                    milestoneActive = false;
                    if (turnStep == 2) {
                        turnStep = 4;
                        return;
                    }
                    break;
                }
                nextState = 4;
                // nextState is set on every confirm, but the round is counted and turnStarted
                // cleared only when a fade starts, so repeated confirms during a fade count once.
                if (fadeTimer <= 0) {
                    fadeTimer = 1;
                    fadeType = 1;
                    turnStarted = false;
                    // Rounds are counted up to 5; each turn that ends after that calls
                    // advanceDay() instead.
                    if (roundCount < 5) {
                        roundCount++;
                        return;
                    }
                    advanceDay();
                    return;
                }
                break;
            case 6:
                // skipInput swallows one confirm before the pause screen reacts.
                if (skipInput) {
                    skipInput = false;
                    return;
                }
                if (pauseMenuShown) {
                    switch (cursor) {
                        case 0:
                            if (fadeTimer <= 0) {
                                fadeTimer = 1;
                                fadeType = 0;
                            }
                            // Resuming restores the state, cursor and text page saved in
                            // pausedState, pausedCursor and pausedPage.
                            nextState = pausedState;
                            cursor = pausedCursor;
                            this.currentPage = pausedPage;
                            return;
                        case 1:
                            pauseMenuShown = false;
                            cursor = 1;
                            return;
                        case 2:
                            exitGame();
                            break;
                        default:
                            break;
                    }
                    return;
                }
                switch (cursor) {
                    case 1:
                        pauseMenuShown = false;
                        break;
                    case 2:
                        pauseMenuShown = true;
                        cursor = 0;
                        break;
                    default:
                        break;
                }
                return;
            case 7:
                switch (subScreen) {
                    case 0:
                        if (!dialog.isBeyondLastPage(this.currentPage + 1)) {
                            this.currentPage++;
                            break;
                        }
                        subScreen = 1;
                        this.currentPage = 1;
                        // The ending shows key endingId * 10 + 1 in a larger layout, then endingId
                        // * 10 + 2; ending 3 uses keys 31 and 32.
                        dialog.loadText("/word.txt", 4, String.valueOf(endingId * 10 + 1), font, 4, 176, 128);
                        break;
                    case 1:
                        // Confirms are ignored until dialog.isDone() reports the text finished.
                        if (dialog.isDone()) {
                            dialog.loadText("/word.txt", 4, String.valueOf(endingId * 10 + 2), font, 1, 130, 78);
                            subScreen = 2;
                            this.currentPage = 1;
                        }
                        break;
                    case 2:
                        if (!dialog.isBeyondLastPage(this.currentPage + 1)) {
                            this.currentPage++;
                            break;
                        }
                        subScreen = 3;
                        break;
                    case 3:
                        exitGame();
                        break;
                    default:
                        break;
                }
                return;
            default:
                break;
        }
    }
}
