/*
 * Makes one JavaScript-enabled WebView the whole screen. Without a "webid" extra it loads the
 * search page and stops there. Otherwise it copies the web's name and URL out of the helper,
 * closes the cursor and the database, installs a chrome client that writes the page's icon to a
 * file, and only then loads the URL, so the icon of the first page reaches the handler.
 */
package sk.torsara.webstart;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows the web given by the extra "webid" and saves the icon the page reports as icons/<webid>.png,
 * the file MyAdapter shows. Without "webid" it shows a web search page.
 */
public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of passing them
		// to a browser app.
		webView.setWebViewClient(new WebViewClient());

		if (!getIntent().hasExtra("webid")) {
			webView.loadUrl("https://www.google.com/");
			return;
		}

		// The default 0 never applies, because hasExtra has just been checked.
		final long webID = getIntent().getLongExtra("webid", 0);
		MyDatabaseHelper myDB = new MyDatabaseHelper(this, MyDatabaseHelper.DATABASE_NAME, null, MyDatabaseHelper.DATABASE_VERSION);
		Cursor web = myDB.GetWeb(webID);
		// If no row has this id, moveToFirst fails and the getString calls below throw.
		web.moveToFirst();
		setTitle(web.getString(web.getColumnIndex(MyDatabaseHelper.WEB_NAME)));
		String url = web.getString(web.getColumnIndex(MyDatabaseHelper.WEB_URL_MOBILE));
		web.close();
		// Both values are already copied into strings, so closing here leaves loading unaffected.
		myDB.Close();

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedIcon(WebView view, Bitmap icon) {
				// Each web has one file in the private "icons" folder, and every icon the page
				// reports overwrites it.
				File file = new File(getDir("icons", Context.MODE_PRIVATE), webID + ".png");
				try {
					FileOutputStream out = new FileOutputStream(file);
					// PNG is lossless, so the quality value of 100 has no effect.
					icon.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} catch (Exception e) {
					// A failed write is only logged and leaves the page loading.
					Log.d("onReceivedIcon", e.toString());
				}
			}
		});
		webView.loadUrl(url);
	}
}
