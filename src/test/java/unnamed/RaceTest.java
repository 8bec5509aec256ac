package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RaceTest {
    @Test
    public void sixCarsRaceToTheFinishOnEveryTrack() throws Exception {
        for (int group = 0; group < 4; group++) {
            Phone.canvas();
            Phone.choose("开始比赛");
            for (int i = 0; i < group; i++) {
                Phone.press(Phone.DOWN);
            }
            Phone.press(Phone.FIRE);
            assertEquals(group, Phone.getInt("cycleGroup"));
            assertEquals(6, Phone.getInt("levelCount"));
            checkHudLayout();
            checkTrack();
            Phone.finishRace();
            int[] times = (int[]) Phone.get("carValues");
            int[] places = (int[]) Phone.get("carLevels");
            boolean[] seen = new boolean[6];
            for (int car = 0; car < 6; car++) {
                // every car drove its three laps, none was stopped at the 5000-tick limit
                assertTrue("car " + car + " on track " + group + ": " + times[car], times[car] > 300 && times[car] < 5000);
                seen[places[car]] = true;
                for (int other = 0; other < 6; other++) {
                    if (places[car] < places[other]) {
                        assertTrue(times[car] <= times[other]);
                    }
                }
            }
            for (int place = 0; place < 6; place++) {
                assertTrue(seen[place]);
            }
            Phone.press(Phone.FIRE);
            assertNull(Phone.get("loader"));
        }
    }

    /** The 13 HUD boxes of frame 90 lie on the screen. */
    private static void checkHudLayout() throws Exception {
        int[] layout = (int[]) Phone.field(Phone.type("TrackScreen"), "layout").get(null);
        for (int box = 0; box < 13; box++) {
            int x = layout[box * 4], y = layout[box * 4 + 1], w = layout[box * 4 + 2], h = layout[box * 4 + 3];
            assertTrue("box " + box, w > 0 && h > 0 && x >= 0 && y >= 0 && x + w <= 240 && y + h <= 320);
        }
    }

    /** The track file gives a loop of gates with rough and slippery stretches and a ramp, closed back to gate 0. */
    private static void checkTrack() throws Exception {
        int count = Phone.getInt("loader.segmentCount");
        int[] types = (int[]) Phone.get("loader.segmentTypes");
        Object[] segments = (Object[]) Phone.get("loader.segments");
        assertTrue(count > 30);
        boolean rough = false, slippery = false, ramp = false;
        for (int i = 0; i < count; i++) {
            rough |= types[i] == 1;
            slippery |= types[i] == 2;
            Object[] nodes = (Object[]) Phone.get(segments[i], "nodes");
            for (int j = 0; j < nodes.length; j++) {
                ramp |= ((Integer) Phone.get(nodes[j], "originX")).intValue() == 3;
            }
        }
        assertTrue(rough && slippery && ramp);
        Object[] lastNodes = (Object[]) Phone.get(segments[count - 1], "nodes");
        Object road = lastNodes[lastNodes.length - 2];
        assertEquals(Integer.valueOf(-1), Phone.get(road, "originX"));
        Object quad = ((Object[]) Phone.get(road, "cells"))[0];
        Object[] corners = (Object[]) Phone.get(quad, "sprites");
        assertEquals(Phone.get(Phone.get(segments[0], "end"), "vx"), Phone.get(corners[2], "vx"));
        assertEquals(Phone.get(Phone.get(segments[0], "start"), "vz"), Phone.get(corners[3], "vz"));
    }
}
