/*
 * Shows the state of one call: a title line, a photo, the number, a state text and an elapsed-time
 * chronometer. The constructor inflates the call_card layout into this frame, and onFinishInflate
 * looks up the child views and reads the colours, so the other methods rely on it having run. The
 * caller moves the card through proceeding, offering, connected, holdCall and terminated. Each of
 * these sets the title and picks the photo from the name, and any name containing "S" gets the
 * guard picture. The mIsConnect flag lets connected start the chronometer only once per call,
 * until terminated clears it.
 */
package com.obbefen.soho.ipphone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renriro.ness.R;
import com.renriro.ness.utils.DataConversion;

/**
 * View that displays information about the current (or most recent) call.
 */
public class CallCard extends FrameLayout {
    /**
     * Visible only after connected; proceeding, offering and holdCall hide it.
     */
    private Chronometer mElapsedTime;
    private TextView mUpperTitle;
    
    private TextView mPhoneState;
    
    // Text colors
    private int mTextColorConnected;
    /**
     * Title colour applied by terminated; proceeding, offering and holdCall restore the default
     * primary colour.
     */
    private int mTextColorEnded;
    
    private TextView mName;
    private TextView mPhoneNumber;
    private TextView mLabel;
    private ImageView mPhoto;
    
    private int mTextColorDefaultPrimary;
    /**
     * True between connected and terminated.
     */
    private boolean mIsConnect = false;

    public CallCard(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, the layout's views become children of this FrameLayout instead
        // of being returned as a separate tree.
        inflater.inflate(R.layout.call_card, this, true);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mUpperTitle = (TextView) findViewById(R.id.upperTitle);
        mElapsedTime = (Chronometer) findViewById(R.id.elapsedTime);
        
        mTextColorDefaultPrimary = getResources().getColor(android.R.color.primary_text_dark);        
        mTextColorConnected = getResources().getColor(R.color.incall_textConnected);
        mTextColorEnded = getResources().getColor(R.color.incall_textEnded);

        mPhoto = (ImageView) findViewById(R.id.photo);
        mName = (TextView) findViewById(R.id.name);
        mPhoneNumber = (TextView) findViewById(R.id.phoneNumber);
        mPhoneState = (TextView) findViewById(R.id.phone_state);
        mLabel = (TextView) findViewById(R.id.label);
        // Placeholder picture until a state method chooses one.
        mPhoto.setImageResource(R.drawable.picture_unknown);
    }
    
    public void setUpperTitle(String str) {
    	mUpperTitle.setText(str);
    }
    
    public void setNumber(String str) {
    	// The raw string is passed through DataConversion.str2phoneNum before display.
    	mPhoneNumber.setText(DataConversion.str2phoneNum(str));
    }
    
    public void setPhoneState(String str) {
    	mPhoneState.setText(str);
    }
    
    /**
     * The chronometer counts from the static InCallScreen.base, so the shown duration is measured
     * from that shared value.
     */
    public void connected(long base,String name) {    
    	// Repeat calls during the same call do nothing, so a second connect event does not restart
    	// the timer from a new base.
    	if (!mIsConnect) {    	
    		mIsConnect = true;
    		mUpperTitle.setText(R.string.call_connected);
	    	mElapsedTime.setVisibility(View.VISIBLE);
	        mElapsedTime.setTextColor(mTextColorConnected);        
	        mElapsedTime.setBase(InCallScreen.base);
	        mElapsedTime.start();
	        
			if(name != null) {
		        try {			
		        	// A name such as "S12" shows the guard picture; any other non-null name shows
		        	// the unknown picture.
		        	if (name.contains("S")) {
		        		mPhoto.setImageResource(R.drawable.guard_call);
		        	} else {
		        		mPhoto.setImageResource(R.drawable.picture_unknown);
	        		}
				} catch (Exception e) {
					e.printStackTrace();			
				}
	        } else { 
	        	mPhoto.setImageResource(R.drawable.picture_unknown);
	        }
    	}
    }
    
    public void terminated(String name) {
    	mUpperTitle.setText(R.string.call_terminated);   
    	mUpperTitle.setTextColor(mTextColorEnded);
    	
        mElapsedTime.stop();
        if(name != null) {
        	if (name.contains("S")) {
        		mPhoto.setImageResource(R.drawable.guard_call);
        	} else {
        		mPhoto.setImageResource(R.drawable.picture_unknown);
    		}
        } else { 
        	mPhoto.setImageResource(R.drawable.picture_unknown);       	
        } 
        // Clearing the flag lets the next call's connected start the timer again.
        mIsConnect = false;
    }
    
    public void proceeding(String name) {
    	mUpperTitle.setText(R.string.call_proceeding);      	      
        mUpperTitle.setTextColor(mTextColorDefaultPrimary);
        if(name != null) {
        	if (name.contains("S")) {
        		mPhoto.setImageResource(R.drawable.guard_call);
        	} else {
        		// Outgoing calls without "S" show the dialing picture, unlike offering and
        		// holdCall, which fall back to the unknown picture.
        		mPhoto.setImageResource(R.drawable.picture_dialing);
    		}
        } else { 
        	mPhoto.setImageResource(R.drawable.picture_dialing);
        }     
        mElapsedTime.setVisibility(View.GONE);
    }
    
    public void offering(String name) {
        mUpperTitle.setText(R.string.call_offering);        
        mUpperTitle.setTextColor(mTextColorDefaultPrimary);
        mElapsedTime.setVisibility(View.GONE);      

        if(name != null) {
        	if (name.contains("S")) {
        		mPhoto.setImageResource(R.drawable.guard_call);
        	} else {
        		mPhoto.setImageResource(R.drawable.picture_unknown);
    		}
        } else { 
        	mPhoto.setImageResource(R.drawable.picture_unknown);
        }
    }
    
    public void holdCall(String name) {
        mUpperTitle.setText(R.string.call_hold);
        mUpperTitle.setTextColor(mTextColorDefaultPrimary);
        mElapsedTime.setVisibility(View.GONE);

        if(name != null) {
        	if (name.contains("S")) {
        		mPhoto.setImageResource(R.drawable.guard_call);
        	} else {
        		mPhoto.setImageResource(R.drawable.picture_unknown);
    		}
        } else { 
        	mPhoto.setImageResource(R.drawable.picture_unknown);
        }
    }
}
