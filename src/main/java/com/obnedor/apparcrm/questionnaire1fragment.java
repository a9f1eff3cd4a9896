package com.obnedor.apparcrm;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/**
 * Questionnaire step of the close wizards. It opens QuestionnairePage1 for the ticket and its
 * question type and hands the submitted answers ("CODE|ANSWER^...") to the host. Leaving the
 * questionnaire without submitting goes back to the previous step.
 */
public class questionnaire1fragment extends Fragment {

	public static final String DOCKETNO = "docketno";
	public static final String ATM_ID = "atmID";
	public static final String QUESTION_TYPE = "question_type";
	public static final String PAGENO = "pageno";
	public static final String ANSWERS = "ans_values";
	private static final int QUESTIONNAIRE_REQUEST = 301;

	private questionnaire1fragmentCallBack mCallback;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		if (getActivity() instanceof questionnaire1fragmentCallBack) {
			mCallback = (questionnaire1fragmentCallBack) getActivity();
		}
		if (savedInstanceState == null) {
			Intent intent = new Intent(getActivity(), QuestionnairePage1.class);
			intent.putExtra("ticketNo", getArguments().getString(DOCKETNO));
			intent.putExtra("atmID", getArguments().getString(ATM_ID));
			intent.putExtra("questionType", getArguments().getString(QUESTION_TYPE));
			intent.putExtra("pageno", getArguments().getString(PAGENO));
			startActivityForResult(intent, QUESTIONNAIRE_REQUEST);
		}
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != QUESTIONNAIRE_REQUEST)
			return;
		if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(ANSWERS) != null) {
			mCallback.onContinueClickquestion(data.getStringExtra(ANSWERS));
		} else if (getFragmentManager().getBackStackEntryCount() != 0) {
			getFragmentManager().popBackStack();
		}
	}

	/**
	 * The host keeps the answers and moves on to the last step.
	 */
	public interface questionnaire1fragmentCallBack {
		void onContinueClickquestion(String mQuestionnaire);
	}
}
