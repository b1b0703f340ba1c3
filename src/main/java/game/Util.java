package game;

import dalvizo.Assets;

/** The game's settings, kept in the record store "settings". */
public class Util {
    /** Settings by id; id 1 is the music level 0..4. */
    private static byte[] settings = {0, 2};

    public static int flag(byte id) {
        return settings[id];
    }

    /** Sets a setting within 0..4 and keeps it. */
    public static void setFlag(byte id, int value) {
        settings[id] = (byte) Math.max(0, Math.min(4, value));
        Assets.writeRecord("settings", settings);
    }

    /** Reads the kept settings. */
    public static void load() {
        byte[] kept = Assets.readRecord("settings");
        if (kept != null && kept.length == settings.length) {
            settings = kept;
        }
    }
}
