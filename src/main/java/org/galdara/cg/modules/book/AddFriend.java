/*
 * Screen where the user types a keyword and taps search to open a SearchResult fragment over the
 * activity's content. Blank input, or input equal to the logged-in account, gets a toast instead.
 * The EditText is bound through its ViewInject annotation to the layout set in onCreate, so search
 * depends on that layout.
 */
package org.galdara.cg.modules.book;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import org.pellarex.spw.extend.xmpp.client.Constants;
import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.ui.base.BackFragmentActivity;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

public class AddFriend  extends BackFragmentActivity{

	private final String TAG = "AddFriend";
	@ViewInject(R.id.view_addressbook_add_friend_edit)
	private EditText editText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_addressbook_add_friend);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}

	@OnClick(R.id.view_addressbook_add_friend_back)
	public void back(View v){
		finish();
	}

	@OnClick(R.id.view_addressbook_add_friend_search)
	public void search(View v){
		String search = editText.getText().toString();
		if(search==null||search.trim().equals("")){
			Toast.makeText(this, "请输入要查询的关键字", Toast.LENGTH_SHORT).show();
		}else {
			// Exact, case-sensitive comparison with Constants.Account; the text is not trimmed
			// here, so the own account with surrounding spaces gets through.
			if(search.equals(Constants.Account)){
				Toast.makeText(this, "不能查询自己的哟", Toast.LENGTH_SHORT).show();
			}else {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				// The fragment is added over android.R.id.content rather than replacing it, so
				// each search puts another fragment on top of this screen.
				ft.add(android.R.id.content, new SearchResult(editText.getText().toString()));
				ft.commit();
				// Hides the soft keyboard attached to the edit field's window once the result
				// fragment is committed.
				InputMethodManager imm = (InputMethodManager) App.getContext()
		                .getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			
		}
	}

}
