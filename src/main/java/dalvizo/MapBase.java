package dalvizo;

/** A map: its size in tiles. */
public class MapBase {
}
