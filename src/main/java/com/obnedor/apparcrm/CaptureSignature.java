/*
 * Captures a hand-drawn signature and files it through the same upload queue as other attachments.
 * The Signature view gathers every stroke into one Path and sets its signed flag once something is
 * drawn. Save checks that flag, renders the view into a bitmap the size of the pad, and writes it
 * as a PNG under the app's files directory. It then queues the path through SyncDBAdapter and
 * starts AttachmentSendingService before finishing with RESULT_OK.
 */
package com.obnedor.apparcrm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obnedor.apparcrm.adapter.SyncDBAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.Calendar;

/**
 * The engineer signs for a call (extras ticketNo, atmID) on a drawing pad. Save stores the pad as
 * a PNG file and queues it for upload like an attachment; Clear wipes the pad; Cancel closes.
 */
public class CaptureSignature extends Activity {

	LinearLayout mContent;
	Signature mSignature;
	Button mClear, mGetSign, mCancel;
	String strTicketno, strAtmId;
	SyncDBAdapter syncDBAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_signature);

		strTicketno = getIntent().getStringExtra("ticketNo");
		strAtmId = getIntent().getStringExtra("atmID");

		mContent = (LinearLayout) findViewById(R.id.signaturePad);
		mSignature = new Signature(this);
		mContent.addView(mSignature, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mClear = (Button) findViewById(R.id.btnClearSign);
		mGetSign = (Button) findViewById(R.id.btnSaveSign);
		mCancel = (Button) findViewById(R.id.btnCancelSign);

		syncDBAdapter = new SyncDBAdapter(this);
		syncDBAdapter.open();

		mClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mSignature.clear();
			}
		});

		mGetSign.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// signed is set on the first move or lift, so even a single tap passes; a new or
				// cleared pad is refused.
				if (!mSignature.signed) {
					Toast.makeText(CaptureSignature.this, R.string.actions_sign_first, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					// The millisecond stamp keeps repeated signatures for one ticket from
					// overwriting each other.
					File file = new File(getFilesDir(), "Signature_" + strTicketno + "_" + System.currentTimeMillis() + ".png");
					// draw() paints the white background and then the path, so the bitmap holds
					// black strokes on white; a pad with zero width or height makes createBitmap
					// throw, which ends in the catch below.
					Bitmap bitmap = Bitmap.createBitmap(mContent.getWidth(), mContent.getHeight(), Bitmap.Config.RGB_565);
					mSignature.draw(new Canvas(bitmap));
					FileOutputStream out = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.close();

					// Queued with "Signature" as the comments, "No" as the camera flag and
					// "Signature" as the source, in the places where FileAttach passes the typed
					// comments, its camera flag and "File Attachment".
					syncDBAdapter.insertFileAttachments(strTicketno,
							file.getAbsolutePath(),
							DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()),
							"Signature",
							"No",
							strAtmId,
							"Yes",
							"Signature", 0,
							"",
							"",
							"");
					// If the service is already sending, this start only asks it for another pass,
					// so the new row is still uploaded.
					startService(new Intent(CaptureSignature.this, AttachmentSendingService.class));
					setResult(RESULT_OK, new Intent());
					finish();
				} catch (Exception e) {
					// On failure no result is set and the screen stays open with the pad intact,
					// so Save can be pressed again.
					e.printStackTrace();
				}
			}
		});

		mCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/** A plain pad: each touch stroke is drawn as a black line on white. */
	public static class Signature extends View {
		private final Paint paint = new Paint();
		private final Path path = new Path();
		boolean signed;

		public Signature(Context context) {
			super(context);
			setBackgroundColor(Color.WHITE);
			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(5f);
		}

		public void clear() {
			path.reset();
			signed = false;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// ACTION_DOWN only begins a new subpath and returns true so the rest of the gesture
			// reaches this view; other actions go unhandled.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					path.moveTo(event.getX(), event.getY());
					return true;
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
					path.lineTo(event.getX(), event.getY());
					signed = true;
					invalidate();
					return true;
				default:
					return false;
			}
		}
	}
}
