/*
 * Immutable pair of an index and its float score.
 */
package ts.zac.br.dm;

class Scores {
	final int i;
	final float score;

	public Scores(int index, float score) {
		this.i = index;
		this.score = score;
	}
}
