/*
 * Shows an exit screen whose close and apps buttons each get a listener built with this activity.
 * When a network is available, it loads a remote banner page into a transparent WebView with
 * JavaScript and DOM storage enabled; otherwise that WebView is hidden.
 */
package com.lornetra.cardriving;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

public class Exitapps extends Activity {
	ImageView closeButton,appsButton;

	public  static String sharedTag="raj";
	private WebView adWebView;
	private int screenWidth;

	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exitpas);

		closeButton=(ImageView)findViewById(R.id.imgvclose);
		appsButton=(ImageView)findViewById(R.id.shaoeapps);
		
		// Register the onClick listener with the ExitButton
		closeButton.setOnClickListener(new ExitButtonListener(this));

		appsButton.setOnClickListener(new RestartButtonListener(this));

		// Any exception during WebView setup is swallowed, so the screen still opens with both
		// buttons working.
		try
		{
			adWebView = (WebView)findViewById(R.id.adawebs);
			//Obtain screen width
			screenWidth=getWindowManager().getDefaultDisplay().getWidth();
			//Only show the ad WebView when online
			if(ConnectivityHelper.isNetworkAvailable(getApplicationContext()))	{   
				ViewGroup.LayoutParams layoutParams = adWebView.getLayoutParams();
				adWebView.setLayoutParams(layoutParams);
				//Enable javascript support

				adWebView.getSettings().setJavaScriptEnabled(true);
				// Overview mode together with a wide viewport lets the page zoom out to fit the
				// view's width.
				adWebView.getSettings().setLoadWithOverviewMode(true);
				adWebView.getSettings().setUseWideViewPort(true); 
				adWebView.getSettings().setDomStorageEnabled(true);
				// Load the URL
				adWebView.loadUrl(ConnectivityHelper.buildUrl(ConnectivityHelper.baseUrl)+"banneradsgameron.html");
				// A transparent background lets the layout show through around the page.
				adWebView.setBackgroundColor(Color.TRANSPARENT); 
				adWebView.setVisibility(WebView.VISIBLE);

			}
			else
			{      
				//Hide the WebView object if there is no Internet access
				adWebView.setVisibility(WebView.GONE);}
		}
		catch(Exception e)
		{}
	}
}
