/*
 * A player's square; the long constructor also sets level l and prev, the short one leaves both 0,
 * and last always starts true.
 */
package ts.zac.br.dm;

class Steps {

	public final int p;
	public final int x;
	public final int y;
	public boolean last;
	public int l;
	public int prev;

	public Steps(int player, int level, int x, int y, int prev) {
		this.p = player;
        this.l = level;
        this.x = x;
		this.y = y;
        this.prev = prev;
        last = true;
	}
	public Steps(int player, int x, int y) {
		this.p = player;
		this.x = x;
		this.y = y;
		last = true;
	}
}
