package dalvizo;

public class TileMap extends MapBase {
	/**
	 * Null until a loader assigns it. Any access before then throws NullPointerException.
	 */
	public short[][][] layers = null;
}
