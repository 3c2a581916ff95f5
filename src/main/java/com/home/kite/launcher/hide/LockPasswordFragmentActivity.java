/*
 * Shows a numeric keypad that either creates a new password or checks the stored one before
 * opening HiddenAppsFragmentActivity. Whether a value is stored under SECURE_BOX_PASSSWORD in the
 * default shared preferences picks the flow, and that choice is fixed into each keypad cell's
 * listener when the cell is built. When creating, digits go into ChangePassword, enter switches to
 * a confirmation typed into ResetPassword, and the second enter compares the two and saves on a
 * match. When verifying, digits go into Password and every key press compares it with the stored
 * value. The activity finishes whenever it pauses.
 */
package com.home.kite.launcher.hide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.home.kite.launcher.R;

public class LockPasswordFragmentActivity extends FragmentActivity{

	Context mContext;
	TextView question,paswordBox,email_id,message;
	GridView number_grid;
	Button forgot_pasword;
	int width,height;
	String password,securePassword;
	/**
	 * Keypad order: positions 0-8 show 1-9, and position 10 reads index 9 to show 0.
	 */
	int[] numberArr = {1,2,3,4,5,6,7,8,9,0};
	AbsListView.LayoutParams params;
	SharedPreferences preference;
	RelativeLayout.LayoutParams params2;
	int textcolor;
	public static final String SECURE_BOX_PASSSWORD = "secure_box_password";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lockscreen_layout);
		mContext = this;
		preference = PreferenceManager.getDefaultSharedPreferences(mContext);
		securePassword = preference.getString(SECURE_BOX_PASSSWORD, null);
		
		message = (TextView)findViewById(R.id.lock_message);
		number_grid = (GridView) findViewById(R.id.number_grid);
		paswordBox =  (TextView)findViewById(R.id.text_view);
		textcolor = getResources().getColor(R.color.black_color);
		paswordBox.setBackgroundResource(R.drawable.textbox);
		paswordBox.setTextColor(textcolor);
		width = getResources().getDisplayMetrics().widthPixels;
		height = getResources().getDisplayMetrics().heightPixels; 
		
		// Each key is a square one sixth of the screen width; for example, a 1080-pixel-wide
		// screen gives 180-pixel keys.
		params = new AbsListView.LayoutParams((width/6),(width/6));
		params2 = new RelativeLayout.LayoutParams(width,height/2);
		
		number_grid.setAdapter(new ButtonAdapter(mContext));
		
		password = PreferenceManager.getDefaultSharedPreferences(mContext).getString(SECURE_BOX_PASSSWORD, null);
		// Same stored value as securePassword; null means no password exists yet, so the creation
		// flow is used.
		if(password == null){
			message.setText("Please Enter New Password");
		}else{
			message.setText("Please Enter password");
		}
	}

	/**
	 * False while the first new password is typed; enter sets it true so later keys fill the
	 * confirmation, and a mismatch in resetPassword sets it back.
	 */
	boolean paswordEntered =false;

	// Keypad of 12 cells: digits 1-9, then clear (9), digit 0 (10) and enter (11).
	public class ButtonAdapter extends BaseAdapter{
		 
        private Context context;
        int textColor;
         
        public ButtonAdapter(Context c) {
            this.context = c;
            // This assigns the activity's textcolor, not the adapter's own field, so keys and
            // icons built afterwards use white while the password box keeps the black set earlier.
            textcolor = context.getResources().getColor(R.color.white_color);
        }
         
        public int getCount() {
            // Ten digits plus the clear cell and the enter cell give twelve cells.
            return numberArr.length+2;
        }
 
        public Object getItem(int position) {
            return position;
        }
 
        public long getItemId(int position) {
            return position;
        }
 
        public View getView(final int position, View convertView, ViewGroup parent) {
        	// A multiply of 0 removes every source color and the add term supplies textcolor, so
        	// icons are tinted one flat color.
        	ColorFilter filter = new LightingColorFilter(Color.TRANSPARENT,textcolor);
            View btn;
            // A recycled cell is reused only for its own position, since its kind and listener
            // belong to that position.
            if (convertView == null || convertView.getId() != position) {
            	 // Positions 9 and 11 become image buttons for clear and enter; all others become
            	 // text buttons, where position 10 shows numberArr[9], which is 0.
            	 if(position != 9 && position != 11){
            		 btn = new Button(context);
            		 if(position == 10){
            			 ((Button)btn).setText(numberArr[position-1]+"");
            		 }else{
            			 ((Button)btn).setText(numberArr[position]+"");
            		 }
                     ((Button)btn).setGravity(Gravity.CENTER); 
                     // The font is loaded from assets again for each newly built text cell.
                     Typeface font = Typeface.createFromAsset(mContext.getAssets(), "Semplicita Light.otf");
                     ((Button)btn).setTypeface(font);
                     ((Button)btn).setTextColor(textcolor);
                     ((Button)btn).setTextSize(30);
            	 }else{
            		 btn = new ImageButton(context);
            		 if(position == 9){
            			 Drawable myIcon = mContext.getResources().getDrawable( R.drawable.backpress);
            			 myIcon.setColorFilter(filter);
            			 ((ImageButton)btn).setImageDrawable(myIcon);
            		 }else if(position == 11){
            			 Drawable myIcon = mContext.getResources().getDrawable( R.drawable.enter);
            			 myIcon.setColorFilter(filter);
            			 ((ImageButton)btn).setImageDrawable(myIcon);
            		 }
            	 }
                 btn.setLayoutParams(params);
                 btn.setBackgroundResource(R.drawable.ringbtn2);
                 
                // The flow is read when the cell is built, so the listener keeps it for the cell's
                // whole life.
                if(password == null){
                	btn.setOnClickListener(new View.OnClickListener() {
                		
                		@Override
                		public void onClick(View v) {
                			// Second phase: keys fill the confirmation buffer, and clear empties
                			// only that buffer.
                			if(paswordEntered){
                				if(position == 9){
                					ResetPassword = new StringBuilder();
                					paswordBox.setText(ResetPassword.toString());
                				}else if(position == 10){
                					ResetPassword.append(numberArr[position-1]);
                					paswordBox.setText(ResetPassword.toString());
                				}else if(position == 11){
                					// resetPassword compares both entries; on a match it saves and
                					// leaves, otherwise it restarts from the first entry.
                					resetPassword();
                					paswordBox.setText("");
                				}else{
                					ResetPassword.append(numberArr[position]);
                					paswordBox.setText(ResetPassword.toString());
                				}
                			}else{
                				if(position == 9){
                					ChangePassword = new StringBuilder();
                					paswordBox.setText(ChangePassword.toString());
                				}else if(position == 10){
                					ChangePassword.append(numberArr[position-1]);
                					paswordBox.setText(ChangePassword.toString());
                				}else if(position == 11){
                					// Enter only changes phase; the first entry stays in
                					// ChangePassword for the comparison made later.
                					paswordEntered = true;
                					message.setText("Please ReEnter New Password");
                					paswordBox.setText("");
                				}else{
                					ChangePassword.append(numberArr[position]);
                					paswordBox.setText(ChangePassword.toString());
                				}
                			}
                		}
                	});
                }else{
                	btn.setOnClickListener(new View.OnClickListener() {
                		@Override
                		public void onClick(View v) {
                			
                			if(position == 9){
                				// Clear replaces the buffer, and the box is then updated from it
                				// below.
                				Password = new StringBuilder();
                			}else if(position == 10){
                				Password.append(numberArr[position-1]);
                			}else if(position == 11){
                				verifyPassword();
                			}else{
                				Password.append(numberArr[position]);
                			}
                			
                			paswordBox.setText(Password.toString());		
                			// Checking after every key opens the hidden apps as soon as the typed
                			// digits equal the stored value, without pressing enter. For example,
                			// with 1234 stored, the fourth key already opens them.
                			verifyPassword();
                		}
                	});
                }
            }
            else {
                 btn = convertView;
            }
            
            // Tagging the view with its position lets the recycling check above tell which cell a
            // view was built for.
            btn.setId(position);
             
            return btn;
        }     
	}
	
	/**
	 * Digit buffers: Password for verifying, ChangePassword for the first new entry, ResetPassword
	 * for its confirmation.
	 */
	public StringBuilder Password = new StringBuilder();
	public StringBuilder ResetPassword = new StringBuilder();
	public StringBuilder ChangePassword = new StringBuilder();
	
	private void resetPassword(){
		if(ChangePassword.toString().equals(ResetPassword.toString())){
			// commit writes synchronously, so the value is stored before the hidden apps screen
			// starts.
			preference.edit().putString(SECURE_BOX_PASSSWORD, ChangePassword.toString()).commit();
			Toast.makeText(mContext, "Your Pasword Has Been Saved", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, HiddenAppsFragmentActivity.class));
			finish();
		}else{
			Toast.makeText(mContext, "Paswords Entered Dont Match", Toast.LENGTH_SHORT).show();
			message.setText("Please Enter New Password");
			paswordEntered = false;
			// Both entries are cleared so the user starts over from the first entry.
			ChangePassword = new StringBuilder();
			ResetPassword = new StringBuilder();
		}
	}
	
	private boolean verifyPassword(){
		if(Password.toString().equals(securePassword)){
			// Finishing after the start keeps Back from returning to the keypad.
			startActivity(new Intent(this, HiddenAppsFragmentActivity.class));
			finish();
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	protected void onPause() {
		// Finishing on every pause means the keypad must be passed again each time it is shown.
		finish();
		super.onPause();
	}
	
	
}
