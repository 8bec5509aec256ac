/*
 * A three-component long vector used for world points and directions. add, subtract and scale
 * return new vectors and leave this one unchanged. translate, scaleAxes and the two rotate methods
 * change this vector in place by calling FixedMath and copying its static result back. length uses
 * FixedMath.sqrt, while distanceSquared skips the root, which is enough for depth ordering.
 */
package unnamed;

public final class Vector3 {
    public long vx;
    public long vy;
    public long vz;

    public Vector3() {
    }

    public Vector3(long x, long y, long z) {
        set(x, y, z);
    }

    public Vector3(Vector3 other) {
        set(other.vx, other.vy, other.vz);
    }

    public final void set(long x, long y, long z) {
        vx = x;
        vy = y;
        vz = z;
    }

    public final void copyFrom(Vector3 v) {
        vx = v.vx;
        vy = v.vy;
        vz = v.vz;
    }

    public final Vector3 add(Vector3 v) {
        return new Vector3(vx + v.vx, vy + v.vy, vz + v.vz);
    }

    public final Vector3 subtract(Vector3 v) {
        return new Vector3(vx - v.vx, vy - v.vy, vz - v.vz);
    }

    public final Vector3 scale(int num, int den) {
        // Multiplies before dividing and truncates toward zero, so (5,-5,0).scale(1,2) gives
        // (2,-2,0).
        return new Vector3((vx * num) / den, (vy * num) / den, (vz * num) / den);
    }

    public final long dot(Vector3 v) {
        return vx * v.vx + vy * v.vy + vz * v.vz;
    }

    /**
     * The result is read back from the shared static FixedMath.translated, so calls must not
     * overlap. The rotate methods work the same way.
     */
    public final void translate(Vector3 v) {
        FixedMath.translate(this, v.vx, v.vy, v.vz);
        copyFrom(FixedMath.translated);
    }

    public final void scaleAxes(long px, long py, long pz) {
        FixedMath.scaleAxes(this, px, py, pz);
        copyFrom(FixedMath.scaled);
    }

    public final void rotateX(int angle) {
        // The angle uses the same degree units as the renderer's yaw and pitch.
        int cos = FixedMath.cos(angle);
        int sin = FixedMath.sin(angle);
        FixedMath.rotateX(this, cos, sin);
        copyFrom(FixedMath.rotatedX);
    }

    public final void rotateY(int angle) {
        int cos = FixedMath.cos(angle);
        int sin = FixedMath.sin(angle);
        FixedMath.rotateY(this, cos, sin);
        copyFrom(FixedMath.rotatedY);
    }

    public final long length() {
        // Squares are summed in long, so components must stay small enough that the sum does not
        // overflow.
        return FixedMath.sqrt(vx * vx + vy * vy + vz * vz);
    }

    private long lengthSquared() {
        return vx * vx + vy * vy + vz * vz;
    }

    public final long distance(Vector3 v) {
        Vector3 d = subtract(v);
        return d.length();
    }

    public final long distanceSquared(Vector3 v) {
        Vector3 d = subtract(v);
        return d.lengthSquared();
    }

    /**
     * Applies a 3x4 matrix to (x,y,z,1) and shifts right by 16, so entries are 16.16 fixed point:
     * an identity diagonal of 65536 with a zero last column leaves the vector unchanged.
     */
    private void transform(long[][] matrix) {
        tmpX = (matrix[0][0] * vx + matrix[0][1] * vy + matrix[0][2] * vz + matrix[0][3] * 1L);
        tmpY = (matrix[1][0] * vx + matrix[1][1] * vy + matrix[1][2] * vz + matrix[1][3] * 1L);
        tmpZ = (matrix[2][0] * vx + matrix[2][1] * vy + matrix[2][2] * vz + matrix[2][3] * 1L);
        vx = tmpX >> 16;
        vy = tmpY >> 16;
        vz = tmpZ >> 16;
    }

    /**
     * Static holding fields for transform, shared by every Vector3.
     */
    public static long tmpX;
    public static long tmpY;
    public static long tmpZ;
}
