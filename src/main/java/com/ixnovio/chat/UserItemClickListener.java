/*
 * Opens the detail panel for a tapped user row. It copies the id, photo, nickname, region,
 * self-introduction and display flag from the row's views into the UserList detail views and
 * fields. It then sets the block button state, hides the list layout, shows the selection layout,
 * and posts a footprint when the list is not in online mode. Later tasks, such as the edit and
 * report tasks, read the selected id back from userList.userIdView.
 */
package com.ixnovio.chat;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class UserItemClickListener implements OnItemClickListener {

	final UserListLoader loader;

	UserItemClickListener(final UserListLoader loader) {
		this.loader = loader;
	}

	@Override
	public void onItemClick(final AdapterView<?> listView, final View view, final int position, final long id) {

		TextView userIdView = (TextView) view.findViewById(R.id.UserListID);    //用户ID
		ImageView photoView = (ImageView) view.findViewById(R.id.UserListIV01);	//头像
		TextView nicknameView = (TextView) view.findViewById(R.id.UserListNickName);	//昵称
		TextView prefView = (TextView) view.findViewById(R.id.UserListPref);			//区域
        TextView selfIntroView = (TextView) view.findViewById(R.id.UserListSelfIntro);	//自我介绍
		TextView displayView = (TextView) view.findViewById(R.id.display);

		loader.userList.userIdView.setText(userIdView.getText());           //useid
		loader.userList.thumbnailView.setImageDrawable(photoView.getDrawable());	//图片
		loader.userList.nicknameView.setText(nicknameView.getText());	    //昵称
		loader.userList.prefView.setText(prefView.getText());             //pref
		loader.userList.selfIntroView.setText(selfIntroView.getText());	//自我介绍
		loader.userList.displayFlag = (String)displayView.getText();

        //block unblock button visibility
        if (loader.userList.displayFlag.compareTo("0") == 0) {
            //display=0
            loader.userList.blockButton.setVisibility(View.VISIBLE);
            // A display flag of "0" takes precedence over online mode: the button shows the
            // unblock image even in the online list.
            loader.userList.blockButton.setBackgroundResource(R.drawable.unblock_stateful);
        } else if (loader.userList.isOnline) {
            loader.userList.blockButton.setVisibility(View.VISIBLE);
            loader.userList.blockButton.setBackgroundResource(R.drawable.block_stateful);
        } else {
            // Outside online mode, a row with any flag other than "0" has no block button.
            loader.userList.blockButton.setVisibility(View.GONE);          //隐藏
        }

		//画面切换
		LinearLayout main = (LinearLayout) loader.userList.findViewById(R.id.ll_userlist_main);
		LinearLayout select = (LinearLayout) loader.userList.findViewById(R.id.ll_userlist_selectuser);

		main.setVisibility(View.GONE);
		select.setVisibility(View.VISIBLE);

		//如果不是在线用户，则记录到足迹表
		if(!loader.userList.isOnline)
		{
			PostFootprintTask footprintTask = new PostFootprintTask(loader.userList,loader.userList.getApplicationContext());
			footprintTask.execute();
		}
	}
}
