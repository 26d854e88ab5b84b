/*
 * Shows the page at the "ticketUrl" intent extra in a WebView with JavaScript enabled, under a
 * title bar set from a string resource. An indeterminate progress dialog is shown once loading
 * starts and dismissed when a page finishes. Links open inside the same WebView, pages with SSL
 * errors are cancelled, and load errors show a toast.
 */
package com.bridania.master.lineup.ticket;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.AnalyticActivity;
import com.bridania.master.AppResources;

public class TicketDetailActivity extends AnalyticActivity {

	private String title;
	private String loadingMessage;
	private String errorMessage;
	private ProgressDialog progressDialog;
	private Context context;

	private Handler handler = new Handler();

	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);

		setContentView( AppResources.LayoutIds.store_activity );

		WebView storeWebView = (WebView)findViewById( AppResources.IdRes.store_webview );
		context = this;

		String url = getIntent().getStringExtra("ticketUrl");

		title = getString(AppResources.StringRes.tickets_title);
		loadingMessage = getString(AppResources.StringRes.tickets_loading);

		TextView titleText = (TextView)findViewById( AppResources.IdRes.title_bar);
		titleText.setText(title);

		// An activity embedded in a parent builds its dialog on the parent activity.
		if ( isChild() )
		{
			progressDialog = new ProgressDialog(getParent());
		}
		else
		{
			progressDialog = new ProgressDialog(this);
		}

		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(loadingMessage);

		storeWebView.getSettings().setJavaScriptEnabled(true);

		storeWebView.setWebViewClient(new WebViewClient() {

			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
				// refuse pages with SSL errors
				handler.cancel();
			}

			// Loading the URL here and returning true keeps every link inside this WebView.
			public boolean shouldOverrideUrlLoading(final WebView view, String url)
            {
				view.loadUrl(url);
				return true;
			}

			public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl)
            {
				// The message is looked up through the context saved in onCreate, each time an
				// error arrives.
				errorMessage = context.getString(AppResources.StringRes.tickets_error);

				Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			public void onPageFinished(android.webkit.WebView view, String url)
            {

				// onPageFinished can run for more than one page, so the dialog is dismissed only
				// while still showing.
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}

				super.onPageFinished(view, url);
			}
		});

		storeWebView.loadUrl(url);

		// loadUrl returns before the page loads, so the dialog appears right after loading starts.
		progressDialog.show();
	}
}
