/*
 * Holds one row of a process list. The row gets the label and icon to show, the pids and process
 * name to act on, and its memory already formatted as text in size. The checked flag is the only
 * field that changes after construction, through the row's checkbox.
 */
package com.home.kite.launcher.settings;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * One running process in the RAM booster list: label, icon, the pids to kill, the process name
 * for killBackgroundProcesses, its memory as text, and whether its row is checked.
 */
public class AppDetails {

	/**
	 * Values for processType.
	 */
	public static final int RUNNING_PROCESS = 0;
	public static final int CACHED_PROCESS = 1;

	private String appName;
	private Drawable icon;
	/**
	 * Stored from the constructor, but no getter reads it.
	 */
	private int memory;
	private boolean checked;
	private int processType;
	/**
	 * A process can have several pids, so this is a list.
	 */
	private List<Integer> pId;
	private String processName;
	private String size;

	/**
	 * @param checked 1 starts the row checked, 0 unchecked
	 * @param processType RUNNING_PROCESS or CACHED_PROCESS
	 */
	public AppDetails(String appName, Drawable icon, int memory, int checked, int processType,
			List<Integer> pId, String processName, String size) {
		this.appName = appName;
		this.icon = icon;
		this.memory = memory;
		// Any value other than 1, including 0 and negatives, leaves the row unchecked.
		this.checked = checked == 1;
		this.processType = processType;
		this.pId = pId;
		this.processName = processName;
		this.size = size;
	}

	public String getAppName() {
		return appName;
	}

	public Drawable getIcon() {
		return icon;
	}

	public List<Integer> getpId() {
		return pId;
	}

	public String getProcessName() {
		return processName;
	}

	public String getSize() {
		return size;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public String toString() {
		// Example: label "Mail" with process "com.mail:sync" gives "Mail (com.mail:sync)".
		return appName + " (" + processName + ")";
	}
}
