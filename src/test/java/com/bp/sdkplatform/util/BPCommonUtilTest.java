/*
 * Checks BPCommonUtil's input rules under Robolectric, which supplies the Context that checkPwd
 * and checkUserName take. Each rule gets a passing value and values just outside its limits: phone
 * numbers, passwords, account names, user names, e-mail addresses and the "ty" guest pattern.
 */
package com.bp.sdkplatform.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BPCommonUtilTest {

	@Test
	public void rules() {
		Context ctx = RuntimeEnvironment.getApplication();

		// Eleven digits starting with 1 pass; ten digits, a leading 2 or a letter in the last
		// place fail.
		assertTrue(BPCommonUtil.VerifyPhone("13800138000"));
		assertFalse(BPCommonUtil.VerifyPhone("1380013800"));
		assertFalse(BPCommonUtil.VerifyPhone("23800138000"));
		assertFalse(BPCommonUtil.VerifyPhone("1380013800a"));

		// The passing passwords are 6 and 16 characters long, and a symbol is allowed. Empty, 5
		// and 17 characters fail, and so does an inner space.
		assertTrue(BPCommonUtil.checkPwd(ctx, "abc123"));
		assertTrue(BPCommonUtil.checkPwd(ctx, "Ab#1234567890xyz"));
		assertFalse(BPCommonUtil.checkPwd(ctx, ""));
		assertFalse(BPCommonUtil.checkPwd(ctx, "abc12"));
		assertFalse(BPCommonUtil.checkPwd(ctx, "abc1234567890xyz1"));
		assertFalse(BPCommonUtil.checkPwd(ctx, "abc 123"));

		// verifyAccount accepts letters, digits and underscore but rejects a space or non-ASCII
		// letters.
		assertTrue(BPCommonUtil.verifyAccount("player_01"));
		assertFalse(BPCommonUtil.verifyAccount("player 01"));
		assertFalse(BPCommonUtil.verifyAccount("玩家player"));
		// checkUserName also takes an 11-digit phone number, and rejects a name that is empty, 3
		// characters, 20 characters or contains a hyphen.
		assertTrue(BPCommonUtil.checkUserName(ctx, "player_01"));
		assertTrue(BPCommonUtil.checkUserName(ctx, "13800138000"));
		assertFalse(BPCommonUtil.checkUserName(ctx, ""));
		assertFalse(BPCommonUtil.checkUserName(ctx, "abc"));
		assertFalse(BPCommonUtil.checkUserName(ctx, "abcdefghij0123456789"));
		assertFalse(BPCommonUtil.checkUserName(ctx, "player-01"));

		assertTrue(BPCommonUtil.verifyEmail("someone@mail.example.com"));
		assertFalse(BPCommonUtil.verifyEmail("someone@mail"));
		assertFalse(BPCommonUtil.verifyEmail("someone.mail.com"));

		// Only "ty" followed by digits counts; "ty" alone, "ty" followed by letters and another
		// prefix do not.
		assertTrue(BPCommonUtil.isTYGuestAccount("ty12345678"));
		assertFalse(BPCommonUtil.isTYGuestAccount("ty"));
		assertFalse(BPCommonUtil.isTYGuestAccount("tyler123"));
		assertFalse(BPCommonUtil.isTYGuestAccount("player12"));
	}
}
