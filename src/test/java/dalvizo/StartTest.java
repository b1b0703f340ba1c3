/*
 * Starts the MIDlet two ways. One runs in a separate JVM under the MicroEmulator headless runner
 * with a 176 x 208 device and reads all its output. The other runs in process through Game.start
 * to check the canvas states.
 */
package dalvizo;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;

/** The MIDlet starts at the splash check, and behind the check the game canvas runs. */
public class StartTest {

    @Test(timeout = 60000)
    public void withoutThePayloadTheSplashCheckEndsTheMidlet() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder builder = new ProcessBuilder(java, "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                "org.microemu.app.Headless", "--quit", "--device", "device176x208/device.xml", "unnamed.GameMIDlet");
        // stderr is merged into stdout and read to the end before waitFor, so the child cannot
        // block on a full pipe.
        builder.redirectErrorStream(true);
        Process process = builder.start();
        StringBuilder output = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line; (line = reader.readLine()) != null; ) {
            output.append(line).append('\n');
        }
        assertEquals(output.toString(), 0, process.waitFor());
        assertTrue(output.toString(), output.indexOf("Resource not found  [_bb]") >= 0);
        assertTrue(output.toString(), output.indexOf("notifyDestroyed") >= 0);
    }

    @Test(timeout = 60000)
    public void behindTheCheckTheGameCanvasRunsItsFrames() throws Exception {
        Game game = Game.start();
        assertNotNull(game.assets);
        // The canvas starts in state 30 and reaches 21 within five frames.
        assertEquals(30, game.assets.gameState[0]);
        game.frames(5);
        assertEquals(21, game.assets.gameState[0]);
    }
}
