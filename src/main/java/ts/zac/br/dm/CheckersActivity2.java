package ts.zac.br.dm;

/**
 * The game screen opened on a new game, where CheckersActivity resumes the saved one.
 */
public class CheckersActivity2 extends CheckersActivity {

    @Override
    protected boolean newGame() {
        return true;
    }
}
