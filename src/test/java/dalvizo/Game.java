package dalvizo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import unnamed.BehindCheckLauncher;

/**
 * The game behind the splash check in a display-less MicroEmulator: the launcher builds the game
 * canvas, whose own loop is stopped so that a test runs its frames one by one, as run() does.
 */
public final class Game {
    private static EmulatorContext context;
    /** The last address the game asked the platform to open. */
    public static String requested;
    public final MainCanvas canvas;
    public final Assets assets;
    public final Image screen = Image.createImage(176, 208);

    /** Sets up the emulator once: a 176x208 device with records in memory. */
    public static synchronized void init() {
        if (context != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return Game.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { requested = url; return false; }
        };
        Common common = new Common(context);
        common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "176", "208")),
                new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
    }

    /** Removes the saved game and the settings. */
    public static void clearRecords() {
        for (String name : new String[] {"save", "settings"}) {
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Exception e) {
            }
        }
    }

    private Game(MainCanvas canvas) {
        this.canvas = canvas;
        this.assets = canvas.assets;
    }

    /** Launches the game behind the check and stops its loop; the canvas is built but no frame has run. */
    public static Game start() throws Exception {
        init();
        MIDletBridge.setThreadMIDletContext(null);
        BehindCheckLauncher launcher = new BehindCheckLauncher();
        MIDletBridge.getMIDletAccess(launcher).startApp();
        MainCanvas.exitRequested = true;
        // The loop's thread may start after startApp returns: wait until its run has ended in notifyDestroyed.
        java.lang.reflect.Field destroyed = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        long end = System.currentTimeMillis() + 5000;
        for (Thread loop; ((loop = loop()) != null || !destroyed.getBoolean(launcher)) && System.currentTimeMillis() < end; ) {
            if (loop == null) {
                Thread.sleep(10);
                continue;
            }
            loop.interrupt();
            loop.join(100);
        }
        MainCanvas.exitRequested = false;
        return new Game((MainCanvas) launcherCanvas(launcher));
    }

    private static Object launcherCanvas(BehindCheckLauncher launcher) throws Exception {
        java.lang.reflect.Field field = unnamed.GameMIDlet.class.getDeclaredField("canvas");
        field.setAccessible(true);
        return field.get(launcher);
    }

    /** The thread running the canvas's loop, if any. */
    private static Thread loop() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement element : thread.getValue()) {
                if (element.getClassName().equals("dalvizo.MainCanvas") && element.getMethodName().equals("run")) {
                    return thread.getKey();
                }
            }
        }
        return null;
    }

    /** One frame of the canvas's loop, without its waits. */
    public void frame() {
        assets.preUpdate();
        switch (assets.gameState[0]) {
            case 30:
                paint();
                assets.gameState[0] = 21;
                break;
            case 31:
                if (Assets.cutsceneStep == 0) {
                    assets.refreshCutscene();
                }
                paint();
                Assets.cutsceneStep++;
                if (Assets.cutsceneStep >= assets.cutscene.length) {
                    Assets.cutsceneActive = false;
                    assets.refreshCutscene();
                    assets.mapIds[0] = assets.mapIds[1];
                    assets.gameState[0] = 1;
                }
                break;
        }
        paint();
        assets.update();
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    public void paint() {
        Graphics g = screen.getGraphics();
        canvas.paint(g);
    }

    /** A press and release of a key, then one frame. */
    public void press(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        frame();
    }

    public void press(int... keys) {
        for (int key : keys) {
            press(key);
        }
    }

    /** A new game from the title's code, with no records kept: the cutscene and the loading run into the village. */
    public static Game inVillage() throws Exception {
        clearRecords();
        Game game = start();
        game.frames(2);
        game.assets.newGame();
        for (int i = 0; i < 60 && !game.in(7, 18); i++) {
            game.frame();
        }
        return game;
    }

    /** The hero steps up to a villager and presses 5, then 5 pages the lines to the NPC's service. */
    public void visit(int npc) {
        for (int i = 0; i < 60 && !in(7, 18); i++) {
            frame();
        }
        for (int i = 0; i < Assets.actors.length; i++) {
            game.Hero a = (game.Hero) Assets.actors[i];
            if (a.rank == npc) {
                Assets.player.posX = a.posX - 10;
                Assets.player.posY = a.posY;
            }
        }
        press(53);
        for (int i = 0; i < 10 && in(4, 0) && game.GameData.state[24] < lines(); i++) {
            press(53);
        }
    }

    private int lines() {
        return ((String[]) field("npcLines")).length;
    }

    /** A private field of the state manager, as a test reads it. */
    public Object field(String name) {
        try {
            java.lang.reflect.Field f = Assets.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(assets);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public boolean in(int state, int sub) {
        return assets.gameState[0] == state && assets.subState[0] == sub;
    }
}
