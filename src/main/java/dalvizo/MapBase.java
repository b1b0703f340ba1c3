package dalvizo;

/** A room of a map: its size in tiles, its place on the area's room map and its decorations. */
public class MapBase {
    /** Width and height in 16-pixel tiles. */
    public int width;
    public int height;
    /** The room's id, and its column and row on the room map in screens (176x208 pixels each). */
    public int room;
    public int col;
    public int row;
    /** Decorations: {tile x, tile y, object << 3 | transform} triples, drawn by drawMapObjects. */
    public short[] objects;
}
