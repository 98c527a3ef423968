/*
 * Callback that providers invoke when a refresh request finishes, passing themselves.
 */
package com.google.android.zagat.content;

public interface ProviderUpdated {
	public void providerUpdate (Object provider);
}
