/*
 * Relays progress percentages from the HttpClient base to a ProgressPanel, and drops them when the
 * panel is null.
 */
package app.progress;

import app.net.HttpClient;
import app.ui.ProgressPanel;

final class ProgressBridge extends HttpClient {

	//@formatter:off
	final ProgressPanel target;
	//@formatter:on


	ProgressBridge(String url, ProgressPanel target)
	{
		super(url);
		this.target = target;
	}


	@Override
	public final void onProgress(int pct)
	{
		if(target != null)
			target.setProgress(pct);
	}
}
