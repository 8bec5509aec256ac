/*
 * Exercises FixedMath's angle, segment and plane helpers with small worked values. Sines and
 * cosines come back scaled by 65536, so the tests shift products right by 16 to get whole units.
 * Where a heading is turned into a direction and back, one unit of rounding is allowed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FixedMathTest {
    @Test
    public void aHeadingsMovementRotationAndAngleAgree() {
        for (int h = 0; h < 360; h += 15) {
            // For heading h the tests expect a move of 1000 units to go to (-1000·sin h, -1000·cos
            // h); at h = 90 that gives dx = -1000 and dz = 0.
            long dx = -1000L * FixedMath.sin(h) >> 16;
            long dz = -1000L * FixedMath.cos(h) >> 16;
            Vector3 eye = new Vector3(0, 0, -1000);
            // Rotating the point (0, 0, -1000) by h must land on the same offset, so rotateY and
            // sin/cos agree on which way a heading turns.
            eye.rotateY(h);
            assertTrue(Math.abs(eye.vx - dx) <= 1 && Math.abs(eye.vz - dz) <= 1);
            // angleOf must recover h from that offset, both from a vector and from the (x, -z)
            // pair.
            assertTrue(FixedMath.angleDiff(h, FixedMath.angleOf(new Vector3(dx, 0, dz))) <= 1);
            assertTrue(FixedMath.angleDiff(h, FixedMath.angleOf(dx, -dz)) <= 1);
        }
        // A zero vector has no direction and reads as -1.
        assertEquals(-1, FixedMath.angleOf(new Vector3()));
    }

    @Test
    public void anglesWrapDifferAndTellTheSide() {
        assertEquals(330, FixedMath.wrapAngle(-30));
        assertEquals(5, FixedMath.wrapAngle(725));
        // angleDiff takes the shorter way round the circle: from 350 to 10 is 20, not 340, and
        // opposite headings give 180.
        assertEquals(20, FixedMath.angleDiff(350, 10));
        assertEquals(180, FixedMath.angleDiff(0, 180));
        assertTrue(FixedMath.isLeftOf(10, 350));
        assertFalse(FixedMath.isLeftOf(350, 10));
        // isLeftOf is strict: equal headings are on neither side.
        assertFalse(FixedMath.isLeftOf(40, 40));
    }

    @Test
    public void segmentsMeetOnceAndCrossWhereTheyMeet() {
        Effects gateA = new Effects(0, -100);
        Effects gateB = new Effects(0, 100);
        assertTrue(FixedMath.segmentsOverlap(new Effects(-50, 10), new Effects(50, 30), gateA, gateB));
        assertFalse(FixedMath.segmentsOverlap(new Effects(10, 10), new Effects(50, 30), gateA, gateB));
        assertFalse(FixedMath.segmentsOverlap(new Effects(-50, 200), new Effects(50, 200), gateA, gateB));
        // a move that ends on the gate and the next that leaves it cross it once
        Effects onGate = new Effects(0, 0);
        boolean first = FixedMath.segmentsOverlap(new Effects(-50, 0), onGate, gateA, gateB);
        boolean second = FixedMath.segmentsOverlap(onGate, new Effects(50, 0), gateA, gateB);
        assertTrue(first != second);
        // The move from (-50, 10) to (50, 30) meets x = 0 halfway along, where y is (10 + 30) / 2
        // = 20.
        Effects hit = FixedMath.intersectionOf(new Effects(-50, 10), new Effects(50, 30), gateA, gateB);
        assertEquals(0, hit.x);
        assertEquals(20, hit.y);
    }

    @Test
    public void aSegmentIsCutAtThePlane() {
        // The plane passes through z = -100 with its normal along -z. The segment from z 100 to z
        // -300 crosses it halfway along, so x is 40 · 200 / 400 = 20.
        Vector3 normal = new Vector3(0, 0, -200);
        Vector3 cut = FixedMath.intersectPlane(new Vector3(0, 0, 100), new Vector3(40, 0, -300), normal, new Vector3(0, 0, -100));
        assertEquals(-100, cut.vz);
        assertEquals(20, cut.vx);
        // Both ends lie at z 100, on the same side of the plane through the origin, so there is no
        // cut and the result is null.
        assertNull(FixedMath.intersectPlane(new Vector3(0, 0, 100), new Vector3(40, 0, 100), normal, new Vector3()));
        // Swapping the first and last arguments flips the answer.
        assertTrue(FixedMath.isClockwise(1, 2, 0));
        assertFalse(FixedMath.isClockwise(0, 2, 1));
    }
}
