package unnamed;

/**
 * Vouches for a finish time. The race submits "T" + ticks only while its tick counters agree, so a
 * time bent by the 0 key is never vouched for.
 */
public final class Checksum {
    private static int vouched;

    public final void submit(String text) {
        vouched = text.hashCode();
    }

    /**
     * True when the last submission was this time. Reading it clears it, so one vouch serves one
     * save.
     */
    public static final boolean vouches(int ticks) {
        boolean result = vouched != 0 && vouched == new StringBuffer("T").append(ticks).toString().hashCode();
        vouched = 0;
        return result;
    }
}
