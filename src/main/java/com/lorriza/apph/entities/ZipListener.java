/*
 * Receives integer progress values; ZipFactory sends values between 10 and 110.
 */
package com.lorriza.apph.entities;

public interface ZipListener {
	public void OnProgress(int i);
}
