/*
 * Declares the callback that accepts a submitted user profile.
 */
package com.galbenix.gq.wxapi;

import com.galbenix.gq.bean.UserInfo;

/**
 * Takes the profile SignupPage submits; true when it was accepted.
 */
public interface UserInfoUpdater {
	boolean onSignUp(UserInfo info);
}
