/*
 * Shows and edits the signed-in user's profile. Labels are filled from User.getCurrentUser(), and
 * each row click opens another screen for a result, the photo popup or the sex dialog. Results
 * come back through onActivityResult by request code, and each new value is sent as a PUT to the
 * user URL. Only when the reply parses to a User does it replace the current user and update the
 * label. The avatar path runs from camera or album, to the system crop screen, to an OSS upload
 * whose object key is then PUT as headImg, so OssUtils is initialised in onCreate before any of
 * this can start.
 */
package com.galbenix.gq.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.galbenix.gq.R;
import com.galbenix.gq.bean.User;
import com.galbenix.gq.citylist.CityList;
import com.galbenix.gq.listener.OssUploadListener;
import com.galbenix.gq.manager.HttpHelper;
import com.galbenix.gq.util.GsonUtils;
import com.galbenix.gq.util.ImageUtils;
import com.galbenix.gq.util.LogUtils;
import com.galbenix.gq.util.OssUtils;
import com.galbenix.gq.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 修改用户信息的Activity
 */
public class PersonalDataActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout titleLayout;
    private RelativeLayout backLayout;
    private RelativeLayout nickRl;
    private RelativeLayout sexRl;
    private RelativeLayout pwdRl;
    private RelativeLayout accountRl;
    private RelativeLayout headRl;
    private RelativeLayout birthRl;
    private RelativeLayout toLiveRl;
    private RelativeLayout phoneRl;
    /**
     * A new dialog is built on every showSexDialog call; the reply callbacks dismiss whichever
     * dialog this field holds when they run.
     */
    private Dialog sexDialog;
    private TextView nickNameText;
    private TextView sexText;
    private TextView titleText;
    private TextView exitAccountText;
    private ImageView headImage;
    private ImageView toggleIcon;
    /**
     * Built once in initPhotoPopup and shown when the avatar row is clicked; onCreate builds it
     * before any click can arrive.
     */
    private PopupWindow photoPopup;
    private Intent pictureIntent;
    /**
     * Points at temp.jpg in external storage, where the camera is told to write; request code 2
     * rebuilds the same path to crop it, so the two paths must stay equal.
     */
    private Uri tempUri;
    private Calendar calendar;
    /**
     * Today's date, with a 1-based month: Calendar.MONTH is 0-based, so March reads 2 and is
     * stored as 3.
     */
    private int year;
    private int month;
    private int day;
    private TextView cityText;
    private TextView birthText;
    private TextView phoneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_personal_data);
        // Done here so that the avatar upload in request code 3 finds OssUtils ready.
        OssUtils.init(PersonalDataActivity.this);//初始化OSS的工具类
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // Order matters: loadUserInfo writes into the views that initViews looks up, and
        // initPhotoPopup must finish before the avatar row can be used.
        initViews();
        loadUserInfo();
        initPhotoPopup();
    }

    //init
    private void initViews() {
        toggleIcon = (ImageView) findViewById(R.id.iv_toggle);
        titleText = (TextView) findViewById(R.id.tv_actionbar_title);
        titleLayout = (RelativeLayout) findViewById(R.id.ll_title);
        exitAccountText = (TextView) findViewById(R.id.exit_account);
        backLayout = (RelativeLayout) findViewById(R.id.fl_back);
        nickNameText = (TextView) findViewById(R.id.nick_name);
        nickRl = (RelativeLayout) findViewById(R.id.nick_rl);
        sexRl = (RelativeLayout) findViewById(R.id.sex_rl);
        sexText = (TextView) findViewById(R.id.sex_name);
        pwdRl = (RelativeLayout) findViewById(R.id.pwd_rl);
        birthText = (TextView) findViewById(R.id.birth_name);
        cityText = (TextView) findViewById(R.id.toLive_name);
        accountRl = (RelativeLayout) findViewById(R.id.account_rl);
        birthRl = (RelativeLayout) findViewById(R.id.birth_rl);
        toLiveRl = (RelativeLayout) findViewById(R.id.toLive_rl);
        phoneRl = (RelativeLayout) findViewById(R.id.phone_rl);
        phoneText = (TextView) findViewById(R.id.phone_name);
        toggleIcon.setBackgroundResource(R.drawable.wb_back_btn_normal);
        headRl = (RelativeLayout) findViewById(R.id.head_rl);
        headImage = (ImageView) findViewById(R.id.head_iv);
        titleText.setText("个人资料");
        titleText.setTextColor(Color.parseColor("#ff6666"));
        titleLayout.setBackgroundResource(R.drawable.bg_title_detail);
        // Every row sends its clicks to this activity's onClick, which switches on the view id.
        headRl.setOnClickListener(this);
        exitAccountText.setOnClickListener(this);
        nickRl.setOnClickListener(this);
        sexRl.setOnClickListener(this);
        pwdRl.setOnClickListener(this);
        accountRl.setOnClickListener(this);
        toLiveRl.setOnClickListener(this);
        phoneRl.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        birthRl.setOnClickListener(this);
    }

    //读取当前用户数据 设置数据
    public void loadUserInfo() {
        // A current user must exist; each optional field falls back to prompt text when it is
        // null, while the mobile is set as is.
        User user = User.getCurrentUser();
        phoneText.setText(user.getMobile());
        if (user.getNikeName() != null) {
            nickNameText.setText(user.getNikeName());
        } else {
            nickNameText.setText("请填写昵称");

        }
        if (user.getCity() != null) {
            cityText.setText(user.getCity());
        } else {
            cityText.setText("请选择城市");

        }
        if (user.getSex() != null) {
            sexText.setText(user.getSex());
        } else {
            sexText.setText("请选择性别");

        }
        if (user.getBirthDay() != null) {
            // The server sends birthDay as a date-time with a T separator, so only the part before
            // it is shown, e.g. 1990-05-01T00:00:00 shows 1990-05-01.
            String[] split = user.getBirthDay().split("T");
            birthText.setText(split[0]);
        } else {
            birthText.setText("请选择出生日期");

        }
        if (user.getHeadImg() != null) {
            ImageUtils.loadImage(headImage, user.getHeadImg());
        } else {
            headImage.setBackgroundResource(R.drawable.user_icon);
        }

    }

    //这个是回调方法
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1 album pick, 2 camera, 3 crop result, 5 phone change, 99 city, 100 birth
        // date; they are set in onClick, the popup buttons and cropImage.
        switch (requestCode) {
            case 1:
                //相册,开始裁剪
                Log.i("PersonalErro", "相册，开始裁剪");
                // The album returns the chosen image's Uri in data, and that Uri is passed
                // straight to the crop screen.
                if (data != null) {
                    Uri uri = data.getData();
                    cropImage(uri);
                }
                break;
            case 2:
                //相机, 开始裁剪
                Log.i("PersonalErro", "相机, 开始裁剪");
                // The camera writes to the file given as EXTRA_OUTPUT, so data may be empty; only
                // the result code shows success, and the known path is used instead.
                if (resultCode != RESULT_OK) break;
                File temp = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
                Uri uri = Uri.fromFile(temp);
                cropImage(uri);
                break;
            case 3:
                //相册裁剪成功
                Log.i("PersonalErro", "相册裁剪成功");
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    // Because cropImage sets return-data, the crop screen sends back the cropped
                    // bitmap itself under the data extra.
                    if (bundle != null && bundle.getParcelable("data") != null) {
                        final Bitmap bitmap = bundle.getParcelable("data");
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Encoded as JPEG at quality 100 into memory, and the byte array is
                        // uploaded directly with no file written.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] image = baos.toByteArray();
                        long uploadTime = System.currentTimeMillis();
                        // The key is headImg/ + user id + _ + upload millis + .jpg; user 42 at
                        // millis 1234 gives headImg/42_1234.jpg, so each upload gets a fresh key.
                        OssUtils.uploadFile(image, "headImg/" + User.getCurrentUser().getId() + "_" + uploadTime + ".jpg", new OssUploadListener() {
                            @Override
                            public void onSuccess(String objectKey) {
                                LogUtils.verbose("PersonalErro", "objectKey:" + objectKey + "getURLS()=" + getUserUrl());
                                List<BasicNameValuePair> headInfo = new ArrayList<BasicNameValuePair>();
                                // Only the OSS object key is sent to the server as headImg.
                                headInfo.add(new BasicNameValuePair("headImg", objectKey));

                                HttpHelper.getHttpHelper().sendPut(getUserUrl(), headInfo, new HttpHelper.OnSuccess() {
                                    @Override
                                    public void parseJson(String json) {
                                        LogUtils.verbose("PersonalErro", "json:" + json);
                                        User user = GsonUtils.getGson().fromJson(json, User.class);
                                        if (user != null) {
                                            User.setCurrentUser(user);
                                            // The view shows the local cropped bitmap rather than
                                            // reloading from the reply, and only after the reply
                                            // parses to a User.
                                            headImage.setImageBitmap(bitmap);
                                            LogUtils.verbose("headImg", "headImg=======" + user.getHeadImg());
                                            ToastUtil.show("头像修改成功");
                                        }
                                    }

                                }, new HttpHelper.OnFailure() {
                                    @Override
                                    public void error(Exception e) {
                                        ToastUtil.show("无法访问网络，修改失败");
                                    }
                                });
                            }

                            @Override
                            public void onProgress(String objectKey, int byteCount, int totalSize) {

                            }

                            @Override
                            public void onFailure(String objectKey, OSSException ossException) {
                                ToastUtil.showToast("头像修改失败");
                                LogUtils.verbose("PersonalErro", "ossException:" + ossException);
                            }
                        });

                    }
                }
                break;
            case 5:
                //修改手机号
                phoneText.setText(User.getCurrentUser().getMobile());
                break;
            case 99:
                //获取城市
                if (data != null) {
                    // CityList returns the chosen name in the cityName extra; final so the reply
                    // callback can use it.
                    final String cityName = data.getStringExtra("cityName");
                    List<BasicNameValuePair> cityInfo = new ArrayList<>();
                    cityInfo.add(new BasicNameValuePair("city", cityName));
                    HttpHelper.getHttpHelper().sendPut(getUserUrl(), cityInfo, new HttpHelper.OnSuccess() {

                        @Override
                        public void parseJson(String json) {
                            LogUtils.verbose("PersonalErro", "json:" + json);
                            User user = GsonUtils.getGson().fromJson(json, User.class);
                            if (user != null) {
                                User.setCurrentUser(user);
                                // The label uses the locally chosen name, not the city in the
                                // reply.
                                cityText.setText(cityName);
                            }
                        }

                    }, new HttpHelper.OnFailure() {
                        @Override
                        public void error(Exception e) {
                            ToastUtil.show("无法访问网络，修改失败");
                        }
                    });
                }
                break;
            case 100:
                //获取出生日期
                Log.i("PersonalErro", "日期");
                if (data != null) {
                    String year = data.getStringExtra("mYear");
                    String month = data.getStringExtra("mMonth");
                    String day = data.getStringExtra("mDay");
                    // Year and month must be present; the parts are joined with dashes as the
                    // picker sent them, so 2010, 11, 11 gives 2010-11-11.
                    if (!TextUtils.isEmpty(year) && !TextUtils.isEmpty(month)) {
                        final String birthDate = year + "-" + month + "-" + day;//2010-11-11
                        List<BasicNameValuePair> dateInfo = new ArrayList<>();
                        dateInfo.add(new BasicNameValuePair("birthDay", birthDate));
                        HttpHelper.getHttpHelper().sendPut(getUserUrl(), dateInfo, new HttpHelper.OnSuccess() {

                            @Override
                            public void parseJson(String json) {
                                User user = GsonUtils.getGson().fromJson(json, User.class);
                                if (user != null) {
                                    User.setCurrentUser(user);
                                    LogUtils.verbose("datetimeInfo", "datetimeInfo=======" + birthDate);
                                    // The label is taken from the reply's birthDay and cut at T,
                                    // matching loadUserInfo.
                                    birthText.setText(user.getBirthDay().split("T")[0]);
                                    ToastUtil.show("修改成功");
                                } else {
                                    ToastUtil.show("修改失败");
                                }
                            }

                        }, new HttpHelper.OnFailure() {
                            @Override
                            public void error(Exception e) {
                                ToastUtil.show("无法访问网络，修改失败");
                            }
                        });
                    }
                }
                break;
        }
        // A second switch on the result code, independent of the request code: the nickname screen
        // finishes with result 4 and the new name in Nkname, which is only shown here, not sent.
        switch (resultCode) {
            case 4:
                if (data != null) {
                    String nkname = data.getStringExtra("Nkname");
                    nickNameText.setText(nkname);
                }
                break;
        }
    }

    private String getUserUrl() {
        // Per-user resource path; for user id 42 this is BASE_URL followed by user/42.
        return HttpHelper.BASE_URL + "user/" + User.getCurrentUser().getId();
    }

    private void initPhotoPopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View photoView = inflater.inflate(R.layout.item_alumb_photo, null);
        Button cameraButton = (Button) photoView.findViewById(R.id.take_photo);
        Button albumButton = (Button) photoView.findViewById(R.id.take_almub);
        Button cancelButton = (Button) photoView.findViewById(R.id.take_cancel);
        // Full width, content height, and focusable (last argument true), so the popup takes input
        // while it is shown.
        photoPopup = new PopupWindow(photoView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        photoPopup.setBackgroundDrawable(new ColorDrawable());
        photoPopup.setOutsideTouchable(false);  //能否在外面中 false
        /**照相按钮设置*/
        cameraButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("PersonalErro", "相机");
                // 先判断SD卡是否存在
                isSdCardMounted();
                // 下面这句指定调用相机拍照后的照片存储的路径
                File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                tempUri = Uri.fromFile(file);
                pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                // Request code 2 is handled in onActivityResult, which reads the photo back from
                // temp.jpg.
                startActivityForResult(pictureIntent, 2);
                photoPopup.dismiss();
            }
        });
        /**相册按钮设置*/
        albumButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("PersonalErro", "相册");
                isSdCardMounted();
                // Asks for any image content; the pick comes back under request code 1.
                pictureIntent = new Intent("android.intent.action.GET_CONTENT");
                pictureIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(pictureIntent, 1);
                photoPopup.dismiss();
            }
        });
        /**取消按钮设置*/
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                photoPopup.dismiss();
            }
        });
    }

    //调用系统的裁剪界面
    private void cropImage(Uri uri) {
        // Uses the system crop action with a 1:1 aspect, so the result is square; return-data
        // makes the bitmap come back in the result Intent, which case 3 reads.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(uri, "image/*");
        cropIntent.putExtra("crop", true);
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("return-data", true);
        startActivityForResult(cropIntent, 3);
    }

    //判断SD卡是否加载
    private boolean isSdCardMounted() {
        // True only when the state is exactly MEDIA_MOUNTED; other states such as read-only mounts
        // give false.
        boolean mount = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        Log.i("PersonalErro", "trueOrfalse?>>>" + mount);
        return mount;
    }

    //点击事件
    public void onClick(View parentView) {
        switch (parentView.getId()) {
            //设置头像
            case R.id.head_rl:
                // The clicked row is only used to reach its window; the popup itself is centred on
                // screen.
                photoPopup.showAtLocation(parentView, Gravity.CENTER, 0, 0);
                break;
            case R.id.nick_rl:
                Intent intent = new Intent(this, NickNameActivity.class);
                // The nickname screen's reply is matched by its result code 4, not by this request
                // code.
                startActivityForResult(intent, 4);
                break;
            case R.id.pwd_rl:
                Intent pwdIntent = new Intent(this, ModifyPasswordActivity.class);
                startActivity(pwdIntent);
                break;
            case R.id.account_rl:
                Intent bindingIntent = new Intent(this, ThridPartyBindingActivity.class);
                startActivity(bindingIntent);
                break;
            case R.id.sex_rl:
                showSexDialog(parentView);
                break;
            case R.id.birth_rl:
                Intent dateIntent = new Intent(this, DatePickerViewActivity.class);
                // The current time in millis is passed to the picker as minDate.
                dateIntent.putExtra("minDate", System.currentTimeMillis());
                startActivityForResult(dateIntent, 100);
                break;
            case R.id.phone_rl:
                startActivityForResult(new Intent(this, ModifyCellphoneActivity.class), 5);
                break;
            case R.id.toLive_rl:
                Intent cityIntent = new Intent(this, CityList.class);
                startActivityForResult(cityIntent, 99);
                break;
            //退出登录
            case R.id.exit_account:
                // Finishes with result code 101 so the calling screen can handle sign-out; nothing
                // else is cleared here.
                setResult(101);
                finish();
                break;
            //退出当前Activyty
            case R.id.fl_back:
                finish();
                break;
        }
    }

    /**
     * 显示选择性别的对话框
     */
    protected void showSexDialog(View v) {
        // Each call builds a fresh dialog with its own listeners.
        sexDialog = new Dialog(this, R.style.personal_dialog);
        View inflate = LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
        RelativeLayout rl_male = (RelativeLayout) inflate.findViewById(R.id.rl_male);
        RelativeLayout rl_female = (RelativeLayout) inflate.findViewById(R.id.rl_female);
        //将自定义的dialog的layout填充为dialog界面
        sexDialog.setContentView(inflate);
        rl_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PUTs sex as 男; on a parsed reply the label is set to the same literal, and the
                // dialog closes on every outcome, including network failure.
                List<BasicNameValuePair> sexInfo = new ArrayList<>();
                String male = "男";
                sexInfo.add(new BasicNameValuePair("sex", male));
                HttpHelper.getHttpHelper().sendPut(getUserUrl(), sexInfo, new HttpHelper.OnSuccess() {

                    @Override
                    public void parseJson(String json) {
                        LogUtils.verbose("jsonInfo", "usert" + User.getCurrentUser().toString());
                        User user = GsonUtils.getGson().fromJson(json, User.class);
                        if (user != null) {
                            User.setCurrentUser(user);
                            LogUtils.verbose("sexInfo", "sexInfo=======" + user.getSex());
                            sexText.setText("男");
                            ToastUtil.show("修改成功");
                            sexDialog.dismiss();
                        } else {
                            ToastUtil.show("修改失败");
                            sexDialog.dismiss();
                        }
                    }
                }, new HttpHelper.OnFailure() {
                    @Override
                    public void error(Exception e) {
                        ToastUtil.show("无法访问网络，修改失败");
                        sexDialog.dismiss();
                    }
                });
            }
        });
        // Same flow as the male row, sending and showing 女.
        rl_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<BasicNameValuePair> sexInfo = new ArrayList<>();
                String female = "女";
                sexInfo.add(new BasicNameValuePair("sex", female));
                HttpHelper.getHttpHelper().sendPut(getUserUrl(), sexInfo, new HttpHelper.OnSuccess() {

                    @Override
                    public void parseJson(String json) {
                        LogUtils.verbose("jsonInfo", "usert" + User.getCurrentUser().toString());
                        User user = GsonUtils.getGson().fromJson(json, User.class);
                        if (user != null) {
                            User.setCurrentUser(user);
                            LogUtils.verbose("sexInfo", "sexInfo=======" + user.getSex());
                            sexText.setText("女");
                            ToastUtil.show("修改成功");
                            sexDialog.dismiss();
                        } else {
                            ToastUtil.show("修改失败");
                            sexDialog.dismiss();
                        }
                    }
                }, new HttpHelper.OnFailure() {
                    @Override
                    public void error(Exception e) {
                        ToastUtil.show("无法访问网络，修改失败");
                        sexDialog.dismiss();
                    }
                });

            }
        });
        sexDialog.show();
    }
}
