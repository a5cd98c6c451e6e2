/*
 * Runs the login screen: it loads the saved account into the fields and can skip the form by
 * reopening a cached mailbox address, or by logging in again once that cache is older than
 * expireTime. A login click validates the input, freezes the form, shows a progress dialog and
 * starts LoginUtils with loginCallback. Every callback result comes back as a Message to the
 * handler field, which does all the view work. A first success runs loginSuccess, whose second
 * login thread supplies the mailbox address that jump opens in WebViewActivity and caches with the
 * time. Error codes listed in LoginUtils.errorCodes switch the form into captcha mode, which
 * fetches a picture through CaptchaTask.
 */
package cn.evledex.maillauncher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evledex.maillauncher.MailLauncherApplication;
import cn.evledex.maillauncher.callback.ResultCallback;
import cn.evledex.maillauncher.dialog.MsgPasswordDialog;
import cn.evledex.maillauncher.dialog.MsgPasswordListener;
import cn.evledex.maillauncher.dialog.ProgressDialog;
import cn.evledex.maillauncher.dialog.UpdateDialog;
import cn.evledex.maillauncher.fragment.ConfirmDialogFragment;
import cn.evledex.maillauncher.login.AccountIdUtils;
import cn.evledex.maillauncher.login.CaptchaListener;
import cn.evledex.maillauncher.login.CaptchaTask;
import cn.evledex.maillauncher.login.LoginUtils;
import cn.evledex.maillauncher.login.MailCountQuery;
import cn.evledex.maillauncher.login.ScreenStateReporter;
import cn.evledex.maillauncher.util.AccountConfig;
import cn.evledex.maillauncher.util.AccountValidator;
import cn.evledex.maillauncher.util.AppInfoHelper;
import cn.evledex.maillauncher.util.CustomerEventUtils;
import cn.evledex.maillauncher.util.LoginState;
import cn.evledex.maillauncher.util.LoginStateUtils;
import cn.evledex.maillauncher.util.Logger;
import cn.evledex.maillauncher.util.NetworkUtils;
import cn.evledex.maillauncher.util.NotificationHelper;
import cn.evledex.maillauncher.util.StringUtils;
import cn.evledex.maillauncher.webview.WebViewActivity;
import cn.evledex.pns.sdk.PushManager;

import com.chinaMobile.MobileAgent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mail139.launcher.hd.R;

/**
 * 登录主页面
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Log calls use this tag, while most Logger.debug calls pass the same literal directly.
     */
    public final static String TAG="test";

    /**
     * 邮箱地址
     */
    String URL = "http://html5.mail.mailhost.example";

    /**
     * Login dialog message codes run from 65537 to 65544, as 1<<16 plus a small number, so every
     * case label in the handler switch is distinct.
     */
    private static final int MSG_SHOW_LOGINDIALOG = 1<<16|1;
    private static final int MSG_DISMISS_LOGINDIALOG = 1<<16|2;
    private static final int MSG_DISMISS_LOGINDIALOG_VERIFYCODE = 1<<16|3;
    private static final int MSG_LOGINDIALOG_ON_SUCCESS = 1<<16|4;
    private static final int MSG_DISMISS_LOGINDIALOG_ON_SUCCESS = 1<<16|5;
    private static final int MSG_DIMISS_VERIFYCODEDIALOG = 1<<16|8;
    /**
     * 131073 is 1<<17|1. It sits next to the cookie codes 131080 and 131081 without clashing, and
     * the handler receives it but does nothing with it.
     */
    private static final int MSG_UNREADMAIL_QUERY_SUCCESS = 131073;
    /**
     * 9<<20|1 is 9437185. The captcha results therefore sit far above the login dialog codes. The
     * captcha dialog's handler takes the same two codes.
     */
    public static final int MSG_GETVERIFYCODE_SUCCESS = 9<<20|1;
    public static final int MSG_GETVERIFYCODE_FAIL = 9<<20|2;
    /**
     * 1<<17|8 is 131080 and 3<<16|8 is 196616. None of these four codes appears in this class's
     * handler switch.
     */
    public static final int MSG_LOGIN_GET_COOKIE_SUCCESS = 1<<17|8;
    public static final int MSG_LOGIN_GET_COOKIE_FAILED = 1<<17|9;
    public static final int MSG_LOGIN_GET_URL_FAILED = 3<<16|9;
    public static final int MSG_LOGIN_GET_URL_SUCCESS = 3<<16|8;
    /**
     * The captcha panel. showPic makes it visible, and hideVerifyPic hides it again on every
     * resume.
     */
    private RelativeLayout ll_verifycode;

    private TextView txt_prompt;
    EditText  verifycodeEditText;
    private TextView refreshVerifycode;
    private ImageView verifyPicture;
    /**
     * onCreate overwrites this from AccountConfig and forces it to false when the intent carries
     * autologin=false. While it is true, isAccountInfoComplete rejects empty fields without
     * showing a message.
     */
    private boolean isAutoLogin=true;
    /**
     * Set to true by a captcha fetch or a completed code entry, and cleared by hideVerifyPic.
     * doLogin uses it to pick the captcha login, and isAccountInfoComplete uses it to require a
     * code.
     */
    boolean loginWithVerifycode=false;
    /**
     * The intent's data string. When it is non-null, each login passes it as the short address,
     * and jump picks its mail-reading branch.
     */
    String targetMailLink=null;
    /**
     * 是否由系统自带通知栏进入应用
     */
    private boolean comeFromNotification=false;

    /**
     * 消息id
     */
    private String notificationMID=null;

    /**
     * agentId is written by the captcha dialog's completion, while agentid is written by the
     * CaptchaTask success and read by doLoginWithVerifycode.
     */
    String agentId;
    String agentid;
    String verifycode;
    /**
     * The captcha picture stored by the CaptchaTask callback. It is drawn only when the handler
     * runs refreshVerifycode.
     */
    Bitmap bitmap;
    /**
     * Loaded from AccountConfig in initParam, and reread from the edit fields by
     * isAccountInfoComplete before each login.
     */
    String account;
    String password;
    private ImageView img_valifycodepic;

    private static final String ACTION_NOTIFICATION_LAUNCHER = "mail139.launcher.notification.jump";
    /**
     * 缓存的邮箱地址有效期(毫秒)
     */
    private long expireTime=3600000;
    EditText accountEditText;
    EditText passwordEditText;
    private Button loginButton;
    private TextView forgetPassword;
    private ImageView savePassword;
    private ImageView seePassword;
    private TextView register;
    private TextView copyrightAndVersion;
    ImageView clearAccount;
    ImageView clearPassword;
    private MsgPasswordDialog verifyCodeDialog;
    View mBottomContainer;

    /**
     * The time of the back press that last showed the exit toast. It starts at 0, so the first
     * press always shows the toast.
     */
    private long exitTime = 0;
    private boolean isSavePassword=true;
    private boolean isSeePassword=false;
    private ProgressDialog progressDialog;
    private boolean readMail=true;

    ExecutorService singleLoginThreadExecutor= Executors.newSingleThreadExecutor();

    /**
     * Undoes freezeComponent. Padding is set back to zero after the background change because a
     * new background drawable can bring its own padding. The error paths, captcha cancel, showPic
     * and onResume all call it.
     */
    final void activateComponent() {
        accountEditText.setEnabled(true);
        passwordEditText.setEnabled(true);
        loginButton.setBackgroundResource(R.drawable.selector_login);
        loginButton.setPadding(0, 0, 0, 0);
        loginButton.setTextColor(getResources().getColor(R.color.loginNarmalColor));
        loginButton.setEnabled(true);
    }

    /**
     * Back must be pressed twice within 2000 ms to exit. A press at t=10000 shows the toast and
     * stores 10000. A second press at 11500 gives 1500, which is at most 2000, so it turns
     * auto-login off and exits. A second press at 12500 gives 2500 and shows the toast again.
     */
    private void appExit(){
        if((System.currentTimeMillis() - exitTime) > 2000){
            Toast.makeText(MainActivity.this, "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            //保存自动登陆状态为false
            AccountConfig.setAutoLogin(false);
            MailLauncherApplication.exitApp();
        }

    }

    /**
     * Runs only when both cached values are non-empty. doLogin then rereads the edit fields, so
     * the login uses what the fields show.
     */
    private void autoLogin() {
        Logger.debug("test", "autoLogin");
        if(!(StringUtils.isEmpty(account)||StringUtils.isEmpty(password))){
            doLogin();
        }
    }

    /**
     * Only updates the checkbox image. Persisting the choice is done separately by
     * savePasswordConfig.
     */
    private void changePasswordConfigImg(Boolean isSavePassword) {
        if(isSavePassword){
            savePassword.setImageResource(R.drawable.cx_check_on);
        }else{
            savePassword.setImageResource(R.drawable.cx_check_off);
        }
    }

    /**
     * Switches between visible and masked password input. The cursor is then put after the last
     * character so typing continues at the end.
     */
    private void changePasswordInputConfig(Boolean isSeePassword) {
        if(isSeePassword) {
            seePassword.setImageResource(R.drawable.see_password);
            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }else {
            seePassword.setImageResource(R.drawable.hide_password);
            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        CharSequence text = passwordEditText.getText();
        if (text instanceof Spannable) {
            Selection.setSelection((Spannable) text, text.length());
        }
    }

    /**
     * 检查用户输入的帐号是否合法
     */
    private boolean checkAccount() {
        Logger.debug("test","checkAccount");
        boolean result=false;
        String error=AccountValidator.validateAlias(account);
        if("0".equals(error)){
            result=true;
        }else{
            showErrorMsg(error);
            return result;
        }
        return result;
    }

    /**
     * 检查用户输入的密码是否符合规则
     */
    private  boolean checkPassWord(){
        Logger.debug("test","checkPassWord");
        boolean result=false;
        String error= AccountValidator.validatePassword(password,account);
        if("0".equals(error)){
            result=true;
        }else{
            showErrorMsg(error);
            return result;
        }
        return result;
    }

    /**
     * 清空用户登陆输入框账号密码
     */
    private void cleanAccountInfo() {
        accountEditText.setText("");
        passwordEditText.setText("");
    }

    /**
     * 清除通知栏通知
     */
    final void clearNotification() {
        NotificationHelper.getInstance().init(this).cancelNotification();
    }

    /**
     * 关闭登录等待进度条
     */
    final void dismissLoginProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 执行登录动作
     */
    private void doLogin() {
        Logger.debug("test","doLogin");
        if (isAccountInfoComplete() && checkAccount() && checkPassWord()) {
            // With no network, the message goes through MSG_DISMISS_LOGINDIALOG, which reactivates
            // the form and shows the text, before anything has been frozen.
            if (!NetworkUtils.isNetworkAvailable(MainActivity.this)) {
                Message message = Message.obtain();
                message.obj = getString(R.string.msg_net_invaliable);
                message.what = MSG_DISMISS_LOGINDIALOG;
                handler.sendMessage(message);
                Logger.debug("test","network is failed");
                return;
            }
            freezeComponent();
            Logger.debug("test","freezeComponent");
            //和上次使用帐号登录不同需要重新推送绑定
            String lastAccount = AccountConfig.getAccount();
            // account is non-empty here because isAccountInfoComplete has just read it from the
            // field. When it differs from the saved account, the saved account's uin is unbound
            // from push before the new login.
            if (!account.equals(lastAccount)) {
                String lastUin = AccountIdUtils.getUin(lastAccount);
                if (!StringUtils.isEmpty(lastUin)) {
                    PushManager.getInstance().unBindUid(MailLauncherApplication.applicationContext, lastUin);
                }
            }
            //开启登陆对话框
            handler.sendEmptyMessage(MSG_SHOW_LOGINDIALOG);
            // The captcha login uses agentid from the last CaptchaTask success and the code that
            // isAccountInfoComplete just read from its field.
            if (loginWithVerifycode) {
                doLoginWithVerifycode();
            } else {
                if (targetMailLink != null) {
                    LoginUtils.create(loginCallback).setNoNotify(false).setShortAddr(targetMailLink).login(account, password);
                } else {
                    LoginUtils.create(loginCallback).setNoNotify(false).login(account, password);
                }
            }
        }
    }

    private void freezeComponent() {
        accountEditText.setEnabled(false);
        passwordEditText.setEnabled(false);
        loginButton.setBackgroundResource(R.drawable.btn_login_disable);
        loginButton.setTextColor(getResources().getColor(R.color.loginDisabledColor));
        loginButton.setEnabled(false);
    }

    private void hideVerifyPic() {
        ll_verifycode.setVisibility(View.GONE);
        loginWithVerifycode = false;
    }


    /**
     * Reads the launch intent. The data string becomes the target link, and the "cfn" and "nfmid"
     * extras feed jump's notification branch. The saved account, password and save-password flag
     * are then loaded.
     */
    private void initParam() {
        Intent intent = getIntent();
        if(intent!=null){
            targetMailLink=intent.getDataString();
            Log.d(TAG,"targetMailLink::"+targetMailLink);
            comeFromNotification=intent.getBooleanExtra("cfn", false);
            notificationMID=intent.getStringExtra("nfmid");
            Log.i(TAG,"comeFromNotification:"+comeFromNotification);
            Log.i(TAG,"notificationMID:"+notificationMID);
        }

        account=AccountConfig.getAccount();
        password=AccountConfig.getPassword();
        isSavePassword=AccountConfig.isSavePassword();
    }

    /**
     * Must run after initParam, because the save-password image is drawn from isSavePassword. Each
     * text and focus listener holds this activity so it can switch the clear icons.
     */
    private void initView() {
        accountEditText=(EditText)findViewById(R.id.edt_account);
        passwordEditText=(EditText)findViewById(R.id.edt_password);
        accountEditText.addTextChangedListener(new EditAccountChangedListener(this));
        accountEditText.setOnFocusChangeListener(new EditAccountFocusChangeListener(this));
        passwordEditText.addTextChangedListener(new EditPwdChangedListener(this));
        passwordEditText.setOnFocusChangeListener(new EditPwdFocusChangeListener(this));
        loginButton=(Button)findViewById(R.id.btn_login);
        savePassword=(ImageView)findViewById(R.id.img_savepassword);
        seePassword=(ImageView)findViewById(R.id.img_seepassword);
        register=(TextView)findViewById(R.id.txt_register);
        forgetPassword=(TextView)findViewById(R.id.txt_toforgetpasswordpage);
        copyrightAndVersion=(TextView)findViewById(R.id.txt_copyright_version);
        clearAccount = (ImageView)findViewById(R.id.img_account_clear);
        clearPassword= (ImageView)findViewById(R.id.img_password_clear);
        txt_prompt=(TextView)findViewById(R.id.txt_prompt);
        verifyPicture=(ImageView)findViewById(R.id.img_valifycodepic);

        changePasswordConfigImg(isSavePassword);

        // This looks up the same view id as verifyPicture, so both fields refer to one view.
        img_valifycodepic = (ImageView) findViewById(R.id.img_valifycodepic);
        mBottomContainer  = findViewById(R.id.rl_appInfo);

        verifycodeEditText = (EditText) findViewById(R.id.edt_msgvalifycode);
        refreshVerifycode = (TextView) findViewById(R.id.txt_refresh_valifycodepic);
        ll_verifycode = (RelativeLayout) findViewById(R.id.ll_verifycode);

        /*登陆提示验证码部分*/
        txt_prompt.setText(Html.fromHtml("请输入答案前的<font color=\"#e40177\">数字或字母</font>:"));

        refreshVerifycode.setOnClickListener(this);
        forgetPassword.setOnClickListener(this);
        register.setOnClickListener(this);
        savePassword.setOnClickListener(this);
        seePassword.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        img_valifycodepic.setOnClickListener(this);
        clearAccount.setOnClickListener(this);
        clearPassword.setOnClickListener(this);

        /*界面适配|键盘监听*/
        final View view = findViewById(R.id.main_root);
        // Treats a root view taller than the content view by more than 100 pixels as an open soft
        // keyboard, and hides the bottom info area. Example: root 1920 and content 1100 give a
        // difference of 820, so the area is hidden. When the difference drops to 100 or less, it
        // is shown again.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
               int heightDiff = view.getRootView().getHeight() - view.getHeight();
                Log.d(TAG, "heightDiff: " + heightDiff);
                if (heightDiff > 100) {
                    mBottomContainer.setVisibility(View.GONE);
                } else {
                    mBottomContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 界面输入的帐号密码是否有效
     */
    private boolean isAccountInfoComplete() {
        account=accountEditText.getText().toString();
        password=passwordEditText.getText().toString();
        if (StringUtils.isEmpty(account)) {
            if(!isAutoLogin){
                showErrorMsg("请输入别名或手机号码");
            }
            return false;
        }
        if (StringUtils.isEmpty(password)) {
            if(!isAutoLogin){
                showErrorMsg("请输入邮箱密码");
            }
            return false;
        }
        if(loginWithVerifycode){
            verifycode=verifycodeEditText.getText().toString();
            if(StringUtils.isEmpty(verifycode)){
                showErrorMsg("未输入验证码");
                return false;
            }
        }

        return  true;
    }


    /**
     * Builds the mailbox address from URL, adding the skin when LoginUtils has one. It picks one
     * of three branches: a link launch, a notification with a message id, or the plain mailbox.
     * Every branch caches the address through jumpToWebViewActivity.
     */
    final void jump() {
        dismissLoginProgressDialog();
        // The parameter is appended to the URL field itself, so the StringBuffer starts from the
        // updated value.
        URL += "&clientId=10352";
        StringBuffer readMailUrl = new StringBuffer(URL);
        //追加找当前皮肤
        if (LoginUtils.skinName != null) {
            readMailUrl.append("&k=").append(LoginUtils.skinName);
        }
        Logger.debug(TAG, "readMailUrl: " + readMailUrl.toString());
        if (targetMailLink != null) {
            final String mid = AccountIdUtils.getMid();
            // Example: with mid "abc", this adds "&mid=abc&id=readmail". The stored mid is then
            // cleared so a later jump does not open the same mail again.
            if (readMail && !StringUtils.isEmpty(mid)) {
                readMailUrl.append("&mid=").append(mid).append("&id=readmail");
                AccountIdUtils.setMid("");
            }
            // Only when no mid was stored and the link contains the given prefix is the
            // subscription list opened.
            if (readMail && StringUtils.isEmpty(mid) && targetMailLink.contains("http://y.mailhost.example/s?v=")) {
                readMailUrl.append("&id=subscribeList");
            }
            jumpToWebViewActivity(this, readMailUrl.toString(), true);
        } else if(comeFromNotification && notificationMID!=null){
            // After opening the notified message, both notification flags are cleared so a later
            // jump goes to the plain mailbox.
            readMailUrl.append("&mid=").append(notificationMID).append("&id=readmail");
            jumpToWebViewActivity(this, readMailUrl.toString(), true);
            //消息中心跳转后设置标识
            notificationMID=null;
            comeFromNotification=false;
        } else {
            jumpToWebViewActivity(this, readMailUrl.toString(), true);
        }
        //登录后删除登出标识
        if (LoginState.LOGOUT.equals(LoginStateUtils.getLoginState(account))) {
            LoginStateUtils.setLoginState(account, LoginState.LOGIN);
        }
    }


    /**
     * 跳转到网页
     *
     */
    private void jumpToWebViewActivity(String filePath) {
        Intent intent = new Intent();
        intent.setClass(this, WebViewActivity.class);
        intent.putExtra("url", filePath);
        startActivity(intent);
    }

    /**
     * Runs on the handler after loginCallback succeeds. It binds the account's uin for push,
     * starts the app's service with a login-success action, saves the credentials, then starts a
     * second login thread that supplies the mailbox address.
     */
    final void loginSuccess() {
        String uin = AccountIdUtils.getUin(account);
        Log.d(TAG, "uin::" + uin);
        PushManager.getInstance().bindUid(MailLauncherApplication.applicationContext, uin, AccountIdUtils.getAccountType(account));
        Intent TongzhiIntent = new Intent();
        TongzhiIntent.setAction("cn.evledex.mail_launcher");
        TongzhiIntent.setPackage(getPackageName());
        TongzhiIntent.putExtra("action_type", "loginsuccess");//传递登录成功参数
        startService(TongzhiIntent);
        // 保存用户帐号
        AccountConfig.saveAccount(account, password);
        // On error, the form is reactivated and the message is shown. On success, the returned
        // content becomes URL before MSG_DISMISS_LOGINDIALOG_ON_SUCCESS makes jump use it.
        LoginUtils.startLoginThread(new ResultCallback() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.d(TAG, "error:" + errorMsg);
                Message message = Message.obtain();
                message.obj = errorMsg;
                message.what = MSG_DISMISS_LOGINDIALOG;
                MainActivity.this.handler.sendMessage(message);
            }

            @Override
            public void onSuccess(String content) {
                URL = content;
                handler.sendEmptyMessage(MSG_DISMISS_LOGINDIALOG_ON_SUCCESS);
                CustomerEventUtils.logLoginUmeng();
                CustomerEventUtils.logLoginMmsdk();
            }
        });

        // The unread count is posted to the handler as MSG_UNREADMAIL_QUERY_SUCCESS, and errors
        // are only logged.
        MailCountQuery.query(new ResultCallback() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.e(TAG, String.format("queryUnreadMailCount errorCode:%s | errorMsg:%s", errorCode, errorMsg));
            }

            @Override
            public void onSuccess(String content) {
                Message msg = Message.obtain();
                msg.what = MSG_UNREADMAIL_QUERY_SUCCESS;
                msg.obj = content;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 跳转到邮件列表或者阅读页面
     *
     */
    private void loginUseCookie() {
        // Opens the cached mail URL without logging in. If the cached login time is older than
        // expireTime, a fresh auto-login is started instead.
        long currentTime=System.currentTimeMillis();
        String lastLoginTime=AccountConfig.getLoginTime();

        //获取登录时间以及已经登陆的邮箱地址，再次跳转，自动登陆
        if(lastLoginTime!=null){
            // The stored time is the millisecond string written by jumpToWebViewActivity. Example:
            // stored 1000000 and now 4700000 give 3700000, which is above 3600000, so a fresh
            // login runs. With no stored time, the cached address is opened directly.
            if((currentTime-Long.parseLong(lastLoginTime)>expireTime)){
                autoLogin();
                return;
            }
        }

        String mailAddress=AccountConfig.getMailUrl();
        // With no cached address, nothing is opened and the login form stays on screen.
        if(mailAddress!=null){
            Intent intent = new Intent();
            intent.setClass(this, WebViewActivity.class);
            intent.putExtra("url", mailAddress);
            startActivity(intent);
        }
    }

    /**
     * 刷新验证码图片
     */
    final void refreshVerifycode() {
        verifyPicture.setImageBitmap(bitmap);
    }

    private void resume139MailAccountInfo() {
        account=AccountConfig.getAccount();
        password=AccountConfig.getPassword();
        //显示邮箱帐号
        resumeAccountToView();
    }

    /**
     * A saved account fills its field, while an empty one leaves the field untouched. The password
     * field is filled only when a password exists and saving is enabled, and is cleared otherwise.
     */
    private void resumeAccountToView() {
        if(!StringUtils.isEmpty(account)){
            accountEditText.setText(account);
        }
        if( !StringUtils.isEmpty(password)&& isSavePassword){
            passwordEditText.setText(password);
        }else{
            passwordEditText.setText("");
        }
    }
    /**
     * Persists the save-password choice at once, when the checkbox is toggled.
     */
    private void savePasswordConfig(Boolean savePassword){
        AccountConfig.setSavePassword(savePassword);
    }
    /**
     * 设置图片为默认验证码图片
     */
    final void setToDefault() {
        verifyPicture.setImageResource(R.drawable.verifycode);
    }

    /**
     * 显示错误消息
     */
    @SuppressLint("NewApi")
    final void showErrorMsg(String errorMsg) {
        ConfirmDialogFragment fragment=new ConfirmDialogFragment();
        fragment.setMessage(errorMsg);
        fragment.show(getFragmentManager(), "");
    }
    /**
     * 显示登录等待进度条
     */
    final void showLoginProgressDialog() {
        //界面已结束时不显示
        if(!isFinishing()){
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(MainActivity.this, "正在登录...");
            }
            progressDialog.show();
        }
    }

    /**
     * 显示版本更新弹出框
     */
    private void showUpdateDialog() {
        UpdateDialog updateDialog = UpdateDialog.create(this);
        if (!updateDialog.isDownloading()) {
            updateDialog.checkUpdate();
        }
    }

    private void showVerifyCodeDialog() {
        if (verifyCodeDialog == null) {
            verifyCodeDialog = new MsgPasswordDialog(this, new MsgPasswordListener() {

                @Override
                public void onCancel() {
                    MainActivity.this.handler.sendEmptyMessage(MSG_DIMISS_VERIFYCODEDIALOG);
                }

                @Override
                public void onComplete(String commitAgentId, String commitVerifyCode) {
                    if (!NetworkUtils.isNetworkAvailable(MainActivity.this)) {
                       showErrorMsg(getString(R.string.msg_net_invaliable));
                        activateComponent();
                        return;
                    }
                    agentId = commitAgentId;
                    verifycode = commitVerifyCode;
                    loginWithVerifycode = true;
                    if (targetMailLink != null) {
                        LoginUtils.create(loginCallback).setShortAddr(targetMailLink).loginWithVerifyCode(account, password, commitAgentId, commitVerifyCode);
                    } else {
                        LoginUtils.create(loginCallback).loginWithVerifyCode(account, password, commitAgentId, commitVerifyCode);
                    }
                    Log.d(TAG, String.format("agentid:%s|verifycode:%s", commitAgentId, commitVerifyCode));
                }
            });
        }
        if (verifyCodeDialog.isShowing()) {
            verifyCodeDialog.dismiss();
        }
        verifyCodeDialog.show();
    }

    private void showVersionInfo(){
        copyrightAndVersion.setText("示例公司版权所有v"+ AppInfoHelper.getInstance(this).getVersionName());
    }

    /**
     * Login with the captcha agentid from the last CaptchaTask success and the code read from the
     * captcha field, using the short address when a target link exists.
     */
    public void doLoginWithVerifycode(){
        if(targetMailLink!=null){
            LoginUtils.create(loginCallback).setShortAddr(targetMailLink).loginWithVerifyCode(account, password, agentid, verifycode);
        }else{
            LoginUtils.create(loginCallback).loginWithVerifyCode(account, password, agentid, verifycode);
        }
        Log.d(TAG,String.format("agentid:%s|verifycode:%s",agentid,verifycode));
    }

    /**
     * Without a network, it shows a toast and starts no task. On success, it stores agentid and
     * the bitmap and turns on captcha mode before posting, so refreshVerifycode finds the picture
     * in place.
     */
    public void getVerifyCode( ) {
        if(!NetworkUtils.isNetworkAvailable(this)){
            Toast.makeText(this, R.string.msg_net_invaliable,Toast.LENGTH_SHORT).show();
            return;
        }
       CaptchaTask captchaTask = CaptchaTask.create(new CaptchaListener() {
            @Override
            public void onError(String errorMsg) {
                MainActivity.this.handler.sendEmptyMessage(MSG_GETVERIFYCODE_FAIL);
                Log.d(TAG,"errorMsg:"+errorMsg);
            }
            @Override
            public void onSuccess(final String agent, final Bitmap picture) {
                agentid=agent;
                MainActivity.this.bitmap=picture;
                loginWithVerifycode=true;
                MainActivity.this.handler.sendEmptyMessage(MSG_GETVERIFYCODE_SUCCESS);
                Log.d(TAG,"agentid:"+agent);
            }
        });
        captchaTask.start();
    }

    /**
     * When isCacheUrl is true, it stores the address and the current time in milliseconds as a
     * string. loginUseCookie later reads both back to skip the form.
     */
    public void jumpToWebViewActivity(Activity uiContext, String url, boolean isCacheUrl) {
        //保存登录地址和时间
        if(isCacheUrl){
            AccountConfig.setMailUrl(url);
            AccountConfig.setLoginTime(System.currentTimeMillis()+"");
        }
        Intent intent = new Intent();
        intent.setClass(uiContext, WebViewActivity.class);
        intent.putExtra("url", url);
        uiContext.startActivity(intent);
    }


    /**
     * The see-password toggle switches only the input type. The save-password toggle persists at
     * once and redraws its checkbox.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_account_clear://清空账号
                accountEditText.setText("");
                break;

            case R.id.img_seepassword://查看密码开关

                isSeePassword=!isSeePassword;
                changePasswordInputConfig(isSeePassword);
                break;
            case R.id.img_password_clear:
                passwordEditText.setText("");
                break;

            case R.id.txt_refresh_valifycodepic://刷新验证码
                getVerifyCode();
                break;
            case R.id.img_savepassword:
                isSavePassword=!isSavePassword;
                savePasswordConfig(isSavePassword);
                changePasswordConfigImg(isSavePassword);
                break;

            case R.id.txt_toforgetpasswordpage://忘记密码
                // The forgotten-password and register pages both need the network and open without
                // caching.
                if(!NetworkUtils.isNetworkAvailable(this)){
                    showErrorMsg(getString(R.string.msg_net_invaliable));
                    return;
                }
                String forgetPasswordUrl="http://mail.mailhost.example/s?func=umc:rdirectTo&optype=10&_fv=66";
                jumpToWebViewActivity(forgetPasswordUrl);
                break;
            case R.id.txt_register://注册
                if(!NetworkUtils.isNetworkAvailable(this)){
                    showErrorMsg(getString(R.string.msg_net_invaliable));
                    return;
                }
                String toRegisterUrl="http://mail.mailhost.example/s?func=umc:rdirectTo&optype=2&_fv=66";
                jumpToWebViewActivity(toRegisterUrl);
                break;
            case R.id.btn_login:
                // The keyboard is hidden before logging in. This shrinks the height difference so
                // the layout listener shows the bottom area again.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                //用户点击登录按钮，执行登陆操作
                doLogin();
                break;
        }
    }
    /**
     * 横竖屏切换时,会回调这个函数
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.debug("test", "onConfigurationChanged");
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            Logger.debug("test", "横屏");
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            Logger.debug("test", "竖屏");
        }

        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            //键盘可用等
        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES){
            //键盘不可用等
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //activity管理
        MailLauncherApplication.addActivity(this);

        Logger.debug("test","onCreate");
        isAutoLogin=AccountConfig.isAutoLogin();
        Logger.debug("test", "isAutoLogin: " + isAutoLogin);

        Intent intent = getIntent();
            /*
        * 判断是否退出登录
        * */
        boolean isLoginOut = (intent.getBooleanExtra("autologin",true) == false);
        if(isLoginOut){
            isAutoLogin=false;
        }

        initParam();
        initView();

        resumeAccountToView();

        Logger.debug("test", "isAutoLogin: " + isAutoLogin);
        Logger.debug("test", "isSavePassword: " + isSavePassword);

        //如果从通知栏进来，先判断一次本地Cookie 是否有效，有效直接跳过登陆
        if(intent.getBooleanExtra("cfn",false)){//from notification
            loginUseCookie();
        }else if(isAutoLogin && isSavePassword){
            loginUseCookie();
        }
        showVersionInfo();
        // An update type other than -1 triggers the update check.
        if (ScreenStateReporter.getUpdateType() != -1) {
            showUpdateDialog();
        }
    }


    @Override
    protected void onDestroy() {
        Logger.debug("test", "onDestroy");
        dismissLoginProgressDialog();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            appExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug(TAG, "MainActivity onNewIntent");
    }


    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug("test", "onPause");
        com.a.a.f.a(this);
        MobileAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("test", "onResume");
        com.a.a.f.a(this);
        MobileAgent.onResume(this);
        //未保存密码时清空密码输入框
        if(!isSavePassword){
            passwordEditText.setText("");
        }
        activateComponent();
        hideVerifyPic();
    }

    /**
     * Reactivates the form so a code can be typed, and empties any previous code.
     */
    public void showPic(){
        activateComponent();
        ll_verifycode.setVisibility(View.VISIBLE);
        verifycodeEditText.setText("");
    }

    /**
     * All view changes from the login callbacks run here. MSG_LOGINDIALOG_ON_SUCCESS leads to
     * loginSuccess, whose second success posts MSG_DISMISS_LOGINDIALOG_ON_SUCCESS to enable
     * auto-login, clear the notification and jump.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case MSG_SHOW_LOGINDIALOG:
                    showLoginProgressDialog();
                    break;
                case MSG_DISMISS_LOGINDIALOG:// 关闭登录等待进度条
                    activateComponent();
                    dismissLoginProgressDialog();
                    // A missing message object falls back to the network timeout text.
                    if(msg.obj!=null){
                        showErrorMsg(msg.obj.toString());
                    }else{
                        showErrorMsg(getString(R.string.msg_net_timeout));
                    }
                    break;
                // A captcha-required error hides the progress dialog, shows the panel, fetches a
                // fresh picture and then shows the server message.
                case MSG_DISMISS_LOGINDIALOG_VERIFYCODE:
                    dismissLoginProgressDialog();
                    showPic();
                    getVerifyCode();
                    showErrorMsg(msg.obj.toString());
                    break;
                case MSG_DIMISS_VERIFYCODEDIALOG:
                    activateComponent();
                    break;
                case MSG_UNREADMAIL_QUERY_SUCCESS:
                    break;
                case MSG_LOGINDIALOG_ON_SUCCESS:
                    loginSuccess();
                    break;
                case MSG_DISMISS_LOGINDIALOG_ON_SUCCESS:
                    AccountConfig.setAutoLogin(true);
                    clearNotification();
                    jump();
                    break;
                case MSG_GETVERIFYCODE_FAIL:
                    Log.d(TAG,"getPicture is failed");
                    setToDefault();
                    break;
                case MSG_GETVERIFYCODE_SUCCESS:
                    refreshVerifycode();
                    break;
            }
            super.handleMessage(msg);
        }
    };

     /**
      * Error codes found in LoginUtils.errorCodes route to the captcha flow, and all others
      * reactivate the form with the message. A success only posts a message, so loginSuccess runs
      * on the handler.
      */
     ResultCallback loginCallback=new ResultCallback() {
        @Override
        public void onError(String errorCode, String errorMsg) {
            Logger.debug(TAG,"onError");

            Message msg = Message.obtain();
            msg.obj = errorMsg;
            if(LoginUtils.errorCodes.contains(errorCode)){
                msg.what = MSG_DISMISS_LOGINDIALOG_VERIFYCODE;
                handler.sendMessage(msg);
            }else{
                msg.what = MSG_DISMISS_LOGINDIALOG;
                handler.sendMessage(msg);
            }

        }

        @Override
        public void onSuccess(String sid) {
            Log.d(TAG, "LoginSuccess");
            handler.sendEmptyMessage(MSG_LOGINDIALOG_ON_SUCCESS);
        }
    };
    /**
     * Shows the account clear icon only when the field has text. In captcha mode, every account
     * edit also copies the current password and code into the activity fields.
     */
    public class EditAccountChangedListener implements TextWatcher {

        final MainActivity activity;
        public EditAccountChangedListener(MainActivity activity) {
            this.activity=activity;
        }
        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String accountStr = activity.accountEditText.getText().toString();
            if (accountStr!=null && accountStr.length()>0) {
                activity.clearAccount.setVisibility(View.VISIBLE);
            } else {
                activity.clearAccount.setVisibility(View.GONE);
            }
            if (activity.loginWithVerifycode == true) {
                activity.password = activity.passwordEditText.getText().toString();
                activity. verifycode=activity.verifycodeEditText.getText().toString();
            }
        }
    }

    /**
     * While the account field is focused, the clear icon follows its content. When the field loses
     * focus, the icon is always hidden.
     */
    public class EditAccountFocusChangeListener implements View.OnFocusChangeListener {

        final MainActivity activity;
        public EditAccountFocusChangeListener(MainActivity activity) {
            this.activity = activity;
        }
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                String str = activity.accountEditText.getText().toString();
                if (str!=null && str.length()>0) {
                    activity.clearAccount.setVisibility(View.VISIBLE);
                } else {
                    activity.clearAccount.setVisibility(View.GONE);
                }
            } else {
                activity.clearAccount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the password clear icon only while the password field has text.
     */
    public class EditPwdChangedListener implements TextWatcher {

        final MainActivity activity;
        public EditPwdChangedListener(MainActivity activity) {
            this.activity=activity;
        }
        @Override
        public void afterTextChanged(Editable s) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String str = activity.passwordEditText.getText().toString();
            if (str!=null && str.length()>0) {
                activity.clearPassword.setVisibility(View.VISIBLE);
            } else {
                activity.clearPassword.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The password clear icon is visible only when the field is focused and non-empty.
     */
    public class EditPwdFocusChangeListener implements View.OnFocusChangeListener {

        final MainActivity activity;
        public EditPwdFocusChangeListener(MainActivity activity) {
            this.activity=activity;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (hasFocus) {
                String str = activity.passwordEditText.getText().toString();
                if (str!=null && str.length()>0) {
                    activity.clearPassword.setVisibility(View.VISIBLE);
                } else {
                    activity.clearPassword.setVisibility(View.GONE);
                }

            } else {
                activity.clearPassword.setVisibility(View.GONE);
            }
        }
    }
}
