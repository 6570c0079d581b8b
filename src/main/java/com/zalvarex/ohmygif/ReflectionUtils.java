/*
 * Reaches framework members by reflection, with every member name produced at runtime by
 * decodeBytes. invokeObjectMethod and invokeStringMethod call no-argument methods on the Context,
 * lookupObject feeds their results into a further call, and readIntField and getFirstArrayInt read
 * values from the object it returns. Most methods catch any Exception and fall back to 0, an empty
 * string or null.
 */
package com.zalvarex.ohmygif;

import android.content.Context;

import com.zalvarex.error.ByteDecoder;
import com.zalvarex.error.ProcessingException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtils {

	/**
	 * Applies ByteDecoder.decode min times by recursion, then builds a String with the platform
	 * default charset; with min 2 the bytes are decoded twice. A ProcessingException at any depth
	 * yields an empty string.
	 */
	public static String decodeBytes(byte[] bytes, int min) {
		String ret = "";
		try {
			if (min < 1) {
				ret = new String(bytes);
			} else {
				bytes = ByteDecoder.decode(bytes);
				ret = decodeBytes(bytes, min - 1);
			}
		} catch (ProcessingException ex) {

		}
		return ret;
	}
	
	public static int readIntField(Context context) {
		int value = 0;

		try {
			Object object = lookupObject(context);
			if (object != null) {
				int min = 2;
				byte[] bytes = "".getBytes();
				String fieldName = decodeBytes(bytes, min);
				Field field;
				field = object.getClass().getField(fieldName);

				// The field must be a public field holding an Integer, which is unboxed.
				value = (Integer) field.get(object);
			}
		} catch (Exception e) {

		}

		return value;
	}

	public static String invokeStringMethod(Context context) {
		String str = "";
		try {
			byte[] bytes = "".getBytes();
			int min = 2;
			String methodName = decodeBytes(bytes, min);
			Method method;
			method = context.getClass().getMethod(methodName);

			str = method.invoke(context).toString();
		} catch (Exception e) {

		}
		return str;
	}

	public static Object invokeObjectMethod(Context context) {
		Object result = null;
		try {
			byte[] bytes = "".getBytes();
			int min = 2;
			String methodName = decodeBytes(bytes, min);
			Method method;
			method = context.getClass().getMethod(methodName);

			result = method.invoke(context);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static Object lookupObject(Context context) {
		Object object = null;
		try {
			Object target = invokeObjectMethod(context);

			if (target != null) {
				byte[] bytes = "".getBytes();
				int min = 2;
				String methodName = decodeBytes(bytes, min);
				Method method;

				method = target.getClass().getMethod(
						methodName, String.class, int.class);

				// The target's method is called with the Context's string result and the number
				// 64.
				object = method.invoke(target,
						invokeStringMethod(context), 64);
			}
		} catch (Exception e) {

		}

		return object;
	}

	public static int getFirstArrayInt(Context context) {
		int value = 0;
		try {
			Object object = lookupObject(context);
			if (object == null) {
				value = 0;
			} else {
				byte[] bytes2 = "".getBytes();
				int min = 2;
				String fieldName = decodeBytes(bytes2, min);
				String methodName = decodeBytes(bytes2, min);
				Object[] array;

				Field field = object.getClass().getField(
						fieldName);
				array = (Object[]) field.get(object);

				// The method is looked up on the Context's class but invoked on the array's first
				// element.
				Method method = context.getClass().getMethod(
						methodName);

				value = (Integer) method.invoke(array[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

}
