package ts.zac.br.dm;

/**
 * A board cell (x,y), or the offset of a hop when built from deltas.
 */
class Coord {
	public final int x;
	public final int y;
	public Coord(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
