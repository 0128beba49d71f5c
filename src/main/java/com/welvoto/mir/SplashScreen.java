/*
 * Shows a full-screen splash layout for about two seconds, then opens MainScreen from a background
 * thread and closes itself.
 */
package com.welvoto.mir;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class SplashScreen extends BaseActivity{
	Thread splashTread;
	int _splashTime = 2000;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, which is why this call
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.page_splash);
		showSplashScreen();
	}

	
	private void showSplashScreen() {
		splashTread = new Thread() {  
			@Override  
			public void run() {  
				try {  
					int waited = 0;  
					// Sleeps in 100 ms steps until 2000 ms have passed, which takes twenty sleeps.
					while(waited < _splashTime) {  
						sleep(100);  
						waited += 100;  
					}  
				} catch(Exception e) {  
					// interrupted early: go on to the main screen anyway
				} finally {            		
					// The finally block runs whether the wait finished or was interrupted, so the
					// main screen opens in either case.
					finish();  
					Intent i = new Intent(SplashScreen.this,MainScreen.class);  
					startActivity(i);  
					SplashScreen.this.overridePendingTransition(R.anim.slide_in_left,R.anim.push_left_out);
					interrupt();	
				}  
			}  
		};  
		splashTread.start();
	}


}
