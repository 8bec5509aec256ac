/*
 * Drives the running game through its menus with simulated key presses via Phone. Each test checks
 * what one menu line starts: challenge races, the saved record race, replays, pausing, sound, the
 * more-games pages, a failed save, and exit. Every test that enters a race ends by pressing fire
 * on the result screen, because the next test goes on with the same running game and whatever
 * screen it shows. Campaign rows and settings are read as static fields of the game's own classes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    /**
     * Returns one row of the campaign table held statically in Drawable. The row is the game's own
     * array, so writing to it changes what the game reads.
     */
    private static String[] record(int row) throws Exception {
        return ((String[][]) Phone.field(Phone.type("Drawable"), "campaignRecords").get(null))[row];
    }

    private static int level() throws Exception {
        return ((Integer) Phone.field(Phone.type("GameSettings"), "level").get(null)).intValue();
    }

    /** Races campaign row 0 with this time to beat; returns the player's time. */
    private static int challenge(String timeToBeat) throws Exception {
        // Column 4 of row 0 is swapped for the given time and put back after the race, so later
        // races see the original row.
        String kept = record(0)[4];
        record(0)[4] = timeToBeat;
        Phone.choose("挑战赛");
        Phone.press(Phone.FIRE);
        Phone.finishRace();
        record(0)[4] = kept;
        // finishTicks is read before fire leaves the result screen, and index 0 is taken as the
        // player's time.
        int time = ((int[]) Phone.get("finishTicks"))[0];
        Phone.press(Phone.FIRE);
        return time;
    }

    @Test
    public void aChallengeIsTwoCarsAndOnlyAWinRaisesTheLevel() throws Exception {
        // Calling canvas first starts the phone if no game is running yet.
        Phone.canvas();
        int before = level();
        Phone.choose("挑战赛");
        Phone.press(Phone.FIRE);
        // A challenge is race type 1 with two cars, and car 1 carries the opponent's label with
        // its level prefix.
        assertEquals(2, Phone.getInt("carCount"));
        assertEquals(1, Phone.getInt("raceType"));
        assertEquals("[Lv.1]小明", Phone.get(((Object[]) Phone.get("track.cars"))[1], "label"));
        Phone.finishRace();
        Phone.press(Phone.FIRE);
        // The first challenge races against the unchanged time to beat and must leave the level as
        // it was. Against the generous 5000 the level rises by one, and the record line appears in
        // the menu.
        assertEquals(before, level());
        challenge("5000");
        assertEquals(before + 1, level());
        assertTrue(Phone.hasLine("挑战纪录"));
    }

    @Test
    public void theRecordRaceReplaysTheSavedRun() throws Exception {
        Phone.canvas();
        // If no best run is saved yet, a challenge with 620 as the time to beat is raced first to
        // produce one.
        if (Phone.get(Phone.canvas(), "bestRun") == null) {
            challenge("620");
        }
        // best[1] is used as the recorded car's index and best[2] as its finishing time. The
        // record race uses no campaign row, puts the player in the other of the two cars, and must
        // finish the recorded car in exactly that time.
        int[] best = (int[]) Phone.get(Phone.canvas(), "bestRun");
        Phone.choose("挑战纪录");
        assertEquals(-1, Phone.getInt("campaignIndex"));
        assertEquals(1 - best[1], Phone.getInt("playerCar"));
        assertEquals(Integer.valueOf(best[2]), Phone.field(Phone.type("GameSettings"), "bestTime").get(null));
        Phone.finishRace();
        assertEquals(best[2], ((int[]) Phone.get("finishTicks"))[best[1]]);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void aReplayDrivesTheSameRaceAgain() throws Exception {
        Phone.canvas();
        Phone.choose("开始比赛");
        Phone.press(Phone.FIRE);
        Phone.finishRace();
        // Cloned so the comparison still holds if the game refills the same array during the
        // replay.
        int[] times = (int[]) ((int[]) Phone.get("finishTicks")).clone();
        Phone.press(Phone.FIRE);
        Phone.choose("观看回放");
        assertEquals(Boolean.TRUE, Phone.get("isReplay"));
        Phone.finishRace();
        // The replay must reproduce every car's finishing tick exactly.
        for (int car = 0; car < times.length; car++) {
            assertEquals(times[car], ((int[]) Phone.get("finishTicks"))[car]);
        }
        Phone.press(Phone.FIRE);
    }

    @Test
    public void aTimeBentByTheZeroKeyIsNotSaved() throws Exception {
        // Clearing the saved run first lets the test see whether this race saves a new one.
        Phone.field(Phone.canvas().getClass(), "bestRun").set(Phone.canvas(), null);
        Phone.field(Phone.canvas().getClass(), "bestActions").set(Phone.canvas(), null);
        Phone.choose("挑战赛");
        Phone.press(Phone.FIRE);
        // Waits until 20 ticks have passed, so the zero key lands inside the running race.
        while (Phone.getInt("track.elapsedTicks") < 20) {
            Thread.sleep(2);
        }
        Phone.press(javax.microedition.lcdui.Canvas.KEY_NUM0);
        Phone.finishRace();
        Phone.press(Phone.FIRE);
        // After the zero key, even a finished challenge leaves no best run and no record line.
        assertNull(Phone.get(Phone.canvas(), "bestRun"));
        assertFalse(Phone.hasLine("挑战纪录"));
    }

    @Test
    public void aSoftKeyPausesTheRaceAndAKeyResumesIt() throws Exception {
        Phone.canvas();
        Phone.choose("开始比赛");
        Phone.press(Phone.FIRE);
        // Starting this race sets trackIndex to 1; once the result screen is left it must be 0
        // again.
        assertEquals(1, ((Integer) Phone.field(Phone.type("GameHelper"), "trackIndex").get(null)).intValue());
        // The soft key is pressed only after the race has started, so the pause stops a clock that
        // is running.
        Phone.waitFor("track.raceStarted", Boolean.TRUE);
        Phone.press(Phone.SOFT);
        // Ticks read right after the pause must be unchanged 50 ms later; after fire they must
        // have moved on.
        int ticks = Phone.getInt("track.elapsedTicks");
        Thread.sleep(50);
        assertEquals(Boolean.TRUE, Phone.type("GameCanvas").getMethod("isPaused").invoke(null));
        assertEquals(ticks, Phone.getInt("track.elapsedTicks"));
        Phone.press(Phone.FIRE);
        Thread.sleep(50);
        assertTrue(Phone.getInt("track.elapsedTicks") > ticks);
        Phone.finishRace();
        Phone.press(Phone.FIRE);
        assertEquals(0, ((Integer) Phone.field(Phone.type("GameHelper"), "trackIndex").get(null)).intValue());
    }

    @Test
    public void soundTurnsOffAndOn() throws Exception {
        Phone.canvas();
        Phone.choose("声音:开");
        assertTrue(Phone.hasLine("声音:关"));
        // With sound off, every slot in GameHelper's players array is empty.
        Object[] players = (Object[]) Phone.field(Phone.type("GameHelper"), "players").get(null);
        for (int i = 0; i < players.length; i++) {
            assertNull(players[i]);
        }
        // Choosing the off line turns sound back on, which restores the starting state for later
        // tests.
        Phone.choose("声音:关");
        assertTrue(Phone.hasLine("声音:开"));
    }

    @Test
    public void moreGamesWrapsFromTheLastPageToTheFirst() throws Exception {
        Phone.canvas();
        Phone.choose("更多游戏");
        // There are three pages: left from page 1 wraps to 3, and right from 3 wraps back to 1.
        assertEquals("1/3", Phone.field(Phone.type("MoreGameMenu"), "pageLabel").get(null));
        Phone.press(Phone.LEFT);
        assertEquals("3/3", Phone.field(Phone.type("MoreGameMenu"), "pageLabel").get(null));
        Phone.press(Phone.RIGHT);
        assertEquals("1/3", Phone.field(Phone.type("MoreGameMenu"), "pageLabel").get(null));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT);
        // After fire and the soft key, the menu lines exist again and the screen is 0.
        assertNotNull(Phone.get(Phone.canvas(), "menuLines"));
        assertEquals(0, ((Integer) Phone.get(Phone.canvas(), "screen")).intValue());
    }

    @Test
    public void aSaveThatCannotBeWrittenIsReported() throws Exception {
        Object canvas = Phone.canvas();
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        // A record store that has already been closed is put in RecordStorage's store field, so
        // the save made by toggling sound cannot be written.
        java.lang.reflect.Field store = Phone.field(Phone.type("RecordStorage"), "store");
        RecordStore closed = RecordStore.openRecordStore("closed", true);
        closed.closeRecordStore();
        store.set(null, closed);
        Phone.choose(Phone.hasLine("声音:开") ? "声音:开" : "声音:关");
        // The current displayable is captured at once and later must be an Alert.
        Object shown = display.getCurrent();
        // The store is cleared and the canvas shown again, and sound is toggled back so the
        // setting ends as it began.
        store.set(null, null);
        display.setCurrent((Displayable) canvas);
        Phone.choose(Phone.hasLine("声音:开") ? "声音:开" : "声音:关");
        assertTrue(shown instanceof Alert);
        assertSame(canvas, display.getCurrent());
    }

    @Test
    public void exitSavesAndTheSaveSurvivesARestart() throws Exception {
        Object canvas = Phone.canvas();
        // The score is set directly so the test can see it come back after the restart.
        Phone.field(Phone.type("GameSettings"), "score").set(null, Integer.valueOf(1234));
        Phone.choose("退出");
        // Exit must clear the game's thread. The next canvas() call starts a fresh game whose
        // class comes from a new class loader, so the score read afterwards can only come from the
        // saved record store.
        assertNull(Phone.get(canvas, "thread"));
        assertNotSame(canvas.getClass(), Phone.canvas().getClass());
        assertEquals(Integer.valueOf(1234), Phone.field(Phone.type("GameSettings"), "score").get(null));
    }
}
