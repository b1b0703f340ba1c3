package unnamed;

import dalvizo.MainCanvas;

/**
 * Starts the game as the splash leaves it once its check has passed: checkLevel at 1, then
 * restartCanvas(). For tests and tries only; the game itself starts at GameMIDlet.
 */
public class BehindCheckLauncher extends GameMIDlet {
    public void startApp() {
        try {
            java.lang.reflect.Field checkLevel = MainCanvas.class.getDeclaredField("checkLevel");
            checkLevel.setAccessible(true);
            checkLevel.setInt(null, 1);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
        restartCanvas();
    }
}
