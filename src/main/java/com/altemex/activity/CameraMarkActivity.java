/*
 * Lets the user label one detected device after a scan: pick a type, attach up to three camera
 * photos, edit the address, then submit everything to the local SQLite database. onCreate reads
 * the intent extras, chooses between the four device-type buttons and the six camera-type buttons,
 * preselects one, and sends a frame built from Orders.ScanTargetStop over the BLE channel. A photo
 * slot is filled in two steps: openCameraForSlot records pendingImageIndex and launches the
 * camera, then onActivityResult hands ImageUtil.path to loadPickedImage, which stores the path and
 * shows a shrunken bitmap. submitMark zips the photos and updates detect_task and detect_cam. It
 * then removes the device from, or adds or refreshes it in, detect_white, posts an EventBus event
 * and shows a result dialog. When the task's last device is being marked, that dialog also resets
 * BLE and opens ScanSimpleActivity.
 */
package com.altemex.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.altemex.R;
import com.altemex.Bean.CameraAnaInfo;
import com.altemex.Bean.MessageEvent;
import com.altemex.Tools.DataBaseHelper;
import com.altemex.Tools.Orders.OrderTool;
import com.altemex.Tools.Orders.Orders;
import com.altemex.Tools.Util.AppUtils;
import com.altemex.Tools.Util.ImageUtils;
import com.altemex.Tools.Util.LogUtils;
import com.altemex.Tools.Util.SPUtils;
import com.altemex.Tools.Util.ToastUtils;
import com.altemex.Tools.Util.ZIPUtil;
import com.altemex.Tools.cache.AppConstants;
import com.altemex.Tools.camera.FileUtils;
import com.altemex.Tools.camera.ImageUtil;
import com.altemex.base.BaseSlideActivity;
import com.altemex.widget.CoorDinatorMenu.CoordinatorMenu;
import com.altemex.widget.ScreenWidthDialog;

import app.ble.BleChannelManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Slot numbers 1 to 3 are used by the click handler, clearImageSlot and loadPickedImage, and map
 * to imagePaths indexes 0 to 2.
 */
public class CameraMarkActivity extends BaseSlideActivity {

    @BindView(R.id.cm_search_menu)
    CoordinatorMenu cmSearchMenu;
    @BindView(R.id.tv_search_type1)
    TextView tvSearchType1;
    @BindView(R.id.tv_search_type2)
    TextView tvSearchType2;
    @BindView(R.id.tv_search_type3)
    TextView tvSearchType3;
    @BindView(R.id.tv_search_type4)
    TextView tvSearchType4;
    @BindView(R.id.tv_search_type5)
    TextView tvSearchType5;
    @BindView(R.id.tv_search_type6)
    TextView tvSearchType6;
    @BindView(R.id.tv_mark_phone)
    TextView tvMarkPhone;
    @BindView(R.id.tv_mark_computer)
    TextView tvMarkComputer;
    @BindView(R.id.tv_mark_router)
    TextView tvMarkRouter;
    @BindView(R.id.tv_mark_others)
    TextView tvMarkOthers;
    @BindView(R.id.rl_mark_mark)
    RelativeLayout rlMarkMark;
    @BindView(R.id.tv_mark_submit)
    TextView tvMarkSubmit;
    @BindView(R.id.iv_search_set)
    ImageView ivSearchSet;
    @BindView(R.id.iv_search_back)
    ImageView ivSearchBack;
    @BindView(R.id.tv_mark_title)
    TextView tvMarkTitle;
    @BindView(R.id.iv_mark_upimg1_delete)
    ImageView ivMarkUpimg1Delete;
    @BindView(R.id.iv_mark_upimg1)
    ImageView ivMarkUpimg1;
    @BindView(R.id.iv_mark_upimg2_delete)
    ImageView ivMarkUpimg2Delete;
    @BindView(R.id.iv_mark_upimg2)
    ImageView ivMarkUpimg2;
    @BindView(R.id.iv_mark_upimg3_delete)
    ImageView ivMarkUpimg3Delete;
    @BindView(R.id.iv_mark_upimg3)
    ImageView ivMarkUpimg3;
    @BindView(R.id.ll_mark_camera_aready)
    LinearLayout layoutMarkCam;
    @BindView(R.id.ll_mark_not_camera)
    LinearLayout layoutMarkNotCam;
    @BindView(R.id.et_mark_location)
    EditText etMarkLocation;
    @BindView(R.id.et_mark_location_more)
    EditText etMarkLocationMore;
    @BindView(R.id.iv_search_doubt)
    ImageView ivSearchDoubt;

    /**
     * 返回此次标注任务是否是最后一个设备，用于判断是否关闭连接，判断标注是否显示全部标注都完成的提示栏
     */
    private boolean markDone;
    /**
     * Compared with AppUtils.getCamTypeByString("不是摄像头") to decide which group of type buttons is
     * shown; defaults to 2 when the extra is absent.
     */
    private int camType;
    /**
     * Only used to prefill etMarkLocation; submitMark declares its own local address read from the
     * edit text.
     */
    private String address;
    /**
     * Key for the detect_task row updated on submit; -1 when the extra is missing.
     */
    private int taskId;   // 表示本条活动属于哪个task

    /**
     * 选取照片路径的标号
     */
    private int pendingImageIndex = 0;


    /**
     * An empty string or null means the slot holds no photo; both are skipped when deciding
     * whether to zip and when building the pic column.
     */
    private String[] imagePaths = new String[3];
    /**
     * Holds either the four device buttons or the six camera buttons; the click listener restyles
     * every entry in it.
     */
    private TextView[] searchTypeViews;
    /**
     * Its trimmed text is the label passed to getCamTypeByString, compared with the covert-camera
     * label and saved to SPUtils on submit.
     */
    private TextView selectedTypeView;

    /**
     * Assigned only when at least one photo slot has a path; submitMark does not read it after
     * compressing.
     */
    private File zipFile = null;
    /**
     * Supplies getRecordCamId for the detect_cam update and getMac for every detect_white query,
     * delete, update and insert.
     */
    private CameraAnaInfo.Results cameraInfo = null;


    /**
     * Runs entirely on the calling thread: builds the result dialog, zips the photos, writes the
     * database, posts the event and only then shows the dialog, so the tip dialog covers all of
     * the writes.
     */
    private void submitMark() {

        String address = etMarkLocation.getText().toString().trim();
        String address_more = etMarkLocationMore.getText().toString().trim();

        showTipDialog("提交中");

        // The result dialog is prepared before any writes so that the markDone branch can rewrite
        // its title, message and listeners before it is shown.
        final View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_check_task, null);
        final ScreenWidthDialog dialog = new ScreenWidthDialog.Builder(this)
                .create(dialogView);
        // Not cancelable, so the dialog can only be left through the confirm button or the close
        // icon, and both finish the activity.
        dialog.setCancelable(false);
        final ImageView ivDialogClose = dialogView.findViewById(R.id.iv_dialog_record_close);
        final TextView tvDialogTitle = dialogView.findViewById(R.id.tv_check_task_title);
        final TextView tvDialogMessage = dialogView.findViewById(R.id.tv_check_task_message);
        final TextView tvDialogConfirm = dialogView.findViewById(R.id.tv_check_task_confirm);

        tvDialogMessage.setVisibility(View.GONE);
        tvDialogConfirm.setVisibility(View.VISIBLE);
        tvDialogTitle.setText("标注成功");

        tvDialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        ivDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        // The zip is made only if any slot is non-empty; the name is the 12-digit yyMMddHHmmss
        // timestamp plus ".zip", stored under the Zip/ save path.
        if (!TextUtils.isEmpty(imagePaths[0]) || !TextUtils.isEmpty(imagePaths[1]) || !TextUtils.isEmpty(imagePaths[2])) {
            // 给压缩包起个名
            String zipName = new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA)
                    .format(new Date())
                    + ".zip";
            // 压缩图片至压缩包
            zipFile = new File(AppUtils.getSavePath("Zip/")+ zipName);
            ZIPUtil.pluralCompress(imagePaths,zipFile);
        }

        // Each non-empty path is followed by '#'; slots "a.jpg", "" and "c.jpg" give
        // "a.jpg#c.jpg#", and no photos give an empty string.
        String imgFilePath = "";
        for (String s : imagePaths) {
            if (!"".equals(s) && s!=null) {
                imgFilePath+=s+"#";
                System.out.println("imgFilePath\t\t" + s);
            }
        }
        // One writable connection serves every write below and is closed just before the dialog is
        // shown.
        SQLiteDatabase db = new DataBaseHelper(this).getWritableDatabase();

        ContentValues taskValues = new ContentValues();
        // The task row stores only the main address; the detail goes to detect_cam, and a new
        // white-list row stores the two strings concatenated.
        taskValues.put("address", address);
        // 将需要更新的值存入刚才创建的ContentValues中
        System.out.println("sql操作-修改task表的地址行数" + db.update("detect_task", taskValues, "id = ? ", new String[]{String.valueOf(taskId)}));

        ContentValues values = new ContentValues();
        values.put("address_detail", address_more);
        values.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
        // cam_type is stored as the decimal string of the int that getCamTypeByString returns for
        // the chosen label.
        values.put("cam_type", AppUtils.getCamTypeByString(selectedTypeView.getText().toString().trim()) + "");
        // 1 marks this camera row as labelled; the task row gets the same flag only in the
        // markDone branch.
        values.put("mark_stat", 1);
        values.put("pic", imgFilePath);
        // Matches the camera row by the record id carried in the intent's CameraAnaInfo.Results.
        System.out.println("sql操作-修改camera表的标注信息行数" + db.update("detect_cam", values, "cam_id = ? ", new String[]{String.valueOf(cameraInfo.getRecordCamId())}));


        // 是偷拍摄像头，就从白名单中删除该设备
        if ("偷拍摄像头".equals(selectedTypeView.getText().toString().trim())) {
            // A device labelled as a covert camera has every white-list row with its MAC deleted;
            // delete returns the count, so the message prints only when a row existed.
            if (db.delete("detect_white", "mac = ? ", new String[]{cameraInfo.getMac()}) > 0) {
                System.out.println("sql操作-白名单设备删除成功");
            }
        }

        // 不是偷拍摄像头
        if (!"偷拍摄像头".equals(selectedTypeView.getText().toString().trim())) {
            // 如果误报摄像头在白名单中，就是重复了，那就仅仅是修改时间和类型
            Cursor cursorDetectWhite = db.rawQuery("select * from detect_white where mac = ?", new String[]{String.valueOf(cameraInfo.getMac())});
            // moveToFirst is true when any row with this MAC exists; then those rows only get a
            // new time, type and a device_type of -1, otherwise a fresh row is inserted.
            if (cursorDetectWhite.moveToFirst()) {
                ContentValues whiteValues = new ContentValues();
                whiteValues.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                whiteValues.put("cam_type", AppUtils.getCamTypeByString(selectedTypeView.getText().toString().trim()) + "");
                whiteValues.put("device_type", -1);

                System.out.println("sql操作-修改白名单行数" +
                        db.update("detect_white", whiteValues, "mac = ? ", new String[]{cameraInfo.getMac()}));
            }

            //如果不在白名单中，需要向白名单添加该设备
            else {
                // The inserted row carries the MAC, the combined address, the time, the type and a
                // device_type of -1.
                ContentValues whiteValues = new ContentValues();
                whiteValues.put("mac", cameraInfo.getMac());
                whiteValues.put("address", address + address_more);
                whiteValues.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                whiteValues.put("cam_type", AppUtils.getCamTypeByString(selectedTypeView.getText().toString().trim()) + "");
                whiteValues.put("device_type", -1);
                System.out.println("sql操作-插入白名单行数" + db.insert("detect_white", null, whiteValues));
            }
            // Closed after either branch, so the cursor never outlives the database connection
            // closed below.
            cursorDetectWhite.close();
        }

        // Dismissed before the result dialog appears, so the two dialogs never show together.
        dismissTipDialog();

        // 保存所选的类型
        SPUtils.getInstance().put(getString(R.string.sharedpref_key_mark_cambtn),selectedTypeView.getText().toString().trim());
        // 通知标注完成
        EventBus.getDefault().post(new MessageEvent(MessageEvent.camMarkFinish));

        // markDone comes from the intent; when true the task row is flagged as done and the dialog
        // switches to the all-done text.
        if (markDone){
            ContentValues doneValues = new ContentValues();
            // 完成该趟下面所有设备的标注.显示提示栏
            doneValues.put("mark_stat", 1);
            System.out.println("sql操作-修改任务行数" + db.update("detect_task", doneValues, "id = ? ", new String[]{String.valueOf(taskId)}));

            tvDialogTitle.setText("设备已处理完毕");
            tvDialogMessage.setText("点击确定将返回首页");
            tvDialogMessage.setVisibility(View.VISIBLE);
            // The listeners replace the ones set earlier, so confirm and close now also reset the
            // BLE channel and open ScanSimpleActivity after finishing.
            tvDialogConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();

                    BleChannelManager.getInstance().reset();
                    openActivity(ScanSimpleActivity.class);
                }
            });
            ivDialogClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();

                    BleChannelManager.getInstance().reset();
                    openActivity(ScanSimpleActivity.class);
                }
            });
        }

        // Closed after the optional task update, since that update also uses this connection.
        db.close();

        // Shown last, after every database write has returned.
        dialog.show();
    }

    /**
     * Highlights the clicked button with the confirm style and resets every other button in
     * searchTypeViews to the cancel style; onCreate also calls it directly to style the
     * preselected button.
     */
    private class SearchTypeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            for (TextView textView : searchTypeViews) {
                // Matches by view id, so only a view from the current searchTypeViews group can
                // become selected.
                if (view.getId() == textView.getId()) {
                    selectedTypeView = textView;
                    selectedTypeView.setTextColor(getResources().getColor(R.color.colorWhite));
                    selectedTypeView.setBackground(getResources().getDrawable(R.drawable.btn_main_confirm_bg));
                } else {
                    textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    textView.setBackground(getResources().getDrawable(R.drawable.btn_main_cancel_bg));
                }
            }

        }
    }


    /**
     * Takes a slot number from 1 to 3; after clearing, the delete icon is hidden, so the next tap
     * on that slot opens the camera again instead of the preview.
     */
    private void clearImageSlot(int index) {

        // 删除
        imagePaths[index - 1] = "";
        // Reset to 0 so no slot is pending until openCameraForSlot sets one again.
        pendingImageIndex = 0;
        switch (index) {
            case 1:
                ivMarkUpimg1Delete.setVisibility(View.GONE);
                ivMarkUpimg1.setImageResource(R.drawable.ic_add_camera_mark);
                break;
            case 2:
                ivMarkUpimg2Delete.setVisibility(View.GONE);
                ivMarkUpimg2.setImageResource(R.drawable.ic_add_camera_mark);
                break;
            case 3:
                ivMarkUpimg3Delete.setVisibility(View.GONE);
                ivMarkUpimg3.setImageResource(R.drawable.ic_add_camera_mark);
                break;
        }

    }

    /**
     * 加载图片，从摄像头或者相册获取结果,展现图片，显示删除叉号
     *
     * @param uri
     * @param filePath
     */
    private void loadPickedImage(Uri uri, String filePath) {

        // pendingImageIndex must still be 1 to 3 from openCameraForSlot; slot 2 writes
        // imagePaths[1].
        imagePaths[pendingImageIndex - 1] = filePath;// filePath是给压缩所用
        // bitmap是给imageview加载出来所用
        Bitmap bitmap = loadScaledBitmap(filePath);
        // loadScaledBitmap returns null when the file cannot be decoded, in which case no image or
        // delete icon is shown and a toast is raised.
        if (bitmap != null) {
            switch (pendingImageIndex) {
                case 1:
                    ivMarkUpimg1.setImageBitmap(bitmap);
                    ivMarkUpimg1Delete.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    ivMarkUpimg2.setImageBitmap(bitmap);
                    ivMarkUpimg2Delete.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    ivMarkUpimg3.setImageBitmap(bitmap);
                    ivMarkUpimg3Delete.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            // 加载超时
            ToastUtils.showShort("加载图片超时");
        }
    }

    /**
     * Reads the EXIF rotation, decodes and rotates the file, then scales it by 0.25 on each side,
     * so a 4000x3000 photo becomes 1000x750. It overwrites the original file with that result,
     * which makes the later zip carry the smaller image. It returns null if decoding fails.
     */
    public Bitmap loadScaledBitmap(String fileName) {
        // 如果照片被旋转了90或270度，则直接读取出来的位图将与预览不对，
        // 所以应该把读取出来的位图翻转90或270度（读取ExifInterface::TAG_ORIENTATION判断是90还是270度
        int degree = ImageUtils.getBitmapDegree(fileName);
        Bitmap bitmap = BitmapFactory.decodeFile(fileName);
        // Rotation is skipped for 0 degrees, so an upright photo is decoded without making a
        // second bitmap.
        if (degree != 0) {
            bitmap = ImageUtils.rotateBitmapByDegree(bitmap, degree);
        }

        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setScale(0.25f, 0.25f);
            // The filter flag true smooths the downscale; the returned bitmap is the one shown in
            // the slot.
            Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // 向原文件保存
            if (FileUtils.saveBitMapToPath(bm, fileName)) {
                LogUtils.e("toBigZoom: 文件覆盖成功");
            }
            return bm;
        } else
            return null;

    }

    /**
     * 查看图片
     *
     * @param imageView
     */
    private void showImagePreview(ImageView imageView) {

        // Reached only when the slot's delete icon is visible, so the ImageView then holds the
        // bitmap set by loadPickedImage and the BitmapDrawable cast applies.
        final View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_image_preview, null);
        final ScreenWidthDialog dialog = new ScreenWidthDialog.Builder(this)
                .create(dialogView);
        final ImageView ivImagePre = dialogView.findViewById(R.id.iv_image_pre);
        ivImagePre.setImageBitmap(((BitmapDrawable) imageView.getDrawable()).getBitmap());
        dialog.show();
    }

    /**
     * 判断摄像头的更改权限，若有，加载图片
     *
     * @param index
     */
    private void openCameraForSlot(int index) {

        // 判断相机权限
        String[] permissions = {Manifest.permission.CAMERA};
        // Without camera permission a request dialog is shown and pendingImageIndex is left
        // unchanged; the user must tap the slot again after granting.
        if (ContextCompat.checkSelfPermission(this, permissions[0])
                != PackageManager.PERMISSION_GRANTED) {
            // Request permission
            AppUtils.showPerReqDialog(this, "添加照片需要", "申请照相机权限哦", permissions);
        } else {
            // Set before launching so that onActivityResult stores the returned photo in the slot
            // the user tapped.
            pendingImageIndex = index;
            // 加载照片（从相机拍照获得照片）
            ImageUtil.pickImageFromCamera(this);
        }
    }

    //----------------------------------------生命周期----------------------------------------
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_mark);
        // Binding must run before the listeners below, since they use the bound views.
        ButterKnife.bind(this);
        initSlideMenu();

        // 设置菜单栏
        ivSearchSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cmSearchMenu.isMenuOpen()) {
                    cmSearchMenu.closeMenu();
                } else {
                    cmSearchMenu.openMenu();
                }
            }
        });
        // 设置帮助按钮
        ivSearchDoubt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebActivity.launch(getApplicationContext(), "帮助问题", AppConstants.urlHelpQues);
            }
        });


        // All extras are read before the type buttons are chosen, because that choice depends on
        // camType.
        markDone = getIntent().getBooleanExtra(getString(R.string.camera_has_mark_done_or_not), false);
        cameraInfo = (CameraAnaInfo.Results) getIntent().getSerializableExtra(getString(R.string.intent_key_camera_analyze_info));
        taskId = getIntent().getIntExtra(getString(R.string.intent_key_task_id), -1);
        // 只有是摄像头，才需要根据检测类型显示类型选项
        camType = getIntent().getIntExtra(getString(R.string.search_type_key), 2);
        // 接收到设备地址
        address = getIntent().getStringExtra(getString(R.string.intent_key_task_address));

        // 非摄像头设备显示设备类型选项
        if (camType == AppUtils.getCamTypeByString("不是摄像头")) {
            searchTypeViews = new TextView[]{tvMarkPhone, tvMarkComputer, tvMarkRouter, tvMarkOthers};
            selectedTypeView = searchTypeViews[0];
            layoutMarkCam.setVisibility(View.GONE);
            layoutMarkNotCam.setVisibility(View.VISIBLE);
            tvMarkSubmit.setText("标注设备");
        }
        // 摄像头显示摄像头类型选项
        else {
            searchTypeViews = new TextView[]{
                    tvSearchType1, tvSearchType2, tvSearchType3, tvSearchType4, tvSearchType5, tvSearchType6
            };
            // camType 2 preselects the third camera button; any other value preselects the first.
            selectedTypeView = camType == 2 ? searchTypeViews[2] : searchTypeViews[0];
            layoutMarkCam.setVisibility(View.VISIBLE);
            layoutMarkNotCam.setVisibility(View.GONE);
        }
        SearchTypeClickListener typeClickListener = new SearchTypeClickListener();
        for (TextView textView : searchTypeViews) {
            textView.setOnClickListener(typeClickListener);
        }
        // Applies the initial highlight exactly as a user click on the preselected button would.
        typeClickListener.onClick(selectedTypeView);

        // 预先在地址栏写入地址
        if (address.equals("")){
            etMarkLocation.setHint("请填写地址");
        }else {
            etMarkLocation.setText(address);
        }
        etMarkLocationMore.setHint("如楼层、房间号");
        // The frame carries Orders.ScanTargetStop with STATUS_OK and no payload, and is sent to
        // the device that BleChannelManager currently holds.
        OrderTool orderTool = new OrderTool();
        byte[] sendFrame = orderTool.makeDataFrame(Orders.ScanTargetStop, Orders.STATUS_OK,null);
        BleChannelManager.getInstance().send(BleChannelManager.getInstance().getDevice(),sendFrame);

    }

    //----------------------------------------点击事件----------------------------------------
    @OnClick({R.id.iv_search_set, R.id.iv_search_back, R.id.iv_search_doubt, R.id.iv_mark_upimg1, R.id.iv_mark_upimg2, R.id.iv_mark_upimg3, R.id.iv_mark_upimg1_delete, R.id.iv_mark_upimg2_delete, R.id.iv_mark_upimg3_delete, R.id.tv_mark_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_search_set:
                break;
            case R.id.iv_search_back:
                // Back posts camMarkCancel, unlike submit, which posts camMarkFinish, so listeners
                // can tell the two outcomes apart.
                EventBus.getDefault().post(new MessageEvent(MessageEvent.camMarkCancel));
                finish();
                break;
            case R.id.iv_search_doubt:
                break;
            case R.id.iv_mark_upimg1:
                // The delete icon's visibility doubles as the slot-filled flag: visible opens the
                // preview, hidden opens the camera.
                if (ivMarkUpimg1Delete.getVisibility() == View.VISIBLE) {
                    showImagePreview(ivMarkUpimg1);
                } else {
                    openCameraForSlot(1);
                }
                break;
            case R.id.iv_mark_upimg1_delete:
                clearImageSlot(1);
                break;
            case R.id.iv_mark_upimg2:
                if (ivMarkUpimg2Delete.getVisibility() == View.VISIBLE) {
                    showImagePreview(ivMarkUpimg2);
                } else {
                    openCameraForSlot(2);
                }
                break;
            case R.id.iv_mark_upimg2_delete:
                clearImageSlot(2);
                break;
            case R.id.iv_mark_upimg3:
                if (ivMarkUpimg3Delete.getVisibility() == View.VISIBLE) {
                    showImagePreview(ivMarkUpimg3);
                } else {
                    openCameraForSlot(3);
                }
                break;
            case R.id.iv_mark_upimg3_delete:
                clearImageSlot(3);
                break;
            case R.id.tv_mark_submit:
                submitMark();
                break;
        }
    }
    //--------------------------------加载照片部分--------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes are handled alike: a cancelled result is ignored, otherwise the
        // current Uri from ImageUtil gates the load and ImageUtil.path is the file loaded into the
        // pending slot.
        switch (requestCode) {
            case 5001:
                if (resultCode == RESULT_CANCELED) break;
                Uri uri = ImageUtil.getCurrentUri();
                if (uri != null) {
                    loadPickedImage(uri, ImageUtil.path);
                }
                LogUtils.e("取消操作");
                break;
            case 5003:
                if (resultCode == RESULT_CANCELED) break;
                Uri imageUri = ImageUtil.getCurrentUri();
                if (imageUri != null) {
                    loadPickedImage(imageUri, ImageUtil.path);
                }
                break;
        }
    }
}
