/*
 * Fills each user list row from a UserItem. getView inflates a row only when no recycled view is
 * given, keeping the row's child views in a ViewHolder tag. It then sets the texts, the unread
 * count, the block icon and the photo. A photo name starts an ImageLoadTask for a URL built from
 * string resources, and the ImageView's tag holds that URL so the task can tell whether the row
 * was recycled before it finished.
 */
package com.ixnovio.chat;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

public class UserListAdapter extends ArrayAdapter<UserItem> {
	
	Context context;

	public UserListAdapter(Context context, List<UserItem> objects) {
		super(context, 0, objects);
		this.context = context;
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private LayoutInflater inflater;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only for newly
		// inflated rows.
		if (convertView == null) {
			view = inflater.inflate(R.layout.userlist_item, parent, false);
			holder = new ViewHolder();
			holder.photo = (ImageView) view.findViewById(R.id.UserListIV01);
			holder.nickName = (TextView) view.findViewById(R.id.UserListNickName);
			holder.pref = (TextView) view.findViewById(R.id.UserListPref);
			holder.selfIntro = (TextView) view.findViewById(R.id.UserListSelfIntro);
			holder.urlText = (TextView) view.findViewById(R.id.UserListURL);
			holder.idText = (TextView) view.findViewById(R.id.UserListID);
			holder.xreadText = (TextView) view.findViewById(R.id.UserListXRead);
			holder.blockIcon = (ImageView) view.findViewById(R.id.ic_block);
			holder.displayText = (TextView) view.findViewById(R.id.display);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		UserItem item = getItem(position);
		
		String ageSex = "";
		// A sex value of "0" or "1" selects the male or female label; any other value adds no
		// label.
		if (item.sex.compareTo("0") == 0) {
			ageSex = context.getText(R.string.reg_male) + " ";
		} else if (item.sex.compareTo("1") == 0) {
			ageSex = context.getText(R.string.reg_female) + " ";
		}
		if (item.age.length() > 0) {
			ageSex += item.age + context.getText(R.string.m_age);
		}
		if (ageSex.length() > 0) {
			// With sex "0" and age "25", the text becomes " (" plus the male label, " 25", the age
			// suffix and ")". With neither sex nor age, nothing is appended.
			ageSex = " (" + ageSex + ")";
		}
		
		
		holder.nickName.setText(item.nickName + ageSex);
		holder.pref.setText(item.pref);
		holder.selfIntro.setText(item.selfIntro);
		holder.urlText.setText(item.photo);
		holder.idText.setText(item.id);
		// The id and display values are written into row views so that UserItemClickListener can
		// read them back from the tapped row.
		holder.displayText.setText(item.display);
		
		Boolean isBlocked = item.display.compareTo("1") == 0;
		// The count is shown only when it is above 0 and display is "1"; the block icon is hidden
		// in that same display case.
		Integer xread = Integer.decode(item.xRead);
		if (xread != null && xread > 0 && isBlocked) {
			holder.xreadText.setText(context.getText(R.string.m_xread) + " " + xread.toString() + context.getText(R.string.m_msgcount));
		} else {
			holder.xreadText.setText("");
		}
		
		if (isBlocked) {
			holder.blockIcon.setVisibility(View.GONE);
		} else {
			holder.blockIcon.setVisibility(View.VISIBLE);
		}
		
		// The progress bar is not kept in the ViewHolder, so it is looked up on every call.
		ProgressBar pgbar = (ProgressBar) view.findViewById(R.id.pgbar);
		if (item.photo != null && item.photo.length() > 0) {
			String imgUrl = context.getString(R.string.url_server) + "/" + context.getString(R.string.uri_photodir) + "/" + item.photo + "/s.jpg";
			// The tag is set before the task is created, because ImageLoadTask copies this tag in
			// its constructor.
			holder.photo.setTag(imgUrl);
			try {
				ImageLoadTask task = new ImageLoadTask(this, holder.photo, pgbar, imgUrl);
				task.execute();
			} catch (Exception e) {
				pgbar.setVisibility(View.GONE);
				holder.photo.setVisibility(View.VISIBLE);
			}	
		} else {
			// With no photo, the placeholder is set directly and no download task starts. The tag is
			// cleared so that a download still running for a recycled row does not draw over it.
			holder.photo.setTag(null);
			Drawable img = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), R.drawable.noimage));
			holder.photo.setImageDrawable(img);
			pgbar.setVisibility(View.GONE);
			holder.photo.setVisibility(View.VISIBLE);
		}
		return view;
	}
}
