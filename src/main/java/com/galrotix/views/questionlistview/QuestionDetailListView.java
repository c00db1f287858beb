/*
 * A ListView whose first row is a QuestionDescriptionView header, added once at construction;
 * setResponseData and setQuestionID forward to that header, and the question id is also kept here.
 */
package com.galrotix.views.questionlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.galrotix.bean.QuestionDetailModel;

/**
 * 继承于ListView，这个View主要包含了一个header头以及一个列表。
 */
public class QuestionDetailListView extends ListView {

	private static final String TAG = "QuestionDetailListView";

	private Context context;

	private QuestionDescriptionView mHeaderQuestionView;

	private String questionID;

	public QuestionDetailListView(Context context) {
		super(context);
		initializeView(context);
	}

	public QuestionDetailListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeView(context);
	}

	private void initializeView(Context context) {
		this.context = context;
		mHeaderQuestionView = new QuestionDescriptionView(context);
		// The header becomes the first row, shown above any rows the adapter supplies.
		addHeaderView(mHeaderQuestionView);
	}

	public void setResponseData(QuestionDetailModel responseData) {
		mHeaderQuestionView.setResponseData(responseData);
	}

	public void setQuestionID(String questionID) {
		this.questionID = questionID;
		mHeaderQuestionView.setQuestionID(questionID);
	}
}
