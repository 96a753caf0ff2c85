/*
 * Runs an action under a temporary security manager that records any System.exit status and turns
 * the exit into an exception, then removes the manager.
 */
package host;

import java.security.Permission;

/**
 * Keeps System.exit from ending the test JVM. It stands outside the app's package, which
 * Robolectric instruments.
 */
public class ExitGuard extends SecurityManager {
	/**
	 * Stays -1 when the action never calls exit.
	 */
	private int mStatus = -1;

	/** Runs the action and returns the status it asked to exit with, or -1. */
	public static int run(Runnable action) {
		ExitGuard guard = new ExitGuard();
		System.setSecurityManager(guard);
		try {
			action.run();
		} catch (SecurityException e) {
		} finally {
			System.setSecurityManager(null);
		}
		return guard.mStatus;
	}

	@Override
	public void checkExit(int status) {
		mStatus = status;
		// Throwing stops the exit; run catches it.
		throw new SecurityException("exit " + status);
	}

	/**
	 * Allowing everything else lets run remove this manager afterwards.
	 */
	@Override
	public void checkPermission(Permission perm) {
	}
}
