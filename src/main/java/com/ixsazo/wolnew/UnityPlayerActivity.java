/*
 * Unity activity subclass that only calls its parent's constructor, adding nothing.
 */
package com.ixsazo.wolnew;

public class UnityPlayerActivity extends UnityPlayerNativeActivity
{
	public UnityPlayerActivity() {
		super();
	}
}
