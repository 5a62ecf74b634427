/*
 * Lets the user pick one of four fixed consult types and send a consult whose title, content,
 * department, visibility and attachment lists arrive in the launching Intent. Sending first asks
 * for confirmation. Any pending attachments are then uploaded one at a time from the front of
 * pendingFiles, each success moving into uploadedFiles, and after the last one the consult is
 * submitted with the uploaded files described as JSON. On back or close, the three attachment
 * lists are returned with RESULT_CANCELED, using the same extra names initData reads, so upload
 * progress can be fed back in. A successful send sets RESULT_OK and posts CONSULT_ADD on EventBus.
 */
package com.drabetro.cloud.activities.consult;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.activities.broken.NewsBrokeEditActivity;
import com.drabetro.cloud.adapters.DeptTypeAdapter;
import com.drabetro.cloud.loader.ConsultApi;
import com.drabetro.cloud.loader.ConsultRequestManager;
import com.drabetro.cloud.loader.FileUploader;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.BaseResultEntity;
import com.drabetro.cloud.entities.ConsultDataInfoEntity;
import com.drabetro.cloud.entities.ContentEditEnum;
import com.drabetro.cloud.entities.DeptTypeEntitySort;
import com.drabetro.cloud.entities.FileEntity;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.cytero.librarys.utils.AppUtil;
import com.cytero.librarys.utils.BgTool;
import com.cytero.librarys.utils.DialogUtils;
import com.cytero.librarys.utils.FastJsonTools;
import com.cytero.librarys.utils.Logger;
import com.cytero.librarys.utils.XmlUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Taps on the type list reach onItemClick; taps on close and send reach onClick.
 */
public class ConsultTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView typeListView;
    private DeptTypeAdapter typeAdapter;
    private List<DeptTypeEntitySort> typeList;
    /**
     * Position in typeList whose cid is sent. It starts at 0, so the first type is sent if the
     * user taps nothing.
     */
    private int selectedIndex;
    private RelativeLayout titleLayout;
    private TextView backView, titleView, sendView;
    private Dialog loadingDialog;
    private Dialog uploadDialog;
    private ProgressBar uploadProgressBar;
    private TextView uploadProgressText;
    private AccountEntity account;
    private boolean isPublic = false;
    /**
     * Number of pending files when the upload began. It stays fixed as the divisor for overall
     * progress while pendingFiles shrinks.
     */
    private int fileCount;
    /**
     * Attachments not yet uploaded; the head is always the one being uploaded or retried.
     */
    private ArrayList<NewsBrokeEditActivity.UploadFileEntity> pendingFiles;
    /**
     * Results of successful uploads, each tagged with its path and type; submitConsult builds its
     * JSON from these.
     */
    private ArrayList<FileEntity> uploadedFiles;
    /**
     * Paths of uploads that have started; the last path is removed when that upload fails.
     */
    private ArrayList<String> uploadPaths;
    /**
     * Passed to every upload. It is 1 whenever the cached splash data has no config or no
     * transcode entry.
     */
    private int transcodeVersion;
    /**
     * These three are prefixed with "" when read, so a missing extra becomes the text "null"
     * rather than a null reference.
     */
    private String department;
    private String title;
    private String content;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        // super is still called after returning the attachment state, so the back key is not
        // consumed here.
        return super.onKeyDown(keyCode, event);
    }

    private void finishWithResult() {
        Intent returnIntent = new Intent();
        returnIntent.putParcelableArrayListExtra("uploadFiles", pendingFiles);
        returnIntent.putStringArrayListExtra("uploadPaths", uploadPaths);
        returnIntent.putParcelableArrayListExtra("uploadSuccessFiles", uploadedFiles);
        // RESULT_CANCELED carries the attachment state even though the consult was not sent.
        setResult(RESULT_CANCELED, returnIntent);
        finishActi(activity, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_indicatorright:
                finishWithResult();
                break;
            case R.id.consult_department_type_next:
                showSendConfirm();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_consult_department_type;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        selectedIndex = 0;
        typeList = new ArrayList<DeptTypeEntitySort>();
        // Types carry cids "1" to "4" in list order, so selectedIndex 0 sends cid "1".
        typeList.add(new DeptTypeEntitySort("1", "咨询"));
        typeList.add(new DeptTypeEntitySort("2", "建议"));
        typeList.add(new DeptTypeEntitySort("3", "投诉"));
        typeList.add(new DeptTypeEntitySort("4", "求助"));
        loadingDialog = DialogUtils.getInstance(this).createProgressDialog(null);
        // The upload flow adds to and removes from these lists, and the send path calls isEmpty on
        // pendingFiles, so the caller must supply all three.
        pendingFiles = getIntent().getParcelableArrayListExtra("uploadFiles");
        uploadPaths = getIntent().getStringArrayListExtra("uploadPaths");
        uploadedFiles = getIntent().getParcelableArrayListExtra("uploadSuccessFiles");
        isPublic = getIntent().getBooleanExtra("isPublic", false);
        department = "" + getIntent().getStringExtra("department");
        title = "" + getIntent().getStringExtra("title");
        content = "" + getIntent().getStringExtra("content");
        try {
            final String userJson = XmlUtils.getInstance(this).getKeyStringValue("account_info", "");
            // account stays null if parsing throws; submitConsult later reads its member id.
            account = FastJsonTools.createJsonBean(userJson, AccountEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        titleLayout = findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        findView(R.id.iv_indicatorleft).setVisibility(View.INVISIBLE);
        backView = findView(R.id.tx_indicatorright);
        backView.setOnClickListener(this);
        BgTool.setTextBgIcon(this, backView, R.string.txicon_top_back_48);
        titleView = findView(R.id.tx_indicatorcentra);
        titleView.setText(R.string.select_type);
        sendView = findView(R.id.consult_department_type_next);
        sendView.setOnClickListener(this);
        sendView.setText(R.string.send);
        findView(R.id.news_content_BigImageView).setVisibility(View.GONE);
        typeListView = findView(R.id.consult_department_type_list);
        typeListView.setOnItemClickListener(this);
        typeListView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void afterViewInit() {
        // Checks splash data, then config, then transcode; a null at any step gives version 1.
        SplashStartEntity splashData = (SplashStartEntity) AppUtil.loadDataFromLocate(activity, "splashdata");
        if (splashData != null) {
            if (splashData.getConfig() != null) {
                if (splashData.getConfig().getTranscode() != null) {
                    transcodeVersion = splashData.getConfig().getTranscode().getVersion();
                } else {
                    transcodeVersion = 1;
                }
            } else {
                transcodeVersion = 1;
            }
        } else {
            transcodeVersion = 1;
        }
        typeAdapter = new DeptTypeAdapter();
        typeAdapter.setData(activity, typeList);
        typeListView.setAdapter(typeAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter highlight and selectedIndex are updated together, so the shown choice is the
        // one that is sent.
        typeAdapter.setSelectedPosition(position);
        selectedIndex = position;
    }

    private void showSendConfirm() {
        Dialog alertDialog = DialogUtils.getInstance(this).createAlertDialog(getString(R.string.send_consultedit), getString(R.string.consult_send), null, null, new DialogUtils.OnAlertDialogListener() {
            @Override
            public void onPositiveClick(Dialog dialog, View v) {
                dialog.dismiss();
                checkNetworkAndUpload();
            }

            @Override
            public void onNegativeClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * With no pending files, submits directly. Otherwise it records the count and uploads at once
     * on Wi-Fi, or asks first on other networks; declining leaves every file pending.
     */
    private void checkNetworkAndUpload() {
        if (pendingFiles.isEmpty()) {
            submitConsult();
        } else {
            fileCount = pendingFiles.size();
            if (AppUtil.isWifi(this)) {
                showProgressDialog();
                uploadProgressBar.setProgress(0);
                uploadProgressText.setText(getString(R.string.aleady_upload) + "0%");
                uploadNextFile();
            } else {
                Dialog alertDialog = DialogUtils.getInstance(this).createAlertDialog(null, getString(R.string.suggest_send_with_wifi), getString(R.string.lib_sureTitle), null, new DialogUtils.OnAlertDialogListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        showProgressDialog();
                        uploadProgressBar.setProgress(0);
                        uploadProgressText.setText(getString(R.string.aleady_upload) + "0%");
                        uploadNextFile();
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog, View v) {
                        dialog.dismiss();
                    }
                });
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        }
    }

    /**
     * Maps each uploaded file to a type and id. "image" sends its id, "sound" is sent as "audio"
     * with its vid, and any other identifier is sent as "video" with its vid. If JSON creation
     * throws, dataInfo stays empty and the consult is still sent.
     */
    private void submitConsult() {
        loadingDialog.show();
        List<ConsultDataInfoEntity> dataInfos = new ArrayList<ConsultDataInfoEntity>();
        for (FileEntity entity : uploadedFiles) {
            String type = entity.getFile_identifier();
            if (type.equals("image")) {
                dataInfos.add(new ConsultDataInfoEntity("image", entity.getId()));
            } else if (type.equals("sound")) {
                dataInfos.add(new ConsultDataInfoEntity("audio", entity.getVid()));
            } else {
                dataInfos.add(new ConsultDataInfoEntity("video", entity.getVid()));
            }
        }
        String dataInfo = "";
        try {
            dataInfo = FastJsonTools.createJsonString(dataInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.d(dataInfo);
        // isPublic is sent as "1" or "0", and the cid comes from the selected type. On failure the
        // server message is shown and the user stays on this screen to try again.
        ConsultRequestManager.getInstance().sendConsult(activity, title, content, account.getMemberid(), typeList.get(selectedIndex).getCid(), department, isPublic ? "1" : "0", dataInfo,null,null, new ConsultApi.SendConsultCallback() {
            @Override
            public void onFailure(String errorSr) {
                showToast(errorSr);
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(BaseResultEntity entity) {
                showToast(R.string.send_success);
                loadingDialog.dismiss();
                // Unlike the cancel path, RESULT_OK carries no extras.
                setResult(RESULT_OK);
                EventBus.getDefault().post(ContentEditEnum.CONSULT_ADD);
                finishActi(ConsultTypeActivity.this, 1);
            }
        });
    }

    /**
     * The dialog is built once and reused. Its bar is the display width minus DIMEN_100PX wide,
     * with a maximum of 100. Back and outside touches cannot cancel it, so it closes only when the
     * last upload succeeds or an upload fails.
     */
    private void showProgressDialog() {
        if (uploadDialog == null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            View view = LayoutInflater.from(this).inflate(R.layout.view_horizontalprogressdialog, null);
            uploadProgressBar = (ProgressBar) view.findViewById(R.id.horizontal_progressbar);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) uploadProgressBar.getLayoutParams();
            lp.width = (int) (display.getWidth() - getResources().getDimension(R.dimen.DIMEN_100PX));
            uploadProgressBar.setLayoutParams(lp);
            uploadProgressBar.setMax(100);
            uploadProgressBar.setProgress(0);
            uploadProgressText = (TextView) view.findViewById(R.id.horizontal_progress_message);
            uploadDialog = new Dialog(this, R.style.custom_dialog);
            uploadDialog.setCancelable(false);
            uploadDialog.setCanceledOnTouchOutside(false);
            uploadDialog.setContentView(view);
        }
        uploadDialog.show();
    }

    /**
     * Uploads the head of pendingFiles. Each success removes the head and calls this method again,
     * so files go strictly one after another. The head's path goes into uploadPaths before the
     * upload starts.
     */
    private void uploadNextFile() {
        uploadPaths.add(pendingFiles.get(0).getPath());
        FileUploader.upload(pendingFiles.get(0).getType(), pendingFiles.get(0).getType(), pendingFiles.get(0).getPath(), false, new FileUploader.UploadCallback() {
            @Override
            public void onSuccess(FileEntity fileEntity) {
                // The head is still this file here, because removal happens only after the result
                // is recorded.
                fileEntity.setPath(pendingFiles.get(0).getPath());
                fileEntity.setFile_identifier(pendingFiles.get(0).getType());
                uploadedFiles.add(fileEntity);
                pendingFiles.remove(0);
                if (pendingFiles.isEmpty()) {
                    uploadDialog.dismiss();
                    submitConsult();
                } else {
                    uploadNextFile();
                }
            }

            @Override
            public void onProgress(long length, long progress, boolean isRemainShow, String nextFile) {
                if (isRemainShow) {
                    // Overall percent is this file's share scaled by 1/fileCount, plus
                    // 100/fileCount for each finished file. For example, with 4 files, 3 still
                    // pending and the current file at 50 of 200: 100*50/(4*200) gives 6 by long
                    // division, plus (4-3)*100/4 = 25, for 31.
                    float result = ((100 * progress) / (fileCount * length)) + ((fileCount - pendingFiles.size()) * 100 / fileCount);
                    uploadProgressBar.setProgress((int) result);
                    uploadProgressText.setText(getString(R.string.aleady_upload) + (int) result + "%");
                }
            }

            @Override
            public void onFailure() {
                uploadDialog.dismiss();
                // Drops the path added at the start of this attempt, so a retry, which adds it
                // again, leaves one entry per file.
                uploadPaths.remove(uploadPaths.size() - 1);
                showUploadFailed();
            }
        },transcodeVersion);
    }

    /**
     * Names the failed file by its stored index plus one, so index 0 is reported as attachment 1.
     * Continuing retries the same head file; declining leaves it pending for a later send or for
     * the result returned on back.
     */
    private void showUploadFailed() {
        String type = pendingFiles.get(0).getType();
        int index = pendingFiles.get(0).getIndex() + 1;
        String msg;
        if (type.equals("image")) {
            msg = String.format(getString(R.string.image_attach_upload_fail), index);
        } else if (type.equals("sound")) {
            msg = String.format(getString(R.string.audio_attach_upload_fail), index);
        } else {
            msg = String.format(getString(R.string.video_attach_upload_fail), index);
        }
        Dialog alertDialog = DialogUtils.getInstance(this).createAlertDialog(null, msg, getString(R.string.continue_to_upload), null, new DialogUtils.OnAlertDialogListener() {
            @Override
            public void onPositiveClick(Dialog dialog, View view) {
                dialog.dismiss();
                // The dialog was dismissed on failure, so it is shown again; the bar keeps its
                // last value until new progress arrives.
                showProgressDialog();
                uploadNextFile();
            }

            @Override
            public void onNegativeClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
}
