/*
 * Accepts every progress value and ignores it; callers override OnProgress.
 */
package com.lorriza.apph.entities;

public class ZipClassListener implements ZipListener {
	public void OnProgress(int i) { }
}
