-- The default database. The build runs `sqlite3 vault.db < vault.sql` and puts the 8-byte file
-- mark in front of it to make the asset vault.a, which DataBaseHelper copies on first start.
-- Schema version 10 (SYSTEM_INFO.db_version), so no upgrade step runs on it.
-- Rows of user_id 1 are the user's; record rows of user_id 0 belong to templates and schedules.
-- A NULL name means the name comes from the strings resources (see SystemEngine: major_expenses_N,
-- sub_expenses_R_C for sub id R*20+C, income_N, account_abs_*, tag_0). ACCOUNT_ABSTRACT names are
-- string resource names.

CREATE TABLE SYSTEM_INFO (db_version INTEGER, create_date REAL DEFAULT NULL);
INSERT INTO SYSTEM_INFO (db_version) VALUES (10);

CREATE TABLE USER_GENERAL_INFO (user_id INTEGER PRIMARY KEY, total_budget INTEGER, budget_period INTEGER, total_budget_warning INTEGER, primary_currency INTEGER, total_budget_widget INTEGER, widget_quick_add INTEGER, dwm_stat_widget INTEGER, daily_expense INTEGER, weekly_expense INTEGER, monthly_expense INTEGER, expense_update_date INTEGER, bgt_exp_weekly INTEGER, bgt_exp_monthly INTEGER);
-- budget_period 1 = BudgetPeriod.MONTHLY; primary_currency 2 = USD (a CN locale sets 1 = CNY on first start)
INSERT INTO USER_GENERAL_INFO VALUES (1, 0, 1, 0, 2, 0, 0, 1, 0, 0, 0, 0, 0, 0);

CREATE TABLE CURRENCY_DEFINE (_id INTEGER PRIMARY KEY, name TEXT);
INSERT INTO CURRENCY_DEFINE (_id, name) VALUES
  (1, 'CNY'),
  (2, 'USD'),
  (3, 'EUR'),
  (4, 'JPY'),
  (5, 'GBP'),
  (6, 'HKD'),
  (7, 'TWD'),
  (8, 'RUB'),
  (9, 'AUD'),
  (10, 'CAD'),
  (11, 'CHF'),
  (12, 'KRW'),
  (13, 'SGD'),
  (14, 'NZD'),
  (15, 'INR'),
  (16, 'BRL'),
  (17, 'MXN'),
  (18, 'SEK'),
  (19, 'NOK'),
  (20, 'DKK'),
  (21, 'ARS'),
  (22, 'ZAR'),
  (23, 'PLN'),
  (24, 'HUF'),
  (25, 'IDR'),
  (26, 'ILS'),
  (27, 'MYR'),
  (28, 'PHP'),
  (29, 'SAR'),
  (30, 'THB'),
  (31, 'TRY'),
  (32, 'VND'),
  (33, 'AOA'),
  (34, 'BDT'),
  (35, 'BND'),
  (36, 'BOB'),
  (37, 'BYR'),
  (38, 'CRC'),
  (39, 'CZK'),
  (40, 'HNL'),
  (41, 'IRR'),
  (42, 'KES'),
  (43, 'KHR'),
  (44, 'KWD'),
  (45, 'LBP'),
  (46, 'LVL'),
  (47, 'MAD'),
  (48, 'MKD'),
  (49, 'MOP'),
  (50, 'NGN'),
  (51, 'NPR'),
  (52, 'PEN'),
  (53, 'PYG'),
  (54, 'UAH'),
  (55, 'VEB'),
  (56, 'YER'),
  (57, 'RON');

CREATE TABLE ACCOUNT_ABSTRACT (_id INTEGER PRIMARY KEY, name TEXT);
INSERT INTO ACCOUNT_ABSTRACT (_id, name) VALUES (0, 'account_abs_cash'), (1, 'account_abs_credit'), (2, 'account_abs_debit');

CREATE TABLE ACCOUNT_DEFINE (user_id INTEGER, _id INTEGER, name TEXT, abs_id INTEGER, currency_id INTEGER, enabled INTEGER, balance_enabled INTEGER DEFAULT 0, balance_init_value INTEGER DEFAULT 0, balance_delta INTEGER DEFAULT 0, balance_datetime REAL DEFAULT NULL, balance_warning_enabled INTEGER DEFAULT 0, balance_guardline INTEGER DEFAULT 0, balance_widget INTEGER DEFAULT 0, PRIMARY KEY (user_id, _id));
INSERT INTO ACCOUNT_DEFINE (user_id, _id, name, abs_id, currency_id, enabled) VALUES (1, 0, NULL, 0, 2, 1), (1, 1, NULL, 1, 2, 1), (1, 2, NULL, 2, 2, 1);

CREATE TABLE MAJOR_EXPENSES (user_id INTEGER, _id INTEGER, name TEXT, budget INTEGER DEFAULT 0, enabled INTEGER, is_system INTEGER, expense_sum INTEGER DEFAULT 0, budget_warning INTEGER DEFAULT 0, budget_widget INTEGER DEFAULT 0, PRIMARY KEY (user_id, _id));
INSERT INTO MAJOR_EXPENSES (user_id, _id, name, budget, enabled, is_system) VALUES
  (1, 0, NULL, 0, 1, 1),
  (1, 1, NULL, 0, 1, 1),
  (1, 2, NULL, 0, 1, 1),
  (1, 3, NULL, 0, 1, 1),
  (1, 4, NULL, 0, 1, 1),
  (1, 5, NULL, 0, 1, 1),
  (1, 6, NULL, 0, 1, 1),
  (1, 7, NULL, 0, 1, 1),
  (1, 8, NULL, 0, 1, 1);

CREATE TABLE SUB_EXPENSES (user_id INTEGER, _id INTEGER, name TEXT, enabled INTEGER, major_id INTEGER, is_system INTEGER, PRIMARY KEY (user_id, _id));
INSERT INTO SUB_EXPENSES (user_id, _id, name, enabled, major_id, is_system) VALUES
  (1, 0, NULL, 1, 0, 1), (1, 1, NULL, 1, 0, 1), (1, 2, NULL, 1, 0, 1), (1, 3, NULL, 1, 0, 1), (1, 4, NULL, 1, 0, 1), (1, 5, NULL, 1, 0, 1), (1, 6, NULL, 1, 0, 1), (1, 7, NULL, 1, 0, 1), (1, 8, NULL, 1, 0, 1), (1, 9, NULL, 1, 0, 1), (1, 10, NULL, 1, 0, 1), (1, 11, NULL, 1, 0, 1), (1, 12, NULL, 1, 0, 1), (1, 13, NULL, 1, 0, 1), (1, 14, NULL, 1, 0, 1),
  (1, 20, NULL, 1, 1, 1), (1, 21, NULL, 1, 1, 1), (1, 22, NULL, 1, 1, 1), (1, 23, NULL, 1, 1, 1), (1, 24, NULL, 1, 1, 1), (1, 25, NULL, 1, 1, 1), (1, 26, NULL, 1, 1, 1), (1, 27, NULL, 1, 1, 1), (1, 28, NULL, 1, 1, 1), (1, 29, NULL, 1, 1, 1), (1, 30, NULL, 1, 1, 1), (1, 31, NULL, 1, 1, 1), (1, 32, NULL, 1, 1, 1), (1, 33, NULL, 1, 1, 1), (1, 34, NULL, 1, 1, 1), (1, 35, NULL, 1, 1, 1), (1, 36, NULL, 1, 1, 1),
  (1, 40, NULL, 1, 2, 1), (1, 41, NULL, 1, 2, 1), (1, 42, NULL, 1, 2, 1), (1, 43, NULL, 1, 2, 1), (1, 44, NULL, 1, 2, 1), (1, 45, NULL, 1, 2, 1), (1, 46, NULL, 1, 2, 1), (1, 47, NULL, 1, 2, 1), (1, 48, NULL, 1, 2, 1), (1, 49, NULL, 1, 2, 1), (1, 50, NULL, 1, 2, 1), (1, 51, NULL, 1, 2, 1),
  (1, 60, NULL, 1, 3, 1), (1, 61, NULL, 1, 3, 1), (1, 62, NULL, 1, 3, 1), (1, 63, NULL, 1, 3, 1), (1, 64, NULL, 1, 3, 1), (1, 65, NULL, 1, 3, 1), (1, 66, NULL, 1, 3, 1), (1, 67, NULL, 1, 3, 1), (1, 68, NULL, 1, 3, 1), (1, 69, NULL, 1, 3, 1), (1, 70, NULL, 1, 3, 1), (1, 71, NULL, 1, 3, 1), (1, 72, NULL, 1, 3, 1), (1, 73, NULL, 1, 3, 1), (1, 74, NULL, 1, 3, 1),
  (1, 80, NULL, 1, 4, 1), (1, 81, NULL, 1, 4, 1), (1, 82, NULL, 1, 4, 1),
  (1, 100, NULL, 1, 5, 1), (1, 101, NULL, 1, 5, 1), (1, 102, NULL, 1, 5, 1), (1, 103, NULL, 1, 5, 1), (1, 104, NULL, 1, 5, 1),
  (1, 120, NULL, 1, 6, 1), (1, 121, NULL, 1, 6, 1), (1, 122, NULL, 1, 6, 1), (1, 123, NULL, 1, 6, 1), (1, 124, NULL, 1, 6, 1), (1, 125, NULL, 1, 6, 1), (1, 126, NULL, 1, 6, 1), (1, 127, NULL, 1, 6, 1), (1, 128, NULL, 1, 6, 1), (1, 129, NULL, 1, 6, 1), (1, 130, NULL, 1, 6, 1), (1, 131, NULL, 1, 6, 1), (1, 132, NULL, 1, 6, 1), (1, 133, NULL, 1, 6, 1),
  (1, 140, NULL, 1, 7, 1), (1, 141, NULL, 1, 7, 1), (1, 142, NULL, 1, 7, 1), (1, 143, NULL, 1, 7, 1), (1, 144, NULL, 1, 7, 1), (1, 145, NULL, 1, 7, 1), (1, 146, NULL, 1, 7, 1), (1, 147, NULL, 1, 7, 1), (1, 148, NULL, 1, 7, 1),
  (1, 160, NULL, 1, 8, 1), (1, 161, NULL, 1, 8, 1);

CREATE TABLE INCOME_DEFINE (user_id INTEGER, _id INTEGER, name TEXT, enabled INTEGER, is_system INTEGER, PRIMARY KEY (user_id, _id));
INSERT INTO INCOME_DEFINE (user_id, _id, name, enabled, is_system) VALUES
  (1, 0, NULL, 1, 1), (1, 1, NULL, 1, 1), (1, 2, NULL, 1, 1), (1, 3, NULL, 1, 1), (1, 4, NULL, 1, 1), (1, 5, NULL, 1, 1), (1, 6, NULL, 1, 1), (1, 7, NULL, 1, 1), (1, 8, NULL, 1, 1), (1, 9, NULL, 1, 1), (1, 10, NULL, 1, 1), (1, 11, NULL, 1, 1), (1, 12, NULL, 1, 1), (1, 13, NULL, 1, 1), (1, 14, NULL, 1, 1), (1, 15, NULL, 1, 1);

CREATE TABLE TAG_DEFINE (user_id INTEGER, _id INTEGER, name TEXT, enabled INTEGER, PRIMARY KEY (user_id, _id));
INSERT INTO TAG_DEFINE (user_id, _id, name, enabled) VALUES (1, 0, NULL, 1);

-- datetime is a UTC Julian day number; tag_N -1 is an empty slot; sub_type -1 is no sub category;
-- amount_to -2 is a transfer in one currency.
CREATE TABLE EXPENSES_RECORD (user_id INTEGER, _id INTEGER, amount INTEGER, datetime REAL, major_type INTEGER, sub_type INTEGER, account INTEGER, tag_0 INTEGER, tag_1 INTEGER, tag_2 INTEGER, loc_lat REAL, loc_long REAL, loc_address TEXT, note TEXT, deleted INTEGER DEFAULT 0, picture TEXT DEFAULT NULL, count_in_bgt INTEGER DEFAULT 1, PRIMARY KEY (user_id, _id));
CREATE TABLE INCOME_RECORD (user_id INTEGER, _id INTEGER, amount INTEGER, datetime REAL, income_type INTEGER, account INTEGER, tag_0 INTEGER, tag_1 INTEGER, tag_2 INTEGER, note TEXT, deleted INTEGER DEFAULT 0, picture TEXT DEFAULT NULL, PRIMARY KEY (user_id, _id));
CREATE TABLE TRANSFER_RECORD (user_id INTEGER, _id INTEGER, amount INTEGER, amount_to INTEGER, datetime REAL, from_account INTEGER, to_account INTEGER, tag_0 INTEGER, tag_1 INTEGER, tag_2 INTEGER, note TEXT, deleted INTEGER DEFAULT 0, picture TEXT DEFAULT NULL, PRIMARY KEY (user_id, _id));

CREATE TABLE SCHEDULED_TRANSACTION (user_id INTEGER, _id INTEGER, action INTEGER, reminder INTEGER, next_date real, repeat_base INTEGER, repeat_base_num INTEGER, end_date real, record_type INTEGER, record_id INTEGER, reminder_sent INTEGER, PRIMARY KEY (user_id, _id));
CREATE TABLE RECORD_TEMPLATE (user_id INTEGER, _id INTEGER, name TEXT, record_type INTEGER, record_id INTEGER, PRIMARY KEY (user_id, _id));
