/*
 * A plain holder for an icon, name, note and gender. Each value is null until its setter runs, and
 * Gender has two values.
 */
package com.galbenix.gq.bean;

public class UserInfo {
	private String userIcon;
	private String userName;
	private String userNote;
	private Gender userGender;

	public enum Gender {
		BOY, GIRL
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserNote() {
		return userNote;
	}

	public void setUserNote(String userNote) {
		this.userNote = userNote;
	}

	public Gender getUserGender() {
		return userGender;
	}

	public void setUserGender(Gender userGender) {
		this.userGender = userGender;
	}
}
