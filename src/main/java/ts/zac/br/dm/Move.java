package ts.zac.br.dm;

/**
 * One hop of a move, from (x1,y1) to (x2,y2), drawn as a line.
 */
class Move {
	public final int x1;
	public final int y1;
	public final int x2;
	public final int y2;
	public Move(int x1, int y1, int x2, int y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}
}
