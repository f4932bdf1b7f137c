/*
 * A user's profile with private fields and only getters, plus the process-wide current user held
 * in static state. setCurrentUser keeps hasLogin in step with it.
 */
package com.galbenix.gq.bean;

import java.util.List;

public class User {

	/**
	 * Shared by the whole process until setCurrentUser replaces it.
	 */
	private static User currentUser;
	/** true while a user is set */
	public static boolean hasLogin;

	private int id;
	private String mobile;
	private String nikename;
	private String sex;
	private String city;
	private String birthDay;
	private String headImg;
	private int scores;
	private List<Passports> passports;

	public static User getCurrentUser() {
		return currentUser;
	}

	public static void setCurrentUser(User user) {
		currentUser = user;
		// Passing null signs out: it clears the user and sets hasLogin to false.
		hasLogin = user != null;
	}

	public int getId() {
		return id;
	}

	public String getMobile() {
		return mobile;
	}

	public String getNikeName() {
		return nikename;
	}

	public String getSex() {
		return sex;
	}

	public String getCity() {
		return city;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public String getHeadImg() {
		return headImg;
	}

	public int getScores() {
		return scores;
	}

	public List<Passports> getPassports() {
		return passports;
	}
}
