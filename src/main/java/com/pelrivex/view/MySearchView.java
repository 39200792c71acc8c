/*
 * A search bar inflated from a layout. The button, the keyboard's search action or an Enter key
 * press runs one search over the node list last passed in. The trimmed keyword is matched
 * case-insensitively as a substring of each node's getName(). The first matching index goes to the
 * listener; if nothing matches, a toast is shown instead.
 */
package com.pelrivex.view;

import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrivex.R;
import com.pelrivex.tree.bean.Node;

/**
 * 搜索框：按名称在setNodesList给的节点列表里找第一个名称含关键字的节点（不分大小写），
 * 把它在列表中的序号交给SearchViewListener；找不到时提示，不回调
 */
public class MySearchView extends LinearLayout {

	private EditText etInput;
	private List<Node> mNodesList;
	private SearchViewListener mListener;

	public interface SearchViewListener {
		/** @param position 节点在setNodesList所给列表中的序号（含未展开的节点） */
		void onSearch(int position);
	}

	public MySearchView(Context context) {
		super(context);
		initView(context);
	}

	public MySearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.my_search_view, this);
		// A background set in XML is kept; otherwise the bar gets a light grey.
		if (getBackground() == null) {
			setBackgroundColor(0xFFDDDDDD);
		}
		etInput = (EditText) findViewById(R.id.my_search_view_input);
		Button btnSearch = (Button) findViewById(R.id.my_search_view_btn);
		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Enter counts only on key down, so one press does not search twice on both down
				// and up.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					search();
					return true;
				}
				return false;
			}
		});
	}

	public void setSearchViewListener(SearchViewListener listener) {
		mListener = listener;
	}

	/** 保存列表的引用，搜索时按列表当时的内容找 */
	public void setNodesList(List<Node> nodesList) {
		mNodesList = nodesList;
	}

	private void search() {
		String keyword = etInput.getText().toString().trim();
		// Blank or all-space input does nothing, not even a toast.
		if (keyword.length() == 0) {
			return;
		}
		int position = indexOfName(keyword);
		if (position < 0) {
			Toast.makeText(getContext(), "抱歉！未找到数据！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mListener != null) {
			mListener.onSearch(position);
		}
	}

	private int indexOfName(String keyword) {
		if (mNodesList == null) {
			return -1;
		}
		// Both sides are lowercased with the same default locale, so with names ["Gate A", "North
		// gate"] the keyword "GATE" returns 0, the first hit.
		String key = keyword.toLowerCase(Locale.getDefault());
		for (int i = 0; i < mNodesList.size(); i++) {
			String name = mNodesList.get(i).getName();
			// Nodes with a null name are skipped.
			if (name != null && name.toLowerCase(Locale.getDefault()).contains(key)) {
				return i;
			}
		}
		return -1;
	}
}
