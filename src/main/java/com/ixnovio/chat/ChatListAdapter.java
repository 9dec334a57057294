/*
 * Builds each chat row from a UserRecord, placing it on the target side when the sender matches
 * tgtUserId and on my side otherwise. New rows are inflated once and keep their views in a
 * ChatViewHolder stored as the view's tag. Photos are looked up in BitmapCache first and
 * downloaded by BitmapLoadTask on a miss; the sender icon goes through DrawableLoadTask. Each
 * image view's tag is set to its URL before a task starts, so the task can tell whether the row
 * was recycled in the meantime. A null iconDir, tgtPhotoDir or myPhotoDir turns off the matching
 * image.
 */
package com.ixnovio.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

public class ChatListAdapter extends ArrayAdapter{
	
	private LayoutInflater inflater;
	/**
	 * Package-visible because both load tasks lock on it and read resources through it.
	 */
	Context context;
	private String tgtUserId;
	private String iconDir;
	private String tgtPhotoDir;
	private String myPhotoDir;
	
    public ChatListAdapter(Context context, List items, String tgtUserId, String iconDir, 
    		String myPhotoDir, String tgtPhotoDir) {
    	super(context, 0, items);
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.tgtUserId = tgtUserId;
		this.iconDir = iconDir;
		this.myPhotoDir = myPhotoDir;
		this.tgtPhotoDir = tgtPhotoDir;
    }

    /**
     * Returns hours and minutes from a string holding a time after a space: "x 09:05:30" splits on
     * the space to "09:05:30", then on ':' to give "09:05". Input with no space, or a time part
     * with no colon, yields an empty string.
     */
    private String extractTime(String s) {
        String[] referenceArray = s.split(" ");
        String partial = "";
        if (referenceArray.length > 1) {
             partial = referenceArray[1] ;
             referenceArray = partial.split(":");
             if (referenceArray.length > 1) {
            	 partial = referenceArray[0]+":"+referenceArray[1];
             } else {
            	 partial = "";
             }
        } else {
        	partial = "";
       }
        
        return partial;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ChatViewHolder holder;
    	// Inflation and the findViewById lookups happen only for a new row; a recycled row gets
    	// its holder back from the tag.
    	if (convertView == null) {
        	convertView = inflater.inflate(R.layout.chatpanel_item, parent, false);
            
        	holder = new ChatViewHolder();
        	
            holder.icon = (ImageView)convertView.findViewById(R.id.CPiv_ticon);
            
            holder.tgtMessage = (TextView)convertView.findViewById(R.id.CPtv_tgtmsg);
            holder.tgtRead = (TextView)convertView.findViewById(R.id.CPtv_tgtread);
            holder.tgtTime = (TextView)convertView.findViewById(R.id.CPtv_tgttime);
            holder.tgtPhoto = (ImageView)convertView.findViewById(R.id.photo_tgtmsg);

            holder.myRead = (TextView)convertView.findViewById(R.id.CPtv_myread);
            holder.myTime = (TextView)convertView.findViewById(R.id.CPtv_mytime);
            holder.myMessage = (TextView)convertView.findViewById(R.id.CPtv_mymsg);
            holder.myPhoto = (ImageView)convertView.findViewById(R.id.photo_mymsg);
            
            holder.msgId =  (TextView)convertView.findViewById(R.id.CPmsgid);
            holder.uidFrom = (TextView)convertView.findViewById(R.id.CPuid_from);
            holder.uidTo = (TextView)convertView.findViewById(R.id.CPuid_to);
            holder.myLine = (LinearLayout)convertView.findViewById(R.id.CPmyline);
            holder.tgtLine = (LinearLayout)convertView.findViewById(R.id.CPtgtline);            
            
            convertView.setTag(holder);
    	} else {
    		holder = (ChatViewHolder) convertView.getTag();
    	}

    	UserRecord item = (UserRecord)getItem(position);
    	int scrWidth = BitmapCache.getScreenWidth(context);
    	
    	// A uidFrom equal to tgtUserId, ignoring case, selects the target-side line. Any other value
    	// selects my side.
    	if (item.uidFrom.equalsIgnoreCase(tgtUserId)) {
    		//this message from target user
    		holder.tgtLine.setVisibility(View.VISIBLE);
    		holder.myLine.setVisibility(View.GONE);
    		holder.tgtMessage.setText(item.text);
    		holder.tgtTime.setText(extractTime(item.sentTime));
    		
    		if (iconDir != null) {
    			ProgressBar pgb = (ProgressBar)convertView.findViewById(R.id.pgbar);
    			// The icon URL is server/photodir/iconDir/s.jpg. It is also stored as the icon's
    			// tag, which DrawableLoadTask reads in its constructor and compares when done.
    			String photoUrl = context.getString(R.string.url_server) + "/" + 
    					context.getString(R.string.uri_photodir) + "/" + iconDir + "/s.jpg";
    			holder.icon.setTag(photoUrl);
    			// If starting the task throws, the spinner is hidden and the icon made visible, so
    			// the row still lays out.
    			try{
    				new DrawableLoadTask(this, holder.icon, pgb, photoUrl).execute();
    			}catch(Exception e){
    				pgb.setVisibility(View.GONE);
    				holder.icon.setVisibility(View.VISIBLE);
    			}
    		} 
    		
    		// photoFlag "1" marks a photo message. Without tgtPhotoDir the row falls back to text.
    		if (item.photoFlag.equalsIgnoreCase("1") && tgtPhotoDir != null) {
    			holder.tgtPhoto.setVisibility(View.VISIBLE);
    			holder.tgtMessage.setVisibility(View.GONE);
    			ProgressBar pgb = (ProgressBar)convertView.findViewById(R.id.pgb_tgtmsg);
    			// The photo URL is keyed by message id and is the same key BitmapLoadTask caches
    			// under, so a later getView finds the scaled result here.
    			String photoUrl = context.getString(R.string.url_server) + "/" + 
    					context.getString(R.string.uri_photodir) + "/" + tgtPhotoDir + "/chatimg/" + item.id + ".jpg";
    			holder.tgtPhoto.setTag(photoUrl);
    			Bitmap bmp = BitmapCache.getCachedBitmap(photoUrl);
    			try {
    				
    				// A cache miss starts a download. A hit is drawn at once, scaled to 60% of the
    				// screen width, unless it is the placeholder bitmap, which is recognised by
    				// identity and shown unscaled.
    				if (bmp == null) {
    					new BitmapLoadTask(this, holder.tgtPhoto, pgb, photoUrl).execute();
    				} else {
    					float scale = (float) (scrWidth * 0.6 / bmp.getWidth());
    					 Matrix matrix = new Matrix();
    					 matrix.postScale(scale, scale);

    					 // Create a rotation matrix
    					 matrix.postRotate( 0 );
    					 if (bmp == BitmapCache.getPlaceholderBitmap(context)) {
    						 holder.tgtPhoto.setImageBitmap(bmp);
    					 } else {
    						 // Create a new Bitmap using the old bitmap and the matrix
    						 Bitmap resizedBitmap = Bitmap.createBitmap(bmp,0,0,bmp.getWidth(),  bmp.getHeight(), matrix, true);
    						 holder.tgtPhoto.setImageBitmap(resizedBitmap); 
    					 }
    				}
				} catch (Exception e) {
					// On failure the spinner, the photo and the text are all hidden, so the row
					// shows no message body.
					pgb.setVisibility(View.GONE);
					holder.tgtMessage.setVisibility(View.GONE);
					holder.tgtPhoto.setVisibility(View.GONE);
				}
    			holder.tgtPhoto.requestLayout();
    		} else {
    			holder.tgtPhoto.setVisibility(View.GONE);
    			holder.tgtMessage.setVisibility(View.VISIBLE);
    			holder.tgtMessage.requestLayout();
    		}
    		
    	} else {
    		//this message from me
    		holder.tgtLine.setVisibility(View.GONE);
    		holder.myLine.setVisibility(View.VISIBLE);
    		holder.myMessage.setText(item.text);
    		holder.myTime.setText(extractTime(item.sentTime));
    		// readCount "0" shows nothing and "1" shows the plain read label. Any other value is
    		// appended in parentheses, e.g. "3" shows the label followed by "(3)".
    		if (item.readCount.compareTo("0") == 0) {
    			holder.myRead.setText("");
    		} else if (item.readCount.compareTo("1") == 0) {
    			holder.myRead.setText(context.getString(R.string.m_read));
    		} else {
    			holder.myRead.setText(context.getString(R.string.m_read) + "(" + item.readCount + ")");
    		}
    		// Same photo handling as the target side, but built from myPhotoDir with the my-side
    		// views and the pgb_mymsg progress bar.
    		if (item.photoFlag.equalsIgnoreCase("1") && myPhotoDir != null) {
    			holder.myPhoto.setVisibility(View.VISIBLE);
    			holder.myMessage.setVisibility(View.GONE);
    			ProgressBar pgb = (ProgressBar)convertView.findViewById(R.id.pgb_mymsg);
    			String photoUrl = context.getString(R.string.url_server) + "/" + 
    					context.getString(R.string.uri_photodir) + "/" + myPhotoDir + "/chatimg/" + item.id + ".jpg";
    			holder.myPhoto.setTag(photoUrl);
    			Bitmap bmp = BitmapCache.getCachedBitmap(photoUrl);
    			try {
    				if (bmp == null) {
    					new BitmapLoadTask(this, holder.myPhoto, pgb, photoUrl).execute();
    				} else {
    					float scale = (float) (scrWidth * 0.6 / bmp.getWidth());
    					 Matrix matrix = new Matrix();
    					 matrix.postScale(scale, scale);
    					 // Create a rotation matrix
    					 matrix.postRotate( 0 );
    					 if (bmp == BitmapCache.getPlaceholderBitmap(context)) {
    						 holder.myPhoto.setImageBitmap(bmp);
    					 } else {
    						 // Create a new Bitmap using the old bitmap and the matrix
    						 Bitmap resizedBitmap = Bitmap.createBitmap(bmp,0,0,bmp.getWidth(),  bmp.getHeight(), matrix, true);
    						 holder.myPhoto.setImageBitmap(resizedBitmap); 
    					 }
    				}
				} catch (Exception e) {
					pgb.setVisibility(View.GONE);
					holder.myMessage.setVisibility(View.GONE);
					holder.myPhoto.setVisibility(View.GONE);
				}
    			holder.myPhoto.requestLayout();
    		} else {
    			holder.myPhoto.setVisibility(View.GONE);
    			holder.myMessage.setVisibility(View.VISIBLE);
    			holder.tgtMessage.requestLayout();
    		}
    	}
    	// Written for every row on either side, so a recycled view never keeps the previous
    	// message's ids.
    	holder.msgId.setText(item.id);
		holder.uidFrom.setText(item.uidFrom);
		holder.uidTo.setText(item.uidTo);
      
        return convertView;
    } 
}
