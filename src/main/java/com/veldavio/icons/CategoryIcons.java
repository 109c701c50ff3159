/*
 * Maps category and account-type ids to drawable resources; every id of one kind gets the same
 * drawable.
 */
package com.veldavio.icons;

import com.veldavio.R;

/**
 * Icons for categories and account types. No category or account type has a picture of its own,
 * so each kind gets its common icon; callers may unbox the Integer results.
 */
public final class CategoryIcons {
	private CategoryIcons() {
	}

	/**
	 * majorId is not used; every expense category gets the same drawable.
	 */
	public static Integer getExpenseIcon(int majorId) {
		return R.drawable.ic_cate_expense_normal;
	}

	public static Integer getIncomeIcon(int incomeId) {
		return R.drawable.ic_cate_income_normal;
	}

	/**
	 * Returns a primitive int, unlike the two Integer methods above.
	 */
	public static int getAccountIcon(int typeId) {
		return R.drawable.cate_account;
	}
}
