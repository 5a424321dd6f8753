/*
 * Tests the pause menu (state 6), the music setting, hiding the canvas, exiting to the title, and
 * the endings (state 7). The helpers start a new game with '5' on the title and go either to the
 * prologue's second page or to the season screen at a chosen level, with chapters 0 to 8 marked
 * done. Music is read from the sound object's state field, where 0 means playing and 1 means
 * stopped. The last test calls the private nextRound by reflection for a table of stat and flag
 * values, each expecting a given ending.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;

public class PauseAndEndingTest {

    private Phone phone;

    @After
    public void stop() {
        if (phone != null) {
            phone.stop();
        }
    }

    private void waitState(int state) {
        // Waits for the state and also for the wipe to end, so the next key press is not lost.
        phone.waitFor(() -> phone.num("state") == state && phone.num("wipeSize") <= 0, 10000);
    }

    /** New game at the prologue's second page. */
    private void toProloguePage2() throws Exception {
        phone = Phone.atTitle();
        // On the title, the '5' key confirms and starts a new game.
        phone.press('5');
        waitState(0);
        phone.press(Phone.FIRE);
        assertEquals(2, phone.num("currentPage"));
    }

    /** New game through the prologue and the sign choice to the season screen at the given level. */
    private void toSeason(int level) throws Exception {
        phone = Phone.atTitle();
        phone.press('5');
        waitState(0);
        // Two confirms page through the prologue to the sign choice (state 2), and the next
        // confirm takes the default sign into state 1.
        phone.press(Phone.FIRE, 2);
        waitState(2);
        phone.press(Phone.FIRE);
        waitState(1);
        // Marking chapters 0 to 8 as done lets the season screen be reached without a chapter
        // opening at the level that is set.
        for (int i = 0; i < 9; i++) {
            phone.set("doneFlags", i, true);
        }
        phone.set("level", level);
        phone.press(Phone.FIRE, 2);
        waitState(4);
    }

    @Test
    public void leftSoftKeyPausesAndContinueBringsBackTheScreenAndCursor() throws Exception {
        toSeason(10);
        // The cursor is moved to 2 so the test can check that continuing brings it back.
        phone.press(Phone.DOWN, 2);
        assertEquals(2, phone.num("cursor"));
        assertEquals(0, phone.music());
        // The left soft key pauses the game: the pause menu opens with its cursor on continue and
        // the music stops.
        phone.press(Phone.LEFT_SOFT);
        waitState(6);
        assertTrue(phone.flag("hasContinue"));
        assertEquals(0, phone.num("cursor"));
        assertEquals(1, phone.music());
        // Continue goes back to the main menu with the same cursor and level, and the music plays
        // again.
        phone.press(Phone.FIRE);
        waitState(4);
        assertEquals(0, phone.num("screenMode"));
        assertEquals(2, phone.num("cursor"));
        assertEquals(10, phone.num("level"));
        assertEquals(0, phone.music());
    }

    @Test
    public void settingsFromThePauseTurnTheMusicOffAndOn() throws Exception {
        toProloguePage2();
        // The '#' key opens the pause menu from the prologue.
        phone.press('#');
        waitState(6);
        // DOWN then FIRE opens the settings, where cursor row 1 is the music setting and RIGHT
        // turns it off.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertFalse(phone.flag("hasContinue"));
        assertEquals(1, phone.num("cursor"));
        phone.press(Phone.RIGHT);
        assertFalse(phone.flag("musicOn"));
        // DOWN then FIRE leaves the settings for the pause menu, with the cursor back on continue.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertTrue(phone.flag("hasContinue"));
        assertEquals(0, phone.num("cursor"));
        phone.press(Phone.FIRE);
        waitState(0);
        assertEquals(2, phone.num("currentPage"));
        // The 300 ms wait gives the game time to restart the music; with the setting off, it stays
        // stopped.
        Phone.pause(300);
        assertEquals("music stays off in the game", 1, phone.music());

        phone.press('#');
        waitState(6);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.press(Phone.LEFT);
        assertTrue(phone.flag("musicOn"));
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE);
        waitState(0);
        assertEquals(2, phone.num("currentPage"));
        // With the setting turned back on with LEFT, the music restarts after the resume, within 3
        // s.
        phone.waitFor(() -> phone.music() == 0, 3000);
    }

    @Test
    public void hidingTheCanvasStopsTheMusicAndFiveOpensThePauseMenu() throws Exception {
        toProloguePage2();
        assertEquals(0, phone.music());
        Display display = Display.getDisplay(phone.midlet);
        Displayable canvas = display.getCurrent();
        // Showing a Form hides the canvas, and the game then drops into the pause state with
        // resumePrompt set and the music stopped.
        display.setCurrent(new Form("call"));
        phone.waitFor(() -> phone.flag("resumePrompt"), 5000);
        assertEquals(6, phone.num("state"));
        assertEquals(1, phone.music());
        // Showing the canvas again does not leave the pause; the prompt stays until a key is
        // pressed.
        display.setCurrent(canvas);
        phone.waitFor(() -> display.getCurrent() == canvas, 5000);
        Phone.pause(300);
        assertEquals(6, phone.num("state"));
        assertTrue(phone.flag("resumePrompt"));
        // The '5' key clears the prompt and leaves the pause menu, with continue available.
        phone.press('5');
        assertFalse(phone.flag("resumePrompt"));
        assertEquals(6, phone.num("state"));
        assertTrue(phone.flag("hasContinue"));
        phone.press(Phone.FIRE);
        waitState(0);
        assertEquals(2, phone.num("currentPage"));
    }

    @Test
    public void exitFromThePauseGivesTheTitleWithAFreshGame() throws Exception {
        toSeason(30);
        // Raising stats[0] to 300 makes the reset to 40 visible after the exit.
        phone.set("stats", 0, 300);
        phone.press('#');
        waitState(6);
        // UP from continue puts the cursor on exit, which is row 2.
        phone.press(Phone.UP);
        assertEquals(2, phone.num("cursor"));
        phone.press(Phone.FIRE);
        // Exit goes to the title (state -1), and level, stats and doneFlags are back to their
        // new-game values.
        waitState(-1);
        assertEquals(0, phone.num("menuPage"));
        assertEquals(1, phone.num("level"));
        assertEquals(40, phone.num("stats", 0));
        assertFalse(phone.flag("doneFlags", 0));
        phone.press('5');
        waitState(0);
        assertTrue(phone.text(), phone.text().startsWith("m序章"));
    }

    @Test
    public void lastRoundEndsInTheEndingItsStatsChooseThenTheResultCardAndTheTitle() throws Exception {
        toSeason(44);
        // These stats together with both flags give ending 1, as the first row of the table test
        // below shows.
        phone.set("stats", 0, 320);
        phone.set("stats", 1, 300);
        phone.set("stats", 2, 300);
        phone.set("node89Reached", true);
        phone.set("node99Reached", true);
        // six rests: plan, activities page, rest x6, then yes to play them
        phone.press(Phone.FIRE);
        phone.press(Phone.DOWN, 2);
        phone.press(Phone.FIRE);
        // DOWN goes to the rest row, and six confirms fill every slot with a rest.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE, 6);
        phone.press(Phone.LEFT);
        phone.press(Phone.FIRE);
        assertEquals(8, phone.num("screenMode"));
        // confirm hurries each rest's messages along
        long end = System.currentTimeMillis() + 40000;
        while (phone.num("state") == 4 && phone.num("level") == 44 && System.currentTimeMillis() < end) {
            phone.press(Phone.FIRE);
        }
        waitState(7);
        // The round's end raises level to 45 and picks ending 1 from the stats and flags.
        assertEquals(45, phone.num("level"));
        assertEquals(1, phone.num("endingId"));
        assertEquals(0, phone.num("screenMode"));
        assertTrue(phone.text(), phone.text().startsWith("m结局一"));
        phone.press(Phone.LEFT_SOFT);
        assertEquals("no pause from the ending by F1", 7, phone.num("state"));
        // Confirm moves to the scrolling result (screenMode 1), which starts at the top.
        phone.press(Phone.FIRE);
        assertEquals(1, phone.num("screenMode"));
        assertTrue(phone.text(), phone.text().startsWith("结局一\\n完美结局的"));
        assertFalse(scrolledToEnd());
        phone.press(Phone.FIRE);
        assertEquals("confirm waits for the scroll", 1, phone.num("screenMode"));
        phone.waitFor(this::scrolledToEnd, 20000);
        // Once the text has scrolled, F1 starts the scroll again, and F2 does nothing until the
        // replay has also scrolled to its end.
        phone.press(Phone.LEFT_SOFT);
        assertFalse("F1 plays it again", scrolledToEnd());
        assertEquals(1, phone.num("screenMode"));
        phone.press(Phone.RIGHT_SOFT);
        assertEquals("F2 waits for the replay", 1, phone.num("screenMode"));
        phone.waitFor(this::scrolledToEnd, 20000);
        // F2 after the full scroll moves on to the evaluation text (screenMode 2).
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, phone.num("screenMode"));
        assertTrue(phone.text(), phone.text().startsWith("h结局一：\\n完美结局的评价"));
        // Confirm shows screenMode 3, and the next confirm returns to the title with both ending
        // flags and the stats reset.
        phone.press(Phone.FIRE);
        assertEquals(3, phone.num("screenMode"));
        assertEquals(7, phone.num("state"));
        phone.press(Phone.FIRE);
        assertEquals(-1, phone.num("state"));
        assertEquals(0, phone.num("menuPage"));
        assertEquals(1, phone.num("level"));
        assertFalse(phone.flag("node89Reached"));
        assertFalse(phone.flag("node99Reached"));
        assertEquals(40, phone.num("stats", 0));
    }

    /** TextPager.isScrolledToEnd, read from its fields. */
    private boolean scrolledToEnd() {
        Object pager = phone.get("dialog");
        // The end is reached once scrollPos passes contentHeight + viewHeight - 10; with
        // contentHeight 400 and viewHeight 100, that means scrollPos above 490.
        return Phone.intField(pager, "scrollPos") > Phone.intField(pager, "contentHeight") + Phone.intField(pager, "viewHeight") - 10;
    }

    @Test
    public void theEndingFollowsTheStatsAndTheTwoEndingFlags() throws Exception {
        phone = Phone.atTitle();
        // Fewer than 15 reflective calls: past that the JDK generates an accessor that the
        // MIDlet class loader cannot load.
        Method nextRound = phone.game.getClass().getDeclaredMethod("nextRound");
        nextRound.setAccessible(true);
        // Neighbouring rows differ in one value, so they pin where the ending changes: stat 0 at
        // 319 instead of 320 gives 2 instead of 1, and stat 2 at 249 instead of 250 gives 4
        // instead of 2.
        int[][] cases = {
            // stats 0..2, node89Reached, node99Reached, ending
            {320, 300, 300, 1, 1, 1},
            {319, 300, 300, 1, 1, 2},
            {320, 300, 300, 1, 0, 2},
            {250, 250, 250, 1, 0, 2},
            {250, 250, 249, 1, 0, 4},
            {200, 200, 280, 0, 0, 3},
            {400, 400, 400, 0, 1, 3},
            {200, 199, 280, 0, 0, 5},
            {220, 0, 200, 1, 0, 4},
            {220, 0, 200, 0, 0, 5},
            {219, 0, 200, 1, 0, 5},
        };
        // Indexed by ending id; entry 0 is unused.
        String[] titles = {"", "一", "二", "三", "四", "五"};
        for (int[] c : cases) {
            // Level is put back to 44 for each case, because nextRound raises it, and each call
            // must take the last-round path again.
            phone.set("level", 44);
            for (int i = 0; i < 3; i++) {
                phone.set("stats", i, c[i]);
            }
            phone.set("node89Reached", c[3] == 1);
            phone.set("node99Reached", c[4] == 1);
            nextRound.invoke(phone.game);
            String at = java.util.Arrays.toString(c);
            assertEquals(at, c[5], phone.num("endingId"));
            assertTrue(at + phone.text(), phone.text().startsWith("m结局" + titles[c[5]]));
        }
        // The last nextRound call leaves the wipe heading to state 7, and waitState checks that it
        // gets there.
        assertEquals(7, phone.num("wipeTarget"));
        waitState(7);
    }
}
