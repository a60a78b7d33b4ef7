/*
 * Runnable that releases one AdContainer's controller when run.
 */
package app.mraid;

public class ReleaseRunnable implements Runnable {
	public final AdContainer target;
	public ReleaseRunnable(AdContainer ct){
		target=ct;
	}
	@Override
	public void run() {
		AdContainer.getController(target).release();
		
	}

}
