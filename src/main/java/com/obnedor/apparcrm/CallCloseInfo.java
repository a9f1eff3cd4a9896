package com.obnedor.apparcrm;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Call-info step of the old close wizard (CallClose_Activity). It is NewCallCloseInfo's screen
 * (docket, reached date/time, response category, sub status, comments, Cancel) with the old
 * wizard's own fields added: start, repair-start and complete date/time, unproductive visit and
 * idle hours, minutes and reason. Next checks them as NewCallCloseInfo does and hands the twelve
 * values to CallCloseInfoCallback.
 */
public class CallCloseInfo extends NewCallCloseInfo {

	EditText etStartDate, etStartTime, etRepairDate, etRepairTime, etCompDate, etCompTime,
			etIdleHrs, etIdleMins;
	Spinner spUnprodVisit, spIdleReason;
	ArrayList<String> listIdleReason = new ArrayList<>();
	private CallCloseInfoCallback mInfoCallback;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (getActivity() instanceof CallCloseInfoCallback) {
			mInfoCallback = (CallCloseInfoCallback) getActivity();
		}
		// The delay reason (its label and list) belongs to the new wizard; this one asks the idle
		// time instead. The old wizard's fields go above the buttons of the shared form.
		ViewGroup form = (ViewGroup) spDelayReason.getParent();
		form.getChildAt(form.indexOfChild(spDelayReason) - 1).setVisibility(View.GONE);
		spDelayReason.setVisibility(View.GONE);
		View extra = View.inflate(getActivity(), R.layout.callclose_info, null);
		form.addView(extra, form.indexOfChild((View) btnNext.getParent()));

		etStartDate = (EditText) extra.findViewById(R.id.etStartDate);
		etStartTime = (EditText) extra.findViewById(R.id.etStartTime);
		etRepairDate = (EditText) extra.findViewById(R.id.etRepairDate);
		etRepairTime = (EditText) extra.findViewById(R.id.etRepairTime);
		etCompDate = (EditText) extra.findViewById(R.id.etCompDate);
		etCompTime = (EditText) extra.findViewById(R.id.etCompTime);
		etIdleHrs = (EditText) extra.findViewById(R.id.etIdleHrs);
		etIdleMins = (EditText) extra.findViewById(R.id.etIdleMins);
		spUnprodVisit = (Spinner) extra.findViewById(R.id.SpUnprodVisit);
		spIdleReason = (Spinner) extra.findViewById(R.id.SpIdleReason);

		for (EditText date : new EditText[] { etStartDate, etRepairDate, etCompDate }) {
			date.setText(DateFormat.format("dd/MM/yyyy", new Date()));
			pick(date, false);
		}
		for (EditText time : new EditText[] { etStartTime, etRepairTime, etCompTime }) {
			pick(time, true);
		}

		ArrayAdapter<CharSequence> unprodAdapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.oldclose_unproductive_values, android.R.layout.simple_spinner_item);
		unprodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spUnprodVisit.setAdapter(unprodAdapter);

		// Idle reasons as the login stored them, in the user's language as the other lists.
		listIdleReason.clear();
		Cursor idleCursor = dbHeplper.getReadableDatabase().rawQuery(
				"Select IDLE_REASON,FR_VALUE from tbl_idle_reason", null);
		while (idleCursor.moveToNext()) {
			listIdleReason.add(idleCursor.getString(lang.equals("en") ? 0 : 1));
		}
		idleCursor.close();
		ArrayAdapter<String> idleAdapter = new ArrayAdapter<>(getActivity(),
				android.R.layout.simple_spinner_item, listIdleReason);
		idleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spIdleReason.setAdapter(idleAdapter);

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNextClick();
			}
		});
		return rootView;
	}

	/**
	 * A date field opens a date picker ("dd/MM/yyyy"), a time field a 24-hour time picker
	 * ("HH:mm"), on click as on focus, as the reached date and time do.
	 */
	private void pick(final EditText field, final boolean time) {
		final View.OnClickListener open = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				if (time) {
					new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							field.setText(checkDigit(hourOfDay) + ":" + checkDigit(minute));
						}
					}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
				} else {
					new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int month, int day) {
							field.setText(checkDigit(day) + "/" + checkDigit(month + 1) + "/" + year);
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
				}
			}
		};
		field.setOnClickListener(open);
		field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					open.onClick(v);
			}
		});
	}

	/**
	 * The same refusals as NewCallCloseInfo, for each of the four dates: empty date or time, a
	 * date after now, "-Select-" as response category, empty, over-long or refused comments. The
	 * dates go on as "dd MMM yyyy HH:mm" in English.
	 */
	private void onNextClick() {
		EditText[] fields = { etStartDate, etStartTime, etReachedDate, etReachedTime,
				etRepairDate, etRepairTime, etCompDate, etCompTime };
		String[] dates = new String[4];
		SimpleDateFormat input = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
		SimpleDateFormat output = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH);
		Date now = new Date();
		for (int i = 0; i < dates.length; i++) {
			String date = fields[2 * i].getText().toString().trim();
			String time = fields[2 * i + 1].getText().toString().trim();
			Date when;
			try {
				when = input.parse(date + " " + time);
			} catch (ParseException e) {
				when = null;
			}
			if (date.equals("") || time.equals("") || when == null) {
				AlertMessage(getResources().getString(R.string.supervisory_date_time_can_not_be_empty));
				return;
			}
			if (when.after(now)) {
				AlertMessage(getResources().getString(R.string.supervisory_date_can_not_greater_than_current_date_time));
				return;
			}
			dates[i] = output.format(when);
		}

		strComments = etComments.getText().toString();
		strRespCateg = spResponseCategory.getSelectedItem().toString();
		strSubStauts = spSubStatus.getSelectedItem().toString();
		if (strRespCateg.trim().equals("-Select-")) {
			AlertMessage(getResources().getString(R.string.response_category_must_be_selected));
		} else if (strComments.trim().equals("")) {
			AlertMessage(getResources().getString(R.string.comments_can_be_empty));
		} else if (strComments.length() > 1000) {
			AlertMessage(getResources().getString(R.string.comments_length_maximum_1000_characters));
		} else if (!strComments
				.matches("[a-zA-Z\u00c0-\u00ff\u0153\u00a9\u0152\u01780-9.?_+.@$*!:;#,~?()/ ]*")
				|| strComments.contains("delete")
				|| strComments.contains("select")
				|| strComments.contains("truncate")
				|| strComments.contains("having")
				|| strComments.contains("http")
				|| strComments.contains("www")) {
			AlertMessage(getResources().getString(R.string.comments_has_special_character));
		} else {
			mInfoCallback.onContinueClick(strDocketno, dates[0], dates[1], dates[2], dates[3],
					strRespCateg, strComments, spUnprodVisit.getSelectedItem().toString(), strSubStauts,
					etIdleHrs.getText().toString().trim(), etIdleMins.getText().toString().trim(),
					spIdleReason.getSelectedItem().toString());
		}
	}

	/**
	 * Dates are "dd MMM yyyy HH:mm" in English; unprodVisit is "No" for a productive visit.
	 */
	public interface CallCloseInfoCallback {
		void onContinueClick(String docketNo, String startDate, String reachedDate,
				String repairStartDate, String compDate, String responseCategory, String comments,
				String unprodVisit, String subStatus, String idleHrs, String idleMints, String idleReason);
	}

	/**
	 * Cancel leaves the wizard, as in the new one.
	 */
	public interface CallCloseBack extends NewCallCloseBack {
	}
}
