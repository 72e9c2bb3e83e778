/*
 * Builds a screen that counts browser searches and history rows, SMS messages and call-log
 * entries, shows each group as a collapsible themed block with one checkbox per category, and
 * deletes the checked categories when the action button is pressed. onCreate starts a loading
 * animation and runs the search, SMS and call-log queries on a single background thread. When they
 * finish, initView runs on the UI thread, removes the animation and builds the browser,
 * manual-cleaning, call and SMS blocks in that order from the cursor fields. Each block has an
 * init method that finds its views, a style method that applies the theme index, and a control
 * method that shows or hides cards and separators from the current counts. onClick deletes, reruns
 * the control methods, plays a timed closing animation and then finishes the activity, showing an
 * app wall first when online.
 */
package cache.system.cleaner.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Browser;
import android.provider.CallLog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cache.system.cleaner.R;
import cache.system.cleaner.analytics.AnalyticsHelper;
import cache.system.cleaner.interfaces.Constants;
import cache.system.cleaner.interfaces.EventConstants;
import cache.system.cleaner.utils.AnimationTimer;
import cache.system.cleaner.utils.AppUtils;
import cache.system.cleaner.utils.ConnectivityHelper;
import cache.system.cleaner.utils.SharedPreferencesFile;

import com.inappertising.ads.SDKManager;
import com.inappertising.ads.tracking.ModernTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Every theme-dependent resource is picked by indexing a theme array with numberTheme, so that
 * value must lie within the bounds of each array it indexes. The SMS id lists and the call counts
 * are static, so every instance of this activity shares them. Each load clears or resets them
 * before refilling.
 */
public class HistoryActivity extends BaseActivity implements View.OnClickListener, Constants, EventConstants {

    /**
     * These cursors are assigned by the background task in onCreate, read on the UI thread by
     * initView, and stay open until onDestroy. managedCursor holds the whole call log. cursorInbox
     * and cursorSent hold only the _id and read columns of received and sent SMS.
     * cursorSearchedBrowser is used only for its row count.
     */
    private Cursor managedCursor;
    private Cursor cursorInbox;
    private Cursor cursorSent;
    private Cursor cursorSearchedBrowser;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The theme index is read from preferences once in onCreate, and every style method uses it to
     * index the theme arrays.
     */
    private int numberTheme;
    /**
     * The background query task, checked before the future is cancelled both in the UI callback
     * and in onDestroy. onDestroy sets it to null, which also stops the UI callback from
     * cancelling again.
     */
    private Runnable runnable;
    /**
     * Guards the one-time swap from the loading animation to the finished icon and label inside
     * the countdown timer's onTick.
     */
    private boolean isAnimation = true;
    /**
     * Created only after a deletion with at least one box checked; onDestroy cancels it so its
     * onFinish cannot run afterwards.
     */
    private CountDownTimer timerAnimation;
    /**
     * Future of the background query; cancel(true) also interrupts the worker thread if it is
     * still running.
     */
    private Future longRunningTaskFuture;
    /**
     * Holds the ids of read inbox messages only. Unread inbox messages go to idUnreadSMSList
     * instead, so each inbox row lands in at most one of the two lists.
     */
    private static List<Integer> idInboxSMSList = new ArrayList<Integer>();
    private static List<Integer> idUnreadSMSList = new ArrayList<Integer>();
    private static List<Integer> idSentSMSList = new ArrayList<Integer>();
    /**
     * getCallDetails zeroes and recounts these. onClick sets the count for each deleted call type
     * back to zero.
     */
    private static int countCallIncoming;
    private static int countCallMissed;
    private static int countCallOutgoing;
    /**
     * The bookmark-table row count minus six. Zero or below hides the history card.
     */
    private int countVisitedSite;
    /**
     * Search-table row count, set on the worker thread and set again after searches are deleted.
     */
    private int countSearchedBrowser;
    private LayoutInflater inflater;
    /**
     * This ImageView hosts the frame animation while data loads and the AnimationTimer frames
     * after a deletion.
     */
    private ImageView loadingAppManager;
    private AnimationDrawable animationDrawable;
    /**
     * Views of the SMS block: the header toggles the body, and each card shows one category's
     * total and holds the checkbox that onClick reads.
     */
    private LinearLayout headerSMS;
    private LinearLayout bodySMS;
    private ImageView arrowSMSIcon;
    private TextView countInboxSms;
    private TextView countUnreadSms;
    private TextView countSentSms;
    private CheckBox inboxSmsCheck;
    private CheckBox unreadSmsCheck;
    private CheckBox sentSmsCheck;
    private LinearLayout cardInboxSms;
    private LinearLayout cardUnreadSms;
    private LinearLayout cardSentSms;
    /**
     * Views of the browser block. Its header gets a click listener only when at least one of its
     * two counts is positive.
     */
    private LinearLayout headerStandardBrowser;
    private LinearLayout bodyStandardBrowser;
    private ImageView arrowIcon;
    private CheckBox checkHistoryBrowser;
    private CheckBox checkSearchBrowser;
    private TextView countTextVisitedSite;
    private TextView countTextSearch;
    private LinearLayout cardHistoryBrowser;
    private LinearLayout cardSearchBrowser;
    /**
     * Views of the call block, laid out as outgoing, incoming and missed cards with separators
     * between them.
     */
    private LinearLayout headerCall;
    private LinearLayout bodyCall;
    private ImageView arrowCallIcon;
    private TextView countOutgoingText;
    private TextView countIncomingText;
    private TextView countMissedText;
    private CheckBox outgoingCheck;
    private CheckBox incomingCheck;
    private CheckBox missedCheck;
    private LinearLayout cardOutgoing;
    private LinearLayout cardIncoming;
    private LinearLayout cardMissed;
    /**
     * The footer with the action button and the scrolling body are shown by initView, then hidden
     * again when the closing animation starts.
     */
    private LinearLayout footerLayout;
    private ScrollView bodyNavigation;
    private TextView labelAllClear;
    private ImageView iconClearingCache;
    /**
     * Views of the manual-cleaning block, whose body is filled with one inflated row per installed
     * package from browserPacks.
     */
    private LinearLayout headerManualCleaning;
    private LinearLayout bodyManualCleaning;
    private ImageView arrowManualIcon;

    /**
     * The content view and theme index must be set before setStyleApp and startAnimationLoadData,
     * which find views and index theme arrays. The four queries run off the UI thread. initView is
     * posted back only after all cursor fields are assigned, because the block init methods read
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_layout);
        numberTheme = SharedPreferencesFile.getNumberThemeApp();
        // init layout inflater
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(mToolbar);
        // This guard skips setting up up-navigation when no support action bar is available.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.label_sms_phone));
        setStyleApp();
        startAnimationLoadData();
        ExecutorService threadPoolExecutor = Executors.newSingleThreadExecutor();
        runnable = new Runnable() {
            public void run() {
                // A null cursor leaves countSearchedBrowser at its field default of zero. That
                // hides the search card, and the whole block when history is also empty.
                cursorSearchedBrowser = HistoryActivity.this.getContentResolver().query(Browser.SEARCHES_URI, null, null, null, null);
                if (cursorSearchedBrowser != null)
                    countSearchedBrowser = cursorSearchedBrowser.getCount();
                // Only _id and read are requested, and getSMS looks both columns up by name.
                cursorInbox = HistoryActivity.this.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[]{"_id", "read"}, null, null, null);
                cursorSent = HistoryActivity.this.getContentResolver().query(Uri.parse("content://sms/sent"), new String[]{"_id", "read"}, null, null, null);
                // The full call log with every column, of which getCallDetails reads only TYPE.
                managedCursor = HistoryActivity.this.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
                // initView touches views, so it is posted to the UI thread after the last query
                // has returned.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initView();
                        // Once onDestroy has cleared runnable this cancel is skipped, since
                        // onDestroy cancels the future itself.
                        if (runnable != null)
                            longRunningTaskFuture.cancel(true);
                    }
                });
            }
        };
        // The single-thread executor is given only this task.
        longRunningTaskFuture = threadPoolExecutor.submit(runnable);
        // The worker thread ends once the queries are done.
        threadPoolExecutor.shutdown();

    }

    /**
     * Sets the theme's splash frame animation as the ImageView background, takes it back as an
     * AnimationDrawable and starts it. initView stops it and clears the background.
     */
    private void startAnimationLoadData() {
        loadingAppManager = (ImageView) findViewById(R.id.loading_apps_manager);
        loadingAppManager.setBackgroundResource(SPLASH_ANIMATION[numberTheme]);
        animationDrawable = (AnimationDrawable) loadingAppManager.getBackground();
        animationDrawable.start();
        loadingAppManager.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Stops the query future, the AnimationTimer frames, the countdown timer and the frame
     * animation, then closes each cursor field that is non-null. Cancelling the timer here keeps
     * its onFinish from calling finish or showing the app wall after destruction.
     */
    @Override
    protected void onDestroy() {
        if (runnable != null) {
            runnable = null;
            longRunningTaskFuture.cancel(true);
        }
        AnimationTimer.destroy();
        if (timerAnimation != null)
            timerAnimation.cancel();
        if (animationDrawable != null)
            animationDrawable.stop();
        // The cursors kept in fields are closed here; a null cursor means its query returned
        // nothing.
        if (cursorInbox != null)
            cursorInbox.close();
        if (cursorSent != null)
            cursorSent.close();
        if (managedCursor != null)
            managedCursor.close();
        if (cursorSearchedBrowser != null)
            cursorSearchedBrowser.close();


    super.onDestroy();
    }

    /**
     * Runs once on the UI thread after the background queries. initBlockBrowserDetails uses
     * countSearchedBrowser, initBlockCall uses managedCursor, and initBlockSMS uses cursorInbox
     * and cursorSent, all of which the worker set.
     */
    private void initView() {
        animationDrawable.stop();
        loadingAppManager.clearAnimation();
        // Removing the background drops the splash frames, so the view is empty until
        // AnimationTimer uses it after a deletion.
        loadingAppManager.setBackgroundResource(0);
        loadingAppManager.setVisibility(View.GONE);
        labelAllClear = (TextView) findViewById(R.id.label_all_is_clear);
        iconClearingCache = (ImageView) findViewById(R.id.icon_clearing_cache);
        footerLayout = (LinearLayout) findViewById(R.id.footer_layout_navigation);
        footerLayout.setVisibility(View.VISIBLE);
        bodyNavigation = (ScrollView) findViewById(R.id.body_navigation);
        bodyNavigation.setVisibility(View.VISIBLE);
        findViewById(R.id.icon_menu).setOnClickListener(this);
        Button optimizationButton = (Button) findViewById(R.id.reduce_battery_consumption_button);
        // A new GradientDrawable filled with the theme's colour becomes the action button's
        // background.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(COLOR_TEMP_CPU[numberTheme]));
        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            optimizationButton.setBackgroundDrawable(drawable);
        }
        else {
            optimizationButton.setBackground(drawable);
        }
        optimizationButton.setOnClickListener(this);
        initBlockBrowserDetails();
        initBlockManualCleaning();
        initBlockCall();
        initBlockSMS();
    }

    /**
     * Rebuilds the three static id lists from the SMS cursors. An inbox row with read "1" goes to
     * idInboxSMSList, "0" goes to idUnreadSMSList, and any other value goes to neither; every sent
     * row goes to idSentSMSList. For example, inbox rows (5,"1"), (6,"0"), (7,"1") give inbox
     * [5,7] and unread [6]. Any exception, such as a null read value, is logged and leaves the
     * lists holding whatever was added so far.
     */
    private void getSMS() {
        //инбоксе
        idInboxSMSList.clear();
        // Clearing first keeps ids from an earlier load out, since the lists are static and
        // outlive this instance.
        idSentSMSList.clear();
        idUnreadSMSList.clear();
        try {
            String[] strFields = {
                    "_id", "read"};
            if (cursorInbox != null) {
                if (cursorInbox.getCount() > 0) {
                    // moveToNext starts from before the first row, where a fresh query leaves the
                    // cursor, so this pass reads each row once. A second call would find the
                    // cursor already at its end and add nothing.
                    while (cursorInbox.moveToNext()) {
                        int id = cursorInbox.getInt(cursorInbox.getColumnIndex(strFields[0]));
                        String read = cursorInbox.getString(cursorInbox.getColumnIndex(strFields[1]));
                        if (read.equals("1"))
                            idInboxSMSList.add(id);
                        else if (read.equals("0"))
                            idUnreadSMSList.add(id);
                    }
                }
            }
            if (cursorSent != null) {
                if (cursorSent.getCount() > 0) {
                    while (cursorSent.moveToNext()) {
                        int id = cursorSent.getInt(cursorSent.getColumnIndex(strFields[0]));
                        idSentSMSList.add(id);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getSMS must run before controlBlockSMS, which decides card visibility and totals from the
     * list sizes.
     */
    private void initBlockSMS() {
        getSMS();
        headerSMS = (LinearLayout) findViewById(R.id.header_sms);
        bodySMS = (LinearLayout) findViewById(R.id.body_sms);
        ((TextView) findViewById(R.id.name_sms)).setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));
        arrowSMSIcon = (ImageView) findViewById(R.id.arrow_sms_block);
        countInboxSms = (TextView) findViewById(R.id.count_inbox_sms);
        countUnreadSms = (TextView) findViewById(R.id.count_unread_sms);
        countSentSms = (TextView) findViewById(R.id.count_sent_sms);
        inboxSmsCheck = (CheckBox) findViewById(R.id.check_inbox_sms);
        unreadSmsCheck = (CheckBox) findViewById(R.id.check_unread_sms);
        sentSmsCheck = (CheckBox) findViewById(R.id.check_sent_sms);
        cardInboxSms = (LinearLayout) findViewById(R.id.card_inbox_sms);
        cardUnreadSms = (LinearLayout) findViewById(R.id.card_unread_sms);
        cardSentSms = (LinearLayout) findViewById(R.id.card_sent_sms);
        setStyleBlockSMS();
        controlBlockSMS();
        headerSMS.setOnClickListener(this);
    }

    /**
     * getDrawable with a Theme argument exists from API 21, so older devices use the one-argument
     * form. The up arrow matches the expanded state that setStateBlockArrow gives a visible body.
     */
    private void setStyleBlockSMS() {
        headerSMS.setBackgroundResource(COLOR_HEADER_BLOCK[numberTheme]);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((ImageView)findViewById(R.id.icon_sms)).setImageDrawable(getResources().getDrawable(ICON_SMS_BLOCK[numberTheme], getTheme()));
            ((ImageView)findViewById(R.id.icon_sent_sms)).setImageDrawable(getResources().getDrawable(ICON_SEND_SMS[numberTheme], getTheme()));
            ((ImageView)findViewById(R.id.icon_unread_sms)).setImageDrawable(getResources().getDrawable(ICON_UNREAD_SMS[numberTheme], getTheme()));
            ((ImageView)findViewById(R.id.icon_inbox_sms)).setImageDrawable(getResources().getDrawable(ICON_INBOX_SMS[numberTheme], getTheme()));
            arrowSMSIcon.setImageDrawable(getResources().getDrawable(ARROW_ICON_TOP[numberTheme], getTheme()));
        }
        else {
            ((ImageView)findViewById(R.id.icon_sms)).setImageDrawable(getResources().getDrawable(ICON_SMS_BLOCK[numberTheme]));
            ((ImageView)findViewById(R.id.icon_sent_sms)).setImageDrawable(getResources().getDrawable(ICON_SEND_SMS[numberTheme]));
            ((ImageView)findViewById(R.id.icon_unread_sms)).setImageDrawable(getResources().getDrawable(ICON_UNREAD_SMS[numberTheme]));
            ((ImageView)findViewById(R.id.icon_inbox_sms)).setImageDrawable(getResources().getDrawable(ICON_INBOX_SMS[numberTheme]));
            arrowSMSIcon.setImageDrawable(getResources().getDrawable(ARROW_ICON_TOP[numberTheme]));
        }
        findViewById(R.id.line_sms_1).setBackgroundResource(COLOR_LINE[numberTheme]);
        findViewById(R.id.line_sms_2).setBackgroundResource(COLOR_LINE[numberTheme]);
        countInboxSms.setTextColor(getResources().getColor(COLOR_TEXT_TOTAL[numberTheme]));
        countUnreadSms.setTextColor(getResources().getColor(COLOR_TEXT_TOTAL[numberTheme]));
        countSentSms.setTextColor(getResources().getColor(COLOR_TEXT_TOTAL[numberTheme]));
        ((TextView) findViewById(R.id.label_inbox_sms)).setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));
        ((TextView) findViewById(R.id.label_unread_sms)).setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));
        ((TextView) findViewById(R.id.label_sent_sms)).setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));
        inboxSmsCheck.setButtonDrawable(CHECKBOX_THEME[numberTheme]);
        unreadSmsCheck.setButtonDrawable(CHECKBOX_THEME[numberTheme]);
        sentSmsCheck.setButtonDrawable(CHECKBOX_THEME[numberTheme]);
    }

    /**
     * Shows a card only when its list is non-empty, and hides separators so none is left under the
     * last visible card; the whole block goes when all three lists are empty. Example: inbox 3,
     * unread 0, sent 2 hides the unread card and line_sms_unread, keeps line_sms_inbox between the
     * inbox and sent cards, and prefixes the label_total string to 3 and to 2.
     */
    private void controlBlockSMS() {
        if (idInboxSMSList != null && idInboxSMSList.size() == 0) {
            cardInboxSms.setVisibility(View.GONE);
            findViewById(R.id.line_sms_inbox).setVisibility(View.GONE);
        }
        else {
            cardInboxSms.setVisibility(View.VISIBLE);
            countInboxSms.setText(getString(R.string.label_total) + " " + idInboxSMSList.size());
            // With unread and sent both empty the inbox card is last, so both separators below it
            // are hidden.
            if (idUnreadSMSList.size() == 0 && idSentSMSList.size() == 0) {
                findViewById(R.id.line_sms_unread).setVisibility(View.GONE);
                findViewById(R.id.line_sms_inbox).setVisibility(View.GONE);
            }
        }
        if (idUnreadSMSList != null && idUnreadSMSList.size() == 0) {
            cardUnreadSms.setVisibility(View.GONE);
            findViewById(R.id.line_sms_unread).setVisibility(View.GONE);
        }
        else {
            cardUnreadSms.setVisibility(View.VISIBLE);
            countUnreadSms.setText(getString(R.string.label_total) + " " + idUnreadSMSList.size());
            // With no sent messages nothing follows the unread card, so its separator is hidden.
            if (idSentSMSList.size() == 0) {
                findViewById(R.id.line_sms_unread).setVisibility(View.GONE);
            }
        }
        if (idSentSMSList != null && idSentSMSList.size() == 0) {
            cardSentSms.setVisibility(View.GONE);
            findViewById(R.id.line_sms_unread).setVisibility(View.GONE);
        }
        else {
            cardSentSms.setVisibility(View.VISIBLE);
            countSentSms.setText(getString(R.string.label_total) + " " + idSentSMSList.size());
        }
        // Separators are only ever hidden here, never shown again. A rerun after deletion can
        // therefore only remove lines.
        if (idInboxSMSList.size() == 0 && idUnreadSMSList.size() == 0 && idSentSMSList.size() == 0) {
            headerSMS.setVisibility(View.GONE);
            bodySMS.setVisibility(View.GONE);
        }
        else {
            headerSMS.setVisibility(View.VISIBLE);
            bodySMS.setVisibility(View.VISIBLE);
        }
    }

    /**
     * getCallDetails must fill the counts before controlBlockCall reads them.
     */
    private void initBlockCall() {
        getCallDetails();
        headerCall = (LinearLayout) findViewById(R.id.header_call);
        bodyCall = (LinearLayout) findViewById(R.id.body_call);
        ((TextView) findViewById(R.id.name_call)).setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));
        arrowCallIcon = (ImageView) findViewById(R.id.arrow_call_block);
        countOutgoingText = (TextView) findViewById(R.id.count_outgoing);
        countIncomingText = (TextView) findViewById(R.id.count_incoming);
        countMissedText = (TextView) findViewById(R.id.count_missed);
        outgoingCheck = (CheckBox) findViewById(R.id.check_outgoing);
        incomingCheck = (CheckBox) findViewById(R.id.check_incoming);
        missedCheck = (CheckBox) findViewById(R.id.check_missed);
        cardOutgoing = (LinearLayout) findViewById(R.id.card_outgoing);
        cardIncoming = (LinearLayout) findViewById(R.id.card_incoming);
        cardMissed = (LinearLayout) findViewById(R.id.card_missed);
        setStyleBlockCall();
        controlBlockCall();
        headerCall.setOnClickListener(this);
    }

    /**
     * Same pattern as the SMS style method: theme-indexed icons through the API-dependent
     * getDrawable overload, separator colours, total and label colours, and themed checkboxes.
     */
    private void setStyleBlockCall() {
        headerCall.setBackgroundResource(COLOR_HEADER_BLOCK[numberTheme]);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((ImageView)findViewById(R.id.icon_call)).setImageDrawable(getResources().getDrawable(ICON_PHONE_BLOCK[numberTheme], getTheme()));
            ((ImageView)findViewById(R.id.icon_outgoing)).setImageDrawable(getResources().getDrawable(ICON_OUTGOING_CALL[numberTheme], getTheme()));
            ((ImageView)findViewById(R.id.icon_incoming)).setImageDrawable(getResources().getDrawable(ICON_INCOMING_CALL[numberTheme], getTheme()));
            ((ImageView)findViewById(R.id.icon_missed)).setImageDrawable(getResources().getDrawable(ICON_MISSED_CALL[numberTheme], getTheme()));
            arrowCallIcon.setImageDrawable(getResources().getDrawable(ARROW_ICON_TOP[numberTheme], getTheme()));
        }
        else {
            ((ImageView)findViewById(R.id.icon_call)).setImageDrawable(getResources().getDrawable(ICON_PHONE_BLOCK[numberTheme]));
            ((ImageView)findViewById(R.id.icon_outgoing)).setImageDrawable(getResources().getDrawable(ICON_OUTGOING_CALL[numberTheme]));
            ((ImageView)findViewById(R.id.icon_incoming)).setImageDrawable(getResources().getDrawable(ICON_INCOMING_CALL[numberTheme]));
            ((ImageView)findViewById(R.id.icon_missed)).setImageDrawable(getResources().getDrawable(ICON_MISSED_CALL[numberTheme]));
            arrowCallIcon.setImageDrawable(getResources().getDrawable(ARROW_ICON_TOP[numberTheme]));
        }
        findViewById(R.id.line_call_1).setBackgroundResource(COLOR_LINE[numberTheme]);
        findViewById(R.id.line_call_2).setBackgroundResource(COLOR_LINE[numberTheme]);
        countOutgoingText.setTextColor(getResources().getColor(COLOR_TEXT_TOTAL[numberTheme]));
        countIncomingText.setTextColor(getResources().getColor(COLOR_TEXT_TOTAL[numberTheme]));
        countMissedText.setTextColor(getResources().getColor(COLOR_TEXT_TOTAL[numberTheme]));
        ((TextView) findViewById(R.id.label_outgoing)).setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));
        ((TextView) findViewById(R.id.label_incoming)).setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));
        ((TextView) findViewById(R.id.label_missed)).setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));
        outgoingCheck.setButtonDrawable(CHECKBOX_THEME[numberTheme]);
        incomingCheck.setButtonDrawable(CHECKBOX_THEME[numberTheme]);
        missedCheck.setButtonDrawable(CHECKBOX_THEME[numberTheme]);
    }

    /**
     * Cards run outgoing, incoming, missed, and each separator is hidden when nothing visible
     * follows it. Example: outgoing 4, incoming 0, missed 1 shows the outgoing and missed cards,
     * hides the incoming card and line_call_incoming, and keeps line_call_outgoing between the two
     * visible cards.
     */
    private void controlBlockCall() {
        if (countCallOutgoing == 0) {
            cardOutgoing.setVisibility(View.GONE);
            findViewById(R.id.line_call_outgoing).setVisibility(View.GONE);
        }
        else {
            cardOutgoing.setVisibility(View.VISIBLE);
            countOutgoingText.setText(getString(R.string.label_total) + " " + countCallOutgoing);
            if (countCallIncoming == 0 && countCallMissed == 0) {
                findViewById(R.id.line_call_outgoing).setVisibility(View.GONE);
                findViewById(R.id.line_call_incoming).setVisibility(View.GONE);
            }
        }
        if (countCallIncoming == 0) {
            findViewById(R.id.line_call_incoming).setVisibility(View.GONE);
            cardIncoming.setVisibility(View.GONE);
        }
        else {
            cardIncoming.setVisibility(View.VISIBLE);
            countIncomingText.setText(getString(R.string.label_total) + " " + countCallIncoming);
            if (countCallMissed == 0)
                findViewById(R.id.line_call_incoming).setVisibility(View.GONE);
        }
        // With no missed calls, line_call_incoming is hidden whatever the incoming count.
        if (countCallMissed == 0) {
            findViewById(R.id.line_call_incoming).setVisibility(View.GONE);
            cardMissed.setVisibility(View.GONE);
        }
        else {
            cardMissed.setVisibility(View.VISIBLE);
            countMissedText.setText(getString(R.string.label_total) + " " + countCallMissed);
        }
        // The header and body are hidden together only when all three counts are zero.
        if (countCallOutgoing == 0 && countCallIncoming == 0 && countCallMissed == 0) {
            headerCall.setVisibility(View.GONE);
            bodyCall.setVisibility(View.GONE);
        }
        else {
            headerCall.setVisibility(View.VISIBLE);
            bodyCall.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike the other counts, visited sites are counted here with a query on the UI thread. The
     * bookmark table's row count minus six becomes countVisitedSite: 10 rows give 4, and 6 or
     * fewer give 0 or less, which hides the history card. A null cursor leaves the previous count.
     */
    private void initBlockBrowserDetails() {
        bodyStandardBrowser = (LinearLayout) findViewById(R.id.body_standard_browser);
        headerStandardBrowser = (LinearLayout) findViewById(R.id.header_standard_browser);
        Cursor browserCursor = getContentResolver().query(Browser.BOOKMARKS_URI, new String[]{"url"}, null, null, null);
        if (browserCursor != null) {
            countVisitedSite = browserCursor.getCount() - 6;
            browserCursor.close();
        }
        countTextVisitedSite = (TextView) findViewById(R.id.count_visited_site);
        countTextSearch = (TextView) findViewById(R.id.count_search_site);
        ImageView iconStandardBrowser = (ImageView) findViewById(R.id.icon_standard_browser);
        cardHistoryBrowser = (LinearLayout) findViewById(R.id.card_history_browser);
        cardSearchBrowser = (LinearLayout) findViewById(R.id.card_search_browser);
        try {
            // Shows the launcher icon of the platform browser package. If that package is absent,
            // the exception is logged and the icon from the layout stays.
            Drawable iconBrowser = getPackageManager().getApplicationIcon("com.android.browser");
            iconStandardBrowser.setImageDrawable(iconBrowser);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        arrowIcon = (ImageView) findViewById(R.id.arrow_icon);
        checkHistoryBrowser = (CheckBox) findViewById(R.id.check_history_browser);
        checkSearchBrowser = (CheckBox) findViewById(R.id.check_search_browser);
        setStyleDefaultBrowser();
        controlDefaultBrowser();
    }

    /**
     * Applies the theme to the browser block's header, icons, arrow, labels, separator, checkboxes
     * and totals, using the API-dependent getDrawable overload.
     */
    private void setStyleDefaultBrowser() {
        headerStandardBrowser.setBackgroundResource(COLOR_HEADER_BLOCK[numberTheme]);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((ImageView)findViewById(R.id.icon_history)).setImageDrawable(getResources().getDrawable(ICON_HISTORY_BROWSER[numberTheme], getTheme()));
            ((ImageView)findViewById(R.id.icon_search)).setImageDrawable(getResources().getDrawable(ICON_SEARCH_BROWSER[numberTheme], getTheme()));
            arrowIcon.setImageDrawable(getResources().getDrawable(ARROW_ICON_TOP[numberTheme], getTheme()));
        }
        else {
            ((ImageView)findViewById(R.id.icon_history)).setImageDrawable(getResources().getDrawable(ICON_HISTORY_BROWSER[numberTheme]));
            ((ImageView)findViewById(R.id.icon_search)).setImageDrawable(getResources().getDrawable(ICON_SEARCH_BROWSER[numberTheme]));
            arrowIcon.setImageDrawable(getResources().getDrawable(ARROW_ICON_TOP[numberTheme]));
        }
        ((TextView) findViewById(R.id.name_browser)).setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));
        ((TextView) findViewById(R.id.label_history_browser)).setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));
        findViewById(R.id.line_browser_1).setBackgroundResource(COLOR_LINE[numberTheme]);
        ((TextView) findViewById(R.id.label_search_browser)).setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));
        checkHistoryBrowser.setButtonDrawable(CHECKBOX_THEME[numberTheme]);
        checkSearchBrowser.setButtonDrawable(CHECKBOX_THEME[numberTheme]);
        countTextVisitedSite.setTextColor(getResources().getColor(COLOR_TEXT_TOTAL[numberTheme]));
        countTextSearch.setTextColor(getResources().getColor(COLOR_TEXT_TOTAL[numberTheme]));
    }

    /**
     * Hides the whole block when both counts are zero or below. Otherwise it shows the header with
     * its click listener and hides each card whose count is not positive. Example: visited 4 and
     * searches 0 sets the visited text to label_visited_sites plus 4, and hides the search card
     * and line_browser_history.
     */
    private void controlDefaultBrowser() {
        if (countVisitedSite <= 0 && countSearchedBrowser <= 0) {
            cardHistoryBrowser.setVisibility(View.GONE);
            cardSearchBrowser.setVisibility(View.GONE);
            headerStandardBrowser.setVisibility(View.GONE);
            bodyStandardBrowser.setVisibility(View.GONE);
        }
        else {
            headerStandardBrowser.setOnClickListener(HistoryActivity.this);
            headerStandardBrowser.setVisibility(View.VISIBLE);
            if (countVisitedSite > 0) {
                countTextVisitedSite.setText(getString(R.string.label_visited_sites) + " " + countVisitedSite);
            }
            else {
                cardHistoryBrowser.setVisibility(View.GONE);
                findViewById(R.id.line_browser_history).setVisibility(View.GONE);
            }
            if (countSearchedBrowser > 0) {
                countTextSearch.setText(getString(R.string.label_search_requests) +  " " + countSearchedBrowser);
            }
            else {
                cardSearchBrowser.setVisibility(View.GONE);
                findViewById(R.id.line_browser_history).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The arrow gets this activity as its listener, and the header gets it only in
     * controlBlockManualCleaning once an installed package is found.
     */
    private void initBlockManualCleaning() {
        headerManualCleaning = (LinearLayout) findViewById(R.id.header_manual_cleaning);
        bodyManualCleaning = (LinearLayout) findViewById(R.id.body_manual_cleaning);
        arrowManualIcon = (ImageView) findViewById(R.id.arrow_manual_cleaning);
        arrowManualIcon.setOnClickListener(this);
        setStyleBlockManualClearing();
        controlBlockManualCleaning();
    }

    /**
     * Removes old rows first, then inflates a row for each package in browserPacks that AppUtils
     * reports as installed. The row is added only when both the app name and the icon were found.
     * The header shows when any listed package is installed, even if no row could be added;
     * otherwise the header and body are hidden.
     */
    private void controlBlockManualCleaning() {
        boolean isInstallApp = false;
        bodyManualCleaning.removeAllViews();
        Drawable icon = null;
        for (int i = 0; i < browserPacks.length; i++) {
            // Declared final so the row's click listener can capture it.
            final String packageApp = browserPacks[i];
            if (AppUtils.appInstalledOrNot(this, packageApp)) {
                isInstallApp = true;
                View view = inflater.inflate(R.layout.item_manual_cleaning, null);
                String appName = "";
                // Only the row for the final entry of browserPacks loses its divider.
                if (i == browserPacks.length - 1)
                    view.findViewById(R.id.line).setVisibility(View.GONE);
                view.findViewById(R.id.line_color).setBackgroundResource(COLOR_LINE[numberTheme]);
                try {
                    appName = AppUtils.getNameAppPackage(this, packageApp);
                    icon = getPackageManager().getApplicationIcon(packageApp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (icon != null && !TextUtils.isEmpty(appName)) {
                    LinearLayout cardApp = (LinearLayout) view.findViewById(R.id.card_app);
                    // Tapping a row opens that app through AppUtils.transferApp. The one package
                    // named here instead opens its settings activity directly by class name.
                    cardApp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (packageApp.equals("com.android.vending")) {
                                Intent localIntent = new Intent(Intent.ACTION_MAIN);
                                localIntent.setClassName("com.android.vending", "com.google.android.finsky.activities.SettingsActivity");
                                startActivity(localIntent);
                            }
                            else {
                                AppUtils.transferApp(HistoryActivity.this, packageApp);
                            }
                        }
                    });
                    ((ImageView) view.findViewById(R.id.icon_app)).setImageDrawable(icon);
                    TextView name = (TextView) view.findViewById(R.id.name_app);
                    name.setText(appName);
                    name.setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));
                    bodyManualCleaning.addView(view);
                }
            }
        }
        if (isInstallApp) {
            headerManualCleaning.setVisibility(View.VISIBLE);
            headerManualCleaning.setOnClickListener(this);
        }
        else {
            headerManualCleaning.setVisibility(View.GONE);
            bodyManualCleaning.setVisibility(View.GONE);
        }
    }

    /**
     * The arrow starts as the up icon, matching the expanded state that setStateBlockArrow gives a
     * visible body.
     */
    private void setStyleBlockManualClearing() {
        headerManualCleaning.setBackgroundResource(COLOR_HEADER_BLOCK[numberTheme]);
        ((TextView) findViewById(R.id.name_manual_cleaning)).setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            arrowManualIcon.setImageDrawable(getResources().getDrawable(ARROW_ICON_TOP[numberTheme], getTheme()));
        else
            arrowManualIcon.setImageDrawable(getResources().getDrawable(ARROW_ICON_TOP[numberTheme]));
    }

    /**
     * Colours the window, root, scroll body, toolbar and app bar from the theme arrays. It also
     * sets the manual-cleaning header icon, which setStyleBlockManualClearing does not touch.
     */
    private void setStyleApp() {
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(BG_APP_FUNCTION[numberTheme]));
        findViewById(R.id.root).setBackgroundResource(BG_APP_FUNCTION[numberTheme]);
        findViewById(R.id.body_navigation).setBackgroundResource(COLOR_GLOB_MAIN[numberTheme]);
        findViewById(R.id.my_awesome_toolbar).setBackgroundColor(getResources().getColor(COLOR_MAIN_APP_BAR[numberTheme]));
        findViewById(R.id.appBar).setBackgroundResource(COLOR_MAIN_APP_BAR[numberTheme]);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            ((ImageView)findViewById(R.id.icon_manual_cleaning)).setImageDrawable(getResources().getDrawable(ICON_BRUSH_CLEANING[numberTheme], getTheme()));
        else
            ((ImageView)findViewById(R.id.icon_manual_cleaning)).setImageDrawable(getResources().getDrawable(ICON_BRUSH_CLEANING[numberTheme]));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    private void deleteSMS(List<Integer> pids) {
        for(Integer pid : pids){
            try{
                String uri = "content://sms/" + pid;
                getContentResolver().delete(Uri.parse(uri), null, null);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The action button deletes every checked category, resets its count and unchecks its box.
     * Only if at least one box was checked does it refresh the blocks and start the closing
     * animation; with nothing checked it does nothing. Header taps toggle their block, and any
     * other id goes to the superclass's onClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reduce_battery_consumption_button:
                boolean isCheck = false;
                if (checkSearchBrowser.isChecked()) {
                    isCheck = true;
                    try {
                        // The search count is re-read after deleting rather than assumed to be
                        // zero. A failed delete or query sets it to zero.
                        getContentResolver().delete(Browser.SEARCHES_URI, null, null);
                        // The old cursor is closed before the field is replaced, so it is not left
                        // open.
                        if (cursorSearchedBrowser != null)
                            cursorSearchedBrowser.close();
                        cursorSearchedBrowser = HistoryActivity.this.getContentResolver().query(Browser.SEARCHES_URI, null, null, null, null);
                        if (cursorSearchedBrowser != null)
                            countSearchedBrowser = cursorSearchedBrowser.getCount();
                        else
                            countSearchedBrowser = 0;
                    } catch (Exception e) {
                        countSearchedBrowser = 0;
                    }
                    checkSearchBrowser.setChecked(false);
                }
                if (checkHistoryBrowser.isChecked()) {
                    isCheck = true;
                    // Only rows whose bookmark column is 0 are deleted, so saved bookmarks stay.
                    // The count is then recomputed with the same minus-six rule as
                    // initBlockBrowserDetails.
                    getContentResolver().delete(Browser.BOOKMARKS_URI, "bookmark = ?", new String[]{"0"});
                    Cursor browserCursor = getContentResolver().query(Browser.BOOKMARKS_URI, new String[]{"url"}, null, null, null);
                    if (browserCursor != null) {
                        countVisitedSite = browserCursor.getCount() - 6;
                        browserCursor.close();
                    }
                    checkHistoryBrowser.setChecked(false);
                }
                Uri uriCalls = CallLog.Calls.CONTENT_URI;
                if (missedCheck.isChecked()) {
                    isCheck = true;
                    // 3, 2 and 1 are the CallLog.Calls values of MISSED_TYPE, OUTGOING_TYPE and
                    // INCOMING_TYPE, the same types getCallDetails counts. Each count is set to
                    // zero rather than re-queried.
                    getContentResolver().delete(uriCalls, "TYPE=3", null);
                    countCallMissed = 0;
                    missedCheck.setChecked(false);
                }
                if (outgoingCheck.isChecked()) {
                    isCheck = true;
                    getContentResolver().delete(uriCalls, "TYPE=2", null);
                    countCallOutgoing = 0;
                    outgoingCheck.setChecked(false);
                }
                if (incomingCheck.isChecked()) {
                    isCheck = true;
                    getContentResolver().delete(uriCalls, "TYPE=1", null);
                    countCallIncoming = 0;
                    incomingCheck.setChecked(false);
                }
                //инбоксе
                if (inboxSmsCheck.isChecked()) {
                    isCheck = true;
                    // This box covers read inbox messages only; unread inbox messages are deleted
                    // only through their own box.
                    setStateSMSDelete(idInboxSMSList, inboxSmsCheck);
                }
                if (unreadSmsCheck.isChecked()) {
                    isCheck = true;
                    setStateSMSDelete(idUnreadSMSList, unreadSmsCheck);
                }
                if (sentSmsCheck.isChecked()) {
                    isCheck = true;
                    setStateSMSDelete(idSentSMSList, sentSmsCheck);
                }
                // The control methods rerun with the updated counts and lists, which hides the
                // emptied cards and any block left with nothing.
                if (isCheck) {
                    findViewById(R.id.root).setBackgroundResource(BG_APP_FUNCTION[numberTheme]);
                    controlDefaultBrowser();
                    controlBlockCall();
                    controlBlockSMS();
                    isAnimation = true;
                    labelAllClear.setText(getString(R.string.label_all_is_clear));
                    footerLayout.setVisibility(View.GONE);
                    bodyNavigation.setVisibility(View.GONE);
                    // AnimationTimer plays frames on loadingAppManager until
                    // AnimationTimer.destroy is called, either in onTick below or in onDestroy.
                    AnimationTimer.startAnimation(HistoryActivity.this, loadingAppManager, "amin_", 100);
                    loadingAppManager.setVisibility(View.VISIBLE);
                    // Runs for 6000 ms with a tick every 25 ms. The first tick with 1500 ms or
                    // less remaining, about 4.5 s in, stops the animation and shows the done icon
                    // and label. isAnimation stops later ticks from repeating that.
                    timerAnimation = new CountDownTimer(6000, 25) {

                        public void onTick(final long millisUntilFinished) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAnimation && millisUntilFinished <= 1500) {
                                        AnimationTimer.destroy();
                                        isAnimation = false;
                                        loadingAppManager.setVisibility(View.GONE);
                                        iconClearingCache.setVisibility(View.VISIBLE);
                                        labelAllClear.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }

                        public void onFinish() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The analytics event is sent and the app wall shown only with
                                    // a network connection. The activity finishes either way.
                                    if (ConnectivityHelper.isInternetConnected(HistoryActivity.this)) {
                                        ModernTracker.getInstance(HistoryActivity.this).sendEvent(FINAL_SCREEN_OFERWALL, AnalyticsHelper.constructParamsAppWall(HistoryActivity.this));
                                        SDKManager.get().showAppWall(HistoryActivity.this, true, getString(R.string.title_success), false);
                                    }
                                    finish();
                                }
                            });
                        }
                    };
                    timerAnimation.start();
                }
                break;
            case R.id.header_standard_browser:
                setStateBlockArrow(bodyStandardBrowser, arrowIcon);
                break;
            case R.id.header_call:
                setStateBlockArrow(bodyCall, arrowCallIcon);
                break;
            case R.id.header_sms:
                setStateBlockArrow(bodySMS, arrowSMSIcon);
                break;
            case R.id.header_manual_cleaning:
                setStateBlockArrow(bodyManualCleaning, arrowManualIcon);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Clearing the list after deleting is what lets controlBlockSMS hide that card. The list is
     * cleared even when some deletions failed.
     */
    private void setStateSMSDelete(List<Integer> list, CheckBox checkBox) {
        deleteSMS(list);
        list.clear();
        checkBox.setChecked(false);
    }

    /**
     * Toggles a block body: a hidden body becomes visible with the up arrow, and a shown one is
     * hidden with the down arrow. Any visibility other than GONE, INVISIBLE included, counts as
     * expanded.
     */
    private void setStateBlockArrow(LinearLayout view, ImageView icon) {
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                icon.setImageDrawable(getResources().getDrawable(ARROW_ICON_TOP[numberTheme], getTheme()));
            else
                icon.setImageDrawable(getResources().getDrawable(ARROW_ICON_TOP[numberTheme]));
        }
        else {
            view.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                icon.setImageDrawable(getResources().getDrawable(ARROW_ICON_BOTTOM[numberTheme], getTheme()));
            else
                icon.setImageDrawable(getResources().getDrawable(ARROW_ICON_BOTTOM[numberTheme]));
        }
    }

    /**
     * Resets the three static counts and tallies call-log rows by TYPE, which is read as a string
     * and parsed. Rows of types 2, 1, 3, 3 give outgoing 1, incoming 1, missed 2, and other types
     * are ignored. A non-numeric TYPE throws, which is logged and ends the loop with the counts
     * reached so far.
     */
    private void getCallDetails() {
        countCallIncoming = 0;
        countCallOutgoing = 0;
        countCallMissed = 0;
        try {
            if (managedCursor != null) {
                int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
                while (managedCursor.moveToNext()) {
                    String callType = managedCursor.getString(type);
                    int dircode = Integer.parseInt(callType);
                    switch (dircode) {
                        case CallLog.Calls.OUTGOING_TYPE:
                            countCallOutgoing++;
                            break;
                        case CallLog.Calls.INCOMING_TYPE:
                            countCallIncoming++;
                            break;
                        case CallLog.Calls.MISSED_TYPE:
                            countCallMissed++;
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
