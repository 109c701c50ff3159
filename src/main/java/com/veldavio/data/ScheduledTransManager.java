/*
 * Keeps a sorted in-memory copy of the scheduled transaction records loaded from the database. It
 * inserts the transactions that have come due, collects missed and reminder records, shows one
 * notification and arms one wake-up alarm for the service. updateScheduledStatus runs
 * processDueScheduled, then notifyForTrigger unless the trigger is 100, then decideNextUpdateTime.
 * The edit methods change the database first, then the list, and call updateStatus(100) so the
 * alarm follows the new list without showing a notification. Records are changed in place
 * (startDate, enabled, repeatTimes), so the list is re-sorted after records advance.
 */
package com.veldavio.data;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.veldavio.R;
import com.veldavio.service.VeldaVioService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the scheduled records sorted and derives insertions, notifications and the next alarm from
 * them. Every loop over scheduledList stops at the first expired record, so the sort order must
 * place expired records after all active ones.
 */
public class ScheduledTransManager {

	/**
	 * Used only by insertTransaction to save each generated transaction.
	 */
	private SystemEngine store;

	private Context context;

	/**
	 * Raw list of ScheduledRecord; its order comes from ScheduledRecord's own comparison, and
	 * getScheduledList hands out this same instance.
	 */
	private List scheduledList;

	protected ScheduledTransManager(Context context, SystemEngine store) {
		this.context = context;
		this.store = store;
		scheduledList = DataBaseHelper.getInstance(this.context)
				.queryScheduledTrans();
		// Sorting here puts expired records last, which every loop that stops at the first expired
		// record depends on.
		Collections.sort(scheduledList);
	}

	/**
	 * Returns the due time of the first INSERT_THEN_NOTIFY record that got an insertion, or null
	 * if none did, and fills the three lists passed in by the caller.
	 */
	private DateTime processDueScheduled(DateTime now, List reminderList,
			List missedList, List insertedList) {
		DateTime insertedTime = null;
		for (Object scheduledObject : scheduledList) {
			ScheduledRecord sr = (ScheduledRecord) scheduledObject;
			Log.d("VeldaVioTag/ScheduledTransManager", "st id=" + sr.id
					+ ", next_date:" + sr.startDate.formatDateTime());
			// Everything after this record is treated as expired too.
			if (sr.isExpired()) {
				break;
			}

			/* insert for insert mode */
			if (sr.saveMode != ScheduleMode.NOTIFY_ONLY) {
				boolean isInserted = false;
				// Copied before the loop below advances startDate, so it keeps this record's
				// earliest due occurrence.
				DateTime dueTime = new DateTime(sr.startDate);
				// One transaction is inserted for each occurrence that is due. For example, a
				// daily record last due three days ago at 09:00, with now at 10:00 today, gets
				// four inserts and ends with startDate tomorrow at 09:00.
				while (!sr.isExpired()
						&& !DateTime.isBefore(now, sr.startDate)) {
					Log.d("VeldaVioTag/ScheduledTransManager",
							"to insert scheduled record for date "
									+ sr.startDate.formatDateTime());
					if (insertTransaction(sr)
							&& advanceNextScheduledDate(sr)) {
						isInserted = true;
					} else {
						// Aborts the whole update; transactions already inserted in earlier passes
						// stay in the database.
						throw new RuntimeException(
								"updateScheduledStatus() insert transaction failed!");
					}
				}

				if (isInserted && sr.saveMode == ScheduleMode.INSERT_THEN_NOTIFY) {
					Log.d("VeldaVioTag/ScheduledTransManager",
							"--added in insert_notify");
					insertedList.add(sr);
					/* keep the due time of the first inserted record */
					if (insertedTime == null) {
						insertedTime = dueTime;
					}
				}
				/* end of insert mode */
			} else {
				/* begin of notify mode */
				if (!DateTime.isBefore(now, sr.startDate)) {
					Log.d("VeldaVioTag/ScheduledTransManager",
							"--added in missed_notify");
					missedList.add(sr);
				}
				/* end of notify mode */
			}

			/* process reminders */
			if (!sr.isExpired() && !missedList.contains(sr)) {
				DateTime reminderDate = sr.computeReminderDate();
				// enabled is the reminder-already-sent flag: advanceNextScheduledDate and
				// saveScheduled clear it, and the step below sets it.
				if (reminderDate != null && !sr.enabled) {
					if (!DateTime.isBefore(now, reminderDate)) {
						Log.d("VeldaVioTag/ScheduledTransManager",
								"--added in reminder_notify, reminder:"
										+ reminderDate.formatDateTime());
						reminderList.add(sr);
						// The flag is set in memory only after the database accepts it, so a
						// failed write lets the reminder be collected again on a later update.
						if (DataBaseHelper.getInstance(context)
								.setReminderSent(sr.id)) {
							sr.enabled = true;
						}
					}
				}
			}
			/* end of process reminders */
		}
		// Needed because startDate values were advanced and some records may now be expired.
		Collections.sort(scheduledList);

		return insertedTime;
	}

	/**
	 * type is a string resource id for the title. Notification id 0 means each new notification
	 * replaces the previous one.
	 */
	private void showNotification(int type, String message) {
		/* build PendingIntent delivered to the service */
		Intent intent = new Intent(context, VeldaVioService.class);
		intent.setAction("com.veldavio.scheduled_notify");
		PendingIntent pIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		/* prepare Notification object */
		CharSequence title = context.getText(type);
		int icon = R.drawable.app_icon;
		long when = System.currentTimeMillis();
		Notification notification = new Notification.Builder(context).setSmallIcon(icon)
				.setTicker(message).setWhen(when).setDefaults(Notification.DEFAULT_ALL)
				.setContentTitle(title).setContentText(message).setContentIntent(pIntent).build();

		/* trigger notification */
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(0, notification);
	}

	/**
	 * Request code, target and action are fixed, so FLAG_UPDATE_CURRENT makes this one pending
	 * intent replace the earlier alarm and its st_id extra. A null date cancels the alarm.
	 */
	private void scheduleAlarm(DateTime nextDate, int stId) {
		Calendar calendar = null;
		Intent intent = new Intent(context, VeldaVioService.class);
		intent.setAction("com.veldavio.scheduled_alarm");
		intent.putExtra("com.veldavio.scheduled.trigger.st_id", stId);
		PendingIntent pIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		if (nextDate != null) {
			calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, nextDate.getYear());
			// DateTime months are 1-based while Calendar months are 0-based.
			calendar.set(Calendar.MONTH, nextDate.getMonth() - 1);
			calendar.set(Calendar.DATE, nextDate.getDay());
			calendar.set(Calendar.HOUR_OF_DAY, nextDate.getHour());
			calendar.set(Calendar.MINUTE, nextDate.getMinute());
			calendar.set(Calendar.SECOND, 1);
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
			Log.d("VeldaVioTag/ScheduledTransManager", "next timer is "
					+ nextDate.formatDateTime());
		} else {
			am.cancel(pIntent);
		}
	}

	/**
	 * Trigger 0 picks by priority: missed first, then reminder, then inserted. Trigger 1 does the
	 * same but at most once per 24 hours, and trigger 2 looks up stId. Any other trigger value
	 * shows nothing.
	 */
	private void notifyForTrigger(DateTime lastAllInserted, int trigger,
			int stId, List reminderList, List missedList, List insertedList) {
		/* decide related st record */
		ScheduledRecord relatedSt = null;
		switch (trigger) {
		case 1:
			/* on app open, notify at most once a day */
			if (!shouldUpdateOnOpenApp()) {
				/* show notification with priority */
				if (missedList.size() > 0) {
					relatedSt = (ScheduledRecord) missedList.get(0);
				} else if (reminderList.size() > 0) {
					relatedSt = (ScheduledRecord) reminderList.get(0);
				} else if (insertedList.size() > 0) {
					relatedSt = (ScheduledRecord) insertedList.get(0);
				}
			}
			break;
		case 0:
			/* show notification with priority */
			if (missedList.size() > 0) {
				relatedSt = (ScheduledRecord) missedList.get(0);
			} else if (reminderList.size() > 0) {
				relatedSt = (ScheduledRecord) reminderList.get(0);
			} else if (insertedList.size() > 0) {
				relatedSt = (ScheduledRecord) insertedList.get(0);
			}
			break;
		case 2:
			for (Object stObj : insertedList) {
				ScheduledRecord st = (ScheduledRecord) stObj;
				if (st.id == stId) {
					relatedSt = st;
					break;
				}
			}
			// Each break leaves only its own loop, so a match in a later list overwrites an
			// earlier one, giving missed priority over reminder over inserted.
			for (Object stObj : reminderList) {
				ScheduledRecord st = (ScheduledRecord) stObj;
				if (st.id == stId) {
					relatedSt = st;
					break;
				}
			}
			for (Object stObj : missedList) {
				ScheduledRecord st = (ScheduledRecord) stObj;
				if (st.id == stId) {
					relatedSt = st;
					break;
				}
			}
			if (relatedSt == null) {
				Log.w("VeldaVioTag/ScheduledTransManager",
						"updateScheduledStatus(): related st not found, id:"
								+ stId);
			}
			break;
		}

		/* show notification for the first selected st */
		if (relatedSt != null) {
			int titleId;
			boolean isInserted;
			// Chooses the title with the same priority. Only an inserted record gets
			// lastAllInserted for its description.
			if (missedList.contains(relatedSt)) {
				isInserted = false;
				titleId = R.string.notification_title_missed;
			} else if (reminderList.contains(relatedSt)) {
				isInserted = false;
				titleId = R.string.notification_title_reminder;
			} else {
				isInserted = true;
				titleId = R.string.notification_title_inserted;
			}
			showNotification(titleId, relatedSt
					.getDescription(this.context, isInserted ? lastAllInserted
							: null));
		}
	}

	/**
	 * compute start time of next scheduling.
	 */
	private void decideNextUpdateTime(DateTime dateTimeStart, List missedList) {
		// Three candidates compete for the alarm: the first future startDate in list order, the
		// earliest unsent reminder still ahead, and a daily repeat at the time of day of a missed
		// notify-only record.
		ScheduledRecord firstMissed = null;
		DateTime firstScheduledTime = null, firstMissedTime = null, firstReminderTime = null;
		int firstScheduledId = -1, firstReminderId = -1, firstMissedId = -1;
		StringBuilder logBuilder = new StringBuilder();
		/* compute next update time from st list */
		for (Object sto : scheduledList) {
			ScheduledRecord st = (ScheduledRecord) sto;
			if (st.isExpired()) {
				break;
			}
			// Due records were already advanced by processDueScheduled or put in missedList, so
			// only those still ahead count here.
			if (DateTime.isBefore(dateTimeStart, st.startDate)) {
				if (firstScheduledTime == null) {
					firstScheduledTime = st.startDate;
					firstScheduledId = st.id;
					logBuilder.append(
							"decideNextUpdateTime, first scheduled:").append(
							firstScheduledTime.formatDateTime());
					Log
							.d("VeldaVioTag/ScheduledTransManager", logBuilder
									.toString());
					logBuilder.delete(0, logBuilder.length());
				}

				DateTime rmdTime = st.computeReminderDate();
				if (rmdTime != null) {
					if (!st.enabled
							&& DateTime.isBefore(dateTimeStart, rmdTime)) {
						if (firstReminderTime == null
								|| DateTime.isBefore(rmdTime, firstReminderTime)) {
							firstReminderTime = rmdTime;
							firstReminderId = st.id;
							logBuilder
									.append(
											"decideNextUpdateTime, first reminder:")
									.append(firstReminderTime
											.formatDateTime());
							Log.d("VeldaVioTag/ScheduledTransManager",
									logBuilder.toString());
							logBuilder.delete(0, logBuilder.length());
						}
					}
				}
			}
		}
		/* end of compute next update time from st list */

		/* compute next update time from missed list: earliest time of day later today, else earliest one */
		ScheduledRecord missedAfter = null, missedBefore = null;
		for (Object sto : missedList) {
			ScheduledRecord st = (ScheduledRecord) sto;
			// Compares time-of-day strings. With now at 10:00 and missed records at 08:00 and
			// 18:00, 18:00 becomes missedAfter and fires today. With only 08:00, it becomes
			// missedBefore and fires tomorrow; a time equal to now also goes to tomorrow.
			if (st.startDate.formatTime().compareTo(dateTimeStart.formatTime()) > 0
					&& (missedAfter == null || missedAfter.startDate
							.formatTime().compareTo(
									st.startDate.formatTime()) > 0)) {
				missedAfter = st;
				continue;
			}
			if (missedBefore == null
					|| missedBefore.startDate.formatTime().compareTo(
							st.startDate.formatTime()) > 0) {
				missedBefore = st;
			}
		}
		/* end of compute next update time from missed list */
		if (missedAfter != null) {
			firstMissed = missedAfter;
			// A copy of now with the hour and minute replaced, so the alarm falls later today.
			firstMissedTime = new DateTime(dateTimeStart);
			firstMissedTime.setHourMinute(firstMissed.startDate.getHour(),
					firstMissed.startDate.getMinute());
			firstMissedId = firstMissed.id;
		} else if (missedBefore != null) {
			firstMissed = missedBefore;
			// Tomorrow is taken from the current clock, not from dateTimeStart.
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			firstMissedTime = new DateTime(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH) + 1, calendar
							.get(Calendar.DATE),
					firstMissed.startDate.getHour(), firstMissed.startDate
							.getMinute());
			firstMissedId = firstMissed.id;
		}
		if (firstMissedTime != null) {
			logBuilder.append("decideNextUpdateTime, first missed:").append(
					firstMissedTime.formatDateTime());
			Log.d("VeldaVioTag/ScheduledTransManager", logBuilder.toString());
			logBuilder.delete(0, logBuilder.length());
		}

		// A reminder replaces the missed candidate only when it is strictly earlier.
		if (firstReminderTime != null) {
			if (firstMissedTime == null
					|| DateTime.isBefore(firstReminderTime, firstMissedTime)) {
				firstMissedTime = firstReminderTime;
				firstMissedId = firstReminderId;
			}
		}

		/* set alarm with the nearest time/date */
		if (firstScheduledTime == null || (firstMissedTime != null && !DateTime
				.isBefore(firstScheduledTime, firstMissedTime))) {
			firstScheduledTime = firstMissedTime;
			firstScheduledId = firstMissedId;
		}
		scheduleAlarm(firstScheduledTime, firstScheduledId);
	}

	/**
	 * Moves the record to its next scheduled date. A record without repeat
	 * is marked as expired instead.
	 * 
	 * @param sr
	 *            must not be expired
	 * @return whether the database update succeeded
	 */
	private boolean advanceNextScheduledDate(ScheduledRecord sr) {
		if (sr.isExpired()) {
			throw new RuntimeException("advanceNextScheduledDate() found expired!");
		}
		DateTime nextDate = null;
		boolean success = false;
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(this.context);
		// repeatTimes 0 is a one-shot record. After the database marks it expired, -1 is stored in
		// memory instead of a new date.
		if (sr.repeatTimes == 0) {
			success = dbHelper.onlyOnceScheduledExpired(sr.id);
			if (success) {
				sr.repeatTimes = -1;
			}
		} else {
			// Only the date fields are set. The hour and minute come from startDate when nextDate
			// is built, so the calendar's current time of day does not matter.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.DATE, sr.startDate.getDay());
			calendar.set(Calendar.MONTH, sr.startDate.getMonth() - 1);
			calendar.set(Calendar.YEAR, sr.startDate.getYear());
			/* makes the calendar recompute its fields before adding */
			calendar.get(Calendar.YEAR);
			switch (sr.repeatUnit) {
			case DAY:
				// For example, repeatTimes 2 with WEEK moves the date 14 days; MONTH from January
				// 31 by 1 lands on February's last day because Calendar clamps the day.
				calendar.add(Calendar.DAY_OF_YEAR, sr.repeatTimes);
				break;
			case WEEK:
				calendar.add(Calendar.WEEK_OF_YEAR, sr.repeatTimes);
				break;
			case MONTH:
				calendar.add(Calendar.MONTH, sr.repeatTimes);
				break;
			}
			nextDate = new DateTime(calendar.get(Calendar.YEAR), calendar
					.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE),
					sr.startDate.getHour(), sr.startDate.getMinute());
			success = dbHelper.updateNextScheduledDate(sr.id, nextDate);
			if (success) {
				sr.startDate = nextDate;
				// The new occurrence has not had its reminder sent yet.
				sr.enabled = false;
			}
		}

		return success;
	}

	/**
	 * Whether the update on app open ran within the last day; otherwise
	 * records the current time as the last update.
	 */
	private boolean shouldUpdateOnOpenApp() {
		long timeNow = System.currentTimeMillis();
		long timeLastUpd = (Long) PrefsHelper.get(context,
				"sp_scheduled_openapp_update_time", 0L);
		// Returns true to skip. The timeNow > timeLastUpd check means a clock set back before the
		// stored time counts as stale, so the update runs and the time is rewritten.
		boolean needIgnore = (timeNow - timeLastUpd < 86400000L && timeNow > timeLastUpd);
		if (!needIgnore) {
			PrefsHelper.put(context,
					"sp_scheduled_openapp_update_time",
					Long.valueOf(timeNow));
		}
		return needIgnore;
	}

	private boolean insertTransaction(ScheduledRecord sr) {
		// The id is set to -1 for the save and then restored so the record keeps its template id.
		// The date stays set to the inserted occurrence.
		long generalInfoID = sr.transaction.id;
		sr.transaction.id = -1L;
		sr.transaction.date = sr.startDate;
		boolean isOK = store.saveGeneralInfo(sr.transaction);
		/* reset back */
		sr.transaction.id = generalInfoID;

		return isOK;
	}

	public List getScheduledList() {
		return scheduledList;
	}

	/**
	 * stId -1 matches no record, so trigger 2 only logs a warning.
	 */
	public void updateStatus(int trigger) {
		updateScheduledStatus(trigger, -1);
	}

	public void updateScheduledStatus(int trigger, int stId) {
		Log.d("VeldaVioTag/ScheduledTransManager",
				"updateScheduledStatus, trigger=" + trigger + ", stId=" + stId);
		// With the list sorted, an expired first record means none is active, so the alarm is
		// cancelled.
		if (scheduledList.isEmpty()
				|| ((ScheduledRecord) scheduledList.get(0)).isExpired()) {
			Log.d("VeldaVioTag/ScheduledTransManager",
					"no active scheduled transaction");
			scheduleAlarm(null, -1);
			return;
		}

		// Now, truncated to the minute; every due, missed and reminder comparison uses this value.
		Calendar calendar = Calendar.getInstance();
		DateTime dateTimeStart = new DateTime(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1, calendar
						.get(Calendar.DATE), calendar
						.get(Calendar.HOUR_OF_DAY), calendar
						.get(Calendar.MINUTE));

		List reminderList = new ArrayList();
		List missedList = new ArrayList();
		List insertedList = new ArrayList();

		/* process due st records according to notify mode */
		DateTime lastAllInserted = processDueScheduled(dateTimeStart,
				reminderList, missedList, insertedList);

		/* notifications on app trigger; 100 means the schedule list changed */
		if (trigger != 100) {
			notifyForTrigger(lastAllInserted, trigger, stId, reminderList,
					missedList, insertedList);
		}

		/* decide next service start time */
		decideNextUpdateTime(dateTimeStart, missedList);
	}

	public boolean saveScheduled(ScheduledRecord st) {
		// An id of -1 marks a new record; otherwise the list entry with the same id is replaced.
		boolean isEdit = (st.id != -1);
		st.enabled = false;
		boolean isOK = DataBaseHelper.getInstance(this.context)
				.saveScheduledTrans(st);
		if (isOK) {
			if (isEdit) {
				for (int i = 0; i < scheduledList.size(); i++) {
					ScheduledRecord obj = (ScheduledRecord) scheduledList.get(i);
					if (obj.id == st.id) {
						scheduledList.set(i, st);
						break;
					}
				}
			} else {
				scheduledList.add(st);
			}
			Collections.sort(scheduledList);
			updateStatus(100);
		}
		return isOK;
	}

	public ScheduledRecord findScheduledById(int id) {
		for (Object stObj : scheduledList) {
			ScheduledRecord st = (ScheduledRecord) stObj;
			if (st.id == id) {
				return st;
			}
		}
		return null;
	}

	public boolean deleteScheduled(int id) {
		boolean isOK = DataBaseHelper.getInstance(context)
				.deleteScheduledTrans(id);
		if (isOK) {
			// The result reflects the list removal. If the id is not in the list,
			// findScheduledById gives null and false is returned even though the database row was
			// deleted.
			isOK = scheduledList.remove(findScheduledById(id));
			updateStatus(100);
		}
		return isOK;
	}

	/**
	 * Skips one occurrence without inserting a transaction. advanceNextScheduledDate throws if the
	 * record is already expired.
	 */
	public boolean advanceScheduled(int id) {
		boolean isOK = false;
		for (Object scp : scheduledList) {
			ScheduledRecord sr = (ScheduledRecord) scp;
			if (sr.id == id) {
				isOK = advanceNextScheduledDate(sr);
				if (isOK) {
					Collections.sort(scheduledList);
					updateStatus(100);
				}
				break;
			}
		}
		return isOK;
	}

	/**
	 * Inserts the current occurrence now, then advances it, so the regular update will not insert
	 * it again.
	 */
	public boolean insertScheduledRecord(int id) {
		boolean isOK = false;
		for (Object scp : scheduledList) {
			ScheduledRecord sr = (ScheduledRecord) scp;
			if (sr.id == id) {
				isOK = insertTransaction(sr);
				if (isOK) {
					isOK = advanceNextScheduledDate(sr);
					if (isOK) {
						Collections.sort(scheduledList);
						updateStatus(100);
					}
				}
				break;
			}
		}
		return isOK;
	}

}
