/*
 * Shows and hides a full-screen mask dialog held in a static field. show dismisses any previous
 * mask before creating a new one, so at most one is tracked at a time.
 */
package com.galbenix.gq.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.Window;

import com.galbenix.gq.R;

public class MaskUtils {

	private static Dialog dialog;

	public static void show(final Context context){
		dismiss();
		try {
			dialog=new Dialog(context,android.R.style.Theme_Light_WallpaperSettings){
				@Override
				public boolean onKeyDown(int keyCode, KeyEvent event) {
					if (KeyEvent.KEYCODE_BACK == keyCode) {
						LogUtils.verbose("MaskUtil", "按了返回键");
						// Back runs the dialog's own back handling, and the key is consumed here
						// instead of reaching super.
						onBackPressed();
						
						return true;//不再向外层传递
					}

					return super.onKeyDown(keyCode, event);
				}
			};
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.getWindow().getAttributes().windowAnimations=R.style.MaskDialogAnimation;
			dialog.setContentView(R.layout.mask);
			dialog.show();
		} catch (Exception e) {
			// A failure while building or showing is only printed; the field may then hold a
			// dialog that never showed, which dismiss still clears.
			e.printStackTrace();
		}
	}

	public static void dismiss() {
		
		// The field is cleared after dismissing, so it keeps no finished activity in memory.
		if(dialog!=null){
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog=null;
		}
	}
}
