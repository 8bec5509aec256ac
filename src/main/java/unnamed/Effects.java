package unnamed;

/**
 * A point on the flat (x, -z) plane that cars move and collide in, or a projected screen point.
 */
public final class Effects {
    public long x;
    public long y;

    public Effects() {
    }

    public Effects(long x, long y) {
        set(x, y);
    }

    public final void set(long x, long y) {
        this.x = x;
        this.y = y;
    }

    public final void copyFrom(Effects e) {
        x = e.x;
        y = e.y;
    }
}
