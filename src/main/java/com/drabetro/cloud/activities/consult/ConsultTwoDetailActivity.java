/*
 * Shows one consultation record fetched by content id and lets the user follow it, like it, share
 * it and open its media and related reports. afterViewInit resets the like state and calls
 * loadDetail. loadDetail's callback stores the entity in consultDetail and fills the counts,
 * follow icon, related list and transfer history, then hands off to refreshTagIcon and fillDetail
 * for the title, replies, images, videos and audio. Follow and like taps go through
 * submitOperation, which flips the local followed or digged flag and counters only after the
 * server reports success. Audio players are registered in the shared AppData maps, and
 * pauseAllPlayers and releasePlayers walk those maps on pause, finish and destroy.
 */
package com.drabetro.cloud.activities.consult;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.activities.PicPreviewActivity;
import com.drabetro.cloud.adapters.NewsListAdapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.BaseResultEntity;
import com.drabetro.cloud.entities.ConsultDetailEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.cloud.loader.ConsultRequestManager;
import com.drabetro.cloud.network.callback.ConsultDetailCallback;
import com.drabetro.cloud.network.callback.ConsultOperationCallback;
import com.drabetro.cloud.views.ConsultAudioView;
import com.drabetro.cloud.views.ConsultDetailVideoView;
import com.drabetro.cloud.views.ConsultTwoDetailAudioView;
import com.drabetro.cloud.views.MyQuestionAnswerView;
import com.cytero.librarys.utils.AnimationUtil;
import com.cytero.librarys.utils.AppUtil;
import com.cytero.librarys.utils.BgTool;
import com.cytero.librarys.utils.DialogUtils;
import com.cytero.librarys.utils.FastJsonTools;
import com.cytero.librarys.utils.ShareSDKUtils;
import com.cytero.librarys.utils.StringUtils;
import com.cytero.librarys.utils.ToastUtils;
import com.cytero.librarys.utils.XmlUtils;
import com.loopj.android.http.RequestHandle;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 问政详情页面
 */
public class ConsultTwoDetailActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Shared singleton holding the media player and audio view maps that addContentViews fills and
	 * releasePlayers clears.
	 */
	private AppData appData;
	/** title相关控件 */
	private RelativeLayout titleLayout;
	private TextView backButton;
	private TextView titleText;
	private TextView shareButton;
	private TextView askText;
	/** 加载相关控件 */
	private RelativeLayout loadingLayout;
	private ImageView loadImage;
	private TextView loadText;
	private ProgressBar loadProgress;
	/** 底部栏 */
	private RelativeLayout bottomLayout;
	/** 详情相关控件 */
	private ScrollView detailLayout;
	private TextView detailTitle;
	private TextView groupName;
	private TextView timeText;
	private TextView contentText;
	private LinearLayout fileLayout;
	private LinearLayout suggestLayout;
	private ImageView suggestStateIcon, supervisionIcon;
	private TextView browseNum;
	private TextView diggTv;
	private TextView diggNum;
	private TextView realName;
	/** 关注点赞控件 */
	private LinearLayout attentionLayout;
	private RelativeLayout diggLayout;
	private TextView attentionIcon;
	private TextView attentionText;
	private TextView diggIcon;
	private TextView diggTextBottom;
	private TextView diggNumDetail;
	private View themeLine;
	/** 相关推荐相关 */
	private LinearLayout recommendLayout;
	private TextView recommendTitle;
	/**
	 * Handles kept only so onDestroy can pass each one to cancleApiRequest.
	 */
	private RequestHandle commentRequest, detailRequest, extraRequest,
			operationRequest;
	/**
	 * Filled from the intent extra with "" appended, so a missing extra becomes the text "null"
	 * rather than a null reference.
	 */
	private String contentId;
	/**
	 * Parsed once in initData from the stored "account_info" value; stays null if parsing throws,
	 * and submitOperation then sends an empty member id.
	 */
	private AccountEntity account;
	/**
	 * Reused across loads: cleared before refilling, and handed whole to the picture preview so
	 * that a thumbnail's index matches its position in this list.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private Dialog progressDialog;
	/**
	 * Mirrors follow == 1 from the loaded detail, then flips on each successful follow operation;
	 * the server call is the same "follow" for both directions.
	 */
	private boolean followed;
	/**
	 * onClick only sends a like while this is false, so once a like succeeds further taps on the
	 * like button do nothing.
	 */
	private boolean digged = false;
	private TextView processText;
	/**
	 * True from the start of loadDetail until either callback runs; the retry image ignores taps
	 * while it is set.
	 */
	private boolean loading = false;
	/** 转交人信息总结 */
	private String transferSummary;
	/**
	 * Toggled by taps on groupNameLayout to show or hide the full transfer history in processText.
	 */
	private boolean groupNameExpanded;
	private LinearLayout groupNameLayout;
	/** 详情数据 */
	private ConsultDetailEntity consultDetail;
	/**
	 * Pixel width of the default display, the base that addContentViews divides among image
	 * thumbnails.
	 */
	private int screenWidth;
	private ListView relatedList;
	private NewsListAdapter relatedAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.aty_consult_two_detail;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// One cancelable progress dialog is shown while a follow or like request runs and is
		// dismissed by either callback or by onDestroy.
		progressDialog = DialogUtils.getInstance(this).createProgressDialog(
				null);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		appData = AppData.getInstance();
		contentId = getIntent().getStringExtra("contentId")+"";
		try {
			// Any parse failure is swallowed, leaving account null.
			account = FastJsonTools.createJsonBean(XmlUtils.getInstance(this)
					.getKeyStringValue("account_info", ""),
					AccountEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获取屏幕分辨率
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();

	}

	@Override
	protected void initView() {
		titleLayout = findView(R.id.title_layout);
		titleLayout.setBackgroundColor(getResources().getColor(
				R.color.color_ffffff));
		// The view with this id acts as the back button; onClick routes it to finishActi, which
		// releases audio players first.
		backButton = findView(R.id.tx_indicatorright);
		backButton.setOnClickListener(this);
		titleText = findView(R.id.tx_indicatorcentra);
		titleText.setText(R.string.consult_detail);
		titleText.setTextColor(getResources().getColor(R.color.color_000000));
		BgTool.setTextBgIcon(this, backButton, R.string.txicon_top_back_48,
				ActivityUtils.getThemeColor(activity), true);
		// +++++++++++++++++++++++++++++++++++++++++++++++++++
		// 加载view相关控件
		loadingLayout = (RelativeLayout) findViewById(R.id.news_content_BigImageView);
		loadImage = (ImageView) findViewById(R.id.add_load_image);
		// The status image doubles as a retry button once a load has failed.
		loadImage.setOnClickListener(this);
		loadText = (TextView) findViewById(R.id.add_load_text);
		loadProgress = (ProgressBar) findViewById(R.id.add_load_progress);
		// +++++++++++++++++++++++++++++++++++++++++++++++++++
		// 详情相关控件
		detailLayout = findView(R.id.consultdetail_layout);
		detailTitle = findView(R.id.consultdetail_title);
		groupName = findView(R.id.group_name);
		timeText = findView(R.id.consultdetail_time);
		contentText = findView(R.id.consultdetail_content);
		fileLayout = findView(R.id.consultdetail_file);
		suggestLayout = findView(R.id.consultdetail_suggest_content);
		askText = findView(R.id.tv_ask);
		shareButton = findView(R.id.tv_indicatorleft);
		shareButton.setOnClickListener(this);
		BgTool.setTextBgIcon(activity, shareButton, R.string.txicon_share_44,
				ActivityUtils.getThemeColor(this), true);
		suggestStateIcon = findView(R.id.consultdetail_suggest_state);
		browseNum = findView(R.id.browse_num);
		diggTv = findView(R.id.digg_tv);
		diggNum = findView(R.id.digg_num);
		supervisionIcon = findView(R.id.supervision_consult);
		// +++++++++++++++++++++++++++++++++++++++++++++++++++
		// 底部栏view
		bottomLayout = findView(R.id.bottom_rl);
		// +++++++++++++++++++++++++++++++++++++++++++++++++++
		// 关注点赞操作
		attentionLayout = findView(R.id.ll_attention);
		diggLayout = findView(R.id.rl_digg);
		attentionLayout.setOnClickListener(this);
		diggLayout.setOnClickListener(this);
		attentionIcon = findView(R.id.attention_icon_tv);
		attentionText = findView(R.id.attention_tv);
		diggIcon = findView(R.id.digg_icon_tv);
		diggTextBottom = findView(R.id.digg_tv_bottom);
		diggNumDetail = findView(R.id.digg_num_detail);
		realName = findView(R.id.realname);
		themeLine = findView(R.id.line_theme);
		themeLine.setBackgroundColor(ActivityUtils.getThemeColor(this));
		relatedList = findView(R.id.government_detail_consult_lv);
		recommendTitle = findView(R.id.title_recommend);
		recommendLayout = findView(R.id.recommend_ll);
		// 问题进度
		groupNameLayout = findView(R.id.ll_group_name);
		// Tapping this row toggles processText; loadDetail makes it unclickable when there is no
		// transfer history.
		groupNameLayout.setOnClickListener(this);
		processText = findView(R.id.process_government);
	}

	@Override
	protected void afterViewInit() {
		// Starts empty; loadDetail clears and refills it with the record's related items.
		relatedAdapter = new NewsListAdapter(this, new ArrayList<NewItem>(), 3);
		recommendTitle.setText("相关报道");
		diggTextBottom.setText("点赞");
		attentionText.setText("关注");
		relatedList.setOnItemClickListener(this);
		// An empty BitmapDrawable draws nothing, so pressed rows show no highlight.
		relatedList.setSelector(new BitmapDrawable());
		relatedList.setAdapter(relatedAdapter);

		// Resets the like counters and icon to the not-liked state before the first load.
		diggNum.setVisibility(View.GONE);
		diggTv.setVisibility(View.GONE);
		digged = false;
		BgTool.setTextBgIcon(this, diggIcon, R.string.txicon_zan,
				R.color.color_2589ff);
		diggTextBottom.setText("点赞");
		loadDetail();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tx_indicatorright:
			finishActi(activity, 1);
			break;
		case R.id.tv_indicatorleft:
			shareDetail();
			break;
		case R.id.add_load_image:
			// Skips the request while one is already in flight, so repeated taps on the retry
			// image start at most one load.
			if (!loading)
				loadDetail();
			break;
		case R.id.ll_attention:
			// Following needs a loaded record and a logged-in account; ensureLoggedIn shows the
			// login prompt and returns false otherwise.
			if (consultDetail != null && ensureLoggedIn())
				submitOperation(operationRequest, "follow", 0,
						R.string.attention_success, R.string.attention_fail);
			break;
		case R.id.rl_digg:
			// Liking does not check login; submitOperation sends an empty member id when no
			// account was parsed.
			if (!digged && consultDetail != null)
				submitOperation(operationRequest, "digg", 0,
						R.string.zan_success, R.string.zan_fail);
			break;
		case R.id.ll_group_name:
			if (!groupNameExpanded) {
				groupNameExpanded = true;
				processText.setVisibility(View.VISIBLE);
			} else {
				groupNameExpanded = false;
				processText.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The loading drawable id acts as a switch: passing it shows the spinner and hides the image,
	 * while any other id is shown in the image view. For example, loadDetail passes
	 * R.drawable.loading to show the spinner, and its failure path passes R.drawable.loading_cup
	 * to show a tappable image.
	 */
	private void showLoadState(int imageId, int textId) {
		loadingLayout.setVisibility(View.VISIBLE);
		loadText.setText(textId);
		if (imageId == R.drawable.loading) {
			loadProgress.setVisibility(View.VISIBLE);
			loadImage.setVisibility(View.GONE);
		} else {
			loadImage.setVisibility(View.VISIBLE);
			loadProgress.setVisibility(View.GONE);
			loadImage.setImageResource(imageId);
		}
	}

	/**
	 * Hides the detail view and shows the spinner before requesting, so stale content is not
	 * visible during a reload.
	 */
	private void loadDetail() {
		loading = true;
		showLoadState(R.drawable.loading, R.string.loading);
		detailLayout.setVisibility(View.GONE);
		// Handle stored so onDestroy can cancel the request if the screen closes first.
		detailRequest = ConsultRequestManager.getInstance().requestConsultDetail(activity,
				contentId, new ConsultDetailCallback() {
					@Override
					public void onFailure(String strMsg) {
						// On failure the server message is shown as a toast and the status image
						// is left visible for a retry.
						showToast(strMsg);
						showLoadState(R.drawable.loading_cup,
								R.string.load_fail_null);
						detailLayout.setVisibility(View.GONE);
						loading = false;

					}

					@Override
					public void onSuccess(ConsultDetailEntity detail) {
						loading = false;
						// A successful response with no entity is shown as a no-data state instead
						// of an empty detail view.
						if (detail == null) {
							showLoadState(R.drawable.comment_nodata,
									R.string.load_fail_null);
							detailLayout.setVisibility(View.GONE);
						} else {
							loadingLayout.setVisibility(View.GONE);
							detailLayout.setVisibility(View.VISIBLE);
							// Stored before anything is filled, because refreshTagIcon,
							// fillDetail, submitOperation, shareDetail and onItemClick all read
							// this field.
							consultDetail = detail;
							browseNum.setText(detail.getPv() + "");
							if (consultDetail.getFollow() == 1) {
								followed = true;
								BgTool.setTextBgIcon(
										activity,
										attentionIcon,
										R.string.txicon_collect_had,
										R.color.color_2589ff);
							} else {
								followed = false;
								BgTool.setTextBgIcon(
										activity,
										attentionIcon,
										R.string.txicon_un_collect_48,
										R.color.color_2589ff);
							}
							diggNumDetail.setText(detail.getDigg() + "");
							
							// The related section appears only for a non-empty list; the adapter
							// is cleared first so a reload does not append duplicate rows.
							if(consultDetail.getRelated()!=null && consultDetail.getRelated().size()!=0){
								recommendLayout.setVisibility(View.VISIBLE);
								relatedAdapter.clearData();
								relatedAdapter.appendData(consultDetail.getRelated());
								// The list sits inside a ScrollView, so it is given the full
								// height of its rows to show them all without its own scrolling.
								fixListViewHeight(relatedList);
							}else{
								recommendLayout.setVisibility(View.GONE);
							}
							// Builds the history one line per transfer, each prefixed with a
							// newline; status 1, group "A" and time "T" add "\n已受理·A T".
							StringBuffer transfer = new StringBuffer(); 
							List<ConsultDetailEntity.Transfer> transferList = detail
									.getTransfer();
							if (transferList != null
									&& transferList.size() > 0) {
								for (ConsultDetailEntity.Transfer transferString : transferList) {
									String statusText = statusText(transferString
											.getStatus());
									transfer.append("\n"+statusText+"·"+transferString.getGroupname()+" "+transferString.getCreatedstr());
								}
								// The summary comes from the last transfer: just its status text
								// when its group name is empty, otherwise "status · group", e.g.
								// last status 3 with group "A" gives "已回复 · A".
								if (consultDetail.getStatus() != 0) {
									transferSummary = StringUtils
											.isEmpty(consultDetail
													.getTransfer()
													.get(consultDetail
															.getTransfer()
															.size() - 1)
													.getGroupname()) ? statusText(consultDetail
											.getTransfer()
											.get(consultDetail
													.getTransfer().size() - 1)
											.getStatus())
											: statusText(consultDetail
													.getTransfer()
													.get(consultDetail
															.getTransfer()
															.size()
															- 1).getStatus())
													+ " · "
													+ consultDetail
													.getTransfer()
													.get(consultDetail
															.getTransfer()
															.size()
															- 1).getGroupname();
								}
							}
							
							processText.setText(transfer);
							// With no transfers the row is made unclickable, so the empty history
							// cannot be toggled open.
							if(transfer.length() == 0){
								groupNameLayout.setClickable(false);
							}
							refreshTagIcon();
							fillDetail();

							// Called with "SYS_READ" after each successful load.
							ActivityUtils.getIntegarl(activity, "SYS_READ");
						}
					}
				});
	}

	/**
	 * Maps a transfer status code to its label; codes outside 0 to 3 and -1 fall back to the
	 * transferred label, so 5 gives "已转交".
	 */
	protected String statusText(int status) {
		String strStatus;
		switch (status) {
		case 0:// 已转交
			strStatus = "已转交";
			break;
		case 1:// 已受理
			strStatus = "已受理";
			break;
		case 2:// 已退回
			strStatus = "已退回";
			break;
		case 3:// 已回复
			strStatus = "已回复";
			break;
		case -1:// 已审核
			strStatus = "已审核";
			break;

		default:
			strStatus = "已转交";
			break;
		}
		return strStatus;
	}
	
	/**
	 * Sets the list's height to the sum of every row's measured height so that the whole list fits
	 * in the enclosing scroll view. Each row is created fresh with a null convert view and
	 * measured with unspecified width and height. Nothing changes when the list has no adapter.
	 */
	public static void fixListViewHeight(ListView lv) {
        // 获取ListView对应的Adapter 
        ListAdapter listAdapter = lv.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, lv);
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度 
            }

            ViewGroup.LayoutParams params = lv.getLayoutParams();
            params.height = totalHeight;
            lv.setLayoutParams(params);
        }
    }

	/**
	 * Shows the progress dialog and sends the named operation for contentId with the account's
	 * member id, or "" when there is none. Both callbacks dismiss the dialog. Only onSuccess
	 * changes local state: it flips the like or follow flag and updates the counter or icon to
	 * match.
	 */
	private void submitOperation(RequestHandle client, final String operation,
			int defaultTextRes, final int succTextRes, final int failTextRes) {
		progressDialog.show();
		operationRequest = ConsultRequestManager.getInstance().requestConsultOperation(this, contentId, operation,
				defaultTextRes, account == null ? "" : account.getMemberid(),
				new ConsultOperationCallback() {
					@Override
					public void onFailure(String strMsg) {
						ToastUtils.show(activity, strMsg);
						if (progressDialog.isShowing())
							progressDialog.dismiss();
					}

					@Override
					public void onSuccess(BaseResultEntity result) {
						// Follow reports success or cancellation with its own toast below.
						if (!"follow".equals(operation))
							ToastUtils.show(activity, getString(succTextRes));
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// A successful like flips digged and moves the count by one in the
						// matching direction, e.g. a digg count of 7 becomes 8 on the first like.
						if ("digg".equals(operation)) {
							if (!digged) {
								digged = true;
								BgTool.setTextBgIcon(activity, diggIcon,
										R.string.txicon_yizan,
										R.color.color_2589ff);
								consultDetail.setDigg(consultDetail.getDigg() + 1);
							} else {
								digged = false;
								BgTool.setTextBgIcon(activity, diggIcon,
										R.string.txicon_zan,
										R.color.color_2589ff);
								consultDetail.setDigg(consultDetail.getDigg() - 1);
							}
							diggNumDetail.setText(consultDetail.getDigg() + "");
						}
						// Which toast and icon appear depends on the local followed flag at the
						// time the response arrives, and consultDetail's follow value is kept in
						// step with it.
						if ("follow".equals(operation)) {
							if (!followed) {
								followed = true;
								BgTool.setTextBgIcon(activity, attentionIcon,
										R.string.txicon_collect_had,
										R.color.color_2589ff);
								ToastUtils.show(
										activity,
										getResources().getString(
												R.string.attention_success));
								consultDetail.setFollow(1);
							} else {
								followed = false;
								BgTool.setTextBgIcon(activity, attentionIcon,
										R.string.txicon_un_collect_48,
										R.color.color_2589ff);
								ToastUtils.show(
										activity,
										getResources().getString(
												R.string.attention_cancel));
								consultDetail.setFollow(0);
							}
						}
						// Called with "SYS_LIKE" after every successful operation, follow as well
						// as like.
						ActivityUtils.getIntegarl(activity, "SYS_LIKE");
					}
				});

	}

	/**
	 * Reads the stored account again on each call into a local variable, so the field set in
	 * initData is not updated. A logged-in user is one whose parsed account has a non-empty member
	 * id. In every other case, including a parse exception, it shows a dialog whose positive
	 * button starts the login screen, and it returns false, so the user must tap follow again
	 * after logging in.
	 */
	private boolean ensureLoggedIn() {
		AccountEntity account;
		try {
			account = FastJsonTools.createJsonBean(XmlUtils.getInstance(this)
					.getKeyStringValue("account_info", ""),
					AccountEntity.class);
			if (account != null && !StringUtils.isEmpty(account.getMemberid()))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		DialogUtils dialog = DialogUtils.getInstance(this);
		dialog.createAlertDialog(null,
				getString(R.string.please_login), getString(R.string.login),
				null, new DialogUtils.OnAlertDialogListener() {

					@Override
					public void onPositiveClick(Dialog dialog, View view) {
						dialog.dismiss();
						ActivityUtils.startLoginActivity(activity,
								LoginType.CONSULTDETAIL);
					}

					@Override
					public void onNegativeClick(Dialog dialog, View view) {
						dialog.dismiss();
					}
				}).show();
		return false;
	}

	/**
	 * The state icon is chosen from the record status passed as a string. The supervision icon is
	 * made INVISIBLE rather than GONE, so it keeps its space in the layout.
	 */
	protected void refreshTagIcon() {
		if (consultDetail != null) {
			suggestStateIcon.setImageResource(ActivityUtils
					.getConsultTwoTagIcon(consultDetail.getStatus() + ""));
			suggestStateIcon.setVisibility(View.VISIBLE);
			if (consultDetail.getIsflag() == 1) {
				supervisionIcon.setVisibility(View.VISIBLE);
			} else {
				supervisionIcon.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Expects consultDetail to be set. Appending "" shows a null title as the text "null".
	 */
	private void fillDetail() {
		detailTitle.setText(consultDetail.getTitle() + "");
		
		if (consultDetail.getContents() != null) {
			addContentViews(consultDetail.getContents());
		}
		// Reply views are added only for a non-empty reply list; otherwise the whole reply section
		// is hidden.
		if (consultDetail.getReply() != null && !consultDetail.getReply().isEmpty()) {
			suggestLayout.setVisibility(View.VISIBLE);
			addReplyViews(consultDetail.getReply());
		}else{
			suggestLayout.setVisibility(View.GONE);
		}
		// The progress row is shown only when loadDetail produced a transfer summary.
		if(StringUtils.isEmpty(transferSummary)){
			groupNameLayout.setVisibility(View.GONE);
		}else{
			groupNameLayout.setVisibility(View.VISIBLE);
		}
		groupName.setText(transferSummary);
		timeText.setText(consultDetail.getCreated());
		if(consultDetail.getAnonymity() == 0){//0匿名，1实名
			realName.setText(R.string.type_anonymity_publish);
		}else{
			realName.setText(consultDetail.getRealname()+"");
		}
	}

	/**
	 * Adds one answer view per reply, in list order, to the reply section. Tapping a view opens
	 * the department screen with that reply's group id.
	 */
	private void addReplyViews(List<ConsultDetailEntity.ConsultReply> reply) {
		for (int i = 0; i < reply.size(); i++) {
			MyQuestionAnswerView suggestView = new MyQuestionAnswerView(this);
			final ConsultDetailEntity.ConsultReply replyPosition = reply.get(i);
			suggestView.setData(consultDetail, replyPosition, replyPosition.getRate1(),contentId,
					account == null ? null : account.getMemberid());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			suggestView.setLayoutParams(layoutParams);
			suggestView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ConsultTwoDetailActivity.this.activity, ConsultTwoDepartmentActivity.class);
					intent.putExtra("groupid", replyPosition.getGroup().getGroupid());
					startActivity(intent);
				}
			});
			suggestLayout.addView(suggestView);
		}
	}

	/**
	 * Shows the text, then appends image, video and audio views to fileLayout, which is made
	 * visible only when at least one of them is added.
	 */
	private void addContentViews(ConsultDetailEntity.ConsultContentEntity consultContentEntity) {
		if (StringUtils.isEmpty(consultContentEntity.getText())) {
			contentText.setVisibility(View.GONE);
		} else {
			contentText.setVisibility(View.VISIBLE);
			contentText.setText(consultContentEntity.getText() + "");
		}
		// 根据屏幕宽度和文字宽度计算图片区域宽度
		int contentWidth = (int) ((int) askText.getPaint().measureText("问") + this.getResources().getDimension(R.dimen.DIMEN_140PX));
		int mBroke_img_width = screenWidth - contentWidth;
		// 判断是否有图片
		if (consultContentEntity.getImage() != null && !consultContentEntity.getImage().isEmpty()) {
			imageUrls.clear();
			for (ConsultDetailEntity.ConsultContentEntity.ConsultContent imageContent : consultContentEntity.getImage()) {
				imageUrls.add(imageContent.getContent());
			}
			if (imageUrls != null && imageUrls.size() > 0) {
				LinearLayout mPicBrokeDetailVideoView_ll = new LinearLayout(
						this);
				mPicBrokeDetailVideoView_ll.setOrientation(LinearLayout.HORIZONTAL);
				mPicBrokeDetailVideoView_ll
						.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
				int suggestImgSize = 3;
				// Shows at most three thumbnails, but the preview receives the full list; with 5
				// urls, 3 are shown and the preview can page through all 5.
				final int length = suggestImgSize > imageUrls.size() ? imageUrls.size() : suggestImgSize;
				for (int j = 0; j < length; j++) {
					// Final copy of the loop index so each click listener opens the preview at its
					// own image.
					final int position = j;
					ImageView imageView = new ImageView(this);
					ImageLoader.getInstance().displayImage(
							imageUrls.get(position), imageView,
							ImageOptionsUtils.getListOptions(0));
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setLayoutParams(new LinearLayout.LayoutParams(mBroke_img_width / suggestImgSize,mBroke_img_width / suggestImgSize));
					LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
					layoutparams.setMargins(5, 5, 5, 5);
					imageView.setLayoutParams(layoutparams);
					mPicBrokeDetailVideoView_ll.addView(imageView);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ConsultTwoDetailActivity.this.activity, PicPreviewActivity.class);
							intent.putStringArrayListExtra("photoList",imageUrls);
							intent.putExtra("index", position);
							ConsultTwoDetailActivity.this.activity.startActivity(intent);
							AnimationUtil.setAcitiityAnimation(
									ConsultTwoDetailActivity.this.activity, 0);
						}
					});
				}
				fileLayout.setVisibility(View.VISIBLE);
				fileLayout.addView(mPicBrokeDetailVideoView_ll);
			}
		}
		// ++++++++++++++++++++++++++++++++
		// 处理视频
		if (consultContentEntity.getVideo() != null
				&& !consultContentEntity.getVideo().isEmpty()) {
			int length = consultContentEntity.getVideo().size();
			for (int i = 0; i < length; i++) {
				ConsultDetailEntity.ConsultContentEntity.ConsultVideoContent videoContent = consultContentEntity
						.getVideo().get(i);
				// Each video plays its sd url; only the state "success" sets the flag passed to
				// the video view constructor.
				final String videoUrl = videoContent.getContent().getSd();
				ConsultDetailVideoView mVideoBrokeDetailVideoView;
				String videoThumb = videoContent.getThumb();
				if ("success".equals(videoContent.getState())) {
					mVideoBrokeDetailVideoView = new ConsultDetailVideoView(
							this, false, 0, 0, true, videoUrl);
				} else {
					mVideoBrokeDetailVideoView = new ConsultDetailVideoView(
							this, false, 0, 0, false, videoUrl);
				}
				mVideoBrokeDetailVideoView.setBackgroundColor(Color.WHITE);
				mVideoBrokeDetailVideoView
						.setLayoutParams(new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources()
										.getDimension(R.dimen.DIMEN_300PX)));
				mVideoBrokeDetailVideoView.setThumb(videoThumb, i);
				fileLayout.setVisibility(View.VISIBLE);
				fileLayout.addView(mVideoBrokeDetailVideoView);

			}
		}
		// ++++++++++++++++++++++++++++++++
		// 处理音频
		releasePlayers();
		if (consultContentEntity.getAudio() != null
				&& !consultContentEntity.getAudio().isEmpty()) {
			int length = consultContentEntity.getAudio().size();
			for(int i=0;i < length;i++){
				ConsultDetailEntity.ConsultContentEntity.ConsultContent audioContent = consultContentEntity
						.getAudio().get(i);
				final String audioUrl = audioContent.getContent();
				// One MediaPlayer per clip, stored under the url plus its index, so the same url
				// listed twice gets distinct keys such as "u0" and "u1".
				MediaPlayer mMediaPlayer = new MediaPlayer();
				ConsultTwoDetailAudioView mConsultAudioView;
				if ("success".equals(audioContent.getState())) {
					mConsultAudioView = new ConsultTwoDetailAudioView(this, true, i,
							audioContent.getPlaytime());
				} else {
					// Clips whose state is not "success" get a play time of 0.
					mConsultAudioView = new ConsultTwoDetailAudioView(this, false, i, 0);
				}
				appData.addPlayerMap(audioUrl + i, mMediaPlayer);
				mConsultAudioView.setPlayer(mMediaPlayer, audioUrl);
				appData.addConsultTwoDetailAudioViewMap(audioUrl + i,
						mConsultAudioView);
				fileLayout.setVisibility(View.VISIBLE);
				fileLayout.addView(mConsultAudioView);
			}
		}
	}

	/**
	 * Pauses every player in the shared player map, then calls stopPlay on every view in the
	 * broke-detail audio view map.
	 */
	public void pauseAllPlayers() {
		Iterator<String> playerIte = appData.getPlayerMap().keySet()
				.iterator();
		while (playerIte.hasNext()) {
			String key = playerIte.next();
			MediaPlayer mPlayer = appData.getPlayerMap().get(key);
			mPlayer.pause();
		}
		Iterator<String> audioIte = appData.getBrokeDetailAudioViewMap()
				.keySet().iterator();
		while (audioIte.hasNext()) {
			String key = audioIte.next();
			ConsultAudioView mAudioView = appData.getBrokeDetailAudioViewMap()
					.get(key);
			mAudioView.stopPlay();
		}
	}

	/**
	 * MediaPlayer.pause throws IllegalStateException in states where pausing is not allowed. If
	 * that happens, it is caught here and both map clears are skipped.
	 */
	public void releasePlayers() {
		try {
			pauseAllPlayers();
			appData.clearBrokeDetailAudioViewMap();
			appData.clearPlayerMap();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Players are only paused here, not released, so returning to the screen keeps the same
		// audio views and players.
		pauseAllPlayers();
	}

	@Override
	protected void onDestroy() {
		// Releases players and cancels every stored request before dismissing the dialog and
		// calling super.
		releasePlayers();
		cancleApiRequest(activity, detailRequest);
		cancleApiRequest(activity, commentRequest);
		cancleApiRequest(activity, extraRequest);
		cancleApiRequest(activity, operationRequest);
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void finishActi(Activity acti, int num) {
		// Releases players before the base class finishes the screen, so audio stops when the back
		// button is used.
		releasePlayers();
		super.finishActi(acti, num);
	}

	/***
	 * 分享页面
	 */
	private void shareDetail() {
		// Sharing needs a loaded record with share data. A null title is replaced by "" and used
		// as both the share title and its text.
		if (consultDetail != null && consultDetail.getShares() != null) {
			String title;
			if (consultDetail.getTitle() == null) {
				title = "";
			} else {
				title = consultDetail.getTitle();
			}
			ShareSDKUtils.showShare(activity, false, null, title, consultDetail
					.getShares().getUrl(), consultDetail.getShares()
					.getThumb(), title);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Without a network connection only a toast is shown. Otherwise the tapped related item is
		// wrapped in a one-item list at position 0, and its appid is passed as the module id for
		// the news detail screen.
		if (AppUtil.isNetworkAvailable(this)) {
			NewItem item = consultDetail.getRelated().get(position);
			NewsItemEntity entity = new NewsItemEntity();
			List<NewItem> lists = new ArrayList<NewItem>();
			lists.add(item);
			entity.setPosition(0);
			entity.setLists(lists);
			int modleID = item.getAppid();
			Bundle bundle = new Bundle();
			bundle.putSerializable("entity", entity);
			ActivityUtils.startNewsDetailActivity(this, modleID, new Intent(),
					bundle, item, true);
		} else
			ToastUtils.show(this, getResources().getString(R.string.nonet));
	}
}
