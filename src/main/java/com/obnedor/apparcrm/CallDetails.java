package com.obnedor.apparcrm;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListView;

import com.obnedor.apparcrm.adapter.CallDetailsAdapter;
import com.obnedor.apparcrm.helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the cached fields of one call (extra "ticketNo") as name and value rows. The row is read
 * from the pending list first, then the allocation list, then the claim list.
 */
public class CallDetails extends Activity {

	// Columns that all three call tables hold, in the order of the string-array labels.
	static final String[] COLUMNS = {"TICKET_NUMBER", "ATM_ID", "BANK_NAME", "CALL_DATE", "SEVERITY",
			"RES_TIME", "RESOL_TIME", "C_ACTIVITY", "CALL_TYPE", "SUBCALL_TYPE", "SUBSTATUS", "ADDRESS"};
	static final String[] TABLES = {"pendingcalls", "allocationcalls", "claimcalls"};

	ListView listView;
	DatabaseHelper dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_details);
		listView = (ListView) findViewById(R.id.lvCallDetails);

		String ticketNo = getIntent().getStringExtra("ticketNo");
		String[] labels = getResources().getStringArray(R.array.actions_call_details_fields);
		ArrayList<HashMap<String, String>> details = new ArrayList<HashMap<String, String>>();

		dbHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
		SQLiteDatabase readdata = dbHelper.getReadableDatabase();
		for (String table : TABLES) {
			Cursor c = readdata.rawQuery("Select * from " + table + " where TICKET_NUMBER = ?", new String[]{ticketNo});
			if (c.moveToFirst()) {
				for (int i = 0; i < COLUMNS.length; i++) {
					String value = c.getString(c.getColumnIndex(COLUMNS[i]));
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("mFieldName", labels[i]);
					map.put("mFieldValues", value == null ? "" : value);
					details.add(map);
				}
				c.close();
				break;
			}
			c.close();
		}
		readdata.close();

		listView.setAdapter(new CallDetailsAdapter(this, details));
	}
}
