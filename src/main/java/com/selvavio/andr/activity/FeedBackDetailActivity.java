/*
 * Shows one feedback entry with its replies, and lets the user either reply to it or end it.
 * onCreate reads the entry id and parent id from the launching Intent, and initView calls getData.
 * getData fetches a token, loads the first returned entry into feedBackItemBean, and decides which
 * of the unanswered, reply-option and stopped layouts show. The radio group sets isCanReply, and
 * the confirm button then calls replyFeedBack or asks for confirmation before finishFeedBack. Both
 * of those read feedBackItemBean, so they rely on getData having filled it; setData builds one row
 * per reply comment.
 */
package com.selvavio.andr.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.FeedBackItemBean;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_feed_back_detail)
public class FeedBackDetailActivity extends BaseActivity {

    private static final String TAG = "FeedBackDetailActivity";
    @ViewInject(R.id.title)
    private TextView mTitle;
    @ViewInject(R.id.name_tv)
    private TextView mNameTv;
    @ViewInject(R.id.time_tv)
    private TextView mTimeTv;
    @ViewInject(R.id.feedback_content_tv)
    private TextView mFeedbackContentTv;
    @ViewInject(R.id.reply_layout)
    private LinearLayout mReplyLayout;
    @ViewInject(R.id.content_et)
    private EditText mContentEt;
    @ViewInject(R.id.radio_group)
    private RadioGroup mRadioGroup;
    /**
     * Chooses what the confirm button does: true sends a reply, false asks to end the feedback. It
     * starts false, so a tap before any radio choice opens the end-feedback dialog.
     */
    private boolean isCanReply = false;
    @ViewInject(R.id.reply_input_layout)
    private View mReplyInputLayout;
    @ViewInject(R.id.sure_btn_tv)
    private TextView mSureBtnTv;
    /**
     * Entry id taken from the "id" Intent extra and sent as the itemId query parameter of the list
     * request.
     */
    private String mId;
    /**
     * First entry returned by getData; finishFeedBack and replyFeedBack read its ids, tenant and
     * title, so it must be set before either runs.
     */
    private FeedBackItemBean feedBackItemBean;
    @ViewInject(R.id.stop_layout)
    private View mStopLayout;
    @ViewInject(R.id.reply_option_layout)
    private View mReplyOptionLayout;
    @ViewInject(R.id.unanswer_layout)
    private View mUnanswerLayout;
    /**
     * Only assigned here in this class, so getData always asks for page 1 with a page size of 20.
     */
    private int page = 1;
    /**
     * Taken from the "parentId" Intent extra and passed unchanged as the parentId query parameter.
     */
    private String parentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this); // 使用 xUtils3 注入视图
        mId = getIntent().getStringExtra("id");
        parentId = getIntent().getStringExtra("parentId");
        // The loading dialog is created before initView because initView starts getData, which
        // calls dialogShow at once.
        createLoadingDialog(this, "加载中...");
        initView();
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Picking "yes" hides the input and relabels the button, so the next tap confirms
                // ending rather than replying.
                if (checkedId == R.id.yes_rb) {//选择结束反馈时隐藏回复输入框

                    isCanReply = false;
                    mReplyInputLayout.setVisibility(View.GONE);
                    mSureBtnTv.setText("确认结束");
                } else if (checkedId == R.id.no_rb) {//选择继续回复时显示回复输入框

                    isCanReply = true;
                    mReplyInputLayout.setVisibility(View.VISIBLE);
                    mSureBtnTv.setText("确认回复");

                }

            }
        });
        mSureBtnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCanReply) {
                    // The text is trimmed before the check, so input made only of spaces counts as
                    // empty and no request is sent.
                    if (mContentEt.getText().toString().trim().isEmpty()) {
                        ToastUtils.showToast("请输入回复内容");
                    } else {
                        replyFeedBack();
                    }
                } else {
                    // With replying off, the tap only opens a confirmation; nothing is sent until
                    // its positive button is pressed.
                    showMissingPermissionDialog();
                }
            }
        });

    }

    @Override
    protected void initView() {
        mTitle.setText("反馈详情");
        getData();
    }

    @Event(value = R.id.back, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        // Only the back view is bound by the annotation, and the id check keeps other views from
        // closing the screen.
        if (view.getId() == R.id.back){
            finish();
        }
    }

    /// 确认是否结束本次反馈
    private void showMissingPermissionDialog() {
        // Despite its name, this dialog confirms ending the feedback: the negative button only
        // closes it, and the positive one calls finishFeedBack.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(FeedBackDetailActivity.this);
        builder.setTitle("提示");
        builder.setMessage("您确定结束本次反馈吗？");

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishFeedBack();
                    }
                });

        builder.show();
    }

    private void getData() {
        // With no network, noNetError runs and no token or request is made, so the screen keeps
        // its empty layout.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        // The request is built inside the token callback, because the X-token header needs the
        // token that TokenManager returns.
        TokenManager.getInstance(FeedBackDetailActivity.this.context).getToken(new TokenManager.TokenCallback() {

            @Override
            public void onSuccess(String token) {
                RequestParams params =
                        Tool.getParams("", context, "https://service.example/api/cms/complain/front/personal/listPage");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("itemId", mId + "");
                params.addQueryStringParameter("pageNo", page + "");
                params.addQueryStringParameter("parentId", parentId);
                params.addQueryStringParameter("pageSize", "20");
                x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", result);
                        BaseResponse<PageResponse<FeedBackItemBean>> baseBean =
                                BaseResponse.parse(result, new TypeToken<BaseResponse<PageResponse<FeedBackItemBean>>>() {
                                });
                        // A status code of 1 is treated as success; any other parsed status shows
                        // the server's message, and a null parse result shows nothing.
                        if (baseBean != null && baseBean.getStatusCode() == 1) {
                            PageResponse<FeedBackItemBean> item = baseBean.getDataPoints();
                            if (item.getList() != null && !item.getList().isEmpty()) {

                                // Only the first entry of the page is shown; any further entries
                                // are ignored.
                                feedBackItemBean = item.getList().get(0);

                                mNameTv.setText("我(" + feedBackItemBean.getCreator() + ")");
                                mTimeTv.setText(feedBackItemBean.getCreateTime());
                                mFeedbackContentTv.setText(feedBackItemBean.getContent());
                                // The three checks together give three states. Stopped: the
                                // unanswered and option layouts are hidden and the stop layout
                                // shows. Replied but not stopped: only the option layout shows.
                                // Neither: only the unanswered layout shows.
                                if (feedBackItemBean.isStop() || feedBackItemBean.isReply()) {
                                    mUnanswerLayout.setVisibility(View.GONE);
                                } else {
                                    mUnanswerLayout.setVisibility(View.VISIBLE);
                                }
                                if (feedBackItemBean.isReply()) {
                                    mReplyOptionLayout.setVisibility(View.VISIBLE);
                                } else {
                                    mReplyOptionLayout.setVisibility(View.GONE);
                                }
                                // This check must stay after the isReply one, because a stopped
                                // entry that also has a reply has its option layout hidden again
                                // here.
                                if (feedBackItemBean.isStop()) {
                                    mReplyOptionLayout.setVisibility(View.GONE);
                                    mStopLayout.setVisibility(View.VISIBLE);
                                } else {
                                    mStopLayout.setVisibility(View.GONE);
                                }
                                // Replies are rebuilt only when the list is non-empty; otherwise
                                // their container is hidden.
                                if (feedBackItemBean.getReplyComment().size() != 0) {
                                    mReplyLayout.setVisibility(View.VISIBLE);
                                    setData(feedBackItemBean.getReplyComment());
                                } else {
                                    mReplyLayout.setVisibility(View.GONE);
                                }

                            }

                        } else if (baseBean != null) {
                            ToastUtils.showToast(FeedBackDetailActivity.this.context, baseBean.getStatusMessage());
                        }
                        // dialogDismiss is also called from onFinished, so the dialog closes
                        // whether or not this branch sets any views.
                        FeedBackDetailActivity.this.dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        // 更详细的错误信息处理
                        if (ex instanceof org.xutils.ex.HttpException) {
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 如果是401未登录错误，跳转到登录页面
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(FeedBackDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }

                        }

                        // Every other failure, including HTTP errors with other codes, ends with
                        // the same generic toast.
                        ToastUtils.showToast(FeedBackDetailActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onFinished() {
                        FeedBackDetailActivity.this.dialogDismiss();
                    }

                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                        FeedBackDetailActivity.this.dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                dialogDismiss();
                ToastUtils.showToast(FeedBackDetailActivity.this.context, "获取token失败");
            }
        });

    }

    /**
     * Sends the stop request for the entry loaded by getData; it is reached only from the
     * confirmation dialog.
     */
    private void finishFeedBack() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        TokenManager.getInstance(FeedBackDetailActivity.this.context).getToken(new TokenManager.TokenCallback() {

            @Override
            public void onSuccess(String token) {
                RequestParams params =
                        Tool.getParams("", context, "https://service.example/api/cms/complain/front/personal/stop");
                params.addHeader("X-token", token);

                // The entry id goes in the query string even though the request is a POST.
                params.addQueryStringParameter("id", feedBackItemBean.getId() + "");

                x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", result);
                        BaseResponse<String> baseBean = BaseResponse.parse(result, new TypeToken<BaseResponse<String>>() {
                        });
                        if (baseBean != null && baseBean.getStatusCode() == 1) {
                            String staffList = baseBean.getDataPoints();
                            ToastUtils.showToast(FeedBackDetailActivity.this.context, "操作成功");
                            // On success the activity closes; on a status other than 1 it stays
                            // open and shows the server message.
                            finish();
                        } else if (baseBean != null) {
                            ToastUtils.showToast(FeedBackDetailActivity.this.context, baseBean.getStatusMessage());
                        }
                        FeedBackDetailActivity.this.dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        FeedBackDetailActivity.this.dialogDismiss();
                        ToastUtils.showToast(FeedBackDetailActivity.this.context, "获取数据失败");
                    }

                    @Override
                    public void onFinished() {
                        FeedBackDetailActivity.this.dialogDismiss();
                    }

                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                        FeedBackDetailActivity.this.dialogDismiss();

                    }
                });
            }

            @Override
            public void onFailure(String error) {
                dialogDismiss();
                ToastUtils.showToast(FeedBackDetailActivity.this.context, "获取token失败");
            }
        });
    }

    /**
     * Posts the trimmed reply text as a new item linked to the loaded entry; it is reached only
     * when isCanReply is true and the text is non-empty.
     */
    private void replyFeedBack() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        TokenManager.getInstance(FeedBackDetailActivity.this.context).getToken(new TokenManager.TokenCallback() {

            @Override
            public void onSuccess(String token) {

                RequestParams params =
                        Tool.getParams("", context, "https://service.example/api/cms/complain/front/save");
                params.addHeader("X-token", token);
                params.addBodyParameter("platform", "6");
                params.addBodyParameter("content", mContentEt.getText().toString().trim()); // 回复内容
                params.addBodyParameter("itemId", feedBackItemBean.getItemId());
                // The reply's parentId is the loaded entry's own id, which links the new item
                // under that entry.
                params.addBodyParameter("parentId", feedBackItemBean.getId()); // 所回复的反馈ID
                params.addBodyParameter("type", "5");
                params.addBodyParameter("tenantId", feedBackItemBean.getTenantId()); // 租户ID

                params.addBodyParameter("title", feedBackItemBean.getTitle());

                x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The log line prints the request params before the response body.
                        Log.d("result==", params + result);
                        BaseResponse<String> baseBean = BaseResponse.parse(result, new TypeToken<BaseResponse<String>>() {
                        });
                        if (baseBean != null && baseBean.getStatusCode() == 1) {
                            ToastUtils.showToast(FeedBackDetailActivity.this.context, "提交成功！");
                            // After a successful reply the screen closes, so the new reply is not
                            // shown here.
                            finish();
                        } else if (baseBean != null) {
                            ToastUtils.showToast(FeedBackDetailActivity.this.context, baseBean.getStatusMessage());
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable error, boolean isOnCallback) {
                        error.printStackTrace();
                        // Errors here go to httpError instead of the generic toast that getData
                        // uses.
                        httpError(error);
                        dialogDismiss();

                    }

                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });

            }

            @Override
            public void onFailure(String error) {
                // A token failure here only closes the dialog, without the toast the other two
                // requests show.
                dialogDismiss();
            }
        });

    }

    /**
     * Builds one row per reply: a 40 by 40 placeholder avatar in the first character, the
     * creator's name in colour, "回复", the content, and the time. Each real avatar is loaded later.
     */
    private void setData(List<FeedBackItemBean> data) {

        // Clearing first means a second call replaces the rows instead of adding duplicates.
        mReplyLayout.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            FeedBackItemBean bean = data.get(i);
            View view = LayoutInflater.from(context).inflate(R.layout.feedback_reply_item_layout, null);
            TextView contentTv = (TextView) view.findViewById(R.id.replay_content_tv);
            TextView timeTv = (TextView) view.findViewById(R.id.replay_time_tv);

            Drawable drawable = context.getResources().getDrawable(R.mipmap.default_head);
            drawable.setBounds(0, 0, 40, 40);  // 调整图片大小
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            // The leading space is a placeholder character that the ImageSpan later draws over as
            // the avatar.
            SpannableString spannable = new SpannableString(" " + bean.getCreator() + "回复 " + bean.getContent());
            // The colour span runs from index 1 to creator length + 1. For a creator "AB" the text
            // is " AB回复 …", so the span covers indices 1 to 3 exclusive, which is "AB".
            // getCreator() must be non-null: concatenation would print "null", but length() would
            // throw.
            spannable.setSpan(new ForegroundColorSpan(getColor(R.color.text_blackh)), 1, bean.getCreator().length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The avatar span covers only index 0, the leading space, so it never overlaps the
            // coloured name that starts at index 1.
            spannable.setSpan(imageSpan, 0, " ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            contentTv.setText(spannable);

            timeTv.setText(bean.getCreateTime());


            // 头像加载完成后替换默认头像
            Glide.with(context)
                    .asDrawable()
                    .load(bean.getCreatorLogo())
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // The loaded image gets the same 40 by 40 bounds as the placeholder,
                            // so the line height stays the same.
                            resource.setBounds(0, 0, 40, 40);
                            ImageSpan imageSpan = new ImageSpan(resource, ImageSpan.ALIGN_BASELINE);
                            spannable.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The text is set again so the TextView picks up the changed
                            // spannable.
                            contentTv.setText(spannable);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });

            // Rows are added in list order, so replies appear in the order the server returned
            // them.
            mReplyLayout.addView(view);
        }

    }


}
