/*
 * Checks that each of the four XorString decoders undoes itself for a given key, so decoding twice
 * returns the input. The key comes first for B and C. nanoTime makes the text differ on every run,
 * and for A the single decode must also change it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class XorStringTest {

    @Test
    public void decodingTwiceWithTheSameKeyGivesTheTextBack() {
        String text = "Test-" + System.nanoTime() + " ~ Text";
        int key = 0x5a3;
        assertNotEquals(text, XorStringA.decode(text, key));
        assertEquals(text, XorStringA.decode(XorStringA.decode(text, key), key));
        assertEquals(text, XorStringB.decode(key, XorStringB.decode(key, text)));
        assertEquals(text, XorStringC.decode(key, XorStringC.decode(key, text)));
        assertEquals(text, XorStringD.decode(XorStringD.decode(text, key), key));
    }
}
