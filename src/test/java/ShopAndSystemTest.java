/*
 * Drives a running game, started at a season, by key presses and checks its fields: the shop's
 * buying and wearing of items against the five stats, and the system menu's save, load and exit.
 * Each test makes its own Phone, and the @After method stops it. setStats and stats write and
 * snapshot the stats array. scramble overwrites what was saved, so assertRestored can only pass if
 * a load brought it back. Save and load status messages must clear, which waitStatusGone waits
 * for, before the next key can move the cursor.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class ShopAndSystemTest {

    private Phone phone;

    @After
    public void stop() {
        if (phone != null) {
            phone.stop();
        }
    }

    /**
     * Writes value i to stats index i, so five values set every entry and fewer values leave the
     * later entries as they were.
     */
    private void setStats(int... values) {
        for (int i = 0; i < values.length; i++) {
            phone.set("stats", i, values[i]);
        }
    }

    private int[] stats() {
        // Cloned so that a snapshot such as before in the load test keeps its values when the game
        // later writes to the stats array.
        return ((int[]) phone.get("stats")).clone();
    }

    /** From the main menu, entry 1 is the shop and entry 2 the system menu. */
    private void open(int entry) {
        phone.press(Phone.DOWN, entry);
        phone.press(Phone.FIRE);
    }

    private void waitStatusGone() {
        // Save and load hold the cursor while their status shows, so the timer and both statuses
        // must be back at 0 before the next key.
        phone.waitFor(() -> phone.num("messageTimer") == 0 && phone.num("loadStatus") == 0 && phone.num("saveStatus") == 0, 10000);
    }

    @Test
    public void buyingTakesTheMoneyOnceAndWearingSwapsTheOutfitEffects() throws Exception {
        phone = Phone.atSeason();
        // Stat 4 is the money: 2000 pays for item 6 (300) and then item 7 (500).
        setStats(40, 30, 60, 100, 2000);
        open(1);
        assertEquals(2, phone.num("screenMode"));
        phone.press(Phone.DOWN, 6);
        phone.press(Phone.FIRE);
        assertTrue(phone.flag("ownedItems", 6));
        // A worn outfit shows as its item number minus 5, so item 6 gives 1 and item 7 gives 2.
        assertEquals(1, phone.num("activeItem"));
        // Buying 6 adds 15 to stat 2 (60 to 75) and takes 300 from stat 4 (2000 to 1700).
        assertArrayEquals(new int[] {40, 30, 75, 100, 1700}, stats());
        phone.press(Phone.FIRE);
        assertArrayEquals("a second confirm neither pays nor adds again", new int[] {40, 30, 75, 100, 1700}, stats());
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals(2, phone.num("activeItem"));
        // Taking 6 off returns stat 2 to 60, then 7 adds 5, 15 and 5 to stats 0 to 2 and costs
        // 500, which gives {45, 45, 65, 100, 1200}.
        assertArrayEquals("outfit 6 off, outfit 7 on", new int[] {45, 45, 65, 100, 1200}, stats());
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        assertEquals(1, phone.num("activeItem"));
        // Item 7's gains come off (45, 45, 65 back to 40, 30, 60) and item 6's +15 goes back on,
        // with no second charge for an owned item.
        assertArrayEquals("wearing 6 again costs nothing", new int[] {40, 30, 75, 100, 1200}, stats());
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, phone.num("screenMode"));
    }

    @Test
    public void goodsUpToFourStayOutfitsFromFiveComeOffAndShortMoneyBuysNothing() throws Exception {
        phone = Phone.atSeason();
        // 1200 pays exactly for goods 4 (700), outfit 5 (200) and outfit 6 (300), leaving 0 for
        // item 9.
        setStats(40, 30, 60, 100, 1200);
        open(1);
        phone.press(Phone.DOWN, 4);
        phone.press(Phone.FIRE);
        assertEquals("goods 4 is not worn", -1, phone.num("activeItem"));
        // Goods 4 adds 20, 30 and 20 to stats 0 to 2 and costs 700, and activeItem stays -1
        // because only outfits are worn.
        assertArrayEquals(new int[] {60, 60, 80, 100, 500}, stats());
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals(0, phone.num("activeItem"));
        assertArrayEquals("outfit 5 adds its effects once", new int[] {75, 65, 80, 100, 300}, stats());
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals(1, phone.num("activeItem"));
        // Swapping 5 for 6 removes 5's +15 and +5 from stats 0 and 1 but keeps the goods' gains,
        // then adds 15 to stat 2 and spends the last 300.
        assertArrayEquals("goods 4 stays, outfit 5 comes off whole", new int[] {60, 60, 95, 100, 0}, stats());
        phone.press(Phone.DOWN, 3);
        phone.press(Phone.FIRE);
        // A buy that the money can't cover leaves ownership, the worn item and every stat as they
        // were.
        assertFalse("1200 is not covered by 0", phone.flag("ownedItems", 9));
        assertEquals(1, phone.num("activeItem"));
        assertArrayEquals(new int[] {60, 60, 95, 100, 0}, stats());
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals("the back entry", 0, phone.num("screenMode"));
    }

    @Test
    public void saveThenLoadAndTheTitlesContinueBringBackTheGame() throws Exception {
        phone = Phone.atSeason();
        // Each stat gets a distinct value, so a load that swapped or dropped an entry fails
        // assertRestored.
        int[] saved = {11, 22, 33, 44, 555};
        setStats(saved);
        phone.set("level", 2);
        phone.set("eventPoints", 3);
        phone.set("activeItem", 2);
        phone.set("ownedItems", 7, true);
        phone.set("ownedItems", 2, true);
        phone.set("unlockedFlags", 4, true);
        phone.set("eventSeen", 5, true);
        phone.set("doneFlags", 1, true);
        // System menu entries by cursor: 0 save, 1 load, 2 exit to the title.
        open(2);
        assertEquals(3, phone.num("screenMode"));
        phone.press(Phone.FIRE);
        assertEquals("存档成功", 1, phone.num("saveStatus"));
        assertTrue(phone.num("messageTimer") > 0);
        waitStatusGone();
        scramble();
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals("读取成功", 1, phone.num("loadStatus"));
        phone.press(Phone.DOWN);
        // The load status is still showing, so DOWN is ignored and the cursor stays on load.
        assertEquals("the cursor stays while the status shows", 1, phone.num("cursor"));
        assertRestored(saved);
        waitStatusGone();
        scramble();
        // With the status gone, one DOWN from load reaches exit, which returns to the title menu,
        // state -1.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals(-1, phone.num("state"));
        // RIGHT moves the title cursor to continue, and the wait covers the screen wipe until
        // state 4 with wipeSize at or below 0.
        phone.press(Phone.RIGHT);
        phone.press(Phone.FIRE);
        phone.waitFor(() -> phone.num("state") == 4 && phone.num("wipeSize") <= 0, 5000);
        assertRestored(saved);
    }

    /**
     * Changes every field the save test stored, and also gives item 0, which was not saved, so the
     * checks in assertRestored can only pass after a load.
     */
    private void scramble() {
        setStats(50, 51, 52, 53, 54);
        phone.set("level", 7);
        phone.set("eventPoints", 0);
        phone.set("activeItem", -1);
        phone.set("ownedItems", 7, false);
        phone.set("ownedItems", 2, false);
        phone.set("ownedItems", 0, true);
        phone.set("unlockedFlags", 4, false);
        phone.set("eventSeen", 5, false);
        phone.set("doneFlags", 1, false);
    }

    private void assertRestored(int[] saved) {
        assertArrayEquals(saved, stats());
        assertEquals(2, phone.num("level"));
        assertEquals("the chapter follows the loaded level, not the one before", 1, phone.num("chapter"));
        assertEquals(3, phone.num("eventPoints"));
        assertEquals(2, phone.num("activeItem"));
        assertTrue(phone.flag("ownedItems", 7) && phone.flag("ownedItems", 2));
        assertFalse(phone.flag("ownedItems", 0));
        assertTrue(phone.flag("unlockedFlags", 4));
        assertTrue(phone.flag("eventSeen", 5));
        // doneFlags 0 is not touched by scramble and is already set at the season start, as the
        // no-record test also checks.
        assertTrue(phone.flag("doneFlags", 0) && phone.flag("doneFlags", 1));
    }

    @Test
    public void loadWithoutAStoreSaysNoRecordAndChangesNothing() throws Exception {
        phone = Phone.atSeason();
        // One changed stat marks the current state, so the comparison below would catch a load
        // that reset it.
        phone.set("stats", 0, 77);
        int[] before = stats();
        open(2);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals("无记录", 4, phone.num("loadStatus"));
        assertTrue(phone.num("messageTimer") > 0);
        assertArrayEquals(before, stats());
        assertEquals(1, phone.num("level"));
        assertTrue(phone.flag("doneFlags", 0));
        assertEquals(3, phone.num("screenMode"));
    }

    @Test
    public void exitGivesTheTitleMenuAndANewGameStartsFromTheFirstValues() throws Exception {
        phone = Phone.atSeason();
        // Changed fields that a new game has to reset to the first values.
        phone.set("stats", 4, 9);
        phone.set("level", 2);
        phone.set("activeItem", 2);
        phone.set("ownedItems", 7, true);
        open(2);
        phone.press(Phone.DOWN, 2);
        phone.press(Phone.FIRE);
        assertEquals(-1, phone.num("state"));
        assertEquals(0, phone.num("menuPage"));
        assertEquals(0, phone.num("cursor"));
        // On the title menu the '5' key chooses the entry under the cursor, here entry 0, the new
        // game.
        phone.press('5');
        phone.waitFor(() -> phone.num("state") == 0, 5000);
        assertTrue(phone.text(), phone.text().startsWith("m序章"));
        // A new game starts from {40, 30, 60, 100, 500}, whatever the stats held before.
        assertArrayEquals(new int[] {40, 30, 60, 100, 500}, stats());
        assertEquals(1, phone.num("level"));
        assertEquals(-1, phone.num("activeItem"));
        assertFalse(phone.flag("ownedItems", 7));
        assertFalse(phone.flag("doneFlags", 0));
        assertEquals(0, phone.num("screenMode"));
    }
}
