/*
 * Backs a list of SOS alerts. Each row shows the sender's round avatar, name, time and title, and
 * offers forwarding, a phone call, voice playback and a map view. getView binds a recycled row and
 * wires click listeners that capture that row's SOSInfo. Forwarding goes through send, which posts
 * JSON on a TransmitThread and reports the reply in handlerSend. Voice clips are read from the
 * logged-in user's sosreceive folder, or downloaded on a DownloadAlarmAudioThread when absent; all
 * rows share one AudioPlayerNew whose fileName, isPlay and playButton decide which row shows the
 * playing background.
 */
package org.galdara.cg.modules.home.shark.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import pelrelio.demo.GPSService;

import com.baidu.location.BDLocation;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.db.dao.SessionInfoDao;
import org.galdara.cg.db.dao.SharePreferencesDao;
import org.galdara.cg.db.entity.SOSInfo;
import org.galdara.cg.http.RequestPathFactory;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.http.thread.DownloadAlarmAudioThread;
import org.galdara.cg.http.thread.TransmitThread;
import org.galdara.cg.modules.home.shark.MapActivity;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.meida.AudioPlayerNew;
import org.galdara.cg.xutils.BitmapUtils;
import org.galdara.cg.xutils.bitmap.callback.CircularBitmapCallBack;

public class SosAdapter extends BaseAdapter {
	private final String TAG="AdapterSos";
	private Context context;
	private List<SOSInfo> lists;
	LayoutInflater inflater;
	public BitmapUtils utils;
	SessionInfoDao infoDao;
	/**
	 * Folder for received SOS clips, built once from the logged-in account, so App.logonUser must
	 * be set before the adapter is created; voicePath in getView appends the clip's fileName to
	 * it.
	 */
	String path=Contents.SDPATH + App.logonUser.account
			+ "/audio/sosreceive" + "/";
	public CircularBitmapCallBack callBack = new CircularBitmapCallBack();
	/**
	 * The list is held by reference, not copied, so rows reflect whatever the caller puts in it.
	 */
	public SosAdapter(Context context, List<SOSInfo> lists,AudioPlayerNew audioPlayer,SharePreferencesDao daoShare,final ImageView imageViewBack) {
		this.context = context;
		this.lists=lists;
		this.audioPlayer=audioPlayer;
		inflater = LayoutInflater.from(context);
		utils = App.getBitmapUtils();
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return lists !=null ?lists.size() : 0;
	}
	@Override
	public SOSInfo getItem(int position) {
		return lists!= null && lists.size() > 0 ? lists.get(position) : null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row is inflated and has its child views looked up; recycled rows reuse the
		// ViewHolder stored in their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_home_shark_sosinfo_item,
					null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.view_home_shark_sosinfo_item_image);
			holder.name = (TextView) convertView
					.findViewById(R.id.view_home_shark_sosinfo_item_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.view_home_shark_sosinfo_item_time);
			holder.title = (TextView) convertView
					.findViewById(R.id.view_home_shark_sosinfo_item_title);
			holder.status=(ImageView) convertView
					.findViewById(R.id.view_home_shark_sosinfo_item_status);
			holder.transmit=(TextView)convertView
					.findViewById(R.id.view_home_shark_sosinfo_item_transmit);
			holder.call=(ImageView)convertView
					.findViewById(R.id.view_home_shark_sosinfo_item_call);
			holder.play=(Button) convertView
					.findViewById(R.id.view_home_shark_sosinfo_item_play);
			holder.location=(ImageView) convertView.findViewById(R.id.view_home_shark_sosinfo_item_location);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SOSInfo sosInfo = getItem(position);
		// This local path holds the avatar URL and shadows the audio folder field, which is why
		// voicePath below reads this.path.
		String path;
		// Uses the embedded user's serverId and falls back to userServerId when the user is
		// missing or its id is 0; for serverId 42 the request path is
		// /user/getUsersFileById/42/4/over.
		if(sosInfo.user != null && sosInfo.user.serverId!=0l)
			path = RequestPathFactory.getRequestPostPath("/user/getUsersFileById/"+sosInfo.user.serverId+"/4/over");
		else 
			path = RequestPathFactory.getRequestPostPath("/user/getUsersFileById/"+sosInfo.userServerId+"/4/over");
		utils.display(holder.image,path , callBack);
		holder.time.setText(sosInfo.time);
		holder.title.setText(sosInfo.title);
		if (sosInfo.user != null) {
			holder.name.setText(sosInfo.user.name);
		}
		// Rows sent by the logged-in account get the send icon and hide forwarding, while all
		// others show it; both branches set visibility because a recycled row may carry the other
		// state.
		if (sosInfo.user != null
				&& App.logonUser.account.equals(sosInfo.user.account)) {
			holder.status.setImageResource(R.drawable.send_icon);
			holder.transmit.setVisibility(View.GONE);
		} else {
			holder.transmit.setVisibility(View.VISIBLE);
			holder.status.setImageResource(R.drawable.receive_icon);
		}
		// Listeners are replaced on every bind so each captures this row's sosInfo rather than the
		// one the recycled view showed before.
		holder.transmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG,"sosInfo.time "+sosInfo.time);
				Log.d(TAG,"sosInfo.user.name "+sosInfo.user.name);
				Log.d(TAG,"sosInfo.user.serverId "+sosInfo.user.serverId);
				send(sosInfo);
			}
		});
		holder.call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alarm110(sosInfo);
			}
		});
		final String voicePath=this.path+sosInfo.fileName;
		Log.d(TAG,"sosInfo.fileName "+sosInfo.fileName);
		final Button voicePlay = holder.play;
		if (voicePlay != null) {
			// If the shared player holds this row's clip and isPlay is 0, the row shows the
			// playing background and becomes the player's playButton, so later player changes
			// update the visible button.
			if (voicePath.equals(audioPlayer.fileName)
					&& audioPlayer.isPlay == 0) {
				voicePlay.setBackgroundResource(audioPlayer.bg_playing);
				audioPlayer.playButton = voicePlay;
			}
			voicePlay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 点击了其他语音且播放器未处于停止状态时，先停止当前播放
					if (!voicePath.equals(audioPlayer.fileName)
							&& audioPlayer.playButton != null
							&& audioPlayer.isPlay != 1) {
						audioPlayer.stop();
					}
					File file = new File(voicePath);
					if (file.exists()) {
						// isPlay 0 pauses, 2 resumes, and 1 plays this file from the start on this
						// button.
						if (audioPlayer.isPlay == 0) {
							// 暂停播放
							audioPlayer.pause();
						} else if (audioPlayer.isPlay == 2) {
							audioPlayer.start();
						} else if (audioPlayer.isPlay == 1) {
							audioPlayer.play(voicePath, voicePlay);
						}
					} else {
						// The Handler is created in onClick, on the UI thread, so handleMessage
						// plays the downloaded file there; each click replaces the audioDownload
						// field with a new Handler.
						audioDownload = new Handler() {
							public void handleMessage(android.os.Message msg) {
								ResponseResult responseResult = (ResponseResult) msg
										.getData().getSerializable(
												"responseResult");
								// The download result arrives under the key responseResult, and
								// nothing plays if it or its file is missing.
								if (responseResult != null) {
									File file = responseResult.getFile();
									if (file != null && file != null
											&& file.exists()) {
										audioPlayer.play(
												file.getAbsolutePath(),
												voicePlay);
									}
								}
							}
						};
						DownloadAlarmAudioThread downloadAudioThread = new DownloadAlarmAudioThread(
								sosInfo, context, audioDownload);
						downloadAudioThread.start();
					}
				}
			});
			// A recycled button that last showed another clip is reset to the idle background; if
			// the clip matches but is not playing, the background is left unchanged.
			if (!voicePath.equals(audioPlayer.fileName)) {
				voicePlay.setBackgroundResource(audioPlayer.bg_play);
			}
		}
		holder.location.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Takes the latest device location from GPSService, not a position stored in the
				// SOSInfo, and passes latitude and longitude to MapActivity as the lat and lng
				// extras.
				BDLocation location =GPSService.getLocationData();
				if(location==null){
					Toast.makeText(context, "未获取坐标", Toast.LENGTH_SHORT).show();
				}else{
					Log.d(TAG,"Lat "+location.getLatitude());
					Log.d(TAG,"log "+location.getLongitude());
					Intent intent=new Intent();
					intent.putExtra("lat", location.getLatitude());
					intent.putExtra("lng", location.getLongitude());
					intent.setClass(context, MapActivity.class);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	/**
	 * Dials the sender's mobilePhone directly with ACTION_CALL, which needs the call-phone
	 * permission.
	 */
	private void alarm110(SOSInfo info)  {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ info.user.mobilePhone));
		context.startActivity(intent);
	}
	private Handler audioDownload;
	AudioPlayerNew audioPlayer;
	/**
	 * Forwards an alert by posting userId (the logged-in user's serverId) and sosinfid (the
	 * alert's serverId) on a TransmitThread; the reply arrives in handlerSend.
	 */
	private void send(SOSInfo sosInfo) {
		Toast.makeText(context, "正在转发。。。", Toast.LENGTH_LONG)
				.show();
		JSONObject addSosInfojo = new JSONObject();
		try {
			addSosInfojo.put("userId",
					 App.logonUser.serverId);
			addSosInfojo.put("sosinfid", sosInfo.serverId);
			TransmitThread transmitThread = new TransmitThread(
					context, addSosInfojo);
			transmitThread.setHandler(handlerSend);
			transmitThread.start();
		} catch (JSONException e) {
			e.printStackTrace();
			App.isSendingSOS=false;
		}finally{
			App.isSendingSOS=false;
		}
	}
	/**
	 * A JSON status of 200 shows success. Any other status, including a missing one that optInt
	 * reads as 0, shows failure, and so does an exception. No JSON shows nothing. App.isSendingSOS
	 * is cleared on every path.
	 */
	private ThreadHandler handlerSend = new ThreadHandler(
			new ThreadHandler.ThreadResult() {
				public void handleResult(ResponseResult responseResult) {
					if (responseResult != null) {
						try {
							JSONObject jsonObject = responseResult.getJson();
							if (jsonObject != null) {
								if (responseResult.getJson()
										.optInt("status") != 200) {
									Toast.makeText(context, "转发失败",
											Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(context, "转发成功",
											Toast.LENGTH_LONG).show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(context, "转发失败", Toast.LENGTH_LONG)
									.show();
						} finally{
							App.isSendingSOS=false;
						}
					}
					App.isSendingSOS=false;
				}
			});

	/**
	 * Keeps one row's child views so findViewById runs only when the row is first inflated.
	 */
	static class ViewHolder {
		ImageView image;
		TextView name;
		TextView time;
		TextView title;
		ImageView status;
		TextView transmit;
		ImageView call;
		Button play;
		ImageView location;
	}

}
