/*
 * Loads images for map markers, search icons, avatars and comment photos from local files and
 * fetches missing ones from OSS. Each loader checks the icon or comments directory from FileUtils
 * first; on a miss it starts a download through OssUtils and saves the bytes with FileUtils. Then
 * it either calls the loader again, which now finds the file, or, for markers, leaves the saved
 * icon for a later call. Comment photos are collected per list and shown together only once every
 * file is local.
 */
package com.galbenix.gq.util;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.lidroid.xutils.BitmapUtils;
import com.galbenix.gq.R;
import com.galbenix.gq.bean.Brand;
import com.galbenix.gq.bean.Store;
import com.galbenix.gq.listener.ImageClickListener;
import com.galbenix.gq.listener.OssTransferListener;
import com.galbenix.gq.manager.BitmapHelper;
import com.galbenix.gq.manager.ThreadManager;
import com.galbenix.gq.ui.PictutrView;
import com.galbenix.gq.ui.StoreDetailComments;

import java.io.File;
import java.util.ArrayList;

public class ImageUtils {

	private static String tag="MyBitmapUtils";

	private static final String MAP_ICON_PATH = "logoOnMap/";
	
	/**
	 * Builds a map marker from the map_marker layout: the cached brand logo in the middle (null on
	 * a first call, see loadStoreBitmap), a black top background and a bottom badge chosen by
	 * inline and promo state. Not inline without promos gives discount_white; inline with promos
	 * gives discount_yellow; not inline with promos gives discount_both; inline without promos
	 * swaps the top to black_small and sets no bottom image.
	 */
	public static BitmapDescriptor createBlackMarker(Store store) {
		// 准备marker的bitmap对象
		View localView = ToastUtil.inflate(R.layout.map_marker);
		ImageView ivTop = (ImageView) localView.findViewById(R.id.iv_bg_top);
		ImageView ivBottom = (ImageView) localView.findViewById(R.id.iv_bg_bottom);
		
		// 用marker展示的商标头像
		ImageView ivLogo = (ImageView) localView.findViewById(R.id.iv_logo);
		Bitmap bitmap = ImageUtils.loadStoreBitmap(store);
		
		boolean hasDiscount;
		if(store.ViewPromos!=null&&store.ViewPromos.size()>0)hasDiscount=true;
		else hasDiscount=false;
		ivTop.setImageBitmap(ToastUtil.getBitmap(MAP_ICON_PATH + "black_big.png"));
		if(!store.inline&&!hasDiscount){
			ivBottom.setImageBitmap(ToastUtil.getBitmap(MAP_ICON_PATH
					+ "discount_white.png"));
		}else if(store.inline&&hasDiscount){
			ivBottom.setImageBitmap(ToastUtil.getBitmap(MAP_ICON_PATH
					+ "discount_yellow.png"));
		}else if(!store.inline&&hasDiscount){
			ivBottom.setImageBitmap(ToastUtil.getBitmap(MAP_ICON_PATH
					+ "discount_both.png"));
		}else{
			ivTop.setImageBitmap(ToastUtil.getBitmap(MAP_ICON_PATH + "black_small.png"));
		}
		ivLogo.setImageBitmap(bitmap);
		
		
		
		
		return BitmapDescriptorFactory.fromView(localView);
	}
	/**
	 * Same layout and badge rules as createBlackMarker but with red top backgrounds: red_big
	 * normally, red_small for an inline store without promos.
	 */
	public static BitmapDescriptor createRedMarker(Store store) {
		// 准备marker的bitmap对象
		View localView = ToastUtil.inflate(R.layout.map_marker);
		ImageView ivTop = (ImageView) localView.findViewById(R.id.iv_bg_top);
		ImageView ivBottom = (ImageView) localView.findViewById(R.id.iv_bg_bottom);
		
		// 用marker展示的商标头像
		ImageView ivLogo = (ImageView) localView.findViewById(R.id.iv_logo);
		Bitmap bitmap = ImageUtils.loadStoreBitmap(store);
		
		boolean hasDiscount;
		ivTop.setImageBitmap(ToastUtil.getBitmap(MAP_ICON_PATH + "red_small.png"));
		if(store.ViewPromos!=null&&store.ViewPromos.size()>0)hasDiscount=true;
		else hasDiscount=false;
		ivTop.setImageBitmap(ToastUtil.getBitmap(MAP_ICON_PATH + "red_big.png"));
		if(!store.inline&&!hasDiscount){
			ivBottom.setImageBitmap(ToastUtil.getBitmap(MAP_ICON_PATH
					+ "discount_white.png"));
		}else if(store.inline&&hasDiscount){
			ivBottom.setImageBitmap(ToastUtil.getBitmap(MAP_ICON_PATH
					+ "discount_yellow.png"));
		}else if(!store.inline&&hasDiscount){
			ivBottom.setImageBitmap(ToastUtil.getBitmap(MAP_ICON_PATH
					+ "discount_both.png"));
		}else{
			ivTop.setImageBitmap(ToastUtil.getBitmap(MAP_ICON_PATH + "red_small.png"));
		}
		ivLogo.setImageBitmap(bitmap);
		
		
		
		
		return BitmapDescriptorFactory.fromView(localView);
	}

	/**
	 * Returns the brand logo from <icon dir>/<brand>.png, or null when that file is absent. In
	 * that case it initialises OssUtils and downloads mapIcon/<brand>.png on a ThreadManager task;
	 * downloadIcon saves it under the same name, so a later call returns the decoded bitmap.
	 */
	public static Bitmap loadStoreBitmap(final Store store) {
		Bitmap bitmap=null;
		String path=FileUtils.getIconDir()+"/"+store.brand+".png";
		LogUtils.verbose("图片路径", path);
		try {
			File f= new File(path);
			if(f.exists()){
				bitmap=	BitmapFactory.decodeFile(path);
			}else{
				//加载不到图片就去下载
				
				OssUtils.init(ToastUtil.getContext());
				ThreadManager.getInstance().executeTask(new Runnable() {

					@Override
					public void run() {
						OssUtils.downloadIcon("mapIcon/"+store.brand+".png", store.brand+".png");
					}
				});

			}

		} catch (Exception e) {
			path= "加载失败path："+path;
			LogUtils.logError("加载本地图片",path);
		}
		return bitmap;
	}

	/**
	 * The object key is searchIcon/ plus the brand's searchIcon name, and the bare name is the
	 * local file. Example: searchIcon "a.png" checks <icon dir>/a.png and, if that is missing,
	 * downloads searchIcon/a.png and saves it as a.png.
	 */
	public static void loadSearchIcon(ImageView iv,Brand b){	
		String path=FileUtils.getIconDir()+"/"+b.searchIcon;
		LogUtils.verbose("图片路径", path);
		try {
			File f= new File(path);
			if(f.exists()){
				loadIconImage(iv, b.searchIcon);
			}else{
				downloadIconImage(iv, "searchIcon/"+b.searchIcon, b.searchIcon);
			}

		} catch (Exception e) {
			path= "加载失败path："+path;
			LogUtils.logError("加载本地图片",path);
		}
	}

	/**
	 * 加载评论的照片
	 * @param comments
	 * @param list
	 */
	public static void loadComments(final StoreDetailComments comments,final ArrayList<String> list) {
		// A null or empty list clears any photos the view shows, on the UI thread.
		if(list==null||list.size()==0){
			clearComments(comments);
			return;
		}
		
		// images collects local file names as they become available, and its size is compared with
		// list to decide when all are ready. Cached files are added in list order, downloaded ones
		// in completion order.
		final ArrayList<String> images= new ArrayList<String>();

		for (String filePath : list) {

			// Object keys look like comments/<name>; the local copy is stored as <name> in the
			// comments directory.
			final String fileName=filePath.replace("comments/", "");
			try {
				File f=new File(FileUtils.getCommentsDir()+"/"+fileName);
				if(f.exists()){
					images.add(fileName);
					showComments(comments, list, images);
				}else{
					downloadComment(comments, list, images, filePath, fileName);			

				}
			} catch (Exception e) {
				String path= "加载失败path："+filePath;
				LogUtils.logError("加载本地图片",path);		
			}
		}


	}

	/**
	 * Shows a photo from the comments directory and downloads it on a miss. It accepts keys with
	 * any of the stripped prefixes: headImg/abc.png looks for <comments dir>/abc.png and, if that
	 * is missing, downloads headImg/abc.png.
	 */
	public static void loadImage(ImageView imageview,String filePath) {
		if(imageview==null){
			return;
		}
		if(filePath==null||filePath.length()==0){
			imageview.setImageResource(R.drawable.transparent_instead_logo);
			return;
		}
		// replace removes each prefix wherever it appears in the string, not only at the start.
		final String fileName=filePath
				.replace("comments/","")
				.replace("searchIcon/","")
				.replace("headImg/","")
				.replace("store/","");
		
		try {
			File f=new File(FileUtils.getCommentsDir()+"/"+fileName);
			if(f.exists()){
				BitmapUtils bitmapUtils = BitmapHelper.getBitmapUtils();
				bitmapUtils.display(imageview, f.getAbsolutePath());

			}else{
				downloadCommentImage(imageview, filePath, fileName);			

			}
		} catch (Exception e) {
			String path= "加载失败path："+filePath;
			LogUtils.logError("加载本地图片",path);		
		}
	}

	/**
	 * Icon-directory counterpart of loadImage that also strips icon/; unlike loadImage it does not
	 * check imageview for null.
	 */
	public static void loadIconImage(ImageView imageview,String filePath) {
		if(filePath==null||filePath.length()==0){
			imageview.setImageResource(R.drawable.transparent_instead_logo);
			return;
		}
		final String fileName=filePath
				.replace("comments/","")
				.replace("searchIcon/","")
				.replace("headImg/","")
				.replace("icon/","")
				.replace("store/","");
		
		try {
			File f=new File(FileUtils.getIconDir()+"/"+fileName);
			if(f.exists()){
				BitmapUtils bitmapUtils = BitmapHelper.getBitmapUtils();
				bitmapUtils.display(imageview, f.getAbsolutePath());

			}else{
				downloadIconImage(imageview, filePath, fileName);			

			}
		} catch (Exception e) {
			String path= "加载失败path："+filePath;
			LogUtils.logError("加载本地图片",path);		
		}
	}

	
	
	/**
	 * On success it saves the file and calls loadImage again, which now finds the file. Failures,
	 * of the download or of the save, are ignored, so the view keeps whatever it showed before.
	 */
	@SuppressLint("NewApi")
	private static void downloadCommentImage(final ImageView imageview,final String filePath,
			final String fileName) {
		OssUtils.asyncDownload(filePath, fileName, new OssTransferListener() {

			@Override
			public void onSuccess(String objectKey, byte[] data) {				
				LogUtils.verbose(tag, "filePath="+filePath+",fileName="+fileName);
				if (FileUtils.saveComment(data, fileName)) {
					loadImage(imageview, filePath);
				}

			}

			@Override
			public void onProgress(String objectKey, int curSize, int totalDataSize) {

			}

			@Override
			public void onFailure(String objectKey, OSSException ossException) {

			}
		});
	}

	
	@SuppressLint("NewApi")
	private static void downloadIconImage(final ImageView imageview,final String filePath,
			final String fileName) {
		// Same as downloadCommentImage but saves to the icon directory and re-runs loadIconImage;
		// asyncDownload delivers onSuccess on the UI thread.
		OssUtils.asyncDownload(filePath, fileName, new OssTransferListener() {

			@Override
			public void onSuccess(String objectKey, byte[] data) {				
				LogUtils.verbose(tag, "filePath="+filePath+",fileName="+fileName);
				if (FileUtils.saveIcon(data, fileName)) {
					loadIconImage(imageview, filePath);
				}

			}

			@Override
			public void onProgress(String objectKey, int curSize, int totalDataSize) {

			}

			@Override
			public void onFailure(String objectKey, OSSException ossException) {

			}
		});
	}

	/**
	 * Downloads one comment photo, saves it, adds fileName to images whatever saveComment returns,
	 * then re-checks whether all photos are present. If the download fails nothing is added, so
	 * images never reaches the size of list and the set is not shown.
	 */
	public static void downloadComment(
			final StoreDetailComments comments,
			final ArrayList<String> list,
			final ArrayList<String> images, String filePath, final String fileName) {
		LogUtils.verbose("下载的path", 
				"filePath="+filePath+",fileName="+fileName);

		OssUtils.asyncDownload(filePath, fileName, new OssTransferListener() {

			@Override
			public void onSuccess(String objectKey, byte[] data) {
				LogUtils.verbose(tag, data.length+"");
				FileUtils.saveComment(data, fileName);
				images.add(fileName);
				showComments(comments, list, images);

				return;

			}

			@Override
			public void onProgress(String objectKey, int curSize, int totalDataSize) {

			}

			@Override
			public void onFailure(String objectKey, OSSException ossException) {

			}
		});
	}

	/**
	 * Displays only when every entry of list has a local file and the view's tag still equals this
	 * list, so a view since tagged with another list is not overwritten. Example: a list of 3 with
	 * 2 cached calls this twice with no effect, and the call after the third download shows all
	 * three.
	 */
	public static void showComments(
			final StoreDetailComments comments,
			final ArrayList<String> list,final ArrayList<String> images) {
		//如果下载完成了，显示所有的评论照片
		if(images.size()==list.size()&&comments.getTag().equals(list)){
			ToastUtil.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					comments.setImage(images);
					// Tapping a photo opens PictutrView with the full file-name list and the
					// tapped index as extras.
					comments.setOnImageClickListener(new ImageClickListener() {
						@SuppressLint("NewApi")
						@Override
						public void onImageClick(View parent,ArrayList<String> fileName, int index) {
							Intent intent = new Intent(ToastUtil.getContext(),PictutrView.class);
							intent.putExtra("fileName",fileName);
							System.out.print("fileName"+fileName);
							intent.putExtra("index",index);
							System.out.print("index"+index);
							ToastUtil.startActivity(intent);
						}
					});
				}
			});


		}
	}

	public static void clearComments(final StoreDetailComments comments) {
		ToastUtil.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				comments.setImage(null);				
			}
		});
	}


}
