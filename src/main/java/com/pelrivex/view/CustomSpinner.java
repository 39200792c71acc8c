/*
 * A clickable row that shows the title of one ActionItem and toggles a TitlePopup anchored below
 * it. setParam must run before any click or setSelection, since both use mTitlePopup without a
 * null check. A popup item click calls the listener first and then shows that item's title in the
 * row.
 */
package com.pelrivex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrivex.R;
import com.pelrivex.common.ActionItem;
import com.pelrivex.common.TitlePopup;

public class CustomSpinner extends RelativeLayout implements View.OnClickListener{

	private Context mContext;
	private TextView mTextView;
	private RelativeLayout myRel;
	
	private TitlePopup mTitlePopup;
	
	public CustomSpinnerListner customSpinnerListner;
	
	/**
	 * Holds the value last matched by setSelection; popup item clicks do not update it.
	 */
	private int index;
	
	public interface CustomSpinnerListner{
		void onCustomSpinnerItemClick(ActionItem action);
	}
	public CustomSpinner(Context context,AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		
		initView();
	}

	public CustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		initView();
	}
	
	public CustomSpinner(Context context) {
		super(context);
		mContext = context;
		
		initView();
	}
	
	private void initView(){
		
		LayoutInflater.from(mContext).inflate(R.layout.custom_spinner, this);
		
		mTextView = (TextView)findViewById(R.id.myTextView);
		myRel = (RelativeLayout)findViewById(R.id.myRel);
		myRel.setOnClickListener(this);
	}
	
	
	
	public void setParam(TitlePopup mTitlePopup,CustomSpinnerListner customSpinnerListner){
		this.mTitlePopup = mTitlePopup;
		this.customSpinnerListner = customSpinnerListner;
		
		//布局测量完成后再按控件宽度设置弹窗宽度
		post(new Runnable() {
	        @Override
	        public void run() {
	        	if(CustomSpinner.this.mTitlePopup != null){
	        		CustomSpinner.this.mTitlePopup.setWidth(myRel.getMeasuredWidth());
	        		CustomSpinner.this.mTitlePopup.setHeight(LayoutParams.WRAP_CONTENT);
	        	}
	        }
	    });
		
		this.mTitlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			
			@Override
			public void onItemClick(ActionItem item, int position) {
				// The row text is updated even when the listener returns early, so it can show a
				// value that was not applied.
				if(CustomSpinner.this.customSpinnerListner != null ){
					CustomSpinner.this.customSpinnerListner.onCustomSpinnerItemClick(item);
				}
				mTextView.setText(item.getmTitle());
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.myRel:
			onSpinnerClick();
			break;
		}
		
	}
	
	/**
	 * The same row click either closes the open popup or opens it under the row.
	 */
	private void onSpinnerClick(){
		if(mTitlePopup.isShowing()){
			mTitlePopup.dismiss();
		}else{
			mTitlePopup.showAtBottom(myRel);
		}
	}
	
	/**
	 * Matches the item's index value, not its position, and the first match wins; e.g. on the
	 * code-rate list setSelection(100) finds nothing, returns false and leaves the text and index
	 * unchanged.
	 */
	public boolean setSelection(int index){
		for(int i = 0; i < mTitlePopup.getmActionItems().size();i++){
			ActionItem action = mTitlePopup.getAction(i);
			if(action.getIndex() == index ){
				this.index = index;
				mTextView.setText(mTitlePopup.getAction(i).getmTitle());
				return true;
			}
		}
		return false;
	}
}
