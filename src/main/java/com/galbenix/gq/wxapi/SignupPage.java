/*
 * Sign-up page that runs inside a host activity. The caller injects a UserInfo, an optional
 * Platform and a UserInfoUpdater before the page opens. onCreate binds the views, and
 * populateViews copies the platform profile into userInfo and sets up a local icon file on
 * external storage. If the icon is set, populateViews downloads it on a worker thread, which posts
 * message 2 to redraw. The row clicks open the photo picker, the edit dialogs and the gender
 * dialog, and all of these write into the one shared userInfo. The confirm button posts message 3,
 * which passes userInfo to the updater and closes the page on success.
 */
package com.galbenix.gq.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.mob.tools.FakeActivity;
import com.mob.tools.utils.UIHandler;
import com.galbenix.gq.R;
import com.galbenix.gq.bean.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 注册页面
 */
public class SignupPage extends FakeActivity implements Handler.Callback, View.OnClickListener {

    private ImageView iconView;
    private TextView nameText;
    private TextView genderText;
    private TextView noteText;
    private TextView ensureButton;

    /**
     * Must be set before onCreate; populateViews dereferences it without a null check.
     */
    private UserInfo userInfo;
    /**
     * Optional; when null, the values already in userInfo are shown and the gender label stays
     * blank.
     */
    private Platform platform;
    /**
     * Local icon file path; it stays null when no external storage is mounted.
     */
    private String picturePath;

    private UserInfoUpdater userInfoUpdater;

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public void setUserInfoUpdater(UserInfoUpdater userInfoUpdater) {
        this.userInfoUpdater = userInfoUpdater;
    }

    @Override
    public void onCreate() {
        activity.setContentView(R.layout.tpl_page_signup);
        activity.findViewById(R.id.ll_back).setOnClickListener(this);
        nameText = (TextView) activity.findViewById(R.id.tv_user_name);
        genderText = (TextView) activity.findViewById(R.id.tv_user_gender);
        noteText = (TextView) activity.findViewById(R.id.tv_user_note);
        ensureButton = (TextView) activity.findViewById(R.id.tv_ensure);
        iconView = (ImageView) activity.findViewById(R.id.iv_user_icon);
        iconView.setOnClickListener(this);
        ensureButton.setOnClickListener(this);
        activity.findViewById(R.id.rl_icon).setOnClickListener(this);
        activity.findViewById(R.id.rl_name).setOnClickListener(this);
        activity.findViewById(R.id.rl_gender).setOnClickListener(this);
        activity.findViewById(R.id.rl_note).setOnClickListener(this);
        populateViews();
    }

    private void populateViews() {
        String gender = "";
        if (platform != null) {
            // Any value other than "m" is treated as girl.
            if (platform.getDb().getUserGender().equals("m")) {
                userInfo.setUserGender(UserInfo.Gender.BOY);
                gender = getContext().getString(R.string.tpl_boy);
            } else {
                userInfo.setUserGender(UserInfo.Gender.GIRL);
                gender = getContext().getString(R.string.tpl_girl);
            }
            userInfo.setUserIcon(platform.getDb().getUserIcon());
            userInfo.setUserName(platform.getDb().getUserName());
            // The platform user id is stored as the note and shown below with a "USER ID : "
            // prefix.
            userInfo.setUserNote(platform.getDb().getUserId());
        }
        nameText.setText(userInfo.getUserName());
        genderText.setText(gender);
        noteText.setText("USER ID : " + userInfo.getUserNote());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The field is assigned only after the file exists.
            String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+activity.getPackageName()+"/download";
            File pathFile = new File(dirPath);
            File pictureFile = new File(pathFile, "userIcon.jpg");
            // mkdirs also creates any missing parent folders.
            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }
            try {
                if (!pictureFile.exists()) {
                    pictureFile.createNewFile();
                }
            } catch (Exception e) {
                // A failure is only printed; the path below is still recorded.
                e.printStackTrace();
            }
            this.picturePath = pictureFile.getAbsolutePath();
            Log.e("picturePath ==>>",this.picturePath);
        } else {
            Log.e("change user icon ==>>","there is not sdcard!");
        }
        if (!TextUtils.isEmpty(userInfo.getUserIcon())) {
            // Without mounted storage picturePath is null, the download cannot open its output,
            // and the worker's catch ends it without a redraw.
            downloadUserIcon();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_icon:
                pickPhoto();
                break;
            case R.id.rl_note:
                showEditDialog(ChangeUserType.USER_NOTE);
                break;
            case R.id.rl_name:
                showEditDialog(ChangeUserType.USER_NAME);
                break;
            case R.id.rl_gender:
                showGenderDialog();
                break;
            case R.id.iv_user_icon:
                AvatarPreviewDialog previewDlg = new AvatarPreviewDialog();
                // Until a download or pick replaces it, this is the remote URL; afterwards it is a
                // local path.
                previewDlg.setImagePath(userInfo.getUserIcon());
                previewDlg.show(activity, null);
                break;
            case R.id.tv_ensure:
                // Posting to the UI handler runs the sign-up in handleMessage (case 3) on the main
                // thread instead of inline.
                UIHandler.sendEmptyMessage(3, this);
                break;
            case R.id.ll_back:
                finish();
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2:  
                // Sent by the download thread after the icon file is written; the plain path is
                // parsed as a URI to reload it.
                iconView.setImageURI(Uri.parse(picturePath));
                break;
            case 3:
                // Without an updater the confirm button does nothing.
                if (userInfoUpdater != null) {
                    if (userInfoUpdater.onSignUp(userInfo)) {
                        Toast.makeText(activity, R.string.signup_success, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(activity, R.string.signup_failed, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
        return false;
    }

    public void downloadUserIcon() {
        // The URL is the remote icon in userInfo, which populateViews took from platform if any.
        final String iconUrl = userInfo.getUserIcon();
        // Network I/O runs on its own thread because Android rejects it on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    
                    URL iconURL = new URL(iconUrl);
                    URLConnection conn = iconURL.openConnection();
                    
                    InputStream is = conn.getInputStream();
                    // decodeStream returns null for data that is not an image; compress then
                    // throws, and the outer catch ends the thread.
                    Bitmap bitMap = BitmapFactory.decodeStream(is);
                    is.close();
                    FileOutputStream fos = null;
                    try {
                        // Overwrites the placeholder file created in populateViews.
                        fos = new FileOutputStream(picturePath);
                        bitMap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // The finally block still closes the stream before this return skips the
                        // icon update.
                        return;
                    } finally {
                        try {
                            if (fos != null) {
                                fos.flush();
                                fos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // userInfo switches to the local path only after a successful write; the view
                    // is updated through message 2 because views cannot be touched off the UI
                    // thread.
                    userInfo.setUserIcon(picturePath);
                    Message msg = new Message();
                    msg.what = 2;
                    UIHandler.sendMessage(msg, SignupPage.this);
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {

        // Request 0 comes from pickPhoto. The file path is read from the "_data" column of the
        // returned row.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            Cursor cursor = this.activity.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                return;
            }
            String imgPath = null;
            // getColumnIndex returns -1 when the column is absent, and moveToNext moves to the
            // first row; both must succeed for a path.
            int column = cursor.getColumnIndex("_data");
            if (cursor.moveToNext() && column >= 0) {
                imgPath = cursor.getString(column);
            }
            cursor.close();
            System.out.println("onActivityResult == " + imgPath);
            if (imgPath == null) {
                return;
            }

            File imgFile = new File(imgPath);
            if (imgFile.exists()) {
                System.out.println("onActivityResult == " + imgPath + " == exist");
                userInfo.setUserIcon(imgPath);
                // Decoded downscaled so a large photo does not need a full-size bitmap.
                Bitmap bmp = decodeSampledBitmap(imgPath);
                iconView.setImageBitmap(bmp);
            }
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Request 1 takes the file at picturePath as the new icon; request 2 only redisplays
            // it.
            userInfo.setUserIcon(picturePath);
            iconView.setImageDrawable(Drawable.createFromPath(picturePath));
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK
                && data != null) {
            iconView.setImageDrawable(Drawable.createFromPath(picturePath));
        }
    }

    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 0 is matched in onActivityResult.
        startActivityForResult(intent, 0);
    }

    private void showGenderDialog() {
        final Dialog dialog = new Dialog(getContext(), R.style.WhiteDialog);
        dialog.setContentView(R.layout.tpl_gender_select_dialog);
        final ImageView boyView = (ImageView) dialog.findViewById(R.id.dialog_iv_boy);
        final ImageView girlView = (ImageView) dialog.findViewById(R.id.dialog_iv_girl);
        // Any gender other than BOY, including unset, marks the girl row.
        if (userInfo.getUserGender() == UserInfo.Gender.BOY) {
            girlView.setVisibility(View.GONE);
            boyView.setVisibility(View.VISIBLE);
        } else {
            boyView.setVisibility(View.GONE);
            girlView.setVisibility(View.VISIBLE);
        }
        dialog.findViewById(R.id.rl_boy).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each choice updates the label and userInfo at once and closes the dialog; there
                // is no separate confirm step.
                girlView.setVisibility(View.GONE);
                boyView.setVisibility(View.VISIBLE);
                genderText.setText(R.string.tpl_boy);
                userInfo.setUserGender(UserInfo.Gender.BOY);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.rl_girl).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                girlView.setVisibility(View.VISIBLE);
                boyView.setVisibility(View.GONE);
                genderText.setText(R.string.tpl_girl);
                userInfo.setUserGender(UserInfo.Gender.GIRL);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showEditDialog(final ChangeUserType type) {
        String oldVal;
        String alertTitleStr;
        String hintStr;
        if (type == ChangeUserType.USER_NAME) {
            // Names start from the label text, while notes start from userInfo so the "USER ID : "
            // prefix is not edited.
            oldVal = nameText.getText().toString();
            alertTitleStr = getContext().getString(
                    R.string.tpl_change_user_name_title);
            hintStr = getContext().getString(
                    R.string.tpl_input_user_name_hint);
        } else {
            // The old value is the note itself, without the label's "USER ID : " prefix.
            oldVal = userInfo.getUserNote();
            alertTitleStr = getContext().getString(
                    R.string.tpl_change_user_note_title);
            hintStr = getContext().getString(
                    R.string.tpl_input_user_note_hint);
        }
        // Inflated without a parent, so the layout params are passed to setContentView explicitly.
        View view = View.inflate(activity, R.layout.tpl_change_userinfo_dialog, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        

        final Dialog dialog = new Dialog(getContext(), R.style.WhiteDialog);
        dialog.setContentView(view, params);

        TextView textView = (TextView) dialog.findViewById(R.id.dialog_tv_title);
        final EditText editText = (EditText) dialog.findViewById(R.id.dialog_ev_info);
        TextView hintText = (TextView) dialog.findViewById(R.id.dialog_tv_hint);
        textView.setText(alertTitleStr);
        editText.setText(oldVal);
        hintText.setText(hintStr);
        
        dialog.findViewById(R.id.dialog_btn_save)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Input is stored as typed; empty text is accepted.
                        String inputStr = editText.getText().toString();
                        if (type == ChangeUserType.USER_NAME) {
                            nameText.setText(inputStr);
                            userInfo.setUserName(inputStr);
                        } else {
                            // The note label gets the raw input, without the "USER ID : " prefix
                            // that populateViews adds.
                            noteText.setText(inputStr);
                            userInfo.setUserNote(inputStr);
                        }
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * The first decode reads only the size. Landscape images wider than 480 and portrait images
     * taller than 800 get an integer sample size. Example: 1920x1080 gives 1920/480 = 4, decoding
     * about 480x270; 1080x1920 gives 2.4, truncated to 2. Square images match neither branch and
     * keep 1. The decoder rounds non-power-of-two sample sizes down to a power of two, so 3 acts
     * as 2.
     */
    private Bitmap decodeSampledBitmap(String pathName) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, opts);
        opts.inJustDecodeBounds = false;
        int width = opts.outWidth;
        int height = opts.outHeight;
        int sampleSize = 1;
        if (width > height && width > 480) {
            sampleSize = (int) (opts.outWidth / 480f);
        } else if (width < height && height > 800) {
            sampleSize = (int) (opts.outHeight / 800f);
        }
        // Guards against zero or negative sizes, for example when the bounds pass could not read
        // the file and the size fields hold -1.
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        opts.inSampleSize = sampleSize;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inPurgeable = true;
        opts.inInputShareable = true;

        return BitmapFactory.decodeFile(pathName, opts);
    }

    /**
     * Selects which field showEditDialog edits and where the saved text goes.
     */
    private enum ChangeUserType {
        USER_NAME,
        USER_NOTE
    }

}
