/*
 * Starts the game from its intro and, once the title menu shows, checks that setup has loaded its
 * resources: every image but the scene ones, each frame table except 14, the player sprite's frame
 * data and the sound.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

public class StartTest {

    @Test
    public void introReachesTitleMenuWithResourcesLoaded() throws Exception {
        Phone phone = Phone.start();
        // -2 is the intro state and -1 the title menu, and the wait allows up to 20000 for the
        // change.
        assertEquals(-2, phone.num("state"));
        phone.waitFor(() -> phone.num("state") == -1, 20000);
        Object[] images = (Object[]) phone.get("images");
        for (int i = 0; i < images.length; i++) {
            // The scene images 17, 22, 25, 30 and 31 are loaded by their scene, not at setup.
            boolean scene = i == 17 || i == 22 || i == 25 || i == 30 || i == 31;
            assertEquals("image " + i, !scene, images[i] != null);
        }
        // loadFrames is private and static, so it is called by reflection with a null target.
        Method loadFrames = phone.game.getClass().getDeclaredMethod("loadFrames", int.class);
        loadFrames.setAccessible(true);
        for (int id = 0; id <= 15; id++) {
            if (id != 14) {
                assertNotNull("frame table " + id, loadFrames.invoke(null, id));
            }
        }
        Object sprite = phone.get("playerSprite");
        Field frameData = sprite.getClass().getDeclaredField("frameData");
        frameData.setAccessible(true);
        assertNotNull(frameData.get(sprite));
        assertNotNull(phone.get("sound"));
        assertEquals(0, phone.num("menuPage"));
        phone.stop();
    }
}
