/*
 * Plays a new game in the emulator, pressing keys through Phone and reading and writing game
 * fields by reflection. The path runs from the title through the prologue pages, the sign choice
 * and the opening text to the season screen, where chapter 0 opens. toSignChoice and
 * toFirstChapter are the shared lead-ins that the tests build on, and each of them creates the
 * phone. The tests check that the sign bonus is added only once, that a chapter answer changes the
 * stats and its branch text, and that a finished chapter is not started again.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class NewGameTest {

    /**
     * Set by the lead-ins; it stays null if Phone.atTitle throws, which is why stop() checks it.
     */
    private Phone phone;

    @After
    public void stop() {
        if (phone != null) {
            // Clears the game's running flag so that the next test's Headless start gets a fresh
            // MIDlet.
            phone.stop();
        }
    }

    private void waitForState(int state, String textStart) {
        // The state alone can match before the pager has taken the new text, so the text prefix is
        // checked too, to tell which dialog is loaded.
        phone.waitFor(() -> phone.num("state") == state && phone.text().startsWith(textStart), 8000);
    }

    private int[] stats() {
        // Reads each value into a new array, so a snapshot taken before a step can be compared
        // with the values after it.
        return new int[] {phone.num("stats", 0), phone.num("stats", 1), phone.num("stats", 2)};
    }

    /** Title → prologue D1 paged by confirm → sign choice. */
    private void toSignChoice() throws Exception {
        phone = Phone.atTitle();
        phone.press(Phone.FIRE, 1);
        waitForState(0, "m序章");
        phone.press(Phone.FIRE, 1);
        // One confirm pages the prologue from page 1 to page 2.
        assertEquals(2, phone.num("currentPage"));
        phone.press(Phone.FIRE, 1);
        // The third confirm leaves the prologue's last page for state 2, the sign choice.
        phone.waitFor(() -> phone.num("state") == 2, 5000);
    }

    /** Sign choice → D11 → season screen, where chapter 0 opens; waits out its star picture. */
    private void toFirstChapter() throws Exception {
        toSignChoice();
        phone.press(Phone.FIRE, 1);
        waitForState(1, "m开场");
        // Two confirms page through the opening text, and the season screen then opens chapter 0
        // in state 3.
        phone.press(Phone.FIRE, 2);
        waitForState(3, "m第一章");
        // The chapter's confirms wait for the star picture, so presses made before frameTimer
        // reaches 30 would not page.
        phone.waitFor(() -> phone.num("frameTimer") >= 30, 5000);
    }

    @Test
    public void signChoiceAddsItsBonusOnceAndTheNewGameRunsOnToChapterZero() throws Exception {
        toSignChoice();
        phone.press(Phone.DOWN, 3);
        phone.press(Phone.RIGHT, 2);
        assertEquals(3, phone.num("starSign"));
        assertEquals(2, phone.num("bloodType"));
        int[] before = stats();
        // Phone.press is bypassed here: the raw keyPressed, sent with no release, lands as soon as
        // wipeCovering is set instead of after the wipe.
        phone.waitFor(() -> phone.flag("wipeCovering"), 5000);
        MIDletBridge.getMIDletAccess(phone.midlet).getDisplayAccess().keyPressed(Phone.FIRE);
        phone.waitFor(() -> phone.num("stats", 0) != before[0], 5000);
        // a second confirm on the sign screen, as when it lands before the wipe has begun
        phone.set("wipeSize", 0);
        MIDletBridge.getMIDletAccess(phone.midlet).getDisplayAccess().keyPressed(Phone.FIRE);
        waitForState(1, "m开场");
        // starSignBonuses[3] {-4, 5, 2} + bloodTypeBonuses[2] {-2, -1, 5}, added once
        int[] signed = {before[0] - 6, before[1] + 4, before[2] + 7};
        assertArrayEquals(signed, stats());
        phone.press(Phone.FIRE, 2);
        // the season screen (state 4) starts chapter 0 on its first paint
        waitForState(3, "m第一章");
        assertEquals(0, phone.num("chapter"));
        phone.press(Phone.FIRE, 1);
        assertEquals("confirms wait for the star picture", 1, phone.num("currentPage"));
        assertArrayEquals(signed, stats());
    }

    @Test
    public void chapterAnswerChangesTheStatsAndLeadsToItsBranchText() throws Exception {
        toFirstChapter();
        int[] before = stats();
        phone.press(Phone.FIRE, 1);
        assertEquals(2, phone.num("currentPage"));
        assertTrue("the two answers are shown", phone.flag("choicesShown"));
        // DOWN moves from the upper answer to the lower one, so upperSelected drops to 0 and FIRE
        // picks the second answer.
        phone.press(Phone.DOWN, 1);
        assertEquals(0, phone.num("upperSelected"));
        phone.press(Phone.FIRE, 1);
        // storyChoiceEffects[0][1] is {0, -5, 0}; stat 1 is marked down
        assertArrayEquals(new int[] {before[0], before[1] - 5, before[2]}, stats());
        assertEquals(1, phone.num("statTrends", 1));
        // The second answer jumps to node 20, which starts again at page 1 with its branch text.
        assertEquals(20, phone.num("chapter"));
        assertEquals(1, phone.num("currentPage"));
        assertTrue(phone.text(), phone.text().startsWith("h第一章：\\n选择二"));
    }

    @Test
    public void doneChapterIsNotStartedAgainAndTheNextStartsAtItsLevel() throws Exception {
        toFirstChapter();
        // The first confirm pages to the question, and the second takes the upper answer, which is
        // selected by default.
        phone.press(Phone.FIRE, 2);
        assertEquals("first answer leads to node 19, text D21", 19, phone.num("chapter"));
        assertTrue(phone.text(), phone.text().startsWith("h第一章：\\n选择一"));
        phone.press(Phone.FIRE, 1);
        // One more confirm ends the branch: the game goes back to the season screen with chapter
        // reset to 0.
        phone.waitFor(() -> phone.num("state") == 4 && phone.num("chapter") == 0, 5000);
        assertTrue(phone.flag("doneFlags", 0));
        // Gives the season screen 1.5 s to start a chapter if it were going to; the checks below
        // show that it did not.
        Phone.pause(1500);
        assertEquals("level 1 still meets chapterLevels[0]", 1, phone.num("level"));
        assertEquals(4, phone.num("state"));
        assertTrue("no wipe to a chapter runs", phone.num("wipeSize") <= 0);
        // The test expects level 3 to be enough for chapter 1, so the season screen starts it with
        // its own text.
        phone.set("level", 3);
        waitForState(3, "m第二章");
        assertEquals(1, phone.num("chapter"));
    }
}
