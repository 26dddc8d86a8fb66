/*
 * Adapts a list of Session records to rows of the session list, each showing a status icon, a
 * time, a name and an unread-count badge. getView inflates item_session once per row view and
 * keeps its child views in a SessionHandler stored as the view's tag, then refills them from the
 * session at that position on every call.
 */
package org.galdara.cg.modules.home.alarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.galdara.cg.R;
import org.galdara.cg.db.entity.Session;
import org.galdara.cg.view.BadgeView;

/**
 * 会话列表
 * 
 */
public class SessionAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	List<Session> sessions;
	/**
	 * Holder for the row being bound; reassigned on every getView call, so it is only meaningful
	 * inside one call.
	 */
	SessionHandler sessionHandler;
	private class SessionHandler{
		public BadgeView badgeView;
		public ImageView hint_view;
		public LinearLayout layout;
		public TextView time;
		public TextView name;
		public TextView state;
	}
	public SessionAdapter(Context context, List<Session> sessions){
		this.sessions = sessions;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
	@Override
	public int getCount() {
		return sessions == null?0 : sessions.size(); 
	}
	@Override
	public Object getItem(int position) {
		// Returns null for a null list or an out-of-range position instead of throwing.
		return sessions == null?null : (position>=0 && position<sessions.size())? sessions.get(position):null;
	}
	@Override
	public long getItemId(int position) {
		// Position 0 and positions outside the list both give id 0, so ids are distinct only from
		// position 1 upward.
		return sessions == null?0: (position>0 && position<sessions.size())? position:0;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Session session = sessions.get(position);
		if(view == null){
			view = inflater.inflate(R.layout.item_session, null);
			sessionHandler = new SessionHandler();
			sessionHandler.layout = (LinearLayout)view.findViewById(R.id.session_item);
			sessionHandler.hint_view = (ImageView)view.findViewById(R.id.hint_view);
			sessionHandler.time = (TextView)view.findViewById(R.id.time);
			sessionHandler.name = (TextView)view.findViewById(R.id.name);
			sessionHandler.state = (TextView)view.findViewById(R.id.state);
			// The badge is attached to the state text view; it is created once per inflated row
			// and reused with that row.
			sessionHandler.badgeView = new BadgeView(context, sessionHandler.state);
			sessionHandler.badgeView.setBadgePosition(5);
	        sessionHandler.badgeView.setBackgroundResource(R.drawable.badge_ifaux);
	        
			view.setTag(sessionHandler);
		}else{
			sessionHandler = (SessionHandler)view.getTag();
		}
		
		if(session.type == 0){
			sessionHandler.hint_view.setBackgroundResource(R.drawable.text_alarm);
		}else{
			sessionHandler.hint_view.setBackgroundResource(R.drawable.audio_alarm);
		}
		
		if(session.noReadNum>0){
			// Example: 7 unread shows "7", while 150 shows "99+".
			sessionHandler.badgeView.setText(session.noReadNum>99?"99+":""+session.noReadNum);
			sessionHandler.badgeView.show();
		}else{
			// A recycled row may still show an earlier session's badge, so it is reset and hidden
			// here.
			sessionHandler.badgeView.setText("0");
			sessionHandler.badgeView.hide();
		}
		
		// COMPLETE and INVALID both show the completed icon; otherwise a state equal to SEND_STATE
		// shows the send icon and any other state the receive icon.
		if(session.state == Session.COMPLETE){
			sessionHandler.hint_view.setBackgroundResource(R.drawable.completed);
		}else if(session.state == Session.INVALID){
			sessionHandler.hint_view.setBackgroundResource(R.drawable.completed);
		}else if(session.state == Session.SENDED){
			if(session.state == Session.SEND_STATE){
				sessionHandler.hint_view.setBackgroundResource(R.drawable.send_state);
			}else{
				sessionHandler.hint_view.setBackgroundResource(R.drawable.receive_state);
			}
		}else if(session.state == Session.SEND_STATE){
			sessionHandler.hint_view.setBackgroundResource(R.drawable.send_state);
		}else{
			sessionHandler.hint_view.setBackgroundResource(R.drawable.receive_state);
		}
		sessionHandler.time.setText(session.infoTime);
		sessionHandler.name.setText(session.name);
		return view;
	}
}
