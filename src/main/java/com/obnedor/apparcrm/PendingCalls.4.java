package com.obnedor.apparcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;
import com.obnedor.apparcrm.helper.Connection;
import com.obnedor.apparcrm.helper.ConnectionDetector;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Screen that sends queued call-status changes and call closures for pending tickets and then
 * refreshes the locally stored page.
 */
public class PendingCalls extends Activity
{

	DatabaseHelper dbHelper;
	TextView rec, pageNo, viewTotalPage;
	ConnectionDetector cd;

	String field, fieldText, fromDate, toDate, wildCard, guid, callType,
			totalCalls, total_Pages, page_number, displayCalls;
	String p_ticket;
	String p_act;
	String p_cact;
	String p_net;
	String p_loclat;
	String p_loclong;
	/**
	 * The p_* fields are read when a FirstStage or CloseStage reply succeeds, to build the
	 * FirstOfStage follow-up request, so they must be set before either of those tasks is started.
	 */
	String p_traceMethod;

	private static String URL, NAMESPACE;
	private static String METHOD_NAME_STATUS = "UpdateActivity",
			SOAP_ACTION_STATUS = "Synergy.CRM/UpdateActivity";

	// Call Close Request
	private static String METHOD_NAME_REPAIR = "RepairCompleted",
			SOAP_ACTION_REPAIR = "Synergy.CRM/RepairCompleted";

	/**
	 * The lists are filled row by row from pendingcalls, so the same index in every list belongs
	 * to one ticket.
	 */
	ArrayList<String> listTicketNumber = new ArrayList<String>();
	ArrayList<String> listATMId = new ArrayList<String>();
	ArrayList<String> listBank = new ArrayList<String>();
	ArrayList<String> listCallDate = new ArrayList<String>();
	ArrayList<String> listLatitude = new ArrayList<String>();
	ArrayList<String> listLongitude = new ArrayList<String>();
	ArrayList<String> listSeverity = new ArrayList<String>();
	ArrayList<String> listResTime = new ArrayList<String>();
	ArrayList<String> listResolTime = new ArrayList<String>();
	ArrayList<String> listCurrentActivity = new ArrayList<String>();
	ArrayList<String> listLockActivity = new ArrayList<String>();
	ArrayList<String> listCallAccepted = new ArrayList<String>();

	/**
	 * Arrays copied from the lists after each reload; index i still refers to the same ticket in
	 * every array.
	 */
	String[] ticketNo, atmid, bank, calldate, latitude, longitude, severity,
			resTime, resolTime, cAct, lockActivity, callAccepted;

	Boolean isInternetPresent = false;

	// Sends a status update ("FirstStage"/"FirstOfStage") or a call close ("CloseStage") to the server
	class StatusLoding extends AsyncTask<String, String, String>
	{
		ProgressDialog progressDialogbar;
		String chk_Act, chk_Tick, whichStage;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Cleared first so that a failed request leaves no ticket or activity from an earlier
			// run in these fields.
			chk_Act = null;
			chk_Tick = null;

			progressDialogbar = new ProgressDialog(PendingCalls.this);
			progressDialogbar.setMessage("Please wait...");
			// Not cancelable, so the user cannot act on the list while a request is in flight.
			progressDialogbar.setCancelable(false);
			progressDialogbar.setIndeterminate(true);
			progressDialogbar.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			String result = null;

			try
			{
				System.out.println("URL   " + URL);
				// Indexes 2 to 8 are read for every stage, so each call needs at least nine
				// elements. For CloseStage these slots carry the close fields (comments, spares,
				// etc.), not the meanings the variable names suggest.
				whichStage = params[0];

				String vTickNumber = params[2];
				String vCAct = params[3];

				// Kept for onPostExecute, which uses them to update the local row for this ticket.
				chk_Act = vCAct;
				chk_Tick = vTickNumber;

				String vNet = params[4];
				String vActDate = params[5];
				String vLatOfEng = params[6];
				String vLongOfEng = params[7];

				String vTraceMethod = params[8];

				System.out.println("tikectNo = " + vTickNumber);
				System.out.println("cAct = " + vCAct);

				System.out.println("On Status Update Internet Status = " + vNet);
				System.out.println("Activity Date = " + vActDate);

				System.out.println("Latitude Of Eng = " + vLatOfEng);
				System.out.println("Longitude Of Eng = " + vLongOfEng);

				System.out.println("On Status Update Trace Using "
						+ vTraceMethod);

				if (whichStage.equals("FirstStage"))
				{
					SoapObject requst = new SoapObject(NAMESPACE,
							METHOD_NAME_STATUS);
					requst.addProperty("guid", params[1]);
					requst.addProperty("SRNo", params[2]);
					requst.addProperty("Action", params[3]);
					requst.addProperty("NetworkStatus", vNet);

					requst.addProperty("ActivityDate", vActDate);
					requst.addProperty("latitude", vLatOfEng);
					requst.addProperty("longitude", vLongOfEng);
					requst.addProperty("TracedUsing", vTraceMethod);

					result = new Connection().checkprogress(requst,
							SOAP_ACTION_STATUS, URL);

					System.out.println("pendinglist = " + result);
				}
				else if (whichStage.equals("CloseStage"))
				{
					SoapObject requst = new SoapObject(NAMESPACE,
							METHOD_NAME_REPAIR);

					Log.i("Call CLose on pending calls", "SrNo  " + params[2]);
					Log.i("Call CLose on pending calls", "ResponseCategory  "
							+ params[3]);
					Log.i("Call CLose on pending calls", "Comments  "
							+ params[4]);
					Log.i("Call CLose on pending calls", "SparesUsed  "
							+ params[5]);
					Log.i("Call CLose on pending calls", "NetworkStatus "
							+ params[6]);
					Log.i("Call CLose on pending calls", "ActivityDate "
							+ params[7]);
					Log.i("Call CLose on pending calls", "EngineerOnSite "
							+ params[8]);
					Log.i("Call CLose on pending calls", "latitude "
							+ params[9]);
					Log.i("Call CLose on pending calls", "longitude "
							+ params[10]);
					Log.i("Call CLose on pending calls", "Travel KMs "
							+ vTraceMethod);

					requst.addProperty("guid", params[1]);
					requst.addProperty("SrNo", params[2]);
					requst.addProperty("ResponseCategory", params[3]);
					requst.addProperty("Comments", params[4]);
					requst.addProperty("SparesUsed", params[5]);
					requst.addProperty("NetworkStatus", params[6]);
					requst.addProperty("ActivityDate", params[7]);
					requst.addProperty("EngineerOnSite", params[8]);
					requst.addProperty("latitude", params[9]);
					requst.addProperty("longitude", params[10]);

					requst.addProperty("TracedUsing", params[11]);
					requst.addProperty("ReturnVisit", params[12]);
					requst.addProperty("TravelKMs", params[13]);
					requst.addProperty("UnProductiveVisit", params[14]);
					requst.addProperty("SubStatus", params[15]);

					requst.addProperty("IdleHours", params[16]);
					requst.addProperty("IdleMiniutes", params[17]);
					requst.addProperty("IdleReason", params[18]);

					result = new Connection().checkprogress(requst,
							SOAP_ACTION_REPAIR, URL);

					System.out.println("Close call Result " + result);
				}
				else if (whichStage.equals("FirstOfStage"))
				{
					SoapObject requst = new SoapObject(NAMESPACE,
							METHOD_NAME_STATUS);
					requst.addProperty("guid", params[1]);
					requst.addProperty("SRNo", params[2]);
					requst.addProperty("Action", params[3]);
					// FirstStage and FirstOfStage send the same UpdateActivity request. They
					// differ only in how the reply is handled.
					requst.addProperty("NetworkStatus", vNet);

					requst.addProperty("ActivityDate", vActDate);
					requst.addProperty("latitude", vLatOfEng);
					requst.addProperty("longitude", vLongOfEng);
					requst.addProperty("TracedUsing", vTraceMethod);

					result = new Connection().checkprogress(requst,
							SOAP_ACTION_STATUS, URL);

					System.out.println("pendinglist = " + result);
				}

				System.out.println("pendinglist = " + result);

			} catch (final Exception e)
			{
				// Any failure returns null. onPostExecute cannot parse that, and its catch blocks
				// dismiss the progress dialog.
				result = null;
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			try
			{
				System.out.println("Started Result = " + result);

				try
				{
					JSONObject jsonObj = new JSONObject(result);

					SQLiteDatabase db_sql = dbHelper.getReadableDatabase();

					if (jsonObj.has("Result"))
					{
						String resultVal = jsonObj.getString("Result");

						System.out.println("Result  " + resultVal);

						if (whichStage.equals("FirstStage"))
						{
							// The server accepted the stored stage for this ticket, so the saved
							// stage and its date are cleared.
							db_sql.execSQL("UPDATE pendingcalls SET STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;",
									new Object[] { chk_Tick });
							System.out.println("FIRST STAGE TABLE UPDATED");

							// Built from the p_* fields, not from this task's params. p_cact fills
							// the Action slot and p_act the ActivityDate slot.
							String firstOfStage[] = { "FirstOfStage", guid, p_ticket, p_cact, p_net, p_act, p_loclat, p_loclong, p_traceMethod };
							new StatusLoding().execute(firstOfStage);
						}
						else if (whichStage.equals("CloseStage"))
						{
							// Removes every row in closecall, not only the row for this ticket.
							db_sql.execSQL("DELETE FROM closecall");
							System.out.println("Close STAGE TABLE UPDATED");

							String firstOfStage[] = { "FirstOfStage", guid, p_ticket, p_cact, p_net, p_act, p_loclat, p_loclong, p_traceMethod };
							new StatusLoding().execute(firstOfStage);

						}
						else if (whichStage.equals("FirstOfStage"))
						{
							// Only this final stage shows the server's message. The local change
							// waits until the user presses OK.
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									PendingCalls.this);
							alertDialog.setMessage(resultVal);
							alertDialog.setCancelable(false);
							alertDialog.setNeutralButton("OK",
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											SQLiteDatabase db_sql = dbHelper
													.getReadableDatabase();

											// Moves this ticket one step: Call Accepted to
											// Engineer Started to Engineer Reached to Repair
											// Started to Repair Completed. Any other activity
											// leaves the table unchanged.
											if (chk_Act.equals("Call Accepted"))
											{
												db_sql.execSQL("UPDATE pendingcalls SET C_ACTIVITY='Engineer Started',STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;",
														new Object[] { chk_Tick });
												// After an accept, every other ticket is flagged
												// CALL_ACCEPTED. Later steps set LOCK_ACTIVITY on
												// the other tickets instead.
												db_sql.execSQL("UPDATE pendingcalls SET CALL_ACCEPTED='Yes' WHERE TICKET_NUMBER NOT IN (?);",
														new Object[] { chk_Tick });

												reload();
											}
											else if (chk_Act
													.equals("Engineer Started"))
											{

												db_sql.execSQL("UPDATE pendingcalls SET C_ACTIVITY='Engineer Reached',STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;",
														new Object[] { chk_Tick });
												db_sql.execSQL("UPDATE pendingcalls SET LOCK_ACTIVITY='Yes' WHERE TICKET_NUMBER NOT IN (?);",
														new Object[] { chk_Tick });

												reload();

											}
											else if (chk_Act
													.equals("Engineer Reached"))
											{
												System.out.println("Reached");
												db_sql.execSQL("UPDATE pendingcalls SET C_ACTIVITY='Repair Started',STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;",
														new Object[] { chk_Tick });
												db_sql.execSQL("UPDATE pendingcalls SET LOCK_ACTIVITY='Yes' WHERE TICKET_NUMBER NOT IN (?);",
														new Object[] { chk_Tick });

												reload();
											}
											else if (chk_Act
													.equals("Repair Started"))
											{
												db_sql.execSQL("UPDATE pendingcalls SET C_ACTIVITY='Repair Completed',STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;",
														new Object[] { chk_Tick });
												db_sql.execSQL("UPDATE pendingcalls SET LOCK_ACTIVITY='Yes' WHERE TICKET_NUMBER NOT IN (?);",
														new Object[] { chk_Tick });

												System.out
														.println("Repair Started");
												reload();
											}

											db_sql.close();

											// The order must match what LoadingProcess expects:
											// guid, from date, to date, call type, field,
											// wildcard, field text, display count, page number.
											String json[] = { guid, fromDate,
													toDate, callType, field,
													wildCard, fieldText,
													displayCalls,
													pageNo.getText().toString()
															.trim() };

											isInternetPresent = cd
													.isConnectingToInternet();

											// When online, the current page is fetched again from
											// the server. When offline, it is rebuilt from the
											// local table only.
											if (isInternetPresent)
											{
												new LoadingProcess()
														.execute(json);

											}
											else
											{
												reload();
												Toast.makeText(
														getApplicationContext(),
														"Sorry, we couldn't connect to server, please check your internet connection",
														Toast.LENGTH_LONG)
														.show();
											}
										}

										// Rebuilds the lists and arrays from the stored rows of
										// the current page. If the page has no rows, the previous
										// data is kept as it was.
										public void reload()
										{
											try
											{
												System.out.println("Offline mode");
												SQLiteDatabase db_sql = dbHelper
														.getReadableDatabase();

												Cursor cursor = db_sql
														.rawQuery(
																"Select * from pendingcalls where PAGE_NUMBER = ?",
																new String[] { pageNo.getText()
																		.toString()
																		.trim() });
												if (cursor.getCount() > 0)
												{
													listTicketNumber.clear();
													listATMId.clear();
													listBank.clear();
													listCallDate.clear();
													listLatitude.clear();
													listLongitude.clear();
													listSeverity.clear();
													listResTime.clear();
													listResolTime.clear();
													listCurrentActivity
															.clear();
													listLockActivity.clear();
													listCallAccepted.clear();

													cursor.moveToFirst();
													// Set before the loop because the query above has
													// already read the page number from this view.
													pageNo.setText(page_number);
													while (!cursor.isAfterLast())
													{
														// Every row carries the totals, so the last row read
														// sets the counters shown on screen.
														String totcal = cursor.getString(cursor.getColumnIndex("TOTAL_CALLS"));
														String TotalPages = cursor.getString(cursor.getColumnIndex("TOTAL_PAGES"));
														rec.setText(totcal);
														viewTotalPage.setText(TotalPages);
														total_Pages = TotalPages;
														totalCalls = totcal;
														String ticket = cursor
																.getString(cursor
																		.getColumnIndex("TICKET_NUMBER"));
														String atmid = cursor
																.getString(cursor
																		.getColumnIndex("ATM_ID"));
														String bank = cursor
																.getString(cursor
																		.getColumnIndex("BANK_NAME"));
														String callDate = cursor
																.getString(cursor
																		.getColumnIndex("CALL_DATE"));
														String latitude = cursor
																.getString(cursor
																		.getColumnIndex("LATITUDE"));
														String longitude = cursor
																.getString(cursor
																		.getColumnIndex("LONGITUDE"));
														String severity = cursor
																.getString(cursor
																		.getColumnIndex("SEVERITY"));
														String responseTime = cursor
																.getString(cursor
																		.getColumnIndex("RES_TIME"));
														String resolutionTime = cursor
																.getString(cursor
																		.getColumnIndex("RESOL_TIME"));
														String cActivity = cursor
																.getString(cursor
																		.getColumnIndex("C_ACTIVITY"));
														String lockActivity = cursor
																.getString(cursor
																		.getColumnIndex("LOCK_ACTIVITY"));
														String callAccepted = cursor
																.getString(cursor
																		.getColumnIndex("CALL_ACCEPTED"));

														listTicketNumber
																.add(ticket);
														listATMId.add(atmid);
														listBank.add(bank);
														listCallDate
																.add(callDate);

														listLatitude
																.add(latitude);
														listLongitude
																.add(longitude);
														listSeverity
																.add(severity);
														listResTime
																.add(responseTime);
														listResolTime
																.add(resolutionTime);
														listCurrentActivity
																.add(cActivity);
														listLockActivity
																.add(lockActivity);
														listCallAccepted
																.add(callAccepted);

														cursor.moveToNext();
													}
													cursor.close();
													ticketNo = listTicketNumber
															.toArray(new String[listTicketNumber
																	.size()]);

													atmid = listATMId
															.toArray(new String[listATMId
																	.size()]);

													bank = listBank
															.toArray(new String[listBank
																	.size()]);

													calldate = listCallDate
															.toArray(new String[listCallDate
																	.size()]);

													latitude = listLatitude
															.toArray(new String[listLatitude
																	.size()]);

													longitude = listLongitude
															.toArray(new String[listLongitude
																	.size()]);

													severity = listSeverity
															.toArray(new String[listSeverity
																	.size()]);

													resTime = listResTime
															.toArray(new String[listResTime
																	.size()]);

													resolTime = listResolTime
															.toArray(new String[listResolTime
																	.size()]);

													cAct = listCurrentActivity
															.toArray(new String[listCurrentActivity
																	.size()]);
													lockActivity = listLockActivity
															.toArray(new String[listLockActivity
																	.size()]);
													callAccepted = listCallAccepted
															.toArray(new String[listCallAccepted
																	.size()]);
												}

												db_sql.close();
											} catch (Exception e)
											{
												System.out.println("SQLite Db Exception "
														+ e);
											}

										}
									});

							alertDialog.show();
						}
						progressDialogbar.dismiss();
					}
					else if (jsonObj.has("Exception"))
					{
						String message = jsonObj.getString("Exception");

						// A rejected session sends the user back to login, stops the background
						// service and overwrites the stored GUID.
						if (message.equals("Invalid Session"))
						{
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									PendingCalls.this);
							alertDialog.setMessage(message);
							alertDialog.setCancelable(false);
							alertDialog.setNeutralButton("OK",
									new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(
												DialogInterface dialog, int which)
										{
											Intent i = new Intent(
													PendingCalls.this,
													LoginActivity.class);
											// CLEAR_TOP together with the finishingallact extra
											// lets the login screen close the activities stacked
											// above it.
											i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											i.putExtra("finishingallact", "yes");
											startActivity(i);
											stopService(new Intent(
													PendingCalls.this,
													BackgroundService.class));
											finish();

											SharedPreferences p = PreferenceManager
													.getDefaultSharedPreferences(PendingCalls.this);
											SharedPreferences.Editor ed = p.edit();

											ed.putString("GUID", "");
											ed.commit();
										}
									});
							alertDialog.show();
						}
						else
						{
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									PendingCalls.this);
							alertDialog.setMessage(message);
							alertDialog.setCancelable(false);
							alertDialog.setNeutralButton("OK",
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
										}
									});
							alertDialog.show();
						}

						progressDialogbar.dismiss();
					}

					db_sql.close();

				} catch (JSONException e)
				{
					e.printStackTrace();

					progressDialogbar.dismiss();
				}

				System.out.println(result);
			} catch (Exception e)
			{
				e.printStackTrace();

				progressDialogbar.dismiss();
			}
		}
	};
}
