/*
 * Holds both the target-side and my-side views of one inflated chat row, so ChatListAdapter can
 * refill a recycled row without repeating findViewById lookups.
 */
package com.ixnovio.chat;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ChatViewHolder {
	ImageView icon;
    TextView tgtMessage;
    TextView tgtRead;
    TextView tgtTime;
    ImageView tgtPhoto;
    TextView myRead;
    TextView myTime;
    TextView myMessage;
    ImageView myPhoto;
    TextView msgId;
    TextView uidFrom;
    TextView uidTo;
    LinearLayout myLine;
    LinearLayout tgtLine;
}
