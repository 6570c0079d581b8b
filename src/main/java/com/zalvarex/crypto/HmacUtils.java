package com.zalvarex.crypto;

import java.io.UnsupportedEncodingException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtils {

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                builder.append('0');
            }
            builder.append(hex);
        }
        return builder.toString();
    }

    private static byte[] computeHmac(byte[] message, byte[] key, String algorithm) {
        byte[] result = null;
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            result = mac.doFinal(message);
        } catch (Exception e) {
            // failed!
        }
        return result;
    }

    private static String hmacHex(String data, String secret, String algorithm) {
        String result = null;
        try {
            byte[] hmac = HmacUtils.computeHmac(data.getBytes("UTF-8"), secret.getBytes("UTF-8"), algorithm);
            result = HmacUtils.toHex(hmac);
        } catch (UnsupportedEncodingException e) {
            // this should never happen
        }
        return result;
    }

    public static String hmacMd5(String data, String secret) {
        return HmacUtils.hmacHex(data, secret, "HmacMd5");
    }

    public static String hmacSha1(String data, String secret) {
        return HmacUtils.hmacHex(data, secret, "HmacSHA1");
    }
}
