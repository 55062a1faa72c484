/*
 * Builds a JSON-styled page that shows one task card at a time from a DataBean's laxin list and
 * moves each finished ad into its laxin finish list. createRootView parses the layout, reads the
 * atn and extra values from the launching intent, then calls switchAdView, which fetches or
 * creates a cached TaskItemProxy and places its view in cardLayout. Each proxy's finish callback
 * moves its ad, saves the DataBean and calls switchAdView again, so cards advance until the
 * pending list is empty. At that point onAllTaskFinished uploads the result once and queues an
 * activity finish for the next onResume. Report helpers get a map built from this same shared
 * state at each step.
 */
package com.elvenor.advlib.__remote__.ui.incite.newspecialtask.ui.view.taskcard;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.__remote__.core.proto.utils.FactoryUtils;
import com.elvenor.advlib.__remote__.core.proto.utils.RunnableFactory;
import com.elvenor.advlib.__remote__.framework.DownloadManUtils.util.HandlerUtil;
import com.elvenor.advlib.__remote__.ui.banner.json2view.Paser;
import com.elvenor.advlib.__remote__.ui.banner.json2view.bean.JsonStyleBean;
import com.elvenor.advlib.__remote__.ui.banner.json2view.cache.JsonCache;
import com.elvenor.advlib.__remote__.ui.incite.ToastUtils;
import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.data.AdBean;
import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.data.DataBean;
import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.data.DataSpHelper;
import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.data.NewSpecialDataImpl;
import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.helper.InstallReceiverHelper;
import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.helper.TixianReportHelper;
import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.helper.TraceHelper;
import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.helper.UploadTaskHelper;
import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.ui.view.main.BaseView;
import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.ui.view.taskcard.dialog.HelpView;
import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.ui.view.taskcard.dialog.TixianDialog;
import com.elvenor.advlib.__remote__.ui.incite.specialcashtask.SpecialCashTaskActivityWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Host lifecycle calls (onResume, onStop, onDestroy) are forwarded only to the card currently
 * shown; cached cards that are not shown receive none of them.
 */
public class TaskView extends BaseView {
    /**
     * Names of views looked up in the parsed layout. The views found are used without null checks,
     * so each name must exist in the specialtaskcardmulti style.
     */
    private final String CARD_NAME = "cardLayout";
    private final String gameplayName = "gameplay";
    private final String toplayout1Name = "toplayout1";
    private final String toplayout2Name = "toplayout2";
    private FrameLayout cardLayout;
    private Activity mActivity;
    private DataBean dataBean;
    // 任务Card 缓存
    private Map<String, TaskItemProxy> taskItemCache = new HashMap<>();
    // 当前显示的ads M-card
    private TaskItemProxy currentTaskCard = null;

    // 玩法按钮
    private View gameplayBtn;
    // 体现按钮
    private View tixianBtn;

    /**
     * Both values come from the launching intent and are passed to uploadTaskStatus. mExtra
     * becomes an empty string when missing or empty, while mAtn keeps whatever the intent holds,
     * possibly null.
     */
    private String mAtn = "";
    private String mExtra = "";
    // 是否所有任务都已经完成
    private boolean allTaskFinished = false;

    /**
     * Holds the runnable most recently posted by jumpToTixian, so onDestroy can cancel it before
     * it finishes the activity.
     */
    private Runnable tixianRunnable = null;

    /**
     * Work deferred until the next onResume, which runs each entry once and removes it.
     */
    private List<Runnable> resumeList = new ArrayList<>();
    /**
     * Creation time; reportDestory subtracts it from the current time to report how long the page
     * stayed open.
     */
    private long startTime;
    /**
     * Both dialogs are created on first use and then reused.
     */
    private TixianDialog tixianDialog;
    private HelpView helpView;

    /**
     * Header views swapped by setTopViewVisible according to whether any ad has been finished.
     */
    private View toplayout1;
    private View toplayout2;
    private TextView finishCountText;
    private TextView amountText;
    private LinearLayout progressLayout;

    /**
     * Order matters: mActivity and dataBean must be set before createRootView, because it reads
     * the intent and the task lists at once. The install receiver registered here is recycled in
     * onDestroy.
     */
    public TaskView(Activity context, DataBean dataBean) {
        mActivity = context;

        this.dataBean = dataBean;
        startTime = System.currentTimeMillis();
        InstallReceiverHelper.getInstance().initReceiver(context);
        rootView = createRootView();
    }

    public static BaseView create(Activity context, DataBean dataBean) {
        return new TaskView(context, dataBean);
    }

    protected View createRootView() {
        // The parser is kept in paser so that initView can later find views by name in the same
        // inflated tree.
        JsonStyleBean styleJson = JsonCache.hasLocalJsonWithRecode("specialtaskcardmulti");
        paser = new Paser(mActivity);
        View view = paser.json2vieWithRecode(styleJson);
        cardLayout = (FrameLayout) paser.getViewById(CARD_NAME);

        mAtn = mActivity.getIntent()
                        .getStringExtra(SpecialCashTaskActivityWrapper.ADATN);
        mExtra = mActivity.getIntent()
                          .getStringExtra(SpecialCashTaskActivityWrapper.EXTRA);

        if (TextUtils.isEmpty(mExtra)) {
            mExtra = "";
        }
        // Views are bound first, then the first card is shown, and only then is the open report
        // sent, so its map already names the current task.
        initView();
        switchAdView();
        reportOncreate();
        return view;
    }

    private void initView() {
        toplayout1 = paser.getViewById(toplayout1Name);
        toplayout2 = paser.getViewById(toplayout2Name);
        finishCountText = (TextView) paser.getViewById("finishCount");
        amountText = (TextView) paser.getViewById("amount");
        setTopViewVisible();
        tixianBtn = paser.getViewById("tixianBtn");
        gameplayBtn = paser.getViewById(gameplayName);

        gameplayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help view is created on the first click and reused after that.
                if (helpView == null) {
                    helpView = new HelpView();
                }
                // Falls back to empty text when the task config has no tips.
                String text = dataBean.getConfigTask().tips != null ? dataBean.getConfigTask().tips.getGuize_tip() : "";
                helpView.showDialog(v.getContext(), text);
            }
        });
        tixianBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While pending ads remain, the user is asked through TixianDialog before leaving;
                // with none left the page goes straight on.
                if (dataBean.getLaxinList()
                            .size() > 0) {
                    // 如果所有的拉新任务没有全部完成， 则提示：
                    TixianReportHelper.reportShowTixianDialog(getReportMap());
                    showAlert(v.getContext(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only a which of 1 goes on to onTixianClicked; any other button is
                            // reported as continuing. The dialog is dismissed in both cases.
                            if (which == 1) {
                                TraceHelper.logTrace("用户点击结束任务去提现，当前任务部分完成，数量：" + getCurrentNode(dataBean) + " , 剩余数量：" + dataBean.getLaxinList()
                                                                                                                                          .size() + " ,当前可提现资格:" + calculateAmount() + "元");
                                onTixianClicked(true);
                            } else {
                                TixianReportHelper.reportContinueClicked(getReportMap());
                            }
                            dialog.dismiss();
                        }
                    });
                } else { // 直接跳转到体现
                    TraceHelper.logTrace("用户点击结束任务去提现，当前任务全部完成，数量：" + getCurrentNode(dataBean) + ",当前可提现资格:" + calculateAmount() + "元");
                    onTixianClicked(false);
                }
            }
        });
    }

    /**
     * Marks all tasks finished, which uploads once if that has not happened yet, then posts a
     * zero-delay finish of the activity. The report records whether the confirmation dialog was
     * shown.
     */
    private void onTixianClicked(boolean showDialog) {
        onAllTaskFinished();
        jumpToTixian(0);
        Map<String, String> reportMap = getReportMap();
        reportMap.put("opt_showdialog", "" + showDialog);
        TixianReportHelper.reportTixianClicked(reportMap);
    }


    public void showAlert(Context context, DialogInterface.OnClickListener listener) {
        if(tixianDialog == null) {
            tixianDialog = new TixianDialog();
        }
        tixianDialog.showDialog(context,listener);
    }


    /**
     * currentTaskCard is updated before the views are swapped, so reports and lifecycle forwarding
     * follow this ad from now on.
     */
    private void switchView(AdBean adBean) {
        TaskItemProxy taskItemProxy = getcard(adBean);
        currentTaskCard = taskItemProxy;
        cardLayout.removeAllViews();
        TraceHelper.logTrace("切换页卡:" + adBean.getAdsObject()
                                           .getAppName());
        cardLayout.addView(taskItemProxy.getRootView());

    }

    /**
     * Returns the cached proxy for this ad, or builds one with a callback that moves the ad to the
     * finish list. The new proxy is cached under the same key.
     */
    private TaskItemProxy getcard(AdBean adBean) {

        String key = getPrimaryKey(adBean.getAdsObject());
        TaskItemProxy tp = null;
        // 以searchId、ideaId、ideaIdStr 作为缓存key
        if (taskItemCache.containsKey(key)) {
            tp = taskItemCache.get(key);
        } else {
            TaskItemProxy.TaskFinishCallback taskFinishCallback = new TaskItemProxy.TaskFinishCallback() {
                @Override
                public void onFinish(AdBean adBean) {
                    TraceHelper.logTrace("当前任务已完成：" + adBean.getAdsObject()
                                                                  .getAppName());
                    adBean.setIsFinish(1);
                    // Only an ad still in the pending list is moved, so a second onFinish for the
                    // same ad object leaves both lists unchanged.
                    if (dataBean.getLaxinList()
                                .contains(adBean)) {
                        dataBean.getLaxinList()
                                .remove(adBean);
                        // The finish list is created lazily because the DataBean may hold null
                        // there.
                        if (dataBean.getLaxinFinishList() == null) {
                            dataBean.setLaxinFinishList(new ArrayList<AdBean>());
                        }
                        dataBean.getLaxinFinishList()
                                .add(adBean);
                    }

                    // The task node becomes the finished count; for example, it is 3 after the
                    // third ad is moved.
                    dataBean.setTaskNode(getCurrentNode(dataBean));

                    TraceHelper.logTrace("当前任务已完成：" + adBean.getAdsObject()
                                                                  .getAppName() + " , 保存数据到sp");
                    DataSpHelper.getInstance()
                                .saveAd(dataBean);

                    // Drops the proxy under the key captured when it was created, so a later
                    // getcard for this ad builds a fresh card.
                    taskItemCache.remove(key);

                    setTopViewVisible();

                    resumeList.add(new RunnableFactory.SafeRunnable() {
                        @Override
                        public void Run() {

                        }
                    });
                    // The toast shows only when another pending ad is left to switch to.
                    if (dataBean.getLaxinList()
                                .size() > 0) {
                        ToastUtils.showShort(mActivity, "恭喜完成任务，已自动开启下一个");
                    }
                    TraceHelper.logTrace("当前任务已完成：" + adBean.getAdsObject()
                                                                  .getAppName() + " , 切换到下一个页卡");

                    TixianReportHelper.reportSingleTaskFinish(getReportMap());
                    // Shows the next pending ad. If none is left, the finished card stays in place
                    // and onAllTaskFinished runs.
                    switchAdView();
                }

                @Override
                public void onStart(AdBean adBean) {
                    TraceHelper.logTrace("新任务开始，保存数据, app = " + adBean.getAdsObject()
                                                                               .getAppName());
                    // Saves on start as well, so a task that has begun is kept in storage before
                    // it finishes.
                    DataSpHelper.getInstance()
                                .saveAd(dataBean);
                }
            };

            tp = new TaskItemProxy(mActivity, adBean, dataBean.getConfigTask(), taskFinishCallback);
            taskItemCache.put(key, tp);
        }
        return tp;
    }

    /**
     * Concatenates the three ids without a separator; for example, search id "s9", idea id 42 and
     * idea id string "a" give "s942a".
     */
    private String getPrimaryKey(AdsObject adsObject) {
        return adsObject.getSearchID() + adsObject.getIdeaId() + adsObject.getIdeaIdStr();
    }


    /**
     * Picks the card to show from the DataBean lists. When both lists are empty nothing is shown
     * and currentTaskCard stays null.
     */
    private void switchAdView() {
        if (dataBean.getLaxinList()
                    .size() > 0) { // 拉新任务
            AdBean ad = dataBean.getLaxinList()
                                .get(0);
            TraceHelper.logTrace("完成拉新数：" + NewSpecialDataImpl.getListSize(dataBean.getLaxinFinishList()) + " , " + "当前出拉新广告：" + ad.getAdsObject()
                                                                                                                          .getAppName() + " ，切换至该拉新任务");
            switchView(ad);
        } else if (null != dataBean.getLaxinFinishList() && dataBean.getLaxinFinishList()
                                                                    .size() > 0) {
            // The last finished ad is shown only when no card is shown yet, as when the page opens
            // with every task done. Otherwise the current card stays.
            if (currentTaskCard == null) { // 从完成列表最后一个开始展示
                AdBean ad = dataBean.getLaxinFinishList()
                                    .get(dataBean.getLaxinFinishList()
                                                 .size() - 1);
                // 先展示完成的一个。
                TraceHelper.logTrace("所有拉新任务都已经完成,展示最后一个完成的拉活或拉新任务");
                switchView(ad);
            }
            onAllTaskFinished();
        }
    }

    /**
     * The allTaskFinished flag makes the upload and the all-finish report happen at most once per
     * view, however many paths reach here. currentTaskCard is null when both task lists are empty.
     */
    private void onAllTaskFinished() {
        if (!allTaskFinished) {
            TraceHelper.logTrace("所有拉新、拉活任务都已经完成,即将上报");
            allTaskFinished = true;

            // The amount is computed once, so the success callback posts the same value that was
            // uploaded.
            final double task_cash_num = calculateAmount();
            UploadTaskHelper.getInstance()
                            .uploadTaskStatus(mAtn, task_cash_num, mExtra, new UploadTaskHelper.UploadCallback() {
                                @Override
                                public void onFinish(String trace, int code) {
                                    TraceHelper.logTrace("上传任务结果完成");
                                    UploadTaskHelper.MRunnable.postRun(0, dataBean, mAtn, task_cash_num, mExtra, trace);
                                    TixianReportHelper.reportUploadFinish(getReportMap());
                                    // The jump is queued rather than run now, so on the next
                                    // onResume a toast appears and the activity finishes 3000 ms
                                    // later.
                                    resumeList.add(new RunnableFactory.SafeRunnable() {
                                        @Override
                                        public void Run() {

                                            ToastUtils.showShort(mActivity, "任务已全部完成\n3秒后自动跳转到提现页");
                                            jumpToTixian(3000);
                                        }
                                    });
                                }

                                @Override
                                public void onFail() {
                                    // A failed upload is only logged. allTaskFinished stays true,
                                    // so this view does not upload again.
                                    TraceHelper.logTrace("上传任务结果失败");
                                }
                            });
            if (currentTaskCard != null) {
                currentTaskCard.setAllTaskFinished(true);
            }
            TixianReportHelper.reportAllTaskFinish(getReportMap());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Removing through the iterator empties the list as it runs, so each queued runnable runs
        // exactly once.
        for (Iterator<Runnable> i = resumeList.iterator(); i.hasNext(); ) {
            i.next().run();
            i.remove();
        }

        if (currentTaskCard != null) {
            currentTaskCard.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (currentTaskCard != null) {
            currentTaskCard.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending finish from jumpToTixian, so it cannot run after the page is
        // destroyed.
        if (tixianRunnable != null) {
            HandlerUtil.getMainHandler()
                       .removeCallbacks(tixianRunnable);
        }
        if (currentTaskCard != null) {
            currentTaskCard.onDestory();
        }
        if(helpView != null){
            helpView.onDestory();
        }
        reportDestory();
        InstallReceiverHelper.getInstance()
                             .recycleReceiver(mActivity);
    }

    /**
     * Counts finished ads. getTotalNode adds pending and finished, so 2 pending and 3 finished
     * give 5.
     */
    private int getCurrentNode(DataBean dataBean) {
        return NewSpecialDataImpl.getListSize(dataBean.getLaxinFinishList());
    }

    private int getTotalNode(DataBean dataBean) {
        return NewSpecialDataImpl.getListSize(dataBean.getLaxinList()) + NewSpecialDataImpl.getListSize(dataBean.getLaxinFinishList());
    }

    private void addProgressView() {

    }

    /**
     * Posts a runnable on the main handler that finishes the activity after delay milliseconds. It
     * is stored in tixianRunnable so onDestroy can remove it.
     */
    public void jumpToTixian(long delay) {
        tixianRunnable = new RunnableFactory.SafeRunnable() {
            @Override
            public void Run() {
                TraceHelper.logTrace("跳转提现页面 URL参数配置在 全局配置中");
                if (mActivity != null) {
                    mActivity.finish();
                }
            }
        };
        HandlerUtil.getMainHandler()
                   .postDelayed(tixianRunnable, delay);
    }

    /**
     * Reporting errors are swallowed so that they cannot break page creation.
     */
    private void reportOncreate() {
        try {
            TixianReportHelper.reportOpenTaskPage(getReportMap());
        } catch (Throwable throwable) {
        }
    }

    private void reportDestory() {
        try {
            // Reports the time since construction as the page's dwell time.
            long costTime = System.currentTimeMillis() - startTime;
            TixianReportHelper.reportExist(costTime, "TaskPage", getReportMap());
        } catch (Throwable e) {
        }
    }

    /**
     * Builds the report snapshot from the lists, the current card and the finish flag. taskcount
     * is -1 without a DataBean and opt_currentAmount is "-1" without a card. Any Throwable yields
     * an empty HashMap, so callers such as onTixianClicked still get a map to put into.
     */
    private Map<String, String> getReportMap() {
        try {
            int taskcount = -1;
            if (dataBean != null) {
                taskcount = getTotalNode(dataBean);
            }
            int finishLaxinTask = 0;
            if (dataBean != null) {
                finishLaxinTask = NewSpecialDataImpl.getListSize(dataBean.getLaxinFinishList());
            }
            AdsObject curentAdsObject = currentTaskCard == null ? null : currentTaskCard.getmAdsObject();
            AdBean curentAdBean = currentTaskCard == null ? null : currentTaskCard.getAdBean();

            Map<String, String> reportMap = new FactoryUtils.MapFactory()
                    .append("opt_finishLaxinCount", "" + finishLaxinTask)
                    .append("opt_totalCount", "" + taskcount)
                    .append("opt_currentTask", curentAdsObject == null ? "" : curentAdsObject.getAppName())
                    .append("opt_allFinish", "" + allTaskFinished)
                    .append("opt_currentAmount", curentAdBean == null ? "-1" : "" + curentAdBean.getPrice())
                    .append("opt_totalAmount", "" + calculateAmount())
                    .getMap();
            if (curentAdsObject != null) {
                reportMap.put("opt_currentSearchid", curentAdsObject.getSearchID());
                reportMap.put("opt_currentIdeaid", "" + curentAdsObject.getIdeaId());
                reportMap.put("opt_currentIdeaidStr", curentAdsObject.getIdeaIdStr());
            }
            return reportMap;

        } catch (Throwable e) {
        }

        return new HashMap<>();
    }

    /**
     * With at least one finished ad, toplayout2 shows the finished count and the summed amount;
     * otherwise only toplayout1 is visible. It runs at creation and after each finish.
     */
    private void setTopViewVisible(){
        if(NewSpecialDataImpl.getListSize(dataBean.getLaxinFinishList())>0) {
            toplayout2.setVisibility(View.VISIBLE);
            toplayout1.setVisibility(View.GONE);
            finishCountText.setText("" + getCurrentNode(dataBean));
            amountText.setText("" + calculateAmount());
        }else{
            toplayout2.setVisibility(View.GONE);
            toplayout1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sums the prices of finished ads in a float, then rounds to three decimals; for example,
     * prices 0.5 and 1.25 give 1.75, and 1750 after scaling by 1000 divides back to 1.75.
     */
    private Double calculateAmount(){
        float amount = 0;
        for(int i=0;i<NewSpecialDataImpl.getListSize(dataBean.getLaxinFinishList());i++){
            amount+=dataBean.getLaxinFinishList().get(i).getPrice();
        }
        return Math.round(amount*1000.0) / 1000.0;
    }
}
