package com.dalretra.seniorenzocken.keyboard;

/**
 * Receives each backspace InputBoardView sends; longPressed asks for the last word to go.
 */
public interface OnBackspacePressedListener {
	/**
	 * Called once for each backspace; the flag tells a long press from a short one.
	 */
	void backspacePressed(boolean longPressed);
}
