/*
 * Immutable pair of a path value and a pezzi count.
 */
package ts.zac.br.dm;

class TakePath {
	public final int path;
	public final int pezzi;
	public TakePath(int path, int pezzi) {
		this.path = path;
		this.pezzi = pezzi;
	}
}
