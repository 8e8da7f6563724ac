/*
 * Declares online and offline callbacks plus pause, resume and destroy operations.
 */
package VelneLor.android.view;

public interface IConnectivityView {
	void onOnline();
	void onOffline();

	void pause();
	void resume();
	void destroy();
}
