package com.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DESTest {

	@Test
	public void roundTrip() throws Exception {
		for (String text : new String[] { "player_01", "13800138000", "密码Pass!9", "" }) {
			String cipher = DES.encryptDES(text);
			assertNotEquals(text, cipher);
			assertEquals(text, DES.decryptDES(cipher));
		}
	}

	@Test
	public void sameTextGivesSameCipherText() throws Exception {
		assertEquals(DES.encryptDES("player_01"), DES.encryptDES("player_01"));
		assertNotEquals(DES.encryptDES("player_01"), DES.encryptDES("player_02"));
	}

	@Test
	public void decryptingPlainTextThrows() {
		for (String plain : new String[] { "player_01", "hello world", "abcdefgh12345678", "" }) {
			try {
				DES.decryptDES(plain);
				fail("no exception for " + plain);
			} catch (Exception expected) {
			}
		}
	}
}
