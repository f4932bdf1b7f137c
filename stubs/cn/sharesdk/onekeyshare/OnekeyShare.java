// Stand-in for ShareSDK's share menu (cn.sharesdk.onekeyshare.OnekeyShare): show hands on to
// Android's own share sheet, a chooser over ACTION_SEND text/plain with the title as subject and
// the text and url as text. A text share carries no image, so the image path is not used.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

	private String title, text, url;

	/**
	 * Empty here; in ShareSDK it keeps authorizing from using the client app's single sign-on.
	 */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text == null ? url : url == null ? text : text + "\n" + url);
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
