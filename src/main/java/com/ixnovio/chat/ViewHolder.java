/*
 * Holds a row's child views so that UserListAdapter looks them up once per inflated row and reuses
 * them after recycling.
 */
package com.ixnovio.chat;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	TextView nickName;
	ImageView photo;
	TextView pref;
	TextView selfIntro;
	TextView urlText;
	TextView idText;
	TextView xreadText;
	ImageView blockIcon;
	TextView displayText;
}
