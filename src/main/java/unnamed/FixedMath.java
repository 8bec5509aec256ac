package unnamed;

/**
 * Fixed-point maths. Angles are int degrees and sin and cos are 16.16 fixed point (65536 = 1.0). A
 * heading h points along (-sin h, -cos h) in (x, z), which is (-sin h, cos h) on the flat (x, -z)
 * plane that cars move in. Results of the vector operations land in the static fields below.
 */
public final class FixedMath {
    public static final Vector3 translated = new Vector3();
    public static final Vector3 scaled = new Vector3();
    public static final Vector3 rotatedX = new Vector3();
    public static final Vector3 rotatedY = new Vector3();
    private static final int[] SINES = new int[360];

    static {
        for (int i = 0; i < 360; i++) {
            SINES[i] = (int) Math.floor(Math.sin(Math.toRadians(i)) * 65536.0 + 0.5);
        }
    }

    public static final int sin(int angle) {
        return SINES[wrapAngle(angle)];
    }

    public static final int cos(int angle) {
        return SINES[wrapAngle(angle + 90)];
    }

    public static final int wrapAngle(int angle) {
        angle %= 360;
        return angle < 0 ? angle + 360 : angle;
    }

    /**
     * The smaller way round from a to b, 0..180.
     */
    public static final int angleDiff(int a, int b) {
        int d = wrapAngle(b - a);
        return d > 180 ? 360 - d : d;
    }

    /**
     * True when b is reached from a by lowering the angle, the way steerLeft turns.
     */
    public static final boolean isLeftOf(int a, int b) {
        return wrapAngle(b - a) > 180;
    }

    /**
     * The heading that points along v in (x, z), 0..359, or -1 for a zero vector.
     */
    public static final int angleOf(Vector3 v) {
        return headingOf(-v.vx, -v.vz);
    }

    /**
     * The heading that points along (x, y) on the flat (x, -z) plane, or -1 for a zero vector.
     */
    public static final int angleOf(long x, long y) {
        return headingOf(-x, y);
    }

    /**
     * The angle h with sin h along s and cos h along c.
     */
    private static int headingOf(long s, long c) {
        if (s == 0L && c == 0L) {
            return -1;
        }
        long as = abs(s);
        long ac = abs(c);
        // The first angle of 0..90 at which sin * |c| reaches cos * |s|, or the one before it if
        // that is nearer.
        int low = 0;
        int high = 90;
        while (low < high) {
            int mid = (low + high) >> 1;
            if ((long) SINES[mid] * ac - (long) SINES[90 - mid] * as >= 0L) {
                high = mid;
            } else {
                low = mid + 1;
            }
        }
        if (low > 0 && abs((long) SINES[low - 1] * ac - (long) SINES[91 - low] * as) < abs((long) SINES[low] * ac - (long) SINES[90 - low] * as)) {
            low--;
        }
        if (c >= 0L) {
            return s >= 0L ? low : wrapAngle(360 - low);
        }
        return s >= 0L ? 180 - low : 180 + low;
    }

    /**
     * p moved by (x, y, z).
     */
    public static final void translate(Vector3 p, long x, long y, long z) {
        translated.set(p.vx + x, p.vy + y, p.vz + z);
    }

    /**
     * p scaled per axis.
     */
    public static final void scaleAxes(Vector3 p, long sx, long sy, long sz) {
        scaled.set(p.vx * sx, p.vy * sy, p.vz * sz);
    }

    public static final void rotateX(Vector3 p, int cos, int sin) {
        rotatedX.set(p.vx, p.vy * cos + p.vz * sin >> 16, p.vz * cos - p.vy * sin >> 16);
    }

    public static final void rotateY(Vector3 p, int cos, int sin) {
        rotatedY.set(p.vx * cos + p.vz * sin >> 16, p.vy, p.vz * cos - p.vx * sin >> 16);
    }

    private static long cross(long ax, long ay, long bx, long by) {
        return ax * by - ay * bx;
    }

    /**
     * Which side of the line a-b the point p lies on; a point on the line counts with the left.
     */
    private static boolean sideOf(Effects a, Effects b, Effects p) {
        return cross(b.x - a.x, b.y - a.y, p.x - a.x, p.y - a.y) >= 0L;
    }

    /**
     * Do the flat segments a1-a2 and b1-b2 meet. An end lying on the other line counts on one side
     * only, so a move that ends on a gate and the next one that leaves it cross it once.
     */
    public static final boolean segmentsOverlap(Effects a1, Effects a2, Effects b1, Effects b2) {
        return sideOf(b1, b2, a1) != sideOf(b1, b2, a2) && sideOf(a1, a2, b1) != sideOf(a1, a2, b2);
    }

    /**
     * Where the lines through a1-a2 and b1-b2 cross; a1 when they are parallel.
     */
    public static final Effects intersectionOf(Effects a1, Effects a2, Effects b1, Effects b2) {
        long den = cross(a2.x - a1.x, a2.y - a1.y, b2.x - b1.x, b2.y - b1.y);
        if (den == 0L) {
            return new Effects(a1.x, a1.y);
        }
        long num = cross(b1.x - a1.x, b1.y - a1.y, b2.x - b1.x, b2.y - b1.y);
        return new Effects(a1.x + (a2.x - a1.x) * num / den, a1.y + (a2.y - a1.y) * num / den);
    }

    /**
     * The point of segment a-b on the plane through point with this normal, or null when the
     * segment runs parallel to the plane.
     */
    public static final Vector3 intersectPlane(Vector3 a, Vector3 b, Vector3 normal, Vector3 point) {
        Vector3 ab = b.subtract(a);
        long den = ab.dot(normal);
        if (den == 0L) {
            return null;
        }
        long num = point.subtract(a).dot(normal);
        return new Vector3(a.vx + ab.vx * num / den, a.vy + ab.vy * num / den, a.vz + ab.vz * num / den);
    }

    /**
     * True when the corner indexes i, j, k keep the order 0-1-2.
     */
    public static final boolean isClockwise(int i, int j, int k) {
        return (j - i + 3) % 3 == 1 && (k - j + 3) % 3 == 1;
    }

    /**
     * Flat distance from p to the line through a and b.
     */
    public static final long progressAlong(Vector3 p, Vector3 a, Vector3 b) {
        long dx = b.vx - a.vx;
        long dz = b.vz - a.vz;
        long length = sqrt(dx * dx + dz * dz);
        return length == 0L ? 0L : abs(cross(dx, dz, p.vx - a.vx, p.vz - a.vz)) / length;
    }

    /**
     * The screen diagonal.
     */
    public static final int viewScale(int w, int h) {
        return (int) sqrt((long) w * w + (long) h * h);
    }

    public static final long sqrt(long n) {
        if (n <= 0L) {
            return 0L;
        }
        long x = n;
        long y = (x + 1L) >> 1;
        while (y < x) {
            x = y;
            y = (x + n / x) >> 1;
        }
        return x;
    }

    public static final long abs(long n) {
        return n < 0L ? -n : n;
    }
}
