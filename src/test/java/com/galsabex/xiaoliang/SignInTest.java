package com.galsabex.xiaoliang;

import static org.junit.Assert.*;

import com.galsabex.xiaoliang.data.UserData;

import org.junit.Test;

public class SignInTest extends JobTestBase {
	@Test
	public void signInStoresTheAccount() {
		signIn("13800000001", "secret1");
		assertEquals("13800000001", UserData.getAccountData(org.robolectric.RuntimeEnvironment.getApplication()).getAccount().account);
	}
}
