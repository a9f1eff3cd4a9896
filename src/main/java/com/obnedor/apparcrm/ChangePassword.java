/*
 * Holds the screen where a user changes their password on the CRM server. onCreate resolves the
 * server URL and SOAP namespace, checks connectivity once and wires the buttons. Save reads the
 * four fields and hands them, in a fixed order, to PasswordChangingProcess. That task shows a
 * blocking progress dialog, sends a SOAP ChangePassword request off the UI thread, then parses the
 * JSON reply and shows the server's message. Only a "Result" reply leads back to LoginActivity;
 * the user stays here otherwise.
 */
package com.obnedor.apparcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obnedor.apparcrm.helper.Connection;
import com.obnedor.apparcrm.helper.ConnectionDetector;
import com.obnedor.apparcrm.helper.UrlDetails;
import com.obnedor.apparcrm.utilities.FinishAllActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class ChangePassword extends Activity{
	EditText oldPassword,newPassword,confirmPassword;
	EditText userName_ChangePassword;
	Button savePassWord,cancel;
	/**
	 * The action string goes to Connection.checkprogress, and the method name names the
	 * SoapObject, so both must match the server's operation.
	 */
	private static String SOAP_ACTION_CHANGE_PASSWORD = "Synergy.CRM/ChangePassword";
	private static String SOAP_METHOD_CHANGE_PASSWORD = "ChangePassword";
	/**
	 * Static and reassigned on every onCreate; the background task reads them when it builds and
	 * sends the request.
	 */
	private static String URL;
	private static String NAMESPACE;	
	/**
	 * Set once in onCreate; Save checks only this snapshot, so a change in connectivity after the
	 * screen opens is not seen.
	 */
	Boolean isNetworkPresent = false;	
	ConnectionDetector conDetector;
	UrlDetails urlDetails;
	
	/**
	 * Overwritten with trimmed text on each Save click before the task starts.
	 */
	String oldPass,newPass,confirmPass,userName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		// Adds this activity to the shared collection held by FinishAllActivity.
		FinishAllActivity.finishActivity.add(ChangePassword.this);
		
		urlDetails = new UrlDetails();
		NAMESPACE = urlDetails.getNameSpace();
		// the user's own server, as the login screen derives it from the stored URL_LINK
		URL = PreferenceManager.getDefaultSharedPreferences(this).getString("URL_LINK", "")
				.replace("/AndroidMobileAPI/MobileAPINew.asmx", "") + "/AndroidMobileAPI/MobileAppSoap.asmx";
		
		
		conDetector = new ConnectionDetector(getApplicationContext());
		isNetworkPresent = conDetector.isConnectingToInternet();
		
		savePassWord = (Button) findViewById(R.id.Save_Password);
		cancel = (Button) findViewById(R.id.Cancel_ChangePassword);
		userName_ChangePassword = (EditText) findViewById(R.id.unameChangePassword);
		oldPassword = (EditText) findViewById(R.id.Old_Password);
		newPassword = (EditText) findViewById(R.id.New_Password);
		confirmPassword = (EditText) findViewById(R.id.Confirm_Password);
		
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//Password Saving Function
		
		savePassWord.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) 
			{
				System.out.println("Save Button Clicked");
				
				userName = userName_ChangePassword.getText().toString().trim();
				oldPass = oldPassword.getText().toString().trim();
				newPass = newPassword.getText().toString().trim();
				confirmPass = confirmPassword.getText().toString().trim();
				
				if(isNetworkPresent){
					// The array order must match the params indexes read in doInBackground. The
					// confirmation is not compared locally; all four values go to the server.
					String[] passValues = new String[] {userName,oldPass,newPass,confirmPass};					
					new PasswordChangingProcess().execute(passValues);					
				
				}else{
					Toast.makeText(getApplicationContext(), R.string.please_check_your_network_connection, Toast.LENGTH_SHORT).show();;
				
				}
				
			}
		});
	}
	
	
/**
 * Runs one password change. The progress dialog is created in onPreExecute and dismissed in
 * onPostExecute, so the screen stays blocked until a reply or failure arrives.
 */
public class PasswordChangingProcess extends AsyncTask<String, String, String>{

	ProgressDialog mProgressDialog;
	
	String gotUserName,gotOldPassword,gotNewPassword,gotConfirmPassword;
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		mProgressDialog = new ProgressDialog(ChangePassword.this);
		mProgressDialog.setMessage(getResources().getString(R.string.authenticating));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.show();
		
	}
	
	@Override
	protected String doInBackground(String... params) {
		
		// Stays null if building or sending the request throws; onPostExecute treats null as a
		// failed connection.
		String message = null;
		
		try{
			
			gotUserName = params[0];
			gotOldPassword = params[1];
			gotNewPassword = params[2];
			gotConfirmPassword = params[3];
			
			System.out.println("UserName "+gotUserName);
			
			SoapObject request = new SoapObject(NAMESPACE, SOAP_METHOD_CHANGE_PASSWORD);			
			request.addProperty("UserName", gotUserName);
			request.addProperty("OldPassword", gotOldPassword);
			request.addProperty("NewPassword", gotNewPassword);
			request.addProperty("ConfirmPassword", gotConfirmPassword);
			
			Connection conn = new Connection();
			System.out.println("URL "+URL);
			// Runs on the worker thread. The returned string is passed unchanged to onPostExecute.
			message = conn.checkprogress(request, SOAP_ACTION_CHANGE_PASSWORD, URL);
			
			
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		System.out.println("Do In Background "+message);
		return message;
		
		
	}
	
	@Override
	protected void onPostExecute(String result) {
		try{
			mProgressDialog.dismiss();
			
			System.out.println("----------------------");
			System.out.println("On Post Execution "+result);
			System.out.println("----------------------");
			
			// A null or "Timeout" result only shows a toast and skips JSON parsing.
			if(result == null || result.equals("Timeout"))
			{
				Toast.makeText(getApplicationContext(), R.string.couldn_connect_to_server, Toast.LENGTH_SHORT).show();
			}else{
			
			
			JSONObject jsonobject = new JSONObject(result);
			
			System.out.println("JSON Result Object "+jsonobject);
			System.out.println("----------------------");
			
			// If the reply has neither "Result" nor "Exception", nothing is shown after the
			// progress dialog closes.
			if(jsonobject.has("Result"))
			{
				String changePassWordMessage = jsonobject.getString("Result");
				System.out.println("JSON MESSAGE "+changePassWordMessage);
				
				AlertDialog.Builder	builder = new AlertDialog.Builder(ChangePassword.this);
				builder.setMessage(changePassWordMessage);
				builder.setCancelable(false);
				builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// CLEAR_TOP returns to an existing LoginActivity in the back stack instead
						// of stacking a new one. finish() then removes this screen.
						Intent loginPage = new Intent(ChangePassword.this,LoginActivity.class);
						loginPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(loginPage);
						finish();
					}
				});
				
				builder.show();
				
			}else if(jsonobject.has("Exception"))
			{
				// The server's error text is shown with a plain OK, so the user stays here to
				// retry.
				String changePassWordExecption = jsonobject.getString("Exception");
				
				AlertDialog.Builder	builder = new AlertDialog.Builder(ChangePassword.this);
				builder.setMessage(changePassWordExecption);
				builder.setCancelable(false);
				builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				
				builder.show();
			}
			}
		}catch(JSONException e){
			e.printStackTrace();
			// A reply that is not valid JSON is shown raw as a toast.
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			mProgressDialog.dismiss();
		}
		
	}
	
}
}
