/*
 * Shows the combined size of the cache and comments directories and clears both when the clean row
 * is tapped. calculateCacheSize sums the recursive sizes from getFileSize and formats them with
 * formatSize. The row's click handler decides whether to delete by comparing the shown text with
 * "0.0 KB", so the zero text set here must match that check.
 */
package com.galbenix.gq.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbenix.gq.R;
import com.galbenix.gq.manager.DataCleanManager;
import com.galbenix.gq.util.FileUtils;
import com.galbenix.gq.util.ToastUtil;

import java.io.File;
import java.math.BigDecimal;

public class SettingActivity extends BaseActivity {
	private RelativeLayout cleanLayout;// 清楚缓存的布局
	private TextView memorySizeView;// 缓存文本
	private ImageView toggleIcon;
	private TextView titleView;
	private RelativeLayout titleLayout;
	private RelativeLayout backLayout;// 返回按钮

	private TextView pwdButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		cleanLayout = (RelativeLayout) findViewById(R.id.clean_rl);
		memorySizeView = (TextView) findViewById(R.id.memory_size);
		initTitleBar();
		// formatSize returns "0K" for under 1024 bytes; it is shown as "0.0 KB" so the click
		// handler can recognise an empty cache.
		memorySizeView.setText("0K".equals(calculateCacheSize())?"0.0 KB":calculateCacheSize());
		
		cleanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("0.0 KB".equals(memorySizeView.getText().toString().trim())) {
					ToastUtil.show("\u7f13\u5b58\u5df2\u4f18\u5316");
				} else {
					DataCleanManager
							.deleteFilesByDirectory(new File(FileUtils.getCacheDir()));
					DataCleanManager
							.deleteFilesByDirectory(new File(FileUtils.getCommentsDir()));
					memorySizeView.setText(R.string.lingKB);
					ToastUtil.show("\u7f13\u5b58\u5df2\u6e05\u9664");
				}
			}
		});

	}

	// 计算缓存的大小
	private String calculateCacheSize() {
		long fileSize = 0;
		try {
			long cacheSize = getFileSize(new File(FileUtils.getCacheDir()));
			// If reading either directory throws, the total stays 0 and the row shows the
			// empty-cache text.
			fileSize = getFileSize(new File(FileUtils.getCommentsDir())) + cacheSize;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formatSize(fileSize);
	}

	/*** 遍历文件夹获取大小 */

	public static long getFileSize(File f) {
		long size = 0;
		try {
			// listFiles returns null for a missing path or a non-directory; the resulting
			// exception is caught and the size found so far is returned.
			File flist[] = f.listFiles();
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					size = size + getFileSize(flist[i]);
				} else {
					size = size + flist[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/*** 转换文件大小 */
	public static String formatSize(double bytes) {
		String fileSizeString = "";
		// Divides by 1024 at each unit step and rounds half-up to two places, for example 1536
		// bytes give "1.50KB" and 5242880 bytes give "5.00MB"; these results have no space before
		// the unit.
		double kb = bytes / 1024;
		if (kb < 1) {
			fileSizeString = "0K";
		} else {
			double mb = kb / 1024;
			if (mb < 1) {
				fileSizeString = new BigDecimal(Double.toString(kb))
						.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
			} else {
				double gb = mb / 1024;
				if (gb < 1) {
					fileSizeString = new BigDecimal(Double.toString(mb))
							.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
				} else {
					double tb = gb / 1024;
					if (tb < 1) {
						fileSizeString = new BigDecimal(Double.toString(gb))
								.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
					} else {
						fileSizeString = new BigDecimal(tb).setScale(2, BigDecimal.ROUND_HALF_UP)
								.toPlainString() + "TB";
					}
				}
			}
		}
		return fileSizeString;
	}

	public void initTitleBar() {
		toggleIcon = (ImageView) findViewById(R.id.iv_toggle);
		titleView = (TextView) findViewById(R.id.tv_actionbar_title);
		titleLayout = (RelativeLayout) findViewById(R.id.ll_title);
		backLayout = (RelativeLayout) findViewById(R.id.fl_back);

		toggleIcon.setBackgroundResource(R.drawable.wb_back_btn_normal);
		pwdButton = (TextView) findViewById(R.id.pwd_btn);

		titleView.setText("\u8bbe\u7f6e");
		titleView.setTextColor(Color.parseColor("#ff6633"));
		titleLayout.setBackgroundResource(R.drawable.bg_title_detail);
		// The whole back layout, not just the icon, closes the screen.
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
