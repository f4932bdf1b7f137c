/*
 * The data a register or login answer is parsed into.
 */
package com.galbenix.gq.bean;

/**
 * Answer of register and login: the token and the signed-in user.
 */
public class RegistResponse {
	public String token;
	public User user;
}
