/*
 * Checks AppConfig's message sealing: encrypt gives 64 uppercase hex digits that differ between
 * calls on one text, decrypt reverses it and returns FAILED for unsealed text, and after initKey
 * with the connector on and a class id set, earlier ciphertext no longer opens.
 */
package app.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void messagesRoundTripGarbageFailsAndTheEnhancedKeyDiffers() throws Exception {
        AppConfig config = AppConfig.getInstance();
        String text = "FARIS#|COLL|TEA";
        String sealed = config.encrypt(text);
        assertTrue(sealed.matches("[0-9A-F]{64}"));
        assertNotEquals(sealed, config.encrypt(text));
        assertEquals(text, config.decrypt(sealed));
        assertEquals("FAILED", config.decrypt("FARIS#|COLL|TEA sent as plain text"));

        config.useConnector = true;
        config.classId = "k1";
        config.initKey();
        assertNotEquals(text, config.decrypt(sealed));
        assertEquals(text, config.decrypt(config.encrypt(text)));
    }
}
