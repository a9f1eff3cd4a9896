/*
 * Asks for confirmation to log out each time the screen resumes, then signs the session out and
 * shuts the app down. On Yes with a connection, LogoutProcess sends the stored GUID to the
 * server's Logout SOAP method on a background thread. If the JSON reply carries a GUID, it clears
 * the saved session preferences, stops three background services, finishes the screen and kills
 * the process. Without a connection, a second dialog offers a forced close that does the same
 * local cleanup with no server call. Choosing No in either dialog switches the parent HomeTab back
 * to its first tab.
 */
package com.obnedor.apparcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.obnedor.apparcrm.helper.Connection;
import com.obnedor.apparcrm.helper.ConnectionDetector;
import com.obnedor.apparcrm.helper.UrlDetails;
import com.obnedor.apparcrm.utilities.FinishAllActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class LogoutActivity extends Activity {

	/**
	 * Static, so the last non-empty URL_LINK read from preferences stays in effect for every
	 * instance; onResume leaves it unchanged when the preference is empty.
	 */
	private static String URL;
	private static String NAMESPACE ;
	private static String METHOD_NAME_LOGOUT = "Logout";
	private static String SOAP_ACTION_LOGOUT = "Synergy.CRM/Logout";
	UrlDetails urls11;
	/**
	 * Session id sent to Logout; keeps its earlier value (null on a fresh instance) when the GUID
	 * preference is empty.
	 */
	String guid;

	Boolean isInternetPresent = false;

	ConnectionDetector cd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logout);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resolved on every resume because the static NAMESPACE is what LogoutProcess puts on the
		// SOAP request.
		urls11 = new UrlDetails();
		NAMESPACE = urls11.getNameSpace();

		cd = new ConnectionDetector(getApplicationContext());
		final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		String link = preference.getString("URL_LINK", "");
		if (!link.equalsIgnoreCase("")) {
			URL = link;
			System.out.println("Link" + link);
		}

		String guids = preference.getString("GUID", "");
		if (!guids.equalsIgnoreCase("")) {
			guid = guids;
			System.out.println("GUID >>>>"+guid);
		}
		// The confirmation is built and shown on every onResume, so it reappears each time this
		// screen comes back to the front; setCancelable(false) means only Yes or No can close it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.do_you_want_to_exit).setCancelable(
				false).setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								System.out.println("Closed");
								// Connectivity is checked at the moment of the tap, not when the
								// dialog was shown.
								isInternetPresent = cd.isConnectingToInternet();
								if(isInternetPresent)
								{
									new LogoutProcess().execute(guid);
								}
								else
								{
									AlertDialog.Builder alertDialog = new AlertDialog.Builder(
											LogoutActivity.this);
									// Setting Dialog Title
									alertDialog.setTitle(R.string.no_internet_connection);

									// Setting Dialog Icon and Message
									alertDialog.setIcon(R.drawable.ic_failure_alert);
									alertDialog
											.setMessage(R.string.do_you_want_to_forcefully_close_this_application);
												alertDialog.setCancelable(false);
												// Setting Positive "Yes" Button
												alertDialog.setPositiveButton(
														R.string.yes,
														new DialogInterface.OnClickListener() {

															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// Offline cleanup blanks the session keys, including
																// QRCode and DATE, and commit writes them
																// synchronously so they are stored before the
																// process is killed below.
																final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(LogoutActivity.this);
																SharedPreferences.Editor edit = preference.edit();
																edit.putString("GUID", "");
																edit.putString("Username", "");
																edit.putString("GPS_Enable", "");
																edit.putString("Claim", "");
																edit.putString("QRCode", "");
																edit.putString("SpareConsume", "");
																edit.putString("DATE", "");
																edit.putString("URL_LINK", "");
																edit.commit();
																// Stopping a service that is not running has no
																// effect, so all three calls are made
																// unconditionally.
																stopService(new Intent(LogoutActivity.this, BackgroundService.class));
																stopService(new Intent(LogoutActivity.this, ChkUpdatesService.class));
																stopService(new Intent(LogoutActivity.this, AttachmentSendingService.class));
																// Only when the launching intent carries
																// finishingallact equal to yes, in any letter case,
																// are all activities in
																// FinishAllActivity.finishActivity finished and then
																// the first entry of finishTabActivity; that list
																// must then hold at least one entry or elementAt(0)
																// throws.
																if (getIntent().getStringExtra("finishingallact") != null && getIntent().getStringExtra("finishingallact").toLowerCase().equals("yes")) {
																	for (int i = 0; i < FinishAllActivity.finishActivity.size(); i++) {
																		FinishAllActivity.finishActivity.elementAt(i).finish();
																	}
																	FinishAllActivity.finishTabActivity.elementAt(0).finish();
																}
																finish();
																
																// Ends the app's whole process right after finish(),
																// so every other activity and thread in it stops
																// too.
																android.os.Process.killProcess(android.os.Process.myPid());
															}
														});
												// Setting Negative "NO" Button
												alertDialog
														.setNegativeButton(
																R.string.no,
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.cancel();
																		// Declining the forced close returns the user to tab
																		// 0 of the parent HomeTab.
																		switchTabInActivity(0);
																	}
																});
												alertDialog.show();
									}
							
							}
						})
						.setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();

										dialog.cancel();
										switchTabInActivity(0);

									}
								});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Requires this activity to be hosted inside a HomeTab: getParent() is cast to HomeTab, so
	 * another parent throws ClassCastException and no parent gives a NullPointerException.
	 */
	public void switchTabInActivity(int indexTabToSwitchTo) {
		HomeTab parentActivity;
		parentActivity = (HomeTab) getParent();
		parentActivity.switchTab(indexTabToSwitchTo);
	}
	
	/**
	 * Runs the Logout call off the UI thread: onPreExecute shows a spinner, doInBackground returns
	 * the raw reply string, and onPostExecute interprets it and then dismisses the spinner.
	 */
	class LogoutProcess extends AsyncTask<String, String,String> {

		String guidvalue;
		ProgressDialog progressDialogs;
		String unames, pwds;

		protected void onPreExecute() {
			super.onPreExecute();

			progressDialogs = new ProgressDialog(LogoutActivity.this);
			progressDialogs.setMessage(getResources().getString(R.string.please_wait));
			// Not cancelable, so the user cannot dismiss the spinner while the call is in flight.
			progressDialogs.setCancelable(false);
			progressDialogs.setIndeterminate(true);
			progressDialogs.show();
		}

		protected String doInBackground(String... params) {
			// Stays null if building or sending the request throws; onPostExecute then reports
			// that the server could not be reached.
			String result = null;
			try {
				System.out.println("URL   "+URL);

				String Pending = params[0];

				System.out.println("Pending   "+Pending);
				SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME_LOGOUT);
				// The single parameter is the session guid handed to execute().
				request.addProperty("guid",params[0]);
				Connection connect = new Connection();
				result = connect.checkprogress(request, SOAP_ACTION_LOGOUT,URL);

				System.out.println("pendinglist = "+result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result) {
			try {
				// A null result throws NullPointerException here, which the catch below turns into
				// the could-not-connect toast; the literal reply Timeout gives the same toast
				// without an exception.
				if (result.equals("Timeout")) {

					Toast.makeText(getApplicationContext(),R.string.couldn_connect_to_server,Toast.LENGTH_SHORT).show();

				}
				else
				{
					// Any other reply must be a JSON object; text that is not valid JSON raises
					// JSONException, which is only logged, so the user sees no message and the
					// spinner just closes.
					JSONObject jsonObject = new JSONObject(result);
					// Only a reply containing a GUID key counts as a successful logout; its value
					// is not compared with the one sent.
					if(jsonObject.has("GUID")) 
					{

						// Shadows the guid field inside this block.
						String guid = jsonObject.getString("GUID");
						if (guid != null)
						{

							final SharedPreferences preference = PreferenceManager
									.getDefaultSharedPreferences(LogoutActivity.this);

							SharedPreferences.Editor edit = preference.edit();

							// Online cleanup blanks the session keys, including CallReject, and
							// commits synchronously before the process is killed.
							edit.putString("GUID", "");
							edit.putString("Username", "");
							edit.putString("GPS_Enable", "");
							edit.putString("Claim", "");
							edit.putString("SpareConsume", "");
							edit.putString("CallReject", "");
							edit.putString("URL_LINK", "");
							edit.commit();
							
							stopService(new Intent(LogoutActivity.this, BackgroundService.class));
							stopService(new Intent(LogoutActivity.this, ChkUpdatesService.class));
							stopService(new Intent(LogoutActivity.this, AttachmentSendingService.class));
							if (getIntent().getStringExtra("finishingallact") != null && getIntent().getStringExtra("finishingallact").toLowerCase().equals("yes")) {
								for (int i = 0; i < FinishAllActivity.finishActivity.size(); i++) {
									FinishAllActivity.finishActivity.elementAt(i).finish();
								}
								FinishAllActivity.finishTabActivity.elementAt(0).finish();
							}
							finish();
							android.os.Process.killProcess(android.os.Process.myPid()); 

						}
					}
					else
					{
						// A reply without GUID is shown raw, after the logout_response prefix.
						Toast.makeText(getApplicationContext(), getString(R.string.logout_response)+result,Toast.LENGTH_LONG).show();
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), R.string.couldn_connect_to_server,Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), R.string.couldn_connect_to_server,Toast.LENGTH_SHORT).show();
			}
			// Reached after each handled branch and caught exception; on a successful logout the
			// process has already been killed before this line.
			progressDialogs.dismiss();
		}
	}
	
	
}
