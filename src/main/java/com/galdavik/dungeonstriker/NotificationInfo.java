/*
 * One scheduled notification: trigger time in epoch milliseconds, title and text.
 */
package com.galdavik.dungeonstriker;

public class NotificationInfo {
	public long time;
	public String title;
	public String content;
}
