import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

/** One season round on the season screen (state 4): scheduling, playing, ending; the illness prompt. */
public class SeasonRoundTest {

    private Phone phone;

    @After
    public void stop() {
        if (phone != null) {
            phone.stop();
        }
    }

    /** Lets the slots play, cutting the message and result timers short with FIRE, until done. */
    private void playUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 40000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out at slot " + phone.num("actionStep"), System.currentTimeMillis() < end);
            int message = phone.num("progressTimer");
            int result = phone.num("frameTimer");
            if ((message > 10 && message < 50) || (message == 0 && result >= 10 && result <= 100)) {
                phone.press(Phone.FIRE);
            } else {
                Phone.pause(20);
            }
        }
    }

    private void assertSlots(int... ids) {
        for (int i = 0; i < 6; i++) {
            assertEquals("slot " + i, ids[i], phone.num("cardIds", i));
        }
    }

    /** Main menu: schedule, then the training list. */
    private void openTrainings() {
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE);
        assertEquals(4, phone.num("screenMode"));
    }

    @Test
    public void sixTrainingsChangeStatsMoneyAndLvByTheTableAndMoveTheSeasonOn() throws Exception {
        phone = Phone.atSeason();
        int[] stats = new int[5];
        for (int i = 0; i < 5; i++) {
            stats[i] = phone.num("stats", i);
        }
        assertEquals(100, stats[3]);
        assertEquals(500, stats[4]);
        assertEquals(1992, phone.num("year"));
        assertEquals(3, phone.num("season"));
        phone.set("trainingExp", 0, 7); // dance: LV row 0 once, then row 1 (LV2)
        phone.set("trainingExp", 12, 8); // with dance counter 8 the stage training unlocks
        openTrainings();
        phone.press(Phone.FIRE, 3); // dance x3
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE, 3); // image x3
        assertSlots(0, 0, 0, 1, 1, 1);
        assertEquals("six slots ask for confirmation", 1, phone.num("scheduleState"));
        phone.press(Phone.LEFT);
        phone.press(Phone.FIRE);
        assertEquals(8, phone.num("screenMode"));
        playUntil(() -> phone.num("actionStep") == 3);
        phone.set("chanceBase", -200); // the three image trainings fail their roll
        playUntil(() -> phone.num("level") == 2 && phone.num("screenMode") == 0);

        // dance successes: row 0 {+2, stamina -3, money -5}, row 1 twice {+4, -4, -15}
        assertEquals(stats[0] + 2 + 4 + 4, phone.num("stats", 0));
        assertEquals(10, phone.num("trainingExp", 0));
        // image failures: row 0 {+1, stamina -4, money -5}
        assertEquals(stats[1] + 3, phone.num("stats", 1));
        assertEquals(stats[2], phone.num("stats", 2));
        assertEquals(100 - 11 - 12, phone.num("stats", 3));
        assertEquals(500 - 35 - 15, phone.num("stats", 4));
        // nextRound: next level and season, empty slots, the unlock and its notice
        assertEquals(1993, phone.num("year"));
        assertEquals(0, phone.num("season"));
        assertSlots(-1, -1, -1, -1, -1, -1);
        assertEquals(0, phone.num("actionStep"));
        assertTrue(phone.flag("unlockedFlags", 0));
        assertEquals(0, phone.num("unlockNotice"));
    }

    @Test
    public void answeringNoLetsTheNextEntryReplaceTheChosenSlot() throws Exception {
        phone = Phone.atSeason();
        openTrainings();
        phone.press(Phone.FIRE, 6);
        assertEquals(1, phone.num("scheduleState"));
        phone.press(Phone.RIGHT);
        phone.press(Phone.FIRE);
        assertEquals("no: pick a slot", 2, phone.num("scheduleState"));
        phone.press(Phone.RIGHT, 2);
        assertEquals(2, phone.num("swapSlot"));
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertSlots(0, 0, 1, 0, 0, 0);
        assertEquals("the prompt comes back", 1, phone.num("scheduleState"));
        phone.press(Phone.LEFT);
        phone.press(Phone.FIRE);
        assertEquals(8, phone.num("screenMode"));
        assertSlots(0, 0, 1, 0, 0, 0);
    }

    @Test
    public void entriesTooDearAreCancelledAndConfirmEndsTheRound() throws Exception {
        phone = Phone.atSeason();
        int dance = phone.num("stats", 0);
        phone.set("stats", 4, 7); // one dance (5) is paid, the next ones are not
        openTrainings();
        phone.press(Phone.FIRE, 6);
        phone.press(Phone.LEFT);
        phone.press(Phone.FIRE);
        playUntil(() -> phone.num("actionStep") == 5);
        Phone.pause(600);
        assertEquals(5, phone.num("actionStep"));
        assertTrue("the curtain holds", phone.num("slideHeight") >= 97);
        assertEquals(2, phone.num("stats", 4));
        assertEquals(dance + 2, phone.num("stats", 0));
        assertEquals(1, phone.num("trainingExp", 0));
        assertEquals(1, phone.num("level"));
        phone.press(Phone.FIRE);
        assertEquals(2, phone.num("level"));
        assertEquals(0, phone.num("screenMode"));
        assertSlots(-1, -1, -1, -1, -1, -1);
        assertEquals(2, phone.num("stats", 4));
        assertEquals(dance + 2, phone.num("stats", 0));
    }

    @Test
    public void restRestoresTenStaminaUpToHundredAndTakesOverWithoutStamina() throws Exception {
        phone = Phone.atSeason();
        phone.set("illnessRoll", -99); // no illness prompt at low stamina
        phone.set("stats", 3, 3); // too little for a dance (failure costs 4)
        int dance = phone.num("stats", 0);
        openTrainings();
        phone.press(Phone.FIRE); // dance
        phone.press(Phone.RIGHT_SOFT);
        phone.press(Phone.DOWN, 2);
        phone.press(Phone.FIRE);
        assertEquals(6, phone.num("screenMode"));
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE, 5); // rest x5
        assertSlots(0, 16, 16, 16, 16, 16);
        phone.press(Phone.LEFT);
        phone.press(Phone.FIRE);
        playUntil(() -> phone.num("actionStep") == 1);
        assertEquals("the dance became a rest", 16, phone.num("cardIds", 0));
        assertEquals(13, phone.num("stats", 3));
        assertEquals(dance, phone.num("stats", 0));
        assertEquals(500, phone.num("stats", 4));
        phone.set("stats", 3, 95);
        playUntil(() -> phone.num("actionStep") == 2);
        assertEquals(100, phone.num("stats", 3));
    }

    /** Stamina of 20 and a roll of 50 bring up the prompt "生病了看医生吗?(金钱500)". */
    private void fallIll() {
        phone.set("illnessRoll", 50);
        phone.set("stats", 3, 20);
        phone.waitFor(() -> phone.num("screenMode") == 10, 2000);
    }

    @Test
    public void illnessPromptYesPaysOrRestsWithoutMoneyAndNoRests() throws Exception {
        phone = Phone.atSeason();
        // yes with 500 money: the doctor is paid and stamina is full
        phone.set("stats", 4, 800);
        fallIll();
        phone.press(Phone.LEFT);
        phone.press(Phone.FIRE);
        assertEquals(0, phone.num("screenMode"));
        assertEquals(300, phone.num("stats", 4));
        assertEquals(100, phone.num("stats", 3));
        assertSlots(-1, -1, -1, -1, -1, -1);
        // no: the six slots become rests and are played
        fallIll();
        phone.press(Phone.RIGHT);
        phone.press(Phone.FIRE);
        assertEquals(8, phone.num("screenMode"));
        assertSlots(16, 16, 16, 16, 16, 16);
        assertEquals(300, phone.num("stats", 4));
        assertEquals(0, phone.num("messageTimer"));
        phone.stop();
        // yes with less than 500: the notice "金钱不足，休息一个礼拜" and six rests
        phone = Phone.atSeason();
        phone.set("stats", 4, 300);
        fallIll();
        phone.press(Phone.LEFT);
        phone.press(Phone.FIRE);
        assertEquals(8, phone.num("screenMode"));
        assertSlots(16, 16, 16, 16, 16, 16);
        assertTrue("the notice box is up", phone.num("messageTimer") > 0);
        assertEquals(300, phone.num("stats", 4));
        assertEquals(20, phone.num("stats", 3));
    }
}
