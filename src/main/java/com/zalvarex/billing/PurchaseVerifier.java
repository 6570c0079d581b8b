/*
 * Checks that purchase JSON was signed by the private key matching a given RSA public key, using
 * SHA1withRSA. verifyAll calls verifyPurchase for each purchase. verifyPurchase rejects missing
 * input, builds an X.509 key through parsePublicKey from the decoded key string, and then calls
 * verifySignature. Missing data yields false, a malformed key throws IllegalArgumentException, and
 * signature or decoding failures yield false.
 */
package com.zalvarex.billing;

import android.text.TextUtils;
import android.util.Log;

import com.zalvarex.billing.model.Purchase;
import com.zalvarex.error.ByteDecoder;
import com.zalvarex.error.ProcessingException;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

public class PurchaseVerifier
{

	/**
	 * Stops at the first purchase that fails. An empty list returns true.
	 */
	public static boolean verifyAll (String publicKey, List<Purchase> list)
    {
        for (Purchase purchase : list)
        {
            if (!verifyPurchase(publicKey, purchase.getOriginalJson(), purchase.getSignature()))
            {
                return false;
            }
        }

        return true;
    }


	/**
	 * Verifies that the data was signed with the given signature. The data is in JSON
	 * format and contains, among others, details about the purchase order. The data and signature are the raw data and
	 * signature.
	 * 
	 * @param base64PublicKey
	 *            the encoded public key to use for verifying.
	 * @param signedData
	 *            the signed JSON string (signed, not encrypted)
	 * @param signature
	 *            the signature for the data, signed with the private key
	 */
	public static boolean verifyPurchase (String base64PublicKey, String signedData, String signature)
    {
		// A null data or key string returns false without logging. An empty key or data string, or
		// a null or empty signature, logs and returns false, because TextUtils.isEmpty treats null
		// as empty.
		boolean verified = false;

		if ((signedData != null) && (base64PublicKey != null))
        {
			if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature))
            {
				Log.e("IABUtil/Security", "Purchase verification failed: missing data.");
			}
            else
            {
				// parsePublicKey may throw IllegalArgumentException, which propagates out of this
				// method and verifyAll instead of becoming false.
				PublicKey key = parsePublicKey(base64PublicKey);
				verified = verifySignature(key, signedData, signature);
			}
		}

		return verified;
	}

	/**
	 * Generates a PublicKey instance from a string containing the encoded public key.
	 * 
	 * @param enc64PublicKey
	 *            encoded public key
	 * @throws IllegalArgumentException
	 *             if encodedPublicKey is invalid
	 */
	public static PublicKey parsePublicKey (String enc64PublicKey)
    {
		try
        {
			// A decoding failure surfaces as ProcessingException and is rethrown below as
			// IllegalArgumentException.
			byte[] decodedKey = ByteDecoder.decode(enc64PublicKey);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		}
        catch (NoSuchAlgorithmException e)
        {
			// "RSA" is guaranteed to be available.
			throw new RuntimeException(e);
		}
        catch (InvalidKeySpecException e)
        {
			throw new IllegalArgumentException(e);
		}
		catch(ProcessingException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Verifies that the given signature matches the computed signature on the data. Returns true if the data is
	 * correctly signed.
	 * 
	 * @param publicKey
	 *            public key to verify with
	 * @param signedData
	 *            the signed data
	 * @param enc64Signature
	 *            the encoded signature of the data
	 * @return true if the signature verifies, false otherwise
	 */
	public static boolean verifySignature (PublicKey publicKey, String signedData, String enc64Signature)
    {
		boolean verified = false;

		try
        {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(publicKey);
			// getBytes uses the platform default charset, so the bytes checked are the JSON in
			// that encoding.
			signature.update(signedData.getBytes());

			// Decoding errors and every crypto exception below leave verified false, so the caller
			// cannot tell a bad signature from a failure.
			byte[] decodedSignature = ByteDecoder.decode(enc64Signature);
			if (signature.verify(decodedSignature))
            {
				verified = true;
			}
		}
        catch (NoSuchAlgorithmException e)
        {
		}
        catch (InvalidKeyException e)
        {
		}
        catch (SignatureException e)
        {
		}
        catch (ProcessingException e)
        {
        }

		return verified;
	}
}
