/*
 * Starts each test at the title menu and drives it by key presses, checking menuPage, cursor,
 * shown text and the music state. The tests cover the help and about lists, the music setting,
 * continue without a save, a new game and exit. The title entries wrap around, so LEFT from entry
 * 0 reaches exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class TitleMenuTest {

    private Phone phone;

    @After
    public void stop() {
        if (phone != null) {
            phone.stop();
        }
    }

    @Test
    public void helpListPagesItsTextsAndBackGoesUpOneLevel() throws Exception {
        phone = Phone.atTitle();
        // Title entries go 0 new game, 1 continue, 2 settings, 3 help, 4 about, 5 exit, so three
        // RIGHT presses land on help.
        phone.press(Phone.RIGHT, 3);
        phone.press(Phone.FIRE);
        assertEquals(1, phone.num("menuPage"));
        // Inside the help list FIRE opens the chosen entry's text on menuPage 3, and each further
        // FIRE turns its page.
        phone.press(Phone.FIRE);
        assertEquals(3, phone.num("menuPage"));
        assertTrue(phone.text(), phone.text().startsWith("帮助一"));
        assertEquals(1, phone.num("currentPage"));
        phone.press(Phone.FIRE);
        assertEquals(2, phone.num("currentPage"));
        phone.press(Phone.FIRE);
        assertEquals("past the last page it starts again", 1, phone.num("currentPage"));
        // Back from a text returns to its list, menuPage 1, and a second back returns to the title
        // menu, 0.
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, phone.num("menuPage"));
        phone.press(Phone.DOWN, 2);
        phone.press(Phone.FIRE);
        assertTrue(phone.text(), phone.text().startsWith("帮助三"));
        phone.press(Phone.RIGHT_SOFT);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, phone.num("menuPage"));
    }

    @Test
    public void aboutListShowsItsTexts() throws Exception {
        phone = Phone.atTitle();
        // Two LEFT presses from 0 wrap through exit (5) to about (4).
        phone.press(Phone.LEFT, 2);
        assertEquals(4, phone.num("cursor"));
        phone.press(Phone.FIRE);
        assertEquals(2, phone.num("menuPage"));
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertTrue(phone.text(), phone.text().startsWith("关于二"));
    }

    @Test
    public void settingsTurnTheMusicOnAndOff() throws Exception {
        phone = Phone.atTitle();
        phone.press(Phone.RIGHT, 2);
        phone.press(Phone.FIRE);
        assertEquals(10, phone.num("menuPage"));
        phone.press(Phone.RIGHT);
        assertFalse(phone.flag("musicOn"));
        // music() reads 1 while the music is off and 0 while it is on, the same as the stopped and
        // playing values of the Sound stub.
        assertEquals(1, phone.music());
        phone.press(Phone.LEFT);
        assertTrue(phone.flag("musicOn"));
        assertEquals(0, phone.music());
    }

    @Test
    public void continueWithoutSaveKeepsTheTitle() throws Exception {
        phone = Phone.atTitle();
        phone.press(Phone.RIGHT);
        // The '5' key chooses continue, and with no save stored the game stays on the title at
        // level 1.
        phone.press('5');
        Phone.pause(500);
        assertEquals(-1, phone.num("state"));
        assertEquals(0, phone.num("menuPage"));
        assertEquals(1, phone.num("level"));
    }

    @Test
    public void newGameWipesToThePrologue() throws Exception {
        phone = Phone.atTitle();
        phone.press('5');
        phone.waitFor(() -> phone.num("state") == 0, 5000);
        assertTrue(phone.text(), phone.text().startsWith("m序章"));
    }

    @Test
    public void exitStopsTheLoopAndTheMusicAndDestroysTheMidlet() throws Exception {
        phone = Phone.atTitle();
        phone.press(Phone.LEFT);
        phone.press(Phone.FIRE);
        assertFalse(phone.flag("running"));
        phone.waitFor(() -> !phone.alive(), 5000);
        assertEquals(1, phone.music());
        // The midlet is already destroyed, so the @After method must not stop it again.
        phone = null;
    }
}
