/*
 * Splits a count into a sequence of small group sizes. splitNumber returns the comma list saved
 * under "candcat" in "sys" preferences when one exists. Otherwise it has getNumber carve the count
 * recursively into parts of 2 to 4.
 */
package com.bradavo.news.units;

import android.content.Context;

import com.framework.wujun.base.unit.SharedPreferencesHelp;

import java.util.ArrayList;
import java.util.List;

public class Number {

	public static Integer[] splitNumber(Context context, int number) {
		String candcat = SharedPreferencesHelp.getKey(context, "sys", "candcat");
		Integer[] numbers;
		// A missing or empty saved list falls back to computing the parts; a saved entry that is
		// not an integer throws NumberFormatException.
		if (candcat == null || candcat.length() < 1) {
			List<Integer> list = new ArrayList<Integer>();
			numbers = getNumber(number, list);
		} else {
			String[] candcats = candcat.split(",");
			numbers = new Integer[candcats.length];
			for (int i = 0; i < candcats.length; i++) {
				numbers[i] = Integer.parseInt(candcats[i]);
			}
		}
		return numbers;
	}

	/**
	 * Each step takes 3 or 4 from an odd count, 2 or 3 from an even one, or the whole count once
	 * it is below 4, then recurses on the rest. Example 10: 10%3=1 gives 3; then 7%4=3 gives 4;
	 * then 3 gives 3; the result is [3,4,3]. A count of 0 gives [0].
	 */
	private static Integer[] getNumber(int number, List<Integer> list) {
		System.out.println("===" + number);
		int part = 0;
		if (number < 4) {
			part = number;
		} else if (number % 2 == 1) {
			switch (number % 4) {
			case 1:
				part = 3;
				break;
			case 3:
				part = 4;
				break;
			}
		} else {
			switch (number % 3) {
			case 0:
				part = 3;
				break;
			case 1:
				part = 3;
				break;
			case 2:
				part = 2;
				break;
			}
		}
		list.add(part);
		Integer[] numbers = null;
		number -= part;
		if (number > 0) {
			numbers = getNumber(number, list);
		} else {
			numbers = new Integer[list.size()];
			numbers = list.toArray(numbers);
		}
		return numbers;
	}
}
