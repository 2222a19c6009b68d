/*
 * Forwards every click, from any view, to SDMmain.handleClick.
 */
package eu.lorvebex.sdm;

import android.view.View;

class MainClickListener implements View.OnClickListener {
	final SDMmain main;
	
	MainClickListener(SDMmain main) {
		this.main = main;
	}

	public void onClick(View v) {
		main.handleClick();
	}
}
