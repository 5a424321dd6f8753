/*
 * Plays outings from the season screen. Each round schedules six slots from the rest/outing list,
 * confirms, and waits for state 5, where DOWN picks a place and each confirm is one outing step.
 * Before a round, the tests set level, stats and flags by reflection so that a chosen event or
 * milestone fires at a place. They then check its text, its stat and money effect, the seen and
 * unlock flags, and that it fires only once. They also check that the answer to event 6 decides
 * which text event 12 shows, and that the round carries on or ends once the outing is over.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class OutingTest {

    /**
     * Card ids as kept in cardIds; in the rest/outing list the outing is on cursor row 0 and the
     * rest on row 1.
     */
    private static final int OUTING = 17, REST = 16;

    private Phone phone;

    @After
    public void stop() {
        if (phone != null) {
            phone.stop();
        }
    }

    /** Fills the six slots from the rest/outing list (outing first), confirms and waits for the outing. */
    private void playRound(int... slots) {
        // Cursor 0 on the main menu opens the schedule, and DOWN twice reaches the rest/outing
        // entry, which is screenMode 6.
        phone.press(Phone.FIRE); // schedule
        phone.press(Phone.DOWN, 2);
        phone.press(Phone.FIRE); // rest/outing list
        assertEquals(6, phone.num("screenMode"));
        for (int card : slots) {
            // Presses DOWN until the cursor is on the card's row: 0 for an outing, 1 for a rest.
            while (phone.num("cursor") != (card == OUTING ? 0 : 1)) {
                phone.press(Phone.DOWN);
            }
            phone.press(Phone.FIRE);
        }
        // After six entries, scheduleState 1 is the yes/no prompt to play them.
        assertEquals(1, phone.num("scheduleState"));
        phone.press(Phone.LEFT); // "是"
        phone.press(Phone.FIRE);
        // ScreenMode 8 means the slots are playing; callers put an outing in the first slot, so
        // the outing state follows.
        assertEquals(8, phone.num("screenMode"));
        awaitOuting();
    }

    private void awaitOuting() {
        // Waiting for the wipe to end as well as for state 5 keeps the next key from being lost
        // during the transition.
        phone.waitFor(() -> phone.num("state") == 5 && phone.num("wipeSize") <= 0, 10000);
    }

    private void place(int p) {
        // The place starts at 0, so p presses of DOWN reach place p; the check makes a wrong place
        // fail here rather than later.
        phone.press(Phone.DOWN, p);
        assertEquals(p, phone.num("currentPlace"));
    }

    @Test
    public void eventAtChosenPlaceShowsAppliesItsEffectOnceAndIsNotShownAgain() throws Exception {
        phone = Phone.atSeason();
        phone.set("level", 6); // event 0: levels 5-8 at place 3, eventEffects {0, 0, 5}
        playRound(OUTING, REST, REST, REST, REST, REST);
        int[] before = {phone.num("stats", 0), phone.num("stats", 1), phone.num("stats", 2)};
        place(3);
        // The sprite's origin is read as public fields; place 3 puts it at (120, 60).
        Object sprite = phone.get("playerSprite");
        assertEquals("the sprite stands at place 3", 120, sprite.getClass().getField("originX").getInt(sprite));
        assertEquals(60, sprite.getClass().getField("originY").getInt(sprite));
        // The first step at the chosen place opens the event.
        phone.press(Phone.FIRE);
        assertTrue(phone.text(), phone.text().startsWith("m外出事件一"));
        assertTrue(phone.flag("eventActive"));
        assertEquals(0, phone.num("eventIndex"));
        // eventSeen is still clear while the event's pages show; it is set only after the last
        // page.
        assertFalse(phone.flag("eventSeen", 0));
        phone.press(Phone.FIRE); // after its last page
        assertTrue(phone.flag("eventSeen", 0));
        assertEquals(before[0], phone.num("stats", 0));
        assertEquals(before[1], phone.num("stats", 1));
        assertEquals(before[2] + 5, phone.num("stats", 2));
        assertEquals("event 0 is not a good one", 0, phone.num("eventPoints"));
        phone.press(Phone.FIRE); // second step at the same place: the event is not shown again
        // The second step counts outingStep from 1 to 2, and the next step jumps to 4, the late
        // message.
        assertEquals(2, phone.num("outingStep"));
        assertFalse(phone.flag("eventActive"));
        phone.press(Phone.FIRE);
        assertEquals(4, phone.num("outingStep"));
        assertEquals(before[2] + 5, phone.num("stats", 2));
    }

    @Test
    public void milestoneAtPlaceOneUnlocksWorkNine() throws Exception {
        phone = Phone.atSeason();
        // Sets stats[1] to 60, the value this test relies on for the milestone at place 1.
        phone.set("stats", 1, 60);
        playRound(OUTING, REST, REST, REST, REST, REST);
        assertFalse(phone.flag("unlockedFlags", 3));
        place(1);
        phone.press(Phone.FIRE);
        assertTrue(phone.text(), phone.text().startsWith("m里程碑一"));
        // Only unlockedFlags[3] is set; flags 4 and 5 stay clear.
        assertTrue(phone.flag("unlockedFlags", 3));
        assertFalse(phone.flag("unlockedFlags", 4));
        assertFalse(phone.flag("unlockedFlags", 5));
        phone.press(Phone.FIRE); // its only page is done
        assertFalse(phone.flag("eventActive"));
        phone.press(Phone.FIRE); // second step: the milestone fires once
        assertEquals(2, phone.num("outingStep"));
        assertFalse(phone.flag("eventActive"));
    }

    /**
     * Outing 1 at place 4, level 18: event 6 (P7) asks on its choicePage page; the answer is picked
     * with the given key. Outing 2 (slot 1) at place 2, level 35: event 12 is shown.
     */
    private void answerEventSixThenMeetEventTwelve(int answerKey) throws Exception {
        phone = Phone.atSeason();
        phone.set("level", 18); // event 6: levels 18-21 at place 4
        // Marking event 4 as seen leaves event 6 as the one that fires at place 4, level 18.
        phone.set("eventSeen", 4, true); // event 4 shares the place and level
        phone.set("stats", 0, 100);
        phone.set("stats", 1, 175);
        phone.set("stats", 2, 150);
        phone.set("stats", 4, 5000);
        // Outings in slots 0 and 1 make a second outing follow in the same round.
        playRound(OUTING, OUTING, REST, REST, REST, REST);
        place(4);
        phone.press(Phone.FIRE);
        assertTrue(phone.text(), phone.text().startsWith("m外出事件七"));
        assertEquals(6, phone.num("eventIndex"));
        // Two confirms page to the event's question page, which is page 3.
        phone.press(Phone.FIRE, 2);
        assertEquals(3, phone.num("choicePage"));
        assertEquals(3, phone.num("currentPage"));
        // UP gives inviteAnswer 1 and DOWN gives 2, as the two tests below check.
        phone.press(answerKey);
        phone.press(Phone.FIRE);
        assertEquals("the answer page is left", 4, phone.num("currentPage"));
        phone.press(Phone.FIRE);
        assertTrue(phone.flag("eventSeen", 6));
        // Money goes from 5000 to 6000, so event 6 adds 1000 whatever the answer.
        assertEquals(6000, phone.num("stats", 4));
        phone.press(Phone.FIRE, 3); // second step: nothing; late; back to the round
        phone.set("level", 35); // event 12: levels 35-37 at place 2, stats[1] >= 170
        // ActionStep 1 means slot 0 has been played, so slot 1, the second outing, comes next.
        assertEquals(1, phone.num("actionStep"));
        awaitOuting(); // slot 1 is the second outing
        place(2);
        phone.press(Phone.FIRE);
        assertEquals(12, phone.num("eventIndex"));
    }

    @Test
    public void answerYesToEventSixMakesEventTwelveTheAcceptedOne() throws Exception {
        answerEventSixThenMeetEventTwelve(Phone.UP); // "好啊"
        assertEquals(1, phone.num("inviteAnswer"));
        assertTrue(phone.text(), phone.text().startsWith("h外出事件十三：\\n接受邀请"));
        phone.press(Phone.FIRE);
        assertTrue(phone.flag("eventSeen", 12));
        // Traced money: 5000 + 1000 from event 6 = 6000, then event 12 takes 2000, leaving 4000.
        assertEquals("event 12 costs 2000", 4000, phone.num("stats", 4));
        assertEquals("event 6 took 5 of stats 1 and 2", 100, phone.num("stats", 0));
        assertEquals(170, phone.num("stats", 1));
        assertEquals(145, phone.num("stats", 2));
        assertEquals(1, phone.num("eventPoints"));
    }

    @Test
    public void answerNoToEventSixMakesEventTwelveTheRefusedOne() throws Exception {
        answerEventSixThenMeetEventTwelve(Phone.DOWN); // "没兴趣"
        assertEquals(2, phone.num("inviteAnswer"));
        assertTrue(phone.text(), phone.text().startsWith("h外出事件十三：\\n拒绝邀请"));
        phone.press(Phone.FIRE);
        assertTrue(phone.flag("eventSeen", 12));
        assertEquals(6000, phone.num("stats", 4));
        // Traced: stat 0 goes 100 + 5 + 20 = 125, and money stays at event 6's 6000.
        assertEquals("event 6 gave 5, event 12 20", 125, phone.num("stats", 0));
        assertEquals(195, phone.num("stats", 1));
        assertEquals(160, phone.num("stats", 2));
        assertEquals(1, phone.num("eventPoints"));
    }

    @Test
    public void outingWithNothingToHappenReturnsToTheRound() throws Exception {
        phone = Phone.atSeason();
        playRound(OUTING, REST, REST, REST, REST, REST);
        int[] stats = (int[]) phone.get("stats");
        // The array read here is the game's live stats, so it is cloned to keep a snapshot to
        // compare with.
        int[] before = stats.clone();
        phone.press(Phone.FIRE); // place 0, level 1: no event, no milestone
        assertEquals(1, phone.num("outingStep"));
        assertFalse(phone.flag("eventActive"));
        phone.press(Phone.FIRE, 2);
        assertEquals(2, phone.num("outingStep"));
        assertFalse(phone.flag("eventActive"));
        phone.press(Phone.FIRE);
        assertEquals("时间已经很晚", 4, phone.num("outingStep"));
        phone.press(Phone.FIRE);
        // The last confirm goes back to state 4; actionStep 1 with screenMode 8 means the round
        // goes on with slot 1.
        phone.waitFor(() -> phone.num("state") == 4, 5000);
        assertEquals(1, phone.num("actionStep"));
        assertEquals(8, phone.num("screenMode"));
        assertEquals(0, phone.num("eventPoints"));
        // Compared as strings, so a failure shows the whole array.
        assertEquals(java.util.Arrays.toString(before), java.util.Arrays.toString((int[]) phone.get("stats")));
    }

    @Test
    public void outingInTheLastSlotEndsTheRound() throws Exception {
        phone = Phone.atSeason();
        phone.press(Phone.FIRE);
        phone.press(Phone.DOWN, 2);
        phone.press(Phone.FIRE);
        // DOWN moves to the rest row for five rests, and UP then goes back to the outing row for
        // slot 5.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE, 5); // five rests
        phone.press(Phone.UP);
        phone.press(Phone.FIRE); // the outing in slot 5
        phone.press(Phone.LEFT);
        // Setting actionStep to 5 marks the five rests as played, so slot 5's outing runs at once.
        phone.set("actionStep", 5); // the first five slots are played
        phone.press(Phone.FIRE);
        awaitOuting();
        phone.press(Phone.FIRE, 5); // nothing, nothing, late, back
        phone.waitFor(() -> phone.num("state") == 4 && phone.num("wipeSize") <= 0, 5000);
        // With the last slot done, the next round begins: level goes from 1 to 2, the main menu
        // shows, actionStep is 0 and every slot is emptied to -1.
        assertEquals(2, phone.num("level"));
        assertEquals(0, phone.num("screenMode"));
        assertEquals(0, phone.num("actionStep"));
        assertEquals(-1, phone.num("cardIds", 5));
    }
}
