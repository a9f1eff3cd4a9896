/*
 * Attaches one image to a call, taken with the camera or picked from the device. showAttachment
 * starts one of two activities for a result. onActivityResult turns that result into a file path,
 * queues it with the ticket, ATM ID and typed comments through SyncDBAdapter, starts
 * AttachmentSendingService and closes after a confirmation. The camera branch reads its image from
 * mCapturedImageURI, which is set before the camera starts, not from the returned intent; the
 * gallery branch takes the URI from the intent and resolves it with FetchPath.
 */
package com.obnedor.apparcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obnedor.apparcrm.adapter.SyncDBAdapter;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Attaches an image to a call (extras ticketNo, atmID): the engineer captures or picks it as on
 * the travel claim, the file is queued in file_attachments and the upload service is started.
 */
public class FileAttach extends Activity {

	/**
	 * The two request codes tell onActivityResult which branch a result belongs to.
	 */
	private static final int CAMERA_REQUEST = 1888;
	private static final int SELECT_PICTURE = 1;

	TextView tvTicketNo, tvAtmId;
	EditText etComments;
	Button btnAttach;
	String strTicketno, strAtmId, capturedImageFilePath, isCameraImage;
	Uri mCapturedImageURI;
	SyncDBAdapter syncDBAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_attach);

		strTicketno = getIntent().getStringExtra("ticketNo");
		strAtmId = getIntent().getStringExtra("atmID");

		tvTicketNo = (TextView) findViewById(R.id.tvAttachTicketNo);
		tvAtmId = (TextView) findViewById(R.id.tvAttachAtmId);
		etComments = (EditText) findViewById(R.id.etAttachComments);
		btnAttach = (Button) findViewById(R.id.btnAttach);
		tvTicketNo.setText(strTicketno);
		tvAtmId.setText(strAtmId);

		syncDBAdapter = new SyncDBAdapter(this);
		syncDBAdapter.open();

		btnAttach.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAttachment();
			}
		});
	}

	/*Capture from Camera or from Gallery*/
	public void showAttachment() {
		final CharSequence[] items = {getResources().getString(R.string.capture),
				getResources().getString(R.string.gallery)};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.upload_options));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into items: 0 is the capture entry, 1 the gallery entry.
				if (which == 0) {
					// The camera writes into an empty MediaStore row made here; onActivityResult
					// reads the image back from that URI.
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.TITLE, "tempimage.jpg");
					mCapturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
					startActivityForResult(takePictureIntent, CAMERA_REQUEST);
				} else {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent,
							getResources().getString(R.string.select_picture)), SELECT_PICTURE);
				}
			}
		});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reset first, so a cancelled or unrelated result queues nothing and a path from an
		// earlier pick is not queued twice.
		capturedImageFilePath = null;
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
			capturedImageFilePath = getCapturedImagePath(mCapturedImageURI);
			isCameraImage = "Yes";
		} else if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK) {
			mCapturedImageURI = data.getData();
			// Null when FetchPath cannot map the URI, for example a document from a provider other
			// than the media store; then nothing is queued and the screen stays open.
			capturedImageFilePath = FetchPath.getPath(this, mCapturedImageURI);
			isCameraImage = "No";
		}

		if (capturedImageFilePath != null) {
			// The comments are read when the result arrives, so whatever the field holds at that
			// moment is what gets queued.
			syncDBAdapter.insertFileAttachments(strTicketno,
					capturedImageFilePath,
					DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()),
					etComments.getText().toString().trim(),
					isCameraImage,
					strAtmId,
					"Yes",
					"File Attachment", 0,
					"",
					"",
					"");
			startService(new Intent(this, AttachmentSendingService.class));

			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			// OK is the only way out of the dialog, and it closes the screen.
			dialog.setCancelable(false);
			dialog.setMessage(getResources().getString(R.string.successfully_saved));
			dialog.setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Returns the MediaStore DATA column for the URI, or the URI's own path when there is none.
	 */
	public String getCapturedImagePath(Uri contentUri) {
		String path = null;
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		// With no cursor or no row, the URI's own path component is returned instead of null, so a
		// caller always gets a string back even when it names no real file.
		if (path == null) {
			path = contentUri.getPath();
		}
		return path;
	}
}
