import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExtendTorpedoMidletTest {

    @Test
    public void startShowsTheAdvertFirst() throws Exception {
        Phone.start();
        assertTrue(Phone.waitFor(AdvertTorpedoLi.class) instanceof AdvertTorpedoLi);
    }
}
