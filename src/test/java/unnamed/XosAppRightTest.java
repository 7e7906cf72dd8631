/*
 * Checks that validRight refuses right R1 on module M1 for a new xos_app with no rights model
 * loaded.
 */
package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class XosAppRightTest {

    @Test
    public void holdsNoRightWithoutARightsModel() {
        assertFalse(new xos_app().validRight("M1", "R1"));
    }
}
