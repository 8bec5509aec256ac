/*
 * Checks races in the running game, and a few track and renderer classes directly. The first test
 * races the full six-car field on each of four track groups, checking the HUD layout, the loaded
 * track and the finishing order. The other tests check the speed exchange in a collision, an
 * animation start, node removal from a segment, and clipping at the near plane.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RaceTest {
    @Test
    public void sixCarsRaceToTheFinishOnEveryTrack() throws Exception {
        // Group g is reached by pressing DOWN g times after choosing the start line.
        for (int group = 0; group < 4; group++) {
            Phone.canvas();
            Phone.choose("开始比赛");
            for (int i = 0; i < group; i++) {
                Phone.press(Phone.DOWN);
            }
            Phone.press(Phone.FIRE);
            assertEquals(group, Phone.getInt("trackGroup"));
            assertEquals(6, Phone.getInt("carCount"));
            checkHudLayout();
            checkTrack();
            Phone.finishRace();
            int[] times = (int[]) Phone.get("finishTicks");
            // places gives each car's 0-based finishing place. Every place from 0 to 5 must be
            // used once, and a better place may never have a slower time.
            int[] places = (int[]) Phone.get("finishPlaces");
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
            // Leaving the result screen drops the track.
            assertNull(Phone.get("track"));
        }
    }

    @Test
    public void aRammedCarIsPushedAsideAndEachCarKeepsMostOfItsOwnSpeed() throws Exception {
        Object canvas = Phone.canvas();
        Phone.choose("开始比赛");
        Phone.press(Phone.FIRE);
        Object[] cars = (Object[]) Phone.get("track.cars");
        Object rammer = cars[1], hit = cars[0];
        Object started, stunned, rammerSpeed, hitSpeed;
        // Setup and the single update all run while holding the canvas's monitor, so the game's
        // own tick cannot move the cars in between.
        synchronized (canvas) {
            started = Phone.get("track.raceStarted");
            Object place = Phone.get(rammer, "clip");
            // The hit car gets a copy of the rammer's clip, made with the clip class's copy
            // constructor, so the two cars overlap when the rammer updates.
            Phone.field(hit.getClass(), "clip").set(hit, place.getClass().getConstructor(place.getClass()).newInstance(place));
            Phone.field(hit.getClass(), "handling").setInt(hit, 20);
            Phone.field(hit.getClass(), "speed").setInt(hit, 20000);
            Phone.field(rammer.getClass(), "handling").setInt(rammer, 60);
            // Worked numbers: the rammer at 100000 ends at 80000 + 4000, and the hit car at 20000
            // ends at 16000 + 20000. Each car keeps four fifths of its own speed and gains a fifth
            // of the other's.
            Phone.field(rammer.getClass(), "speed").setInt(rammer, 100000);
            rammer.getClass().getMethod("update").invoke(rammer);
            stunned = Phone.get(hit, "stunned");
            rammerSpeed = Phone.get(rammer, "speed");
            hitSpeed = Phone.get(hit, "speed");
        }
        Phone.finishRace();
        Phone.press(Phone.FIRE);
        // raceStarted is still false, so the cars were on the grid when the rammer was updated.
        assertEquals(Boolean.FALSE, started);
        assertEquals(Boolean.TRUE, stunned);
        assertEquals(Integer.valueOf(80000 + 4000), rammerSpeed);
        assertEquals(Integer.valueOf(16000 + 20000), hitSpeed);
    }

    @Test
    public void aNewPlayerStartsSequenceZeroWhenAskedOnlyOnChange() throws Exception {
        Object animator = Phone.get("animator");
        Class type = Phone.type("AnimationPlayer");
        // The player is built with 54 and false. Starting sequence 0 on this new player must still
        // reset its frame to 0.
        Object player = type.getConstructor(animator.getClass(), int.class, boolean.class).newInstance(animator, Integer.valueOf(54), Boolean.FALSE);
        type.getMethod("startSequenceIfChanged", int.class).invoke(player, Integer.valueOf(0));
        assertEquals(Short.valueOf((short) 0), Phone.get(player, "frame"));
    }

    @Test
    public void aSegmentDropsOnlyANodeItHolds() {
        // removeNode matches by identity: a different Sprite built the same way is not removed,
        // and removing a node that is already gone leaves the empty array as it is.
        Boundary segment = new Boundary(new Vector3(), new Vector3(100, 0, 0));
        Sprite kept = new Sprite(-1, -1);
        segment.addNode(kept);
        segment.removeNode(new Sprite(-1, -1));
        assertSame(kept, segment.nodes[0]);
        segment.removeNode(kept);
        assertEquals(0, segment.nodes.length);
        segment.removeNode(kept);
        assertEquals(0, segment.nodes.length);
    }

    /** The camera looks along -z from the origin: only what lies beyond its near plane at z -64 is kept. */
    @Test
    public void aMeshTriangleThroughTheNearPlaneIsDrawnClipped() {
        TriangleRenderer renderer = new TriangleRenderer(8);
        Sprite mesh = new Sprite(-1, -1);
        // Two corners lie in front at z -200 and one lies behind at z 200. Cutting at the near
        // plane leaves a quadrilateral, which is split into two triangles.
        mesh.buildCells(new long[][] { { -100, 0, -200 }, { 100, 0, -200 }, { 0, 0, 200 } }, new int[][] { { 0, 1, 2 } }, new int[] { 0x808080 });
        renderer.addSceneNode(mesh);
        assertEquals(2, renderer.polyCount);
        for (int i = 0; i < renderer.polyCount; i++) {
            for (int corner = 0; corner < 3; corner++) {
                // -63 allows one unit of rounding at the plane.
                assertTrue(renderer.polygons[i].sprites[corner].vz <= -63);
            }
        }
    }

    /** The 13 HUD boxes of frame 90 lie on the screen. */
    private static void checkHudLayout() throws Exception {
        // layout holds four ints per box (x, y, width, height), and each box must fit a 240 by 320
        // screen.
        int[] layout = (int[]) Phone.field(Phone.type("TrackScreen"), "layout").get(null);
        for (int box = 0; box < 13; box++) {
            int x = layout[box * 4], y = layout[box * 4 + 1], w = layout[box * 4 + 2], h = layout[box * 4 + 3];
            assertTrue("box " + box, w > 0 && h > 0 && x >= 0 && y >= 0 && x + w <= 240 && y + h <= 320);
        }
    }

    /** The track file gives a loop of gates with rough and slippery stretches and a ramp, closed back to gate 0. */
    private static void checkTrack() throws Exception {
        int count = Phone.getInt("track.segmentCount");
        int[] types = (int[]) Phone.get("track.segmentTypes");
        Object[] segments = (Object[]) Phone.get("track.segments");
        assertTrue(count > 30);
        boolean rough = false, slippery = false, ramp = false;
        // Segment types 1 and 2 are taken as rough and slippery, and a node whose originX is 3 as
        // a ramp; all three must occur on the track.
        for (int i = 0; i < count; i++) {
            rough |= types[i] == 1;
            slippery |= types[i] == 2;
            Object[] nodes = (Object[]) Phone.get(segments[i], "nodes");
            for (int j = 0; j < nodes.length; j++) {
                ramp |= ((Integer) Phone.get(nodes[j], "originX")).intValue() == 3;
            }
        }
        assertTrue(rough && slippery && ramp);
        // The second-last node of the last segment is the road piece, marked by originX -1. Its
        // first cell's corners 2 and 3 must line up with gate 0's end x and start z, which closes
        // the loop.
        Object[] lastNodes = (Object[]) Phone.get(segments[count - 1], "nodes");
        Object road = lastNodes[lastNodes.length - 2];
        assertEquals(Integer.valueOf(-1), Phone.get(road, "originX"));
        Object quad = ((Object[]) Phone.get(road, "cells"))[0];
        Object[] corners = (Object[]) Phone.get(quad, "sprites");
        assertEquals(Phone.get(Phone.get(segments[0], "end"), "vx"), Phone.get(corners[2], "vx"));
        assertEquals(Phone.get(Phone.get(segments[0], "start"), "vz"), Phone.get(corners[3], "vz"));
    }
}
