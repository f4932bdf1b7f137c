/*
 * Collects a star score, a text and up to three photos for one store and posts them as a comment.
 * Photos arrive through a chain of result screens: a picker, then the camera or the gallery, then
 * the system crop screen writing to a cache file, which is decoded into the bitmap list that the
 * grid adapter shows. On send, each bitmap is uploaded on a worker thread, and the URLs are
 * collected in imageUrls. The upload whose URL brings the count up to the number of bitmaps calls
 * submitComments, which posts JSON and closes the screen on success. The star listener and the
 * text watcher keep score and textLength so that the send icon lights only when both are set.
 */
package com.galbenix.gq.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.galbenix.gq.R;
import com.galbenix.gq.adapter.PhotoGridAdapter;
import com.galbenix.gq.listener.OssUploadListener;
import com.galbenix.gq.bean.TempComments;
import com.galbenix.gq.bean.User;
import com.galbenix.gq.util.FileUtils;
import com.galbenix.gq.util.GsonUtils;
import com.galbenix.gq.util.LogUtils;
import com.galbenix.gq.util.MaskUtils;
import com.galbenix.gq.util.OssUtils;
import com.galbenix.gq.util.ToastUtil;
import com.galbenix.gq.manager.HttpHelper;
import com.galbenix.gq.manager.ThreadManager;
import com.galbenix.gq.ui.MyGridView;
import com.galbenix.gq.ui.ScoreStarsHorizontal;
import com.galbenix.gq.ui.SelectPicPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 店铺详情内评论页面
 */
public class StoreDetailCommentsActivity extends BaseActivity implements View.OnClickListener {

    private EditText contentEdit;
    private TextView countText;
    private ImageView sendButton;
    private ScoreStarsHorizontal scoreStars;
    private RelativeLayout pointLayout;
    private int storeId;
    /**
     * Last value reported by the star listener, used only to pick the send icon; checkInput reads
     * the stars directly.
     */
    private int score;
    /**
     * Current text length from the watcher; paired with score for the send icon.
     */
    private int textLength;
    private PhotoGridAdapter imageAdapter;
    /**
     * The same list instance is handed to PhotoGridAdapter, so every add or remove here must be
     * followed by notifyDataSetChanged.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Filled by upload callbacks on worker threads and passed by reference into TempComments, so
     * it must hold every URL before submitComments runs.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Camera output path, kept between launching the camera (request 102) and handling its result,
     * when it is fed to the crop screen.
     */
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail_comments);
        Intent intent = getIntent();
        // A missing extra gives -1, which is then sent as the store id.
        storeId = intent.getIntExtra("storeID",-1);
        scoreStars = (ScoreStarsHorizontal) findViewById(R.id.stars);
        scoreStars.setCanClick(true);
        scoreStars.setOnScoreStarsChangeListener(new ScoreStarsHorizontal.OnScoreStarsChangeListener() {
            @Override
            public void onScoreChanged(int score) {
                StoreDetailCommentsActivity.this.score = score;
                // The same both-must-be-set rule is in the text watcher, so whichever input
                // changes last decides the icon.
                if(score > 0 && textLength > 0){
                    sendButton.setBackgroundResource(R.drawable.icon_send);
                }else {
                    sendButton.setBackgroundResource(R.drawable.icon_send_2);
                }
            }
        });
        contentEdit = (EditText) findViewById(R.id.et_content);
        // Must run before initViews, which attaches the text watcher to contentEdit.
        initViews();
        initGridView();
    }

    private void initGridView() {
        MyGridView gridView = (MyGridView) findViewById(R.id.gridview);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Once three images are held, every tap shows the limit toast, even a tap on an
                // existing image.
                if(bitmaps.size() >= 3){
                    ToastUtil.showToast("一次最多上传三张图片");
                }else {
                    // Only positions past the last image open the picker; a tap on an existing
                    // image does nothing.
                    if(position >= bitmaps.size()){
                        Intent intent = new Intent(StoreDetailCommentsActivity.this, SelectPicPopupWindow.class);
                        startActivityForResult(intent, 9999);
                    }
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only existing images can be deleted; returning true consumes the long press so
                // no item click follows.
                if(position < bitmaps.size()){
                    new AlertDialog.Builder(StoreDetailCommentsActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle("删除图片").setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // position is captured when the long press happens, and the
                                    // dialog removes that index when OK is pressed.
                                    bitmaps.remove(position);
                                    imageAdapter.notifyDataSetChanged();
                                }
                            }).setNegativeButton(android.R.string.cancel, null).create().show();

                }
                return true;
            }
        });

        // The adapter shares bitmaps, so later adds and removes need only a notify.
        imageAdapter = new PhotoGridAdapter(this, bitmaps);
        gridView.setAdapter(imageAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Flow: picker result (9999) picks camera (102) or gallery (101); both go to crop (104),
        // whose output file becomes a bitmap. Request 103 takes a bitmap from the "data" extra
        // instead.
        if (requestCode == 9999) {
            if (resultCode == 1000) {//相机
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The cache folder is created first so the camera has a place to write its file.
                imagePath = FileUtils.getCacheDir() + "/";
                File destDir = new File(imagePath);
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                // A random UUID name keeps each capture from overwriting an earlier one, e.g.
                // "<cache>/<uuid>.jpg".
                imagePath = imagePath + UUID.randomUUID().toString() + ".jpg";
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
                startActivityForResult(captureIntent, 102);// 采用ForResult打开
            } else if (resultCode == 1001) {//相册
                Intent i = new Intent();
                i.setType("image/*");
                i.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(i, 101);
            }
        } else if (requestCode == 101) {
            if (data != null) {
                // The gallery returns the chosen image's Uri in data; a cancelled pick gives null
                // data and nothing happens.
                startCrop(data.getData());
            }
        } else if (requestCode == 102 && resultCode == RESULT_OK) {
            // The camera wrote to imagePath, so that file is what gets cropped; a cancelled
            // capture fails the RESULT_OK test and is ignored.
            startCrop(Uri.fromFile(new File(imagePath)));
        } else if (requestCode == 103) {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap bitmap = extras.getParcelable("data");
                    bitmaps.add(bitmap);
                    imageAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 104) {
            // The crop is asked to write to cropUri, so cropUri is used whenever the result
            // carries no Uri. The result code is not checked, and a file that cannot be read
            // yields a null bitmap, which is skipped.
            if (data != null || cropUri != null) {
                Uri originalUri = data != null ? data.getData() : null;        //获得图片的uri
                if(originalUri == null && cropUri != null){
                    originalUri = cropUri;
                }
                Bitmap bitmap = decodeBitmap(originalUri);
                if(bitmap != null){
                    bitmaps.add(bitmap);
                    imageAdapter.notifyDataSetChanged();
                }
            }
        }
    }
    /**
     * Returns null after logging whenever the content resolver cannot load the Uri, so callers
     * must check for null.
     */
    private Bitmap decodeBitmap(Uri originalUri) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), originalUri);
        } catch (Exception e) {
            Log.e("[Android]", "Message:"+e.getMessage());
            Log.e("[Android]", "目录为：" +originalUri);
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Set by startCrop and read when the crop result (104) arrives.
     */
    Uri cropUri = null;
    /**
     * Asks the system crop screen for a 1080 by 1080 JPEG written to a new cache file rather than
     * returned in the Intent. Requires a current user, whose id starts the file name.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");// 设置裁剪
        intent.putExtra("outputX", 1080);
        intent.putExtra("outputY", 1080);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("return-data", false);
        StringBuilder fileName = new StringBuilder();
        fileName.append(User.getCurrentUser().getId());
        fileName.append("_");
        fileName.append(System.currentTimeMillis());
        fileName.append(".jpg");
        // Name is "<user id>_<millis>.jpg" in the cache folder, so each crop gets its own file.
        File file = new File(FileUtils.getCacheDir() + "/" + fileName.toString());

        cropUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);// return-data为f时使用
        Log.w("TAG","selectedImagePath:"+file.getAbsolutePath());
        startActivityForResult(intent, 104);
    }


    private void initViews() {
        ImageView backIcon = (ImageView) findViewById(R.id.iv_toggle);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.fl_back);
        pointLayout = (RelativeLayout) findViewById(R.id.fl_point);
        TextView titleText = (TextView) findViewById(R.id.tv_actionbar_title);
        TextView rightText = (TextView) findViewById(R.id.tv_actionbar_right);
        sendButton = (ImageView) findViewById(R.id.point);
        countText = (TextView) findViewById(R.id.current_count);
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.ll_title);

        backIcon.setBackgroundResource(R.drawable.back_arrow_black);
        titleText.setText("逛趣");
        titleText.setTextColor(Color.parseColor("#ff6633"));
        titleLayout.setBackgroundResource(R.drawable.bg_title_detail);
        sendButton.setImageResource(R.drawable.icon_send_2);
        // Layout params are in pixels, so the icon is fixed at 45 by 45 px whatever the screen
        // density.
        ViewGroup.LayoutParams layoutParams = sendButton.getLayoutParams();
        layoutParams.height = 45;
        layoutParams.width = 45;
        sendButton.setLayoutParams(layoutParams);
        sendButton.setVisibility(View.VISIBLE);
        // The surrounding layout, not the icon, receives the send click.
        pointLayout.setOnClickListener(this);

        backLayout.setOnClickListener(this);
        contentEdit.addTextChangedListener(textWatcher);
        rightText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_point:
                // The mask shown here is dismissed only by submitComments' callbacks or by an
                // upload failure.
                if(checkInput()){
                    MaskUtils.show(this);
                    //如果图片数量大于0，先上传图片，否则直接提交评论
                    if(bitmaps.size() > 0){
                        // Cleared so that URLs from an earlier, failed attempt do not count toward
                        // this attempt's total.
                        imageUrls.clear();
                        OssUtils.init(ToastUtil.getContext());
                        for (int i = 0; i < bitmaps.size(); i++) {
                            // Uploads run in parallel; the index is passed so object keys stay
                            // distinct even when they share a millisecond.
                            uploadImage(bitmaps.get(i),i);
                        }
                    }else {
                        submitComments();
                    }
                }
                break;
            case R.id.fl_back:
                finish();
                break;
        }
    }

    /**
     * Builds a TempComments from the store id, the uploaded URLs, the star score and the text,
     * turns it into JSON with Gson and posts it. Success is judged only by the reply containing
     * "createdAt".
     */
    private void submitComments() {
        String url = HttpHelper.UPLOAD_IMAGE;
        LogUtils.verbose("StoreDetailCommentsActivity",url);
        TempComments tempComments = new TempComments();
        tempComments.store = this.storeId;
        // Assigns the list itself; with no images it is the empty list cleared on an earlier
        // attempt, or one never filled.
        tempComments.images = imageUrls;
        tempComments.score = scoreStars.getScore();
        tempComments.content = contentEdit.getText().toString();
        String json = GsonUtils.getGson().toJson(tempComments);
        LogUtils.verbose("StoreDetailCommentsActivity","上传的json"+json);
        HttpHelper.getHttpHelper().postJSON(url,json, new HttpHelper.OnSuccess() {
            @Override
            public void parseJson(String httpResponse) {
                MaskUtils.dismiss();
                // Any reply without this substring counts as a failure, and the screen stays open
                // for a retry.
                if(httpResponse.contains("createdAt")){
                    LogUtils.verbose("StoreDetailCommentsActivity","上传成功的json" + httpResponse);
                    ToastUtil.showToast("评论已提交，请等待客服审核");
                    StoreDetailCommentsActivity.this.finish();
                }else {
                    ToastUtil.showToast("评论提交失败");
                }
            }
        }, new HttpHelper.OnFailure() {
            @Override
            public void error(Exception e) {
                MaskUtils.dismiss();
                ToastUtil.showToast("网络异常");
                LogUtils.verbose("StoreDetailCommentsActivity","上传失败"+e.getMessage());
            }
        });
    }

    /**
     * Checks the score first, then the text, and reports only the first problem. Text is not
     * trimmed, so a text of only spaces passes.
     */
    private boolean checkInput() {
        boolean valid = false;
        if(scoreStars.getScore() == 0 ){
            ToastUtil.showToast("请给店铺评分");
        }else if(TextUtils.isEmpty(contentEdit.getText().toString())){
            ToastUtil.showToast("请填写评论内容");
        }else {
            valid = true;
        }
        return valid;
    }

    /**
     * Runs on a ThreadManager worker: turns the bitmap into bytes and uploads them under a key
     * like "comments/<storeId>_phoneNum_<millis>_<index>.png".
     */
    private void uploadImage(final Bitmap bitmap, final int index){
        ThreadManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                byte[] bitmapToBytes = FileUtils.bitmapToBytes(bitmap);
                StringBuilder objectKey = new StringBuilder();
                objectKey.append("comments");
                objectKey.append("/");
                objectKey.append(storeId);
                objectKey.append("_");
                objectKey.append("phoneNum");
                objectKey.append("_");
                objectKey.append(System.currentTimeMillis());
                objectKey.append("_");
                objectKey.append(index);
                objectKey.append(".png");
                OssUtils.uploadFile(bitmapToBytes, objectKey.toString(), new OssUploadListener() {
                    @Override
                    public void onSuccess(String url) {
                        // Adding and comparing under one lock makes only the upload that brings
                        // the count up to the bitmap count submit; with three images, the third
                        // success, in any order, calls submitComments. URL order follows
                        // completion, not index.
                        synchronized (imageUrls) {// uploads finish on several threads
                            imageUrls.add(url);
                            if(imageUrls.size() == bitmaps.size()){
                                submitComments();
                            }
                        }
                        LogUtils.verbose("StoreDetailCommentsActivity","objectKey:" + url);
                    }

                    @Override
                    public void onProgress(String url, int current, int total) {

                    }

                    @Override
                    public void onFailure(String url, OSSException ossException) {
                        // The mask is a UI element, so it is dismissed on the UI thread. The
                        // missing URL keeps this attempt from ever submitting; pressing send again
                        // clears the list and uploads everything again.
                        ToastUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MaskUtils.dismiss();
                            }
                        });
                        ToastUtil.showToast("评论提交失败");
                    }
                });
            }
        });

    }

    /**
     * Tracks the text length for the send icon and shows the character count.
     */
    private TextWatcher textWatcher = new TextWatcher() {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.v("jhgh", s.toString());
            textLength = s.length();
            if(textLength > 0 && score > 0){
                sendButton.setBackgroundResource(R.drawable.icon_send);
            }else {
                sendButton.setBackgroundResource(R.drawable.icon_send_2);
            }

            // Shows the raw character count, spaces included.
            countText.setText(""+s.length());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
