/*
 * Collects the closing details for one docket: it reads the starting values from the fragment
 * arguments, fills three spinners from local SQLite lookup tables, and lets the user pick a
 * reached date and time through dialogs. On Next it checks the entries and passes them to the host
 * activity through NewCallCloseInfoCallback, and Cancel calls NewCallCloseBack. The year, month,
 * day, hour and minutes fields are shared by the pickers and their listeners. Each picker opens at
 * the last value chosen, and checkDate and checkTime gate whether a chosen value is written to the
 * text fields.
 */
package com.obnedor.apparcrm;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.VolleyLog;
import com.obnedor.apparcrm.adapter.SyncDBAdapter;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import com.obnedor.apparcrm.helper.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NewCallCloseInfo extends Fragment {
	SharedPreferences preferences;
	DatabaseHelper dbHeplper;
	SQLiteDatabase readdata;
	SyncDBAdapter syncDBAdapter;
	/**
	 * English labels (SUBVALS), French labels (FR_SUBVALS) and DEFS values for the response
	 * categories, kept index-aligned with one entry per synctable row; isChecked gets one false
	 * per row.
	 */
	ArrayList<String> problemFixDB = new ArrayList<String>();
	ArrayList<String> problemFixDBFR = new ArrayList<String>();
	ArrayList<String> probfixArray = new ArrayList<String>();
	ArrayList<Boolean> isChecked = new ArrayList<Boolean>();
	/**
	 * Sub-status and delay-reason labels in English and French, index-aligned per row so either
	 * language list can back the spinner.
	 */
	ArrayList<String> listSubStatus = new ArrayList<>();
	ArrayList<String> listFRSubStatus = new ArrayList<>();
	ArrayList<String> listActivityType = new ArrayList<>();
	ArrayList<String> listDelayReason = new ArrayList<>();
	ArrayList<String> listFRDelayReason = new ArrayList<>();
	/**
	 * These hold the argument values at first; onContinueClick overwrites the comments, reached
	 * date, category, sub-status and delay reason with what the user entered.
	 */
	String guid, lang, strDocketno,strActivityType, strComments, strReacheddate,
			strRespCateg, strSubStauts, strDelayReason;
	EditText etReachedDate, etReachedTime, etComments;
	TextView etDocketNo;
	Spinner spResponseCategory, spSubStatus, spDelayReason;
	Button btnNext, btnCancel;
	TestModel model;
	private View mRootView;
	/**
	 * Picker state, seeded with the current date and time at the end of onCreateView and replaced
	 * by each dialog selection.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minutes;
	/**
	 * Each is set to 2 just before its dialog opens, and updateDate or updateTime only write to
	 * the field when it is 2; nothing resets them afterwards.
	 */
	private int checkTime, checkDate;
	static final int DATE_DIALOG_ID = 1;
	static final int TIME_DIALOG_ID = 2;
	/**
	 * Argument keys; getArguments() must hold a Bundle, and a missing key leaves its string null.
	 */
	public static final String DOCKETNO = "docketno";
	public static final String COMMENTS = "comments";
	public static final String REACHED_DATE = "reachedDate";
	public static final String RESPONSE_CATEG = "responseCategory";
	public static final String SUBSTATUS = "subStatus";
	public static final String DELAYEDREASON = "delayedreason";
	private NewCallCloseInfoCallback mCallback;
	private NewCallCloseBack mCallback1;
	String[] probfix;
	private Context mContext;

	/**
	 * Builds the form in a fixed order: views, default date, preferences, the three lookup queries
	 * and spinner adapters, listeners, and picker state. The database handle is closed before
	 * returning, because nothing after setup reads from it.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		mRootView = View.inflate(getActivity(), R.layout.newcallclose_info,
				null);


		// The continue callback is assigned only when the activity implements it, and it is used
		// only after every check passes.
		if (getActivity() instanceof NewCallCloseInfoCallback) {
			mCallback = (NewCallCloseInfoCallback) getActivity();
		}

		// This cast has no check, so a host activity that does not implement NewCallCloseBack
		// throws ClassCastException here.
		mCallback1 = (NewCallCloseBack) getActivity();
		mContext = getActivity();


		strDocketno = getArguments().getString(DOCKETNO);
		strComments = getArguments().getString(COMMENTS);
		strReacheddate = getArguments().getString(REACHED_DATE);
		strRespCateg = getArguments().getString(RESPONSE_CATEG);
		strSubStauts = getArguments().getString(SUBSTATUS);
		strDelayReason = getArguments().getString(DELAYEDREASON);


		etDocketNo = (TextView) mRootView.findViewById(R.id.docketclose);
		etComments = (EditText) mRootView.findViewById(R.id.commentclose);
		etReachedDate = (EditText) mRootView.findViewById(R.id.etReachDate);
		etReachedTime = (EditText) mRootView.findViewById(R.id.etReachTime);
		spResponseCategory = (Spinner) mRootView
				.findViewById(R.id.SpResponseCategory);
		spSubStatus = (Spinner) mRootView
				.findViewById(R.id.SpSubStatus);
		spDelayReason = (Spinner) mRootView
				.findViewById(R.id.SpDelayReason);

		btnCancel = (Button) mRootView.findViewById(R.id.btnCanceled1);
		btnNext = (Button) mRootView.findViewById(R.id.btnClose1);

		model = new TestModel();

		// Defaults the reached date to today in dd/MM/yyyy, the same shape updateDate writes; the
		// time field stays empty until picked.
		etReachedDate.setText(DateFormat.format("dd/MM/yyyy", new Date()));

		etDocketNo.setText((strDocketno));
		Log.i(VolleyLog.TAG, "Docket no" + strDocketno);
		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		guid = preferences.getString("GUID", "");
		// Only the exact value "en" selects the English columns below; any other value, including
		// the empty default, uses the French ones.
		lang = preferences.getString("Language", "");

		dbHeplper = new DatabaseHelper(mContext, DatabaseHelper.DATABASE_NAME, null,
				DatabaseHelper.DATABASE_VERSION);
		readdata = dbHeplper.getReadableDatabase();
		// This replaces the readable handle, so readdata holds the writable one from here on, and
		// the close at the end of the method and onDestroy act on it.
		readdata = dbHeplper.getWritableDatabase();

		syncDBAdapter = new SyncDBAdapter(mContext);
		syncDBAdapter.open();

		Cursor kvcursor = readdata
				.rawQuery(
						"Select SUBVALS,DEFS,FR_SUBVALS from synctable where KEYS='ResponseCategory'",
						null);
		// On an empty result isAfterLast() is true, so the loop adds nothing and the spinner gets
		// an empty adapter.
		kvcursor.moveToFirst();
		// Coming Back to this step builds the view again: the entries start from none.
		probfixArray.clear(); problemFixDB.clear(); problemFixDBFR.clear(); isChecked.clear();
		listSubStatus.clear(); listFRSubStatus.clear(); listFRDelayReason.clear();
		while (kvcursor.isAfterLast() == false) {
			String vals = kvcursor.getString(kvcursor.getColumnIndex("SUBVALS"));
			String defs = kvcursor.getString(kvcursor.getColumnIndex("DEFS"));
			String frvals = kvcursor.getString(kvcursor.getColumnIndex("FR_SUBVALS"));
			probfixArray.add(defs);

			problemFixDB.add(vals);
			problemFixDBFR.add(frvals);
			isChecked.add(false);
			kvcursor.moveToNext();
		}
		kvcursor.close();

		// probfix keeps the DEFS values as an array field, and the two label arrays feed the
		// adapter for the chosen language.
		probfix = new String[probfixArray.size()];
		probfixArray.toArray(probfix);
		String[] strProblem = new String[problemFixDB.size()];
		problemFixDB.toArray(strProblem);

		String[] strProblemfr = new String[problemFixDBFR.size()];
		problemFixDBFR.toArray(strProblemfr);


		if (lang.equals("en")) {
			ArrayAdapter<String> adapter = new ArrayAdapter<>(
					mContext,android.R.layout.simple_spinner_item,strProblem);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spResponseCategory.setAdapter(adapter);

		} else {
			ArrayAdapter<String> adapter = new ArrayAdapter<>(
					mContext,android.R.layout.simple_spinner_item,strProblemfr);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spResponseCategory.setAdapter(adapter);

		}

		// Columns are read by name, so the table must have SUBSTATUS and FR_SUBSTATUS; a missing
		// column makes getColumnIndex return -1 and getString throw.
		Cursor substatuscursor = readdata.rawQuery("Select * from tbl_sub_status_list",null);
		substatuscursor.moveToFirst();

		System.out.println("No data found in DB " + substatuscursor.getCount());
		while (substatuscursor.isAfterLast() == false) {
			String strSubstatus = substatuscursor.getString(substatuscursor.getColumnIndex("SUBSTATUS"));
			listSubStatus.add(strSubstatus);

			String strSubstatusfr = substatuscursor.getString(substatuscursor.getColumnIndex("FR_SUBSTATUS"));
			listFRSubStatus.add(strSubstatusfr);

			System.out.println("SubStaus=" + strSubstatus);
			substatuscursor.moveToNext();
		}
		substatuscursor.close();

		if (lang.equals("en")) {
			ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext,android.R.layout.simple_spinner_item,listSubStatus);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spSubStatus.setAdapter(adapter);
		} else {
			ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext,android.R.layout.simple_spinner_item,listFRSubStatus);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spSubStatus.setAdapter(adapter);
		}


		// Same lookup scheme as the response categories, keyed on 'Delay Reason'; listDelayReason
		// is cleared here, and its French list is cleared above.
		Cursor cursorDelayReason = readdata.rawQuery("Select SUBVALS,FR_SUBVALS from synctable where KEYS='Delay Reason'",null);
		cursorDelayReason.moveToFirst();
		System.out.println("No data found in DB "+ cursorDelayReason.getCount());
		listDelayReason.clear();
		while(cursorDelayReason.isAfterLast() == false) {
			String strDelayReason= cursorDelayReason.getString(cursorDelayReason.getColumnIndex("SUBVALS"));
			listDelayReason.add(strDelayReason);

			String strDelayReasonfr= cursorDelayReason.getString(cursorDelayReason.getColumnIndex("FR_SUBVALS"));
			listFRDelayReason.add(strDelayReasonfr);

			System.out.println("idle_reasonb "+ strDelayReason);
			cursorDelayReason.moveToNext();
		}

		cursorDelayReason.close();


		if (lang.equals("en")) {
			ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext,android.R.layout.simple_spinner_item,listDelayReason);

			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spDelayReason.setAdapter(adapter);
		} else {
			ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext,android.R.layout.simple_spinner_item,listFRDelayReason);

			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spDelayReason.setAdapter(adapter);
		}




		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onContinueClick();
			}
		});

		// The picker opens on both click and focus, so it shows whether the tap moves focus to the
		// field or lands on it while it is already focused.
		etReachedDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				checkDate = 2;
				Dialog dialog = createDialog1(DATE_DIALOG_ID);
				dialog.show();
			}
		});

		etReachedDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if(hasFocus)
				{
					checkDate = 2;
					Dialog dialog = createDialog1(DATE_DIALOG_ID);
					dialog.show();
				}
			}
		});

		etReachedTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				checkTime = 2;
				Dialog dialog = createDialog1(TIME_DIALOG_ID);
				dialog.show();
			}
		});

		etReachedTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if(hasFocus)
				{
					checkTime = 2;
					Dialog dialog = createDialog1(TIME_DIALOG_ID);
					dialog.show();
				}
			}
		});

		// Leaves the form through the host activity without running any checks.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Toast.makeText(mContext,getResources().getString(R.string.cancelled), Toast.LENGTH_SHORT).show();
				mCallback1.onBack();
			}
		});

		// The pickers open at the current date and time until the user picks something else.
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minutes = c.get(Calendar.MINUTE);

		// Later steps (validation and the callbacks) never query the database, so the handle can
		// be closed once the spinners are filled.
		if (readdata.isOpen()) {
			readdata.close();
		}
		return mRootView;
	}

	/**
	 * Closes the handle if it is still open, and the adapter opened in onCreateView; any exception
	 * is only printed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (readdata.isOpen()) {
				readdata.close();
			}
			syncDBAdapter.close();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the reached date-time from both fields, then runs the checks in order: not in the
	 * future, category chosen, comments present, at most 1000 characters, allowed characters. The
	 * first failure shows its alert and stops; only a full pass reaches the callback.
	 */
	private void onContinueClick() {
		try {
			strComments = etComments.getText().toString();
			strRespCateg = spResponseCategory.getSelectedItem().toString();


			// This stays null unless both fields have text; if parsing fails it also stays null,
			// and the after() call below throws into the outer catch.
			Date dtReachedDate = null;
			if (!etReachedDate.getText().toString().trim().equals("")
					&& !etReachedTime.getText().toString().trim().equals("")) {
				// The parse pattern needs Utils.dateFormat to turn the dd/MM/yyyy field into "dd
				// MMM yyyy" form, with " HH:mm" then appended from the time field.
				strReacheddate = Utils.dateFormat(etReachedDate.getText().toString()) + " "
						+ etReachedTime.getText().toString().trim();
				// Parsing uses the default locale while formatting uses English, so the month
				// abbreviation handed to the callback is always English.
				SimpleDateFormat input = new SimpleDateFormat(
						"dd MMM yyyy HH:mm");
				SimpleDateFormat output = new SimpleDateFormat(
						"dd MMM yyyy HH:mm", Locale.ENGLISH);
				try {
					dtReachedDate = input.parse(strReacheddate); // parse input
					System.out.println("dtReachedDate " + dtReachedDate.getTime());
					strReacheddate = output.format(dtReachedDate);
					System.out.println("Output strReacheddate  " + strReacheddate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			strSubStauts = spSubStatus.getSelectedItem().toString();
			strDelayReason = spDelayReason.getSelectedItem().toString();

			// The same both-filled condition as above, so each field must hold text before any
			// other check runs.
			if (!etReachedDate.getText().toString().trim().equals("")
					&& !etReachedTime.getText().toString().trim().equals("")) {

				Date date = new Date();

				if (dtReachedDate.after(date)) {
					AlertMessage(getResources().getString(R.string.supervisory_date_can_not_greater_than_current_date_time));

				}
				else if (spResponseCategory.getSelectedItem().toString()
						.trim().equals("-Select-")) {
					AlertMessage(getResources().getString(R.string.response_category_must_be_selected));
				} else if (etComments.getText().toString().trim().equals("")) {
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
					// Rejects unsupported characters and SQL/URL keywords

					AlertMessage(getResources().getString(R.string.comments_has_special_character));
				} else {
					Log.i("Call Close Info ", "Docket no"+strDocketno);
					Log.i("Call Close Info ", "Reacheddate " + strReacheddate);
					Log.i("Call Close Info ", "Comments " + strComments);
					// The values go out as the visible spinner labels, so a French session sends
					// the French text.
					mCallback.onContinueClick(strDocketno, strReacheddate,
							strRespCateg, strComments,strSubStauts,strDelayReason);
				}
			} else {
				AlertMessage(getResources().getString(R.string.supervisory_date_time_can_not_be_empty));
			}

		}

		catch (Exception e) {

			// Any exception in the checks, such as a null spinner selection or date, ends up here
			// and is shown as a toast with its text.
			e.printStackTrace();
			Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();

		}

	}


	/**
	 * Writes the picked date as dd/MM/yyyy; for example day 5 and month index 2 become "05/03/"
	 * followed by the year.
	 */
	private void updateDate() {
		if (checkDate == 2) {
			etReachedDate.setText(new StringBuilder()
					// Month is 0 based so add 1
					.append(checkDigit(day))
					.append('/')
					.append(checkDigit(month + 1))
					.append('/')
					.append(year));
		}
	}

	/**
	 * Builds the same two pickers as createDialog1, but from mContext instead of getActivity();
	 * any other id gives null.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DATE_DIALOG_ID:
				return new DatePickerDialog(mContext, dateListener, year, month, day);
			case TIME_DIALOG_ID:
				return new TimePickerDialog(mContext, timeListener, hour, minutes, true);
		}
		return null;
	}

	/**
	 * Stores the chosen values first, so updateDate prints them and the next dialog opens at them.
	 */
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker arg0, int arg1, int arg2, int arg3) {
			year = arg1;
			month = arg2;
			day = arg3;
			updateDate();
		}
	};
	/**
	 * Pads values 0–9 with a leading zero, so 7 gives "07" and 12 stays "12".
	 */
	public String checkDigit(int number) {
		return number <= 9 ? "0" + number : String.valueOf(number);
	}

	/**
	 * Writes the time as 24-hour HH:mm; hour 9 and minute 5 give "09:05".
	 */
	private void updateTime() {
		if (checkTime == 2) {
			etReachedTime.setText(new StringBuilder().append(checkDigit(hour))
					.append(':').append(checkDigit(minutes)));
		}
	}

	/**
	 * Opens each picker at the stored fields, with the time picker in 24-hour mode; an id other
	 * than the two constants returns null.
	 */
	public Dialog createDialog1(int id) {
		Dialog dialog = null;
		switch (id) {
			case DATE_DIALOG_ID:
				return new DatePickerDialog(getActivity(), dateListener, year,
						month, day);
			case TIME_DIALOG_ID:
				return new TimePickerDialog(getActivity(), timeListener, hour,
						minutes, true);
		}
		return dialog;
	}

	/**
	 * Saves the chosen hour and minute before updateTime reads them.
	 */
	private TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hour1, int minute) {
			hour = hour1;
			minutes = minute;

			updateTime();
		}
	};

	/**
	 * The alert cannot be cancelled, so OK is the only way to close it, and closing it does
	 * nothing else, leaving the user on the form to correct the entry.
	 */
	public void AlertMessage(String strMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(strMessage);
		builder.setCancelable(false);
		builder.setNeutralButton(getResources().getString(R.string.ok),  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}


	/**
	 * Receives the checked values, with the reached date in English "dd MMM yyyy HH:mm" form when
	 * parsing succeeded.
	 */
	public interface NewCallCloseInfoCallback {
		void onContinueClick(String strDocketno, String strReacheddate,
							 String strRespCateg, String strComments,String strsubStatus,String strDelayReason);
	}

	/**
	 * Called by Cancel to leave this step.
	 */
	public interface NewCallCloseBack
	{
		void onBack();
	}


}
