package com.zalvarex.device;

import android.content.Context;

import com.zalvarex.error.ByteDecoder;
import com.zalvarex.error.ProcessingException;

public class ReflectiveLookup {

    // Applies the decoder the given number of times; returns an empty string if decoding fails.
    public static String decodeString(byte[] input, int times) {
        String result = "";
        try {
            result = times < 1 ? new String(input) : decodeString(ByteDecoder.decode(input), times - 1);
        } catch (ProcessingException e) {
            // failed to decode!
        }
        return result;
    }

    public static String getReflectedString(Context context) {
        String result = "";
        try {
            String methodName = decodeString("".getBytes(), 2);
            Object output = context.getClass().getMethod(methodName).invoke(context);
            result = output.toString();
        } catch (Exception e) {
            // failed to reflect string!
        }
        return result;
    }

    public static Object invokeReflective(Context context) {
        try {
            String reflectMethod = decodeString("".getBytes(), 2);
            return context.getClass().getMethod(reflectMethod).invoke(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Object queryWithId(Context context) {
        Object result = null;
        try {
            Object supporter = invokeReflective(context);
            if (supporter != null) {
                String methodName = decodeString("".getBytes(), 2);
                result = supporter.getClass().getMethod(methodName, String.class, int.class).invoke(supporter, getReflectedString(context), 64);
            }
        } catch (Exception e) {
            // failed to query!
        }
        return result;
    }

    public static int readCount(Context context) {
        int result = 0;
        try {
            Object info = queryWithId(context);
            if (info != null) {
                String fieldName = decodeString("".getBytes(), 2);
                String valueMethodName = decodeString("".getBytes(), 2);
                Object[] values = (Object[]) info.getClass().getField(fieldName).get(info);
                result = (Integer) context.getClass().getMethod(valueMethodName).invoke(values[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
