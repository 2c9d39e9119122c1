/*
 * Checks an id number against a weighted check character. isValid first expands a 15-digit number
 * by putting a parsed year into it and appending a computed check character. verifyChecksum then
 * requires 18 characters with 17 leading digits, and a last character equal, ignoring case, to the
 * one computed from the weighted sum of those digits.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class IdCardValidator {
	private static int[] weights = {};

	/**
	 * Dot product of nums and weights, since only i == j contributes; unequal lengths give 0.
	 */
	private static int weightedSum(int[] nums) {
		if (weights.length != nums.length) {
			return 0;
		}
		int sum = 0;
		for (int i = 0; i < nums.length; ++i) {
			for (int j = 0; j < weights.length; ++j) {
				if (i == j) {
					sum += nums[i] * weights[j];
				}
			}
		}
		return sum;
	}

	/**
	 * Maps the sum mod 11 to a check character; null only for a negative sum.
	 */
	private static String checkCodeChar(int i) {
		switch (i % 11) {
		case 0:
			return "1";
		case 1:
			return "0";
		case 2:
			return "";
		case 3:
			return "9";
		case 4:
			return "8";
		case 5:
			return "7";
		case 6:
			return "6";
		case 7:
			return "5";
		case 8:
			return "4";
		case 9:
			return "3";
		case 10:
			return "2";
		}
		return null;
	}

	/**
	 * idcard must be non-null; a failed expansion returns null and the check fails.
	 */
	protected static boolean isValid(String idcard) {
		if (idcard.length() == 15) {
			idcard = expandIdCard(idcard);
		}
		return idcard != null && verifyChecksum(idcard);
	}

	/**
	 * Every char must be a digit or parseInt throws; callers check isAllDigits first.
	 */
	private static int[] toDigits(char[] cs) {
		int[] nums = new int[cs.length];
		int idx = 0;
		for (char c : cs) {
			nums[idx++] = Integer.parseInt(String.valueOf(c));
		}
		return nums;
	}

	private static boolean verifyChecksum(String idcard) {
		if (idcard.length() != 18) {
			return false;
		}
		String codes = idcard.substring(0, idcard.length() - 1);
		String oldCheckChar = idcard.substring(idcard.length() - 1,
				idcard.length());
		if (!isAllDigits(codes)) {
			return false;
		}

		char[] cs = codes.toCharArray();
		if (cs != null) {
			int[] nums = new int[codes.length()];
			String newCheckChar = checkCodeChar(weightedSum(toDigits(cs)));
			if (newCheckChar != null) {
				if (!oldCheckChar.equalsIgnoreCase(newCheckChar)) {
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}

	/** Converts a 15-digit id card number into the 18-digit form with check char. */
	private static String expandIdCard(String idcard) {
		if (idcard.length() != 15) {
			return null;
		}
		if (!isAllDigits(idcard)) {
			return null;
		}
		Date dateTime = null;
		String birthdayAndSex = idcard.substring(6, 12);
		SimpleDateFormat sdf = new SimpleDateFormat("");
		try {
			dateTime = sdf.parse(birthdayAndSex);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateTime);
		String year = String.valueOf(cal.get(Calendar.YEAR));

		// Keeps chars 0-5, swaps chars 6-7 for the year parsed from chars 6-11 and keeps 8-14: 6 +
		// 4 + 7 = 17 digits for a four-digit year.
		String idcard17 = idcard.substring(0, 6) + year
				+ idcard.substring(8, 15);
		char[] cs = idcard17.toCharArray();
		if (cs != null) {
			int[] nums = new int[idcard17.length()];

			String checkCharStr = checkCodeChar(weightedSum(toDigits(cs)));
			if (checkCharStr == null) {
				return null;
			}
			idcard17 += checkCharStr;
		}

		return idcard17;
	}

	private static boolean isAllDigits(String s) {
		if (s == null || "".equals(s)) {
			return false;
		}
		Pattern p = Pattern.compile("^[0-9]*$");
		return p.matcher(s).matches();
	}
}
