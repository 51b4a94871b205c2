/*
 * Shows the stored details of one detection task's cameras and lets the user delete the whole
 * task. onCreate reads the task id, a folder prefix and a serialized camera list from the intent,
 * fills a horizontal camera selector and shows the first camera. Each selection runs selectCam,
 * which reads that camera's detect_cam row, fills the detail texts and splits the row's '#'-joined
 * photo paths into up to three thumbnails through showPhoto. Tapping a thumbnail previews its
 * bitmap in a dialog. Confirming delete removes the task row, then its camera rows, then the photo
 * files, and closes the screen.
 */
package com.altemex.activity.setting;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import adapter.ViewHolder;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.altemex.Bean.DetectRecList;
import com.altemex.R;
import com.altemex.Tools.DataBaseHelper;
import com.altemex.Tools.Util.AppUtils;
import com.altemex.Tools.Util.ImageUtils;
import com.altemex.Tools.Util.ToastUtils;
import com.altemex.base.BaseActivity;
import com.altemex.widget.HorizontalListView;
import com.altemex.widget.ScreenWidthDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DetectRecDetailActivity extends BaseActivity {

    @BindView(R.id.tv_detect_detail_add)
    TextView tvDetectDetailAdd;
    @BindView(R.id.hlv_cam_list)
    HorizontalListView holvCamList;
    @BindView(R.id.tv_detect_detail_addmore)
    TextView tvDetectDetailAddmore;
    @BindView(R.id.tv_detect_detail_time)
    TextView tvDetectDetailTime;
    @BindView(R.id.tv_detect_detail_brand)
    TextView tvDetectDetailBrand;
    @BindView(R.id.tv_detect_detail_type)
    TextView tvDetectDetailType;
    @BindView(R.id.hlv_cam_pic)
    HorizontalListView holvCamPic;
    @BindView(R.id.iv_pho1)
    ImageView ivPho1;
    @BindView(R.id.iv_pho2)
    ImageView ivPho2;
    @BindView(R.id.iv_pho3)
    ImageView ivPho3;
    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.tv_detect_detail_delete)
    TextView tvDetectDetailDelete;
    @BindView(R.id.tv_detect_detail_pho)
    TextView tvDetectDetailPho;
    /**
     * Id of the task shown, read from the intent with 0 as the default; it is the key for deleting
     * the detect_task row and its detect_cam rows.
     */
    private int taskId;
    /**
     * Folder prefix from the intent, placed in front of column 3 of the camera row when that value
     * is displayed.
     */
    private String pathPrefix;
    /**
     * Camera list from the intent; its positions match the selector rows and give the record
     * camera id for each query.
     */
    private List<DetectRecList.Cams> cams;
    private CamListAdapter camAdapter;
    /**
     * Photo paths of the last camera row read by selectCam, split on '#'; null until some row has
     * been found.
     */
    private String[] photoPaths;
    /**
     * Index of the highlighted camera, set by selectCam and read by the adapter to colour that
     * row.
     */
    private int selectedCamIndex = 0;

    public DetectRecDetailActivity() {
    }

    /**
     * Lists one label per camera, numbered from 1, and marks the row at selectedCamIndex as
     * selected.
     */
    public class CamListAdapter extends BaseAdapter {
        List<DetectRecList.Cams> cams;

        /**
         * Only the list is kept; getView takes its context and resources from the enclosing
         * activity.
         */
        CamListAdapter(Context con, List<DetectRecList.Cams> cams) {
            this.cams = cams;
        }

        @Override
        public int getCount() {
            return cams.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a camera, so the click listener passes
            // positions straight to selectCam.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = ViewHolder.obtain(getApplicationContext(), convertView, parent, R.layout.hide_cam_item, position);
            LinearLayout rl_item = viewHolder.getRootView().findViewById(R.id.ll_hide_cam_item);
            TextView tv_cam = viewHolder.getRootView().findViewById(R.id.tv_hc_name);
            TextView tv_select = viewHolder.getRootView().findViewById(R.id.tv_hc_select);

            // Labels are 1-based: position 0 fills the hide_cam_name format with 1.
            tv_cam.setText(String.format(getString(R.string.hide_cam_name),position+1));
            // The else branch resets both colour and marker, so a row selected before shows as
            // unselected after notifyDataSetChanged.
            if (position == selectedCamIndex) {
                tv_cam.setTextColor(getResources().getColor(R.color.sg_blue));
                tv_select.setVisibility(View.VISIBLE);
            }else{
                tv_cam.setTextColor(getResources().getColor(R.color.secondary_text_color));
                tv_select.setVisibility(View.GONE);
            }
            return viewHolder.getRootView();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detect_rec_detail);
        ButterKnife.bind(this);
        initBackButton();
        // A missing task id falls back to 0.
        taskId = getIntent().getIntExtra(getString(R.string.repo_detect_list_task_id), 0);
        pathPrefix = getIntent().getStringExtra(getString(R.string.user_folder));

        tvDetectDetailAdd.setText(getString(R.string.repo_task_detail_title_title));
        // The caller must pass the camera list, because its size is read on the next line.
        cams = (List<DetectRecList.Cams>) getIntent().getSerializableExtra(getString(R.string.repo_detect_list_cams));
        // With one camera or none the selector is hidden, since there is nothing to choose.
        if (cams.size() <= 1) {
            holvCamList.setVisibility(View.GONE);
        } else {
            holvCamList.setVisibility(View.VISIBLE);
        }
        // The adapter has to exist before selectCam(0), which calls notifyDataSetChanged on it.
        camAdapter = new CamListAdapter(getApplicationContext(),cams);
        holvCamList.setAdapter(camAdapter);
        selectCam(0);
        holvCamList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectCam(position);
            }
        });
    }

    /**
     * Highlights the camera at index, reads its detect_cam row by record camera id and fills the
     * detail texts and photos. Columns are read by position: 3 path suffix, 4 time, 5 brand, 6
     * type code, 8 '#'-joined photo paths.
     */
    private void selectCam(int index) {
        // The loading tip is dismissed here only when a matching row is found.
        showTipDialog("加载中...");
        // All thumbnails are hidden first so a camera with fewer photos does not keep the previous
        // camera's images.
        ivPho1.setVisibility(View.GONE);
        ivPho2.setVisibility(View.GONE);
        ivPho3.setVisibility(View.GONE);
        selectedCamIndex = index;
        // Redraws the selector so the highlight follows selectedCamIndex.
        camAdapter.notifyDataSetChanged();
        DataBaseHelper dbhHelper = new DataBaseHelper(this);
        SQLiteDatabase sql = dbhHelper.getWritableDatabase();

        String camSql = "SELECT * FROM detect_cam Where cam_id =" + cams.get(index).getRecordCamId();
        System.out.println("sql操作-移动到下一行" + camSql);
        Cursor cursor = sql.rawQuery(camSql, null);
        if (cursor.moveToFirst() == true) {
            dismissTipDialog();
            // Every matching row is visited; if several match, the last one's values stay on
            // screen.
            while (cursor.isAfterLast() == false) {
                tvDetectDetailAddmore.setText(pathPrefix + cursor.getString(3));
                tvDetectDetailTime.setText(cursor.getString(4));
                // An empty brand column shows a fixed unknown-brand label instead.
                tvDetectDetailBrand.setText("".equals(cursor.getString(5)) ? "未知摄像头品牌" : cursor.getString(5));
                tvDetectDetailType.setText(AppUtils.getCamStringByType(cursor.getInt(6)));
                // For example "a.jpg#b.jpg" gives two paths, which fill ivPho1 and ivPho2.
                photoPaths = cursor.getString(8).split("#");
                cursor.moveToNext();
            }
        }
        // Cursor and helper are closed before any image is decoded; the photo loop works only from
        // photoPaths.
        cursor.close();
        dbhHelper.close();
        if (photoPaths != null) {
            for (int i = 0; i < photoPaths.length; i++) {
                // Empty pieces are skipped but still count as positions: "#b.jpg" splits into ""
                // and "b.jpg", so ivPho1 stays hidden and b.jpg goes to ivPho2.
                if (!"".equals(photoPaths[i]) && photoPaths[i] != null) {
                    showPhoto(i, photoPaths[i]);
                }
            }
        } else {
            // With no paths at all the photo heading is hidden.
            tvDetectDetailPho.setVisibility(View.GONE);
        }
    }

    /**
     * Decodes the file at full size, rotates it when ImageUtils reports a non-zero degree, and
     * shows it in the thumbnail for pos. Positions above 2 are ignored, so at most three photos
     * appear.
     */
    private void showPhoto(int pos, String filePath) {
        System.out.println("showSitePhoto\t" + "pos:" + pos + "\t" + "filePath:" + filePath);
        int degree = ImageUtils.getBitmapDegree(filePath);
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        bitmap = degree == 0 ? bitmap : ImageUtils.rotateBitmapByDegree(bitmap, degree);
        switch (pos) {
            case 0:
                ivPho1.setVisibility(View.VISIBLE);
                ivPho1.setImageDrawable(new BitmapDrawable(bitmap));
                break;
            case 1:
                ivPho2.setVisibility(View.VISIBLE);
                ivPho2.setImageDrawable(new BitmapDrawable(bitmap));
                break;
            case 2:
                ivPho3.setVisibility(View.VISIBLE);
                ivPho3.setImageDrawable(new BitmapDrawable(bitmap));
                break;
        }
    }

    /**
     * Thumbnail taps open a preview; the delete label asks for confirmation first.
     */
    @OnClick({R.id.iv_pho1, R.id.iv_pho2, R.id.iv_pho3, R.id.tv_detect_detail_delete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_pho1:
                previewPhoto(ivPho1);
                break;
            case R.id.iv_pho2:
                previewPhoto(ivPho2);
                break;
            case R.id.iv_pho3:
                previewPhoto(ivPho3);
                break;
            case R.id.tv_detect_detail_delete:
                showDeleteDialog();
                break;
        }
    }

    /**
     * Reuses the bitmap the tapped thumbnail already holds, so the preview shows the same rotated
     * image without decoding the file again. The thumbnail's drawable must be a BitmapDrawable, as
     * showPhoto sets it.
     */
    private void previewPhoto(ImageView imageView) {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View layout = inflater.inflate(R.layout.pic_preview_dialog, null);
        Dialog dialog = new ScreenWidthDialog.Builder(this).create(layout);
        ImageView ivImg = layout.findViewById(R.id.iv_img);
        ivImg.setImageBitmap(((BitmapDrawable) imageView.getDrawable()).getBitmap());
        dialog.show();
    }

    private void showDeleteDialog() {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View layout = inflater.inflate(R.layout.setting_dialog, null);
        ScreenWidthDialog dialog = new ScreenWidthDialog.Builder(this).create(layout);
        ImageView ivClose = layout.findViewById(R.id.iv_setting_dialog_close);
        TextView tvContent = layout.findViewById(R.id.tv_setting_dialog_content);
        TextView tvCancel = layout.findViewById(R.id.tv_setting_dialog_cancel);
        TextView tvConfirm = layout.findViewById(R.id.tv_setting_dialog_confirm);
        tvContent.setText("您确定要删除此任务和任务所有摄像头记录吗?");
        // Only confirm and the close icon are offered; cancel is hidden.
        tvCancel.setVisibility(View.GONE);
        tvConfirm.setVisibility(View.VISIBLE);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Photo paths are collected first, because the camera rows that hold them are
                // deleted afterwards.
                DataBaseHelper dbhHelper = new DataBaseHelper(getApplicationContext());
                SQLiteDatabase sql = dbhHelper.getWritableDatabase();

                // Reads every camera row of the task, not only the selected camera, so all its
                // photos are gathered.
                String queryAllPhotoPathBySql = "SELECT * FROM detect_cam Where task_id =" + taskId;
                Cursor cursor = sql.rawQuery(queryAllPhotoPathBySql, null);
                List<String> paths = new ArrayList<>();
                if (cursor.moveToFirst() == true) {
                    while (cursor.isAfterLast() == false) {
                        String[] pathStrs = cursor.getString(8).split("#");
                        for (String str : pathStrs) {
                            paths.add(str);
                        }
                        cursor.moveToNext();
                    }
                }
                cursor.close();

                // Camera rows are removed only if the task row was deleted, and files only if at
                // least one camera row was deleted too; otherwise the screen stays open and just
                // the dialog closes.
                int affectedRows = sql.delete("detect_task", "id=?", new String[]{String.valueOf(taskId)});
                if (affectedRows > 0) {
                    affectedRows = sql.delete("detect_cam", "task_id=?", new String[]{String.valueOf(taskId)});
                    if (affectedRows > 0) {
                        for (String str : paths) {
                            File file = new File(str);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        ToastUtils.showShort("删除成功");
                        finish();
                    }
                }
                // The helper is closed and the dialog dismissed whatever the delete outcome.
                dbhHelper.close();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
