/*
 * Checks RSACoder against the JDK's RSA. With a freshly generated 1024-bit pair,
 * encryptByPublicKey followed by encryptBASE64 gives text that Base64 decoding and
 * RSA/ECB/PKCS1Padding decryption with the private key turn back into the input. The platform key
 * yields one 128-byte block, and a key that is not a public key makes encryption throw.
 */
package com.eldatro.app.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The form fields input1/input2 and the TCP user fields are RSACoder's Base64 of the RSA cipher text. */
@RunWith(RobolectricTestRunner.class)
public class RSACoderTest {

	@Test
	public void encryptsSoThatThePrivateKeyDecrypts() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		// RSACoder takes the public key as the Base64 of its X.509 encoding, which getEncoded()
		// returns for RSA public keys.
		String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
		byte[] data = "13800000000".getBytes("UTF-8");

		String sent = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(data, publicKey));

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		assertArrayEquals(data, cipher.doFinal(Base64.decode(sent, Base64.DEFAULT)));
	}

	@Test
	public void thePlatformKeyEncryptsToOneBlock() throws Exception {
		byte[] cipherText = RSACoder.encryptByPublicKey("123456".getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY);
		// 128 bytes is one block for a 1024-bit modulus, so the six-byte input is encrypted as a
		// single block.
		assertEquals(128, cipherText.length);
	}

	@Test(expected = Exception.class)
	public void aKeyThatIsNoPublicKeyThrows() throws Exception {
		// The key argument is not an encoded public key, so the test accepts any Exception.
		RSACoder.encryptByPublicKey("x".getBytes("UTF-8"), "bm90IGEga2V5");
	}
}
