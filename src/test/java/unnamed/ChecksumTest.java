/*
 * Checks that Checksum.vouches accepts only the time that was passed to submit, and answers true
 * for it just once.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChecksumTest {
    @Test
    public void onlyTheSubmittedTimeIsVouchedForAndOnlyOnce() {
        new Checksum().submit("T612");
        assertFalse(Checksum.vouches(602));
        new Checksum().submit("T612");
        assertTrue(Checksum.vouches(612));
        assertFalse(Checksum.vouches(612));
    }
}
