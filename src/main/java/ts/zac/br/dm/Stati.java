package ts.zac.br.dm;

/**
 * Whose turn it is: HAL or the user.
 */
public enum Stati {
	HAL,		// turn for halcentral
	USER		// turn for user
}
