/*
 * Tells whether a string is a whole number within int range.
 */
package com.velnorio.model.noritz;

public class ValidateUtil {

	/**
	 * Whether Integer.valueOf can read the string.
	 */
	public static boolean isNumbericString(String string) {
		try {
			// E.g. "-42" and "+42" pass, while " 42", "4.2", "2147483648" and null fail.
			Integer.parseInt(string);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
