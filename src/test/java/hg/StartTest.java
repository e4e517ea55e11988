package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsMainMenu() {
        Harness.boot();
        assertNotNull(HG.midlet);
        assertEquals(39, Harness.screen());
    }
}
