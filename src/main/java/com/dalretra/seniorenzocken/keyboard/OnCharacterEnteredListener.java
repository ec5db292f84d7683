package com.dalretra.seniorenzocken.keyboard;

/**
 * Receives the text of each key InputBoardView types.
 */
public interface OnCharacterEnteredListener {
	/**
	 * Called once for each key typed, with that key's text.
	 */
	void characterEntered(String text);
}
