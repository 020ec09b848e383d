/*
 * Shows the signed-in user's profile from UserManager and lets the user change gender through
 * SexDialog or replace the avatar. Tapping the avatar requests camera and storage permission, then
 * shows UserInfoHeadDialog, whose menu choices arrive in openCamera or openLocal. The camera and
 * gallery results come back to onActivityResult, which sends each image through a system crop
 * activity. The cropped bitmap is shrunk, written to a temp file and uploaded by the presenter,
 * and onAvatarUrl then displays the new image. mImageFile carries the camera output path from
 * openCamera to the crop step, and is then reused for the uploaded file.
 */
package com.norsavik.android.sfreader.ui.profile;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norsavik.android.core.UserAction;
import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.database.ZQUserActionDatabase;
import com.norsavik.android.core.model.bean.UserInfoBean;
import com.norsavik.android.core.model.http.HttpUtils;
import com.norsavik.android.core.utils.BitmapUtils;
import com.norsavik.android.core.utils.FileUtils;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.permission.PermissionActivity;
import com.norsavik.android.sfreader.ui.widgets.dialog.SexDialog;
import com.norsavik.android.sfreader.ui.widgets.dialog.UserInfoHeadDialog;
import com.norsavik.android.sfreader.ui.widgets.image.CircleImageView;
import com.norsavik.android.sfreader.utils.SDcardUtil;
import com.norsavik.android.sfreader.utils.ZQUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.UUID;

public class UserInfoDetailActivity extends PermissionActivity<UserInfoDetailContract.Presenter>
        implements View.OnClickListener, UserInfoDetailContract.View, UserInfoHeadDialog.OnUserinfoMenuClickListener {
    private TextView userSex;
    private RelativeLayout userSexLayout;
    private TextView userName;
    private TextView userPhone;
    private TextView userCompany;
    private CircleImageView userIcon;
    SexDialog sexDialog;
    View llHeadImg;
    /**
     * Holds the camera's output file between openCamera and goCaptureCropImage, and is later
     * pointed at the cropped avatar file that gets uploaded.
     */
    private File mImageFile;
    UserInfoHeadDialog userInfoHeadDialog;

    /**
     * These three request codes are how onActivityResult tells capture, gallery and crop results
     * apart, so they must stay distinct.
     */
    public int ZQ_REQUESTCODE_FOR_GETLOCALIMAGE = 1;
    public int ZQ_REQUESTCODE_FOR_CAPTUREIMAGE = 2;
    public int ZQ_REQUESTCODE_FOR_CROPIMAGE = 3;

    public static void start(Context context)
    {
        Intent intent = new Intent();
        intent.setClass(context, UserInfoDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_detail);
        // Logs an entry action stamped with the current time; onDestroy logs the matching exit
        // action.
        ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Profile_MyAvatar_In, UserAction.TimeStamp + System.currentTimeMillis());
        initActivityData();

    }

    protected void initActivityData(){
        initToolBar(getString(R.string.user_info));
        initView();

    }

    private void initView(){
        userSex = findViewById(R.id.user_sex);
        userSexLayout = findViewById(R.id.userinfo_sex_layout);
        userSexLayout.setOnClickListener(this);
        userName = findViewById(R.id.user_name);
        userPhone = findViewById(R.id.user_phone);
        userCompany = findViewById(R.id.user_company);
        userIcon = findViewById(R.id.head_img);
        userIcon.setOnClickListener(this);
        llHeadImg = findViewById(R.id.llHeadImg);
        llHeadImg.setOnClickListener(this);

        // The activity is passed as the menu listener, so the dialog's choices come back to
        // openCamera and openLocal.
        userInfoHeadDialog = new UserInfoHeadDialog(this, this);

        UserInfoBean user = UserManager.getInstance().getUser();

        // Sex code 1 shows the male label, 2 shows the female label, and any other value shows the
        // undisclosed label.
        if (user.getSex() == 1) {
            userSex.setText("男");
        }else if (user.getSex() == 2) {
            userSex.setText("女");
        }else {
            userSex.setText("保密");
        }

        userName.setText(user.getUserName());
        userPhone.setText(user.getPhoneNumber());
        userCompany.setText(user.getCompany());
        String userHead = user.getUserHead();
        // The avatar is loaded only for a non-empty URL; otherwise the view keeps its layout
        // default.
        if (userHead != null && !userHead.isEmpty()) {
            ZQUtils.displayImageAsync(this, userHead, userIcon);
        }

        // The dialog receives the gender TextView it works with.
        sexDialog = new SexDialog(this, userSex);
    }

    @Override
    public void setPresenter() {
        presenter = new UserInfoDatailPresenter();
    }

    @Override
    protected void onDestroy() {
        ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Profile_MyAvatar_Out, UserAction.TimeStamp + System.currentTimeMillis());
        super.onDestroy();
    }


    /**
     * Both permissions are requested together because the avatar menu can lead to the camera or to
     * image files.
     */
    private static final String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public void requestPermission() {

        // observeOn posts the permission request to the main thread's queue, so it runs after the
        // current click handler has returned.
        Observable.just(1L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> createPermissionBuilderAndRequest(1003,
                        R.string.permission_rationale,
                        R.string.permission_rationale,
                        (builder, permissions) -> userInfoHeadDialog.show(),
                        (builder, permissions) -> {
                            Toast.makeText(UserInfoDetailActivity.this, R.string.permission_forever_and_ignore_rationale, Toast.LENGTH_SHORT).show();
                            finish();
                        },
                        (dialog, which) -> finish(),
                        PERMISSIONS));
    }




    @Override
    public void onClick(View v) {
        // The avatar image and the row around it both start the same permission flow.
        if(v == userSexLayout){
            sexDialog.show();
        } else if (v == userIcon || v == llHeadImg) {
            requestPermission();
        }
    }

    /**
     * --------------------------头像设置---------------------------
     */
    @Override//使用系统照相机拍照
    public void openCamera() {
        // Returns before any file is created or intent launched when no usable space is reported.
        if (FileUtils.getUsableSpace() <= 0) {
            showToast(R.string.sdcard_lack_space);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A random UUID gives each capture a new file name in the cache directory, so an earlier
        // photo is never overwritten.
        String uuidString = UUID.randomUUID().toString();
        String filePath = uuidString + ".jpg";
        mImageFile = new File(FileUtils.getCacheDir() + filePath);//设置拍摄照片的文件名称 + 指定本地存储卡上的存储位置
        // EXTRA_OUTPUT makes the camera write the full photo to mImageFile, which is why the crop
        // step reads that file and not the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mImageFile));
        try {
            // If no activity can take the capture intent, a toast saying the phone has no camera
            // is shown instead.
            startActivityForResult(Intent.createChooser(intent, null), ZQ_REQUESTCODE_FOR_CAPTUREIMAGE);
        } catch (ActivityNotFoundException ex) {
            showToast("您的手机没有摄像头");
        }
    }

    @Override//打开本地图库
    public void openLocal() {
        if (FileUtils.getUsableSpace() <= 0) {
            showToast(R.string.sdcard_lack_space);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, null), ZQ_REQUESTCODE_FOR_GETLOCALIMAGE);
    }


    /**
     * 本地图片裁剪 从图库选
     */
    private void goLocalCropImage(Intent uri) {
        // A pick that returns no intent ends here with no crop started.
        if (uri == null) {
            return;
        }
        String imageUri = uri.getData().getPath();
        if (!imageUri.endsWith(".jpg") && !imageUri.endsWith(".jpeg") && !imageUri.endsWith(".png") && !imageUri.endsWith(".bmp") && !imageUri.endsWith(".gif") && !imageUri.startsWith("/external/images")) {
            //如果图片路径不是支持的图片格式,提示用户
            showToast("请选择JPG PNG BMP GIF格式的图片文件");
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");//"com.android.camera.action.CROP"是隐式跳转
        // Requests a 1:1 crop with a 120x120 output, and return-data asks for the bitmap in the
        // result extras under "data", where onActivityResult reads it.
        intent.setDataAndType(uri.getData(), "image/jpeg");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");//只有设置宽高比以及大小等约束，裁剪的时候才会出现裁剪选择框
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 120);
        intent.putExtra("outputY", 120);//设置裁剪图片保存的宽高
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, ZQ_REQUESTCODE_FOR_CROPIMAGE);
    }


    /***
     * 拍照获取图片后裁剪图片
     */
    private void goCaptureCropImage(Intent uri) {
        // Crops the photo the camera wrote to mImageFile, not anything in the passed intent;
        // putExtras merges the bundle's crop and aspect values into the intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        Bundle bundle = new Bundle();
        bundle.putString("crop", "true");
        bundle.putInt("aspectX", 1);
        bundle.putInt("aspectY", 1);
        intent.putExtra("outputX", 120);
        intent.putExtra("outputY", 120);
        intent.setDataAndType(Uri.fromFile(mImageFile), "image/jpeg");//裁剪拍摄得到的照片文件
        intent.putExtras(bundle);
        intent.putExtra("noFaceDetection", true);//面部识别
        intent.putExtra("return-data", true);
        startActivityForResult(intent, ZQ_REQUESTCODE_FOR_CROPIMAGE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ZQ_REQUESTCODE_FOR_CAPTUREIMAGE == requestCode) {
            // Any result except a cancel goes on to cropping.
            if (resultCode != RESULT_CANCELED) {
               goCaptureCropImage(data);
            }
        } else if (ZQ_REQUESTCODE_FOR_GETLOCALIMAGE == requestCode) {
            //requestCode=1,判断为本地图库获取
           goLocalCropImage(data);
        } else if (ZQ_REQUESTCODE_FOR_CROPIMAGE == requestCode) {
            // 截图结果，得到的图片信息，根据图片信息做相应的处理
            try {
                // Any failure in this block, such as a null intent from a cancelled crop, is
                // caught and printed, and the avatar stays as it was.
                Bundle bundle = data.getExtras();
                Bitmap bmp = bundle.getParcelable("data");
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                if (bmp != null) {
                    // 质量100 表示没有压缩，保存到流
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    // A null result from BitmapUtils is treated as an image over the size limit.
                    byte[] bt = BitmapUtils.getImageDataByLimitSize(bmp, 100, 5000);
                    // 释放Bitmap
                    bmp.recycle();
                    if (bt != null) {
                        String filePath = SDcardUtil.getTempPath(this).getPath();
                        // The same file name is written each time, so a new crop replaces the last
                        // one; the upload target is the base URL with the update-user path
                        // appended.
                        FileUtils.byte2File(bt, filePath, "/zq_avtar_image.jpg");
                        mImageFile = new File(filePath + "/zq_avtar_image.jpg");
                        presenter.uploadAvatar(mImageFile, HttpUtils.norsavik_url + "api/user/updateUser");
                    } else {
                        showToast("头像图片大小超过限制");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Called with the URL returned by the upload; an empty URL leaves the current avatar in place.
     */
    @Override
    public void onAvatarUrl(String url) {
        if (url != null && !url.isEmpty()) {
            ZQUtils.displayImageAsync(this, url, userIcon);
        }
    }
}
